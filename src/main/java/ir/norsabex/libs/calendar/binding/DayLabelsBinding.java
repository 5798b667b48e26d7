/*
 * Binds the day_labels layout: a LinearLayout root with three TextViews found by day_note,
 * day_subtitle and day_title. inflate passes the new tree to bind, which checks the views in that
 * order and builds the holder only when all three exist.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.norsabex.libs.calendar.R;

public final class DayLabelsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView note;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private DayLabelsBinding(@NonNull LinearLayout rootView, @NonNull TextView note,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.note = note;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DayLabelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's root comes back; a non-null parent only provides
    // layout parameters.
    View root = inflater.inflate(R.layout.day_labels, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DayLabelsBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.day_note;
      TextView note = rootView.findViewById(id);
      if (note == null) {
        break missingId;
      }

      id = R.id.day_subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.day_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to LinearLayout after all lookups succeed. Any other root type throws
      // ClassCastException here.
      return new DayLabelsBinding((LinearLayout) rootView, note, subtitle, title);
    }
    // The name reported is that of the first null lookup among day_note, day_subtitle and
    // day_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
