/*
 * Holder for the event_details layout: a LinearLayout root carrying a RecyclerView list, an
 * event_container LinearLayout, an icon ImageView, and TextViews for lunar date, note, subtitle,
 * title and weekday. inflate creates the tree and calls bind. bind resolves eight children in a
 * fixed order, casts the root once, and passes it to the constructor.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ir.norsabex.libs.calendar.R;

public final class EventDetailsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * list is looked up first, so a missing list is reported before any other child.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView lunarDate;

  @NonNull
  public final TextView note;

  /**
   * container comes from ID event_container, which differs from its field name.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView weekday;

  private EventDetailsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView list,
      @NonNull LinearLayout layout, @NonNull TextView lunarDate, @NonNull TextView note,
      @NonNull LinearLayout container, @NonNull ImageView icon, @NonNull TextView subtitle,
      @NonNull TextView title, @NonNull TextView weekday) {
    this.rootView = rootView;
    this.list = list;
    this.lunarDate = lunarDate;
    this.note = note;
    this.container = container;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
    this.weekday = weekday;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root, which bind needs; a non-null
    // parent only provides layout parameters.
    View root = inflater.inflate(R.layout.event_details, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventDetailsBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // The root is cast once, after list is found but before the remaining lookups. A root of a
      // different type throws ClassCastException at this point even if later views are missing.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.lunarDate;
      TextView lunarDate = rootView.findViewById(id);
      if (lunarDate == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = rootView.findViewById(id);
      if (note == null) {
        break missingId;
      }

      id = R.id.event_container;
      LinearLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.weekday;
      TextView weekday = rootView.findViewById(id);
      if (weekday == null) {
        break missingId;
      }

      // The same cast root is passed as both the rootView and the layout arguments.
      return new EventDetailsBinding(rootView_, list, rootView_, lunarDate, note, container, icon,
          subtitle, title, weekday);
    }
    // id names the failed lookup. For example, a layout without icon reports R.id.icon, and
    // subtitle, title and weekday are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
