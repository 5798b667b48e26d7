/*
 * Binds one category tile with its title and picture, plus a tap that opens ConsultantsFragment
 * filtered to this category.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.TreeNode
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantsFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class CategoryHolder(containerView: View) : MoreViewHolder<TreeNode>(
    containerView
) {
    override fun bindData(data: TreeNode, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_category_consultant).text = data.title

        // The image load always starts. Visibility is set afterwards from whether pic's string
        // form is empty, so a tile with an empty picture string is passed to Utils.show(false).
        containerView.findViewById<AppCompatImageView>(ViewIds.img_category_consultant).loadImageWithCallback(
            containerView.context, data.pic.toString())
        if (data.pic.toString().isEmpty()) {
            Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.img_category_consultant))
        } else {
            Utils.show(true, containerView.findViewById<AppCompatImageView>(ViewIds.img_category_consultant))
        }

        containerView.findViewById<RelativeLayout>(ViewIds.rl_category_consultant).setOnClickListener(View.OnClickListener {
            var catList = arrayListOf<Int>()
            // The category id is force-unwrapped into a one-element list; for example, id 7 gives
            // [7]. A null id throws when the tile is tapped, not when it is bound.
            catList.add(data.id!!)
            // Navigation relies on the view's Context implementing
            // BaseFragment.FragmentNavigation.
            val navigation = containerView.context as BaseFragment.FragmentNavigation
            val fragment = ConsultantsFragment.newInstance(catList)
            fragment.setToolbar(data.title)
            navigation.pushFragment(fragment)
        })
    }


}
