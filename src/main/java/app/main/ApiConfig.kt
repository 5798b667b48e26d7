package app.main

import android.util.Log

/**
 * Answers the server-facing settings from AppConfig, where the app keeps them: the flavour fills
 * AppConfig at start, and RegisterFragmentDef.saveProfile copies the server's "authenticate/setting"
 * values into it. Also reached as AppConfig.ApiConfig.
 */
object ApiConfig {

    /**
     * The smallest wallet top-up, in the wallet's currency unit. WalletChargeFragment rejects a
     * smaller amount before any payment starts.
     */
    val minChargeAmount: Int = 10000

    /** Sent as the "version" header of every API call and of the token renewal. */
    val version: String
        get() = AppConfig.apiVersion

    /**
     * Records a tap on a store row: "0" for a category row, "1" for a banner row. The value is
     * kept in AppConfig.languageCode, which the store's "more" screens send as isBanner.
     */
    fun logClick(type: String) {
        AppConfig.languageCode = type
        Log.d("ApiConfig", "click type=$type")
    }

    /** The API base URL; Retrofit needs it to end with "/". */
    fun getBaseUrl(): String = AppConfig.baseUrl

    /**
     * The server's api_key (for the video upload service), which saveProfile keeps in
     * AppConfig.user.
     */
    fun getConfig(): String = AppConfig.user

    /**
     * The service_id sent with list requests: the service being browsed, or 0 in the main app.
     * HomeFragment records it in AppConfig.threadCount and ServiceMarketFragment resets it to 0.
     */
    fun getServiceId(): Int = AppConfig.threadCount

    /** Digits in the SMS code; typing the last one starts verification. */
    fun getCodeLength(): Int = 5

    /**
     * The end of the first offline-match window: questions [0, end) are read first, and each
     * later window moves on by AppConfig.retryCount.
     */
    fun getMatchEndPosition(): Int = AppConfig.retryCount

    /** Whether the login screen offers the FAQ link; the settings screen uses the same flag. */
    fun isFaqVisible(): Boolean = AppConfig.notificationsEnabled

    /** The FAQ page the login screen opens in a web view. */
    fun faqUrl(): String = AppConfig.remoteConfig ?: ""

    /**
     * The time of an online-match question that arrives with a time of 0 (the unit of
     * Question.time): the default of the server's online_match_timer, which the loaded settings
     * do not keep.
     */
    fun defaultQuestionTime(): Int = 10

    /** The online-match WebSocket: the server's online_match_server_link, kept in AppConfig.chatUrl. */
    fun matchSocketUrl(): String = AppConfig.chatUrl
}
