/*
 * Fills the shared AppCore.config object with this app's values when the application starts, and
 * then logs which tab manager was installed. Several integer fields set here also act as tab
 * indices and page values in MainTabs.
 */
package ir.norsabex.apps

import android.util.Log
import app.main.core.AppCore
import ir.braderio.teentaak.Controller.MApp

open class ApplicationConfig : MApp() {
    private fun configure() {
        AppCore.config.apply {
            // ============================
            // App Basic Info
            // ============================
            appName = "daan"
            storageFolder = "/Daan"
            callbackUrl = "apk.sampleapp.example/authenticate/index/sampleapp"
            buildCode = "650"
            minBuild = "650"
            // ============================
            // Integer Configurations
            // ============================
            sortOrder = 1
            gridColumns = 6
            imageQuality = 0
            thumbnailSize = 2800
            // maxRetries (0), loadPolicy (1) and cacheLevel (2) are read by MainTabs as the
            // indices of its settings, services and home tabs, so they must stay distinct and
            // within 0..2.
            retryLimit = 1153
            maxRetries = 0
            loadPolicy = 1
            maxItems = 4
            cacheLevel = 2
            authLevel = 3
            // ============================
            // Boolean Configurations
            // ============================
            verbose = false
            syncEnabled = false
            notificationsEnabled = true
            // ============================
            // Other Configurations
            // ============================
            remoteConfig = "sampleapp.example/privacy"
            debugMode = true
            // ============================
            // Package Configuration
            // ============================
            modulePackage = "ir.norsabex.apps"
            // ✅ App Flavor
            flavor = "daan"
            // ✅ Navigation Actions
            splashAction = "ir.norsabex.actions.splash_daan"
            mainAction = "ir.norsabex.actions.main_daan"
            // ✅ BottomTabManager
            BottomTabManager = MainTabs()
            reconnectDelay = 100

        }
    }

    override fun onCreate() {
        super.onCreate()

        // This runs after MApp's own onCreate, so anything that reads config during super.onCreate
        // still sees the earlier values.
        configure()

        Log.d("ApplicationConfig", "BottomTabManager: ${AppCore.config.BottomTabManager}")

    }
}
