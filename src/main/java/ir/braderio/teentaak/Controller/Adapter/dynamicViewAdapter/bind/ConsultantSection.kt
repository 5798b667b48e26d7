/*
 * Binds a dynamic-layout row as a vertical list of consultant items. Only rcDynamic gets true from
 * Utils.show, while the image, steps and profile containers get false. A new LinearLayoutManager
 * is set on rcDynamic and ConsultantAdapter is registered under LayoutIds.consultantItem on the
 * caller's MoreAdapter. eventData is loaded before the adapter is attached and its MoreLink
 * returned.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind

import androidx.recyclerview.widget.LinearLayoutManager
import app.main.LayoutIds
import ir.braderio.teentaak.Controller.Adapter.Consult.ConsultantAdapter
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewHolder
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.MoreLink
import ir.norsabex.lib.View.MoreView.link.RegisterItem

class ConsultantSection {
    fun bindConsultant(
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
        val layoutManager = LinearLayoutManager(holder.binding.root.context)
        holder.binding.rcDynamic.layoutManager = layoutManager
        productAdapter.register(
            RegisterItem(
                LayoutIds.consultantItem,
                ConsultantAdapter::class.java
            )
        )
        productAdapter.startAnimPosition(1)
        // Resets rowSpan on the caller's list entry; an out-of-range position throws
        // IndexOutOfBoundsException.
        listData[position].rowSpan = 0
        productAdapter.loadData(eventData)
        return productAdapter.attachTo(holder.binding.rcDynamic)
    }
}
