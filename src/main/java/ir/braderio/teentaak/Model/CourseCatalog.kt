/*
 * Carries a list of courses and a list of categories from one response, both typed as Course and
 * empty when the key is missing.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CourseCatalog :Serializable{
    @SerializedName("courses")
    @Expose
    var courses: ArrayList<Course> = arrayListOf()

    @SerializedName("categories")
    @Expose
    var categories: ArrayList<Course> = arrayListOf()
}
