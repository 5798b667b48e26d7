/*
 * Binds one center row: its name, its rate taken from logs, a cover image or a placeholder, and a
 * filled or outline bookmark icon. The whole item container is registered for clicks through the
 * inherited addOnClickListener.
 */
package ir.braderio.teentaak.Controller.Adapter

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.DrawableIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.Center
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

class MokebAdapter(containerView: View) : MoreViewHolder<Center>(containerView) {
    override fun bindData(data: Center, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_mokeb_name).text = data.name
        // bookmarked is asserted non-null, so a null value throws during binding.
        containerView.findViewById<MTextView>(ViewIds.tv_mokeb_rate).text = data.logs?.rate
        // Null and empty covers both get the placeholder, which makes the cover!! in the other
        // branch non-null; loadImage is given the progress view for the loading state.
        if (data.cover.isNullOrEmpty()) {
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_mokeb)
                .setImageResource(DrawableIds.ic_mokeb_placeholder)
        } else
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_mokeb).loadImage(
                containerView.context,
                data.cover!!, containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_mokeb)
            )

        addOnClickListener(containerView.findViewById<View>(ViewIds.rlItem))
        // True shows the filled bookmark and false shows the outline.
        if (data.bookmarked!!)
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_bookmark_mokeb)
                .setImageResource(DrawableIds.ic_bookmark_filled)
        else
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_bookmark_mokeb)
                .setImageResource(DrawableIds.ic_bookmark_outline)
    }
}
