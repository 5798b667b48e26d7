package app.route

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeFragment
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.News.NewsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A logged-in start, then a tap on a tile of the home page: the tile's screen opens. */
@RunWith(RobolectricTestRunner::class)
class TileRouteTest {

    @Test
    fun homeTileOpensItsScreen() {
        loggedInHost("route-tiles").use { host ->
            host.launch()
            tapTile(host, 0)
            assertTrue(MainScreenTest.shown(host) is NewsFragment)
            assertEquals("Tile 0", MainScreenTest.title(host))
            val screen = host.screen()
            assertTrue(screen, screen.contains("list rc_news: 1 items"))
            assertTrue(host.server.received.any { it.path == "news/list" && it.fields["page"] == "1" })
        }
    }

    companion object {
        /** A host on server/<folder> whose prefs hold what a login leaves (as MainScreenTest's). */
        fun loggedInHost(folder: String): AppHost {
            val host = MainScreenTest.loggedInHost(File("src/test/resources/server/$folder"))
            return host
        }

        /** Scrolls the home grid (one tile a row) to the tile at [index] and taps it. */
        fun tapTile(host: AppHost, index: Int) {
            val home = (host.activity as androidx.appcompat.app.AppCompatActivity).supportFragmentManager
                .fragments.first { it is HomeFragment && it.isVisible }
            val grid = home.requireView().findViewById<RecyclerView>(ViewIds.gridList)
            grid.scrollToPosition(index)
            host.settle()
            val row = (0 until grid.childCount).map { grid.getChildAt(it) }
                .first { grid.getChildAdapterPosition(it) == index } as ViewGroup
            row.getChildAt(0).performClick()
            host.settle()
        }
    }
}
