/*
 * Holder for the day_header layout: a LinearLayout root with label and value TextViews. Callers
 * may use the one-argument inflate, which passes no parent and no attachment, or the
 * three-argument form. Both end in bind, which resolves label and then value.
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

public final class DayHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView value;

  private DayHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout,
      @NonNull TextView label, @NonNull TextView value) {
    this.rootView = rootView;
    this.label = label;
    this.value = value;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DayHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no layout parameters are generated for the inflated root from a parent,
    // so a caller that adds it to a container must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DayHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.day_header, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DayHeaderBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    LinearLayout layout = (LinearLayout) rootView;
    int id;
    missingId: {
      id = R.id.label;
      TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = rootView.findViewById(id);
      if (value == null) {
        break missingId;
      }

      return new DayHeaderBinding(layout, layout, label, value);
    }
    // id holds R.id.label or R.id.value, whichever lookup returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
