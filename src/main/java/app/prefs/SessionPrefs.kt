/*
 * Keeps session state in SharedPrefs under fixed keys: two tokens, several boolean flags and a
 * setup id, each with a plain setter and most with a getter. getHeaders reads the bearer token at
 * call time, so the token must be saved through setToken before requests carry a usable
 * Authorization header. Getters fall back to "" or false when nothing is stored.
 */
package app.prefs

import android.content.Context
import app.util.SharedPrefs

/**
 * SessionPrefs is an object that provides utility functions to manage session-related preferences.
 */
object SessionPrefs {
    /**
     * These literal strings are the storage keys. Changing either value leaves tokens saved under
     * the old key unreadable.
     */
    private val USER_TOKEN = "zUxMiIsImp0aSI6IjEzNjc5Mzg4MjQifQ"
    private val BEARER_TOKEN = "poiuhtrgfewdsqaxsedcgteoRHKODMBSWLtgk"

    private val IS_NEW_RECORD = "isNewRecord"
    private val IS_TCI = "isTci"
    private var CHECK_SIMPL = "checkSimple"
    private val DEVELOPER_MODE = "developer_mode"
    private val INTRO_COMPLEATED = "introCompeleted"

    /**
     * Builds a new map on each call. For example, token "abc" and apiVersion "2" give
     * Authorization "Bearer abc" and version "2"; with no stored token the header is "Bearer "
     * alone.
     */
    @Throws(Exception::class)
    fun getHeaders(context: Context, apiVersion: String): Map<String, String> {
        return hashMapOf<String, String>().apply {
            put("Authorization", "Bearer " + getToken(context))
            put("version", apiVersion)
        }
    }

    fun isNewRecord(context: Context): Boolean {
        return SharedPrefs.getBoolean2(context, IS_NEW_RECORD, false)
    }

    fun getToken(context: Context): String {
        // toString() makes the result non-null, but a null from getString2 would come back as the
        // text "null".
        return SharedPrefs.getString2(context, BEARER_TOKEN, "").toString()
    }

    fun isCheckSimple(context: Context): Boolean {
        return SharedPrefs.getBoolean2(context, CHECK_SIMPL, false)
    }

    /**
     * Reads a different key than getToken, and getHeaders never sends this value.
     */
    fun getUserToken(context: Context): String {
        return SharedPrefs.getString2(context, USER_TOKEN, "").toString()
    }

    fun isDeveloperMode(context: Context): Boolean {
        return SharedPrefs.getBoolean2(context, DEVELOPER_MODE, false)
    }

    fun setNewRecord(isNewRecord: Boolean, context: Context) {
        SharedPrefs.putBoolean(context, IS_NEW_RECORD, isNewRecord)
    }

    fun isTci(context: Context): Boolean {
        return SharedPrefs.getBoolean2(context, IS_TCI, false)
    }

    fun setToken(codeToken: String, context: Context) {
        SharedPrefs.putString(context, BEARER_TOKEN, codeToken)
    }

    fun setUserToken(codeToken: String, context: Context) {
        SharedPrefs.putString(context, USER_TOKEN, codeToken)
    }

    fun setDeveloperMode(isDeveloperMode: Boolean, context: Context) {
        SharedPrefs.putBoolean(context, DEVELOPER_MODE, isDeveloperMode)

    }

    fun setIntroCompleted(isIntroCompleted: Boolean, context: Context) {
        SharedPrefs.putBoolean(context, INTRO_COMPLEATED, isIntroCompleted)

    }

    fun setCheckSimple(isCheckSimple: Boolean, context: Context) {
        SharedPrefs.putBoolean(context, CHECK_SIMPL, isCheckSimple)
    }

    fun setTci(isTci: Boolean, context: Context) {
        SharedPrefs.putBoolean(context, IS_TCI, isTci)
    }

    /** Empty until MainActivityBase stores the id fetched for this device. */
    fun getSetupId(context: Context): String {
        return SharedPrefs.getString2(context, "setupId", "").toString()
    }

    fun setSetupId(setupId: String, context: Context) {
        SharedPrefs.putString(context, "setupId", setupId)
    }
}
