/*
 * Fills one notification row with its title, content and creation time. Each field is copied as
 * given, with no formatting or null handling.
 */
package ir.braderio.teentaak.Controller.Adapter

import android.view.View
import app.main.ViewIds
import ir.braderio.teentaak.Model.UserNotification
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class UserNotificationsAdapter(containerView: View) : MoreViewHolder<UserNotification>(containerView) {

    override fun bindData(data: UserNotification, payloads: List<Any>) {

        containerView.findViewById<MTextViewBold>(ViewIds.tvTitle).text = data.title
        containerView.findViewById<MTextView>(ViewIds.tvDesc).text = data.content
        // createdAt is shown exactly as the model holds it.
        containerView.findViewById<MTextViewBold>(ViewIds.tvDate).text = data.createdAt

    }
}
