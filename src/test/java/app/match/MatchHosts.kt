package app.match

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.start.AppHost
import app.start.MainScreenTest
import app.util.SharedPrefs
import ir.braderio.teentaak.Controller.Core.DataLoader
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Starts and drives the match screens for the match tests. */
object MatchHosts {
    /** The key the quiz files' correct answers are encrypted under (stored on the device). */
    const val KEY = "quizkeyquizkeyquizkeyquizkey0123"

    /** A logged-in host on server/[case], storage allowed and the device's data key set to [KEY]. */
    fun host(case: String): AppHost {
        val host = MainScreenTest.loggedInHost(File("src/test/resources/server/$case"))
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        SharedPrefs.putString(host.app, "data_key", KEY)
        DataLoader.getInstance().loadData(host.app)
        return host
    }

    /** Runs the main thread's clock on by [ms] milliseconds. */
    fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The list [id] on the shown fragment laid out, and its rows. */
    fun rows(host: AppHost, id: Int): List<View> {
        val list = MainScreenTest.shown(host)!!.requireView().findViewById<ViewGroup>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        if (list is RecyclerView) return (0 until list.childCount).map { list.getChildAt(it) }
            .sortedBy { list.getChildAdapterPosition(it) }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Settles until [file] is there (a download finishes off the main thread). */
    fun awaitFile(host: AppHost, file: File) {
        repeat(100) { if (file.exists() && file.length() > 0) return; host.settle() }
    }

    /** The visible texts inside [view], nested views included. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is android.widget.TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ir.norsabex.lib.View.JustifiedTextView && !v.text.isNullOrBlank()) out += v.text
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }
}
