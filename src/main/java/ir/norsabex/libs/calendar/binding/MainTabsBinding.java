/*
 * Binds a LinearLayout holding a TabLayout and a ViewPager2, the two widgets a caller would pair
 * to drive paged tabs. inflate builds the view unattached, optionally adds it to the parent, then
 * binds it. bind resolves the tabs first, then the pager, and throws naming the first one missing.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import ir.norsabex.libs.calendar.LayoutIds;
import ir.norsabex.libs.calendar.ViewIds;

public final class MainTabsBinding {
    public final TabLayout tabs;
    public final ViewPager2 pager;
    private final LinearLayout rootView;

    private MainTabsBinding(LinearLayout root, TabLayout tabs, ViewPager2 pager) {
        this.rootView = root;
        this.tabs = tabs;
        this.pager = pager;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static MainTabsBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        // Unlike the no-parent inflate in ButtonBinding, this always passes the parent so the root
        // receives layout params matching that container.
        var view = inflater.inflate(LayoutIds.mainTabs, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @NonNull
    public static MainTabsBinding bind(@NonNull View view) {
        // If tabLayout is absent, id still holds tabLayout when the exception is built; if only
        // the pager is absent, id has moved on to viewPager.
        int id = ViewIds.tabLayout;
        @Nullable TabLayout tabs = view.findViewById(id);
        if (tabs != null) {
            id = ViewIds.viewPager;
            @Nullable ViewPager2 pager = view.findViewById(id);
            if (pager != null) {
                // The root cast means this layout's top element must be a LinearLayout.
                return new MainTabsBinding((LinearLayout) view, tabs, pager);
            }
        }
        throw new NullPointerException("Missing required view with ID: "
        + view.getResources().getResourceName(id));
    }
}
