/*
 * Pairs one Music in items with the episode list inherited from EpisodeGroup.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MusicInfo(@Expose @SerializedName("items") val items: Music? = Music()): EpisodeGroup<Music>()
