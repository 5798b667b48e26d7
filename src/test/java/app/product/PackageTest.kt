/*
 * A Robolectric test for buying a package with the wallet on the product-package case. The package
 * is reached by tapping through the start screen rather than by a link. The private tapRow gives
 * the shown fragment's RecyclerView a fixed layout so its first row exists, taps that row, and
 * settles. Each call moves one level down: packages tile, category, then package row.
 */
package app.product

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.main.StringIds
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Activity.Vitrin.PackageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The packages tile, a category, a package row: the package's products, comments, buying by wallet. */
@RunWith(RobolectricTestRunner::class)
class PackageTest {

    @Test
    fun packageFromTheStoreListIsBoughtByWallet() {
        ProductHosts.host("product-package").use { host ->
            host.launch()
            // A viewId of 0 taps the first child of row 0, which is the packages tile in the grid.
            tapRow(host, ViewIds.gridList, 0)
            tapRow(host, ViewIds.rc_category_product, ViewIds.rl_category_service)
            // Opening the first category must ask for the package list of category 31.
            assertTrue(host.server.received.any { it.path == "package/list" && it.fields["category"] == "31" })
            tapRow(host, ViewIds.rc_category_product, ViewIds.ll_product)
            assertTrue(host.started.toString(), host.activity is PackageActivity)
            val screen = host.screen()
            // Each product list and the comments list must hold exactly one row.
            for (list in listOf("rcPackageGame", "rcPackageVideo", "rcPackageBook", "rcPackageMusic", "rcMediaPackageComment"))
                assertTrue(screen, screen.contains("list $list: 1 items"))
            assertEquals("6000 " + host.app.getString(StringIds.currency), ProductHosts.text(host, ViewIds.tvMediaPackagePrice))

            // not bought yet: rating is refused
            host.click(ViewIds.llRatePackage)
            assertTrue(host.screen().contains(host.app.getString(StringIds.doNotSubmitComment)))

            host.click(ViewIds.tvBuyPackage)
            ProductHosts.tapDialog(host, host.app.getString(StringIds.yes))
            val reduce = host.server.received.single { it.path == "wallet/reduce" }
            // A package is sent as product 70 with product_type 7.
            assertEquals("70" to "7", reduce.fields["product"] to reduce.fields["product_type"])
            // the screen is rebuilt and asks for the package again
            assertEquals(2, host.server.received.count { it.path == "package/show" && it.fields["id"] == "70" })
        }
    }

    /** Taps the first row of the shown screen's list [listId] (its view [viewId], or its first child). */
    private fun tapRow(host: AppHost, listId: Int, viewId: Int) {
        // shown gives the fragment on screen; if it is null, the test fails right here.
        val list = MainScreenTest.shown(host)!!.requireView().findViewById<RecyclerView>(listId)
        // A RecyclerView creates rows only after measure and layout, so it gets an exact 1080 by
        // 4000 size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val row = list.getChildAt(0)
        (if (viewId == 0) (row as android.view.ViewGroup).getChildAt(0) else row.findViewById<View>(viewId)).performClick()
        // settle lets the screen that the tap opens finish loading before the next step.
        host.settle()
    }
}
