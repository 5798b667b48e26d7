/*
 * Shows only the image area of a dynamic-layout row and loads the item's background URL into
 * imgDynamicIcon. It picks the GIF loader or the placeholder loader from the file extension.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind

import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewHolder
import ir.braderio.teentaak.Controller.Extention.loadGif
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.DynamicLayout
import ir.norsabex.lib.Utils

/**
 * Binder responsible for setting up image/gif views for dynamic layouts
 */
class DynamicLayoutBinder {

    fun bindItem(holder: DynamicViewHolder, item: DynamicLayout) {
        // The other binders in this package switch these same four areas of the holder, so each
        // binder sets all of them. That way a holder bound earlier by another binder shows only
        // the image here.
        Utils.show(true, holder.binding.rlImage)
        Utils.show(false, holder.binding.rlSteps)
        Utils.show(false, holder.binding.rlProfile)
        Utils.show(false, holder.binding.rcDynamic)

        // The extension check is case-sensitive: "a.GIF" takes the placeholder branch, which also
        // receives pvDynamicLayer.
        if (item.background.endsWith(".gif")) {
            holder.binding.imgDynamicIcon.loadGif(MApp.app, item.background)
        } else {
            holder.binding.imgDynamicIcon.loadImageWithPlaceHolder(
                MApp.app,
                item.background,
                holder.binding.pvDynamicLayer
            )
        }
    }
}
