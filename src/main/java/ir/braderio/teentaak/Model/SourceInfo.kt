/*
 * Holds one scored record tied to a source: its id, type, category and program, each with a
 * readable name beside the id. Every field is a String, score included, so callers must parse it
 * before doing arithmetic.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SourceInfo : Serializable {
    @SerializedName("source_id")
    @Expose
    var sourceId = ""

    @SerializedName("source_type")
    @Expose
    var sourceType = ""

    @SerializedName("source_type_name")
    @Expose
    var sourceTypeName: String = ""

    @SerializedName("score")
    @Expose
    var score: String = ""

    /**
     * createdAt and created map to two separate JSON keys, created_at and created, and are filled
     * independently.
     */
    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("created")
    @Expose
    var created = ""

    @SerializedName("source_name")
    @Expose
    var sourceName: String = ""

    @SerializedName("source_category_id")
    @Expose
    var sourceCategoryId: String = ""

    @SerializedName("source_category_name")
    @Expose
    var sourceCategoryName: String = ""

    @SerializedName("source_program_id")
    @Expose
    var sourceProgramId: String = ""

    @SerializedName("source_program")
    @Expose
    var sourceProgram: String = ""
}
