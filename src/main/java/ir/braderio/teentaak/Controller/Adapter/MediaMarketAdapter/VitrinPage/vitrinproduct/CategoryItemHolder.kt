/*
 * Shows a showcase row as a two-column grid of categories. It keeps only the title, category list
 * and more arrow visible, decodes the row's dynamicData JSON into Showcase items and loads them
 * into a lazily built MoreAdapter. The same adapter instance serves every bind. The more arrow
 * pushes a CategoryProductFragment for the bound EventItem through the host's FragmentNavigation.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.vitrinproduct

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.adapter.CategoryHolder
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.catalog.Showcase
import ir.braderio.teentaak.View.Fragment.Content.vitrin.CategoryProductFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

class CategoryItemHolder(private val itemView: View) {

    /**
     * Built on the first bind with CategoryHolder registered for item_category and attached to
     * category_list. Later binds on this holder reuse the same instance.
     */
    private val categoryAdapter: MoreAdapter by lazy {
        val adapter = MoreAdapter()
        adapter.register(RegisterItem(LayoutIds.item_category, CategoryHolder::class.java))
        adapter.attachTo(itemView.findViewById<RecyclerView>(ViewIds.category_list))
        adapter
    }


    fun bind(
        data: EventItem
    ) {
        Utils.show(true, itemView.findViewById<LinearLayout>(ViewIds.layout_title))
        Utils.show(false, itemView.findViewById<CardView>(ViewIds.cv_category_banner_row))
        Utils.show(true, itemView.findViewById<RecyclerView>(ViewIds.category_list))
        Utils.show(false, itemView.findViewById<CardView>(ViewIds.cv_category_pic))
        Utils.show(false, itemView.findViewById<View>(ViewIds.single_product))
        Utils.show(true, itemView.findViewById<AppCompatImageView>(ViewIds.category_more))
        // Clears the items of the previous bind so a recycled row does not mix old and new
        // categories.
        categoryAdapter.removeAllData()

        itemView.findViewById<RecyclerView>(ViewIds.category_list)
            .adapter = categoryAdapter
        itemView.findViewById<RecyclerView>(ViewIds.category_list)
            .layoutManager =
            RtlGrid(itemView.context, 2, RecyclerView.VERTICAL, false)

        // Uses the shared Gson instance. Malformed JSON throws here, after the adapter was cleared
        // and before anything new is loaded.
        val specialSil = ExpensiveObject.mGson.fromJson(
            data.dynamicData,
            Array<Showcase>::class.java
        ).toList()
        // Longer lists are cut down to their first six categories
        if (specialSil.size > 7) {
            // A list of eight or more copies only indices 0 to 5. A list of exactly seven skips
            // this branch, so all seven load.
            val subList = mutableListOf<Showcase>()
            for (i in 0 until 6) {
                subList.add(specialSil[i])
            }
            categoryAdapter.loadData(subList)
        } else {
            categoryAdapter.loadData(specialSil)
        }




        // The listener is replaced on every bind so a tap uses the current data. The context cast
        // requires the host to implement FragmentNavigation.
        itemView.findViewById<AppCompatImageView>(ViewIds.category_more).setOnClickListener {
            (itemView.context as BaseFragment.FragmentNavigation).pushFragment(
                CategoryProductFragment.newInstance(data).apply {
                    setToolbarData(data.title)
                })
        }


    }
}
