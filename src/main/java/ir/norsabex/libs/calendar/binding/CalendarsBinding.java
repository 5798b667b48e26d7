/*
 * Inflates or binds the calendars layout, giving typed access to its CalendarsView, its
 * DayPickerView, the floating button under ID todayBtn, and the CoordinatorLayout root. inflate
 * creates the tree and passes it to bind. bind resolves the three children in a fixed order and
 * then builds a holder whose fields never change.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.norsabex.libs.calendar.R;
import ir.norsabex.libs.calendar.ui.shared.CalendarsView;
import ir.norsabex.libs.calendar.ui.shared.DayPickerView;

public final class CalendarsBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CalendarsView calendars;

  @NonNull
  public final DayPickerView dayPicker;

  /**
   * The field name fab differs from its layout ID, todayBtn, so a search by ID will not find this
   * name.
   */
  @NonNull
  public final FloatingActionButton fab;

  private CalendarsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CalendarsView calendars, @NonNull CoordinatorLayout constraint,
      @NonNull DayPickerView dayPicker, @NonNull FloatingActionButton fab) {
    this.rootView = rootView;
    this.calendars = calendars;
    this.dayPicker = dayPicker;
    this.fab = fab;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout's own root comes back while a non-null parent still
    // provides its layout parameters.
    View root = inflater.inflate(R.layout.calendars, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarsBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.calendars;
      CalendarsView calendars = rootView.findViewById(id);
      if (calendars == null) {
        break missingId;
      }

      // The root is cast after calendars is found but before the other lookups. A root that is not
      // a CoordinatorLayout throws ClassCastException here even if day_picker or todayBtn is also
      // absent.
      CoordinatorLayout constraint = (CoordinatorLayout) rootView;

      id = R.id.day_picker;
      DayPickerView dayPicker = rootView.findViewById(id);
      if (dayPicker == null) {
        break missingId;
      }

      id = R.id.todayBtn;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      return new CalendarsBinding((CoordinatorLayout) rootView, calendars, constraint, dayPicker,
          fab);
    }
    // id was last set by the failed lookup, so the message names the earliest missing view:
    // calendars, then day_picker, then todayBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
