/*
 * Binds one section of an analysis screen from an AnalysisItem, using the item's title string to
 * choose whether the section shows a nested list, a justified text block or a video player. For
 * list sections, bindData turns each three-cell row of the item's data into an Announcement and
 * passes the list to one of four lazily built MoreAdapter instances. All four share the single
 * category_list RecyclerView, so each bind reattaches, clears and refills the adapter for its own
 * section. The nested holders draw those Announcements as person cards, positive or negative score
 * rows, or links. Tapping a person card or a score row opens a bottom dialog with the full text.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.catalog.AnalysisItem
import ir.braderio.teentaak.Model.catalog.Announcement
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

import app.main.ColorRes
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds

/**
 * Holder for one analysis section. It can be bound again with items of other titles, so each
 * branch sets the visibility of all three content views instead of relying on what an earlier bind
 * left.
 */
class AnalysisAdapter(containerView: View) :
    MoreViewHolder<AnalysisItem>(containerView) {

    /**
     * The heading text comes from data.value, and value!! throws a NullPointerException when it is
     * null. An empty value hides the whole rlayout container, so a section with no heading is
     * hidden whatever its data holds.
     */
    override fun bindData(data: AnalysisItem, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.category_title).text = data.value
        if (data.value!!.isEmpty()) {
            Utils.show(false, containerView.findViewById<RelativeLayout>(ViewIds.rlayout))
        } else {
            // The container is shown before the title is checked. A title that matches no branch
            // below leaves it visible, with the list, description and video views as an earlier
            // bind left them.
            Utils.show(true, containerView.findViewById<RelativeLayout>(ViewIds.rlayout))
            // The section type decides which of list, description or video is shown
            if (data.title == "persondata") {
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                Utils.show(false, containerView.findViewById<JzvdStd>(ViewIds.video))
                // Only rows with exactly three cells become cards, and others are skipped
                // silently: data [[a,b,c],[d,e]] yields one Announcement. For person rows the
                // cells are name, description and picture URL, in that order.
                val announcement = ArrayList<Announcement>()
                if (data.data!!.size > 0) {
                    for (i in data.data!!.indices) {
                        if (data.data!![i].size == 3) {
                            val box = Announcement()
                            // Each card carries the section heading with newlines removed, not
                            // replaced by spaces, and then trimmed. For example, "Main\ncast "
                            // becomes "Maincast". The detail dialog later shows it as its content
                            // line.
                            box.header = data.value.toString().replace("\n", "").trim()
                            box.title = data.data!![i][0].value.toString().replace("\n", "").trim()
                            box.description =
                                data.data!![i][1].value.toString().replace("\n", "").trim()
                            box.pic = data.data!![i][2].value.toString().replace("\n", "").trim()
                            announcement.add(box)
                        }
                    }
                }
                // Person cards scroll sideways in one row, while the score and link sections use a
                // single vertical column.
                containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
                    RtlGrid(containerView.context, 1, RecyclerView.HORIZONTAL, false)
                // Attaching here is what switches the shared RecyclerView to the person adapter.
                // Calling removeAllData before loadData stops cards from an earlier bind of this
                // holder from piling up with the new ones.
                personAdapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
                personAdapter.removeAllData()
                personAdapter.loadData(announcement)
            } else if (data.title == "positivedata") {
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                Utils.show(false, containerView.findViewById<JzvdStd>(ViewIds.video))
                // Positive score rows read their cells as title, score and description. The score
                // must later parse as a float when PointHolder binds it.
                val announcement = ArrayList<Announcement>()
                if (data.data!!.size > 0) {
                    for (i in data.data!!.indices) {
                        if (data.data!![i].size == 3) {
                            val box = Announcement()
                            box.header = data.value.toString().replace("\n", "").trim()
                            box.title = data.data!![i][0].value.toString().replace("\n", "").trim()
                            box.value = data.data!![i][1].value.toString().replace("\n", "").trim()
                            box.description =
                                data.data!![i][2].value.toString().replace("\n", "").trim()
                            announcement.add(box)
                        }
                    }
                }
                containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
                    RtlGrid(containerView.context, 1, RecyclerView.VERTICAL, false)
                // Same switch-and-refill order as the person list, here for the positive score
                // adapter.
                pointAdapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
                pointAdapter.removeAllData()
                pointAdapter.loadData(announcement)
            } else if (data.title == "negativedata") {
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                Utils.show(false, containerView.findViewById<JzvdStd>(ViewIds.video))
                // Negative rows use the same cell order as positive rows. They differ only in the
                // adapter, and so in the item layout and holder, that draws them.
                val announcement = ArrayList<Announcement>()
                if (data.data!!.size > 0) {
                    for (i in data.data!!.indices) {
                        if (data.data!![i].size == 3) {
                            val box = Announcement()
                            box.header = data.value.toString().replace("\n", "").trim()
                            box.title = data.data!![i][0].value.toString().replace("\n", "").trim()
                            box.value = data.data!![i][1].value.toString().replace("\n", "").trim()
                            box.description =
                                data.data!![i][2].value.toString().replace("\n", "").trim()
                            announcement.add(box)
                        }
                    }
                }
                containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
                    RtlGrid(containerView.context, 1, RecyclerView.VERTICAL, false)
                // Switches the shared list to the negative score adapter and replaces its
                // contents.
                negativePointAdapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
                negativePointAdapter.removeAllData()
                negativePointAdapter.loadData(announcement)
            } else if (data.title == "linksdata") {
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                Utils.show(false, containerView.findViewById<JzvdStd>(ViewIds.video))
                // Link rows read their cells as title, date and link URL. The date is kept as
                // plain text and is not parsed.
                val announcement = ArrayList<Announcement>()
                if (data.data!!.size > 0) {
                    for (i in data.data!!.indices) {
                        if (data.data!![i].size == 3) {
                            val box = Announcement()
                            box.header = data.value.toString().replace("\n", "").trim()
                            box.title = data.data!![i][0].value.toString().replace("\n", "").trim()
                            box.date = data.data!![i][1].value.toString().replace("\n", "").trim()
                            box.link = data.data!![i][2].value.toString().replace("\n", "").trim()
                            announcement.add(box)
                        }
                    }
                }
                containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager =
                    RtlGrid(containerView.context, 1, RecyclerView.VERTICAL, false)
                // Switches the shared list to the link adapter, then clears it and loads the new
                // rows.
                linkAdapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
                linkAdapter.removeAllData()
                linkAdapter.loadData(announcement)
            } else if (data.title == "parentdescription") {
                // The three description titles share one rule: only the first cell of the first
                // row is shown, trimmed, and the list and video views are hidden. value!! throws
                // if that cell has no value. An empty data list leaves the text from an earlier
                // bind in place.
                Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(true, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                Utils.show(false, containerView.findViewById<JzvdStd>(ViewIds.video))
                if (data.data!!.size > 0) {
                    containerView.findViewById<JustifiedTextView>(ViewIds.category_description).text =
                        data.data!![0][0].value!!.toString().trim()
                }
            } else if (data.title == "childdescription") {
                Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(true, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                Utils.show(false, containerView.findViewById<JzvdStd>(ViewIds.video))
                if (data.data!!.size > 0) {
                    containerView.findViewById<JustifiedTextView>(ViewIds.category_description).text =
                        data.data!![0][0].value!!.toString().trim()
                }
            } else if (data.title == "bio") {
                Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(true, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                Utils.show(false, containerView.findViewById<JzvdStd>(ViewIds.video))
                if (data.data!!.size > 0) {
                    containerView.findViewById<JustifiedTextView>(ViewIds.category_description).text =
                        data.data!![0][0].value!!.toString().trim()
                }
            } else if (data.title == "video") {
                // The first cell of the first row is passed to the player as the video URL, with
                // an empty title. Any other cells and rows are ignored, and an empty data list
                // leaves the player as it was set up before.
                Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<JustifiedTextView>(ViewIds.category_description))
                Utils.show(true, containerView.findViewById<JzvdStd>(ViewIds.video))
                if (data.data!!.size > 0) {
                    containerView.findViewById<Jzvd>(ViewIds.video).setUp(
                        data.data!![0][0].value!!,
                        "",
                        1
                    )
                }
            }
        }
    }

    /**
     * Card for one person: a picture, a name and a tap area that opens the detail dialog with the
     * person's description.
     */
    class PersonHolder(containerView: View) : MoreViewHolder<Announcement>(containerView) {
        override fun bindData(f: Announcement, payloads: List<Any>) {
            val image = containerView.findViewById<AppCompatImageView>(ViewIds.imv_person)
            // pic!! throws during bind if the picture URL is null. The card's ProgressView is
            // handed to loadImageWithPlaceHolder together with the image view.
            image.loadImageWithPlaceHolder(
                context = containerView.context,
                url = f.pic!!,
                it = containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_person)
            )
            containerView.findViewById<MTextViewBold>(ViewIds.tv_person_name).text = f.title

            // Title, description and header are read with !! only when the card is tapped, so a
            // null field fails at click time, not at bind time. Newlines are stripped again so
            // that the dialog gets single-line values however the Announcement was filled.
            containerView.findViewById<LinearLayout>(ViewIds.ll_person).setOnClickListener {
                showDetailDialog(
                    containerView.context,
                    f.title!!.replace("\n", "").trim(),
                    f.pic!!.replace("\n", "").trim(),
                    f.description!!.replace("\n", "").trim(),
                    f.header!!.replace("\n", "").trim()
                )
            }
        }

        /**
         * Inflates and fills a new dialog view on every call, so nothing is kept between taps.
         */
        fun showDetailDialog(context: Context, name: String, pic: String, desc: String, header: String) {
            val token =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent because the view is handed to the dialog builder as its
            // custom view, not added to a layout here.
            val view = token.inflate(LayoutIds.dialog_analysis_person, null) as View
            view.findViewById<MTextViewBold>(ViewIds.tv_character_name).text =
                name.replace("\n", "").trim()
            view.findViewById<JustifiedTextView>(ViewIds.tv_character_description).text = desc.trim()
            val image = view.findViewById<AppCompatImageView>(ViewIds.imv_character)
            image.loadImageWithPlaceHolder(
                context = context,
                url = pic,
                it = view.findViewById<ProgressView>(ViewIds.pv_loading_pic_character)
            )

            // With autoDismiss(false), the close button does nothing on its own, so the onNegative
            // callback must dismiss the dialog. setCancelable(true) still lets the user cancel it
            // without the button.
            BottomDialog.Builder(context)
                .setContent(header)
                .setCustomView(view)
                .setNegativeText(context.getString(StringIds.close))
                .setNegativeTextColor(
                    ContextCompat.getColor(context, ColorRes.dialog_negative_text)
                )
                .autoDismiss(false)
                .setCancelable(true)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        dialog.dismiss()
                    }
                }).show()
        }
    }

    /**
     * Row for a positive point: the raw title and a star rating taken from the Announcement's
     * value.
     */
    class PointHolder(containerView: View) : MoreViewHolder<Announcement>(containerView) {
        override fun bindData(f: Announcement, payloads: List<Any>) {
            containerView.findViewById<MTextView>(ViewIds.tv_analysis_title).text = f.title
            // An empty score resets the rating bar to zero. A score that is not a number makes
            // toFloat throw NumberFormatException.
            if (f.value!!.isNotEmpty()) {
                containerView.findViewById<RatingBar>(ViewIds.rb_analysis_positive_point).rating = f.value!!.toFloat()
            } else {
                containerView.findViewById<RatingBar>(ViewIds.rb_analysis_positive_point).rating = 0f
            }

            // The dialog receives the score as text, so it parses the value again rather than
            // reading it from this row's rating bar.
            containerView.findViewById<LinearLayout>(ViewIds.ll_positive_point).setOnClickListener {
                showDetailDialog(
                    containerView.context,
                    f.title!!.replace("\n", "").trim(),
                    f.value!!.replace("\n", "").trim(),
                    f.description!!.replace("\n", "").trim(),
                    f.header!!.replace("\n", "").trim()
                )
            }
        }

        /**
         * Opens the positive point dialog on the dialog_analysis_point layout. That layout is
         * shared with negative points and holds both rating bars.
         */
        fun showDetailDialog(
            context: Context,
            name: String,
            value: String,
            desc: String,
            header: String
        ) {
            val token =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = token.inflate(
                LayoutIds.dialog_analysis_point,
                null
            ) as View
            view.findViewById<MTextView>(ViewIds.tv_analysis_title).text =
                name.replace("\n", "").trim()
            view.findViewById<JustifiedTextView>(ViewIds.tv_analysis_description).text = desc.trim()
            // Both bars get the score so that either one can be shown. For example, a value of
            // "3.5" sets both to 3.5. An empty score skips parsing and leaves both bars at the
            // layout's initial rating.
            if (value.isNotEmpty()) {
                view.findViewById<RatingBar>(ViewIds.rb_analysis_negative_point).rating = value.toFloat()
                view.findViewById<RatingBar>(ViewIds.rb_analysis_positive_point).rating = value.toFloat()
            }
            // These two lines decide which bar the user sees, so the positive bar is the only one
            // visible on the shared layout.
            Utils.show(true, view.findViewById<RatingBar>(ViewIds.rb_analysis_positive_point))
            Utils.show(false, view.findViewById<RatingBar>(ViewIds.rb_analysis_negative_point))
            BottomDialog.Builder(context)
                .setContent(header)
                .setCustomView(view)
                .setNegativeText(context.getString(StringIds.close))
                .setNegativeTextColor(
                    ContextCompat.getColor(context, ColorRes.dialog_negative_text)
                )
                .autoDismiss(false)
                .setCancelable(true)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        dialog.dismiss()
                    }
                }).show()
        }
    }

    /**
     * Row for a negative point. It mirrors PointHolder but uses the negative item layout, rating
     * bar and tap area.
     */
    class NegativePintHolder(containerView: View) :
        MoreViewHolder<Announcement>(containerView) {
        override fun bindData(f: Announcement, payloads: List<Any>) {
            // Unlike PointHolder, this strips newlines from the title. Because toString() is
            // called on a possibly null title, a null title shows as the text null.
            containerView.findViewById<MTextView>(ViewIds.tv_analysis_title).text = f.title.toString()
                .replace("\n", "").trim()
            // Same rule as the positive card: an empty score resets the bar to zero, and a
            // non-numeric score throws.
            if (f.value!!.isNotEmpty())
                containerView.findViewById<RatingBar>(ViewIds.rb_analysis_negative_point).rating = f.value!!.toFloat()
            else
                containerView.findViewById<RatingBar>(ViewIds.rb_analysis_negative_point).rating = 0f

            containerView.findViewById<LinearLayout>(ViewIds.ll_negative_point).setOnClickListener {
                showDetailDialog(
                    containerView.context,
                    f.title!!.replace("\n", "").trim(),
                    f.value!!.replace("\n", "").trim(),
                    f.description!!.replace("\n", "").trim(),
                    f.header!!.replace("\n", "").trim()
                )
            }
        }

        /**
         * Mirror of PointHolder.showDetailDialog on the same layout. It differs only in which
         * rating bar is left visible.
         */
        fun showDetailDialog(
            context: Context,
            name: String,
            value: String,
            desc: String,
            header: String
        ) {
            val token =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = token.inflate(
                LayoutIds.dialog_analysis_point,
                null
            ) as View
            view.findViewById<MTextView>(ViewIds.tv_analysis_title).text =
                name.replace("\n", "").trim()
            view.findViewById<JustifiedTextView>(ViewIds.tv_analysis_description).text = desc.trim()
            if (value.isNotEmpty()) {
                view.findViewById<RatingBar>(ViewIds.rb_analysis_negative_point).rating = value.toFloat()
                view.findViewById<RatingBar>(ViewIds.rb_analysis_positive_point).rating = value.toFloat()
            }
            // The reverse of the positive dialog: the positive bar is hidden and the negative bar
            // is shown.
            Utils.show(false, view.findViewById<RatingBar>(ViewIds.rb_analysis_positive_point))
            Utils.show(true, view.findViewById<RatingBar>(ViewIds.rb_analysis_negative_point))
            BottomDialog.Builder(context)
                .setContent(header)
                .setCustomView(view)
                .setNegativeText(context.getString(StringIds.close))
                .setNegativeTextColor(
                    ContextCompat.getColor(context, ColorRes.dialog_negative_text)
                )
                .autoDismiss(false)
                .setCancelable(true)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        dialog.dismiss()
                    }
                }).show()
        }
    }

    /**
     * Row for one link: title, URL and date, each shown with newlines removed and trimmed.
     * toString() means a null field appears as the text null.
     */
    class LinkHolder(containerView: View) : MoreViewHolder<Announcement>(containerView) {
        override fun bindData(data: Announcement, payloads: List<Any>) {
            containerView.findViewById<MTextViewBold>(ViewIds.tv_title).text =
                data.title.toString().replace("\n", "").trim()
            containerView.findViewById<MTextView>(ViewIds.tv_link).text = data.link.toString().replace("\n", "")
                .trim()
            containerView.findViewById<MTextView>(ViewIds.tv_date).text = data.date.toString().replace("\n", "")
                .trim()
            // The tap passes the application context from MApp.app, not this row's context, to
            // Utils.openUrlInChrome. link!! throws at tap time if the link is null.
            containerView.findViewById<LinearLayout>(ViewIds.ll_link).setOnClickListener {
                Utils.openUrlInChrome(MApp.app, data.link!!)
            }
        }
    }

    /**
     * Created on first access only. Its initializer attaches it to category_list, and bindData
     * attaches it again on every person bind. That second attach is what switches the shared list
     * back to this adapter once the adapter already exists.
     */
    private val personAdapter by lazy {
        val adapter = MoreAdapter()
        adapter.register(
            RegisterItem(
                LayoutIds.item_analysis_person,
                PersonHolder::class.java
            )
        )
        adapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        return@lazy adapter
    }

    /**
     * Positive score adapter: it registers the positive item layout with PointHolder, and is
     * created and attached the same way as personAdapter.
     */
    private val pointAdapter by lazy {
        val adapter = MoreAdapter()
        adapter.register(
            RegisterItem(
                LayoutIds.item_analysis_positive_point,
                PointHolder::class.java
            )
        )
        adapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        return@lazy adapter
    }

    /**
     * Negative score adapter: it pairs the negative item layout with NegativePintHolder and is
     * created lazily on the first negativedata bind.
     */
    private val negativePointAdapter by lazy {
        val adapter = MoreAdapter()
        adapter.register(
            RegisterItem(
                LayoutIds.item_analysis_negative_point,
                NegativePintHolder::class.java
            )
        )
        adapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        return@lazy adapter
    }

    /**
     * Link adapter: it pairs the link item layout with LinkHolder and is built on the first
     * linksdata bind. Like the others, it shares the single category_list view.
     */
    private val linkAdapter by lazy {
        val adapter = MoreAdapter()
        adapter.register(
            RegisterItem(
                LayoutIds.item_analysis_link,
                LinkHolder::class.java
            )
        )
        adapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        return@lazy adapter
    }
}
