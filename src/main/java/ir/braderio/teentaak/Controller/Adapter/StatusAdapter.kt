/*
 * Binds one status row from a ChatMessage, showing its message text and its fromUser value.
 */
package ir.braderio.teentaak.Controller.Adapter

import android.view.View
import app.main.ViewIds
import ir.braderio.teentaak.Model.ChatMessage
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class StatusAdapter(containerView: View) : MoreViewHolder<ChatMessage>(containerView) {

    override fun bindData(data: ChatMessage, payloads: List<Any>) {
        // If either lookup or assignment throws, the trace is printed and the row may be left
        // partly filled.
        try {
            containerView.findViewById<MTextView>(ViewIds.tv_message_status).text = data.message
            containerView.findViewById<MTextView>(ViewIds.tv_user_phone_status).text = data.fromUser
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
