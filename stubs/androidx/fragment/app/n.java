// Stand-in for an obscured base class in androidx.fragment.app, built as `n(FragmentManager)` by
// FragmentTabsAdapter, which overrides `a(position)` to hand out the Fragment at a position and
// supplies getCount/getPageTitle; its users hand it to a ViewPager as its PagerAdapter. Hands on
// to the served FragmentPagerAdapter, whose getItem is answered by `a`.
package androidx.fragment.app;

import androidx.annotation.NonNull;

@SuppressWarnings("deprecation")
public abstract class n extends FragmentPagerAdapter {

    public n(@NonNull FragmentManager fm) {
        super(fm);
    }

    /** The Fragment shown at {@code position}. */
    @NonNull
    public abstract Fragment a(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return a(position);
    }
}
