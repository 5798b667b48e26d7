package app.account

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Starts, reads and taps the account screens for the account tests. */
object AccountHosts {
    /** A logged-in host (the prefs as the login leaves them) on the data folder [dir]. */
    fun host(dir: File): AppHost {
        val host = MainScreenTest.loggedInHost(dir)
        return host
    }

    fun host(case: String): AppHost = host(File("src/test/resources/server/$case"))

    /** Taps the home tab's [index]th tile (one a row) as a user does. */
    fun tapTile(host: AppHost, index: Int) {
        val grid = MainScreenTest.shown(host)!!.requireView().findViewById<ViewGroup>(ViewIds.gridList)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        val rows = (0 until grid.childCount).map { grid.getChildAt(it) as ViewGroup }
        rows.flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) } }
            .get(index).performClick()
        host.settle()
    }

    /** Taps the [index]th row of the list [listId] on the shown screen (its view [itemId]). */
    fun tapRow(host: AppHost, listId: Int, index: Int, itemId: Int) {
        val list = host.view<ViewGroup>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        list.getChildAt(index).findViewById<View>(itemId).performClick()
        host.settle()
    }

    /** Clicks [id] and runs the main thread until the app starts an outside activity, which it returns. */
    fun clickForStarted(host: AppHost, id: Int): Intent {
        host.view<View>(id).performClick()
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(host.app).nextStartedActivity?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no activity started")
    }
}
