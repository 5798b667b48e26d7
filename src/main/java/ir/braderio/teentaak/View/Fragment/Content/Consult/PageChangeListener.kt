/*
 * ViewPager page change listener whose three callbacks are all empty, so registering it has no
 * effect.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import androidx.viewpager.widget.ViewPager

class PageChangeListener() : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}
}
