/*
 * Hooks a client registers through setListener, covering playback end, state and timeline changes,
 * control visibility, fullscreen, seeking and resize mode.
 */
package ir.braderio.teentaak.Controller.Service.mediaplayer

import com.google.android.exoplayer2.ui.PlayerView

interface PlayerControls {
    fun onPlaybackEnded()
    fun prepare()
    fun hideControls()
    fun showControls()
    fun getPlayerView(): PlayerView?
    fun toggleFullscreen()
    fun release()


    fun onTimelineChanged(timeline: Any, reason: Int)

    fun onPlaybackStateChanged(state: Int)

    fun seekToPosition(position: Int)

    fun setResizeMode(resizeMode: Int)


}
