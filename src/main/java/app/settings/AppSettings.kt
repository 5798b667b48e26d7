package app.settings

import android.os.Environment

/**
 * Default settings. Members declared val can change only through an override in a subclass.
 */
open class AppSettings {

    // ----------- Flags -----------
    open var isLoggedIn: Boolean = false
    open var notificationsEnabled: Boolean = false
    open var chatEnabled: Boolean = false
    open var debugMode: Boolean = false

    // ----------- Numeric Configs -----------
    open var reconnectDelay: Int = 1000
    open var gridColumns: Int = 4
    open val pageLimit: Int = 20
    open val timeoutSeconds: Int = 30
    open var threadCount: Int = 0
    open var maxRetries: Int = 0
    open var imageQuality: Int = 0
    open val retryCount: Int = 5
    open var cacheLevel: Int = 2
    open var authLevel: Int = 3
    open var thumbnailSize: Int = 12
    open var loadPolicy: Int = 1
    open val maxUploadSize: Int = 41943040
    open var sortOrder: Int = 1

    // ----------- String Configs -----------
    open val appId: String = "YOUR_APP_ID"
    open val marketId: String = "YOUR_MARKET_ID"
    open var chatUrl: String = "ws://chat.example:1337"
    open var appName: String = "SampleApp"
    open var storageFolder: String = "/SampleFolder"
    open var buildCode: String = "175"
    open var minBuild: String = "175"
    open val appType: String = "7"
    open var flavor: String = "jet"
    open var modulePackage: String = "ir.norsabex.libs.modules"

    /**
     * Nullable strings default to "" rather than null, but they may still be set to null.
     */
    open var languageCode: String? = "01"
    open var platformCode: String = "1"
    open var deviceType: String = "0"
    open var apiVersion: String = "1"

    open var customerId: String = ""
    open var user: String = ""
    open var label: String = ""

    open var lastJson: String? = ""
    open var lastLocation: String = ""
    open var lastSearch: String? = ""
    open var selectedCountry: String? = ""

    open var remoteConfig: String? = ""
    open var currentTitle: String? = ""

    open var pendingEvent: String? = ""
    open var referrer: String? = ""
    /**
     * The directory getters are rebuilt on every read from storageFolder, so changing
     * storageFolder moves all of them. For example, "/SampleFolder" gives
     * "<external>/SampleFolder/Image/". Each path ends with "/", so a file name can be appended
     * directly.
     */
    val imageDir: String
        get() = Environment.getExternalStorageDirectory().toString() + storageFolder + "/Image/"

    val videoDir: String
        get() = Environment.getExternalStorageDirectory().toString() + storageFolder + "/Video/"

    val appsVersionDir: String
        get() = Environment.getExternalStorageDirectory().toString() + storageFolder + "/Apps/Version/"

    val vitrinAppsDir: String
        get() = Environment.getExternalStorageDirectory().toString() + storageFolder + "/Vitrin/Apps/"

    val booksDir: String
        get() = Environment.getExternalStorageDirectory().toString() + storageFolder + "/Vitrin/Books/"

    val musicsDir: String
        get() = Environment.getExternalStorageDirectory().toString() + storageFolder + "/Vitrin/Musics/"

    val videosDir: String
        get() = Environment.getExternalStorageDirectory().toString() + storageFolder + "/Vitrin/Videos/"

    val voiceDir: String
        get() = Environment.getExternalStorageDirectory().toString() + storageFolder + "/Voice/"

    /**
     * setCustomerCode and setAuthHeader do nothing in this class; only a subclass override gives
     * them an effect. The values of the others are kept in the properties below.
     */
    open fun setCustomerCode(value: String?) {

    }

    open fun setAuthHeader(value: String) {

    }

    open var maxItems: Int = 0

    /** The address the app answers to (deep links and the payment return): set by the flavour. */
    open var callbackUrl: String = ""

    open var syncEnabled: Boolean = false

    open var retryLimit: Int = 0

    /** The page id of the tab last selected (home or category); the media pager reads it. */
    open var pageIndex: Int = 0

    open var verbose: Boolean = false

    /** The tokens SettingsFragment blanks, resets and switches between accounts. */
    open var userToken: String = ""
    open var currentToken: String = ""
    open var defaultToken: String = ""


}
