// Replacement for Material's TabLayout (com.google.android.material.tabs.TabLayout), written from
// the app's callers: they need obscured members Material does not have (the nested listener `d`,
// the nested types `g` and `g_2`, and a/b/c on OnTabSelectedListener), which no extension can add
// as they are nested types and overridden members. scripts/android-resources.sh drops Material's
// own com/google/android/material/tabs classes from target/classes, so this is the only TabLayout.
// A horizontally scrolling strip of tabs (each a title or a custom view); tapping a tab selects
// it and tells the listeners; setupWithViewPager builds one tab per page from the adapter's page
// titles and keeps the selected tab and the pager's page in step both ways.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    /** Tabs keep their natural width and the strip scrolls when they do not fit. */
    public static final int MODE_SCROLLABLE = 0;
    /** Tabs share the layout's width equally. */
    public static final int MODE_FIXED = 1;

    /**
     * Told when a tab is selected, unselected, or selected again. a, b and c are obscured names
     * that callers override (with empty bodies); this strip never calls them.
     */
    public interface OnTabSelectedListener {
        default void onTabSelected(Tab tab) {}

        default void onTabUnselected(Tab tab) {}

        default void onTabReselected(Tab tab) {}

        default void a(Tab tab) {}

        default void b(Tab tab) {}

        default void c(Tab tab) {}
    }

    /**
     * Obscured nested listener that callers implement and register with addOnTabSelectedListener;
     * its a/b/c overloads (for Tab, g and g_2) are never called by this strip.
     */
    public interface d extends OnTabSelectedListener {
        default void a(g tab) {}

        default void b(g tab) {}

        default void c(g tab) {}

        default void a(g_2 tab) {}

        default void b(g_2 tab) {}

        default void c(g_2 tab) {}
    }

    /** Obscured nested type, named only as the parameter of d's a/b/c overrides. */
    public static final class g {
        private g() {}
    }

    /** Obscured nested type, named only as the parameter of d's a/b/c overrides. */
    public static final class g_2 {
        private g_2() {}
    }

    /** One tab of the strip: a title, or a custom view in its place. */
    public static class Tab {
        private final TabLayout parent;
        private CharSequence text;
        private View customView;
        private int position = -1;
        final LinearLayout view;
        private final TextView title;

        Tab(TabLayout parent) {
            this.parent = parent;
            Context context = parent.getContext();
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            int pad = parent.dp(12);
            view.setPadding(pad, pad, pad, pad);
            view.setOnClickListener(v -> select());
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setMaxLines(2);
            int color = title.getCurrentTextColor();
            title.setTextColor(new ColorStateList(
                    new int[][] {new int[] {android.R.attr.state_selected}, new int[0]},
                    new int[] {color, (color & 0x00ffffff) | 0x99000000}));
            view.addView(title);
        }

        @Nullable
        public CharSequence getText() {
            return text;
        }

        @NonNull
        public Tab setText(@Nullable CharSequence text) {
            this.text = text;
            title.setText(text);
            return this;
        }

        @Nullable
        public View getCustomView() {
            return customView;
        }

        /** Shows view in place of the title; null shows the title again. */
        @NonNull
        public Tab setCustomView(@Nullable View view) {
            if (customView != null) this.view.removeView(customView);
            customView = view;
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                this.view.addView(view);
                title.setVisibility(GONE);
            } else {
                title.setVisibility(VISIBLE);
            }
            this.view.setSelected(isSelected());
            return this;
        }

        /** This tab's index in its layout, or -1 while it is in none. */
        public int getPosition() {
            return position;
        }

        public boolean isSelected() {
            return parent.selected == this;
        }

        public void select() {
            parent.selectTab(this);
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Strip strip;
    private Tab selected;
    private int mode = MODE_FIXED;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Tab tab = getTabAt(position);
            if (tab != null && tab != selected) selectTab(tab);
        }
    };
    private final ViewPager.OnAdapterChangeListener adapterChangeListener =
            (pager, oldAdapter, newAdapter) -> {
                if (pager == viewPager) watchAdapter(newAdapter);
            };
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            tabsFromAdapter();
        }

        @Override
        public void onInvalidated() {
            tabsFromAdapter();
        }
    };

    public TabLayout(@NonNull Context context) {
        this(context, null);
    }

    public TabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        strip = new Strip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyMode();
    }

    int dp(int value) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public int getTabMode() {
        return mode;
    }

    public void setTabMode(int mode) {
        if (this.mode == mode) return;
        this.mode = mode;
        applyMode();
    }

    private void applyMode() {
        setFillViewport(mode == MODE_FIXED);
        for (Tab tab : tabs) tab.view.setLayoutParams(tabParams());
    }

    private LinearLayout.LayoutParams tabParams() {
        return mode == MODE_FIXED
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @NonNull
    public Tab newTab() {
        return new Tab(this);
    }

    public int getTabCount() {
        return tabs.size();
    }

    @Nullable
    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    /** Adds tab at position; the first tab added to an empty strip becomes the selected one. */
    public void addTab(@NonNull Tab tab, int position) {
        if (tab.parent != this) throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        tabs.add(position, tab);
        strip.addView(tab.view, position, tabParams());
        renumber();
        if (selected == null) selectTab(tab);
    }

    private void removeAllTabs() {
        for (Tab tab : tabs) tab.position = -1;
        tabs.clear();
        strip.removeAllViews();
        selected = null;
    }

    private void renumber() {
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).position = i;
    }

    public void addOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Selects tab (ignored while it is not in the strip) and tells the listeners. */
    void selectTab(Tab tab) {
        if (!tabs.contains(tab)) return;
        Tab previous = selected;
        List<OnTabSelectedListener> copy = new ArrayList<>(listeners);
        if (previous == tab) {
            for (OnTabSelectedListener l : copy) l.onTabReselected(tab);
            return;
        }
        selected = tab;
        if (previous != null) previous.view.setSelected(false);
        tab.view.setSelected(true);
        strip.invalidate();
        scrollToTab(tab);
        if (viewPager != null && viewPager.getCurrentItem() != tab.position) {
            viewPager.setCurrentItem(tab.position);
        }
        if (previous != null) {
            for (OnTabSelectedListener l : copy) l.onTabUnselected(previous);
        }
        for (OnTabSelectedListener l : copy) l.onTabSelected(tab);
    }

    private void scrollToTab(Tab tab) {
        post(() -> {
            View v = tab.view;
            if (v.getParent() == strip) smoothScrollTo(v.getLeft() - (getWidth() - v.getWidth()) / 2, 0);
        });
    }

    /**
     * Builds one tab per page of the pager's adapter, titled with its page title, selects the
     * pager's current page, and from then on keeps tab and page in step both ways (also across a
     * change of the adapter or of its data). Null detaches from the pager.
     */
    public void setupWithViewPager(@Nullable ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        viewPager = pager;
        if (pager == null) {
            watchAdapter(null);
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterChangeListener);
        watchAdapter(pager.getAdapter());
    }

    private void watchAdapter(@Nullable PagerAdapter adapter) {
        if (pagerAdapter != null) pagerAdapter.unregisterDataSetObserver(adapterObserver);
        pagerAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(adapterObserver);
        if (viewPager != null) tabsFromAdapter();
    }

    private void tabsFromAdapter() {
        removeAllTabs();
        if (pagerAdapter == null) return;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Tab tab = newTab().setText(pagerAdapter.getPageTitle(i));
            tabs.add(tab);
            strip.addView(tab.view, tabParams());
        }
        renumber();
        Tab current = getTabAt(viewPager.getCurrentItem());
        if (current != null) selectTab(current);
    }

    /** The row of tab views; draws a line under the selected one. */
    private final class Strip extends LinearLayout {
        private final Paint paint = new Paint();

        Strip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            TypedValue accent = new TypedValue();
            boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                    && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
            paint.setColor(found ? accent.data : Color.DKGRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (selected != null && selected.view.getParent() == this) {
                View v = selected.view;
                canvas.drawRect(v.getLeft(), getHeight() - dp(2), v.getRight(), getHeight(), paint);
            }
        }
    }
}
