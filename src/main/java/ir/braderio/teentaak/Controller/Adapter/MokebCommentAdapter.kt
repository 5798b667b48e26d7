/*
 * Binds one comment row: the message, the user name, and either an avatar loaded through
 * loadImageWithCallback with the application instance from MApp.getApp(), or a placeholder when
 * the avatar is missing.
 */
package ir.braderio.teentaak.Controller.Adapter

import android.view.View
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.MokebComment
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import app.main.DrawableIds
import app.main.ViewIds

class MokebCommentAdapter(containerView: View) :
    MoreViewHolder<MokebComment>(containerView) {
    override fun bindData(data: MokebComment, payloads: List<Any>) {
        // If one step throws, the steps after it are skipped, so the row keeps whatever those
        // views held before.
        try {
            containerView.findViewById<MTextView>(ViewIds.tv_message_comment).setText(data.message)
            containerView.findViewById<MTextView>(ViewIds.tv_user_comment).setText(data.userName)
            // Null and the empty string are both treated as having no avatar.
            if (data.avatar == null || data.avatar == "")
                containerView.findViewById<CircleImageView>(ViewIds.imv_comment)
                    .setImageResource(DrawableIds.ic_avatar_placeholder)
            else
                containerView.findViewById<CircleImageView>(ViewIds.imv_comment)
                    .loadImageWithCallback(MApp.getApp(), data.avatar!!)


        } catch (ex: Exception) {
            // binding failures are ignored
        }

    }
}
