package ir.braderio.teentaak.Controller.Adapter.Media

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.data.common.CustomResult
import app.main.StringIds
import app.main.ViewIds
import app.main.data.repository.MediaRepository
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
import org.koin.java.KoinJavaComponent.inject

/**
 * One post of a media feed: the picture, or the video in a player, with its title, text, date and
 * like and view counts. The like button likes the post, or takes the user's like back. The comment
 * button reports to the RegisterItem's click listener, which opens the post's comments.
 */
open class MediaAdminAdapter(containerView: View) : MoreViewHolder<Media>(containerView) {
    protected val repository: MediaRepository by inject(MediaRepository::class.java)
    private var bound: Media? = null
    private val pending = mutableSetOf<Media>()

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
        bound = data
        showLikes(data)
        containerView.findViewById<View>(ViewIds.ll_media_post_like).setOnClickListener { toggleLike(data) }
        containerView.findViewById<MTextView>(ViewIds.tv_media_post_views).text = data.views.toString()
        addOnClickListener(containerView.findViewById(ViewIds.ll_media_post_comment))
    }

    private fun showLikes(data: Media) {
        val like = containerView.findViewById<MTextView>(ViewIds.tv_media_post_like)
        like.setText(if (data.userLiked) StringIds.liked else StringIds.like)
        like.isSelected = data.userLiked
        containerView.findViewById<MTextView>(ViewIds.tv_media_post_likes).text = data.likes.toString()
    }

    /** The post's like and count change once the server has taken the like or its withdrawal. */
    private fun toggleLike(data: Media) {
        val owner = containerView.findViewTreeLifecycleOwner() ?: return
        if (!pending.add(data)) return
        val like = !data.userLiked
        val call = if (like) repository.likeMedia(owner.lifecycleScope, data.id)
        else repository.dislikeMedia(owner.lifecycleScope, data.id)
        call.observe(owner) {
            when (it.status) {
                CustomResult.Status.SUCCESS -> {
                    pending.remove(data)
                    data.userLiked = like
                    data.likes += if (like) 1 else -1
                    if (bound === data) showLikes(data)
                }
                CustomResult.Status.ERROR -> {
                    pending.remove(data)
                    showError(it)
                }
                else -> {}
            }
        }
    }

    /** The server's refusal, or the server error text when it gave none. */
    protected fun showError(result: CustomResult<*>) = Utils.showMessage(
        containerView.context,
        result.errorMessage?.message ?: containerView.context.getString(StringIds.server_error),
        "",
        containerView.context.getString(StringIds.ok)
    )
}
