/*
 * Binds the image_list layout: a LinearLayout root holding a RecyclerView found by images_list and
 * two ImageViews, next and previous. inflate builds the tree and delegates to bind, which resolves
 * the three children in that order before creating a holder whose fields never change.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ir.norsabex.libs.calendar.R;

public final class ImageListBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field list maps to ID images_list, not to an ID named list.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ImageView next;

  @NonNull
  public final ImageView previous;

  private ImageListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView list,
      @NonNull ImageView next, @NonNull ImageView previous) {
    this.rootView = rootView;
    this.list = list;
    this.next = next;
    this.previous = previous;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned and a non-null parent only lends
    // layout parameters.
    View root = inflater.inflate(R.layout.image_list, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageListBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.images_list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.next;
      ImageView next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.previous;
      ImageView previous = rootView.findViewById(id);
      if (previous == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed. A non-LinearLayout root throws
      // ClassCastException here.
      return new ImageListBinding((LinearLayout) rootView, list, next, previous);
    }
    // The message names the first of images_list, next or previous whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
