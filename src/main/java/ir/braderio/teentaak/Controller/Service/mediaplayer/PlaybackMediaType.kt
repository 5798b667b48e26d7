/*
 * Video or audio, online or local, chosen through setMediaType.
 */
package ir.braderio.teentaak.Controller.Service.mediaplayer

enum class PlaybackMediaType {
    TYPE_VIDEO_ONLINE, TYPE_VIDEO_LOCAL, TYPE_AUDIO_ONLINE, TYPE_AUDIO_LOCAL
}
