/*
 * Uploads one picture or video, with a title, to the category of the EventItem argument. A picture
 * is picked through a bottom picker and a video through a content chooser. Each pick sets its own
 * field and clears the other, so one upload sends one kind. upload requires a pick and a title. It
 * then sends a picture in a single request, or sends the video to streaming first and, on success,
 * sends the returned id with the saved frame as the file. Every result goes through showResult,
 * which toggles the spinner and, on success, pops this page and posts a refresh event.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import app.data.common.CustomResult
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.main.data.repository.MediaRepository
import app.media.repository.StreamingRepo
import app.model.types.MediaType
import app.settings.EventKeys
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomPicker.TedBottomPicker
import ir.norsabex.lib.View.MEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.io.File
import java.io.IOException

/**
 * Sends a picture or a video of the user's to the tile's media category: pick one, give it a
 * title, send. A video goes to the streaming server first; its file id is then sent with a frame
 * of it as the thumbnail. Once the server has it, the screen closes and the user's media list is
 * told to refresh.
 */
class UploadMediaFragment : BaseFragment() {

    /**
     * The tile's item from the arguments. Only its category is sent.
     */
    private lateinit var eventHandler: EventItem
    private val repository by inject<MediaRepository>()
    private val streamingRepo by inject<StreamingRepo>()
    /**
     * After a pick, at most one of picture and video is set, because each pick clears the other.
     */
    private var picture: File? = null
    private var video: File? = null
    /**
     * Frame image of the current video, written in onActivityResult alongside video and sent as
     * the file of the second request.
     */
    private var thumbnail: File? = null

    override fun getLayoutId2(): Int = LayoutIds.fragment_upload_media

    override fun onInitView(savedInstanceState: Bundle?) {
        eventHandler = requireArguments().getSerializable("key_data") as EventItem
        requireView().findViewById<View>(ViewIds.ll_upload_media_pick).setOnClickListener { pickPicture() }
        requireView().findViewById<View>(ViewIds.ll_upload_media_pick_video).setOnClickListener {
            // The chosen video comes back in onActivityResult under REQUEST_VIDEO.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO)
        }
        requireView().findViewById<View>(ViewIds.btn_upload_media).setOnClickListener { upload() }
    }

    private fun pickPicture() {
        TedBottomPicker.Builder(requireActivity())
            .setOnImageSelectedListener(object : TedBottomPicker.OnImageSelectedListener {
                override fun onImageSelected(uri: Uri) {
                    // The picker hands back a copy in the app's cache, as a file URI.
                    picture = File(uri.path ?: return)
                    video = null
                    // The picture is previewed in the same view that shows a video's frame.
                    requireView().findViewById<AppCompatImageView>(ViewIds.imv_upload_media).setImageURI(uri)
                }
            })
            .create()
            .show(childFragmentManager)
    }

    /** Keeps a copy of the picked video and its first frame, shown in place of a picture. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Another request code, a cancelled chooser or a missing URI ends here with nothing
        // changed.
        if (requestCode != REQUEST_VIDEO || resultCode != Activity.RESULT_OK || uri == null) return
        val retriever = MediaMetadataRetriever()
        // The frame is read first. release sits in finally, so the retriever is freed whether
        // reading succeeds or throws.
        val frame = try {
            retriever.setDataSource(requireContext(), uri)
            retriever.getFrameAtTime(0)
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
        // A video with no readable frame is not kept, and the previous pick stays.
        if (frame == null) return
        // One timestamp names both cache files, so a video and its thumbnail share a suffix, as in
        // video_123.mp4 and thumbnail_123.jpg.
        val time = System.currentTimeMillis()
        // The copy runs off the main thread; a video that can't be read is dropped like one
        // without a frame.
        lifecycleScope.launch {
            video = try {
                withContext(Dispatchers.IO) {
                    File(requireContext().cacheDir, "video_$time.mp4").also { copy ->
                        requireContext().contentResolver.openInputStream(uri)?.use { input ->
                            copy.outputStream().use { input.copyTo(it) }
                        }
                    }
                }
            } catch (e: IOException) {
                return@launch
            }
            // Written back on the main thread once the copy is done, as a JPEG at quality 90.
            thumbnail = File(requireContext().cacheDir, "thumbnail_$time.jpg").also { file ->
                file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
            // Clearing picture makes upload take the video path.
            picture = null
            requireView().findViewById<AppCompatImageView>(ViewIds.imv_upload_media).setImageBitmap(frame)
        }
    }

    /**
     * A plain text field sent as a multipart part.
     */
    private fun form(value: String): RequestBody = RequestBody.create(MultipartBody.FORM, value)

    /**
     * Every file goes under the field name "file", carrying the file's own name and the given
     * media type.
     */
    private fun part(file: File, type: String): MultipartBody.Part =
        MultipartBody.Part.createFormData("file", file.name, RequestBody.create(okhttp3.MediaType.parse(type), file))

    private fun upload() {
        val title = requireView().findViewById<MEditText>(ViewIds.et_upload_media_title).text.toString().trim()
        val picked = picture
        val pickedVideo = video
        // Needs a pick and a non-blank title. A title of only spaces trims to empty and is
        // refused.
        if ((picked == null && pickedVideo == null) || title.isEmpty()) {
            Utils.showMessage(requireActivity(), getString(StringIds.upload_media_incomplete), "", getString(StringIds.ok))
            return
        }
        if (picked != null) {
            // The first field is 0 here. The video path puts the streaming id in that same slot.
            observeUpload(repository.uploadMediaFile(
                lifecycleScope, form("0"), form(eventHandler.category), form(MediaType.Picture.value), form(title),
                part(picked, "image/*")
            ))
            return
        }
        // The non-null assertion holds: the check above rules out both being null, and picture is
        // null here.
        streamingRepo.uploadStreamingMedia(lifecycleScope, part(pickedVideo!!, "video/*")).observe(viewLifecycleOwner) {
            // SUCCESS starts the second request. Every other state, LOADING or ERROR, goes to
            // showResult, so the spinner and errors cover the streaming step too.
            when (it.status) {
                // The returned id, or empty if none came back, becomes the first field, and the
                // saved frame is the file.
                CustomResult.Status.SUCCESS -> observeUpload(repository.uploadMedia(
                    lifecycleScope, form(it.data.orEmpty()), form(eventHandler.category), form(MediaType.Video.value),
                    form(title), part(thumbnail!!, "image/*")
                ))
                else -> showResult(it)
            }
        }
    }

    /**
     * Each state, loading included, reaches showResult for as long as the view's lifecycle lasts.
     */
    private fun observeUpload(result: LiveData<CustomResult<String>>) =
        result.observe(viewLifecycleOwner) { showResult(it) }

    private fun showResult(result: CustomResult<String>) {
        // The spinner is visible only while LOADING. view? passes null once the view is gone.
        Utils.show(result.status == CustomResult.Status.LOADING, view?.findViewById(ViewIds.pv_upload_media_loading))
        when (result.status) {
            CustomResult.Status.SUCCESS -> {
                Utils.showMessage(requireActivity(), result.data, "", getString(StringIds.ok))
                // Leaves this page right after showing the server's message.
                fragmentNavigation.popFragment()
                // My media hears it once the pop has shown it again.
                Handler(Looper.getMainLooper()).post { EventBus.getDefault().post(ResponseData(EventKeys.refresh)) }
            }
            // Uses the generic server error when the error carries no message.
            CustomResult.Status.ERROR -> Utils.showMessage(
                requireActivity(), result.errorMessage?.message ?: getString(StringIds.server_error), "", getString(StringIds.ok)
            )
            else -> {}
        }
    }

    companion object {
        /**
         * Request code that onActivityResult checks to recognise the video chooser's result.
         */
        private const val REQUEST_VIDEO = 0x7e03

        fun newInstance(eventHandler: EventItem): UploadMediaFragment = UploadMediaFragment().apply {
            // The EventItem is serialized under key_data, which onInitView casts back.
            arguments = Bundle().apply { putSerializable("key_data", eventHandler) }
        }
    }
}
