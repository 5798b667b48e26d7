/*
 * Wraps one nullable isCalled flag from JSON, which is false unless the key sets it.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CalledFlag : Serializable {
    @SerializedName("isCalled")
    @Expose
    var isCalled:Boolean ?=false
}
