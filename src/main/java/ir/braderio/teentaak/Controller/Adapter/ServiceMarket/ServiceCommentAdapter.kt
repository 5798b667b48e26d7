/*
 * Shows one comment row with its text, author name, raw creation time and avatar, and falls back
 * to a bundled default avatar when none is given.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import app.main.DrawableIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.ServiceComment
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class ServiceCommentAdapter (containerView: View) : MoreViewHolder<ServiceComment>(containerView) {
    override fun bindData(data: ServiceComment, payloads: List<Any>) {
        // Any exception is printed and swallowed, so a failure part-way leaves the later fields in
        // this row unchanged.
        try {
            containerView.findViewById<MTextView>(ViewIds.tv_message_comment).text=data.comment
            containerView.findViewById<MTextViewBold>(ViewIds.tv_user_comment).text=data.userName
            containerView.findViewById<MTextView>(ViewIds.tv_date_comment).text=data.createdAt
            // A null or empty avatar takes the default-drawable branch, and only a non-empty one
            // goes through loadImageWithCallback.
            if(!data.userAvatar.isNullOrEmpty() && data.userAvatar != null)
                containerView.findViewById<CircleImageView>(ViewIds.imv_comment).loadImageWithCallback(containerView.context,data.userAvatar!!)
            else
                containerView.findViewById<CircleImageView>(ViewIds.imv_comment).setImageDrawable(containerView.context.resources.getDrawable(DrawableIds.defaultAvatar))
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
