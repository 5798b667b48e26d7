/*
 * Reads and writes the app's default SharedPreferences. A string list is stored as one JSON string
 * through ExpensiveObject.mGson, so putStringList and getStringList must be used as a pair. Each
 * write calls commit, which saves synchronously, and its boolean result is ignored.
 */
package app.util

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.reflect.TypeToken
import ir.norsabex.lib.Core.ExpensiveObject

object SharedPrefs {

    fun  getBoolean2(context: Context, key: String, def: Boolean): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def)
    }

    fun  getInt2(context: Context, key: String, def: Int): Int {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def)
    }

    /**
     * Returns defValue when the key is absent. The return type is nullable because the platform
     * getter's is.
     */
    fun  getString2(context: Context, key: String, defValue: String): String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue)
    }

    fun  putBoolean(context: Context, key: String, value: Boolean) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun putInt(context: Context, key: String, value: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt(key, value)
        editor.commit()
    }

    fun putString(context: Context, key: String, value: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putString(key, value)
        editor.commit()
    }

    fun putStringList(context: Context, key: String, value: java.util.ArrayList<String>) {

        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()

        val json = ExpensiveObject.mGson.toJson(value)
        editor.putString(key, json)
        editor.commit()
    }

    fun getStringList(context: Context, key: String): java.util.ArrayList<String> {
        val jsonPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // An absent key yields "[]", so the result is then an empty list.
        val jsonObjectsArray = jsonPreferences?.getString(key, "[]") ?:""

        // The TypeToken keeps the ArrayList<String> element type, which Kotlin generics erase at
        // runtime.
        val type = object : TypeToken<java.util.ArrayList<String>>() {

        }.type

        // A stored value that is not a JSON array of strings makes Gson throw.
        return ExpensiveObject.mGson.fromJson(jsonObjectsArray, type) as java.util.ArrayList<String>
    }



    /**
     * Removes every key in the default preferences, not only the keys written through this object.
     */
    fun clearAll(context: Context){
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.clear().commit()

    }

}
