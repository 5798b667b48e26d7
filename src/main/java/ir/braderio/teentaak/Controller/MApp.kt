/*
 * Application class that publishes itself as MApp.app from its constructor and sets up global
 * services. attachBaseContext installs MultiDex and stops the finalizer watchdog daemon. onCreate
 * starts Koin with two modules and then, inside one try, creates mainHandler, initializes
 * Downloader and DBFlow, and builds a UserProfileAdapter on the CoreConstants database. An
 * exception there is logged, and every step after the one that failed is skipped. onTerminate
 * stops the watchdog again and stops Koin.
 */
package ir.braderio.teentaak.Controller

import android.app.Application
import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import ir.braderio.teentaak.Controller.Core.CoreConstants
import ir.braderio.teentaak.Model.UserProfileAdapter
import app.di.modules.appModules
import app.di.modules.module
import app.download.Downloader
import app.download.DownloaderConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

open class MApp : Application() {

    /**
     * The initializer runs at construction, before attachBaseContext and onCreate, so app is set
     * before any lifecycle callback.
     */
    init {
        app = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        MultiDex.install(this)
        stopFinalizerWatchdog()
    }

    /**
     * Uses reflection to find the runtime's FinalizerWatchdogDaemon class, reads its static
     * INSTANCE field and calls the stop method declared on its superclass. Any Throwable, such as
     * the class or members being absent on a runtime, is caught and printed.
     */
    fun stopFinalizerWatchdog() {
        try {
            var c = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            var m = c.superclass.getDeclaredMethod("stop")
            m.setAccessible(true)
            var i = c.getDeclaredField("INSTANCE")
            i.setAccessible(true)
            var d = i.get(null)
            m.invoke(d)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    companion object {
        /**
         * Null until onCreate assigns it.
         */
        var mainHandler: Handler? = null
            private set
        // Read as MApp.app by most callers; getApp() is the same value.
        @get:JvmName("app") lateinit var app: MApp
            private set
        /**
         * Calling this before the constructor has run throws, because app is lateinit.
         */
        fun getApp(): MApp {
            return app!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@MApp)
            modules(listOf(module, appModules))
        }

        try {

            // The no-argument Handler uses the current thread's looper, and onCreate runs on the
            // main thread.
            mainHandler = Handler()
            Log.e("appinit", "20--")
            var configBuilder: DownloaderConfig.Builder
            configBuilder = DownloaderConfig.newBuilder()
            configBuilder.setEnabled(true)
            Downloader.initialize(this, configBuilder.build())
            Log.e("appinit", "21--")
            FlowManager.init(
                FlowConfig.Builder(this).build()
            )
            UserProfileAdapter(FlowManager.getDatabase(CoreConstants::class.java))
        } catch (e: Exception) {
            Log.e("appinit", "22 e--" + e.message)
            e.printStackTrace()
        }

    }

    override fun onTerminate() {
        stopFinalizerWatchdog()
        // The Koin started in onCreate ends with the application, so a new one can start.
        stopKoin()
        super.onTerminate()
    }
}
