package app.navigation

import android.content.Intent
import android.net.Uri
import app.home.HomeFragment
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Activity.MainActivityBase
import ir.braderio.teentaak.View.Fragment.Content.Media.MediaDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.braderio.teentaak.View.Fragment.Content.education.CoursePageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A link the user opens elsewhere starts the main screen (ACTION_VIEW), which opens its target. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    @Test
    fun handledLinksOpenTheirScreens() {
        loggedIn("nav-deep-links").use { host ->
            val links = listOf(
                "https://develop.app.example/media/9/" to MediaDetailFragment::class.java,
                "https://develop.app.example/?course=3" to CoursePageFragment::class.java,
                "https://develop.app.example/course/4/intro" to CoursePageFragment::class.java,
                "https://develop.app.example/?service=5" to ServiceMarketFragment::class.java,
                "https://develop.app.example/service/6/" to ServiceMarketFragment::class.java,
                // a query string after the path is no part of the id
                "https://develop.app.example/service/7?ref=share" to ServiceMarketFragment::class.java,
                // an item: its tile is fetched and routed (a banner to page 5)
                "https://develop.app.example/?item=12" to HomeFragment::class.java,
            )
            for ((link, screen) in links) {
                open(host, link)
                assertTrue(host.activity is MainActivityBase)
                val shown = MainScreenTest.shown(host)
                assertTrue("$link: $shown", screen.isInstance(shown))
                if (link.contains("item=12")) assertEquals(5, shown!!.requireArguments().getInt("pageId"))
            }
            // each screen asks for the id its link names
            for ((path, id) in listOf("media/media" to "9", "course/list" to "3", "course/list" to "4",
                    "service-market/list" to "5", "service-market/list" to "6", "service-market/list" to "7", "deep-link/tile-data" to "12")) {
                assertTrue("$path $id", host.server.received.any { it.path == path && (it.fields["id"] ?: it.fields["item"]) == id })
            }
            assertTrue(host.server.received.any { it.path == "app/pages" && it.fields["id"] == "5" })
        }
    }

    companion object {
        /** Starts what Android starts for a VIEW intent on [link], then settles. */
        fun open(host: AppHost, link: String) {
            host.start(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE))
            host.settle()
        }
    }
}
