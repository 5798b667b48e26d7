/*
 * Gson model of the errors object in BaseResponseModel; only code and message are public, while
 * name, status, title, details and href are parsed but private, the last four defaulting to empty
 * strings.
 */
package app.data.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Errors(
    @SerializedName("name")
    @Expose
    private val name: String? = null,

    @SerializedName("code")
    @Expose
    val code: Int? = null,

    @SerializedName("message")
    @Expose
    val message: String? = null,

    @SerializedName("status")
    @Expose
    private val status: String? = "",

    @SerializedName("title")
    @Expose
    private val title: String? = "",

    @SerializedName("details")
    @Expose
    private val details: String? = "",

    @SerializedName("href")
    @Expose
    private val href: String? = "",
)
