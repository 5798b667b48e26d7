/*
 * Turns a dynamic-layout row into a list of service products shown in rcDynamic. It hides the
 * other areas, sets a linear layout manager and registers ServiceProductAdapter for the
 * serviceProductItem layout on the caller's MoreAdapter. Then it loads the event data and attaches
 * the adapter, returning the resulting MoreLink.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind

import androidx.recyclerview.widget.LinearLayoutManager
import app.main.LayoutIds
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.ServiceProductAdapter
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewHolder
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.MoreLink
import ir.norsabex.lib.View.MoreView.link.RegisterItem

class ServiceMarketBinder {

    fun buildServiceList(
        listData: ArrayList<DynamicLayout>,
        holder: DynamicViewHolder,
        productAdapter: MoreAdapter,
        position: Int,
        eventData: EventItem
    ): MoreLink {

        Utils.show(false, holder.binding.rlImage)
        Utils.show(false, holder.binding.rlSteps)
        Utils.show(false, holder.binding.rlProfile)
        Utils.show(true, holder.binding.rcDynamic)

        // A new vertical LinearLayoutManager is created on every bind, replacing any previous one.
        holder.binding.rcDynamic.layoutManager =
            LinearLayoutManager(holder.binding.root.context)

        productAdapter.register(
            RegisterItem(LayoutIds.serviceProductItem, ServiceProductAdapter::class.java)
        )
        productAdapter.startAnimPosition(1)
        // This writes into the caller's list, so the entry at position keeps rowSpan 0 after
        // binding. A position outside listData throws IndexOutOfBoundsException before any data is
        // loaded.
        listData[position].rowSpan = 0
        productAdapter.loadData(eventData)

        // Attaching is the last step, after registration and loading, and its MoreLink is what the
        // caller gets back.
        return productAdapter.attachTo(holder.binding.rcDynamic)
    }
}
