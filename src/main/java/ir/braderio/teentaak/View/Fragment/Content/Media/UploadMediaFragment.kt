package ir.braderio.teentaak.View.Fragment.Content.Media

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import app.data.common.CustomResult
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.main.data.repository.MediaRepository
import app.model.types.MediaType
import app.settings.EventKeys
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomPicker.TedBottomPicker
import ir.norsabex.lib.View.MEditText
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.io.File

/**
 * Sends a picture of the user's to the tile's media category: pick a picture, give it a title,
 * send. Once the server has it, the user's media list is told to refresh and the screen closes.
 */
class UploadMediaFragment : BaseFragment() {

    private lateinit var eventHandler: EventItem
    private val repository by inject<MediaRepository>()
    private var picture: File? = null

    override fun getLayoutId2(): Int = LayoutIds.fragment_upload_media

    override fun onInitView(savedInstanceState: Bundle?) {
        eventHandler = requireArguments().getSerializable("key_data") as EventItem
        requireView().findViewById<View>(ViewIds.ll_upload_media_pick).setOnClickListener { pickPicture() }
        requireView().findViewById<View>(ViewIds.btn_upload_media).setOnClickListener { upload() }
    }

    private fun pickPicture() {
        TedBottomPicker.Builder(requireActivity())
            .setOnImageSelectedListener(object : TedBottomPicker.OnImageSelectedListener {
                override fun onImageSelected(uri: Uri) {
                    // The picker hands back a copy in the app's cache, as a file URI.
                    picture = File(uri.path ?: return)
                    requireView().findViewById<AppCompatImageView>(ViewIds.imv_upload_media).setImageURI(uri)
                }
            })
            .create()
            .show(childFragmentManager)
    }

    private fun upload() {
        val file = picture
        val title = requireView().findViewById<MEditText>(ViewIds.et_upload_media_title).text.toString().trim()
        if (file == null || title.isEmpty()) {
            Utils.showMessage(requireActivity(), getString(StringIds.upload_media_incomplete), "", getString(StringIds.ok))
            return
        }
        val part = MultipartBody.Part.createFormData(
            "file", file.name, RequestBody.create(okhttp3.MediaType.parse("image/*"), file)
        )
        repository.uploadMediaFile(
            lifecycleScope,
            RequestBody.create(MultipartBody.FORM, "0"),
            RequestBody.create(MultipartBody.FORM, eventHandler.category),
            RequestBody.create(MultipartBody.FORM, MediaType.Picture.value),
            RequestBody.create(MultipartBody.FORM, title),
            part
        ).observe(viewLifecycleOwner) {
            Utils.show(it.status == CustomResult.Status.LOADING, view?.findViewById(ViewIds.pv_upload_media_loading))
            when (it.status) {
                CustomResult.Status.SUCCESS -> {
                    Utils.showMessage(requireActivity(), it.data, "", getString(StringIds.ok))
                    EventBus.getDefault().post(ResponseData(EventKeys.refresh))
                    fragmentNavigation.popFragment()
                }
                CustomResult.Status.ERROR -> Utils.showMessage(
                    requireActivity(), it.errorMessage?.message ?: getString(StringIds.server_error), "", getString(StringIds.ok)
                )
                else -> {}
            }
        }
    }

    companion object {
        fun newInstance(eventHandler: EventItem): UploadMediaFragment = UploadMediaFragment().apply {
            arguments = Bundle().apply { putSerializable("key_data", eventHandler) }
        }
    }
}
