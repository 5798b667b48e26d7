/*
 * Walks the analyzer from the home screen on the "analyzer" data folder. An analysis card opens
 * its detail sections; points there open rating dialogs, and the comments link leads to a comment
 * list with rating and new-comment dialogs. Other tests open the grids by tile, category and tag,
 * the category tree and the tag list, and check empty, refused, restored and long analyses, some
 * on a copied folder with a rewritten answer. The companion helpers hold the checks shared by
 * every grid.
 */
package app.analyzer

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consult.ConsultHosts
import app.consult.ConsultHosts.dialog
import app.consult.ConsultHosts.dialogTexts
import app.consult.ConsultHosts.dialogView
import app.consult.ConsultHosts.inSection
import app.consult.ConsultHosts.items
import app.consult.ConsultHosts.shown
import app.consult.ConsultHosts.tap
import app.consult.ConsultHosts.texts
import app.consult.ConsultHosts.withText
import app.main.StringIds
import app.main.ViewIds
import app.start.AppHost
import ir.braderio.teentaak.Model.TitledId
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalysisDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalysisFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalyzerFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalyzerCategoriesFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalyzerTagFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.CategoryAnalyzerFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.TileAnalyzerFragment
import ir.norsabex.lib.R as Lib
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The analyzer: an analysis from its home card (its info sections, then its comments and rating),
 * the grids by tile, category and tag, the category tree and the tag list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class AnalyzerTest {

    /**
     * The card opens analysis 21, whose detail lists five sections. Its points open dialogs, and
     * its comments link leads on to rating and commenting.
     */
    @Test
    fun anAnalysisCardOpensItsSectionsThenItsCommentsAndRating() {
        ConsultHosts.host("analyzer").use { host ->
            host.launch()
            tap(host, withText(shown(host).requireView(), ViewIds.ll_analysis, "Stress"))
            assertTrue(shown(host) is AnalysisDetailFragment)
            assertTrue(host.server.received.any { it.path == "analysis" && it.fields["id"] == "21" })
            val detail = shown(host).requireView()
            // items counts the adapter's rows in the list with the given id.
            assertEquals(5, items(detail, ViewIds.rc_analysis_detail))
            val shownTexts = texts(detail)
            assertTrue(shownTexts.toString(), shownTexts.containsAll(listOf("Stress", "Mind", "4", "About",
                "How stress works", "Strengths", "Calm", "Weaknesses", "Worry", "Links", "Guide", "1405/01/01", "Video")))
            // A point opens its dialog: the description and its rating.
            tap(host, withText(detail, ViewIds.ll_point, "Calm"))
            assertTrue(dialogTexts().contains("Keeps calm"))
            // A positive point shows the positive rating bar; the negative point below hides it
            // and fills the negative bar instead.
            assertEquals(View.VISIBLE, dialogView().findViewById<View>(ViewIds.rb_analysis_positive_point).visibility)
            assertEquals(4f, dialogView().findViewById<RatingBar>(ViewIds.rb_analysis_positive_point).rating)
            dialog()!!.dismiss()
            tap(host, withText(detail, ViewIds.ll_negative_point, "Worry"))
            assertTrue(dialogTexts().contains("Worries a lot"))
            assertEquals(View.GONE, dialogView().findViewById<View>(ViewIds.rb_analysis_positive_point).visibility)
            assertEquals(2f, dialogView().findViewById<RatingBar>(ViewIds.rb_analysis_negative_point).rating)
            dialog()!!.dismiss()

            // The comments link is found by id in the detail view kept from before the dialogs,
            // which is still the shown screen.
            tap(host, detail.findViewById(ViewIds.ll_analysis_detail_comments))
            assertTrue(shown(host) is AnalysisFragment)
            val comments = shown(host).requireView()
            assertEquals(4f, comments.findViewById<RatingBar>(ViewIds.rb_rate_analysis).rating)
            assertEquals(1, items(comments, ViewIds.rc_analysis_comment))
            assertTrue(texts(comments).containsAll(listOf("Useful", "Sara")))
            // The comment list asks for page 1 and then page 2 of source 21, in that order, so a
            // second page is fetched after the first.
            assertEquals(listOf("1", "2"), host.server.received
                .filter { it.path == "analysis/comment-list" && it.fields["source_id"] == "21" }.map { it.fields["page"] })

            tap(host, comments.findViewById(ViewIds.ll_rate_analysis))
            // The rating is set on the bar directly, as a drag would leave it, before the dialog's
            // negative button submits it.
            dialogView().findViewById<RatingBar>(ViewIds.rb_rating_dialog).rating = 3f
            tap(host, dialogView().findViewById(Lib.id.lib_dialog_negative))
            // The rate request carries only the source id and the chosen rating as whole-number
            // text.
            assertEquals(mapOf("source_id" to "21", "rate" to "3"), host.server.received.single { it.path == "analysis/rate" }.fields)
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.submit_rate_send)))
            dialog()!!.dismiss()

            tap(host, comments.findViewById(ViewIds.imv_add_comment))
            // The comment dialog names the analysis being commented on.
            assertTrue(dialogTexts().contains("Stress"))
            dialogView().findViewById<EditText>(ViewIds.et_comment_dialog).setText("Helpful")
            tap(host, dialogView().findViewById(ViewIds.btn_submit_comment))
            // The saved comment is sent with its source id and nothing else.
            assertEquals(mapOf("source_id" to "21", "comment" to "Helpful"),
                host.server.received.single { it.path == "analysis/comment-save" }.fields)
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.submit_comment_send)))
        }
    }

    /**
     * Each home section leads to its grid. The grid is checked with assertGrid and
     * refreshAsksPageOneAgain before going back to the home screen.
     */
    @Test
    fun theHomeSectionsOpenTheGridsByTileCategoryAndTag() {
        ConsultHosts.host("analyzer").use { host ->
            host.launch()
            tap(host, inSection(shown(host).requireView(), "Analyses", ViewIds.category_more))
            assertTrue(shown(host) is TileAnalyzerFragment)
            // The tile grid pages by tile 31.
            assertGrid(host, "analysis/list", "tile_id", "31")
            refreshAsksPageOneAgain(host, "analysis/list")
            host.back()

            tap(host, withText(shown(host).requireView(), ViewIds.rl_category_analysis, "Mind"))
            assertTrue(shown(host) is CategoryAnalyzerFragment)
            // Categories and tags are sent as bracketed lists of ids, here holding one id each.
            assertGrid(host, "analysis/list-categories", "categories", "[5]")
            refreshAsksPageOneAgain(host, "analysis/list-categories")
            host.back()

            tap(host, withText(shown(host).requireView(), ViewIds.rl_tag_analysis, "Sleep"))
            assertTrue(shown(host) is AnalyzerFragment)
            assertGrid(host, "analysis/list-tags", "tags", "[6]")
            refreshAsksPageOneAgain(host, "analysis/list-tags")
            // A card in the tag grid opens analysis 22, found as the most recent request sent.
            tap(host, withText(shown(host).requireView(), ViewIds.ll_analysis, "Focus"))
            assertTrue(shown(host) is AnalysisDetailFragment)
            assertTrue(host.server.received.last().let { it.path == "analysis" && it.fields["id"] == "22" })
            // The two backs leave the detail and then the tag grid, which returns to the home
            // screen before the banner is tapped.
            host.back()
            host.back()
            // The banner opens its analysis.
            tap(host, shown(host).requireView().findViewById(ViewIds.ll_service_banner))
            assertTrue(shown(host) is AnalysisDetailFragment)
            assertTrue(host.server.received.last().let { it.path == "analysis" && it.fields["id"] == "21" })
            host.back()
            // The vertical and horizontal strips open theirs.
            for (strip in listOf(ViewIds.ll_analysis_vertical, ViewIds.ll_analysis_horizontal)) {
                tap(host, withText(shown(host).requireView(), strip, "Focus"))
                assertTrue(shown(host) is AnalysisDetailFragment)
                assertTrue(host.server.received.last().let { it.path == "analysis" && it.fields["id"] == "22" })
                // The safe call dismisses a dialog only if one is showing, so the loop works
                // whether or not opening the detail raises one.
                dialog()?.dismiss()
                host.back()
            }
        }
    }

    /**
     * The "Fields" section opens the category tree under parent 4, and the "Topics" section opens
     * the tag list; each leads on to a grid of two analyses.
     */
    @Test
    fun theCategoryTreeAndTheTagListOpenTheirGrids() {
        ConsultHosts.host("analyzer").use { host ->
            host.launch()
            tap(host, inSection(shown(host).requireView(), "Fields", ViewIds.category_more))
            assertTrue(shown(host) is AnalyzerCategoriesFragment)
            assertTrue(host.server.received.any { it.path == "analysis/category" && it.fields["parent"] == "4" })
            assertEquals(1, items(shown(host).requireView(), ViewIds.rc_analyzer))
            ConsultHosts.refresh(host, ViewIds.refresh_analyzer)
            // The refresh asks for the same parent again. The row count staying at 1 shows that
            // the answer replaces the list rather than being appended to it.
            assertEquals(2, host.server.received.count { it.path == "analysis/category" && it.fields["parent"] == "4" })
            assertEquals(1, items(shown(host).requireView(), ViewIds.rc_analyzer))
            tap(host, withText(shown(host).requireView(), ViewIds.rl_category_analysis, "Mind"))
            assertTrue(shown(host) is CategoryAnalyzerFragment)
            assertEquals(2, items(shown(host).requireView(), ViewIds.rc_analyzer))
            host.back()
            host.back()

            tap(host, inSection(shown(host).requireView(), "Topics", ViewIds.category_more))
            assertTrue(shown(host) is AnalyzerTagFragment)
            assertEquals(2, items(shown(host).requireView(), ViewIds.rc_tags_analyzer))
            tap(host, withText(shown(host).requireView(), ViewIds.rl_tag_analysis, "Sleep"))
            assertTrue(shown(host) is AnalyzerFragment)
            assertEquals(2, items(shown(host).requireView(), ViewIds.rc_analyzer))
        }
    }

    /**
     * Tag 7 answers with no analyses, so the grid must stay empty and show its empty view.
     */
    @Test
    fun aTagWithNoAnalysesShowsTheEmptyView() {
        ConsultHosts.host("analyzer").use { host ->
            host.launch()
            tap(host, inSection(shown(host).requireView(), "Topics", ViewIds.category_more))
            tap(host, withText(shown(host).requireView(), ViewIds.rl_tag_analysis, "Diet"))
            val grid = shown(host).requireView()
            assertTrue(host.server.received.any { it.path == "analysis/list-tags" && it.fields["tags"] == "[7]" })
            assertEquals(0, items(grid, ViewIds.rc_analyzer))
            assertEquals(View.VISIBLE, grid.findViewById<View>(ViewIds.analyzer_empty).visibility)
        }
    }

    @Test
    fun aTagListRestoredAfterAnotherWasMadeShowsItsOwnTags() {
        ConsultHosts.host("analyzer").use { host ->
            host.launch()
            tap(host, inSection(shown(host).requireView(), "Topics", ViewIds.category_more))
            // Making another instance with one empty tag must not change what an instance restored
            // from its own arguments shows.
            AnalyzerTagFragment.newInstance(listOf(TitledId()))
            // As Android restores it: a new instance given the shown one's arguments.
            val restored = AnalyzerTagFragment().apply { arguments = shown(host).arguments }
            (host.activity as FragmentActivity).supportFragmentManager.beginTransaction()
                .replace(ViewIds.main_container, restored).commitNow()
            // The restored list still holds the two tags of the list it was restored from.
            assertEquals(2, items(restored.requireView(), ViewIds.rc_tags_analyzer))
        }
    }

    @Test
    fun aRefusedAnalysisShowsTheServersMessage() {
        // The data folder is copied to a temporary folder, so its answer can be rewritten without
        // touching the shared resources.
        val dir = ConsultHosts.copy("analyzer", temp.newFolder("analyzer"))
        // Analysis 21 now answers with success 0 and an error message. The app must show the
        // message in a dialog and leave the section list empty.
        java.io.File(dir, "analysis/GET@id=21.json").writeText("""{"success": 0, "errors": {"code": 4, "message": "Gone"}}""")
        ConsultHosts.host(dir).use { host ->
            host.launch()
            tap(host, withText(shown(host).requireView(), ViewIds.ll_analysis, "Stress"))
            assertTrue(shown(host) is AnalysisDetailFragment)
            assertTrue(dialogTexts().contains("Gone"))
            assertEquals(0, items(shown(host).requireView(), ViewIds.rc_analysis_detail))
        }
    }

    /**
     * Eighteen sections alternate between the links and positive-point layouts, each holding one
     * item titled as its section in lower case. For example, section 4 is positivedata titled S4
     * with the item s4, and section 3 is linksdata with s3.
     */
    @Test
    fun aLongAnalysisKeepsEachSectionsItemsWhileScrolling() {
        val dir = ConsultHosts.copy("analyzer", temp.newFolder("analyzer"))
        val sections = (1..18).joinToString(",") {
            val key = if (it % 2 == 0) "positivedata" else "linksdata"
            """{"key": "$key", "title": "S$it", "items": [{"title": "s$it", "value": "3", "date": "", "link": ""}]}"""
        }
        java.io.File(dir, "analysis/GET@id=21.json").writeText(
            """{"success": 1, "data": {"id": 21, "title": "Stress", "category": "", "icon": "", "logs": {"rate": "4"}, "view": [$sections]}}""")
        ConsultHosts.host(dir).use { host ->
            host.launch()
            tap(host, withText(shown(host).requireView(), ViewIds.ll_analysis, "Stress"))
            val rows = shown(host).requireView().findViewById<RecyclerView>(ViewIds.rc_analysis_detail)
            // The list is laid out 500 pixels high, far less than eighteen sections need, so
            // scrolling recycles rows.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 1080, 500)
            // Fifteen steps of 200 pixels down, then fifteen back up, make recycled rows show
            // different sections in both directions.
            for (step in listOf(200, -200)) repeat(15) {
                rows.scrollBy(0, step)
                for (row in (0 until rows.childCount).map { rows.getChildAt(it) }) {
                    val title = row.findViewById<android.widget.TextView>(ViewIds.category_title).text.toString()
                    // Every row on screen must show the item of its own section. A leftover item
                    // from an earlier section fails here, with the title and texts given as the
                    // message.
                    assertTrue(title + texts(row), texts(row).contains(title.lowercase()))
                }
            }
        }
    }

    /**
     * JUnit's rule gives each test a fresh temporary folder and deletes it afterwards.
     */
    @get:org.junit.Rule
    val temp = org.junit.rules.TemporaryFolder()

    companion object {
        // Checks a grid after it has opened: three columns, two items, and pages 1 then 2 asked
        // with field equal to value, for example tags "[6]" for the tag grid.
        fun assertGrid(host: AppHost, path: String, field: String, value: String) {
            val grid = shown(host).requireView().findViewById<RecyclerView>(ViewIds.rc_analyzer)
            assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
            assertEquals(2, grid.adapter!!.itemCount)
            assertEquals(listOf("1", "2"), host.server.received
                .filter { it.path == path && it.fields[field] == value }.map { it.fields["page"] })
        }

        fun refreshAsksPageOneAgain(host: AppHost, path: String) {
            // Page-1 requests for the path are counted before refreshing. Exactly one more must
            // follow the refresh, and the grid must still hold two items rather than four.
            val before = host.server.received.count { it.path == path && it.fields["page"] == "1" }
            ConsultHosts.refresh(host, ViewIds.refresh_analyzer)
            assertEquals(before + 1, host.server.received.count { it.path == path && it.fields["page"] == "1" })
            assertEquals(2, items(shown(host).requireView(), ViewIds.rc_analyzer))
        }
    }
}
