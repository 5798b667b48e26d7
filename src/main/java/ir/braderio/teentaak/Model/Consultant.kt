package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Nested in ConsultantCategory and ConsultantService, so it must stay Serializable for those objects to
 * serialize.
 */
class Consultant  : Serializable {
    @Expose
    @SerializedName("id")
    var id= ""
    @Expose
    @SerializedName("name")
    var name= ""
    @Expose
    @SerializedName("family")
    var family= ""
    @Expose
    @SerializedName("mobile")
    private var mobile= ""
    @Expose
    @SerializedName("display_name")
    private var displayName= ""
    @Expose
    @SerializedName("pic")
    var pic= ""

}
