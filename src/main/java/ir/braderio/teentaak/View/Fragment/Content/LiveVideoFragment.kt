/*
 * Plays an event's video without on-screen controls. newInstance stores the EventItem in the
 * arguments Bundle under "key_data", and onInitView reads it back and passes its link to an
 * ExoVideoPlayer bound to the player view. The pause, resume and view-destroy callbacks then act
 * on that same player, which onInitView must have set up first.
 */
package ir.braderio.teentaak.View.Fragment.Content

import android.os.Bundle
import com.google.android.exoplayer2.ui.PlayerView as SimpleExoPlayerView
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Service.exoplayer.ExoVideoPlayer
import ir.braderio.teentaak.Model.EventItem
import app.main.LayoutIds
import app.main.ViewIds

class LiveVideoFragment : BaseFragment() {
    private lateinit var eventHandler: EventItem

    companion object {
        fun newInstance(m: EventItem): LiveVideoFragment {
            val b = Bundle()
            b.putSerializable("key_data", m)
            val f = LiveVideoFragment()
            f.arguments = b
            return f
        }
    }

    private fun readArguments() {
        val b = arguments
        if (b != null) {
            eventHandler = b.getSerializable("key_data") as EventItem
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_live_video
    }

    override fun onInitView(inflater: Bundle?) {
        readArguments()

        // Controls are turned off on the view itself, before the player wraps it, so the stream
        // shows no seek or pause UI.
        view!!.findViewById<SimpleExoPlayerView>(ViewIds.live_ziarat_full).useController = false
        val player = ExoVideoPlayer(requireContext(), view!!.findViewById(ViewIds.live_ziarat_full))
        player.playMedia(1, eventHandler.link!!)
        mExoVideoPlayer = player
    }

    private lateinit var mExoVideoPlayer: ExoVideoPlayer
    override fun onDestroyView() {
        super.onDestroyView()
        // Errors from release are printed instead of thrown, so the view still finishes tearing
        // down.
        try {
            mExoVideoPlayer.release()
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        mExoVideoPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        mExoVideoPlayer.resume()
    }


}
