package app.navigation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.start.AppHost
import app.start.MainScreenTest
import java.io.File

/** A host on src/test/resources/server/<case> whose prefs hold what a login leaves. */
internal fun loggedIn(case: String): AppHost {
    val host = MainScreenTest.loggedInHost(File("src/test/resources/server/$case"))
    return host
}

/** Taps the view [rowViewId] in row [position] of the list [listId], then settles. */
internal fun tapRow(host: AppHost, listId: Int, position: Int, rowViewId: Int) {
    val list = host.view<RecyclerView>(listId)
    list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(rowViewId).performClick()
    host.settle()
}

/** The text of the view [textId] in row [position] of the list [listId]. */
internal fun rowText(host: AppHost, listId: Int, position: Int, textId: Int): String =
    host.view<RecyclerView>(listId).findViewHolderForAdapterPosition(position)!!.itemView
        .findViewById<android.widget.TextView>(textId).text.toString()
