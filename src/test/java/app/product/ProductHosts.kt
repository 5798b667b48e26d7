package app.product

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.main.ViewIds
import com.google.android.material.tabs.TabLayout
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.Controller.Service.exoplayer.MediaPlaybackHelper
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaPlayerService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A logged-in start on server/<case>, then a product link the user opens (as DeepLinkTest). */
object ProductHosts {
    fun host(case: String): AppHost {
        val host = MainScreenTest.loggedInHost(File("src/test/resources/server/$case"))
        // the user allows storage when the app asks
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // a new process: FileProvider's roots (kept in a static cache) are this test's folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // and no player connection left from an earlier test's process
        MediaPlaybackHelper::class.java.getDeclaredField("loader").apply { isAccessible = true }.set(null, null)
        // as Android does, a screen started over another pauses it (the host leaves it resumed)
        val resumed = ArrayList<Activity>()
        host.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(a: Activity) {
                resumed.filter { it !== a }.forEach { InstrumentationRegistry.getInstrumentation().callActivityOnPause(it) }
                resumed.add(a)
            }
            override fun onActivityPaused(a: Activity) { resumed.remove(a) }
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) { resumed.remove(a) }
        })
        return host
    }

    /** Starts the app, then opens https://develop.app.example/?<kind>=<id>. */
    fun open(host: AppHost, kind: String, id: String) {
        host.launch()
        host.start(Intent(Intent.ACTION_VIEW, Uri.parse("https://develop.app.example/?$kind=$id")).addCategory(Intent.CATEGORY_BROWSABLE))
        host.settle()
    }

    /** Taps the text [label] on the dialog shown last, then settles. */
    fun tapDialog(host: AppHost, label: String, settle: Boolean = true) {
        val dialog = ShadowDialog.getLatestDialog()!!
        val button = find(dialog.window!!.decorView, label) ?: throw AssertionError(host.screen())
        button.performClick()
        if (settle) host.settle()
    }

    /** Android binds the app's player service: the binder the service hands out goes to the app. */
    fun bindPlayerService(host: AppHost) {
        val intent = Intent(host.app, MediaPlayerService::class.java)
        val service = Robolectric.buildService(MediaPlayerService::class.java, intent).create().get()
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(host.app, MediaPlayerService::class.java), service.onBind(intent))
    }

    /** Runs [tap], then the main thread until the app starts an activity the host can't (a browser, an installer). */
    fun outside(host: AppHost, tap: () -> Unit): Intent {
        tap()
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(host.app).nextStartedActivity?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no activity started")
    }

    /** Settles until [done] holds (a download on its own thread), at most ~10 s. */
    fun await(host: AppHost, done: () -> Boolean) {
        repeat(40) { if (done()) return; host.settle() }
    }

    /** A WAV file of [seconds] of silence (8 kHz, 8-bit mono), [key] given: encrypted as the app's downloads (AES/CTR, zero IV). */
    fun wav(file: File, seconds: Int, key: String? = null) {
        val data = seconds * 8000
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(data).array()
        var bytes = header + ByteArray(data) { 0x7f }
        if (key != null) bytes = Cipher.getInstance("AES/CTR/NoPadding")
            .apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(ByteArray(16))) }.doFinal(bytes)
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
    }

    /** Taps the screen's tab [index]: its title and the page the pager then shows. */
    @Suppress("DEPRECATION")
    fun tab(host: AppHost, index: Int): Pair<String, View> {
        val pager = host.view<ViewPager>(ViewIds.viewPager)
        host.view<TabLayout>(ViewIds.tab_layout).getTabAt(index)!!.select()
        host.settle()
        val page = (host.activity as AppCompatActivity).supportFragmentManager.fragments.single { it.view?.parent === pager && it.userVisibleHint }
        return pager.adapter!!.getPageTitle(index).toString() to page.requireView()
    }

    fun text(host: AppHost, id: Int): String = host.view<TextView>(id).text.toString()

    private fun find(view: View, label: String): View? {
        if (view is TextView && view.text.toString() == label && view.visibility == View.VISIBLE) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), label)?.let { return it }
        return null
    }
}
