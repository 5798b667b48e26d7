package ir.norsabex.lib.Core

import com.google.gson.Gson

/** The one Gson instance the app shares, built once. */
object ExpensiveObject {
    val mGson: Gson = Gson()
}
