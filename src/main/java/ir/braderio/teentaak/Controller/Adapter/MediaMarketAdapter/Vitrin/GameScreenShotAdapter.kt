package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.catalog.ScreenShot
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

/**
 * One picture of a product's screenshot strip (game and video details, single-product rows).
 */
class GameScreenShotAdapter(containerView: View) : MoreViewHolder<ScreenShot>(containerView) {
    override fun bindData(data: ScreenShot, payloads: List<Any>) {
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_game_screenshot).loadImageWithPlaceHolder(
            containerView.context,
            data.link,
            containerView.findViewById<ProgressView>(ViewIds.pv_game_screenshot)
        )
    }
}
