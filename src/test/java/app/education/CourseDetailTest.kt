/*
 * Tests a course's page, reached from the home's education section, against the "edu-course"
 * fixture server. openCourse launches the host, taps the index-th course card and checks that the
 * course page is shown; each test then reads screen or dialog texts through EduHosts and checks
 * the requests the server received. The payment tests follow the register button through its
 * dialogs and assert the fields of the wallet requests, so the order of taps and dialog buttons
 * matters.
 */
package app.education

import android.content.Intent
import app.main.StringIds
import app.main.ViewIds
import app.settings.MainViewHolder
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.education.CategoryCourseFragment
import ir.braderio.teentaak.View.Fragment.Content.education.CoursePageFragment
import ir.braderio.teentaak.View.Fragment.Content.education.TeacherCourseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A course's page, opened from a course card of the home page's education section. */
@RunWith(RobolectricTestRunner::class)
class CourseDetailTest {

    /**
     * Every test starts here; the index picks the card, and with it the fixture course that opens.
     */
    private fun openCourse(host: AppHost, index: Int) {
        host.launch()
        EduHosts.tap(host, ViewIds.courseCardLayout, index)
        assertTrue(MainScreenTest.shown(host) is CoursePageFragment)
    }

    @Test
    fun freeCourseShowsItsInfoAndRegisters() {
        EduHosts.host("edu-course").use { host ->
            openCourse(host, 0)
            val screen = EduHosts.texts(host)
            // Title, subtitle, the free-course label and the teacher name must each appear among
            // the collected texts; the message lists the texts on failure.
            for (text in listOf("Algebra", "From zero", host.app.getString(StringIds.free_course), "Dr. Roshan"))
                assertTrue("$text in $screen", screen.contains(text))
            // The info tab: courses of the same category and of the same teacher.
            assertTrue(host.screen().contains("list rc_course_category_list: 2 items"))
            assertTrue(host.screen().contains("list rc_course_list_teacher: 1 items"))
            // The two related lists come from separate requests, one keyed by category and one by
            // teacher.
            assertTrue(host.server.received.any { it.path == "course/list-categories" && it.fields["categories"] == "3" })
            assertTrue(host.server.received.any { it.path == "course/list-teacher" && it.fields["teacher"] == "12" })

            EduHosts.tap(host, ViewIds.btn_category_more)
            assertTrue(MainScreenTest.shown(host) is CategoryCourseFragment)
            // The category and teacher screens share the rc_category_course list id, so their
            // counts of 2 and 1 tell them apart.
            assertTrue(host.screen(), host.screen().contains("list rc_category_course: 2 items"))
            // back returns to the course page so the next button can be tapped.
            host.back()
            EduHosts.tap(host, ViewIds.btn_teacher_more)
            assertTrue(MainScreenTest.shown(host) is TeacherCourseFragment)
            assertTrue(host.screen(), host.screen().contains("list rc_category_course: 1 items"))
            host.back()

            // A free course registers at once: the wallet's reduce with type 2, then the course reloads.
            val loads = host.server.received.count { it.path == "course/list" && it.fields["id"] == "5" }
            // The number of course loads is taken before registering, so the reload after it can
            // be checked as exactly one more.
            EduHosts.tap(host, ViewIds.tv_course_register)
            // single: the free course must produce exactly one wallet reduce.
            val reduce = host.server.received.single { it.path == "wallet/reduce" }
            assertEquals("5", reduce.fields["course"])
            // The amount field carries the payment type here, not a sum.
            assertEquals("2", reduce.fields["amount"])
            assertTrue(EduHosts.dialogTexts().toString(), EduHosts.dialogTexts().contains("Registered"))
            assertEquals(loads + 1, host.server.received.count { it.path == "course/list" && it.fields["id"] == "5" })
        }
    }

    @Test
    fun bookmarkTogglesAndShareSendsTheCoursesLink() {
        EduHosts.host("edu-course").use { host ->
            openCourse(host, 0)
            // The bookmark icon sits in the shared toolbar held by MainViewHolder, not in the
            // course page's own views.
            val bookmark = MainViewHolder.instance.iconSettings!!
            bookmark.performClick()
            EduHosts.settle(host)
            bookmark.performClick()
            EduHosts.settle(host)
            val logs = host.server.received.filter { it.path == "course/log" && it.fields["type"] == "6" }
            // Two clicks must log type 6 with value 1 and then 0, in that order.
            assertEquals(logs.map { it.fields }.toString(), listOf("1", "0"), logs.map { it.fields["value"] })
            assertTrue(logs.all { it.fields["course"] == "5" })

            // On this screen the toolbar's cart icon acts as the share button.
            val chooser = EduHosts.started(host) { MainViewHolder.instance.iconCart!!.performClick() }
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            // The text must start with the course link, built from the server base URL and course
            // id 5, followed by a newline.
            assertTrue(text, text.startsWith(host.server.baseUrl + "course/5\n"))
        }
    }

    /**
     * The second card's course costs 50000; registering first asks for the wallet balance, which
     * is too low, so the no-balance dialog shows and the register row stays.
     */
    @Test
    fun lowBalanceOpensTheCourseDialogWhosePaymentStaysUnpaid() {
        EduHosts.host("edu-course").use { host ->
            openCourse(host, 1)
            assertTrue(EduHosts.texts(host).contains("50000 " + host.app.getString(StringIds.currency_unit)))
            EduHosts.tap(host, ViewIds.tv_course_register)
            assertTrue(host.server.received.any { it.path == "user/wallet-balance" })
            assertTrue(EduHosts.dialogTexts().contains(host.app.getString(StringIds.wallet_no_balance)))
            assertTrue(MainScreenTest.visible(host, ViewIds.ll_course_register))
            // "Buy" asks the server for a payment token for this course; nothing is taken from the wallet.
            assertEquals("6", EduHosts.dialogNegativeUntil(host, "wallet/generate").fields["course"])
            assertFalse(host.server.received.any { it.path == "wallet/reduce" })
            // The token's page opens in the browser; back in the app the course is still unpaid.
            val browser = EduHosts.started(host) {}
            host.settle()
            // The browser opens the server's payment page with the token from the generate answer.
            assertEquals(host.server.baseUrl + "payment/pay?token=tok-1", browser.dataString)
            assertTrue(MainScreenTest.shown(host) is CoursePageFragment)
            assertTrue(MainScreenTest.visible(host, ViewIds.ll_course_register))
        }
    }

    /**
     * The third card's course is affordable: the confirm dialog shows, its negative button buys,
     * and the reduce carries course 7 with type 2.
     */
    @Test
    fun enoughBalanceBuysFromTheWallet() {
        EduHosts.host("edu-course").use { host ->
            openCourse(host, 2)
            EduHosts.tap(host, ViewIds.tv_course_register)
            assertTrue(EduHosts.dialogTexts().contains(host.app.getString(StringIds.wallet_message_dialog)))
            EduHosts.dialogNegative(host)
            val reduce = host.server.received.single { it.path == "wallet/reduce" }
            assertEquals("7", reduce.fields["course"])
            assertEquals("2", reduce.fields["amount"])
        }
    }

    @Test
    fun bothPricesLetTheUserPayWithCredit() {
        EduHosts.host("edu-course").use { host ->
            openCourse(host, 5)
            assertTrue(EduHosts.texts(host).contains(host.app.getString(StringIds.price_options)))
            // With both prices, registering opens a payment-choice dialog; the next tap is rooted
            // in that dialog's window, since its rows are not in the activity's views.
            EduHosts.tap(host, ViewIds.tv_course_register)
            // The choice of payment: credit (20 of the 50 held) is confirmed, then bought with type 1.
            EduHosts.tap(host, ViewIds.ll_pay_credit, root = EduHosts.dialog()!!.window!!.decorView)
            assertTrue(EduHosts.dialogTexts().contains(host.app.getString(StringIds.wallet_message_dialog)))
            EduHosts.dialogNegative(host)
            val reduce = host.server.received.single { it.path == "wallet/reduce" }
            assertEquals("10", reduce.fields["course"])
            assertEquals("1", reduce.fields["amount"])
        }
    }

    /**
     * The fifth card's course is refused, and the server's message appears in a dialog.
     */
    @Test
    fun refusedCourseShowsTheServersMessage() {
        EduHosts.host("edu-course").use { host ->
            openCourse(host, 4)
            assertTrue(EduHosts.dialogTexts().toString(), EduHosts.dialogTexts().contains("Course withdrawn"))
        }
    }
}
