/*
 * Renders one course file row whose tag and circle take an active look when the file is a video
 * already flagged downloaded, and the plain look otherwise. Tapping the row sets the downloaded
 * flag on the same DocumentFile object and switches the tag and circle to the active look in
 * place. It then posts a fileDetail ResponseData on the default EventBus carrying the file and its
 * tag view. Because the flag lives on the model, a later rebind keeps the active look as long as
 * the type contains video.
 */
package ir.braderio.teentaak.Controller.Adapter.Education

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import app.main.DrawableIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.EventKeys
import com.bumptech.glide.Glide
import ir.braderio.teentaak.Model.DocumentFile
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import org.greenrobot.eventbus.EventBus

internal class CourseFileAdapter(containerView: View) :
    MoreViewHolder<DocumentFile>(containerView) {
    override fun bindData(data: DocumentFile, payloads: List<Any?>) {
        val tvFileTitle: MTextView = containerView.findViewById(ViewIds.tv_file_title)
        tvFileTitle.setText(data.title)
        Log.i("mainlog", "bindData: ${payloads}")
        // A null type makes the safe call yield null, which is not true, so it falls to the plain
        // look; type video/mp4 with downloaded true picks the active resources.
        if (data.type?.contains("video") == true && data.downloaded) {
            containerView.findViewById<MTextView>(ViewIds.tv_file_tag)
                .setBackgroundResource(DrawableIds.bg_file_tag_active)
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_circle)
                .setImageResource(DrawableIds.ic_circle_active)
            val tvFileTag: MTextView = containerView.findViewById(ViewIds.tv_file_tag)
            tvFileTag.text = containerView.context.getString(StringIds.fileFor)
        } else {
            containerView.findViewById<MTextView>(ViewIds.tv_file_tag)
                .setBackgroundResource(DrawableIds.bg_file_tag)
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_circle)
                .setImageResource(DrawableIds.ic_circle)
            val tvFileTag: MTextView = containerView.findViewById(ViewIds.tv_file_tag)
            tvFileTag.text = containerView.context.getString(StringIds.fileFor)
        }

        containerView.findViewById<LinearLayout>(ViewIds.ll_file).setOnClickListener {
            // The model is changed before the event is posted, so subscribers and the next bind
            // both see the file as downloaded.
            data.downloaded = true
            val tvFileTag: MTextView = containerView.findViewById(ViewIds.tv_file_tag)
            tvFileTag.background =
                ResourcesCompat.getDrawable(containerView.context.resources, DrawableIds.bg_file_tag_active, null)
            val imvCircle: AppCompatImageView = containerView.findViewById(ViewIds.imv_circle)

            val requestBuilder = Glide.with(imvCircle.context).asDrawable()

            requestBuilder.load(DrawableIds.ic_circle_active)

            requestBuilder.into(containerView.findViewById<AppCompatImageView>(ViewIds.imv_circle))

            EventBus.getDefault()
                .post(ResponseData(EventKeys.instance.fileDetail, data, tvFileTag))
        }


          addOnClickListener(containerView)
    }

    override fun onConfigData(data: Any) {
        super.onConfigData(data)
        Log.i("mainlog", "onConfigData: ${data}")
    }
}
