/*
 * Collapses a showcase row by hiding every section that CategoryItemHolder and VitrinProductHolder
 * switch on or off, including the title and more arrow.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.vitrinproduct

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds
import ir.norsabex.lib.Utils

class HiddenCategoryHolder(private val itemView: View) {
    /**
     * Keeps no state and can be called repeatedly. A later bind on the same view has to show its
     * needed sections again.
     */
    fun hideAllViews() {
        Utils.show(false, itemView.findViewById<LinearLayout>(ViewIds.layout_title))
        Utils.show(false, itemView.findViewById<CardView>(ViewIds.cv_category_banner_row))
        Utils.show(false, itemView.findViewById<RecyclerView>(ViewIds.category_list))
        Utils.show(false, itemView.findViewById<CardView>(ViewIds.cv_category_pic))
        Utils.show(false, itemView.findViewById<View>(ViewIds.single_product))
        Utils.show(false, itemView.findViewById<AppCompatImageView>(ViewIds.category_more))
    }
}
