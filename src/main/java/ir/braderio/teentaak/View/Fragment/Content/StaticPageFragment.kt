/*
 * Loads an event's static page over Retrofit, shows its HTML in a WebView with a right-to-left
 * style and a bundled font, and plays the first audio/mpeg gallery file in a MediaPlayer. The
 * fragment is its own Callback, so the call enqueued by loadStaticPage returns to onResponse or
 * onFailure, and both failure paths offer a retry that calls loadStaticPage again. A Handler
 * runnable polls the player every 10 ms to move the seek bar and the time labels. The nullable
 * mediaPlayer field is shared by preparePlayer, the runnable, the seek listener, the play button
 * and both teardown methods.
 */
package ir.braderio.teentaak.View.Fragment.Content

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Extention.parseMessage
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.StaticPage
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.MediaFile
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StaticPageFragment : BaseFragment(), Callback<JsonObject> {
    private lateinit var eventHandler: EventItem

    companion object {
        fun newInstance(m: EventItem): StaticPageFragment {
            val b = Bundle()
            b.putSerializable("key_data", m)
            val f = StaticPageFragment()
            f.arguments = b
            return f
        }
    }

    private fun loadStaticPage() {
        // The page id comes from eventHandler.pages, so readArguments must run before this.
        val call = ApiProvider.ApiClient.getApiService().getStaticPage(eventHandler.pages)
        call.enqueue(this)
    }


    /**
     * Restores the EventItem that newInstance stored under the same "key_data" key.
     */
    private fun readArguments() {
        val b = arguments
        if (b != null) {
            eventHandler = b.getSerializable("key_data") as EventItem
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_static_page
    }


    override fun onInitView(inflater: Bundle?) {
        readArguments()

        loadStaticPage()

        // The tag "puase" marks a playing player, "play" a paused one
        view!!.findViewById<AppCompatImageView>(ViewIds.imv_player).setOnClickListener {
            val v = view!!.findViewById<AppCompatImageView>(ViewIds.imv_player)
            if (v.tag.equals("puase")) {
                pausePlayer()

                // The tag flips so the next click takes the other branch, and the icon shows what
                // that next click will do.
                v.tag = "play"
                v.setImageResource(DrawableIds.ic_play)
            } else if (v.tag.equals("play")) {
                startPlayer()
                v.tag = "puase"
                v.setImageResource(DrawableIds.ic_pause)
            }
        }

    }

    /**
     * Null until preparePlayer builds one, and null again after each release.
     */
    private var mediaPlayer: MediaPlayer? = null


    private fun startPlayer() {
        mediaPlayer?.start()
    }

    /**
     * Any earlier player is released first, so at most one MediaPlayer is held. Preparation runs
     * asynchronously, so playback and the progress loop start only in the prepared listener. If
     * setDataSource throws an IOException, the new player is released and the field is left null,
     * and onResponse then hides the bar.
     */
    private fun preparePlayer(uri: Uri) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                mediaPlayer = null

            }
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setDataSource(requireContext(), uri)
            mediaPlayer!!.prepareAsync()
            mediaPlayer!!.setOnPreparedListener { mp ->
                mp!!.start()
                // Starts the polling loop, which from then on reschedules itself.
                progressRunnable.run()

            }
        } catch (e: IOException) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }


    private fun pausePlayer() {
        mediaPlayer?.let { m ->
            m.pause()
        }
    }

    /**
     * Built with the looper of the thread that constructs the fragment, so posted runs happen on
     * that thread.
     */
    private val handler = Handler()

    // Refreshes the seek bar and the time labels every 10 ms
    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                val m = mediaPlayer
                // With no player yet, the loop keeps polling instead of stopping.
                if (m == null) {
                    handler.postDelayed(this, 10)
                    return
                }
                // Duration and position are in milliseconds, so they map directly onto the seek
                // bar and onto seekTo. For example, a 180000 ms track gives a max of 180000, and a
                // drag to 90000 seeks to the middle.
                val dur: Int = m.duration
                view!!.findViewById<AppCompatSeekBar>(ViewIds.seekbar_music).max = dur
                view!!.findViewById<MTextView>(ViewIds.txt_duration).text = AgeFormatter.formatTime(dur)
                val pos: Int = mediaPlayer!!.currentPosition
                view!!.findViewById<AppCompatSeekBar>(ViewIds.seekbar_music).progress = pos
                view!!.findViewById<MTextView>(ViewIds.txt_position).text = AgeFormatter.formatTime(pos)
                view!!.findViewById<AppCompatSeekBar>(ViewIds.seekbar_music).setOnSeekBarChangeListener(object :
                    SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // Progress set by this loop also fires the listener, with fromUser false,
                        // so only real drags seek.
                        if (fromUser) {
                            mediaPlayer?.seekTo(progress)
                        }

                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                    }

                })
                // The next run is posted only when this one succeeds. An exception ends the loop,
                // because the catch block posts nothing.
                handler.postDelayed(this, 10)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Both teardown paths set the field to null after release, so whichever runs second finds
        // null and skips.
        if (mediaPlayer != null) {
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (mediaPlayer != null) {
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null

        }
        // Removes the pending poll so the loop ends along with the view.
        handler.removeCallbacks(progressRunnable)
    }

    /**
     * Filled in onResponse with the gallery's audio/mpeg items, and only the first of them is
     * played.
     */
    private var musicList = ArrayList<MediaFile>()

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // The call can finish after the view is gone. Otherwise the progress view is hidden and a
        // retry screen is shown in the main container.
        if (view == null) return
        Utils.show(false, view!!.findViewById(ViewIds.pv_static))
        MainViewHolder.instance.containerId.let {
            ErrorFragment.show(
                it, requireActivity(), getString(StringIds.connection_error_message)
            ) { loadStaticPage() }
        }
    }

    override fun onResponse(
        call: Call<JsonObject>,
        response: Response<JsonObject>,
    ) {
        // A non-successful response or an empty body leads to no action here.
        if (response.isSuccessful && response.body() != null) {
            try {

                Utils.show(false, view!!.findViewById(ViewIds.pv_static))
                val objectResponse =
                    response.body()
                val flag = objectResponse!!.parseCheck().status
                // A status of 1 means success. Any other or missing status shows the server's
                // message in a dialog.
                if (flag != null && flag == 1) {
                    val data = objectResponse.getData()
                    val file = ExpensiveObject.mGson.fromJson(data, StaticPage::class.java)
                    // Wraps the content in a page that loads the font from the app's assets and
                    // sets the text justified and right to left.
                    val str = "<html>" +
                            "<head>" +
                            "<style type=\"text/css\">" +
                            "@font-face {" +
                            "font-family: MyFont;" +
                            "src: url(\"file:///android_asset/Fonts/sh_normal.ttf\")" +
                            "}" +
                            "body {" +
                            "font-family: MyFont;" +
                            "font-size: medium;" +
                            "text-align: justify;" +
                            "direction:rtl" +
                            "}" +
                            "</style>" +
                            "</head>" +
                            "<body>" + file.content + "</body>" +
                            "</html>"




                    // The base URL and the history URL are both left empty, because the font is
                    // referenced by an absolute android_asset URL.
                    view!!.findViewById<WebView>(ViewIds.web_static).loadDataWithBaseURL(
                        "",
                        str,
                        "text/html",
                        "UTF-8",
                        ""
                    )
                    view!!.findViewById<MTextView>(ViewIds.txt_title).text = file.title!!
                    // A gallery without an audio/mpeg item hides the player bar instead.
                    if (file!!.gallery.size > 0) {

                        val b = file!!.gallery.size
                        for (i in 0 until b) {

                            // Matching is by prefix, so a type such as "audio/mpeg3" is collected
                            // too.
                            if (file!!.gallery[i].type.startsWith("audio/mpeg")) {
                                musicList.add(file!!.gallery[i])
                            }
                        }
                        // A gallery with no audio items hides the player bar but still reaches the
                        // firstOrNull lookup, which yields null and skips playback.
                        if (musicList.isEmpty()) Utils.show(false, view!!.findViewById<LinearLayout>(ViewIds.ll_seekbar))
                        val m = musicList.firstOrNull()?.file
                        m?.let {
                            val uri = Uri.parse(m)

                            preparePlayer(uri)
                            // A player that could not be set up hides the bar, as a page
                            // without audio does.
                            if (mediaPlayer == null) Utils.show(false, view!!.findViewById<LinearLayout>(ViewIds.ll_seekbar))

                            // The pause icon and "puase" tag are set at once, to match the
                            // autoplay that starts in the prepared listener.
                            view!!.findViewById<AppCompatImageView>(ViewIds.imv_player).apply {
                                tag = "puase"
                                setImageResource(DrawableIds.ic_pause)

                            }


                        }

                    } else {
                        Utils.show(false, view!!.findViewById<LinearLayout>(ViewIds.ll_seekbar))

                    }

                } else {
                    Utils.showMessage(
                        requireActivity(),
                        objectResponse.parseMessage().message.toString(),
                        "",
                        getString(StringIds.ok)
                    )
                }
            } catch (e: Exception) {
                // Any exception while parsing or binding shows the same retry screen as a network
                // failure, but only while the view still exists.
                if (view != null) {
                    MainViewHolder.instance.containerId.let {
                        ErrorFragment.show(
                            it, requireActivity(), getString(StringIds.connection_error_message)
                        ) { loadStaticPage() }
                    }
                }
            }
        }

    }
}
