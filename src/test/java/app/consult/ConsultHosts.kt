package app.consult

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.start.AppHost
import app.start.MainScreenTest
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Starts the app logged in on a consult data folder and finds what the user taps. */
object ConsultHosts {
    fun host(case: String): AppHost = host(File("src/test/resources/server/$case"))

    fun host(dir: File): AppHost = MainScreenTest.loggedInHost(dir)

    fun shown(host: AppHost): Fragment = MainScreenTest.shown(host)!!

    /** Every view under [root] (lists included) with [id]. */
    fun all(root: View, id: Int): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.id == id) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The view with [id] under [root] that holds a text view showing [text]. */
    fun withText(root: View, id: Int, text: String): View = all(root, id).first { texts(it).contains(text) }

    /** The texts shown under [root], in order. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ir.norsabex.lib.View.JustifiedTextView && v.text.isNotBlank()) out += v.text
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Taps [view] and lets the app settle. */
    fun tap(host: AppHost, view: View) {
        view.performClick()
        host.settle()
    }

    /** The dialog on top (a bottom dialog, a message, a picker), if one is showing. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogView(): View = dialog()!!.window!!.decorView

    fun items(root: View, id: Int): Int = root.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    /** The view with [id] in the home section whose title (category_title) reads [title]. */
    fun inSection(root: View, title: String, id: Int): View {
        var v: View = all(root, app.main.ViewIds.category_title).first { (it as TextView).text == title }
        while (v.findViewById<View>(id) == null) v = v.parent as View
        return v.findViewById(id)
    }

    /** Pulls the list down: the SwipeRefreshLayout with [id] on the shown screen refreshes. */
    fun refresh(host: AppHost, id: Int) {
        val layout = shown(host).requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(id)
        val listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }
        layout.isRefreshing = true
        (listener.get(layout) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        host.settle()
    }

    /** A logged-in start on [case], then a tap on the home card of the consultant called [name]. */
    fun openConsultant(host: AppHost, name: String): View {
        host.launch()
        tap(host, withText(shown(host).requireView(), app.main.ViewIds.ll_consultant, name))
        return shown(host).requireView()
    }

    /** The shown dialog's button (the bottom dialog's lib_dialog_negative / _positive). */
    fun button(id: Int): View = dialogView().findViewById(id)

    /** The texts of the dialog on top. */
    fun dialogTexts(): List<String> = texts(dialogView())

    /** A copy of server/[case] that a test may change. */
    fun copy(case: String, into: File): File {
        File("src/test/resources/server/$case").copyRecursively(into)
        return into
    }
}
