/*
 * Wraps one nullable success code from the "success" key, which is 0 when the key is absent.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SuccessResponse:Serializable
{
    @Expose
    @SerializedName("success")
    var success:Int? = 0
        private set
}
