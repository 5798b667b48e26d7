/*
 * Playback operations the bound service exposes: media type, item list, listener, repeat mode,
 * play, stop and seeking.
 */
package ir.braderio.teentaak.Controller.Service.mediaplayer

interface MediaPlayerController {

    fun setMediaType(mediaType: PlaybackMediaType)
    fun setData(data: List<MediaItem>, startPosition: Int? = null)
    fun setListener(listener: PlayerControls)


    fun setRepeatMode(repeatMode: Int)

    fun play()
    fun stop()
    fun seekTo(position : Long)
}
