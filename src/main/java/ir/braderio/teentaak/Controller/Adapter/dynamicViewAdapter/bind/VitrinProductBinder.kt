/*
 * Binds a dynamic-layout row as a list of vitrin products. It shows only rcDynamic with a fresh
 * linear layout manager and maps the vitrinProductItem layout to VitrinProductAdapter on the
 * passed MoreAdapter. It then loads the event data and attaches the adapter to the list, returning
 * the link from attachTo.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind

import androidx.recyclerview.widget.LinearLayoutManager
import app.main.LayoutIds
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.vitrinproduct.VitrinProductAdapter
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewHolder
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.MoreLink
import ir.norsabex.lib.View.MoreView.link.RegisterItem

class VitrinProductBinder {

    fun buildVitrinList(
        listData: ArrayList<DynamicLayout>,
        holder: DynamicViewHolder,
        productAdapter: MoreAdapter,
        position: Int,
        eventData: EventItem
    ): MoreLink {

        // Each area of the holder is set explicitly, because the image binder turns rlImage on and
        // rcDynamic off on the same holder type.
        Utils.show(false, holder.binding.rlImage)
        Utils.show(false, holder.binding.rlSteps)
        Utils.show(false, holder.binding.rlProfile)
        Utils.show(true, holder.binding.rcDynamic)

        holder.binding.rcDynamic.layoutManager =
            LinearLayoutManager(holder.binding.root.context)

        productAdapter.register(
            RegisterItem(LayoutIds.vitrinProductItem, VitrinProductAdapter::class.java)
        )
        productAdapter.startAnimPosition(1)
        // The list entry at position is mutated in place: its rowSpan becomes 0, and an
        // out-of-range position throws here.
        listData[position].rowSpan = 0
        productAdapter.loadData(eventData)

        // register and loadData both run before attachTo, whose MoreLink is returned to the
        // caller.
        return productAdapter.attachTo(holder.binding.rcDynamic)
    }
}
