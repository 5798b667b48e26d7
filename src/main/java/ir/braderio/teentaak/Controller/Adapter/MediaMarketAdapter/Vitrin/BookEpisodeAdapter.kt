/*
 * Shows a titled row of a BookWrapper's episodes as a horizontal list, with each episode bound by
 * the nested MediaBookHolder. bindData sets up the inner RecyclerView's layout manager first and
 * only then reaches the lazy adapter, so the adapter is built and attached on the first bind and
 * reused on later binds. Tapping an episode stores that Book in the DataLoader singleton before
 * BookDetailActivity opens, which is how the detail screen receives it.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.catalog.Book
import ir.braderio.teentaak.Model.catalog.BookWrapper
import ir.braderio.teentaak.View.Activity.Vitrin.BookDetailActivity
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView

import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds

class BookEpisodeAdapter(override val containerView: View) : MoreViewHolder<BookWrapper>(containerView) {
    override fun bindData(data: BookWrapper, payloads: List<Any?>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_category_title).text =
            containerView.context.getString(StringIds.title_book_episodes)

        // A new manager is built on each bind. With reverseLayout on a horizontal list, the first
        // episode sits at the end edge, so it appears at the right in a left-to-right layout.
        val layoutManager = LinearLayoutManager(itemView.context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        layoutManager.reverseLayout = true
        containerView.findViewById<RecyclerView>(
            ViewIds.category_list
        ).layoutManager = layoutManager
        containerView.findViewById<RecyclerView>(
            ViewIds.category_list
        ).setHasFixedSize(true)
        containerView.findViewById<RecyclerView>(
            ViewIds.category_list
        ).isNestedScrollingEnabled = false
        // Clearing before loading keeps a rebound holder from showing episodes left over from its
        // earlier wrapper.
        adapter.removeAllData()
        adapter.loadData(data.episodes)
    }

    /**
     * Built on first access, which happens in bindData after the layout manager is set. It maps
     * the episode item layout to MediaBookHolder and attaches to the same category_list.
     */
    private val adapter: MoreAdapter by lazy {
        val moreAdapter = MoreAdapter()
        moreAdapter.register(RegisterItem(LayoutIds.item_media_book_more, MediaBookHolder::class.java))
        moreAdapter.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        moreAdapter
    }

    class MediaBookHolder(override val containerView: View) : MoreViewHolder<Book>(containerView) {
        override fun bindData(data: Book, payloads: List<Any?>) {
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_book_more).loadImageWithPlaceHolder(
                containerView.context,
                data.thumbnail!!,
                containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_book_more)
            )

            // The gradient is applied only when settings, its thumbnail and gradient are all
            // present; otherwise the filter view is left untouched.
            data.settings?.thumbnail?.gradient?.apply {
                applyBackground(containerView.findViewById<AppCompatImageView>(ViewIds.imvMediaBookMoreFilter))
            }

            containerView.findViewById<MTextViewBold>(ViewIds.tv_media_book_more_title).text = data.title

            // logs and its rate must both be non-null or this bind throws. A rate of 4 shows as
            // "4.0".
            containerView.findViewById<MTextView>(ViewIds.tv_point_book).text = data.logs!!.rate!!.toFloat().toString()


            containerView.findViewById<RelativeLayout>(ViewIds.rl_media_book_more).setOnClickListener {
                DataLoader.getInstance().setSelectedBook(data)
                val intent  = Intent(MApp.app, BookDetailActivity::class.java)
                // The intent is built on the application context, and this flag lets startActivity
                // succeed even when the view's context is not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                containerView.context.startActivity(intent)
            }
        }

    }

}
