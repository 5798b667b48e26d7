/*
 * Fixes EpisodeGroup's element type to VideoItem, so episodes parse as videos.
 */
package ir.braderio.teentaak.Model.catalog

class VideoEpisodeGroup : EpisodeGroup<VideoItem>()
