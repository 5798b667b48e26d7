/*
 * Fills one invitee row inside a MoreViewHolder from an Invitee. Mobile and name are copied
 * straight into text views. The picture is loaded from its URL, or replaced by a bundled default
 * drawable when no URL is given.
 */
package social.aan.app.norsabex.adapter

import android.view.View
import app.invite.model.Invitee
import app.main.DrawableIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class InviteAdapter(containerView: View) : MoreViewHolder<Invitee>(containerView) {

    override fun bindData(data: Invitee, payloads: List<Any?>) {
        containerView.findViewById<MTextView>(ViewIds.tv_invited_mobile).text=data.getUserMobile()
        containerView.findViewById<MTextView>(ViewIds.tv_invited_name).text=data.getUserName()
        // A null or empty URL falls to the else branch. That branch sets the default image
        // explicitly, so the view never keeps whatever image it held before.
        if (data.getUserPic()!="" && data.getUserPic()!=null){
            // The !! is covered by the null check just above.
            containerView.findViewById<CircleImageView>(ViewIds.imv_invited_pic).loadImageWithCallback(containerView.context,data.getUserPic()!!)
        }else containerView.findViewById<CircleImageView>(ViewIds.imv_invited_pic).setImageResource(DrawableIds.default_invitee_pic)
    }
}
