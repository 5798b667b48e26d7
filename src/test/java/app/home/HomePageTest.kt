package app.home

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.di.modules.CacheProvider
import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.ErrorFragment
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.Scores.ScoreFragment
import okhttp3.Cache
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.standin.StandInServer
import java.io.File

/**
 * The home page's loads and sections: pull to refresh, offline (the kept page, else the error and
 * its retry), the steps section's score row, an empty or refused page.
 */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    @get:Rule
    val temp = TemporaryFolder()

    private val pages = "app/pages/GET@id=0.json"

    /** A copy of the case's data folder, so a test can change what the server answers. */
    private fun copy(case: String): File {
        val dir = temp.newFolder(case)
        File("src/test/resources/server/$case").copyRecursively(dir)
        return dir
    }

    private fun pageRequests(server: StandInServer) =
        server.received.count { it.path == "app/pages" && it.fields["id"] == "0" }

    @Test
    fun pullToRefreshRequestsThePageAgainAndRedrawsTheGrid() {
        val dir = copy("home-refresh")
        HomeHosts.host(dir).use { host ->
            host.launch()
            assertEquals(1, HomeHosts.tiles(HomeHosts.grid(host)).itemCount)
            assertEquals(1, pageRequests(host.server))

            // The server's page changes; the user pulls the grid down.
            File("src/test/resources/server/home-refresh-next/$pages").copyTo(File(dir, pages), true)
            HomeHosts.refresh(host)

            assertEquals(2, pageRequests(host.server))
            val grid = HomeHosts.grid(host)
            assertEquals(3, HomeHosts.tiles(grid).itemCount)
            assertEquals(3, grid.requestedColumnCount)
            assertTrue(HomeHosts.texts(grid).containsAll(listOf("7", "300")))
            assertFalse(refreshLayout(host).isRefreshing)
            assertFalse(HomeHosts.loading(host))
        }
    }

    @Test
    fun offlineShowsTheCachedPageElseTheErrorWhoseRetryRedrawsTheGrid() {
        val dir = copy("home-refresh")
        HomeHosts.host(dir).use { host ->
            host.launch()
            val home = MainScreenTest.shown(host)
            val port = HttpUrl.parse(host.server.baseUrl)!!.port()

            // The phone goes offline: no network is active and the server can't be reached.
            val manager = host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = manager.activeNetworkInfo
            shadowOf(manager).setActiveNetworkInfo(null)
            host.server.shutdown()
            // A refresh redraws the page the app keeps from its last load.
            HomeHosts.refresh(host)
            assertTrue(MainScreenTest.shown(host) === home)
            assertEquals(1, HomeHosts.tiles(HomeHosts.grid(host)).itemCount)

            // With nothing kept, the load fails: the error shows over the main container.
            @Suppress("UNCHECKED_CAST")
            (CacheProvider::class.java.getDeclaredField("sharedCache\$delegate")
                .apply { isAccessible = true }.get(CacheProvider) as Lazy<Cache>).value.evictAll()
            HomeHosts.refresh(host)
            val error = MainScreenTest.shown(host)
            assertTrue(error is ErrorFragment)
            assertEquals(ViewIds.main_container, error!!.id)
            assertEquals(host.app.getString(StringIds.error_network_default),
                error.requireView().findViewById<TextView>(ViewIds.tv_error).text.toString())
            // Under it, the home tab's loading panel is hidden and its page cleared.
            assertEquals(View.GONE, home!!.requireView().findViewById<View>(ViewIds.gridEmptyState).visibility)
            assertEquals(0, HomeHosts.tiles(home.requireView().findViewById(ViewIds.gridList)).itemCount)

            // Back online, the user taps retry: the error goes and the page is requested again.
            shadowOf(manager).setActiveNetworkInfo(network)
            val server = StandInServer(dir).start(port)
            try {
                error.requireView().findViewById<View>(ViewIds.layout_retry).performClick()
                host.settle()
                host.settle()
                assertEquals(1, pageRequests(server))
                assertTrue(MainScreenTest.shown(host) === home)
                assertEquals(1, HomeHosts.tiles(HomeHosts.grid(host)).itemCount)
                assertFalse(HomeHosts.loading(host))
            } finally {
                server.shutdown()
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    fun stepSectionsScoreRowOpensTheScoresPage() {
        HomeHosts.host("home-dashboard").use { host ->
            host.launch()
            // The third grid row is the steps section; its score row posts the score event.
            val steps = (HomeHosts.grid(host).getChildAt(2) as ViewGroup).getChildAt(0)
            steps.findViewById<View>(ViewIds.profileSectionOne).performClick()
            host.settle()
            assertTrue(MainScreenTest.shown(host) is ScoreFragment)
            assertTrue(host.server.received.any { it.path == "lottery/all-program-points" })
        }
    }

    @Test
    fun emptyPageShowsAnEmptyGridWithoutError() {
        HomeHosts.host("home-empty").use { host ->
            host.launch()
            assertTrue(MainScreenTest.shown(host) is HomeFragment)
            assertEquals(0, HomeHosts.tiles(HomeHosts.grid(host)).itemCount)
            assertFalse(HomeHosts.loading(host))
        }
    }

    @Test
    fun refusedPageHidesTheLoadingWithoutError() {
        HomeHosts.host("home-refused").use { host ->
            host.launch()
            assertTrue(MainScreenTest.shown(host) is HomeFragment)
            assertEquals(null, HomeHosts.grid(host).adapter)
            assertFalse(HomeHosts.loading(host))
            assertEquals(1, pageRequests(host.server))
        }
    }

    private fun refreshLayout(host: AppHost): SwipeRefreshLayout =
        MainScreenTest.shown(host)!!.requireView().findViewById(ViewIds.gridRefreshLayout)
}
