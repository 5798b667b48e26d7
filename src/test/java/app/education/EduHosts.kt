package app.education

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.start.AppHost
import app.start.MainScreenTest
import com.google.android.material.tabs.TabLayout
import ir.norsabex.lib.R as LibR
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Starts, lays out, reads and taps the education and webinar screens for their tests. */
object EduHosts {
    fun host(case: String): AppHost = MainScreenTest.loggedInHost(File("src/test/resources/server/$case"))

    /** Lays the screen out on a tall window (so every list row exists) and settles, twice. */
    fun settle(host: AppHost) {
        repeat(2) {
            layout(host)
            host.settle()
        }
        layout(host)
    }

    private fun layout(host: AppHost) {
        val decor = host.activity!!.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 12000)
    }

    /** The shown views with [id] under [root] (the whole screen when null), in tree order. */
    fun views(host: AppHost, id: Int, root: View? = null): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v.id == id) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root ?: host.activity!!.window.decorView)
        return out
    }

    /** Taps the [index]th shown view with [id] (under [root]) as a user does, then settles. */
    fun tap(host: AppHost, id: Int, index: Int = 0, root: View? = null) {
        settle(host)
        views(host, id, root)[index].performClick()
        settle(host)
    }

    /** The visible texts under [root] (the shown screen when null). */
    fun texts(host: AppHost, root: View? = null): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root ?: MainScreenTest.shown(host)!!.requireView())
        return out
    }

    /** The fragment of [type] somewhere on the screen (a page of the shown screen included). */
    fun <T : Fragment> fragment(host: AppHost, type: Class<T>): T {
        fun find(fragments: List<Fragment>): Fragment? = fragments.firstOrNull { type.isInstance(it) }
            ?: fragments.firstNotNullOfOrNull { f -> if (f.isAdded) find(f.childFragmentManager.fragments) else null }
        return type.cast(find((host.activity as AppCompatActivity).supportFragmentManager.fragments))!!
    }

    /** Selects the shown screen's [index]th tab, as a tap on it does. */
    fun tab(host: AppHost, tabs: Int, index: Int) {
        host.view<TabLayout>(tabs).getTabAt(index)!!.select()
        settle(host)
    }

    /** Runs [action] and the main thread until the app starts an outside activity, which it returns. */
    fun started(host: AppHost, action: () -> Unit): Intent {
        action()
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(host.app).nextStartedActivity?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no activity started")
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts of the dialog on the screen. */
    fun dialogTexts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        dialog()?.let { walk(it.window!!.decorView) }
        return out
    }

    /** Taps the bottom dialog's negative button (the one that goes on: "buy", "yes"). */
    fun dialogNegative(host: AppHost) {
        dialog()!!.findViewById<View>(LibR.id.lib_dialog_negative).performClick()
        settle(host)
    }

    /**
     * Taps the dialog's negative button, then waits (the main thread held) until the server has a
     * request to [path], which it returns.
     */
    fun dialogNegativeUntil(host: AppHost, path: String): server.standin.StandInServer.Received {
        dialog()!!.findViewById<View>(LibR.id.lib_dialog_negative).performClick()
        repeat(400) {
            host.server.received.firstOrNull { it.path == path }?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no request to $path")
    }
}
