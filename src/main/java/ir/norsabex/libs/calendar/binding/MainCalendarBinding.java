/*
 * Holder for the main_calendar layout: a CoordinatorLayout root with a CalendarPager, a TabLayout,
 * a FloatingActionButton under todayBtn, and a ViewPager2. bind resolves main, tabs, todayBtn and
 * viewPager in that order. The holder exists only when all four are present, and its fields stay
 * fixed for its lifetime.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ir.norsabex.libs.calendar.R;
import ir.norsabex.libs.calendar.ui.calendar.calendarpager.CalendarPager;

public final class MainCalendarBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CalendarPager main;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final FloatingActionButton todayBtn;

  @NonNull
  public final ViewPager2 viewPager;

  private MainCalendarBinding(@NonNull CoordinatorLayout rootView, @NonNull CalendarPager main,
      @NonNull TabLayout tabs, @NonNull FloatingActionButton todayBtn,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.main = main;
    this.tabs = tabs;
    this.todayBtn = todayBtn;
    this.viewPager = viewPager;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; a non-null parent only
    // provides layout parameters.
    View root = inflater.inflate(R.layout.main_calendar, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent fails, since addView is called on parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainCalendarBinding bind(@NonNull View rootView) {
    // Any required child view that is missing ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.main;
      // findViewById is generic, so a view under this ID that is not a CalendarPager throws
      // ClassCastException at this assignment instead of returning null.
      CalendarPager main = rootView.findViewById(id);
      if (main == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.todayBtn;
      FloatingActionButton todayBtn = rootView.findViewById(id);
      if (todayBtn == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast runs after all four lookups succeed. A root that is not a CoordinatorLayout
      // throws ClassCastException here.
      return new MainCalendarBinding((CoordinatorLayout) rootView, main, tabs, todayBtn,
          viewPager);
    }
    // id holds the first ID whose lookup was null. For example, a layout without tabs reports
    // R.id.tabs, even if viewPager is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
