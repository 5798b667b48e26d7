package ir.braderio.teentaak.Controller.Adapter.Media

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import app.model.types.MediaType
import cn.jzvd.JzvdStd
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.Media
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

/**
 * One post of a media feed: the picture, or the video in a player, with its title, text, date and
 * like and view counts. The comment button reports to the RegisterItem's click listener, which
 * opens the post's comments.
 */
open class MediaAdminAdapter(containerView: View) : MoreViewHolder<Media>(containerView) {
    override fun bindData(data: Media, payloads: List<Any>) {
        val picture = containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_post)
        val video = containerView.findViewById<JzvdStd>(ViewIds.video_media_post)
        // Both views are set on every bind, since rows are recycled between pictures and videos.
        if (data.mediaType == MediaType.Video.value) {
            Utils.show(false, picture)
            Utils.show(true, video)
            video.posterImageView.loadImage(containerView.context, data.thumbnail)
            video.setUp(data.file, data.title, 1)
        } else {
            Utils.show(true, picture)
            Utils.show(false, video)
            picture.loadImageWithPlaceHolder(
                containerView.context,
                data.file,
                containerView.findViewById<ProgressView>(ViewIds.pv_media_post)
            )
        }
        containerView.findViewById<MTextViewBold>(ViewIds.tv_media_post_title).text = data.title
        containerView.findViewById<MTextView>(ViewIds.tv_media_post_description).text = data.description
        containerView.findViewById<MTextView>(ViewIds.tv_media_post_date).text = data.created
        containerView.findViewById<MTextView>(ViewIds.tv_media_post_likes).text = data.likes.toString()
        containerView.findViewById<MTextView>(ViewIds.tv_media_post_views).text = data.views.toString()
        addOnClickListener(containerView.findViewById(ViewIds.ll_media_post_comment))
    }
}
