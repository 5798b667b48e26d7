package app.start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.main.AppConfig
import app.prefs.GeneralPrefs
import app.settings.AppSettings
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import server.standin.StandInServer
import java.io.Closeable
import java.io.File
import java.lang.reflect.Modifier

/**
 * The host's part of a start, as Android would do it: the stand-in server on a data folder, the
 * app's stored base URL pointed at it, then the manifest's launcher activity; every activity the
 * app starts is started in turn, and [settle] runs the main thread until the app is quiet.
 */
class AppHost(dataDir: File) : Closeable {
    // The app's ApiProvider keeps the base URL it first reads for as long as the JVM runs, so
    // every host's server listens on one port, picked once (a fixed port lets the socket be reused).
    val server = StandInServer(dataDir).start(port)
    val app: Application = RuntimeEnvironment.getApplication()
    var activity: Activity? = null
        private set
    /** The activities started, in order (class names). */
    val started = ArrayList<String>()

    init {
        // A new process: the event bus without the subscribers an earlier test's screens left
        // registered (the test JVM keeps statics from test to test).
        ReflectionHelpers.setStaticField(EventBus::class.java, "defaultInstance", null)
        GeneralPrefs.setBaseUrl(server.baseUrl, app)
        // On Android, Retrofit hands its callbacks to the main thread; it knows Android by the VM's
        // name, read once, when its platform is first needed.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Retrofit.Builder()
        System.setProperty("java.vm.name", vm)
    }

    fun launch(): Activity {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        settle()
        return activity!!
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent) {
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        started += name
        val type = Class.forName(name) as Class<Activity>
        activity = Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main thread, starting what the app starts, until nothing has moved for a while. */
    fun settle() {
        var quiet = 0
        var rounds = 0
        var lastRequest = System.currentTimeMillis()
        while (quiet < 8 && rounds++ < 400) {
            val requests = server.received.size
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                start(next)
                quiet = 0
                continue
            }
            Thread.sleep(25)
            // A request's answer reaches the main thread a little after the server has it: on a
            // busy machine, quiet counts only from 400 ms after the last request.
            if (requests != server.received.size) lastRequest = System.currentTimeMillis()
            val waited = System.currentTimeMillis() - lastRequest > 400
            if (requests == server.received.size && waited && shadowOf(Looper.getMainLooper()).isIdle) quiet++ else quiet = 0
        }
    }

    /** The visible texts, fields, buttons and lists of the screen (and of a dialog on it). */
    fun screen(): String {
        val out = StringBuilder("[${activity!!.javaClass.simpleName}]\n")
        dump(activity!!.window.decorView, out)
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            out.append("[dialog]\n")
            dump(dialog.window!!.decorView, out)
        }
        return out.toString()
    }

    private fun dump(view: View, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is EditText -> out.append("field: ").append(view.text.ifEmpty { view.hint ?: "" }).append('\n')
            is Button -> out.append("button: ").append(view.text).append('\n')
            is TextView -> if (view.text.isNotBlank()) out.append("text: ").append(view.text).append('\n')
            is RecyclerView -> out.append("list ").append(idName(view)).append(": ")
                .append(view.adapter?.itemCount ?: 0).append(" items\n")
            is AdapterView<*> -> out.append("list ").append(idName(view)).append(": ")
                .append(view.adapter?.count ?: 0).append(" items\n")
            is ViewPager -> out.append("pages ").append(idName(view)).append(": ")
                .append(view.adapter?.count ?: 0).append('\n')
        }
        if (view is ViewGroup && view !is RecyclerView && view !is AdapterView<*>) {
            for (i in 0 until view.childCount) dump(view.getChildAt(i), out)
        }
    }

    private fun idName(view: View): String =
        if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")

    override fun close() {
        server.shutdown()
    }

    /** The view with [id] on the current screen. */
    fun <T : View> view(id: Int): T = activity!!.findViewById(id)

    /** Types text into the field with this id on the current activity, then settles. */
    fun type(id: Int, text: String) {
        activity!!.findViewById<EditText>(id).setText(text)
        settle()
    }

    /** Clicks the view with this id on the current activity, then settles. */
    fun click(id: Int) {
        activity!!.findViewById<View>(id).performClick()
        settle()
    }

    /** Presses the system back button on the current activity, then settles. */
    @Suppress("DEPRECATION")
    fun back() {
        activity!!.onBackPressed()
        settle()
    }

    private companion object {
        val port = java.net.ServerSocket(0).use { it.localPort }
    }
}

/**
 * AppConfig's values, kept from test to test by the test JVM: a flavour's Application rewrites them,
 * so its start saves them beforehand (@BeforeClass, ahead of the Application) and restores them after.
 */
object SavedConfig {
    private val fields = (AppConfig::class.java.declaredFields + AppSettings::class.java.declaredFields)
        .filter { !Modifier.isFinal(it.modifiers) }.onEach { it.isAccessible = true }
    private var values = emptyList<Any?>()

    fun save() { values = fields.map { it.get(AppConfig) } }

    fun restore() = fields.zip(values).forEach { (field, value) -> field.set(AppConfig, value) }
}
