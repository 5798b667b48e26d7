/*
 * Fills a dynamic-layout row with the user profile panel. item.dynamicData is parsed as a JSON
 * array of PlayerChart records, and the first record supplies the name, total score and picture,
 * while the mobile number comes from DataLoader. The row's background image is loaded into
 * imgProfileIcon whether or not any record was found.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind

import app.main.DrawableIds
import app.main.StringIds
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewHolder
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.PlayerChart
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils

class UserSection {
    fun bindUserInfo(
        listData: java.util.ArrayList<DynamicLayout>,
        holder: DynamicViewHolder,
        item: DynamicLayout,
        position: Int,
    ) {
        Utils.show(false, holder.binding.rlImage)
        Utils.show(false, holder.binding.rlSteps)
        Utils.show(true, holder.binding.rlProfile)
        Utils.show(false, holder.binding.rcDynamic)
        val obj = ExpensiveObject.mGson.fromJson(item.dynamicData, Array<PlayerChart>::class.java)
        val arr = obj.toList()

        // With an empty array, the name, mobile, score and picture keep whatever they showed
        // before.
        if (arr.isNotEmpty()) {
            holder.binding.tvUserName.text = "${arr[0].name}"
            holder.binding.tvUserMobile.text =
                DataLoader.instance.getMobile(holder.binding.root.context)
            // Example: a totalScore of 40 shows "40", a space and the score label.
            val score = ("${arr[0].totalScore}") + " " + holder.binding.root.context.getString(
                StringIds.scoreLabel
            )
            holder.binding.tvUserTotalScore.text = score

            // an empty picture address falls back to the placeholder
            arr[0].pic?.let {
                // This let maps an empty address to null, so a null pic and an empty one both
                // reach the placeholder.
                if (it.length > 0) it else null
            }?.let {
                holder.binding.imvUserPic.loadImageWithCallback(
                    holder.binding.root.context!!,
                    it
                )
            } ?: kotlin.run { holder.binding.imvUserPic.setImageResource(DrawableIds.userPlaceholder) }

        }

        holder.binding.imgProfileIcon.loadImageWithCallback(
            MApp.app,
            item.background
        )

        // position must be a valid index into listData, or this throws IndexOutOfBoundsException.
        listData[position].rowSpan = 0
    }
}
