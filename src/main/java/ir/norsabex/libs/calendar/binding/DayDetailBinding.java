/*
 * Binds the day_detail layout, whose FrameLayout root holds eight required children: date, lunar
 * date, note, a LinearLayout container, subtitle, title, weekday text and a plain divider View.
 * bind looks them up in that order, so the failure message names the earliest one missing. The
 * holder is built only when all eight exist.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.norsabex.libs.calendar.R;

public final class DayDetailBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Of the eight IDs, only date and divider lack the detail_ prefix. Renaming any of them in the
   * layout requires changing the matching lookup in bind.
   */
  @NonNull
  public final TextView date;

  @NonNull
  public final TextView lunarDate;

  @NonNull
  public final TextView note;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView weekday;

  /**
   * divider is typed as View, so a view of any kind under ID divider satisfies bind.
   */
  @NonNull
  public final View divider;

  private DayDetailBinding(@NonNull FrameLayout rootView, @NonNull TextView date,
      @NonNull TextView lunarDate, @NonNull TextView note, @NonNull LinearLayout container,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull TextView weekday,
      @NonNull View divider) {
    this.rootView = rootView;
    this.date = date;
    this.lunarDate = lunarDate;
    this.note = note;
    this.container = container;
    this.subtitle = subtitle;
    this.title = title;
    this.weekday = weekday;
    this.divider = divider;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DayDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root; a non-null parent contributes only its
    // layout parameters.
    View root = inflater.inflate(R.layout.day_detail, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DayDetailBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.detail_lunar_date;
      TextView lunarDate = rootView.findViewById(id);
      if (lunarDate == null) {
        break missingId;
      }

      id = R.id.detail_note;
      TextView note = rootView.findViewById(id);
      if (note == null) {
        break missingId;
      }

      id = R.id.detail_container;
      LinearLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.detail_subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.detail_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.detail_weekday;
      TextView weekday = rootView.findViewById(id);
      if (weekday == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all eight lookups succeed. A root of another
      // type therefore throws ClassCastException even though every child was found.
      return new DayDetailBinding((FrameLayout) rootView, date, lunarDate, note, container,
          subtitle, title, weekday, divider);
    }
    // For example, if detail_note and divider are both absent, id is still R.id.detail_note when
    // the lookup breaks out, so only detail_note is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
