/*
 * Binds the navigation_drawer layout: a RelativeLayout root that contains a LinearLayout
 * container, an AppBarLayout, a CoordinatorLayout, a NavigationView and a Toolbar. Both inflate
 * overloads end in bind. bind resolves container, appBar, coordinator, navigation_view and toolbar
 * in that order, and casts the root midway as content. The resulting holder never changes its
 * fields.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import ir.norsabex.libs.calendar.R;

public final class NavigationDrawerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * content is the root view itself, so content and getRoot return the same object.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final Toolbar toolbar;

  private NavigationDrawerBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout container, @NonNull AppBarLayout appBar,
      @NonNull CoordinatorLayout coordinator, @NonNull RelativeLayout content,
      @NonNull NavigationView navigationView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.appBar = appBar;
    this.coordinator = coordinator;
    this.content = content;
    this.navigationView = navigationView;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment leaves the root without parent-generated layout parameters;
    // the caller supplies them when adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root and not parent, which bind relies
    // on.
    View root = inflater.inflate(R.layout.navigation_drawer, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationDrawerBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.coordinator;
      CoordinatorLayout coordinator = rootView.findViewById(id);
      if (coordinator == null) {
        break missingId;
      }

      // The cast runs after the first three lookups succeed. A root that is not a RelativeLayout
      // throws ClassCastException here, before navigation_view and toolbar are checked.
      RelativeLayout content = (RelativeLayout) rootView;

      id = R.id.navigation_view;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast again for rootView. Both casts yield the same object stored in content.
      return new NavigationDrawerBinding((RelativeLayout) rootView, container, appBar, coordinator,
          content, navigationView, toolbar);
    }
    // The message names the first null lookup among container, appBar, coordinator,
    // navigation_view and toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
