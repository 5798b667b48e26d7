package app.store

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.start.AppHost
import app.start.MainScreenTest
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Starts and reads the store's screens for the store tests. */
object StoreHosts {
    /**
     * A logged-in host on server/<case>.
     */
    fun host(case: String): AppHost {
        return MainScreenTest.loggedInHost(File("src/test/resources/server/$case"))
    }

    /** The list [listId] of the shown screen. */
    fun list(host: AppHost, listId: Int): RecyclerView =
        MainScreenTest.shown(host)!!.requireView().findViewById(listId)

    /** Lays [list] out, then taps the view [viewId] (or the row itself) of row [position], then settles. */
    fun tap(host: AppHost, list: RecyclerView, position: Int, viewId: Int = View.NO_ID, settle: Boolean = true) {
        if (list.findViewHolderForAdapterPosition(position) == null) layOut(list)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (viewId == View.NO_ID) row else row.findViewById<View>(viewId)).performClick()
        if (settle) host.settle() else shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays [list] out on a tall screen, so its rows have holders. */
    fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
    }

    /** Takes the activity the app asked to start last, without starting it (the detail screens are tested on their own). */
    fun startedIntent(host: AppHost): Intent? = shadowOf(host.app).nextStartedActivity
}
