/*
 * Inflates or binds the compass_bottom_bar layout, exposing its BottomAppBar, QiblaCompassView and
 * FloatingActionButton alongside the CoordinatorLayout root. bind resolves the children in the
 * order bottom_bar, compass, fab, and builds the holder only after all three are found.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cepmuvakkit.times.view.QiblaCompassView;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.norsabex.libs.calendar.R;

public final class CompassBottomBarBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomAppBar bottomBar;

  @NonNull
  public final QiblaCompassView compass;

  @NonNull
  public final FloatingActionButton fab;

  private CompassBottomBarBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomAppBar bottomBar, @NonNull QiblaCompassView compass,
      @NonNull FloatingActionButton fab) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.compass = compass;
    this.fab = fab;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompassBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root, which bind
    // expects, and not parent.
    View root = inflater.inflate(R.layout.compass_bottom_bar, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompassBottomBarBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomAppBar bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.compass;
      QiblaCompassView compass = rootView.findViewById(id);
      if (compass == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      // The root cast runs only after all three lookups succeed, so a wrong root type surfaces as
      // ClassCastException and not as a missing-ID error.
      return new CompassBottomBarBinding((CoordinatorLayout) rootView, bottomBar, compass, fab);
    }
    // id holds the ID whose lookup returned null. For example, a missing compass reports
    // R.id.compass, and fab is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
