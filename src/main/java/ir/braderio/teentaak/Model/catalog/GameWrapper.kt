/*
 * EpisodeGroup typed to GameItem that adds one GameItem under items, a single object rather than a
 * list.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameWrapper : EpisodeGroup<GameItem>() {

    @SerializedName("items")
    @Expose
    val items: GameItem = GameItem()
}
