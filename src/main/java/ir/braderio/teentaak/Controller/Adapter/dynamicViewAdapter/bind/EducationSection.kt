/*
 * Turns a dynamic-layout row into a vertical list of education items. Utils.show gets false for
 * the image, steps and profile containers and true for rcDynamic, which is given a fresh
 * LinearLayoutManager. EducationAdapter is registered for LayoutIds.educationItem on the shared
 * MoreAdapter, then eventData is loaded and the adapter attached, returning the resulting
 * MoreLink.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind

import androidx.recyclerview.widget.LinearLayoutManager
import app.main.LayoutIds
import ir.braderio.teentaak.Controller.Adapter.Education.EducationAdapter
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewHolder
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.MoreLink
import ir.norsabex.lib.View.MoreView.link.RegisterItem

class EducationSection {
    fun bindEducation(
        listData: java.util.ArrayList<DynamicLayout>,
        holder: DynamicViewHolder,
        productAdapter: MoreAdapter,
        position: Int,
        eventData: EventItem
    ): MoreLink {
        Utils.show(false, holder.binding.rlImage)
        Utils.show(false, holder.binding.rlSteps)
        Utils.show(false, holder.binding.rlProfile)
        Utils.show(true, holder.binding.rcDynamic)
        val layoutManager =
            LinearLayoutManager(holder.binding.root.context)
        holder.binding.rcDynamic.layoutManager = layoutManager
        productAdapter.register(
            RegisterItem(
                LayoutIds.educationItem,
                EducationAdapter::class.java
            )
        )
        productAdapter.startAnimPosition(1)
        // Zeroes the span of the caller's list entry, so position must be a valid index into
        // listData.
        listData[position].rowSpan = 0
        productAdapter.loadData(eventData)
        return productAdapter.attachTo(holder.binding.rcDynamic)
    }
}
