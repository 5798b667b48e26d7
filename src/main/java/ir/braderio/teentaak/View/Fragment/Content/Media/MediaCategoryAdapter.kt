/*
 * Binds one category row of a list and tracks which row is selected, sharing the selection among
 * all rows bound by the same adapter through a weak map keyed by that adapter. Each bindData
 * stores the row's category, fills its title and icon, paints the highlight and installs a click
 * listener. A click makes this row the selection, repaints it, asks the parent RecyclerView's
 * adapter to rebind every row so the old highlight clears, and posts a GridItem with the category
 * id and position on the default EventBus.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.main.ColorRes
import app.core.main.databinding.RowCategoryMediaBinding
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.GridItem
import ir.braderio.teentaak.Model.CategoryGroup as MultiMediasCategoryModel
import ir.braderio.teentaak.Model.TopicCategory
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import org.greenrobot.eventbus.EventBus

class MediaCategoryAdapter(containerView: View) : MoreViewHolder<MultiMediasCategoryModel>(containerView) {
    private lateinit var category: TopicCategory
    private companion object {
        /**
         * The selected row of each strip, by its adapter: shared by the strip's rows, and a new
         * strip (a new screen) starts at 0, the category its pager shows first.
         */
        val selectedPositions = java.util.WeakHashMap<RecyclerView.Adapter<*>, Int>()
    }
    /**
     * Reads and writes go through the shared map under the adapter that bound this holder; while
     * bindingAdapter is null the getter gives 0 and the setter stores nothing.
     */
    private var selectedPosition: Int
        get() = bindingAdapter?.let { selectedPositions[it] } ?: 0
        set(value) {
            bindingAdapter?.let { selectedPositions[it] = value }
        }
    private lateinit var viewBinding: RowCategoryMediaBinding
    private fun updateSelectionBackground(binding: RowCategoryMediaBinding) {
        // The row at the shared selected position gets the highlight drawable and every other row
        // is set transparent, so a rebind clears a stale highlight.
        if (selectedPosition == layoutPosition) binding.root.background =
            ContextCompat.getDrawable(MApp.app, ColorRes.selected_category_background) else binding.root.background =
            ContextCompat.getDrawable(MApp.app, android.R.color.transparent)
    }

    private fun setupViews() {
        val binding = viewBinding
        bindCategoryViews(binding)
        setupClickListener(binding)
    }

    private fun setupClickListener(binding: RowCategoryMediaBinding) {
        binding.root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Records the position, repaints this row and rebinds the others to clear their highlight.
                // parseInt throws NumberFormatException if the category id is not numeric.
                selectedPosition = layoutPosition
                updateSelectionBackground(binding)
                (containerView.parent as? RecyclerView)?.adapter?.notifyDataSetChanged()
                EventBus.getDefault()
                    .post(GridItem(Integer.parseInt(category.id), layoutPosition))
            }
        })
    }

    private fun bindCategoryViews(binding: RowCategoryMediaBinding) {
        binding.txtCategoryName.text = category.title
        updateSelectionBackground(binding)
        // Without a picture URL the icon gets a plain background color instead of an image.
        if (!category.pic.isNullOrEmpty()) binding.imgCategoryIcon.loadImageWithCallback(
            MApp.app,
            category.pic!!
        ) else binding.imgCategoryIcon.setBackgroundColor(
            ContextCompat.getColor(
                MApp.app,
                ColorRes.category_icon_background
            )
        )
    }

    private fun bindCategoryData(item: MultiMediasCategoryModel) {
        // The binding and category are refreshed on every bind, and category must be set before
        // setupViews reads it.
        viewBinding = RowCategoryMediaBinding.bind(containerView)
        category = item.category
        setupViews()
    }

    override fun bindData(data: MultiMediasCategoryModel, payloads: List<Any>) {
        bindCategoryData(data)
    }
}
