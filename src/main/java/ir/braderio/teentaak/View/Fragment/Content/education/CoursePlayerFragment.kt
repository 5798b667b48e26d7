/*
 * Plays the lessons of a course inside a parent fragment that supplies the course, and reports how
 * far the user got. When the view is set up, the course's topics fill a list and the audio buttons
 * are wired. A file chosen later arrives as an EventBus ResponseData, which either starts the Jzvd
 * video view or hands a URL to MediaPlaybackHelper for audio. Audio progress comes back through
 * the PlayerControls listener into the shared currentPosition and duration fields, both in
 * seconds, which rewind and fast-forward read. Video pause and completion arrive as EventData and
 * are reported to EducationRepo as a percent and a number of seconds.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.core.main.R
import app.media.repository.AbrArvanRepo
import app.media.repository.EducationRepo
import app.settings.EventKeys
import cn.jzvd.EventData
import cn.jzvd.JZMediaSystemEvents
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.google.android.exoplayer2.ui.PlayerView
import ir.braderio.teentaak.Controller.Adapter.Education.CourseTopicAdapter
import ir.braderio.teentaak.View.Fragment.Content.education.CourseProvider as IDataCourseProvider
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Service.exoplayer.MediaPlaybackHelper
import ir.braderio.teentaak.Controller.Service.mediaplayer.PlaybackMediaType
import ir.braderio.teentaak.Controller.Service.mediaplayer.PlayerControls
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class CoursePlayerFragment : BaseFragment() {
    /**
     * Set in onAttach by casting the parent fragment, so this fragment must be hosted by a parent
     * that implements the provider, or the cast throws.
     */
    private lateinit var mCourseData: IDataCourseProvider
    private val courseRepository: AbrArvanRepo by inject()
    private val progressRepository: EducationRepo by inject()
    private var player: MediaPlaybackHelper? = null
    /**
     * Playback position of the audio track in whole seconds, updated by onSeekBarUpdated and read
     * by rewind, fastForward and startPlayback.
     */
    private var currentPosition = 0
    /**
     * Audio length in seconds as reported by onPlaybackStateChanged; it stays 0 until the player
     * reports it.
     */
    private var duration = 0
    /**
     * Created lazily by v and emptied in onDestroyView, so views from a destroyed hierarchy are
     * not handed out again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    companion object {

        fun newInstance(): CoursePlayerFragment {
            val args = Bundle()
            val fragment = CoursePlayerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_course_player
    }

    /**
     * readArguments runs before bindCourseData, and bindCourseData ends by wiring the audio
     * buttons, so the controls exist before any file event arrives.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        bindCourseData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mCourseData = parentFragment as IDataCourseProvider
    }

    private val adapter = MoreAdapter()


    /**
     * Fills the header counters and the topic list from the parent's course; getCourse, totalFile,
     * totalTopic and topics must all be non-null or the !! throws.
     */
    private fun bindCourseData() {
        val course = mCourseData.getCourse()!!
        // The media count is the file count multiplied by the topic count, for example 3 files and
        // 4 topics gives 12.
        val size = course.totalFile!!.toInt() * course.totalTopic!!.toInt()

        v<MTextViewBold>(R.id.tv_total_topic)!!.text = "${course.totalTopic}/${course.totalTopic}"
        v<MTextViewBold>(R.id.tv_total_course)!!.text = "$size ${getString(R.string.medias)}"
        v<RecyclerView>(R.id.rc_course_topic)!!.adapter = adapter
        v<RecyclerView>(R.id.rc_course_topic)!!.layoutManager =
            RtlGrid(requireContext(), orientation = RecyclerView.VERTICAL, columns = 1, stack = false)
        adapter.register(RegisterItem(R.layout.course_topic_layout, CourseTopicAdapter::class.java))
        adapter.startAnimPosition(1)
        // Clears any earlier rows before loading, so binding again after the view is recreated
        // does not duplicate the topics.
        adapter.removeAllData()
        adapter.loadData(course.topics!!)
        adapter.attachTo(v<RecyclerView>(R.id.rc_course_topic)!!)
        bindControls()
    }


    /**
     * Stops any video still held by Jzvd when the view goes away; an exception here is only
     * printed, so the view cache is still cleared afterwards.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            Jzvd.releaseAllVideos()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        clearViewCache()
    }


    /**
     * Handles only messages that start with EventKeys.fileDetail. Unregistered users get a dialog
     * instead of playback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(responseData: ResponseData) {
        val message = responseData.message.orEmpty()
        val file = responseData.courseFile
        val detail = responseData.courseTopicDetail
        if (message.startsWith(EventKeys.fileDetail)) {
            if (mCourseData.getCourse()!!.registered!!) {
                Utils.show(true, v<LinearLayout>(R.id.ll_course_player)!!)
                v<NestedScrollView>(R.id.nestedScrollView)!!.smoothScrollTo(0, 0)
                v<MTextViewBold>(R.id.tv_lesson_title)!!.text = "${detail!!.title}- در حال پخش ${file!!.title}"
                v<MTextView>(R.id.tv_lesson_description)!!.text = detail!!.description.toString()
                // Both players are released before the new file is set up, so a video and an audio
                // track never play at the same time.
                Jzvd.releaseAllVideos()
                currentLessonId = file!!.id.toString()
                MediaPlaybackHelper.release()
                player?.clearPlayer()
                // The file type decides the branch: a type beginning with "video" uses the Jzvd
                // view, and anything else, including a null type, uses the audio player.
                if (file.type.orEmpty().startsWith("video")) {
                    Utils.show(true, v<CardView>(R.id.cv_course_media)!!)
                    Utils.show(false, v<LinearLayout>(R.id.ll_sound_player)!!)
                    v<JzvdStd>(R.id.media_lesson)!!.posterImageView.setImageResource(R.drawable.poster)
                    v<JzvdStd>(R.id.media_lesson)!!.posterImageView.alpha = 0.5f
                    val streamingLink = DataLoader.getInstance().streamingMedia + file.file + "/playlist.m3u8"
                    v<JzvdStd>(R.id.media_lesson)!!.setUp(
                        file.file,
                        file.title
                        , 1, JZMediaSystemEvents::class.java
                    )
                    v<JzvdStd>(R.id.media_lesson)!!.startButton.performClick()
                    // lastSeen is in seconds and Jzvd expects milliseconds, so 90 becomes 90000
                    // and playback resumes there.
                    v<JzvdStd>(R.id.media_lesson)!!.seekToInAdvance = file.userLog!!.lastSeen!! * 1000L
                } else {
                    Utils.show(false, v<CardView>(R.id.cv_course_media)!!)
                    Utils.show(true, v<LinearLayout>(R.id.ll_sound_player)!!)
                    val streamingLink = DataLoader.getInstance().streamingMedia + file.file + "/playlist.m3u8"
                    var title = ""
                    if (file.title != null) {
                        title = file.title!!
                    }
                    // a direct file link wins over the streaming playlist
                    startPlayback(file.file ?: streamingLink, file.userLog!!.lastSeen!!, title, currentLessonId)
                }
            } else {
                Utils.showMessage(
                    requireContext(),
                    getString(R.string.msg_not_register_in_course),
                    "",
                    getString(R.string.ok)
                )
            }
        }
    }

    private var currentLessonId = "0"

    /**
     * Takes a position in milliseconds; the seek bar counts seconds, so 15000 ms sets the progress
     * to 15.
     */
    private fun seekTo(position: Long) {
        player?.seekTo(position)
        v<MTextView>(R.id.tvStart)?.text = AgeFormatter.formatTime(position)
        v<AppCompatSeekBar>(R.id.seekPlayer)?.progress = position.toInt() / 1000
    }

    private fun readArguments() {
        val arguments: Bundle? = arguments

    }

    /**
     * savedPosition is in seconds and is converted to milliseconds for the seek after playTrack
     * starts the track at currentPosition.
     */
    private fun startPlayback(audioUrl: String, savedPosition: Int, title: String, lessionId: String) {
        player = MediaPlaybackHelper.fromDetails(
            requireActivity(),
            PlaybackMediaType.TYPE_AUDIO_ONLINE,
            createPlayerListener(),
            title,
            "",
            audioUrl,
            "", lessionId
        )
        player?.playTrack(currentPosition)
        player?.seekTo(savedPosition * 1000L)
        // The seek bar listener is attached only once a track exists, so a drag before the first
        // audio file has no player to drive.
        v<AppCompatSeekBar>(R.id.seekPlayer)?.setOnSeekBarChangeListener(createSeekBarListener())

    }

    /**
     * Several callbacks are used for purposes other than their names: setResizeMode carries the
     * current position and onPlaybackStateChanged carries the duration, both in seconds.
     */
    private fun createPlayerListener(): PlayerControls {
        return object : PlayerControls {
            override fun getPlayerView(): PlayerView? {
                return null
            }

            override fun showControls() {
                player?.restart()
                showPauseIcon()
            }

            override fun hideControls() {
            }

            override fun setResizeMode(mode: Int) {
                onSeekBarUpdated(mode)
            }

            override fun prepare() {
            }

            override fun onPlaybackStateChanged(state: Int) {
                duration = state
                v<MTextView>(R.id.tvEnd)?.text =
                    AgeFormatter.formatTime(duration * 1000L)
                // The duration in seconds becomes the seek bar maximum, which matches the
                // seconds-based progress set by seekTo and onSeekBarUpdated.
                v<AppCompatSeekBar>(R.id.seekPlayer)?.max = duration
            }

            /**
             * Resets the bar and the start label to zero and frees the player, so the next play
             * needs a new file event.
             */
            override fun onPlaybackEnded() {
                showPlayIcon()
                v<AppCompatSeekBar>(R.id.seekPlayer)?.progress = 0
                v<MTextView>(R.id.tvStart)?.text = AgeFormatter.formatTime(0)
                player?.clearPlayer()
            }

            override fun onTimelineChanged(timeline: Any, reason: Int) {
                showPauseIcon()
            }

            override fun toggleFullscreen() {
            }

            override fun release() {
                showPlayIcon()
            }

            override fun seekToPosition(position: Int) {

            }
        }
    }

    /**
     * Reports video progress from the Jzvd view; message strings other than "pause" and "complete"
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(responseData: EventData) {
        val message = responseData.message
        if (message == "pause") {
            // A missing current video counts as 0, and milliseconds are turned into seconds.
            val currentPositionTime = (Jzvd.CURRENT_JZVD?.currentPositionWhenPlaying ?: 0L) / 1000
            val durationTime = (Jzvd.CURRENT_JZVD?.duration ?: 0L) / 1000
            var percent = 0
            // The zero check avoids dividing by zero; for example, 90 s watched of 360 s gives
            // 9000 / 360 = 25 percent.
            if (durationTime.toInt() != 0)
                percent = ((100 * currentPositionTime) / durationTime).toInt()
            reportProgress(currentLessonId, percent.toString(), "${currentPositionTime.toInt()}")
        } else if (message == "complete") {
            val durationTime = (Jzvd.CURRENT_JZVD?.duration ?: 0L) / 1000
            // Completion always reports 100 percent with the full length in seconds as the
            // position.
            reportProgress(currentLessonId, "100", "${durationTime.toInt()}")
        }
    }

    /**
     * The image tag records the state that togglePlayPause reads back, so the tag and the icon are
     * always set together.
     */
    private fun showPauseIcon() {
        v<AppCompatImageView>(R.id.imv_player_pause)?.tag = "pause"
        v<AppCompatImageView>(R.id.imv_player_pause)?.setImageResource(R.drawable.ic_pause)
    }

    private fun showPlayIcon() {
        v<AppCompatImageView>(R.id.imv_player_pause)?.tag = "play"
        v<AppCompatImageView>(R.id.imv_player_pause)?.setImageResource(R.drawable.ic_play)
    }


    private fun reportProgress(id: String, percent: String, sec: String) {
        progressRepository.logCoursePlay(id, percent, sec)
    }

    private fun onSeekBarUpdated(position: Int) {
        Log.i("ExoPlayerHandler", "onSeekBarUpdated: $position")
        // A position of -1 from the player is treated as the start of the track.
        currentPosition = if (position == -1) {
            0
        } else {
            position
        }
        v<AppCompatSeekBar>(R.id.seekPlayer)?.progress = currentPosition
        view?.findViewById<MTextView>(R.id.tvStart)?.text =
            AgeFormatter.formatTime(currentPosition.toLong() * 1000)
    }

    private fun createSeekBarListener(): SeekBar.OnSeekBarChangeListener {
        return object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                this@CoursePlayerFragment.player?.seekToProgress(fromUser, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        }
    }

    // Private methods for player controls
    private fun togglePlayPause() {
        // The icon tag holds the current state; a view with neither tag, such as before any track
        // has played, does nothing on click.
        if (v<AppCompatImageView>(R.id.imv_player_pause)!!.tag == "pause") {
            pausePlayback()
        } else if (v<AppCompatImageView>(R.id.imv_player_pause)!!.tag == "play") {
            resumePlayback()
        }
    }

    private fun pausePlayback() {
        player?.play()
        showPlayIcon()
    }

    private fun resumePlayback() {
        player?.play()
        showPauseIcon()
    }

    private fun rewind() {
        // Steps back five seconds from currentPosition, clamped at zero; at 3 s it seeks to 0, and
        // at 20 s it seeks to 15000 ms.
        if (currentPosition - 5L >= 0L) {
            seekTo((currentPosition - 5L) * 1000)
        } else {
            seekTo(0)
        }
    }

    private fun fastForward() {
        // Once within 5 seconds of the end, this restarts the player, seeks to the end and shows
        // the play icon.
        if (currentPosition + 5L <= duration) {
            // For example, at 20 s of 300 s this seeks to 25000 ms.
            seekTo((currentPosition + 5L) * 1000)
        } else {
            val end = duration * 1000L
            player?.restart()
            seekTo(end)
            showPlayIcon()
        }
    }

    private fun bindControls() {
        v<AppCompatImageView>(R.id.imv_player_pause)!!.setOnClickListener { togglePlayPause() }
        v<AppCompatImageView>(R.id.rightPlayerButton)!!.setOnClickListener { fastForward() }
        v<AppCompatImageView>(R.id.leftPlayerButton)!!.setOnClickListener { rewind() }
    }

    // Looks a view up once and keeps it until the view hierarchy is destroyed
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> v(id: Int): T? {
        // A missing id stores null, so it is looked up again on the next call rather than being
        // cached as absent.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var found = cache[id]
        if (found == null) {
            // Returns null before the view exists or after it is destroyed.
            val root = view ?: return null
            found = root.findViewById(id)
            cache[id] = found
        }
        return found as T?
    }

    private fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onPause() {
        super.onPause()
        // Registration spans onResume to onPause, so file and progress events are received only
        // while the fragment is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this);
    }
}
