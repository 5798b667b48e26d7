package app.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.StringIds
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import java.io.File
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewAdapterRecycler
import ir.norsabex.lib.View.Grid.AsymmetricRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home tab draws the page the server sends: its tiles, spans and sections. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class HomeDashboardTest {

    @Test
    fun homePageShowsItsTilesAndSections() {
        HomeHosts.host("home-dashboard").use { host ->
            host.launch()
            val grid = HomeHosts.grid(host)
            assertTrue(host.server.received.any {
                it.path == "app/pages" && it.fields["id"] == "0" && it.fields["service_id"] == "0"
            })
            assertFalse(HomeHosts.loading(host))
            // Ten tiles over two columns: two half-width tiles, then eight full-width sections.
            assertEquals(10, HomeHosts.tiles(grid).itemCount)
            assertEquals(2, grid.requestedColumnCount)
            assertEquals(9, grid.adapter!!.itemCount)
            val first = grid.getChildAt(0) as ViewGroup
            assertEquals(2, first.childCount)
            val half = first.getChildAt(0).width
            assertTrue(half > 0 && first.getChildAt(1).width == half)
            assertTrue(first.getChildAt(1).left != first.getChildAt(0).left)
            val banners = (grid.getChildAt(1) as ViewGroup).getChildAt(0)
            assertTrue(banners.width > half * 3 / 2)
            assertEquals(1, banners.findViewById<RecyclerView>(ViewIds.category_list).adapter!!.itemCount)
            // The sections show their titles and data: steps, profile, consultants, courses,
            // services, store, analyses.
            assertEquals(
                listOf("40", "1200", host.app.getString(StringIds.distanceLabel), "Sara",
                    "120 " + host.app.getString(StringIds.scoreLabel), "Consultants", "Exams",
                    "Courses", "Algebra", "Basics", "Services", "Store", "Analyses", "Stress"),
                HomeHosts.texts(grid)
            )
        }
    }
}

/** Starts and reads the home tab for the home tests. */
object HomeHosts {
    /** A logged-in host (the prefs as the login leaves them) on the data folder [dir]. */
    fun host(dir: File): AppHost {
        val host = MainScreenTest.loggedInHost(dir)
        return host
    }

    fun host(case: String): AppHost = host(File("src/test/resources/server/$case"))

    /** The home tab's grid (the shown screen's). */
    fun grid(host: AppHost): AsymmetricRecyclerView =
        MainScreenTest.shown(host)!!.requireView().findViewById(ViewIds.gridList)

    /** The page's own adapter inside the grid's row adapter. */
    fun tiles(grid: AsymmetricRecyclerView): DynamicViewAdapterRecycler {
        val rows = grid.adapter!!
        val f = rows.javaClass.getDeclaredField("wrappedAdapter").apply { isAccessible = true }
        return f.get(rows) as DynamicViewAdapterRecycler
    }

    /** Whether the home tab's loading panel shows. */
    fun loading(host: AppHost): Boolean =
        MainScreenTest.shown(host)!!.requireView().findViewById<View>(ViewIds.gridEmptyState).visibility == View.VISIBLE

    /** Pulls the home tab's grid down, as the user's gesture does, then settles. */
    fun refresh(host: AppHost) {
        val layout = MainScreenTest.shown(host)!!.requireView().findViewById<SwipeRefreshLayout>(ViewIds.gridRefreshLayout)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        layout.isRefreshing = true
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        host.settle()
    }

    /** The visible texts inside view, nested lists included. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }
}
