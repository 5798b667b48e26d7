/*
 * Stores the user's profile, login, location and Firebase values in SharedPrefs, one key per
 * field. When nothing is stored, the getters return "", 0, "0", "[]" or false. Most functions take
 * a Context, but the Firebase id pair uses the application instance MApp.app, so it can be called
 * without one; both sides must use the key "idFirebase".
 */
package app.prefs

import android.content.Context
import ir.braderio.teentaak.Controller.MApp
import app.util.SharedPrefs

/**
 * UserPrefs is an object that provides utility functions to manage user-related preferences.
 */
object UserPrefs {
    fun getMobile(context: Context): String {
        return SharedPrefs.getString2(context, "mobile", "").toString()
    }

    /**
     * The key "token" is separate from the bearer token SessionPrefs keeps, so this value is not
     * what getHeaders sends.
     */
    fun getToken(context: Context): String {
        return SharedPrefs.getString2(context, "token", "").toString()
    }

    /**
     * The Firebase token ("tokenFirebase") and the Firebase id ("idFirebase") are two distinct
     * entries.
     */
    fun getTokenFirebase(context: Context): String {
        return SharedPrefs.getString2(context, "tokenFirebase", "").toString()
    }

    /**
     * Returns 0 when no user id has been stored.
     */
    fun getUserId(context: Context): Int {
        return SharedPrefs.getInt2(context, "userId", 0)
    }

    fun setUserId(userId: Int, context: Context) {
        SharedPrefs.putInt(context, "userId", userId)
    }

    fun setFirebaseId(value: String) {
        SharedPrefs.putString(MApp.app, "idFirebase", value)
    }

    fun setStartMyLatitude(lat: String, context: Context) {
        SharedPrefs.putString(context, "startMyLatitude", lat)
    }

    fun setLoginStatus(loginStatus: String, context: Context) {
        SharedPrefs.putString(context, "loginStatus", loginStatus)
    }

    fun setStartMyLongitude(lon: String, context: Context) {
        SharedPrefs.putString(context, "startMyLongitude", lon)
    }

    fun setSetMyLocation(isSetMyLocation: Boolean, context: Context) {
        SharedPrefs.putBoolean(context, "isSetMyLocation", isSetMyLocation)
    }

    /**
     * Ids are stored as strings under the keys gradeId, provinceId and genderId.
     */
    fun setGradeId(gradeId: String, context: Context) {
        SharedPrefs.putString(context, "gradeId", gradeId)
    }

    fun setProvinceId(provinceId: String, context: Context) {
        SharedPrefs.putString(context, "provinceId", provinceId)
    }

    fun setGenderId(genderId: String, context: Context) {
        SharedPrefs.putString(context, "genderId", genderId)
    }

    fun setBirthday(birthday: String, context: Context) {
        SharedPrefs.putString(context, "birthday", birthday)
    }

    fun setMobile(mobile: String, context: Context) {
        SharedPrefs.putString(context, "mobile", mobile)
    }

    fun setToken(token: String, context: Context) {
        SharedPrefs.putString(context, "token", token)
    }

    fun setTokenFirebaseRegistered(tokenFirebaseRegistered: Boolean, context: Context) {
        SharedPrefs.putBoolean(context, "tokenFirebaseRegistered", tokenFirebaseRegistered)
    }

    fun setTokenFirebase(token: String, context: Context) {
        SharedPrefs.putString(context, "tokenFirebase", token)
    }

    /**
     * The score is stored as an Int, and getTotalScore returns 0 until it is set.
     */
    fun setTotalScore(total_score: Int, context: Context) {
        SharedPrefs.putInt(context, "totalScore", total_score)
    }

    fun getTotalScore(context: Context): Int {
        return SharedPrefs.getInt2(context, "totalScore", 0)
    }

    fun getFirebaseId(): String {
        return SharedPrefs.getString2(MApp.app, "idFirebase", "").toString()
    }

    /**
     * With the default "0", an unset latitude reads the same as a stored "0". isSetMyLocation is
     * the separate flag recording whether a location was set.
     */
    fun getStartMyLatitude(context: Context): String {
        return SharedPrefs.getString2(context, "startMyLatitude", "0").toString()
    }

    fun getStartMyLongitude(context: Context): String {
        return SharedPrefs.getString2(context, "startMyLongitude", "0").toString()
    }

    fun getLoginStatus(context: Context): String {
        return SharedPrefs.getString2(context, "loginStatus", "").toString()
    }

    /**
     * This flag is independent of the token value: changing tokenFirebase does not reset it.
     */
    fun isTokenFirebaseRegistered(context: Context): Boolean {
        return SharedPrefs.getBoolean2(context, "tokenFirebaseRegistered", false)
    }

    fun isSetMyLocation(context: Context): Boolean {
        return SharedPrefs.getBoolean2(context, "isSetMyLocation", false)
    }

    fun setStatusFriends(status: String, context: Context) {
        // The key is spelled "statusFreinds" in both the setter and the getter, so renaming only
        // one would lose stored data.
        SharedPrefs.putString(context, "statusFreinds", status)
    }

    /**
     * The default "[]" gives an empty list in array notation when nothing is stored.
     */
    fun getStatusFriends(context: Context): String {
        return SharedPrefs.getString2(context, "statusFreinds", "[]").toString()
    }

    /** The profile fields MainActivityBase stores after login, each under its own key. */
    fun setName(name: String, context: Context) {
        SharedPrefs.putString(context, "name", name)
    }

    fun setAvatar(avatar: String, context: Context) {
        SharedPrefs.putString(context, "avatar", avatar)
    }

    fun setGrade(grade: String, context: Context) {
        SharedPrefs.putString(context, "grade", grade)
    }

    /**
     * Age is stored as text, not as a number.
     */
    fun setAge(age: String, context: Context) {
        SharedPrefs.putString(context, "age", age)
    }
}
