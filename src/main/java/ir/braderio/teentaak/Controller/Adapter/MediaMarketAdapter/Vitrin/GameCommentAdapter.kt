package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

import android.view.View

import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.catalog.Comment
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

import app.main.DrawableIds
import app.main.ViewIds

class GameCommentAdapter(override val containerView: View) :
    MoreViewHolder<Comment>(containerView) {
    override fun bindData(data: Comment, payloads: List<Any?>) {
        // Any exception is printed and ends this bind, leaving fields
        // set before it in place.
        try {


            containerView.findViewById<MTextView>(ViewIds.tv_message_comment).text =
                data.message

            containerView.findViewById<MTextViewBold>(ViewIds.tv_user_comment).text =
                data.fullName


            // A missing userRate shows as empty text; a rate of 3 shows as "3.0".
            containerView.findViewById<MTextView>(ViewIds.tv_point).text =
                data.userRate?.toFloatOrNull()?.toString() ?: ""

            // No usable avatar (missing, empty or only the base address): show the default image
            if (data.avatar == null || data.avatar == "" ||
                data.avatar == "https://cdn.example/"
            ) {
                val profilePic = containerView.findViewById<CircleImageView>(ViewIds.imv_comment)
                profilePic!!.setImageResource(DrawableIds.default_avatar)
            } else {
                // avatar is non-null here because the branch above handles null.
                containerView.findViewById<CircleImageView>(ViewIds.imv_comment)
                    .loadImageWithCallback(containerView.context, data.avatar!!)

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
