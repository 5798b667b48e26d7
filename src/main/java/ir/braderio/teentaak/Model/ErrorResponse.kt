/*
 * Maps an error body from JSON. Only message is readable outside the class. Name, code, status,
 * title, details and href are private, with no accessors, so only reflection-based serialization
 * reaches them.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ErrorResponse:Serializable
{
    @Expose
    @SerializedName("name")
    private var name:String = ""

    @Expose
    @SerializedName("code")
    private var code:String = ""

    @Expose
    @SerializedName("message")
    var message:String = ""
        private set

    @Expose
    @SerializedName("status")
    private var status:String = ""

    @Expose
    @SerializedName("title")
    private var title:String = ""

    @Expose
    @SerializedName("details")
    private var details:String = ""

    @Expose
    @SerializedName("href")
    private var href:String = ""
}
