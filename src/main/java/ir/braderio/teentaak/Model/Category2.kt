/*
 * Holds one category entry, filled either by Gson from the JSON keys id, parent, title, isExpanded
 * and isSelected, or by one of two constructors. Each constructor calls AgeFormatter.initialize()
 * after setting the fields.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import java.io.Serializable

class Category2 : Serializable {

    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("parent")
    @Expose
    var parent: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("isExpanded")
    @Expose
    var isExpanded: Boolean = true

    @SerializedName("isSelected")
    @Expose
    var isSelected: Boolean = false

    constructor(id: String, categoryId: String, name: String) {
        this.id = id
        parent = categoryId
        title = name
        AgeFormatter.initialize()
    }

    /**
     * Copies id, parent, title and isSelected from another entry, but not isExpanded, so the
     * copy's isExpanded stays true.
     */
    constructor(subCategory: Category2) {
        id = subCategory.id
        parent = subCategory.parent
        title = subCategory.title
        isSelected = subCategory.isSelected
        AgeFormatter.initialize()
    }

}
