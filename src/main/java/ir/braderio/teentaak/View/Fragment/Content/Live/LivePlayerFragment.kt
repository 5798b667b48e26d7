/*
 * Plays an online audio stream named by the fragment's arguments and keeps a play/pause button, a
 * seek bar and a time label in step with the player. newInstance stores the title and link in the
 * arguments. onInitView reads them, shows the title, releases any earlier playback held by
 * MediaPlaybackHelper, wires the button, and then calls createPlayer to build the helper and start
 * playing. Later changes reach the fragment through the PlayerControls object from
 * createPlaybackListener, which rewrites the bar, the label and the button icon. The button's tag
 * is the only state the click handler reads when it decides whether to pause or play.
 */
package ir.braderio.teentaak.View.Fragment.Content.Live

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Service.exoplayer.MediaPlaybackHelper
import ir.braderio.teentaak.Controller.Service.mediaplayer.PlaybackMediaType
import ir.braderio.teentaak.Controller.Service.mediaplayer.PlayerControls
import ir.norsabex.lib.View.MTextViewBold

class LivePlayerFragment : BaseFragment() {

    /**
     * Filled only by readArguments, and left as "" when the fragment has no arguments or a key is
     * missing.
     */
    private var title2 = ""
    private var link = ""
    /**
     * Position used both as the start point for playTrack and as the seek bar value, multiplied by
     * 1000 before AgeFormatter.formatTime; a value of -1 from the player is stored as 0.
     */
    private var progress = 0
    private var duration = 0
    /**
     * Assigned only in createPlayer, so every callback and the seek listener that touch it must
     * run after that call.
     */
    private lateinit var playerHelper : MediaPlaybackHelper

    companion object Factory {
        fun newInstance(title: String, link: String): LivePlayerFragment {
            val args = Bundle().apply {
                putString(
                    "title",
                    title
                )
                putString(
                    "link",
                    link
                )
            }
            val f = LivePlayerFragment().apply {
                arguments = args
            }
            notifyFactoryCreated(f)
            return f
        }

        private fun notifyFactoryCreated(f: LivePlayerFragment) {
        }

    }

    private fun readArguments() {
        // With null arguments, both fields keep their empty defaults and the player is built with
        // an empty link.
        arguments?.let {
            title2 = it.getString(
                "title",
                ""
            )
            link = it.getString(
                "link",
                ""
            )
        }

    }

    /**
     * The helper must be assigned before playTrack and before the seek listener is attached,
     * because both use playerHelper.
     */
    private fun createPlayer(title:String,url:String) {
        val activity = requireActivity()
        // Only the title and URL are supplied; the other three detail slots are passed as empty
        // strings.
        playerHelper = MediaPlaybackHelper.fromDetails(
            activity,
            PlaybackMediaType.TYPE_AUDIO_ONLINE,
            createPlaybackListener(),
            title,
            "",
            url,
            "",
            ""
        )
        // Initialize player
        playerHelper.playTrack(progress)

        // Setup seek bar listener
        val activitySeekBar: AppCompatSeekBar? = view?.findViewById(ViewIds.sb_live_progress)
        // The listener is attached only if the view exists and holds the bar; otherwise the bar
        // never drives seeking.
        activitySeekBar?.setOnSeekBarChangeListener(createSeekBarListener())
    }

    private fun createPlaybackListener(): PlayerControls {
        return object : PlayerControls {
            override fun showControls() {
                // A showControls callback restarts playback through the helper and switches the
                // button to its pause state.
                playerHelper.restart()
                showPauseIcon()
            }

            override fun toggleFullscreen() {}
            override fun hideControls() {}
            /**
             * This callback carries the current playback position, which onSeekBarUpdated writes
             * to the bar and the label.
             */
            override fun setResizeMode(mode: Int) {
                onSeekBarUpdated(mode)
            }

            override fun release() {
                showPlayIcon()
            }

            /**
             * On end, the bar and label are reset to zero and the helper's player is cleared, so
             * the next play starts from a fresh player.
             */
            override fun onPlaybackEnded() {
                showPlayIcon()
                val activitySeekBar: AppCompatSeekBar? = view?.findViewById(ViewIds.sb_live_progress)
                activitySeekBar?.progress = 0
                val activityfi_duration: MTextViewBold? = view?.findViewById(ViewIds.tv_live_time)
                activityfi_duration?.text = AgeFormatter.formatTime(0L)
                playerHelper.clearPlayer()
            }

            override fun prepare() {}

            override fun seekToPosition(position: Int) {}
            override fun onTimelineChanged(media: Any, reason: Int) {
                showPauseIcon()
            }

            /**
             * The state value is used as the total length; for 240 the bar max becomes 240 and the
             * label shows formatTime(240000L). Any exception is printed rather than thrown out of
             * the callback.
             */
            override fun onPlaybackStateChanged(state: Int) {
                duration = state
                try {
                    val activitySeekBar: AppCompatSeekBar? = view?.findViewById(ViewIds.sb_live_progress)
                    activitySeekBar?.max = duration
                    val activityfi_duration: MTextViewBold? = view?.findViewById(ViewIds.tv_live_time)
                    activityfi_duration?.text = AgeFormatter.formatTime(duration * 1000L)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun getPlayerView(): com.google.android.exoplayer2.ui.PlayerView? {
                return null
            }
        }
    }

    private fun createSeekBarListener(): SeekBar.OnSeekBarChangeListener {
        return object : SeekBar.OnSeekBarChangeListener {
            /**
             * Every change is forwarded with its fromUser flag, including changes the code makes
             * itself in onSeekBarUpdated, and the helper receives that flag with the value.
             */
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                playerHelper.seekToProgress(fromUser, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
    }

    private fun onSeekBarUpdated(progressx: Int) {
        Log.i("ExoPlayerHandler", "onSeekBarUpdated: $progressx")
        // For example, 75 sets the bar to 75 and the label to formatTime(75000L), while -1 resets
        // both to zero.
        progress = if (progressx == -1) {
            0
        } else {
            progressx
        }
        val activitySeekBar: AppCompatSeekBar? = view?.findViewById(ViewIds.sb_live_progress)
        activitySeekBar?.progress = progress
        val activityfi_duration: MTextViewBold? = view?.findViewById(ViewIds.tv_live_time)
        activityfi_duration?.text = AgeFormatter.formatTime(progress * 1000L)
    }


    /**
     * Pausing calls stop on the helper, and the tag switch lets the next click call startPlayer.
     */
    private fun pausePlayer() {
        playerHelper.stop()
        showPlayIcon()
    }

    private fun startPlayer() {
        playerHelper.play()
        showPauseIcon()
    }

    // The tag tells the click handler which state the button shows: "puase" while playing, "play" while paused
    private fun showPauseIcon() {
        view?.findViewById<ImageView>(ViewIds.img_live_play)?.tag = "puase"
        view?.findViewById<AppCompatImageView>(ViewIds.img_live_play)
            ?.setImageResource(DrawableIds.ic_pause)
    }

    private fun showPlayIcon() {
        view?.findViewById<ImageView>(ViewIds.img_live_play)?.tag = "play"
        view?.findViewById<AppCompatImageView>(ViewIds.img_live_play)?.setImageResource(DrawableIds.ic_play)
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_live_player
    }

    /**
     * readArguments must run before the title is shown and before createPlayer, which uses title2
     * and link. Releasing first stops any playback left from an earlier player before a new one is
     * built.
     */
    override fun onInitView(view: Bundle?) {
        readArguments()
        val activityfi_text: MTextViewBold = requireView().findViewById(ViewIds.tv_live_title)
        activityfi_text.text = title2
        MediaPlaybackHelper.release()
        requireView().findViewById<AppCompatImageView>(ViewIds.img_live_play).setOnClickListener {
            when {
                (requireView().findViewById<ImageView>(ViewIds.img_live_play)?.tag ?: throw NullPointerException()) == "puase" -> {
                    pausePlayer()
                }
                (requireView().findViewById<ImageView>(ViewIds.img_live_play)?.tag ?: throw NullPointerException()) == "play" -> {
                    startPlayer()

                }
            }
        }
        createPlayer(title2,link)

    }


}
