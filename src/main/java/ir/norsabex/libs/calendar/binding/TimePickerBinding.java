/*
 * Holder for the time_picker layout: a LinearLayout found by ID root, plus three NumberPickers for
 * hour, minute and seconds. inflate builds the tree and calls bind, which resolves the four views
 * in that order and builds the holder only when all exist. Unlike the other holders here, it has
 * no getRoot.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.norsabex.libs.calendar.R;

public final class TimePickerBinding {
  /**
   * root is whatever findViewById returns for R.id.root. findViewById also checks the view it is
   * called on, so this may be the inflated view itself when it carries that ID.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final NumberPicker hour;

  @NonNull
  public final NumberPicker minute;

  @NonNull
  public final NumberPicker seconds;

  private TimePickerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout root,
      @NonNull NumberPicker hour, @NonNull NumberPicker minute, @NonNull NumberPicker seconds) {
    this.root = root;
    this.hour = hour;
    this.minute = minute;
    this.seconds = seconds;
  }

  @NonNull
  public static TimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned and a non-null parent only lends
    // layout parameters.
    View root = inflater.inflate(R.layout.time_picker, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimePickerBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.root;
      LinearLayout root = rootView.findViewById(id);
      if (root == null) {
        break missingId;
      }

      id = R.id.hour;
      NumberPicker hour = rootView.findViewById(id);
      if (hour == null) {
        break missingId;
      }

      id = R.id.minute;
      NumberPicker minute = rootView.findViewById(id);
      if (minute == null) {
        break missingId;
      }

      id = R.id.seconds;
      NumberPicker seconds = rootView.findViewById(id);
      if (seconds == null) {
        break missingId;
      }

      // The inflated view is cast to LinearLayout for the constructor's first argument, so a root
      // of another type throws ClassCastException after all four lookups succeed.
      return new TimePickerBinding((LinearLayout) rootView, root, hour, minute, seconds);
    }
    // id identifies the failed lookup. For example, a missing minute picker reports R.id.minute,
    // and seconds is not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
