package ir.braderio.teentaak.Controller.Adapter.Media

import android.view.View
import app.main.DrawableIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.Media
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold

/**
 * A post sent by a user: the feed post of MediaAdminAdapter under its sender's picture, name and
 * score.
 */
class MediaUserAdapter(containerView: View) : MediaAdminAdapter(containerView) {
    override fun bindData(data: Media, payloads: List<Any>) {
        super.bindData(data, payloads)
        val avatar = containerView.findViewById<CircleImageView>(ViewIds.imv_media_post_user)
        if (data.userPic.isEmpty())
            avatar.setImageResource(DrawableIds.ic_user_default)
        else
            avatar.loadImageWithCallback(containerView.context, data.userPic)
        containerView.findViewById<MTextViewBold>(ViewIds.tv_media_post_user).text = data.userName
        containerView.findViewById<MTextView>(ViewIds.tv_media_post_user_score).text = data.userScore
    }
}
