/*
 * Shows one page id's comments as a paged list, fetched from MediaRepository as an observable
 * result that this fragment watches. onInitView builds the list, attaches an
 * EndlessScrollListener, shows the main spinner and loads the listener's current page. Each
 * onLoadMore call advances that page and loads again, and swipe-to-refresh clears the list and
 * resets paging before reloading. The listener's isLoading and currentPage are shared state: every
 * load reads currentPage, and the error branch uses isLoading to tell a page load from a first
 * load. Jzvd videos are released on pause and on refresh.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media.comments

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.jzvd.Jzvd
import ir.braderio.teentaak.Controller.Adapter.News.NewsCommentAdapter as CommentAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import app.core.main.R
import app.data.common.CustomResult
import app.main.data.repository.MediaRepository
import org.koin.android.ext.android.getKoin

class CommentsFragment : BaseFragment() {
    companion object {
        /**
         * Held in the companion and set by the most recent newInstance or setPageId call. It is
         * used only by a CommentsFragment whose arguments bundle carries no page id.
         */
        private var pageId = 0

        /**
         * The id goes into both the arguments bundle and the companion, so loadComments can fall
         * back to the companion value when no bundle id is present.
         */
        fun newInstance(pageId: Int): CommentsFragment {
            setPageId(pageId)
            val bundle = Bundle()
            bundle.putInt("pageId", pageId)
            val fragment = CommentsFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun setPageId(pageId: Int) {
            this.pageId = pageId
        }
    }

    /**
     * The renamed getter keeps the property's generated getViewModel() from clashing on the JVM
     * with the private getViewModel() function below.
     */
    @get:JvmName("viewModelByLazy")
    private val viewModel: MediaRepository by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<MediaRepository>() }
    private val commentAdapter = MoreAdapter()

    /**
     * Assigned in setupEndlessScroll, which onInitView runs before loadComments; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var endlessScroll: EndlessScrollListener

    override fun getLayoutId2(): Int {
        return R.layout.fragment_comments
    }


    override fun onInitView(savedInstanceState: Bundle?) {
        setupRecyclerView()
        setupEndlessScroll()

        Utils.show(true, requireView().findViewById(R.id.pvMainLoading))

        loadComments()

        requireView().findViewById<SwipeRefreshLayout>(R.id.vRefresh).setOnRefreshListener() {
            refresh()
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvComment)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())

        commentAdapter.register(RegisterItem(R.layout.item_comment, CommentAdapter::class.java))
        commentAdapter.startAnimPosition(1)
        commentAdapter.attachTo(recyclerView)
    }


    private fun setupEndlessScroll() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvComment)

        // The non-null assertion depends on setupRecyclerView having set the layout manager first.
        endlessScroll = object : EndlessScrollListener(recyclerView.layoutManager!!) {
            override fun onLoadMore() {
                // Marking a load in progress here lets the error branch roll currentPage back, for
                // example from 3 to 2 if page 3 fails.
                endlessScroll.isLoading = true
                endlessScroll.currentPage++
                Utils.show(true, requireView().findViewById(R.id.pvPagination))

                loadComments()
            }

            override fun onFirstVisibleItemChanged(i: Int) {

            }
        }
        recyclerView.addOnScrollListener(endlessScroll)

    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    private fun getViewModel(): MediaRepository = viewModel


    private fun loadComments() {
        // The page id comes from arguments when present, else from the companion value, and the
        // page number comes from the listener's current page.
        getViewModel().loadPagedMedia(
            lifecycleScope,
            arguments?.getInt("pageId", pageId) ?: pageId,
            endlessScroll.currentPage
        )
            .observe(this, Observer {
                when (it.status) {
                    CustomResult.Status.SUCCESS -> {
                        hideLoadingIndicators()
                        // Clearing the flag lets the listener request the next page.
                        endlessScroll.isLoading = false

                        // A success with null data leaves the list as it was.
                        it.data?.let { it1 ->
                            commentAdapter.loadData(it1)
                        }

                    }
                    CustomResult.Status.ERROR -> {
                        hideLoadingIndicators()
                        // Captured before the flag is cleared, because the generic message below
                        // depends on it.
                        val loadingMore = endlessScroll.isLoading
                        if (loadingMore) {
                            endlessScroll.isLoading = false
                            endlessScroll.currentPage--
                        }

                        // A "no content" error (code 1001) shows its own message and stops here
                        it.errorMessage?.let {
                            val apiError =
                                it.takeIf { it.code == 1001 }
                            apiError?.message?.let {
                                Utils.showMessage(
                                    requireActivity(),
                                    it,
                                    "",
                                    getString(R.string.ok)
                                )
                                // Returning from the observer skips the generic error message
                                // below.
                                return@Observer
                            }
                        }

                        // A failed page load shows no dialog. Only a failed first load or refresh
                        // reports here.
                        if (!loadingMore)
                            it.errorMessage?.message?.let { message ->
                                Utils.showMessage(
                                    requireActivity(),
                                    message,
                                    "",
                                    getString(R.string.ok)
                                )
                            }

                    }
                    else -> {
                    }
                }
            })


    }


    /**
     * The list is emptied and paging reset before loading, so the reload fetches the first page
     * into an empty list.
     */
    private fun refresh() {
        commentAdapter.removeAllData()
        Jzvd.releaseAllVideos()
        requireView().findViewById<SwipeRefreshLayout>(R.id.vRefresh).isRefreshing = true
        endlessScroll.reset()
        loadComments()
    }


    /**
     * All three indicators are hidden, whichever of them a load showed.
     */
    private fun hideLoadingIndicators() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.vRefresh).isRefreshing = false
        Utils.show(false, requireView().findViewById(R.id.pvMainLoading))
        Utils.show(false, requireView().findViewById(R.id.pvPagination))
    }
}
