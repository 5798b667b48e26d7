package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A player in a ranking: name, picture and score. */
class Player : Serializable {
    @Expose
    @SerializedName("name")
    var name: String = ""

    @Expose
    @SerializedName("pic_url")
    var picUrl: String? = ""

    @Expose
    @SerializedName("score")
    var score: String = ""

    /** The winner's date and prize, shown by WinnerAdapter. */
    @Expose
    @SerializedName("date")
    var date: String = ""

    @Expose
    @SerializedName("prize")
    var prize: String = ""
}
