/*
 * Binds one analysis section row and chooses, by the section's key, how its items appear: as one
 * justified text, or as a nested list in category_list filled by one of four per-row adapters.
 * bindData checks the title first. It then hands off to a show* method, which toggles
 * category_description and category_list, sets the layout manager and adapter, clears old items
 * and loads the new ones. The nested holders render each Attachment: GalleryHolder picks an image
 * or a video player by file extension, LinkHolder opens its link on click, and the two point
 * holders show a rating and open a bottom dialog with details. Both point dialogs inflate the same
 * layout and differ only in which rating bar is visible.
 */
package ir.braderio.teentaak.Controller.Adapter.Analyzer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JzvdStd

import app.main.ColorRes
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds

import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.Attachment
import ir.braderio.teentaak.Model.Section
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.ScaleImageView

/**
 * Holder for one Section row. Its state is the four lazily built adapters below, which live as
 * long as the row is reused.
 */
class AnalysisInfoAdapter(containerView: View) : MoreViewHolder<Section>(containerView) {

    /**
     * Lazy, so the adapter is created only on first access. All four adapters share category_list,
     * so each show* sets its own on it, as a recycled row keeps an earlier section's adapter.
     */
    private val pointAdapter: MoreAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_analysis_point, PointHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.category_list))

        }
    }
    /**
     * Registers NegativePintHolder for item_analysis_negative_point. Like the others, its lazy
     * block runs inside its show* method, on the first read of the property.
     */
    private val negativePointAdapter: MoreAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_analysis_negative_point, NegativePintHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.category_list))

        }
    }

    private val linkAdapter: MoreAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_analysis_link, LinkHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.category_list))
        }
    }

    private val galleryAdapter: MoreAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_analysis_gallery, GalleryHolder::class.java))

            attachTo(containerView.findViewById(ViewIds.category_list))

        }
    }

    /**
     * Shows only the description view and fills it from the first item's desc; any further items
     * are ignored. items, and the first item's desc when items is not empty, must be non-null or
     * the !! throws.
     */
    private fun showBio(data: Section) {
        Utils.show(true, containerView.findViewById(ViewIds.category_description))
        Utils.show(false, containerView.findViewById(ViewIds.category_list))

        if (data.items!!.isNotEmpty()) {
            containerView.findViewById<JustifiedTextView>(ViewIds.category_description).setText(data.items?.get(0)!!.desc!!)
        }
    }

    /**
     * Used for both the "gallery" and "video" keys, because GalleryHolder decides per item whether
     * to show an image or a player. A span of 1 with HORIZONTAL orientation gives a single
     * scrolling row. With no items the list is hidden and the adapter is left untouched.
     */
    private fun showGallery(data: Section) {
        Utils.show(false, containerView.findViewById(ViewIds.category_description))
        Utils.show(data.items!!.isNotEmpty(), containerView.findViewById(ViewIds.category_list))

        if (data.items!!.isNotEmpty()) {
            containerView.findViewById<RecyclerView>(ViewIds.category_list).apply {
                layoutManager = RtlGrid(containerView.context, 1, LinearLayoutManager.HORIZONTAL, false)
                adapter = galleryAdapter
            }
            // Clearing before loading keeps a recycled row from appending this section's items to
            // an earlier section's list.
            galleryAdapter.removeAllData()
            galleryAdapter.loadData(data.items!!)
        }
    }

    /**
     * Same sequence as showGallery, but the list scrolls vertically and uses linkAdapter.
     */
    private fun showLinks(data: Section) {
        Utils.show(false, containerView.findViewById(ViewIds.category_description))
        Utils.show(data.items!!.isNotEmpty(), containerView.findViewById(ViewIds.category_list))

        if (data.items!!.isNotEmpty()) {
            containerView.findViewById<RecyclerView>(ViewIds.category_list).apply {
                layoutManager = RtlGrid(containerView.context, 1, LinearLayoutManager.VERTICAL, false)
                adapter = linkAdapter
            }
            linkAdapter.removeAllData()
            linkAdapter.loadData(data.items!!)
        }
    }

    /**
     * Same sequence as showLinks with negativePointAdapter. For an empty items list, only the list
     * visibility changes.
     */
    private fun showNegativePoints(data: Section) {

        Utils.show(false, containerView.findViewById(ViewIds.category_description))
        Utils.show(data.items!!.isNotEmpty(), containerView.findViewById(ViewIds.category_list))

        if (data.items!!.isNotEmpty()) {
            containerView.findViewById<RecyclerView>(ViewIds.category_list).apply {
                layoutManager = RtlGrid(containerView.context, 1, LinearLayoutManager.VERTICAL, false)
                adapter = negativePointAdapter
            }
            negativePointAdapter.removeAllData()
            negativePointAdapter.loadData(data.items!!)
        }
    }

    /**
     * Same sequence as showNegativePoints, but items are bound by PointHolder, which shows the
     * positive rating bar.
     */
    private fun showPositivePoints(data: Section) {

        Utils.show(false, containerView.findViewById(ViewIds.category_description))
        Utils.show(data.items!!.isNotEmpty(), containerView.findViewById(ViewIds.category_list))

        if (data.items!!.isNotEmpty()) {
            containerView.findViewById<RecyclerView>(ViewIds.category_list).apply {
                layoutManager = RtlGrid(containerView.context, 1, LinearLayoutManager.VERTICAL, false)
                adapter = pointAdapter
            }
            pointAdapter.removeAllData()
            pointAdapter.loadData(data.items!!)
        }
    }

    /**
     * payloads are not read, so every bind, including partial updates, rebuilds the row from data.
     */
    override fun bindData(data: Section, payloads: List<Any?>) {


        containerView.findViewById<MTextViewBold>(ViewIds.category_title).apply {
            text = data.title

            // Sections without a title are hidden entirely
            if (this.text.trim().isEmpty()) {
                Utils.show(false, containerView.findViewById(ViewIds.rl_analysis))
            } else {
                Utils.show(true, containerView.findViewById(ViewIds.rl_analysis))
                // Keys are matched exactly and are case-sensitive. For example, "Gallery" falls
                // through to the else branch.
                when (data.key) {
                    "bio" -> {
                        showBio(data)
                    }
                    "gallery" -> {
                        showGallery(data)
                    }
                    "linksdata" -> {
                        showLinks(data)
                    }
                    "video" -> {
                        showGallery(data)
                    }
                    "negativedata" -> {
                        showNegativePoints(data)
                    }
                    "positivedata" -> {
                        showPositivePoints(data)
                    }
                    else -> {

                        // With an unknown key, only the title stays visible: both content views
                        // are hidden.
                        Utils.show(false, containerView.findViewById(ViewIds.category_description))
                        Utils.show(false, containerView.findViewById(ViewIds.category_list))

                    }
                }
            }
        }
    }


    class GalleryHolder(containerView: View) : MoreViewHolder<Attachment>(containerView) {
        override fun bindData(data: Attachment, payloads: List<Any?>) {

            // Takes the text after the last dot; for example, "clip.mp4" gives "mp4". With no dot,
            // the whole string is returned, and a null file becomes the string "null".
            val extention = data.file.toString().substringAfterLast(".")

            // Image branch: hides the video card and shows the image with its progress view, which
            // loadImage receives along with the file path. file must be non-null here.
            if (AgeFormatter.isImage(extention)) {
                Utils.show(false, containerView.findViewById(ViewIds.cv_gallery))
                Utils.show(true, containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery))
                Utils.show(true, containerView.findViewById<ProgressView>(ViewIds.pv_gallery))

                containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery).loadImage(containerView.context, data.file!!, containerView.findViewById(ViewIds.pv_gallery))
            } else if (AgeFormatter.isVideo(extention)) {
                Utils.show(true, containerView.findViewById(ViewIds.cv_gallery))
                Utils.show(false, containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery))
                Utils.show(false, containerView.findViewById<ProgressView>(ViewIds.pv_gallery))

                containerView.findViewById<JzvdStd>(ViewIds.gallery_video).apply {

                    // The poster is always the same drawable at half opacity, whatever the video
                    // is.
                    posterImageView.setImageResource(DrawableIds.thumbnail)
                    posterImageView.alpha = .5f

                    val url = data.file
                    setUp(url, "", 1)
                }

            } else {
                // If the extension is neither image nor video, all three views are hidden and the
                // item renders empty.
                Utils.show(false, containerView.findViewById(ViewIds.cv_gallery))
                Utils.show(false, containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery))
                Utils.show(false, containerView.findViewById<ProgressView>(ViewIds.pv_gallery))
            }

        }

    }

    class LinkHolder(containerView: View) : MoreViewHolder<Attachment>(containerView) {
        override fun bindData(data: Attachment, payloads: List<Any?>) {
            containerView.findViewById<MTextViewBold>(ViewIds.tv_title).apply {
                // Newlines are removed before trimming. For example, "a\n b " becomes "a b ", then
                // "a b".
                text = data.title.toString().replace("\n", "").trim()
            }

            containerView.findViewById<MTextView>(ViewIds.tv_link).apply {
                text = data.link.toString().replace("\n", "").trim()
            }


            containerView.findViewById<MTextView>(ViewIds.tv_date).apply {
                text = data.date.toString().replace("\n", "").trim()
            }

            // The URL is opened with the application context from MApp, not the row's context.
            // link must be non-null when the click happens, or the !! throws.
            containerView.findViewById<LinearLayout>(ViewIds.ll_link).setOnClickListener {
                Utils.openUrlInChrome(MApp.app, data.link!!)
            }
        }

    }

    class PointHolder(containerView: View) : MoreViewHolder<Attachment>(containerView) {

        /**
         * Builds a detail dialog for a positive point. The layout is inflated without a parent and
         * handed to BottomDialog as its custom view.
         */
        private fun showPointDialog(context: Context, title: String, rate: String, desc: String, imgTitle: String) {
            val contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(LayoutIds.dialog_analysis_point, null)
            contentView.findViewById<MTextView>(ViewIds.tv_analysis_title).text = title.replace("\n", "").trim()
            contentView.findViewById<JustifiedTextView>(ViewIds.tv_analysis_description).text = desc.trim()
            // rate is parsed with toFloat. For example, "3.5" sets 3.5 on both bars, and a
            // non-numeric rate throws NumberFormatException. An empty rate leaves both bars at
            // their layout values.
            if (rate.isNotEmpty()) {
                contentView.findViewById<RatingBar>(ViewIds.rb_analysis_negative_point).rating = rate.toFloat()
                contentView.findViewById<RatingBar>(ViewIds.rb_analysis_positive_point).rating = rate.toFloat()
            }

            // Both bars receive the rating, but only the positive one is shown. This visibility is
            // the one difference from the negative dialog.
            Utils.show(true, contentView.findViewById(ViewIds.rb_analysis_positive_point))
            Utils.show(false, contentView.findViewById(ViewIds.rb_analysis_negative_point))

            // imgTitle becomes the dialog content. Since autoDismiss is off, the close button
            // dismisses the dialog itself in onNegative.
            BottomDialog.Builder(context)
                    .setContent(imgTitle)
                    .setCustomView(contentView)
                    .setNegativeText(context.getString(StringIds.close))
                    .setNegativeTextColor(ContextCompat.getColor(context, ColorRes.dialog_negative_text))
                    .autoDismiss(false)
                    .setCancelable(true)
                    .onNegative { dialog ->
                        dialog.dismiss()
                    }
                    .show()
        }

        /**
         * value must be non-null. If it is empty, the rating is not set and the bar keeps whatever
         * it last showed.
         */
        override fun bindData(data: Attachment, payloads: List<Any?>) {

            containerView.findViewById<MTextView>(ViewIds.tv_analysis_title).apply {
                text = data.title
            }
            if (data.value!!.isNotEmpty()) {
                containerView.findViewById<RatingBar>(ViewIds.rb_analysis_positive_point).apply {
                    rating = data.value!!.toFloat()
                }
            }
            // The listener captures this item's data. title, value and desc must all be non-null
            // at click time. Newlines are removed from desc too, so its line breaks do not reach
            // the dialog. The title is passed twice, as heading and as dialog content.
            containerView.findViewById<LinearLayout>(ViewIds.ll_point).setOnClickListener {
                showPointDialog(
                    containerView.context,
                    data.title!!.replace("\n", "").trim(),
                    data.value!!.replace("\n", "").trim(),
                    data.desc!!.replace("\n", "").trim(),
                    data.title!!.replace("\n", "").trim()
                )
            }

        }
    }

    /**
     * Mirrors PointHolder with the negative rating bar and the ll_negative_point click target.
     */
    class NegativePintHolder(containerView: View) : MoreViewHolder<Attachment>(containerView) {

        private fun showNegativePointDialog(context: Context, title: String, rate: String, desc: String, imgTitle: String) {
            val contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(LayoutIds.dialog_analysis_point, null)
            contentView.findViewById<MTextView>(ViewIds.tv_analysis_title).text = title.replace("\n", "").trim()
            contentView.findViewById<JustifiedTextView>(ViewIds.tv_analysis_description).text = desc.trim()
            if (rate.isNotEmpty()) {
                contentView.findViewById<RatingBar>(ViewIds.rb_analysis_negative_point).rating = rate.toFloat()
                contentView.findViewById<RatingBar>(ViewIds.rb_analysis_positive_point).rating = rate.toFloat()
            }

            // Here the negative bar is shown and the positive bar is hidden, the reverse of
            // PointHolder.
            Utils.show(false, contentView.findViewById(ViewIds.rb_analysis_positive_point))
            Utils.show(true, contentView.findViewById(ViewIds.rb_analysis_negative_point))

            BottomDialog.Builder(context)
                    .setContent(imgTitle)
                    .setCustomView(contentView)
                    .setNegativeText(context.getString(StringIds.close))
                    .setNegativeTextColor(ContextCompat.getColor(context, ColorRes.dialog_negative_text))
                    .autoDismiss(false)
                    .setCancelable(true)
                    .onNegative { dialog ->
                        dialog.dismiss()
                    }
                    .show()
        }

        override fun bindData(data: Attachment, payloads: List<Any?>) {
            containerView.findViewById<MTextView>(ViewIds.tv_analysis_title).apply {
                // Unlike PointHolder, the title here is cleaned of newlines for the list row as
                // well, and a null title shows as "null" instead of throwing.
                text = data.title.toString().replace("\n", "").trim()
            }
            if (data.value!!.isNotEmpty()) {
                containerView.findViewById<RatingBar>(ViewIds.rb_analysis_negative_point).apply {
                    rating = data.value!!.toFloat()
                }
            }
            // The click path uses title!! and desc!!, so a null title or desc that displays fine
            // in the row throws only when tapped.
            containerView.findViewById<LinearLayout>(ViewIds.ll_negative_point).setOnClickListener {
                showNegativePointDialog(
                    containerView.context,
                    data.title!!.replace("\n", "").trim(),
                    data.value!!.replace("\n", "").trim(),
                    data.desc!!.replace("\n", "").trim(),
                    data.title!!.replace("\n", "").trim()
                )
            }


        }
    }

}
