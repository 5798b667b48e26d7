package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A ranking chart as the home section's dynamic data carries it: the user's own line (name,
 * totalScore, pic; UserSection shows the first entry) and the chart's players (PlayerChartFragment;
 * chartType 5 lists winners).
 */
class PlayerChart : Serializable {
    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("total_score")
    var totalScore: Int = 0

    @Expose
    @SerializedName("pic")
    var pic: String? = null

    @Expose
    @SerializedName("chart_type")
    var chartType: Int = 0

    @Expose
    @SerializedName("players")
    var players: List<Player> = ArrayList()
}
