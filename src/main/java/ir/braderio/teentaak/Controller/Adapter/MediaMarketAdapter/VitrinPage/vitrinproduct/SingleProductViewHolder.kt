/*
 * Fills the single-product section of a shared showcase row from an EventItem. It first hides
 * every other section of the row, then parses the item's JSON payload into products and uses only
 * the first one. The item's detail type chooses one of three layouts: a horizontal screenshot
 * gallery, a justified description text, or just title, category, rate and image. The gallery
 * branch reuses one MoreAdapter held for the life of this holder. When the payload has at least
 * one product, a click on the section opens that product's detail screen.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.vitrinproduct

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.GameScreenShotAdapter
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.catalog.BaseProduct
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid

import app.main.LayoutIds
import app.main.ViewIds
import app.model.types.ProductSection as getVitrinAppDetailType
class SingleProductViewHolder(private val itemView: View) {
    /**
     * Created once per holder and reused on every gallery bind, so its contents must be reset
     * inside bind rather than by making a new adapter.
     */
    private var adapter: MoreAdapter = MoreAdapter()
    fun bind(data: EventItem) {
        Utils.show(false, itemView.findViewById<LinearLayout>(ViewIds.layout_title))
        Utils.show(false, itemView.findViewById<CardView>(ViewIds.cv_category_banner_row))
        Utils.show(false, itemView.findViewById<RecyclerView>(ViewIds.category_list))

        Utils.show(false, itemView.findViewById<CardView>(ViewIds.cv_category_pic))
        Utils.show(true, itemView.findViewById<View>(ViewIds.single_product))
        Utils.show(false, itemView.findViewById<AppCompatImageView>(ViewIds.category_more))
        // The gallery list and the description start hidden on every bind, and only the matching
        // branch below makes one of them visible again.
        Utils.show(false, itemView.findViewById<RecyclerView>(ViewIds.rc_single_service))
        Utils.show(false, itemView.findViewById<JustifiedTextView>(ViewIds.tv_single_service_description))


        // dynamicData is parsed as a JSON array of BaseProduct with the shared Gson instance. Only
        // element 0 is used, and an empty array leaves the section with nothing but the visibility
        // changes above.
        val myItem =
            ExpensiveObject.mGson.fromJson(data.dynamicData, Array<BaseProduct>::class.java)
                .toList()
        if (myItem.isNotEmpty()) {
            // The gallery branch requires logs, thumbnail and screenShots to be non-null on the
            // first product. If any of them is null, the !! operator throws a
            // NullPointerException.
            if (data.detailType == getVitrinAppDetailType.gallery.value) {
                Utils.show(true, itemView.findViewById<RecyclerView>(ViewIds.rc_single_service))
                itemView.findViewById<MTextViewBold>(ViewIds.tv_single_service_title)
                    .setText(myItem[0].title)
                itemView.findViewById<MTextView>(ViewIds.tv_single_service_category)
                    .setText(myItem[0].category)
                itemView.findViewById<MTextView>(ViewIds.tv_single_service_rate)
                    .setText(myItem[0].logs!!.rate)
                itemView.findViewById<AppCompatImageView>(ViewIds.imv_single_service)
                    .loadImageWithPlaceHolder(
                        itemView.context,
                        myItem[0].thumbnail!!,
                        itemView.findViewById<ProgressView>(ViewIds.pv_loading_single_service)
                    )
                itemView.findViewById<RecyclerView>(ViewIds.rc_single_service)
                    .setAdapter(adapter)

                // An RtlGrid with one span and HORIZONTAL orientation lays the screenshots out as
                // a single scrolling row.
                itemView.findViewById<RecyclerView>(ViewIds.rc_single_service)
                    .setLayoutManager(
                        RtlGrid(
                            itemView.context, 1, RecyclerView.HORIZONTAL, false
                        ))

                adapter
                    .register(
                        RegisterItem(
                            LayoutIds.item_game_screen_shot,
                            GameScreenShotAdapter::class.java
                        )
                    )
                adapter.startAnimPosition(1)

                // Existing items are cleared before this product's screenshots are loaded, so the
                // shared adapter does not carry screenshots over from an earlier bind.
                adapter.removeAllData()
                adapter
                    .loadData(
                        myItem[0].screenShots!!
                    )
                // attachTo runs last, after the item layout is registered and the data is loaded.
                adapter.attachTo(
                    itemView.findViewById<RecyclerView>(ViewIds.rc_single_service)
                )

            } else if (data.detailType == getVitrinAppDetailType.description.value) {
                Utils.show(true, itemView.findViewById<JustifiedTextView>(ViewIds.tv_single_service_description))
                itemView.findViewById<MTextViewBold>(ViewIds.tv_single_service_title)
                    .setText(myItem[0].title)

                itemView.findViewById<MTextView>(ViewIds.tv_single_service_category)
                    .setText(myItem[0].category)
                itemView.findViewById<MTextView>(ViewIds.tv_single_service_rate)
                    .setText(myItem[0].logs!!.rate)

                // The summary is shown when it is non-empty, and the full description is used
                // otherwise. A null summary throws a NullPointerException here.
                if (myItem[0].summary!!.isNotEmpty()) {
                    itemView.findViewById<JustifiedTextView>(ViewIds.tv_single_service_description).setText(
                        myItem[0].summary.toString()
                    )
                } else {
                    itemView.findViewById<JustifiedTextView>(ViewIds.tv_single_service_description).setText(
                        myItem[0].description.toString()
                    )
                }
                itemView.findViewById<AppCompatImageView>(ViewIds.imv_single_service)
                    .loadImageWithPlaceHolder(
                        itemView.context,
                        myItem[0].thumbnail!!,
                        itemView.findViewById<ProgressView>(ViewIds.pv_loading_single_service)
                    )

                // The gradient is optional, and when it is null the filter image keeps whatever
                // background it already has.
                data.gradient?.applyBackground(itemView.findViewById<AppCompatImageView>(ViewIds.imvSingleServiceFilter))
            } else {
                // For any other detail type, every field is read null-safely, so missing logs or
                // title only leave that text unset. The image load is skipped entirely when there
                // is no thumbnail.
                itemView.findViewById<MTextViewBold>(ViewIds.tv_single_service_title)
                    .setText(myItem.getOrNull(0)?.title)
                itemView.findViewById<MTextView>(ViewIds.tv_single_service_category)
                    .setText(myItem.getOrNull(0)?.category)
                itemView.findViewById<MTextView>(ViewIds.tv_single_service_rate)
                    .setText(myItem.getOrNull(0)?.logs?.rate)
                myItem.getOrNull(0)?.thumbnail?.let {
                    itemView.findViewById<AppCompatImageView>(ViewIds.imv_single_service).loadImageWithPlaceHolder(
                        itemView.context,
                        it,
                        itemView.findViewById<ProgressView>(ViewIds.pv_loading_single_service)
                    )
                }
                data.gradient?.applyBackground(itemView.findViewById<AppCompatImageView>(ViewIds.imvSingleServiceFilter))

            }

            // Calling setOnClickListener replaces the listener from any earlier bind. The new
            // listener captures this bind's data and product list.
            itemView.findViewById<LinearLayout>(ViewIds.layout_single_service).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        AgeFormatter.openProductDetail(
                            data.vitrine,
                            myItem[0].id!!,
                            myItem[0], itemView.context
                        )
                    }

                }
            )
        }

    }

}
