package app.prefs

import android.content.Context
import ir.braderio.teentaak.Controller.MApp
import app.util.SharedPrefs

/**
 * GeneralPrefs is an object that provides utility functions to manage general app preferences.
 * مربوط به تنظیمات کلی اپلیکیشن
 */
object GeneralPrefs {
    /**
     * "steps" and "offlineSteps" are separate keys. Setting one leaves the other unchanged, and
     * both read 0 when unset.
     */
    fun getSteps(context: Context): Int {
        return SharedPrefs.getInt2(context, "steps", 0)
    }

    fun setOfflineSteps(offlineSteps: Int, context: Context) {
        SharedPrefs.putInt(context, "offlineSteps", offlineSteps)
    }

    fun setSteps(steps: Int, context: Context) {
        SharedPrefs.putInt(context, "steps", steps)
    }

    fun getOfflineSteps(context: Context): Int {
        return SharedPrefs.getInt2(context, "offlineSteps", 0)
    }

    fun setDistance(distance: String, context: Context) {
        SharedPrefs.putString(context, "distance", distance)
    }

    fun getDistance(context: Context): String? {
        return SharedPrefs.getString2(context, "distance", "")
    }

    /**
     * An empty list when nothing is stored.
     */
    fun getNotificationServices(context: Context): ArrayList<String> {
        return SharedPrefs.getStringList(context, "notificationService")
    }

    fun setNotificationServices(list: ArrayList<String>, context: Context) {
        SharedPrefs.putStringList(context, "notificationService", list)
    }

    fun setBaseUrl(url: String, context: Context) {
        SharedPrefs.putString(context, "BASE_URL", url)
    }

    fun getBaseUrl(context: Context): String? {
        return SharedPrefs.getString2(context, "BASE_URL", "")
    }

    /**
     * Writes through MApp.app instead of a passed Context.
     */
    fun setShowProfileForNewUsers(show: Boolean) {
        SharedPrefs.putBoolean(MApp.app, "showProfileForNewUsers", show)
    }

    /** Every getter here reads SharedPrefs afresh, so there is nothing cached to reload. */
    fun refresh(context: Context) {
    }
}
