// Stand-in for a second obscured base class in androidx.fragment.app, built as
// `n_2(FragmentManager)` by FragmentListPagerAdapter, which overrides `a(position)` to hand out the
// Fragment at a position and supplies getCount/getPageTitle; its users hand it to a ViewPager as
// its PagerAdapter. Hands on to the served FragmentStatePagerAdapter, whose getItem is answered
// by `a`.
package androidx.fragment.app;

import androidx.annotation.NonNull;

@SuppressWarnings("deprecation")
public abstract class n_2 extends FragmentStatePagerAdapter {

    public n_2(@NonNull FragmentManager fm) {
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
