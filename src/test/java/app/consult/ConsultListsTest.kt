/*
 * Walks the consult sections of the home page into the consultant grids they open and checks both
 * the screens shown and the requests sent. Each test launches a logged-in host on a data folder
 * and taps views found by id and shown text. It then asserts the fragment type on top and the
 * fields of the recorded requests. The companion's assertGrid and refreshAsksPageOneAgain hold the
 * paging rules shared by every grid: three columns, page 1 and then an empty page 2, and a refresh
 * that asks for page 1 again without duplicating cards.
 */
package app.consult

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consult.ConsultHosts.inSection
import app.consult.ConsultHosts.items
import app.consult.ConsultHosts.shown
import app.consult.ConsultHosts.tap
import app.consult.ConsultHosts.withText
import app.main.ViewIds
import app.start.AppHost
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantsByTagFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantCategoriesFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultTagsFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantListFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The consult sections of the home page and the consultant lists they open: by category (and the
 * category tree), by tag (and the tag list), by tile; paged three-column grids with pull to refresh.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class ConsultListsTest {

    /**
     * Opens the category tree from the Topics section, then a category's grid, then a consultant
     * from that grid.
     */
    @Test
    fun theCategoryTreeOpensACategorysGridWhoseCardOpensTheConsultant() {
        ConsultHosts.host("consult").use { host ->
            host.launch()
            // The tap goes to the "more" link inside the section whose title reads Topics.
            tap(host, inSection(shown(host).requireView(), "Topics", ViewIds.category_more))
            assertTrue(shown(host) is ConsultantListFragment)
            // The tree is loaded with parent 2, the id behind that home section in the data
            // folder.
            assertTrue(host.server.received.any { it.path == "consultation/category" && it.fields["parent"] == "2" })
            ConsultHosts.refresh(host, ViewIds.refresh_consultants)
            // A refresh repeats the same category request, so two are recorded.
            assertEquals(2, host.server.received.count { it.path == "consultation/category" && it.fields["parent"] == "2" })
            assertEquals(1, items(shown(host).requireView(), ViewIds.rc_consultants))
            tap(host, withText(shown(host).requireView(), ViewIds.rl_category_consultant, "Family"))
            assertTrue(shown(host) is ConsultantsFragment)
            // The categories field is sent as a bracketed list of ids, here only 3.
            assertGrid(host, ViewIds.rc_consultants, "consultation/consultants-categories", "categories", "[3]")
            refreshAsksPageOneAgain(host, ViewIds.refresh_consultants, ViewIds.rc_consultants, "consultation/consultants-categories")
            tap(host, withText(shown(host).requireView(), ViewIds.ll_consultant, "Reza Kia"))
            assertTrue(shown(host) is ConsultFragment)
            // The consultant page loads by consultant id, and this grid card maps to consultant 7.
            assertTrue(host.server.received.any { it.path == "consultation/consultation" && it.fields["consultant"] == "7" })
        }
    }

    @Test
    fun aHomeCategoryOrTagOpensItsGridAndTheTagListOpensATagsGrid() {
        ConsultHosts.host("consult").use { host ->
            host.launch()
            tap(host, withText(shown(host).requireView(), ViewIds.rl_category_consultant, "Family"))
            assertTrue(shown(host) is ConsultantsFragment)
            assertGrid(host, ViewIds.rc_consultants, "consultation/consultants-categories", "categories", "[3]")
            // back returns to the home page, so the next lookups search the home view again.
            host.back()
            tap(host, withText(shown(host).requireView(), ViewIds.rl_tag_service, "Exams"))
            assertTrue(shown(host) is ConsultantsByTagFragment)
            // A tag grid sends its ids in the tags field in the same bracketed form.
            assertGrid(host, ViewIds.rc_consultants, "consultation/consultants-tags", "tags", "[8]")
            refreshAsksPageOneAgain(host, ViewIds.refresh_consultants, ViewIds.rc_consultants, "consultation/consultants-tags")
            host.back()
            tap(host, inSection(shown(host).requireView(), "Tags", ViewIds.category_more))
            assertTrue(shown(host) is ConsultTagsFragment)
            // The tag list shows the two tags in the data folder.
            assertEquals(2, items(shown(host).requireView(), ViewIds.rc_tags_consult))
            tap(host, withText(shown(host).requireView(), ViewIds.tv_tag_consult, "Exams"))
            assertTrue(shown(host) is ConsultantsByTagFragment)
            // Opening the tag from the tag list gives the same two-card grid as opening it from
            // home.
            assertEquals(2, items(shown(host).requireView(), ViewIds.rc_consultants))
        }
    }

    @Test
    fun theConsultantsSectionsMoreOpensTheTilesGrid() {
        ConsultHosts.host("consult").use { host ->
            host.launch()
            tap(host, inSection(shown(host).requireView(), "Counselors", ViewIds.category_more))
            assertTrue(shown(host) is ConsultantCategoriesFragment)
            // The tiles grid sends tile_id as a plain value, not a bracketed list.
            assertGrid(host, ViewIds.rcConsultants, "consultation/consultants", "tile_id", "11")
            // This screen uses camel-case ids for its refresh layout and list.
            refreshAsksPageOneAgain(host, ViewIds.refreshConsultants, ViewIds.rcConsultants, "consultation/consultants")
            tap(host, withText(shown(host).requireView(), ViewIds.ll_consultant, "Ali Rad"))
            assertTrue(shown(host) is ConsultFragment)
        }
    }

    @Test
    fun aTagWithNoConsultantsShowsTheEmptyView() {
        ConsultHosts.host("consult").use { host ->
            host.launch()
            tap(host, withText(shown(host).requireView(), ViewIds.rl_tag_service, "Sleep"))
            val grid = shown(host).requireView()
            // The Sleep tag is sent as id 9, and the data folder returns no consultants for it.
            assertTrue(host.server.received.any { it.path == "consultation/consultants-tags" && it.fields["tags"] == "[9]" })
            assertEquals(0, items(grid, ViewIds.rc_consultants))
            // With no items, the empty view replaces the grid.
            assertEquals(View.VISIBLE, grid.findViewById<View>(ViewIds.consultants_empty).visibility)
        }
    }

    @Test
    fun theBannersAndTheConsultantCardsAndStripsOpenTheirScreens() {
        // Uses a separate data folder whose home page has banners, a slider and consultant strips.
        ConsultHosts.host("consult-sections").use { host ->
            host.launch()
            // The home view is read anew on each call instead of being held, so lookups after a
            // back search the view that is shown then.
            fun home() = shown(host).requireView()
            // Taps a view, expects a consultant page whose latest request loads the given id,
            // dismisses any dialog the page opened, and goes back home.
            fun opens(view: View, consultant: String) {
                tap(host, view)
                assertTrue(shown(host) is ConsultFragment)
                // last() requires the consultation request to be the most recent one recorded, so
                // a stale request from an earlier open cannot pass.
                assertTrue(host.server.received.last().let { it.path == "consultation/consultation" && it.fields["consultant"] == consultant })
                // ?. because a page may open without any dialog.
                ConsultHosts.dialog()?.dismiss()
                host.back()
            }
            // The first banner opens consultant 5, while the second opens a category grid instead.
            opens(ConsultHosts.all(home(), ViewIds.ll_service_banner)[0], "5")
            tap(host, ConsultHosts.all(home(), ViewIds.ll_service_banner)[1])
            assertTrue(shown(host) is ConsultantsFragment)
            assertTrue(host.server.received.any { it.path == "consultation/consultants-categories" && it.fields["categories"] == "[3]" })
            host.back()
            // isShown skips copies hidden inside views that are not visible, so the tap goes to a
            // tag icon the user can see.
            tap(host, ConsultHosts.all(home(), ViewIds.imv_category).first { it.isShown })
            assertTrue(shown(host) is ConsultantsByTagFragment)
            assertTrue(host.server.received.any { it.path == "consultation/consultants-tags" && it.fields["tags"] == "[8]" })
            host.back()
            // The cards show each consultant's name with a category and, for one, the rating.
            assertTrue(ConsultHosts.texts(home()).containsAll(listOf("Ali Rad", "Family", "4.5", "Mina Sadr", "School", "Reza Kia", "Health")))
            opens(ConsultHosts.all(home(), ViewIds.layout_consultant).first { it.isShown }, "5")
            opens(withText(home(), ViewIds.ll_consultant_vertical, "Mina Sadr"), "6")
            opens(withText(home(), ViewIds.ll_consultant_horizontal, "Reza Kia"), "7")
            // The slider's banner.
            val slider = ConsultHosts.all(home(), ViewIds.banner_slider).first { it.isShown }
            // Depth-first search for the first view that has a click listener. The slider's
            // clickable banner sits nested inside it.
            fun clickable(v: View): View? = if (v.hasOnClickListeners()) v
                else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }
            // !! fails the test if the slider holds no clickable view.
            opens(clickable(slider)!!, "6")
        }
    }

    companion object {
        /** The shown grid: three columns, the first page's two cards, then the next (empty) page asked. */
        fun assertGrid(host: AppHost, list: Int, path: String, field: String, value: String) {
            // The list is looked up on whichever fragment is shown at the moment of the call.
            val grid = shown(host).requireView().findViewById<RecyclerView>(list)
            assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
            // The first page in each data folder holds two cards.
            assertEquals(2, grid.adapter!!.itemCount)
            val asked = host.server.received.filter { it.path == path && it.fields[field] == value }
            // Exactly pages 1 and 2 are asked, in that order. The empty second page ends the
            // paging, so no page 3 follows.
            assertEquals(listOf("1", "2"), asked.map { it.fields["page"] })
        }

        /** Pull to refresh: page 1 is asked again and the grid shows its cards once. */
        fun refreshAsksPageOneAgain(host: AppHost, layout: Int, list: Int, path: String) {
            // Counts earlier page-1 requests so the check holds even when the grid was already
            // refreshed before.
            val before = host.server.received.count { it.path == path && it.fields["page"] == "1" }
            ConsultHosts.refresh(host, layout)
            assertEquals(before + 1, host.server.received.count { it.path == path && it.fields["page"] == "1" })
            // Still two items after the refresh: the reloaded page replaces the old cards instead
            // of being appended to them.
            assertEquals(2, items(shown(host).requireView(), list))
        }
    }
}
