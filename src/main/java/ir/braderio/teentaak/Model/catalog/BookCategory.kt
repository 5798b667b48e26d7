/*
 * Showcase section of books: Gson fills the display flag, the category id and the book list under
 * the items key.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BookCategory : Showcase() {
    @SerializedName("display")
    @Expose
    val display: Int? = 0

    @SerializedName("catId")
    @Expose
    val catId: String = ""

    @SerializedName("items")
    @Expose
    val items: ArrayList<Book> = ArrayList()

}
