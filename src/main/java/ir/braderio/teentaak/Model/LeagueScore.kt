/*
 * Pairs a league id with a score, both strings, copied from the constructor arguments in init;
 * there is no no-arg constructor.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LeagueScore(league_id: String, score: String) :Serializable {
    @Expose
    @SerializedName("league_id")
    var leagueId=""
    @Expose
    @SerializedName("score")
    var score=""


    init {
        leagueId = league_id
        this.score = score
    }
}
