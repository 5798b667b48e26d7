/*
 * Plays one media item, named by intent extras, in a PlayerView and switches between portrait and
 * landscape fullscreen. onCreate restores the saved window, position and fullscreen flag before
 * initPlayer builds the layout, sets the button icon, creates the ExoVideoPlayer and seeks. The
 * pause, resume and destroy callbacks forward to the player. onSaveInstanceState writes the
 * current window, position and flag under the same three keys that restoreState reads, and launch
 * is the entry point that fills the extras.
 */
package ir.braderio.teentaak.View.Activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ui.PlayerView
import ir.braderio.teentaak.Controller.Service.exoplayer.ExoVideoPlayer
import ir.norsabex.lib.View.StatusBarUtil
import app.main.ColorRes
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.ViewIds

class VideoPlayerActivity : AppCompatActivity() {

    private var fullscreenDialog: Dialog? = null
    private lateinit var videoPlayer: ExoVideoPlayer
    /**
     * The same keys are used to save and to restore state, so renaming one breaks restoring.
     */
    private val resumeWindowKey = "resumeWindow"
    private val resumePositionKey = "resumePosition"
    private val fullscreenKey = "playerFullscreen"
    /**
     * Starts true; setupFullscreenButton shows the icon that matches it, restored or not.
     */
    private var isFullscreen = true
    private var resumeWindow = 0
    /**
     * A value of zero, the default when there is no saved state, makes initPlayer skip the seek.
     */
    private var resumePosition = 0L
    private var data =""
    /**
     * Stays 1 only when the intent has no extras at all. A bundle without "key_id" gives 0.
     */
    private var itemId =1


    private fun exitFullscreen() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        isFullscreen = false
        fullscreenDialog?.dismiss()
        findViewById<ImageView>(ViewIds.fullscreen_icon).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                DrawableIds.ic_fullscreen
            )
        )

    }

    private fun readIntentExtras() {
        intent.extras?.let {
            data = it.getString("key_data", "")
            itemId = it.getInt("key_id")
        }
    }

    private fun setupTapListener() {
        findViewById<FrameLayout>(ViewIds.fullscreen_button).setOnClickListener {
            if (!isFullscreen) {
                enterFullscreen()
            } else {
                exitFullscreen()
            }
        }
    }

    private fun applyStatusBar() {
        StatusBarUtil.setColor(this, this.resources.getColor(ColorRes.status_bar), 0)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * The order matters here. Extras are read before playMedia, and setContentView comes before
     * any findViewById. The seek comes after playMedia, when the view can hold a player; if it
     * holds none, the seek is skipped. For example, a saved window 0 and position 45000 seeks 45
     * seconds in.
     */
    private fun initPlayer() {
        readIntentExtras()
        setContentView(LayoutIds.activity_video_player)
        applyStatusBar()
        setupFullscreenButton()
        videoPlayer = ExoVideoPlayer(this, findViewById(ViewIds.mSimpleExoPlayerView))
        videoPlayer.playMedia(itemId,data)
        if (resumePosition > 0) {
            findViewById<PlayerView>(ViewIds.mSimpleExoPlayerView).player?.seekTo(resumeWindow, resumePosition)
        }
    }

    /**
     * Runs before initPlayer so the restored fullscreen flag is in place when the UI is built and
     * the restored position is sought once the player starts.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            resumeWindow = it.getInt(resumeWindowKey)
            resumePosition = it.getLong(resumePositionKey)
            isFullscreen = it.getBoolean(fullscreenKey)
        }
    }

    /**
     * Locks the screen to landscape following the sensor, and shows the exit icon. exitFullscreen
     * reverses all three changes.
     */
    private fun enterFullscreen() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        findViewById<ImageView>(ViewIds.fullscreen_icon).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                DrawableIds.ic_fullscreen_exit
            )
        )
        isFullscreen = true
        fullscreenDialog?.show()
    }
    private fun setupFullscreenButton() {
        findViewById<ImageView>(ViewIds.fullscreen_icon).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                if (isFullscreen) DrawableIds.ic_fullscreen_exit else DrawableIds.ic_fullscreen
            )
        )
        setupTapListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreState(savedInstanceState)
        initPlayer()
    }

    /**
     * videoPlayer is assigned in initPlayer during onCreate, and it is released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoPlayer.release()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // When the view has no player, neither value is saved. On restore they read as 0 and 0L,
        // so playback starts without a seek.
        findViewById<PlayerView>(ViewIds.mSimpleExoPlayerView).player?.let {
            outState.putInt(resumeWindowKey, it.currentWindowIndex)
            outState.putLong(resumePositionKey, it.currentPosition)
        }
        outState.putBoolean(fullscreenKey, isFullscreen)
    }


    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows a context that is not an activity to start this screen.
         * title is stored under "key_data" and becomes data.
         */
        fun launch(mContext: Context, title: String, itemId: Int) {
            val mIntent = Intent(mContext, VideoPlayerActivity::class.java)
            mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mIntent.putExtra("key_data", title)
            mIntent.putExtra("key_id", itemId)
            mContext.startActivity(mIntent)
        }
    }
}
