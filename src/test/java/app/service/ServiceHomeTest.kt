/*
 * Robolectric tests that drive the home page's service market sections on a logged-in host whose
 * server answers come from the files of one fixture directory. Each test opens a host with use, so
 * the host is closed when the test ends, and calls launch before it reaches any section. Sections
 * are found by home tile index through the shared helpers, which lay a list out on a large screen
 * so that its rows exist. After each screen it opens, a test checks the fragment the main
 * container shows and the requests the recorded server received, then goes back so the next tap
 * starts on the home page again.
 */
package app.service

import app.home.HomeHosts.texts
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.ErrorFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.CategoryServiceFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServicesByTagFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.MyBookmarkServicesFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.MyServicesFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceCategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceTagsFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The service market's sections on the home page and the lists their "more" opens. */
@RunWith(RobolectricTestRunner::class)
class ServiceHomeTest {

    /**
     * The first three tiles each open, through their more, a list whose first row is Chess Club;
     * the lists differ only in span count, which the loop takes from the pairs of tile to columns.
     */
    @Test
    fun productSectionsShowTheirServicesAndMoreOpensTheListInTheSectionsLook() {
        serviceHost().use { host ->
            host.launch()
            val section = host.section(0)
            // containsAll ignores order and any extra texts, and the failure message prints every
            // text found in the section.
            assertTrue(texts(section).toString(), texts(section).containsAll(listOf("Clubs", "Top", "Chess Club", "Games", "4")))
            // Square products: the full list is a three-column grid; tall ones two, wide ones one.
            for ((tile, columns) in listOf(0 to 3, 1 to 2, 2 to 1)) {
                // Each pass starts on the home page, because the back at the end of the previous
                // pass closes the list that pass opened.
                host.tap(host.section(tile).findViewById(ViewIds.category_more))
                assertTrue(host.shown() is CategoryServiceFragment)
                val list = host.shown().requireView().findViewById<RecyclerView>(ViewIds.rc_category_service)
                // The layout manager is cast to GridLayoutManager, so a list with any other
                // manager fails here with a ClassCastException rather than with this assertion.
                // Example: tile 1 must give a span count of 2.
                assertEquals("tile $tile", columns, (list.layoutManager as GridLayoutManager).spanCount)
                // take(1) keeps only the row's first text, so the check holds whatever else the
                // row shows.
                assertEquals(listOf("Chess Club"), texts(host.row(ViewIds.rc_category_service, 0)).take(1))
                host.back()
            }
            // This is checked once after the loop: at least one first-page request for tile 105
            // must have been sent, and any does not say which tile sent it or how often.
            assertTrue(host.server.received.any { it.path == "service-market/list" && it.fields["tile_id"] == "105" && it.fields["page"] == "1" })
            // A service of a section opens its page.
            val products = host.section(0).findViewById<RecyclerView>(ViewIds.category_list)
            // The free row helper is used here because this list lives inside the section, not
            // directly on the shown screen.
            host.tap(row(products, 0).findViewById<View>(ViewIds.ll_product))
            assertTrue(host.shown() is ServiceMarketFragment)
            // The page's own request carries id 42, the same id the page and settings tests later
            // expect in comments, bookmarks and shared links.
            assertTrue(host.server.received.any { it.path == "service-market/list" && it.fields["id"] == "42" })
        }
    }

    /**
     * Tile 3 holds categories and tile 4 holds tags; each path checks both the screen opened and
     * the request field naming the category or the tag.
     */
    @Test
    fun categoriesAndTagsSectionsOpenTheirServiceLists() {
        serviceHost().use { host ->
            host.launch()
            // A category of the section lists its services.
            assertTrue(texts(host.section(3)).contains("Sports"))
            // row lays the section's inner list out at 1080 by 4000 when row 0 has no view holder
            // yet, so the tap finds a bound view.
            host.tap(row(host.section(3).findViewById(ViewIds.category_list), 0).findViewById(ViewIds.categoryLayout))
            assertTrue(host.shown() is CategoryServiceFragment)
            assertEquals("Go Club", texts(host.row(ViewIds.rc_category_service, 0))[0])
            assertTrue(host.server.received.any { it.path == "service-market/list" && it.fields["category"] == "7" })
            host.back()
            // "More" lists every category; one of them lists its services.
            host.tap(host.section(3).findViewById(ViewIds.category_more))
            assertTrue(host.shown() is ServiceCategoryFragment)
            // Row 1 is read before row 0 is tapped, which checks the order of the full category
            // list; this screen uses the same list id rc_category_service as the services list.
            assertEquals("Arts", texts(host.row(ViewIds.rc_category_service, 1))[0])
            host.tap(host.row(ViewIds.rc_category_service, 0).findViewById(ViewIds.rl_category_service))
            assertTrue(host.shown() is CategoryServiceFragment)
            // Two backs are needed: the first leaves the services list, the second leaves the full
            // category list, so tile 4 is on the home page again.
            host.back()
            host.back()
            // A tag lists the services tagged so.
            host.tap(row(host.section(4).findViewById(ViewIds.category_list), 0).findViewById(ViewIds.rlTag))
            assertTrue(host.shown() is ServicesByTagFragment)
            assertEquals("Kids Lab", texts(host.row(ViewIds.rc_category_service, 0))[0])
            // The tags field is compared as the text [3] with its brackets, not as a number.
            assertTrue(host.server.received.any { it.path == "service-market/services" && it.fields["tags"] == "[3]" })
        }
    }

    /**
     * Tiles 7, 8 and 9 hold a single banner, a row of banners and a single service; the more of
     * tile 4 is tried last.
     */
    @Test
    fun bannerAndSingleServiceSectionsOpenWhatTheyName() {
        serviceHost().use { host ->
            host.launch()
            // One banner naming a category: its services.
            host.tap(host.section(7).findViewById(ViewIds.imv_category))
            assertTrue(host.shown() is CategoryServiceFragment)
            assertTrue(host.server.received.any { it.path == "service-market/list" && it.fields["category"] == "7" })
            host.back()
            // A row of banners: one names a service, the other tags.
            val banners = host.section(8).findViewById<RecyclerView>(ViewIds.category_list)
            // Exactly two banners are expected; row 0 opens a service page and row 1 a tagged
            // list.
            assertEquals(2, banners.adapter!!.itemCount)
            host.tap(row(banners, 0).findViewById(ViewIds.ll_service_banner))
            assertTrue(host.shown() is ServiceMarketFragment)
            host.back()
            // Banner 1 names tags, so it opens the tagged list and not a service page.
            host.tap(row(host.section(8).findViewById(ViewIds.category_list), 1).findViewById(ViewIds.ll_service_banner))
            assertTrue(host.shown() is ServicesByTagFragment)
            host.back()
            // One service with its description; a tap opens its page.
            val single = host.section(9)
            assertTrue(texts(single).containsAll(listOf("Chess Club", "Games", "4")))
            // The single-service section's title layout is GONE, so it takes no space at all.
            assertEquals(View.GONE, single.findViewById<View>(ViewIds.layout_title).visibility)
            host.tap(single.findViewById(ViewIds.layout_single_service))
            assertTrue(host.shown() is ServiceMarketFragment)
            host.back()
            // The tags' "more" lists every tag; one lists its services.
            host.tap(host.section(4).findViewById(ViewIds.category_more))
            assertTrue(host.shown() is ServiceTagsFragment)
            host.tap(host.row(ViewIds.rc_tags_service, 0).findViewById(ViewIds.rlTag))
            assertTrue(host.shown() is ServicesByTagFragment)
            // Exactly two page-1 requests for tag 3 must exist by now. This test opens only two
            // tagged lists, from banner 1 and from the tags list, so each must have sent one and
            // neither a repeat.
            assertEquals(2, host.server.received.count { it.path == "service-market/services" && it.fields["tags"] == "[3]" && it.fields["page"] == "1" })
        }
    }

    /**
     * Row 1 of the full category list is the category whose answer can't be read; the retry must
     * send the same category 8 again.
     */
    @Test
    fun aFailedListShowsTheErrorScreenWhoseRetryAsksAgain() {
        serviceHost().use { host ->
            host.launch()
            host.tap(host.section(3).findViewById(ViewIds.category_more))
            // The server's answer for this category can't be read.
            host.tap(host.row(ViewIds.rc_category_service, 1).findViewById(ViewIds.rl_category_service))
            val error = host.shown()
            assertTrue(error is ErrorFragment)
            // The expected text is read from the app's string resource rather than written out, so
            // it matches whatever that resource holds.
            assertTrue(texts(error.requireView()).contains(host.app.getString(StringIds.connection_error_message)))
            host.tap(error.requireView().findViewById(ViewIds.layout_retry))
            // Exactly two requests are expected, the failed first one and the retry; a retry that
            // sends nothing, or sends twice, fails this check.
            assertEquals(2, host.server.received.count { it.path == "service-market/list" && it.fields["category"] == "8" })
        }
    }

    /**
     * Both settings entries show their rows in rc_my_service; the first row is Chess Club for my
     * services and Go Club for bookmarks.
     */
    @Test
    fun settingsListMyServicesAndMyBookmarkedServices() {
        serviceHost().use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_setting_my_service)
            assertTrue(host.shown() is MyServicesFragment)
            assertEquals("Chess Club", texts(host.row(ViewIds.rc_my_service, 0))[0])
            host.back()
            host.click(ViewIds.ll_setting_my_fav)
            assertTrue(host.shown() is MyBookmarkServicesFragment)
            assertEquals("Go Club", texts(host.row(ViewIds.rc_my_service, 0))[0])
            // The bookmarks request asks for 10 items, and the field is compared as the text 10.
            assertTrue(host.server.received.any { it.path == "service-market/bookmarks" && it.fields["limit"] == "10" })
            host.tap(host.row(ViewIds.rc_my_service, 0).findViewById(ViewIds.ll_product))
            assertTrue(host.shown() is ServiceMarketFragment)
        }
    }

    /**
     * This test runs on the service-refused fixture directory, where the lists come back empty and
     * the bookmarks request is refused.
     */
    @Test
    fun emptyListsShowTheirEmptyStateAndARefusalItsMessage() {
        serviceHost("service-refused").use { host ->
            host.launch()
            // The tile's own list: the server has no services for it.
            host.tap(host.tile(0))
            assertTrue(host.shown() is CategoryServiceFragment)
            assertEquals(View.VISIBLE, host.shown().requireView().findViewById<View>(ViewIds.category_service_empty).visibility)
            host.back()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_setting_my_service)
            // An empty my-services list shows its empty view VISIBLE.
            assertEquals(View.VISIBLE, host.shown().requireView().findViewById<View>(ViewIds.my_service_empty).visibility)
            host.back()
            host.click(ViewIds.ll_setting_my_fav)
            // The refusal arrives as a dialog holding the server's message; dialogText reads only
            // the last dialog, and only while it is showing.
            assertTrue(dialogText().contains("Log in again"))
            // A refusal is not treated as an empty list: the empty view stays GONE while the
            // message shows.
            assertEquals(View.GONE, host.shown().requireView().findViewById<View>(ViewIds.my_service_empty).visibility)
        }
    }
}
