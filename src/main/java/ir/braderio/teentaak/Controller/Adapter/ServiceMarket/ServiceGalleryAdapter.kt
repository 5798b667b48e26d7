/*
 * Renders one gallery attachment as either a still image or a video player in the same row, chosen
 * by the attachment's type. bindData delegates to bindMedia, which first sets which view is
 * visible and then fills it. Failures anywhere in binding are printed and ignored.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import app.main.DrawableIds
import app.main.ViewIds
import cn.jzvd.JzvdStd
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.ServiceAttachment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.ScaleImageView

class ServiceGalleryAdapter(containerView: View) : MoreViewHolder<ServiceAttachment>(containerView) {

    override fun bindData(data: ServiceAttachment, payloads: List<Any>) {
        try {
            bindMedia(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bindMedia(attachment: ServiceAttachment) {
        // type must be non-null. A null type throws, and bindData catches it, leaving the row
        // untouched.
        val isImage = AgeFormatter.isImage(attachment.type!!)
        val isVideo = AgeFormatter.isVideo(attachment.type!!)
        // Image is checked first, so a type matching both is shown as an image. A type matching
        // neither changes no views.
        when {
            isImage -> showImageView().also {
                containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery).loadImage(containerView.context, attachment.file!!, containerView.findViewById<ProgressView>(ViewIds.pv_gallery))
            }
            isVideo -> showVideoView().also { setupVideo(attachment) }
        }
    }


    /**
     * The poster is a fixed placeholder at half opacity, not an image taken from the attachment.
     */
    private fun setupVideo(attachment: ServiceAttachment) {
        containerView.findViewById<JzvdStd>(ViewIds.gallery_video).posterImageView.setImageResource(DrawableIds.videoPlaceholder)
        containerView.findViewById<JzvdStd>(ViewIds.gallery_video).posterImageView.alpha = .5f
        containerView.findViewById<JzvdStd>(ViewIds.gallery_video).setUp(attachment.file, "", 1)

    }




    /**
     * The image and its progress view are shown together here and hidden together in
     * showVideoView.
     */
    private fun showImageView() {
        Utils.show(false, containerView.findViewById<JzvdStd>(ViewIds.gallery_video))
        Utils.show(true, containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery))
        Utils.show(true, containerView.findViewById<ProgressView>(ViewIds.pv_gallery))
    }

    private fun showVideoView() {
        Utils.show(true, containerView.findViewById<JzvdStd>(ViewIds.gallery_video))
        Utils.show(false, containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery))
        Utils.show(false, containerView.findViewById<ProgressView>(ViewIds.pv_gallery))
    }
}
