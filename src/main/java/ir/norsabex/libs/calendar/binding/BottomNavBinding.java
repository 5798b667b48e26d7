/*
 * Inflates or binds the bottom_nav layout and holds typed references to its BottomNavigationView,
 * its nav_list RecyclerView and its root. inflate builds the view tree and hands it to bind, which
 * looks up each child by ID, casts the root, and then builds an object whose fields never change.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.circularreveal.coordinatorlayout.CircularRevealCoordinatorLayout;

import ir.norsabex.libs.calendar.R;

public final class BottomNavBinding {
  @NonNull
  private final CircularRevealCoordinatorLayout rootView;

  @NonNull
  public final BottomNavigationView bnv;

  @NonNull
  public final CircularRevealCoordinatorLayout content;

  @NonNull
  public final RecyclerView list;

  private BottomNavBinding(@NonNull CircularRevealCoordinatorLayout rootView,
      @NonNull BottomNavigationView bnv, @NonNull CircularRevealCoordinatorLayout content,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.bnv = bnv;
    this.content = content;
    this.list = list;
  }

  @NonNull
  public CircularRevealCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root instead of parent. A
    // non-null parent still supplies the root's layout parameters. Attaching is done by hand
    // afterwards, so bind always receives that root.
    View root = inflater.inflate(R.layout.bottom_nav, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.bnv;
      BottomNavigationView bnv = rootView.findViewById(id);
      if (bnv == null) {
        break missingId;
      }

      // content is the root view itself, cast. A root of any other type throws ClassCastException
      // here instead of the missing-view exception.
      CircularRevealCoordinatorLayout content = (CircularRevealCoordinatorLayout) rootView;

      id = R.id.nav_list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      return new BottomNavBinding((CircularRevealCoordinatorLayout) rootView, bnv, content, list);
    }
    // id still holds the ID of the lookup that failed, so the message names the first missing view
    // in lookup order, bnv before nav_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
