/*
 * Gson and Serializable quiz question whose options stay a raw Gson JsonArray. The private
 * writeObject and readObject carry that array through Java serialization as JSON text: default
 * fields first with options cleared, then the text, read back in the same order.
 */
package ir.braderio.teentaak.Model

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class Question : Serializable {
    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("score")
    var score: Int = 0

    @Expose
    @SerializedName("time")
    var time: Int = 0

    @Expose
    @SerializedName("options")
    var options: JsonArray? = null

    @Expose
    @SerializedName("option_id")
    var optionId: Int = 0

    @Expose
    @SerializedName("option_title")
    var optionTitle: String? = null

    @Expose
    @SerializedName("userAnswerId")
    var userAnswerId: Int = 0


    @Expose
    @SerializedName("file")
    var file: String? = null


    @Expose
    @SerializedName("file_type")
    var fileType: String? = null

    @Expose
    @SerializedName("correct_answer_id")
    var correctAnswerId: String = "0"

    @Expose
    @SerializedName("file_service")
    var fileService: String? = ""

    @Expose
    @SerializedName("thumbnail")
    var thumbnail: String? = ""

    @Expose
    @SerializedName("type")
    var type: String = ""

    @Expose
    @SerializedName("setting")
    var setting: String = ""

    @Expose
    @SerializedName("score_type")
    var scoreType: Int? = 0

    private fun writeObject(out: ObjectOutputStream) {
        // Clearing options keeps the JsonArray out of defaultWriteObject; the finally block
        // restores it even if writing throws, so the live object keeps its options.
        val raw = options
        options = null
        try {
            out.defaultWriteObject()
        } finally {
            options = raw
        }
        // Written after the default fields, e.g. [{"id":1}] as the string "[{\"id\":1}]"; null
        // when there are no options.
        out.writeObject(raw?.toString())
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // Must follow defaultReadObject to match the write order; a null string leaves options
        // null.
        val raw = input.readObject() as String?
        options = raw?.let { JsonParser().parse(it).asJsonArray }
    }

}
