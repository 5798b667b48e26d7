/*
 * Drives the home page's education sections through EduHosts against the server answers kept under
 * "edu-home" and "edu-empty". Each test launches a logged-in host, settles the tall layout and
 * reads the screen's texts. It then taps a "more" button or a category card, picked by index in
 * tree order, and checks the fragment shown, its list's row count and the requests the server
 * received. host.back() after each check returns to the home page, so the next index again counts
 * the home page's views.
 */
package app.education

import android.widget.ProgressBar
import app.main.StringIds
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.education.BackpackFragment
import ir.braderio.teentaak.View.Fragment.Content.education.CategoryCourseFragment
import ir.braderio.teentaak.View.Fragment.Content.education.EducationCourseFragment
import ir.braderio.teentaak.View.Fragment.Content.education.EducationFavoritesFragment
import ir.braderio.teentaak.View.Fragment.Content.education.EducationTagsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home page's education sections (rows of event "education") and the course lists they open. */
@RunWith(RobolectricTestRunner::class)
class EducationHomeTest {

    @Test
    fun eachSectionShowsItsCoursesAndOpensItsList() {
        // Every row in "edu-home" has content, so every section should appear.
        EduHosts.host("edu-home").use { host ->
            host.launch()
            EduHosts.settle(host)
            val home = EduHosts.texts(host)
            // These are section titles and course names; a missing one means its row was hidden or
            // never bound.
            for (text in listOf("New courses", "Algebra", "Categories", "Maths", "Favourites", "Chess", "Tagged", "Drawing", "Backpack"))
                assertTrue("$text in $home " + host.screen(), home.contains(text))
            // The backpack row: the course's progress as text and bar, and its media counts.
            assertEquals(host.app.getString(StringIds.progress) + " 40 % ", EduHosts.views(host, ViewIds.tvProgress).single().let { (it as android.widget.TextView).text.toString() })
            // The bar's progress is the same 40 that the text above it shows.
            assertEquals(40, (EduHosts.views(host, ViewIds.pbBackpack).single() as ProgressBar).progress)
            // "More" on the list, favourites, tags and backpack rows (the category row has none).
            assertEquals(4, EduHosts.views(host, ViewIds.categoryMore).size)

            // The category row has no "more", so the indices run list 0, favourites 1, tags 2,
            // backpack 3.
            EduHosts.tap(host, ViewIds.categoryMore, 0)
            assertTrue(MainScreenTest.shown(host) is EducationCourseFragment)
            assertTrue(host.screen().contains("list rc_education_course: 2 items"))
            // The new-courses list asks for its first page, ordered by "new".
            assertTrue(host.server.received.any { it.path == "course/list-log" && it.fields["order"] == "new" && it.fields["page"] == "1" })
            host.back()

            // Index 0 is the first category card on the home page.
            EduHosts.tap(host, ViewIds.categoryCardLayout)
            assertTrue(MainScreenTest.shown(host) is CategoryCourseFragment)
            assertTrue(host.screen().contains("list rc_category_course: 1 items"))
            host.back()

            EduHosts.tap(host, ViewIds.categoryMore, 1)
            assertTrue(MainScreenTest.shown(host) is EducationFavoritesFragment)
            assertTrue(host.screen().contains("list rc_education_favorites: 1 items"))
            host.back()

            EduHosts.tap(host, ViewIds.categoryMore, 2)
            assertTrue(MainScreenTest.shown(host) is EducationTagsFragment)
            assertTrue(host.screen().contains("list rc_education_tags: 1 items"))
            // The tag list sends its tags as one bracketed field, here the single tag art.
            assertTrue(host.server.received.any { it.path == "course/list-tags" && it.fields["tags"] == "[art]" })
            host.back()

            // The backpack of courses in progress, paged: a full page, a short one, then an empty
            // page ends the list.
            EduHosts.tap(host, ViewIds.categoryMore, 3)
            assertTrue(MainScreenTest.shown(host) is BackpackFragment)
            // A second settle lets the later pages arrive and bind before the rows are counted.
            EduHosts.settle(host)
            // The 11 rows come from pages 1 and 2; page 3 is empty and adds none.
            assertTrue(host.screen().contains("list rc_backpack: 11 items"))
            val pages = host.server.received.filter { it.path == "backpack/more" }.map { it.fields["page"] }
            assertEquals(listOf("1", "2", "3"), pages)
            // Every backpack page request carries part 2, not only the first.
            assertTrue(host.server.received.filter { it.path == "backpack/more" }.all { it.fields["part"] == "2" })
            // One row's progress text, built as in the home row: the label, the number, then " %
            // ".
            assertTrue(EduHosts.texts(host).contains(host.app.getString(StringIds.progress) + " 10 % "))
        }
    }

    @Test
    fun emptySectionsHideAndEmptyOrRefusedListsSaySo() {
        // "edu-empty" gives empty favourites and backpack, and a refusal for the category.
        EduHosts.host("edu-empty").use { host ->
            host.launch()
            EduHosts.settle(host)
            val home = EduHosts.texts(host)
            assertFalse(home.contains("Favourites"))
            assertFalse(home.contains("Backpack"))
            assertTrue(home.contains("Old courses"))

            // With favourites and backpack hidden, index 0 is the one "more" left, the list row's.
            EduHosts.tap(host, ViewIds.categoryMore)
            assertTrue(MainScreenTest.shown(host) is EducationCourseFragment)
            // The list screen still shows its list view when the list is empty.
            assertTrue(MainScreenTest.visible(host, ViewIds.education_course))
            host.back()

            EduHosts.tap(host, ViewIds.categoryCardLayout)
            assertTrue(MainScreenTest.shown(host) is CategoryCourseFragment)
            // The server's refusal text is shown in a dialog; on failure the message prints what
            // the dialog did hold.
            assertTrue(EduHosts.dialogTexts().toString(), EduHosts.dialogTexts().contains("No such category"))
            // The refusal also ends the loading: the progress view does not spin on behind it.
            assertFalse(MainScreenTest.visible(host, ViewIds.pv_category_course))
        }
    }
}
