/*
 * Holds a program's id, name and the user's point as strings; user_chance is decoded into a
 * private field with no accessor.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ProgramInfo  : Serializable {
    @Expose
    @SerializedName("program_id")
    var programId= ""
    @Expose
    @SerializedName("user_chance")
    private var userChance= ""
    @Expose
    @SerializedName("user_point")
    var userPoint= ""
    @Expose
    @SerializedName("program_name")
    var programName= ""
}
