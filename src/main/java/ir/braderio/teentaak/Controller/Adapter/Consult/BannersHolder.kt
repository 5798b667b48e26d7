/*
 * Shows one banner image and, on tap, opens a screen chosen by the banner's connect value. For
 * every target, the view's Context is cast to BaseFragment.FragmentNavigation, so the host must
 * implement that interface. The cast happens at tap time, not at bind time. Each branch builds a
 * fragment through newInstance, sets its toolbar title and pushes it.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.HomeBanner
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantsByTagFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantsFragment
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

class BannersHolder(containerView: View) : MoreViewHolder<HomeBanner>(containerView) {

    override fun bindData(data: HomeBanner, payloads: List<Any>) {

        // banner is force-unwrapped, so a null banner URL throws during binding. The ProgressView
        // is handed to the loader together with the image view.
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_service_banner).loadImageWithPlaceHolder(
            containerView.context, data.banner!!, containerView.findViewById<ProgressView>(ViewIds.pv_loading_service_banner)
        )

        containerView.findViewById<LinearLayout>(ViewIds.ll_service_banner)
            .setOnClickListener(View.OnClickListener {

                // Only the four literal values below react. Any other connect value, including
                // null, makes the tap do nothing.
                when (data.connect) {
                    "link" -> {

                        var item = EventItem()
                        // A link banner wraps its link in a fresh EventItem for CategoryFragment.
                        // A null link throws here.
                        item.link = data.link!!

                        val navigation = containerView.context as BaseFragment.FragmentNavigation
                        val fragment = CategoryFragment.newInstance(item)
                        fragment.setToolbar(data.title)
                        navigation.pushFragment(fragment)
                    }
                    "consultant" -> {
                        val navigation = containerView.context as BaseFragment.FragmentNavigation
                        val fragment = ConsultFragment.newInstance(data.consultant!!)
                        // Consultant banners get an empty toolbar title instead of the banner
                        // title.
                        fragment.setToolbar("")
                        navigation.pushFragment(fragment)
                    }
                    "category" -> {
                        var catList = arrayListOf<Int>()

                        // A category banner becomes a one-element id list; for example, categoryId
                        // 12 gives [12].
                        catList.add(data.categoryId!!.toInt())

                        val navigation = containerView.context as BaseFragment.FragmentNavigation
                        val fragment = ConsultantsFragment.newInstance(catList)
                        fragment.setToolbar(data.title)
                        navigation.pushFragment(fragment)
                    }
                    "tags" -> {

                        var tagList = arrayListOf<Int>()
                        // Copies each tag id, in order, into the list. A tag with a null id
                        // throws, and an empty tag list passes an empty id list on.
                        for (i in 0 until data.tags.size) {
                            tagList.add(data.tags[i].id!!)
                        }

                        val navigation = containerView.context as BaseFragment.FragmentNavigation
                        val fragment = ConsultantsByTagFragment.newInstance(tagList)
                        fragment.setToolbar(data.title)
                        navigation.pushFragment(fragment)
                    }
                }

            })
    }


}
