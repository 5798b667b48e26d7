/*
 * Binds one consultant comment row: its text, author, rating and a nested list of replies. Each
 * holder owns a MoreAdapter. On every bind it is cleared, set on the reply RecyclerView,
 * registered with ConsultCommentReplyAdapter as the reply holder and refilled from data.replies.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Model.Comment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

class ConsultCommentAdapter(containerView: View) : MoreViewHolder<Comment>(containerView) {
    private val replyAdapter = MoreAdapter()



    override fun bindData(data: Comment, payloads: List<Any>) {
        // Any failure is caught and printed. The row then keeps whatever
        // views were set before that line.
        try {


            containerView.findViewById<MTextView>(ViewIds.tv_message_comment).text = data.comment
            // First name and family name joined by one space.
            containerView.findViewById<MTextView>(ViewIds.tv_user_comment).text =
                data.userName + " " + data.userFamily


                    // A missing rating shows as empty text; a rating of 4 is shown as "4.0".
                    containerView.findViewById<MTextView>(ViewIds.tv_point).text = data.userRate?.toFloatOrNull()?.toString() ?: ""

            // Clearing first keeps replies from the comment this holder showed before out of the
            // new list.
            replyAdapter.removeAllData()
            val items: RecyclerView = containerView.findViewById(ViewIds.rc_consult_comment_reply)
            items.setAdapter(replyAdapter)
            // A new RtlGrid replaces the layout manager on every bind.
            items.setLayoutManager(RtlGrid(containerView.context, 1, 1, false))

            replyAdapter.register(
                RegisterItem(
                    LayoutIds.item_consult_comment_reply,
                    ConsultCommentReplyAdapter::class.java
                )
            )
            replyAdapter.startAnimPosition(1)
            replyAdapter.loadData(data.replies)
            replyAdapter.attachTo(items)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
