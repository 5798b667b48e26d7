/*
 * Drives the news screens end to end under Robolectric: each test starts a logged-in host backed
 * by the "content-news" fixture server, taps a home tile, then checks which fragment is shown,
 * which requests reached the server with which fields, and what the screen dump and single views
 * show. The list, category, banner and detail paths all go through the same host helpers (launch,
 * tapTile, tapRow, click, settle, screen), so every assertion about a request has to come after
 * the tap that sends it. One test instead copies the fixture tree into a temporary folder and
 * deletes one answer file, so that a single request fails while the rest still answer. Dialogs are
 * read through ShadowDialog's latest dialog, so each such check sees only the most recent one.
 */
package app.content

import app.account.AccountHosts
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import app.core.main.R
import app.main.ViewIds
import app.route.TileRouteTest
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.News.NewsCategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.News.NewsDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.News.NewsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** News: the list with its banner, an article with its comments, sharing and commenting. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {

    /**
     * Walks the main path in order: the first tile opens the list, its first row opens article 11,
     * and from there comments, sharing and the comment dialog are exercised while the detail
     * screen stays shown.
     */
    @Test
    fun newsTileListsNewsAndOpensAnArticleWithItsComments() {
        TileRouteTest.loggedInHost("content-news").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            assertTrue(MainScreenTest.shown(host) is NewsFragment)
            assertTrue(host.screen().contains("list rc_news: 2 items"))
            // The list request is matched by its fields with any, so further list requests from
            // the same screen do not break the check.
            assertTrue(host.server.received.any { it.path == "news/list" && it.fields["category"] == "4" && it.fields["page"] == "1" })
            // Here the banner must be visible because the list came back with items; the
            // empty-list test checks that it is hidden.
            assertTrue(MainScreenTest.visible(host, ViewIds.cv_banner))

            AccountHosts.tapRow(host, ViewIds.rc_news, 0, ViewIds.rl_news_item)
            assertTrue(MainScreenTest.shown(host) is NewsDetailFragment)
            // Opening an article sends both a view-count request and a detail request for the same
            // id; each is only checked to exist, not their order.
            assertTrue(host.server.received.any { it.path == "news/views" && it.fields["source_id"] == "11" })
            assertTrue(host.server.received.any { it.path == "news/detail" && it.fields["id"] == "11" })
            val screen = host.screen()
            // Passing the dump as the assertion message puts the whole screen text into the
            // failure output.
            assertTrue(screen, screen.contains("text: Rain tomorrow") && screen.contains("text: 42"))
            // The article body is read from the last loadDataWithBaseURL call recorded by the
            // WebView's shadow, so the check sees the HTML handed over, not anything rendered.
            val page = shadowOf(host.view<WebView>(R.id.wb_content)).lastLoadDataWithBaseURL.data
            // The page must carry both the article text and a reference to the bundled font file.
            assertTrue(page.contains("Heavy rain in the north.") && page.contains("Fonts/sh_normal.ttf"))
            // This article has no video, so its player stays GONE; the second test covers the
            // visible case.
            assertEquals(View.GONE, host.view<View>(R.id.video_news).visibility)
            // Comments are fetched for the same source id, starting at page 1.
            assertTrue(host.server.received.any { it.path == "news/comment-list" && it.fields["source_id"] == "11" && it.fields["page"] == "1" })
            // The comments start collapsed to one; "more" shows them all.
            assertTrue(screen, screen.contains("list rc_news_comment: 1 items"))
            // The single visible comment is expected to be the first one from the fixture, by Ali.
            assertEquals("Ali", Content.text(Content.row(host, R.id.rc_news_comment, 0), R.id.tv_user_comment))
            host.click(R.id.ll_news_comment_more)
            assertTrue(host.screen().contains("list rc_news_comment: 2 items"))

            // The share icon hands the article's link to the share sheet.
            val chooser = AccountHosts.clickForStarted(host, R.id.share)
            // The chooser wraps the actual send intent in EXTRA_INTENT; the typed
            // getParcelableExtra overload is deprecated on newer API levels, hence the
            // suppression.
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // Only the path part of the link is checked, so the host in front of it may change
            // without breaking the test.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/news/11"))

            // The comment footer opens the sheet; its send button posts the comment.
            host.click(R.id.ly_fotter_comment_section)
            // The comment sheet is a dialog, so it is looked up as the latest dialog rather than
            // in the host's view tree.
            val sheet = ShadowDialog.getLatestDialog()
            // The text is entered with spaces around it; the request below must carry "Nice", so
            // the spaces are trimmed before sending.
            sheet.findViewById<EditText>(R.id.et_comment_dialog).setText(" Nice ")
            // On this sheet the button with the negative id is the one that sends.
            sheet.findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_negative).performClick()
            host.settle()
            // single fails if the comment was posted zero times or more than once.
            val sent = host.server.received.single { it.path == "news/comment-save" }
            assertEquals("11", sent.fields["source_id"])
            assertEquals("Nice", sent.fields["comment"])
            // Success shows up as the app's own submit message somewhere on the screen.
            assertTrue(host.screen().contains(host.app.getString(R.string.submit_comment_send)))
        }
    }

    /**
     * Opens the second row, article 13, whose view-count answer is missing from the fixture; the
     * article must still load and its video must show.
     */
    @Test
    fun failedViewCountStillShowsTheArticleOnceWithItsVideoAndNoComments() {
        TileRouteTest.loggedInHost("content-news").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            AccountHosts.tapRow(host, ViewIds.rc_news, 1, ViewIds.rl_news_item)
            assertTrue(MainScreenTest.shown(host) is NewsDetailFragment)
            // The server has no view count for this article: it is asked once, and the article follows.
            assertEquals(1, host.server.received.count { it.path == "news/views" && it.fields["source_id"] == "13" })
            // Exactly one detail request: the failed count must not cause the article to be loaded
            // again.
            assertEquals(1, host.server.received.count { it.path == "news/detail" && it.fields["id"] == "13" })
            val screen = host.screen()
            assertTrue(screen, screen.contains("text: Sunny") && screen.contains("text: 5"))
            // A video in the gallery plays in the article's player.
            assertEquals(View.VISIBLE, host.view<View>(R.id.video_news).visibility)
            // No comments: no more/less toggle.
            assertTrue(screen.contains("list rc_news_comment: 0 items"))
            // With no comments the more/less toggle must be GONE, not merely empty.
            assertEquals(View.GONE, host.view<View>(R.id.ll_news_comment_more).visibility)
        }
    }

    /**
     * Tile 1 gives an empty list, which hides the banner; tile 2 asks for category 6, gets a
     * failed list, shows an error dialog and still lists nothing.
     */
    @Test
    fun emptyListHidesTheBannerAndAFailedListSaysSo() {
        TileRouteTest.loggedInHost("content-news").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 1)
            assertTrue(host.screen().contains("list rc_news: 0 items"))
            assertEquals(View.GONE, host.view<View>(ViewIds.cv_banner).visibility)
            // back returns to the home tiles so the next tile can be tapped.
            host.back()
            TileRouteTest.tapTile(host, 2)
            assertTrue(host.server.received.any { it.path == "news/list" && it.fields["category"] == "6" })
            // Only that the latest dialog is showing is checked, not what it says.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            assertTrue(host.screen().contains("list rc_news: 0 items"))
        }
    }

    /**
     * Tile 3 opens the category screen, which fetches its subcategory strip and loads news for the
     * first entry without a tap.
     */
    @Test
    fun sectionsTileShowsTheSubcategoryStripAndEachSectionsNews() {
        TileRouteTest.loggedInHost("content-news").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 3)
            assertTrue(MainScreenTest.shown(host) is NewsCategoryFragment)
            assertTrue(host.server.received.any { it.path == "news/category" && it.fields["program"] == "5" && it.fields["id"] == "40" })
            var screen = host.screen()
            assertTrue(screen, screen.contains("list rc_category_news: 2 items") && screen.contains("list rc_news: 1 items"))
            // The first strip entry's news is requested as category 41 right after the strip
            // loads.
            assertTrue(host.server.received.any { it.path == "news/list" && it.fields["category"] == "41" })
            // A section the server has no news for: the empty view, and the spinner stops.
            AccountHosts.tapRow(host, R.id.rc_category_news, 1, R.id.ll_category_news)
            assertTrue(host.server.received.any { it.path == "news/list" && it.fields["category"] == "42" })
            assertTrue(MainScreenTest.visible(host, R.id.empty_news_data))
            // The loading spinner must be GONE once the empty answer arrives, not left running.
            assertEquals(View.GONE, host.view<View>(R.id.pv_news_loading).visibility)
            // Tapping the first entry again reloads its news, replacing the empty view with one
            // row.
            AccountHosts.tapRow(host, R.id.rc_category_news, 0, R.id.ll_category_news)
            screen = host.screen()
            assertTrue(screen, screen.contains("list rc_news: 1 items"))
            // Rows of a subcategory open the same detail fragment as rows of the main list.
            AccountHosts.tapRow(host, R.id.rc_news, 0, R.id.rl_news_item)
            assertTrue(MainScreenTest.shown(host) is NewsDetailFragment)
        }
    }

    /**
     * The banner is measured and laid out by hand at 1080x600 so its pages are in place before the
     * tree is searched for clickable views.
     */
    @Test
    fun bannerPageOpensItsArticle() {
        TileRouteTest.loggedInHost("content-news").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            val banner = host.view<android.view.ViewGroup>(ViewIds.banner)
            banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            banner.layout(0, 0, 1080, 600)
            val pages = ArrayList<View>()
            // Collects every view in the subtree that has a click listener, depth first, each
            // parent before its children.
            fun walk(v: View) {
                if (v.hasOnClickListeners()) pages += v
                if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(banner)
            // Exactly one clickable page is expected, which is why the first match is clicked
            // directly.
            assertEquals(1, pages.size)
            pages[0].performClick()
            host.settle()
            assertTrue(MainScreenTest.shown(host) is NewsDetailFragment)
            // The banner's page leads to article 12, with its own detail request.
            assertTrue(host.server.received.any { it.path == "news/detail" && it.fields["id"] == "12" })
            assertTrue(host.screen().contains("text: Top story"))
        }
    }

    /**
     * On the list screen the list has a real height while the article's share icon and comment
     * footer are not shown.
     */
    @Test
    fun theListScreenShowsItsListWithoutTheArticlesParts() {
        TileRouteTest.loggedInHost("content-news").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            // A height above 0 requires the list to have been laid out, not only created.
            assertTrue(host.view<View>(ViewIds.rc_news).height > 0)
            // isShown is false when the view or any ancestor is not visible, so this holds whether
            // the view itself or one of its parents is hidden.
            assertFalse(host.view<View>(R.id.share).isShown)
            assertFalse(host.view<View>(R.id.ly_fotter_comment_section).isShown)
        }
    }

    /**
     * Builds its own server tree so one answer can be removed: the detail of article 13 then fails
     * while every other request answers as in the fixture.
     */
    @Test
    fun anArticleTheServerLacksShowsTheError() {
        val dir = temp.newFolder("news")
        java.io.File("src/test/resources/server/content-news").copyRecursively(dir)
        // Removing this answer file leaves the detail request for id 13 without an answer.
        java.io.File(dir, "news/detail/GET@id=13.json").delete()
        // This overload of loggedInHost takes a directory, unlike TileRouteTest's, which takes a
        // fixture name.
        MainScreenTest.loggedInHost(dir).use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            AccountHosts.tapRow(host, ViewIds.rc_news, 1, ViewIds.rl_news_item)
            assertTrue(MainScreenTest.shown(host) is NewsDetailFragment)
            assertTrue(host.server.received.any { it.path == "news/detail" && it.fields["id"] == "13" })
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @get:org.junit.Rule
    val temp = org.junit.rules.TemporaryFolder()
}
