/*
 * Gson model of a response envelope with an optional payload, an integer success field and an
 * Errors object.
 */
package app.data.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BaseResponseModel<T>(
    @SerializedName("data")
    @Expose
    val data: T? = null,

    @SerializedName("success")
    @Expose
    val success: Int = 0,

    @SerializedName("errors")
    @Expose
    val errors: Errors? = null,
)
