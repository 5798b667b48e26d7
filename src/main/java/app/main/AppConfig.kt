package app.main

import app.navigation.BaseFragNavHost
import app.settings.AppSettings

/**
 * These inherited values double as tab indices in MainTabManager and MainTabs: maxRetries 0 is
 * settings, loadPolicy 1 is category (collection), cacheLevel 2 is home and authLevel 3 is content;
 * imageQuality and thumbnailSize are the page ids of the home and category roots.
 */
object AppConfig : AppSettings() {
    init {
        appName = "jet"
        storageFolder = "/Jet"
        buildCode = "175"
        minBuild = "175"
        sortOrder = 1
        imageQuality = 0
        thumbnailSize = 823
        retryLimit = 1153
        maxRetries = 0

        loadPolicy = 1
        maxItems = 4
        cacheLevel = 2
        authLevel = 3
        flavor = "jet"
        modulePackage = "ir.norsabex.libs.modules"

        verbose = false
        syncEnabled = false
    }

    var splashAction = "ir.norsabex.actions.splash_def"
    var baseUrl = "https://service.example/"
    var mainAction = "ir.norsabex.actions.main_def"

    val ApiConfig: app.main.ApiConfig get() = app.main.ApiConfig

    /** The league added to an HTML game's link (GameDetailActivity); empty until one is set. */
    var league = ""

    /** Callers reach the settings as AppConfig.settings; they are this object's own members. */
    val settings: AppConfig get() = this

    /**
     * Check this before reading BottomTabManager, because reading an unset lateinit throws.
     */
    fun hasBottomTabManager() = this::BottomTabManager.isInitialized

    lateinit var BottomTabManager: BaseFragNavHost

    /** Called as each vitrin "more" screen opens; this flavour does nothing on them. */
    fun onMoreBookOpened() {}
    fun onMoreGameOpened() {}
    fun enterMusicSection() {}
    fun enterVideoSection() {}

    /** The text of the toolbar's info button dialog (HTML): the app's name and build. */
    fun getInfoHtml(): String = "<b>$appName</b><br/>نسخه $buildCode"
}
