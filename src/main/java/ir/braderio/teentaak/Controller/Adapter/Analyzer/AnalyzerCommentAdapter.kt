/*
 * Fills one comment row: the comment text, author name and creation date are copied as-is into
 * three text views, and the round avatar shows either the bundled default drawable or an image
 * loaded from the comment's avatar URL. All of the binding sits inside one try block, so a failure
 * at any step is printed and stops the rest of the row from being filled.
 */
package ir.braderio.teentaak.Controller.Adapter.Analyzer

import android.view.View
import app.main.DrawableIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.Comment2
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class AnalyzerCommentAdapter(containerView: View) : MoreViewHolder<Comment2>(containerView) {
    override fun bindData(data: Comment2, payloads: List<Any>) {
        try {
            val txtComment = containerView.findViewById<MTextView>(ViewIds.tv_message_comment)
            txtComment.text = data.comment

            val txtTitle = containerView.findViewById<MTextViewBold>(ViewIds.tv_user_comment)
            txtTitle.text = data.userName

            val txtDate = containerView.findViewById<MTextView>(ViewIds.tv_date_comment)
            txtDate.text = data.createdAt

            // A missing avatar is treated as an empty URL, so the image view never keeps
            // whatever it showed before.
            val image = data.userAvatar ?: ""
            // An empty URL, whether it came from null or from an empty string, takes the default
            // drawable instead of calling the loader.
            if (image.isEmpty()
            ) {
                containerView.findViewById<CircleImageView>(ViewIds.imv_comment).setImageDrawable(
                    containerView.context.resources.getDrawable(DrawableIds.default_avatar)
                )
            } else
                containerView.findViewById<CircleImageView>(ViewIds.imv_comment)
                    .loadImageWithCallback(containerView.context, image)
        } catch (e: Exception) {
            // The exception is swallowed, so views set before the failing step show the new data
            // while later ones keep their earlier content.
            e.printStackTrace()
        }
    }

}
