/*
 * Shows a book's detail screen from two serialized objects passed in through the fragment
 * arguments: a Book whose text fields fill labelled views and whose analysis list fills one list,
 * and a BookWrapper whose episodes fill a second list. newInstance packs both objects under fixed
 * keys. onInitView must call readArguments before it touches bookData or bookInfo, since both are
 * lateinit and are set only there. Each text field falls back to the not_specified string when it
 * is empty, and each of the two lists is drawn by its own MoreAdapter held as a field.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.AnalysisAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.BookEpisodeAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Model.catalog.Book
import ir.braderio.teentaak.Model.catalog.BookWrapper
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds

class BookDetailFragment : BaseFragment() {

    /**
     * Set only by readArguments, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bookInfo: BookWrapper
    private lateinit var bookData: Book
    /**
     * Kept for the fragment's lifetime, so each call to onInitView or bindEpisodes first clears it
     * with removeAllData and then loads it again.
     */
    private val episodeAdapter = MoreAdapter()
    private val analysisAdapter = MoreAdapter()

    init {
        // an adapter that is created but never used
        MoreAdapter()
    }


    /**
     * Uses the same keys that newInstance writes. The casts are non-null, so a missing key fails
     * here with an exception, and with no arguments at all neither field gets set.
     */
    private fun readArguments() {
        arguments?.let {
            this.bookData = it.getSerializable("key_data") as Book
            this.bookInfo = it.getSerializable("key_data_second") as BookWrapper
        }
    }

    companion object Factory {
        /**
         * These keys must match those in readArguments, and both objects must be Serializable to
         * go into the Bundle.
         */
        fun newInstance(book: Book, info: BookWrapper): BookDetailFragment {
            Bundle().apply {
                putSerializable("key_data", book)
                putSerializable("key_data_second", info)

            }.let {
                return BookDetailFragment().apply {
                    arguments = it
                }
            }
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_book_detail
    }


    /**
     * Runs once the view exists, which the requireView calls need. readArguments comes first
     * because every later line reads bookData or bookInfo.
     */
    override fun onInitView(bundle: Bundle?) {
        readArguments()


        // Each text field follows the same pattern: an empty string shows not_specified, and
        // anything else shows the value itself. The !! means a null field throws rather than
        // falling back.
        if (bookData.summary!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_introduce).text = getString(StringIds.not_specified)
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_introduce).text = bookData.summary
        }
        if (bookData.author!!.isEmpty()) {

            requireView().findViewById<MTextView>(ViewIds.tv_writer).text = getString(StringIds.not_specified)
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_writer).text = bookData.author
        }
        if (bookData.publisher!!.isEmpty()) {

            requireView().findViewById<MTextView>(ViewIds.tv_publishers).text = getString(StringIds.not_specified)
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_publishers).text = bookData.publisher
        }

        if (bookData.translator!!.isEmpty()) {

            requireView().findViewById<MTextView>(ViewIds.tv_translator).text = getString(StringIds.not_specified)
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_translator).text = bookData.translator
        }

        if (bookData.subject!!.isEmpty()) {

            requireView().findViewById<MTextView>(ViewIds.tv_subject).text = getString(StringIds.not_specified)
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_subject).text = bookData.subject
        }

        // pageNumber is turned into text before it is checked, so a value of 320 shows as 320
        // followed by the fixed suffix.
        if (bookData.pageNumber.toString().isEmpty()) {

            requireView().findViewById<MTextView>(ViewIds.tv_pages).text = getString(StringIds.not_specified)
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_pages).text =
                bookData.pageNumber.toString() + " صفحه "
        }
        // The string form of ages is handed to AgeFormatter together with the context, and the
        // text it returns is what gets shown.
        if (bookData.ages!!.isEmpty()) {

            requireView().findViewById<MTextView>(ViewIds.tv_age).text = getString(StringIds.not_specified)
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_age).text =
                AgeFormatter.format(requireContext(), bookData.ages.toString())
        }

        // Clears the analysis list, registers the item_analysis row type, then loads the analysis
        // list. Calling removeAllData first keeps a repeated pass through onInitView from stacking
        // old rows.
        requireView().findViewById<RecyclerView>(ViewIds.rc_book_analysis).apply {
            layoutManager = LinearLayoutManager(requireContext())
            analysisAdapter.removeAllData()
            analysisAdapter.register(RegisterItem(LayoutIds.item_analysis, AnalysisAdapter::class.java))
            analysisAdapter.startAnimPosition(1)
            analysisAdapter.loadData(bookData.analysis!!)
            analysisAdapter.attachTo(requireView().findViewById(ViewIds.rc_book_analysis))
        }
        bindEpisodes()
    }


    /**
     * Fills the second list only when the wrapper has at least one episode. With zero episodes the
     * adapter is still cleared, but this list gets no layout manager or adapter. loadData receives
     * the whole wrapper, not the episode list.
     */
    fun bindEpisodes() {
        episodeAdapter.removeAllData()
        if (bookInfo.episodes!!.size > 0) {
            requireView().findViewById<RecyclerView>(ViewIds.rc_book_detail_more).apply {
                layoutManager = LinearLayoutManager(requireContext())
                episodeAdapter.register(RegisterItem(LayoutIds.item_analysis, BookEpisodeAdapter::class.java))
                episodeAdapter.startAnimPosition(1)
                episodeAdapter.loadData(bookInfo)
                episodeAdapter.attachTo(requireView().findViewById(ViewIds.rc_book_detail_more))
            }
        }
    }




}
