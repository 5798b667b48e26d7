/*
 * Binds one consultant category tile with its title, its picture, and a click that opens the
 * consultants list for that category. The host context must implement FragmentNavigation, since
 * the click casts it directly.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment.FragmentNavigation
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.TreeNode
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantsFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class MoreCategoryConsultAdapter(containerView: View) :
    MoreViewHolder<TreeNode>(containerView) {
    override fun bindData(data: TreeNode, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_category_consultant).text =data.title
        containerView.findViewById<AppCompatImageView>(ViewIds.img_category_consultant)
            .loadImageWithCallback(containerView.context, data.pic.toString())
        // pic is turned into a string before the test, so a null pic yields "null" and the image
        // view stays visible; only an empty string hides it.
        Utils.show(data.pic.toString().isNotEmpty(), containerView.findViewById<AppCompatImageView>(ViewIds.img_category_consultant))
        // The id is read with !! when the tile is tapped, not at bind time; the new fragment gets
        // a one-element id list and the category title for its toolbar.
        containerView.findViewById<RelativeLayout>(ViewIds.rl_category_consultant).setOnClickListener {
            (containerView.context as FragmentNavigation).pushFragment(
                ConsultantsFragment.newInstance(arrayListOf(data.id!!)).apply {
                    setToolbarData(data.title)
                }
            )
        }
    }
}
