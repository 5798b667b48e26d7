/*
 * Binds one FormSection to a card whose body is either a justified text block or a list, chosen by
 * the section's title. Text sections show their first cell. List sections turn the rows of
 * data.data into CounselorSectionItem objects, keep only rows with the expected cell count, and
 * hand the objects to one of three lazily built MoreAdapters, each tied to one nested holder
 * class. All three adapters share the single category_list RecyclerView, so each bind re-attaches
 * its adapter, clears it and loads the new items.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.CounselorSectionItem
import ir.braderio.teentaak.Model.FormSection
import ir.norsabex.lib.Utils.show
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.ScaleImageView

/**
 * One instance may be bound again with a different section title, so every list branch sets
 * visibility, layout manager and adapter anew.
 */
class CounselorAdapter(containerView: View) : MoreViewHolder<FormSection>(containerView) {
    /**
     * Built on first use and attached to category_list at creation; documentAdapter and
     * galleryAdapter below follow the same pattern with their own layout and holder.
     */
    private val scientificAdapter: MoreAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_scientific, ScientificHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.category_list))
        }
    }
    private val documentAdapter: MoreAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_document, DocumentHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.category_list))
        }
    }
    private val galleryAdapter: MoreAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.item_gallery, GalleryHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.category_list))
        }
    }

    override fun bindData(data: FormSection, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.category_title).text = data.value
        // Titles other than the five handled here leave the list, the description and the adapters
        // as they were; only the heading above is updated.
        if (data.title == "aboutdata" || data.title == "experience") {
            show(false, containerView.findViewById(ViewIds.category_list))
            show(true, containerView.findViewById(ViewIds.category_description))
            // Only the first cell of the first row is shown, and an empty data.data leaves the
            // description's previous text in place. A null data.data, an empty first row or a null
            // value throws.
            if (data.data!!.size > 0) containerView.findViewById<JustifiedTextView>(ViewIds.category_description).text = data.data!![0][0].value!!
        }else if(data.title == "scientific") {
            show(true, containerView.findViewById(ViewIds.category_list))
            show(false, containerView.findViewById(ViewIds.category_description))
            val allArticle = ArrayList<CounselorSectionItem>()
            if (data.data!!.size > 0) {
                for (i in 0 until data.data!!.size){
                    // Scientific entries are rows with exactly one cell: rows [a], [b, c], [d]
                    // yield two items titled a and d, and the two-cell row is skipped.
                    if (data.data!![i].size == 1){
                        val m = CounselorSectionItem().apply {
                            header = data.value
                            title = data.data!![i][0].value
                        }
                        allArticle.add(m)
                    }
                }
            }
            containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
                RtlGrid(containerView.context, 1, RecyclerView.VERTICAL, false)
            scientificAdapter.run {
                // Re-attaching puts this adapter back on the shared RecyclerView if another branch
                // attached a different one last; removeAllData then drops items from an earlier
                // bind before the new ones load.
                attachTo(containerView.findViewById(ViewIds.category_list))
                removeAllData()
                loadData(allArticle)
            }
        }else if(data.title == "document") {
            show(true, containerView.findViewById(ViewIds.category_list))
            show(false, containerView.findViewById(ViewIds.category_description))
            val allArticle = ArrayList<CounselorSectionItem>()
            if (data.data!!.size > 0) {
                for (i in 0 until data.data!!.size){
                    // Document entries need exactly two cells, title then value: rows [a], [b, c],
                    // [d] give one item with title b and value c.
                    if (data.data!![i].size == 2){
                        val m = CounselorSectionItem().apply {
                            header = data.value
                            title = data.data!![i][0].value
                            value = data.data!![i][1].value
                        }
                        allArticle.add(m)
                    }
                }
            }
            containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
                RtlGrid(containerView.context, 1, RecyclerView.VERTICAL, false)
            documentAdapter.run {
                attachTo(containerView.findViewById(ViewIds.category_list))
                removeAllData()
                loadData(allArticle)
            }
        }else if(data.title == "gallery") {
            show(true, containerView.findViewById(ViewIds.category_list))
            show(false, containerView.findViewById(ViewIds.category_description))
            val allArticle = ArrayList<CounselorSectionItem>()
            if (data.data!!.size > 0) {
                for (i in 0 until data.data!!.size){
                    // Each one-cell row becomes an image link, and rows of any other length are
                    // skipped.
                    if (data.data!![i].size == 1){
                        val m = CounselorSectionItem().apply {
                            header = data.value
                            link = data.data!![i][0].value
                        }
                        allArticle.add(m)
                    }
                }
            }
            // With one span and horizontal orientation, the gallery images sit in a single
            // scrolling row.
            containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
                RtlGrid(containerView.context, 1, RecyclerView.HORIZONTAL, false)
            galleryAdapter.run {
                attachTo(containerView.findViewById(ViewIds.category_list))
                removeAllData()
                loadData(allArticle)
            }
        }
    }

    /**
     * Shows the item's title; a null title throws at the !! cast.
     */
    class ScientificHolder(containerView: View) : MoreViewHolder<CounselorSectionItem>(containerView) {
        override fun bindData(data: CounselorSectionItem, payloads: List<Any>) {
            containerView.findViewById<JustifiedTextView>(ViewIds.tv_title).text = data.title!!
        }
    }
    /**
     * Writes the document's title and value into two text views.
     */
    class DocumentHolder(containerView: View) : MoreViewHolder<CounselorSectionItem>(containerView) {
        override fun bindData(data: CounselorSectionItem, payloads: List<Any>) {
            containerView.findViewById<MTextViewBold>(ViewIds.tv_document_title).text = data.title
            containerView.findViewById<MTextView>(ViewIds.tv_document).text = data.value
        }
    }
    class GalleryHolder(containerView: View) : MoreViewHolder<CounselorSectionItem>(containerView) {
        override fun bindData(data: CounselorSectionItem, payloads: List<Any>) {
            // A null link throws. A non-empty link loads into the image, with pv_gallery passed to
            // loadImage, and an empty link shows the gallery_placeholder drawable instead.
            if (data.link!!.isNotEmpty() && data.link != "")
                containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery).loadImage(
                    containerView.context, data.link!!, containerView.findViewById(ViewIds.pv_gallery)
                )
            else containerView.findViewById<ScaleImageView>(ViewIds.imv_gallery).setImageDrawable(
                ContextCompat.getDrawable(containerView.context, DrawableIds.gallery_placeholder)
            )
        }
    }
}
