package app.prefs

import android.content.Context
import app.main.AppConfig
import app.util.SharedPrefs

/**
 * [MatchOfflinePrefs] is a Kotlin object responsible for managing user preferences related to matches.
 * It provides methods to get and set values for various match-related preferences using [SharedPrefs].
 */
object MatchOfflinePrefs {
    /**
     * Returns the matchOfflineId stored in SharedPreferences.
     * @param context The application context.
     * @return The matchOfflineId as a String.
     */
    fun getMatchOfflineId(context: Context): String? = SharedPrefs.getString2(context, "matchOfflineId", "")

    /**
     * Returns the currentTimeMillis stored in SharedPreferences.
     * @param context The application context.
     * @return The currentTimeMillis as a String.
     */
    fun getCurrentTimeMillis(context: Context): String? = SharedPrefs.getString2(context, "currentTimeMillis", "")

    /**
     * Returns the matchOfflineAnswer stored in SharedPreferences.
     * @param context The application context.
     * @param def The default value to be returned if the preference is not found.
     * @return The matchOfflineAnswer as a String.
     */
    fun getMatchOfflineAnswer(context: Context, def: String = ""): String? = SharedPrefs.getString2(context, "matchOfflineAnswer", def)

    /**
     * Returns the matchOfflineCountDayAnswer stored in SharedPreferences.
     * @param context The application context.
     * @return The matchOfflineCountDayAnswer as an Int.
     */
    fun getMatchOfflineCountDayAnswer(context: Context): Int = SharedPrefs.getInt2(context, "matchOfflineCountDayAnswer", 0)

    /**
     * Sets the matchOfflineId in SharedPreferences.
     * @param matchOfflineId The matchOfflineId to be stored.
     * @param context The application context.
     */
    fun setMatchOfflineId(matchOfflineId: String, context: Context): Unit = SharedPrefs.putString(context, "matchOfflineId", matchOfflineId)

    /**
     * Sets the currentTimeMillis in SharedPreferences.
     * @param currentTimeMillis The currentTimeMillis to be stored.
     * @param context The application context.
     */
    fun setCurrentTimeMillis(currentTimeMillis: String, context: Context): Unit = SharedPrefs.putString(context, "currentTimeMillis", currentTimeMillis)

    /**
     * Sets the matchOfflineAnswer in SharedPreferences.
     * @param matchOfflineAnswer The matchOfflineAnswer to be stored.
     * @param context The application context.
     */
    fun setMatchOfflineAnswer(matchOfflineAnswer: String, context: Context): Unit = SharedPrefs.putString(context, "matchOfflineAnswer", matchOfflineAnswer)

    /**
     * Sets the matchOfflineCountDayAnswer in SharedPreferences.
     * @param matchOfflineCountDayAnswer The matchOfflineCountDayAnswer to be stored.
     * @param context The application context.
     */
    fun setMatchOfflineCountDayAnswer(matchOfflineCountDayAnswer: Int, context: Context): Unit = SharedPrefs.putInt(context, "matchOfflineCountDayAnswer", matchOfflineCountDayAnswer)

    /**
     * Returns the matchOfflineEndPosition stored in SharedPreferences.
     * @param context The application context.
     * @return The matchOfflineEndPosition as an Int.
     */
    fun getMatchOfflineEndPosition(context: Context): Int = SharedPrefs.getInt2(context, "matchOfflineEndPosition", AppConfig.ApiConfig.getMatchEndPosition())

    /**
     * Sets the matchOfflineEndPosition in SharedPreferences.
     * @param matchOfflineEndPosition The matchOfflineEndPosition to be stored.
     * @param context The application context.
     */
    fun setMatchOfflineEndPosition(matchOfflineEndPosition: Int, context: Context): Unit = SharedPrefs.putInt(context, "matchOfflineEndPosition", matchOfflineEndPosition)

    /**
     * Returns the matchOfflineStartPosition stored in SharedPreferences.
     * @param context The application context.
     * @return The matchOfflineStartPosition as an Int.
     */
    fun getMatchOfflineStartPosition(context: Context): Int = SharedPrefs.getInt2(context, "matchOfflineStartPosition", 0)

    /**
     * Sets the matchOfflineStartPosition in SharedPreferences.
     * @param matchOfflineStartPosition The matchOfflineStartPosition to be stored.
     * @param context The application context.
     */
    fun setMatchOfflineStartPosition(matchOfflineStartPosition: Int, context: Context): Unit = SharedPrefs.putInt(context, "matchOfflineStartPosition", matchOfflineStartPosition)
}
