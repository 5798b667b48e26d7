/*
 * Binds a dynamic-layout row as a vertical list of analyzer items. Only rcDynamic gets true from
 * Utils.show; the image, steps and profile containers get false. rcDynamic gets a new
 * LinearLayoutManager, AnalyzerAdapter is registered under LayoutIds.analyzerItem on the passed
 * MoreAdapter, eventData is loaded, and the MoreLink from attachTo is returned.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind

import androidx.recyclerview.widget.LinearLayoutManager
import app.main.LayoutIds
import ir.braderio.teentaak.Controller.Adapter.Analyzer.AnalyzerAdapter
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewHolder
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.MoreLink
import ir.norsabex.lib.View.MoreView.link.RegisterItem

class AnalyzerSection {
    fun bindAnalyzer(
        listData: java.util.ArrayList<DynamicLayout>,
        holder: DynamicViewHolder,
        productAdapter: MoreAdapter,
        position: Int,
        eventData: EventItem,
    ): MoreLink {
        Utils.show(false, holder.binding.rlImage)
        Utils.show(false, holder.binding.rlSteps)
        Utils.show(false, holder.binding.rlProfile)
        Utils.show(true, holder.binding.rcDynamic)
        holder.binding.rcDynamic.layoutManager = LinearLayoutManager(holder.binding.root.context)
        productAdapter.register(
            RegisterItem(
                LayoutIds.analyzerItem,
                AnalyzerAdapter::class.java
            )
        )
        productAdapter.startAnimPosition(1)
        // Resets rowSpan on the caller's list entry. position must index listData, or this throws
        // IndexOutOfBoundsException.
        listData[position].rowSpan = 0
        productAdapter.loadData(eventData)
        return productAdapter.attachTo(holder.binding.rcDynamic)
    }
}
