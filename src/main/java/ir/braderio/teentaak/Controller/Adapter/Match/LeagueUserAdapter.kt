package ir.braderio.teentaak.Controller.Adapter.Match

import android.view.View
import app.main.DrawableIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.UserSummary
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

/**
 * One user of a league list (top scores, users, panel winners): picture, name, province and the
 * score the list put in score.
 */
class LeagueUserAdapter(containerView: View) : MoreViewHolder<UserSummary>(containerView) {
    override fun bindData(data: UserSummary, payloads: List<Any>) {
        val picture = containerView.findViewById<CircleImageView>(ViewIds.imv_league_user)
        // A user without a picture shows the default one, also on a recycled row.
        if (data.userPic.isEmpty())
            picture.setImageResource(DrawableIds.default_player_icon)
        else
            picture.loadImageWithPlaceHolder(
                containerView.context,
                data.userPic,
                containerView.findViewById<ProgressView>(ViewIds.pv_league_user)
            )
        containerView.findViewById<MTextViewBold>(ViewIds.tv_league_user_name).text = data.userName
        containerView.findViewById<MTextView>(ViewIds.tv_league_user_province).text = data.userProvinceName
        containerView.findViewById<MTextViewBold>(ViewIds.tv_league_user_score).text = data.score.orEmpty()
    }
}
