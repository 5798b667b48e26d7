/*
 * Holder for the date_info layout: a LinearLayout root, an inner LinearLayout found by
 * info_container, and three TextViews named first, second and third. inflate passes the new tree
 * to bind, which stops at the first absent view and otherwise builds the holder.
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

public final class DateInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * container is the child with ID info_container, reached by findViewById from the root. It is
   * distinct from the root unless the root itself carries that ID.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView first;

  @NonNull
  public final TextView second;

  @NonNull
  public final TextView third;

  private DateInfoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView first, @NonNull TextView second, @NonNull TextView third) {
    this.rootView = rootView;
    this.container = container;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root itself is returned; a non-null parent only lends
    // layout parameters.
    View root = inflater.inflate(R.layout.date_info, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, as addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateInfoBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.info_container;
      LinearLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.first;
      TextView first = rootView.findViewById(id);
      if (first == null) {
        break missingId;
      }

      id = R.id.second;
      TextView second = rootView.findViewById(id);
      if (second == null) {
        break missingId;
      }

      id = R.id.third;
      TextView third = rootView.findViewById(id);
      if (third == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after the four lookups succeed, so a wrong
      // root type throws ClassCastException last.
      return new DateInfoBinding((LinearLayout) rootView, container, first, second, third);
    }
    // The reported ID follows lookup order: info_container, first, second, third.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
