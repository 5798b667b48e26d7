package ir.braderio.teentaak.Controller.Adapter.Media

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.data.common.CustomResult
import app.main.ColorRes
import app.main.StringIds
import app.main.ViewIds
import app.settings.EventKeys
import ir.braderio.teentaak.Model.Media
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import org.greenrobot.eventbus.EventBus

/**
 * One of the user's own posts: the feed post with a delete button. Once the user confirms and the
 * server has removed the post, MyMediaFragment is told to refresh.
 */
class MyMediaAdapter(containerView: View) : MediaAdminAdapter(containerView) {
    override fun bindData(data: Media, payloads: List<Any>) {
        super.bindData(data, payloads)
        val delete = containerView.findViewById<View>(ViewIds.ll_media_post_delete)
        Utils.show(true, delete)
        delete.setOnClickListener { confirmDelete(data) }
    }

    /** As the other delete dialogs: "yes" is the negative button. */
    private fun confirmDelete(data: Media) {
        val context = containerView.context
        BottomDialog.Builder(context)
            .setContent(context.getString(StringIds.delete_media))
            .setNegativeText(context.getString(StringIds.yes))
            .setPositiveText(context.getString(StringIds.no))
            .setNegativeTextColor(ContextCompat.getColor(context, ColorRes.negative_text))
            .autoDismiss(false)
            .setCancelable(false)
            .onNegative { dialog ->
                dialog.dismiss()
                delete(data)
            }
            .onPositive { it.dismiss() }
            .show()
    }

    private fun delete(data: Media) {
        val owner = containerView.findViewTreeLifecycleOwner() ?: return
        repository.deleteUsersMedia(owner.lifecycleScope, data.id).observe(owner) {
            when (it.status) {
                CustomResult.Status.SUCCESS -> EventBus.getDefault().post(ResponseData(EventKeys.refresh))
                CustomResult.Status.ERROR -> showError(it)
                else -> {}
            }
        }
    }
}
