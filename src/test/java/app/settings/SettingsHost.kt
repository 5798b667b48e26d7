package app.settings

import android.app.AlertDialog
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A logged-in start (the prefs as the login leaves them) on this area's data folder. */
fun settingsHost(): AppHost {
    val host = MainScreenTest.loggedInHost(File("src/test/resources/server/settings"))
    return host
}

/** The row at [index] of the list with [id] on the shown screen, laid out if it has not been yet. */
fun AppHost.row(id: Int, index: Int): View {
    val list = MainScreenTest.shown(this)!!.requireView().findViewById<RecyclerView>(id)
    if (list.findViewHolderForAdapterPosition(index) == null) {
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST)
        )
        list.layout(0, 0, 1080, list.measuredHeight)
    }
    return list.findViewHolderForAdapterPosition(index)!!.itemView
}

/** Clicks the view with [id] in the dialog shown last, then settles. */
fun AppHost.clickInDialog(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    settle()
}

/** Picks the item at [index] of the list dialog shown last, then settles. */
fun AppHost.pickInDialog(index: Int) {
    val dialog = ShadowDialog.getLatestDialog()
    val list: ListView = when (dialog) {
        is androidx.appcompat.app.AlertDialog -> dialog.listView
        is AlertDialog -> dialog.listView
        else -> error("not a list dialog: $dialog")
    }
    list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
    settle()
}

/** Taps the home grid's first tile (the first cell of its first row), then settles. */
fun AppHost.tapFirstTile() {
    (row(ViewIds.gridList, 0) as android.view.ViewGroup).getChildAt(0).performClick()
    settle()
}

/** Opens edit profile: the settings tab's screen, once shown, turns home's info icon into its link. */
fun AppHost.openEditProfile() {
    click(ViewIds.tabSettings)
    click(ViewIds.tabHome)
    click(ViewIds.imv_info)
}
