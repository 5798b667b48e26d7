/*
 * Binds one TopicNode as a category chip: it shows the title, picks the selected or plain
 * background from the node's selected flag, then registers the row layout through
 * addOnClickListener.
 */
package ir.braderio.teentaak.Controller.Adapter.News

import android.view.View
import android.widget.RelativeLayout

import app.main.DrawableIds
import app.main.ViewIds
import ir.braderio.teentaak.Model.TopicNode
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class NewsCategoryAdapter(containerView: View) : MoreViewHolder<TopicNode>(containerView) {
    override fun bindData(data: TopicNode, payloads: List<Any>) {
        // Appending an empty string makes a null title show as the text "null" instead of
        // throwing.
        containerView.findViewById<MTextView>(ViewIds.tv_category_news).text = data.title + ""
        // selected is asserted non-null; a node without the flag throws before the background or
        // click registration.
        when (data.selected!!) {
            true -> {
                containerView.findViewById<MTextView>(ViewIds.tv_category_news)
                    .setBackgroundResource(DrawableIds.bg_category_news_selected)
            }
            else -> {
                containerView.findViewById<MTextView>(ViewIds.tv_category_news)
                    .setBackgroundResource(DrawableIds.bg_category_news)
            }
        }
        containerView.findViewById<RelativeLayout>(ViewIds.ll_category_news).let {
            addOnClickListener(it)
        }
    }
}
