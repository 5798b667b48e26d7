/*
 * Tests the lessons tab of a course page: openLessons clears a static audio connection, opens a
 * course card and the second tab, and returns that fragment's view. The video test sets Wi-Fi as
 * the active network and a fixed 120 s media length, then drives the video player's engine by
 * hand: it hands over a surface, waits for the prepared or playing state, pauses and completes,
 * checking the course/play requests for file 811 after each step. The audio test sets up
 * MediaPlayerService with Robolectric and binds the app to it, then reads its playlist and the
 * ExoPlayer position after a seek.
 */
package app.education

import android.content.ComponentName
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import app.main.StringIds
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import cn.jzvd.JZMediaInterface
import cn.jzvd.JZMediaSystemEvents
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import ir.braderio.teentaak.Controller.Service.exoplayer.MediaPlaybackHelper
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaItem
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaPlayerService
import ir.braderio.teentaak.View.Fragment.Content.education.CoursePageFragment
import ir.braderio.teentaak.View.Fragment.Content.education.CoursePlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

/** A course's lessons tab: its topics, lessons and files; a file plays in the video or audio player. */
@RunWith(RobolectricTestRunner::class)
class CoursePlayerTest {

    /** Opens the home's [index]th course, its lessons tab and its first topic; returns the tab's view. */
    private fun openLessons(host: AppHost, index: Int): android.view.View {
        // The audio player's connection is kept in a static field; a new app starts without one.
        ReflectionHelpers.setStaticField(MediaPlaybackHelper::class.java, "loader", null)
        host.launch()
        EduHosts.tap(host, ViewIds.courseCardLayout, index)
        assertTrue(MainScreenTest.shown(host) is CoursePageFragment)
        EduHosts.tab(host, ViewIds.tab_layout, 1)
        return EduHosts.fragment(host, CoursePlayerFragment::class.java).requireView()
    }

    @Test
    fun videoLessonPlaysInTheVideoPlayerAndLogsProgress() {
        // Every media source reports 120 000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(120_000, 0) }
        EduHosts.host("edu-course").use { host ->
            // On Wi-Fi the video player plays without first asking about mobile data.
            shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
            )
            val tab = openLessons(host, 3)
            val texts = EduHosts.texts(host, tab)
            // The tab shows its counts, the topic and lesson names and both file names.
            for (text in listOf("1/1", "4 " + host.app.getString(StringIds.medias), "Basics", "Lesson one", "Clip", "Song"))
                assertTrue("$text in $texts", texts.contains(text))
            // The topic's header folds its lessons away and back.
            EduHosts.tap(host, ViewIds.rl_topic, root = tab)
            // Folding hides the lesson; the second tap unfolds it so the file rows can be tapped.
            assertFalse(EduHosts.texts(host, tab).contains("Lesson one"))
            EduHosts.tap(host, ViewIds.rl_topic, root = tab)

            EduHosts.tap(host, ViewIds.ll_file, 0, tab)
            // The header of the playing lesson joins the lesson name and the file name.
            assertTrue(EduHosts.texts(host, tab).any { it.startsWith("Lesson one") && it.endsWith("Clip") })
            val video = tab.findViewById<JzvdStd>(ViewIds.media_lesson)
            assertTrue(MainScreenTest.visible(host, ViewIds.cv_course_media))
            assertEquals(host.server.baseUrl.replace("127.0.0.1", "localhost") + "media/clip.mp4", video.jzDataSource.currentUrl.toString())
            // The video is set to begin 3 000 ms in.
            assertEquals(3000L, video.seekToInAdvance)

            // The player reports a pause, then the lesson's end: each is logged for the file.
            // The display hands the player its surface; the player prepares the lesson and starts.
            val engine = Jzvd.CURRENT_JZVD.mediaInterface as JZMediaSystemEvents
            // SAVED_SURFACE is static; clearing it makes the player take the surface given on the
            // next line.
            JZMediaInterface.SAVED_SURFACE = null
            engine.onSurfaceTextureAvailable(SurfaceTexture(0), 640, 360)
            // Idles the main looper and sleeps 25 ms, up to 200 times (about 5 s), until the
            // player is prepared or playing.
            for (i in 0 until 200) {
                if (video.state == Jzvd.STATE_PREPARED || video.state == Jzvd.STATE_PLAYING) break
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(25)
            }
            assertTrue("state ${video.state}", video.state == Jzvd.STATE_PREPARED || video.state == Jzvd.STATE_PLAYING)
            engine.pause()
            EduHosts.settle(host)
            // (The event bus is one for the whole test run: screens of earlier tests report their own files.)
            val paused = host.server.received.filter { it.path == "course/play" && it.fields["file"] == "811" }
            // A pause logs progress for the file, never the value 100.
            assertTrue(paused.map { it.fields }.toString(), paused.isNotEmpty() && paused.none { it.fields["value"] == "100" })
            engine.onCompletion(MediaPlayer())
            EduHosts.settle(host)
            val plays = host.server.received.filter { it.path == "course/play" && it.fields["file"] == "811" }
            // Only requests after the pause ones are searched for 100, so the completion itself
            // must add it.
            assertTrue(plays.map { it.fields }.toString(), plays.drop(paused.size).any { it.fields["value"] == "100" })
        }
    }

    @Test
    fun audioLessonPlaysThroughTheAudioPlayerAndSeeks() {
        EduHosts.host("edu-course").use { host ->
            ReflectionHelpers.setField(
                shadowOf(host.app.getSystemService(TelephonyManager::class.java)), "incomingPhoneNumber", "",
            )
            // Robolectric creates the service, and its binder is registered so the app's
            // bindService connects to this very instance, whose fields the test reads.
            val service = Robolectric.setupService(MediaPlayerService::class.java)
            shadowOf(host.app).setComponentNameAndServiceForBindService(
                ComponentName(host.app, MediaPlayerService::class.java),
                service.onBind(Intent(host.app, MediaPlayerService::class.java)),
            )
            val tab = openLessons(host, 3)
            EduHosts.tap(host, ViewIds.ll_file, 1, tab)
            assertTrue(MainScreenTest.visible(host, ViewIds.ll_sound_player))
            // The playlist and the player are private fields of the service, read through
            // reflection.
            val playlist = ReflectionHelpers.getField<List<Any>>(service, "playlist")
            assertEquals(host.server.baseUrl.replace("127.0.0.1", "localhost") + "media/song.mp3",
                (playlist.single() as MediaItem).uri.toString())

            // The user drags the seek bar to 30 s: the player seeks there.
            val bar = tab.findViewById<AppCompatSeekBar>(ViewIds.seekPlayer)
            val listener = ReflectionHelpers.getField<SeekBar.OnSeekBarChangeListener>(bar, "mOnSeekBarChangeListener")
            // The bar counts in seconds: progress 30 must seek to 30 000 ms.
            listener.onProgressChanged(bar, 30, true)
            EduHosts.settle(host)
            val player = ReflectionHelpers.getField<com.google.android.exoplayer2.Player>(service, "exoPlayer")
            assertEquals(30_000L, player.currentPosition)
        }
    }

    /**
     * On the third card's course the user is not registered: tapping a file shows a message and no
     * play is logged.
     */
    @Test
    fun unregisteredUserGetsAMessageInsteadOfTheLesson() {
        EduHosts.host("edu-course").use { host ->
            val tab = openLessons(host, 2)
            EduHosts.tap(host, ViewIds.ll_file, 0, tab)
            assertTrue(EduHosts.dialogTexts().contains(host.app.getString(StringIds.msg_not_register_in_course)))
            assertTrue(host.server.received.none { it.path == "course/play" })
        }
    }
}
