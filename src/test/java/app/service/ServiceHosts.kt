package app.service

import app.home.HomeHosts.texts
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A logged-in host (the prefs as the login leaves them) on src/test/resources/server/[case]. */
internal fun serviceHost(case: String = "service"): AppHost =
    MainScreenTest.loggedInHost(File("src/test/resources/server/$case"))

/** The screen the main container shows. */
internal fun AppHost.shown(): Fragment = MainScreenTest.shown(this)!!

/** Lays [list] out on a large screen so that its rows exist, and returns the row at [index]. */
internal fun row(list: RecyclerView, index: Int): View {
    if (list.findViewHolderForAdapterPosition(index) == null) {
        list.scrollToPosition(index)
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
        )
        list.layout(0, 0, 1080, 4000)
    }
    return list.findViewHolderForAdapterPosition(index)!!.itemView
}

/** The row at [index] of the list [listId] of the shown screen. */
internal fun AppHost.row(listId: Int, index: Int): View =
    row(shown().requireView().findViewById(listId), index)

/** The home grid's tile [index] (one a row). */
internal fun AppHost.tile(index: Int): ViewGroup =
    (row(ViewIds.gridList, index) as ViewGroup).getChildAt(0) as ViewGroup

/** Clicks [view] and settles. */
internal fun AppHost.tap(view: View) {
    view.performClick()
    settle()
}

/** Clicks [view] and takes the outside activity the app asks for (a share sheet, a dialer). */
internal fun AppHost.tapForStarted(view: View): Intent {
    view.performClick()
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).nextStartedActivity?.let { return it }
        Thread.sleep(25)
    }
    throw AssertionError("no activity started")
}

/** The text shared through the system's share sheet [chooser]. */
internal fun sharedText(chooser: Intent): String? =
    chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)

/** The visible texts of the dialog shown last, or "" when none shows. */
internal fun dialogText(): String {
    val dialog = ShadowDialog.getLatestDialog() ?: return ""
    if (!dialog.isShowing) return ""
    return texts(dialog.window!!.decorView).joinToString("\n")
}

/** Clicks [id] in the dialog shown last, then settles. */
internal fun AppHost.clickInDialog(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    settle()
}

/** The first list inside [view] (a home tile's own list of sections). */
internal fun listIn(view: View): RecyclerView? {
    if (view is RecyclerView) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) listIn(view.getChildAt(i))?.let { return it }
    return null
}

/** The section (a service market row) that the home tile [index] shows. */
internal fun AppHost.section(index: Int): View = row(listIn(tile(index))!!, 0)
