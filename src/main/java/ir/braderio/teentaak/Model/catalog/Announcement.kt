/*
 * Holds one announcement read from JSON by Gson, with every field a mutable String that defaults
 * to empty.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor; Gson
 * calls it, and absent keys keep empty text.
 */
class Announcement(
    @SerializedName("header")
    @Expose
    var header: String = "",

    @SerializedName("title")
    @Expose
    var title: String = "",

    @SerializedName("value")
    @Expose
    var value: String = "",

    @SerializedName("pic")
    @Expose
    var pic: String = "",

    @SerializedName("description")
    @Expose
    var description: String = "",

    @SerializedName("date")
    @Expose
    var date: String = "",

    @SerializedName("link")
    @Expose
    var link: String = "",

    ) : Serializable {}
