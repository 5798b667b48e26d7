/*
 * Groups Attachment items under a title, with an optional key that stays null when absent.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Section : Serializable {
    @SerializedName("key")
    @Expose
    var key:String ?= null

    @SerializedName("title")
    @Expose
    var title:String =""

    @SerializedName("items")
    @Expose
    var items:ArrayList<Attachment> = arrayListOf()
}
