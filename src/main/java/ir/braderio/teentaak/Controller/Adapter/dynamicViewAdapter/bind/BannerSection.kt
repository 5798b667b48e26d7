/*
 * Binds a dynamic-layout row whose look depends on eventData.display. "more_than_one_banner" and
 * "slider_banner" both turn the row into a vertical list backed by BannersAdapter on the passed
 * MoreAdapter. "one_banner" shows a single image in imgDynamicIcon, and any other value is handed
 * to DynamicLayoutBinder.bindItem. The result type is Any because the branches give back different
 * things.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind

import androidx.recyclerview.widget.LinearLayoutManager
import app.main.LayoutIds
import ir.braderio.teentaak.Controller.Adapter.Banner.BannersAdapter
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewHolder
import ir.braderio.teentaak.Controller.Extention.loadGif
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem

class BannerSection {
    private val gson = ExpensiveObject.mGson
    /**
     * One binder per BannerSection, used only for display values that the when does not match.
     */
    private val helper = DynamicLayoutBinder()

    fun bindBanner(
        listData: java.util.ArrayList<DynamicLayout>,
        eventData: EventItem,
        holder: DynamicViewHolder,
        productAdapter: MoreAdapter,
        position: Int,
        item: DynamicLayout,
    ): Any {
        // The list branch leaves bindBanner through its own return, so retVal only ever holds the
        // result of the one_banner or else branch.
        val retVal = when {
            (eventData.display == "more_than_one_banner" || (eventData.display == "slider_banner")) -> {
                Utils.show(false, holder.binding.rlImage)
                Utils.show(false, holder.binding.rlSteps)
                Utils.show(false, holder.binding.rlProfile)

                Utils.show(true, holder.binding.rcDynamic)
                holder.binding.rcDynamic.layoutManager =
                    LinearLayoutManager(holder.binding.root.context)
                productAdapter.register(
                    RegisterItem(
                        LayoutIds.bannerItem,
                        BannersAdapter::class.java
                    )
                )
                productAdapter.startAnimPosition(1)
                // Clears rowSpan on the shared list entry; position must be a valid index into
                // listData.
                listData[position].rowSpan = 0
                productAdapter.loadData(eventData)
                return productAdapter.attachTo(holder.binding.rcDynamic)
            }

            eventData.display == "one_banner" -> {
                Utils.show(true, holder.binding.rlImage)
                Utils.show(false, holder.binding.rlSteps)
                Utils.show(false, holder.binding.rlProfile)

                Utils.show(false, holder.binding.rcDynamic)

                // The first banner's address is preferred; item.background is used only when
                // banners is empty.
                if (eventData.banners.isNotEmpty()) {
                    // The first banner and its banner field must be non-null here, or the !!
                    // throws NullPointerException.
                    eventData.banners.getOrNull(0)!!.run {
                        // The suffix test is case-sensitive: "a.gif" goes to loadGif, while
                        // "a.GIF" goes to loadImage with pvDynamicLayer.
                        if (this.banner!!.endsWith(".gif")) {
                            holder.binding.imgDynamicIcon.loadGif(MApp.app, this.banner!!)
                        } else
                            holder.binding.imgDynamicIcon.loadImage(
                                MApp.app,
                                this.banner!!,
                                holder.binding.pvDynamicLayer
                            )
                    }
                } else {
                    // Same suffix rule as for banners, applied to the row's own background.
                    if (item.background.endsWith(".gif")) {
                        holder.binding.imgDynamicIcon.loadGif(MApp.app, item.background)
                    } else
                        holder.binding.imgDynamicIcon.loadImage(
                            MApp.app,
                            item.background,
                            holder.binding.pvDynamicLayer
                        )
                }
            }

            else -> {
                helper.bindItem(holder, item)
            }
        }

        return retVal
    }
}
