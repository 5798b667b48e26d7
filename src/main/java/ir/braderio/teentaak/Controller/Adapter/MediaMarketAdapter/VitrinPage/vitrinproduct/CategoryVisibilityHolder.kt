/*
 * Puts a shared showcase row layout into its title-only state: the title layout is shown, and the
 * banner card, category list, category picture card, single-product view and more arrow are all
 * hidden. Each view is looked up by id inside the row view given to the constructor.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.vitrinproduct

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import ir.norsabex.lib.Utils

import app.main.ViewIds

class CategoryVisibilityHolder(private val itemView: View) {

    fun showTitleOnly() {

        Utils.show(true, itemView.findViewById<LinearLayout>(ViewIds.layout_title))
        Utils.show(false, itemView.findViewById<CardView>(ViewIds.cv_category_banner_row))
        Utils.show(false, itemView.findViewById<RecyclerView>(ViewIds.category_list))

        Utils.show(false, itemView.findViewById<CardView>(ViewIds.cv_category_pic))
        Utils.show(false, itemView.findViewById<View>(ViewIds.single_product))
        Utils.show(false, itemView.findViewById<AppCompatImageView>(ViewIds.category_more))

    }
}
