/*
 * Binds one section of a counselor's CV as a titled block that shows either a justified text
 * paragraph or a nested list, chosen by the section key. For list sections the holder keeps three
 * lazily built adapters, one per row layout. Before replacing the rows, it points the shared
 * category_list at the adapter that matches the key. The three nested holders draw the rows: a
 * description line, a title-and-value pair, and an image or video tile picked by file extension.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.DrawableIds
import app.main.ViewIds
import cn.jzvd.JzvdStd
import ir.braderio.teentaak.Controller.Extention.isImageFormat
import ir.braderio.teentaak.Controller.Extention.isVideoFormat
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.Detail
import ir.braderio.teentaak.Model.FormSection
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.ScaleImageView

class CounselorCVAdapter(containerView: View) : MoreViewHolder<FormSection>(containerView) {
    /**
     * All three adapters share the same category_list and each bind reattaches the one in use,
     * so the list shows whichever section type this holder was last bound to.
     */
    private val scientificAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_cv_scientific, ScientificHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        }
    }
    private val documentAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_cv_document, DocumentHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        }
    }
    private val galleryAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_cv_gallery, GalleryHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        }
    }
    /**
     * Visibility is set on every branch because holders are recycled, and a view reused from
     * another section would otherwise keep that section's list or text. Sections with no title
     * hide the whole rl_cv block and skip the key dispatch. A key that matches none of the five
     * known values leaves the list, the description and the adapter as the previous bind left
     * them.
     */
    override fun bindData(data: FormSection, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.category_title).text = data.title
        // The test reads the text just set on the view, so a null or empty data.title hides the
        // block.
        if (containerView.findViewById<MTextViewBold>(ViewIds.category_title).text.isNullOrEmpty()) {
            Utils.show(false, containerView.findViewById<RelativeLayout>(ViewIds.rl_cv))
        } else {
            Utils.show(true, containerView.findViewById<RelativeLayout>(ViewIds.rl_cv))
            if (data.key.equals("aboutdata") || data.key.equals("experience")) {
                Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(true, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                // data.items must be non-null or the !! throws. With an empty list the description
                // keeps whatever text an earlier bind put there, and only the first item's
                // description is ever shown.
                if (data.items!!.size>0) {
                    containerView.findViewById<JustifiedTextView>(ViewIds.category_description).text =
                        data.items!![0].description!!
                }
            } else if (data.key.equals("scientific")) {
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))

                // The layout manager is replaced on each bind so the grid matches this section;
                // with no items the list stays visible but keeps the rows of the last section
                // bound.
                if (data.items!!.size>0) {
                    containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
                        RtlGrid(containerView.context, 1, 1, false)
                    // Re-attaching makes this adapter the one driving category_list, displacing
                    // whichever of the other two an earlier bind attached; removeAllData then
                    // clears rows left from that earlier use so loadData does not add to them.
                    scientificAdapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
                    scientificAdapter.removeAllData()
                    scientificAdapter.loadData(data.items!!)
                }
            } else if (data.key.equals("document")) {
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                if (data.items!!.size>0) {
                    containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
                        RtlGrid(containerView.context, 1, 1, false)
                    documentAdapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
                    documentAdapter.removeAllData()
                    documentAdapter.loadData(data.items!!)
                }
            } else if (data.key.equals("gallery")) {
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                if (data.items!!.size>0) {
                    containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
                        RtlGrid(containerView.context, 1, 0, false)
                    galleryAdapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
                    galleryAdapter.removeAllData()
                    galleryAdapter.loadData(data.items!!)
                }
            }
        }

    }


    /**
     * Row for a scientific entry; the !! makes a Detail with a null description throw while
     * binding.
     */
    class ScientificHolder(containerView: View) : MoreViewHolder<Detail>(containerView) {
        override fun bindData(data: Detail, payloads: List<Any>) {
            containerView.findViewById<JustifiedTextView>(ViewIds.tv_title).text = data.description!!
        }
    }

    /**
     * Row for a document entry: the bold title sits above its value, both taken straight from the
     * Detail.
     */
    class DocumentHolder(containerView: View) : MoreViewHolder<Detail>(containerView) {
        override fun bindData(data: Detail, payloads: List<Any>) {
            containerView.findViewById<MTextViewBold>(ViewIds.tv_document_title).text = data.title
            containerView.findViewById<MTextView>(ViewIds.tv_document).text = data.value
        }
    }

    class GalleryHolder(containerView: View) : MoreViewHolder<Detail>(containerView) {
        /**
         * The tile is chosen by the text after the last dot of file, so for "uploads/cv/photo.jpg"
         * the tested string is "jpg". A path with no dot is tested whole, and a null file is
         * tested as the string "null". Each branch sets the visibility of all three views so a
         * recycled tile never shows the previous item's media.
         */
        override fun bindData(data: Detail, payloads: List<Any>) {
            if (data.file.toString().substringAfterLast(".").isImageFormat()) {
                Utils.show(false, containerView.findViewById<JzvdStd>(ViewIds.gallery_video))
                Utils.show(true, containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery))
                Utils.show(true, containerView.findViewById<ProgressView>(ViewIds.pv_gallery))
                // The progress view is handed to loadImage along with the file, which is asserted
                // non-null here.
                containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery).loadImage(
                    containerView.context, data.file!!,
                    containerView.findViewById<ProgressView>(ViewIds.pv_gallery)
                )
            } else if (data.file.toString().substringAfterLast(".").isVideoFormat()) {
                Utils.show(true, containerView.findViewById<JzvdStd>(ViewIds.gallery_video))
                Utils.show(false, containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery))
                Utils.show(false, containerView.findViewById<ProgressView>(ViewIds.pv_gallery))
                // The player's poster shows the back drawable at half opacity; setUp then gives
                // the player the file URL with an empty title.
                containerView.findViewById<JzvdStd>(ViewIds.gallery_video).posterImageView.setImageResource(
                    DrawableIds.back
                );
                containerView.findViewById<JzvdStd>(ViewIds.gallery_video).posterImageView.alpha = 0.5f
                containerView.findViewById<JzvdStd>(ViewIds.gallery_video)
                    .setUp(data.file, "", 1)
            } else {
                // Files of neither kind get an empty tile with all media views hidden.
                Utils.show(false, containerView.findViewById<JzvdStd>(ViewIds.gallery_video))
                Utils.show(false, containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery))
                Utils.show(false, containerView.findViewById<ProgressView>(ViewIds.pv_gallery))
            }
        }
    }
}
