/*
 * Holds one comment parsed by Gson from the JSON keys in its @SerializedName annotations. Gson
 * fills fields by reflection, so the private setters stop only app code from changing them.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * "created" and "created_at" are separate keys; only createdAt is readable.
 */
class Comment2:Serializable{
    /**
     * userId, userFamily, userRate and created are private with no accessor, so nothing outside
     * this class can read them.
     */
    @Expose
    @SerializedName("user_id")
    private var userId:String = ""

    @Expose
    @SerializedName("user_name")
    var userName:String = ""
        private set

    @Expose
    @SerializedName("user_family")
    private var userFamily:String = ""

    @Expose
    @SerializedName("comment")
    var comment:String? = ""
        private set


    /**
     * Nullable and private; it defaults to 0 when absent.
     */
    @Expose
    @SerializedName("user_rate")
    private var userRate:Int? = 0

    @Expose
    @SerializedName("created")
    private var created: String = ""

    @Expose
    @SerializedName("created_at")
    var createdAt: String = ""
        private set

    @Expose
    @SerializedName("user_avatar")
    var userAvatar: String = ""
        private set

}
