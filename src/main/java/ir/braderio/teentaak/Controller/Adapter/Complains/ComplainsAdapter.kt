/*
 * Binds one complaint row and nests its replies inside it. bindData calls bindComplain, which
 * loads the poster's avatar with Glide and fills in the name, the text and a date-plus-time stamp.
 * It then feeds the reply list into a child MoreAdapter, which renders each reply with
 * ComplainReplyAdapter. The child adapter is a field, so it is reused whenever this holder is
 * rebound to another complaint.
 */
package ir.braderio.teentaak.Controller.Adapter.Complains

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.addRtlMark
import ir.braderio.teentaak.Model.ComplainInfo
import ir.braderio.teentaak.Model.ComplainReplies as ComplainReply
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.Persiandate.PersianDate

class ComplainsAdapter(containerView: View) : MoreViewHolder<ComplainInfo>(
    containerView
) {

    /**
     * Owned by this holder and kept across rebinds. showReplies clears it before loading, so
     * replies from a previously bound complaint do not carry over.
     */
    private val replyAdapter = MoreAdapter()

    private fun bindComplain(info: ComplainInfo) {
        loadAvatar(createAvatarOptions(), info)
        showComplainInfo(info)
        showReplies(info.replies)
    }

    /**
     * Centre-crops the picture and shows the account-circle drawable while it loads.
     */
    private fun createAvatarOptions(): RequestOptions =
        RequestOptions()
            .centerCrop()
            .placeholder(DrawableIds.ic_account_circle)

    private fun loadAvatar(options: RequestOptions, info: ComplainInfo) {
        Glide.with(containerView.context)
            .applyDefaultRequestOptions(options)
            .asDrawable()
            .load(info.userPic)
            .into(containerView.findViewById<CircleImageView>(ViewIds.img_complain_user))
    }

    private fun showReplies(list: ArrayList<ComplainReply>?) {
        // An empty, non-null list passes the reply RecyclerView to Utils.show(false) and never
        // touches the adapter. A null list takes the other branch, and nothing is loaded into it.
        if (list != null && list.size == 0) {
            Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.rc_complain_replies))
        } else {
            replyAdapter.removeAllData()
            if (list != null) {
                replyAdapter.loadData(list)
            }
            // Links the reply row layout to ComplainReplyAdapter as the holder type for reply
            // items.
            replyAdapter.register(
                RegisterItem(
                    LayoutIds.item_complain_reply,
                    ComplainReplyAdapter::class.java
                )
            )
            Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.rc_complain_replies))
            replyAdapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.rc_complain_replies))
        }
    }


    private fun showComplainInfo(info: ComplainInfo) {

            // Joins the date and the time with a space, giving year/month/day followed by
            // hour:minute:second. Both helpers read the same seconds timestamp.
            val date = formatTimestamp(info.createdAt) + " " + formatTime(info.createdAt)

        containerView.findViewById<MTextView>(ViewIds.tv_complain_user).text = (info.userName ?: "کاربر").addRtlMark()

        containerView.findViewById<MTextView>(ViewIds.tv_complain_data).text = info.content.addRtlMark()

            containerView.findViewById<MTextView>(ViewIds.tv_complain_date).text = date

    }

    // Timestamp is in seconds
    private fun formatTimestamp(timestamp: Long): String {
        val persianDate = PersianDate(timestamp * 1000)
        return "${persianDate.shYear}/${persianDate.shMonth}/${persianDate.shDay}"
    }

    private fun formatTime(timestamp: Long): String {
            val persianDate = PersianDate(timestamp * 1000)
        return "${persianDate.hour}:${persianDate.minute}:${persianDate.second}"
    }


    override fun bindData(data: ComplainInfo, payloads: List<Any>) {
        bindComplain(data)
    }
}
