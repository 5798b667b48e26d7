/*
 * Binds one sub-category to a MoreView row by showing its title and picking the background and
 * text colour from whether the item is selected.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaCategory

import android.view.View

import ir.braderio.teentaak.Model.Category2
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder

import app.main.ColorRes
import app.main.DrawableIds
import app.main.ViewIds

class SubCategoryAdapter(containerView: View) : MoreViewHolder<Category2>(containerView) {

    override fun bindData(data: Category2, payloads: List<Any>) {
        // The !! throws a NullPointerException if no container view is attached.
        val container = containerView!!
        val title = container.findViewById<MTextView>(ViewIds.tv_subcategory_title)
        title.text = data.title
        // Both branches set the background and the colour, so a recycled row never keeps the look
        // of the previous item.
        if (data.isSelected) {
            title.setBackgroundResource(DrawableIds.bg_subcategory_selected)
            title.setTextColor(androidx.core.content.ContextCompat.getColor(container.context, ColorRes.subcategory_selected_text))
        } else {
            title.setBackgroundResource(DrawableIds.bg_subcategory)
            title.setTextColor(androidx.core.content.ContextCompat.getColor(container.context, ColorRes.subcategory_text))
        }
        // This runs on every bind, including binds with payloads.
        addOnClickListener(container)
    }
}
