package ir.braderio.teentaak.View.Activity.Vitrin

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import g.c.b
import g.c.d
import g.c.f_2
import ir.norsabex.lib.View.BottomDialog

/**
 * This groups listener and callback classes. Only the dismiss callbacks do anything; every other
 * body is empty.
 */
class MusicPlayerActivity {
    /**
     * a() is empty, so calling it has no effect.
     */
    internal class NoOpFirstCallback : f_2 {
        override fun a() {

        }
    }

    internal class NoOpSecondCallback : d {
        override fun f() {

        }
    }

    internal class NoOpThirdCallback : b {
        override fun c() {

        }
    }


    /**
     * All three page events are ignored.
     */
    internal class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageSelected(position: Int) {


        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * All three tab events are ignored.
     */
    internal class TabChangeListener : TabLayout.d {

        override fun a(tab: TabLayout.g_2?) {

        }

        override fun b(tab: TabLayout.g_2?) {

        }

        override fun c(tab: TabLayout.g_2?) {

        }
    }

    /**
     * Each dismiss callback only closes the dialog that invoked it. The five classes behave the
     * same.
     */
    internal class ThirdDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    internal class SecondDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    internal class FirstDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    internal class FourthDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    internal class FifthDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }


}
