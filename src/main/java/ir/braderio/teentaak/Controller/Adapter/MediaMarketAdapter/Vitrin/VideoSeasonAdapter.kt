package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.catalog.Video
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

/**
 * One video of a season grid. A tap on the card reaches VideoSeasonFragment's click listener,
 * which opens the video.
 */
class VideoSeasonAdapter(containerView: View) : MoreViewHolder<Video>(containerView) {
    override fun bindData(data: Video, payloads: List<Any>) {
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_video_season).loadImageWithPlaceHolder(
            containerView.context,
            data.thumbnail,
            containerView.findViewById<ProgressView>(ViewIds.pv_video_season)
        )
        containerView.findViewById<MTextViewBold>(ViewIds.tv_video_season_title).text = data.title
        addOnClickListener(containerView.findViewById(ViewIds.video_season_root))
    }
}
