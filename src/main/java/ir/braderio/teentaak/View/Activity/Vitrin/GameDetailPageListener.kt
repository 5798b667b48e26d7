/*
 * Receives ViewPager scroll, scroll-state and selection events but leaves all three handlers
 * empty, so page changes trigger nothing here.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import androidx.viewpager.widget.ViewPager

class GameDetailPageListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {

    }


}
