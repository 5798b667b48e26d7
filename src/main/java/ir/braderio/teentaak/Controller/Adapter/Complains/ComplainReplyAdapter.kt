/*
 * Fills one complaint-reply row with the author's name (or a fixed label when the reply has no
 * user name), the reply text, and the creation time as PersianDate's shYear/shMonth/shDay joined
 * by slashes. The name and the text both go through addRtlMark. bindData is the only entry point
 * and passes through showReply to showReplyInfo.
 */
package ir.braderio.teentaak.Controller.Adapter.Complains

import android.view.View
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.addRtlMark
import ir.braderio.teentaak.Model.ComplainReplies as ComplainReply
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.Persiandate.PersianDate

class ComplainReplyAdapter(containerView: View) : MoreViewHolder<ComplainReply>(containerView) {

    private fun showReply(reply: ComplainReply) {
        showReplyInfo(reply)
    }

    private fun showReplyInfo(reply: ComplainReply) {

        val date = formatTimestamp(reply.createdAt)

        containerView.findViewById<MTextView>(ViewIds.tv_complain_reply_user).text = (reply.userName ?: "ادمین").addRtlMark()

        containerView.findViewById<MTextView>(ViewIds.tv_complain_reply_data).text = reply.content.addRtlMark()

        containerView.findViewById<MTextView>(ViewIds.tv_complain_reply_date).text = date
    }

    // Timestamp is in seconds
    private fun formatTimestamp(timestamp: Long): String {
        // Converts seconds to milliseconds before building the PersianDate. For example, createdAt
        // 1700000000 becomes 1700000000000.
        val persianDate = PersianDate(timestamp * 1000)
        return "${persianDate.shYear}/${persianDate.shMonth}/${persianDate.shDay}"
    }

    override fun bindData(data: ComplainReply, payloads: List<Any>) {
        showReply(data)
    }
}
