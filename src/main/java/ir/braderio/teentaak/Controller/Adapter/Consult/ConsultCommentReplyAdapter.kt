/*
 * Binds one reply under a consultant comment. It shows the text, the author's first and family
 * name joined by a space, and createdAt exactly as received, with no date formatting. Any
 * exception is printed, and the row keeps whatever was already set.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import app.main.ViewIds
import ir.braderio.teentaak.Model.Comment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class ConsultCommentReplyAdapter(containerView: View) : MoreViewHolder<Comment>(
    containerView
) {

    override fun bindData(data: Comment, payloads: List<Any>) {
        try {
            containerView.findViewById<MTextView>(ViewIds.tv_message_comment).text = data.comment
            containerView.findViewById<MTextView>(ViewIds.tv_user_comment).text =
                data.userName + " " + data.userFamily
            containerView.findViewById<MTextView>(ViewIds.tv_date_comment).text = data.createdAt

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
