/*
 * Carries a catalog entry's id, title, thumbnail and category, plus a flag marking whether the
 * entry is selected.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SelectableItem : Serializable{
    @Expose
    @SerializedName("id")
    val id: String = ""

    @Expose
    @SerializedName("title")
    val title: String = ""

    @Expose
    @SerializedName("thumbnail")
    val thumbnail: String = ""

    @Expose
    @SerializedName("category")
    val category: String = ""

    /**
     * Mutable and nullable: an explicit JSON null leaves it null, so test it with == true.
     */
    @Expose
    @SerializedName("isSelected")
    var selected: Boolean? = false


}
