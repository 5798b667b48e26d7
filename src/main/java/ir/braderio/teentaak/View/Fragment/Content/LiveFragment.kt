/*
 * Plays a live video stream from the event passed in and lets the user record a voice clip of up
 * to twenty seconds, which is then uploaded. newInstance puts the event into the arguments, and
 * onInitView reads it, sets up the recorder and its callbacks, and starts playback. Tapping the
 * record button asks for permissions, toggles recording and starts a 10 ms polling loop that ends
 * the take once the chronometer passes 20 seconds. When the file callback receives a file, its
 * name is uploaded as multipart data and the server's answer is shown in a dialog.
 */
package ir.braderio.teentaak.View.Fragment.Content

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import androidx.appcompat.widget.AppCompatImageView
import app.main.AppConfig
import app.main.R.style as StyleIds
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.getVoiceFile
import audio.record.manager.core.RecordHelper
import com.google.android.exoplayer2.ui.PlayerView as SimpleExoPlayerView
import com.google.gson.JsonObject
import com.zlw.main.recorderlib.recorder.a.a_2
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.ProgressRequestBody
import ir.braderio.teentaak.Controller.Core.ProgressRequestBody.ProgressListener
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Controller.Service.exoplayer.ExoVideoPlayer
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.AudioView
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class LiveFragment : BaseFragment(), ProgressListener {
    /**
     * isRecording is true while a take is running; it is read by both the button toggle and the
     * timer loop.
     */
    private var isRecording = false
    /**
     * When true, the next tap resumes the recorder instead of calling start and resetting the
     * chronometer.
     */
    private var isPaused = false
    /**
     * Carries the timer loop's repeated posts; they are removed only in onDestroyView.
     */
    private val handler = Handler()
    private lateinit var mExoVideoPlayer: ExoVideoPlayer
    /**
     * One shared recorder instance, configured in setupRecorder before any start call.
     */
    private val recorder = RecordHelper.getInstance()

    /**
     * Polls the chronometer to enforce the recording limit, and uses view?. so it does nothing
     * once the view is gone.
     */
    private val timerRunnable = object : Runnable {
        override fun run() {
            view?.findViewById<Chronometer>(ViewIds.chronometer)?.let { chronometer ->
                val elapsedMillis = SystemClock.elapsedRealtime() - chronometer.base
                // Elapsed time is measured from the base set when recording started; at 20001 ms
                // with isRecording true, the take is stopped through resetRecording.
                if (isRecording && elapsedMillis > 20000) { // 20 seconds
                    resetRecording()
                }
            }
            // Reposts itself every 10 ms, whether recording or not, until onDestroyView removes
            // it.
            handler.postDelayed(this, 10)
        }
    }


    /**
     * Chooses between pausing, resuming or a fresh start from the two flags, then updates the
     * button icon to match.
     */
    private fun toggleRecording() {
        if (isRecording) {
            recorder.pause()
            view!!.findViewById<AppCompatImageView>(ViewIds.record_button).setImageResource(DrawableIds.ic_record)
            isPaused = true
            isRecording = false
            resetRecording()
        } else {
            if (isPaused) {
                recorder.resume()
                view!!.findViewById<AppCompatImageView>(ViewIds.record_button).setImageResource(DrawableIds.ic_record)
            } else {
                recorder.start()
                // Setting base before start makes the chronometer count from zero and gives the
                // timer loop its reference point.
                view!!.findViewById<Chronometer>(ViewIds.chronometer).base = SystemClock.elapsedRealtime()
                view!!.findViewById<Chronometer>(ViewIds.chronometer).start()
                view!!.findViewById<AppCompatImageView>(ViewIds.record_button).setImageResource(DrawableIds.ic_recording)
            }
            isRecording = true
        }
    }

    /**
     * Stops the recorder and chronometer and clears both flags, so the next tap takes the
     * fresh-start branch with a new chronometer base.
     */
    private fun resetRecording() {

        view!!.findViewById<AppCompatImageView>(ViewIds.record_button).setImageResource(DrawableIds.ic_record)
        view!!.findViewById<Chronometer>(ViewIds.chronometer).stop()
        recorder.stop()
        isPaused = false
        isRecording = false
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_live
    }

    companion object {

        private const val KEY_DATA = "key_data"
        /**
         * The event goes in as a Serializable under KEY_DATA, so it survives the fragment being
         * recreated from its arguments.
         */
        fun newInstance(eventItem: EventHandler): LiveFragment {
            val b = Bundle()
            b.putSerializable(KEY_DATA, eventItem)
            val f = LiveFragment()
            f.arguments = b
            return f
        }

    }

    /**
     * Set only when arguments exist; onInitView reads its link, so a fragment built without
     * newInstance fails there with an uninitialized-property error.
     */
    private lateinit var eventHandler: EventHandler

    private fun loadArguments() {
        val b = arguments
        if (b != null) {
            eventHandler = b.getSerializable(KEY_DATA) as EventHandler
        }

    }

    /**
     * Needs the view, so it is called from onInitView; init runs before format and directory are
     * set.
     */
    private fun setupRecorder() {
        recorder.init(MApp.getApp(), AgeFormatter.getRecordDir())
        recorder.setFormat(a_2.MP3)
        recorder.setDirectory(AppConfig.voiceDir)
        // Only the first style is changed; the view's current down style is passed back unchanged.
        view!!.findViewById<AudioView>(ViewIds.audioView).setStyle(
            AudioView.ShowStyle.getStyle("STYLE_HOLLOW_LUMP"),
            view!!.findViewById<AudioView>(ViewIds.audioView).downStyle
        )


        setupRecorderCallbacks()
    }

    private fun setupRecorderCallbacks() {
        recorder.setStateListener(RecordStateListener())
        recorder.setVolumeCallback(VolumeCallback)
        // The file-callback override takes just the file name and uploads it; any exception from
        // the upload setup is printed, not rethrown.
        recorder.setFileCallback(object : com.zlw.main.recorderlib.recorder.c.c {
            override fun a(file: File) {
                try {
                    // Keeps the name after the last "/": "/storage/Voice/x.mp3" becomes "x.mp3",
                    // which getVoiceFile finds again in the voice folder the recorder writes to.
                    val path = file.absolutePath.substring(
                        file.absolutePath.lastIndexOf(
                            "/"
                        ) + 1
                    )
                    sendVoice(path)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Each wave data array is forwarded to the AudioView for drawing.
        recorder.setWaveCallback(object : com.zlw.main.recorderlib.recorder.c.b {
            override fun a(data: ByteArray) {
                view?.findViewById<AudioView>(ViewIds.audioView)?.setWaveData(data)
            }
        })

    }


    /**
     * loadArguments must run first, because playMedia below reads eventHandler.link.
     */
    override fun onInitView(p: Bundle?) {
        loadArguments()
        setupRecorder()
        view!!.findViewById<View>(ViewIds.record_button).setOnClickListener {
            requestPermissionsAndRecord()
        }
        // Fixed text showing the 20-second limit that timerRunnable enforces.
        view!!.findViewById<Chronometer>(ViewIds.chronometer_limit).setText("00:20")
        view!!.findViewById<SimpleExoPlayerView>(ViewIds.live_ziarat).useController = false
        mExoVideoPlayer =
            ExoVideoPlayer(requireContext(), view!!.findViewById<SimpleExoPlayerView>(ViewIds.live_ziarat))
        // The !! throws if the event has no link.
        mExoVideoPlayer.playMedia(1, eventHandler.link!!)
    }

    /**
     * Storage read, storage write and audio recording are requested together; only a finished
     * check starts recording.
     */
    fun requestPermissionsAndRecord() {
        val mPermissionList: ArrayList<PermissionItem> = ArrayList()
        mPermissionList.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(StringIds.permission_storage),
                DrawableIds.ic_storage
            )
        )
        mPermissionList.add(
            PermissionItem(
                Manifest.permission.READ_EXTERNAL_STORAGE, getString(StringIds.permission_storage),
                DrawableIds.ic_storage
            )
        )
        mPermissionList.add(
            PermissionItem(
                Manifest.permission.RECORD_AUDIO,
                getString(StringIds.permission_record_audio),
                DrawableIds.ic_microphone
            )
        )
        MPermission.create(requireActivity())
            .title(getString(StringIds.permission_title))
            .permissions(mPermissionList)
            .msg(getString(StringIds.permission_message))
            .animStyle(StyleIds.PermissionAnimStyle)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                // Starts the polling loop on every completed check; onClose, onDeny and
                // onGuarantee do nothing.
                override fun onFinish() {
                    toggleRecording()
                    timerRunnable.run()

                }

                override fun onDeny(permission: String, position: Int) {


                }

                override fun onGuarantee(permission: String, position: Int) {
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Catches failures such as mExoVideoPlayer never being initialized when onInitView did not
        // run.
        try {
            handler.removeCallbacks(timerRunnable)
            mExoVideoPlayer.release()
            recorder.stop()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The player follows the fragment lifecycle: it pauses here and resumes in onResume.
     */
    override fun onPause() {
        super.onPause()
        mExoVideoPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        mExoVideoPlayer.resume()

    }

    /**
     * path is a bare file name that getVoiceFile resolves; the body reports upload progress back
     * to onProgress.
     */
    private fun sendVoice(path: String) {
        val requestFile = ProgressRequestBody(getVoiceFile(path), this)
        // Sent as form field "file", with the file name as the filename.
        val body = MultipartBody.Part.createFormData(
            "file",
            path,
            requestFile
        )
        // A second form part is sent next to the file.
        val text = RequestBody.create(MultipartBody.FORM, "")

        val service = ApiClient.getApiService()
        service.sendVoice(
            text, body
        ).enqueue(object : Callback<JsonObject> {

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Returns without a message if the fragment is no longer attached to an activity.
                val act = activity ?: return
                Utils.showMessage(
                    act,
                    act.getString(StringIds.server_error),
                    "",
                    act.getString(StringIds.ok)
                )

            }

            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                val act = activity ?: return
                // A response that failed or has an empty body shows the server error message.
                if (response.isSuccessful && response.body() != null) {
                    // A parsed status of 1 counts as success; any other status shows the error
                    // message taken from the body.
                    if (response.body()!!.parseCheck().status == 1) {
                        Utils.showMessage(
                            act,
                            act.getString(StringIds.msg_send_voice_success),
                            "",
                            act.getString(StringIds.ok)
                        )
                    } else {
                        Utils.showMessage(
                            act,
                            "${response.body()!!.getErrors().message}",
                            "",
                            act.getString(StringIds.ok)
                        )
                    }
                } else {
                    Utils.showMessage(
                        act,
                        act.getString(StringIds.server_error),
                        "",
                        act.getString(StringIds.ok)
                    )
                }

            }
        })
    }

    /**
     * Upload progress is received here but not shown.
     */
    override fun onProgress(progress: Int) {

    }
}
