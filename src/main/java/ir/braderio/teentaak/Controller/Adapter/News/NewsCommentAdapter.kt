/*
 * Binds one Comment2 to a comment row, filling the message, author name and date and showing an
 * avatar. A null or empty avatar falls back to the default user drawable; otherwise the avatar
 * text is loaded into the circle image.
 */
package ir.braderio.teentaak.Controller.Adapter.News

import android.view.View

import app.main.DrawableIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.Comment2
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class NewsCommentAdapter(containerView: View) : MoreViewHolder<Comment2>(containerView) {
    override fun bindData(data: Comment2, payloads: List<Any>) {
        // Any exception while binding is caught and dropped, so a failure leaves the row with only
        // the fields set before it.
        try {
            containerView.findViewById<MTextView>(ViewIds.tv_message_comment).text = data.comment
            containerView.findViewById<MTextView>(ViewIds.tv_user_comment).text = data.userName
            containerView.findViewById<MTextView>(ViewIds.tv_date_comment).text = data.createdAt
            if (data.userAvatar.isNullOrEmpty()) {
                containerView.findViewById<CircleImageView>(ViewIds.imv_comment)
                    .setImageResource(DrawableIds.ic_user_default)
            } else {
                containerView.findViewById<CircleImageView>(ViewIds.imv_comment).loadImageWithCallback(
                    containerView.context!!,
                    data.userAvatar.toString()
                )
            }
        } catch (ex: Exception) {

        }
    }

}
