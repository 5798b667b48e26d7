/*
 * Shows one category's news as a paged list, with an optional image banner above it, inside a
 * fragment. onInitView reads the serialized event item from the arguments, wires the RecyclerView
 * to a MoreAdapter, attaches an endless-scroll listener, then triggers the first fetch and sets up
 * swipe-to-refresh. Each fetch asks NewsRepository for the page currently held in endlessScroll
 * and observes the returned LiveData. On success it passes rows to the adapter and rebuilds the
 * banner; on error it opens an error screen or rolls back the page counter. The isLoading and
 * currentPage values of endlessScroll are shared by the scroll listener, fetchNews and showNews.
 */
package ir.braderio.teentaak.View.Fragment.Content.News

import android.os.Bundle
import android.view.View
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.data.common.CustomResult
import app.media.repository.NewsRepository
import app.navigation.support.ErrorFragment
import app.settings.AppConfig
import app.settings.EventKeys
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Adapter.News.NewsAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.Article
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BannerView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class NewsFragment: BaseFragment() {
    private val newsAdapter = MoreAdapter();
    /**
     * Assigned only when arguments exist, and read by fetchNews and showNews, so a fragment
     * created without newInstance fails on first access.
     */
    private lateinit var eventData: EventHandler;
    /**
     * Assigned in setupEndless, which must run before any fetch because fetchNews reads
     * currentPage.
     */
    private lateinit var endlessScroll: EndlessScrollListener;
    private val viewModel: NewsRepository by inject()


    companion object {
        // Stores the handler under "key_data", the same key readArguments reads back, so the
        // handler must be Serializable.
        fun newInstance (eventDataHandler: EventHandler)= NewsFragment().apply {

                val bundle = Bundle()
                bundle.putSerializable("key_data", eventDataHandler)
                arguments = bundle

        }
    }
    private fun fetchNews() {

        // Each call attaches a new observer tied to the fragment's lifecycle, and it requests the
        // page number endlessScroll holds at call time.
        viewModel.getNews(lifecycleScope, AppConfig.getInstance().buildPagedParams(eventData.category,endlessScroll.currentPage)).observe(this, object : Observer<CustomResult<List<Article>>> {
            override fun onChanged(t: CustomResult<List<Article>>) {
                when (t.status) {
                    CustomResult.Status.ERROR -> {
                        hideLoadingViews()
                        // Only code 1001 with a non-null message goes to the retryable error
                        // screen; every other error, including 1001 without a message, takes the
                        // else branch.
                        val errorShow = if (t.errorMessage?.code == 1001)t.errorMessage else null
                        val errorMessage = errorShow?.message
                        if (errorMessage != null) {
                            // Code 1001 errors get their own screen that can retry the request
                            ErrorFragment.show(MainViewHolder.containerId,requireActivity(),errorMessage,{ fetchNews() })
                        } else {
                            // Example: a scroll bumps currentPage from 2 to 3 and sets isLoading;
                            // if that load fails, this resets it to 2, so the next scroll asks for
                            // page 3 again.
                            val wasPaging = endlessScroll.isLoading
                            if (wasPaging) {
                                endlessScroll.isLoading = false
                                endlessScroll.currentPage = endlessScroll.currentPage - 1
                            }
                            // A failed pagination load shows no dialog.
                            if (!wasPaging)
                                t.errorMessage?.message?.let { Utils.showMessage(requireActivity(), it, "", getString(StringIds.ok)) }
                        }




                    }

                    // A SUCCESS with null data leaves the loading views showing, and any other
                    // status is ignored.
                    CustomResult.Status.SUCCESS -> {
                        val data = t.data
                        if (data != null) {
                            hideLoadingViews()
                            showNews(data)
                        }
                    }

                    else -> {
                    }
                }
            }
        })
    }
    /**
     * Hides the initial progress view, the pull-to-refresh spinner and the pagination footer;
     * requireView means it must only run while the view exists.
     */
    private fun hideLoadingViews() {
        Utils.show(false, requireView().findViewById(ViewIds.pv_news))
        requireView().findViewById<SwipeRefreshLayout>((ViewIds.refresh_news)).setRefreshing(false)
        requireView().findViewById<ProgressView>((ViewIds.pvPagination)).setVisibility(View.GONE)
    }
    private fun readArguments() {
        var mBundle = arguments
        if (mBundle != null) {
            eventData = mBundle.getSerializable("key_data") as EventHandler;
        }

    }

    private fun setupRecycler() {
        val m = LinearLayoutManager(requireActivity());

        var rvMain = requireView().findViewById<RecyclerView>(ViewIds.rc_news)

        rvMain.layoutManager = m;
        newsAdapter.register(RegisterItem(LayoutIds.item_news, NewsAdapter::class.java))
        newsAdapter.startAnimPosition(1);
        newsAdapter.attachTo(rvMain)


    }

    private fun resetPagination() {
        endlessScroll.reset()
    }

    private fun showNews(it: List<Article>) {
        // If the fragment is not visible, the page is dropped and isLoading is left unchanged.
        if (!isVisible)return
        endlessScroll.isLoading = false
        newsAdapter.loadData(it)
        // Banner entries come from the JSON in eventData.dynamicData, not from the fetched page,
        // and are parsed again on every successful page; the pic!! below throws if any entry lacks
        // a picture.
        val listData=ExpensiveObject.mGson.fromJson(eventData.dynamicData,Array<Article>::class.java).toList()
        var newsImage= arrayListOf<String>()
        for (item in listData)newsImage.add(item.pic!!)
        // An empty banner array hides the banner card instead of showing an empty banner.
        if (newsImage.size != 0){
            requireView().findViewById<BannerView>( ViewIds.banner).setImagesUrl(newsImage)
           Utils.show(true,requireView().findViewById<CardView>( ViewIds.cv_banner))
        }else Utils.show(false,requireView().findViewById<CardView>( ViewIds.cv_banner))
      // The click index is looked up in the listData parsed in this call.
      requireView().findViewById<BannerView>( ViewIds.banner).setOnItemClickListener(object : BannerView.OnItemClickListener{
          override fun onItemClick(index: Int) {
           val mFragment = NewsDetailFragment.newInstance(listData[index])
              mFragment.setToolbar("",MainViewHolder.iconSearch!!)
              fragmentNavigation.pushFragment(mFragment)
          }

      })
    }

    private fun setupEndless() {
        var rvMain = requireView().findViewById<RecyclerView>(ViewIds.rc_news)
        // The non-null assertion relies on setupRecycler having set the layout manager first.
        val layoutManager =rvMain.layoutManager!!
        endlessScroll = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore() {
                // Marks loading and advances the page before fetching so that fetchNews requests
                // the next page; the error path undoes both on failure.
                endlessScroll.isLoading = true
                endlessScroll.currentPage = endlessScroll.currentPage + 1
                requireView().findViewById<ProgressView>((ViewIds.pvPagination)).setVisibility(View.VISIBLE)
                fetchNews();
            }

            override fun onFirstVisibleItemChanged(firstVisibleItem: Int) {
            }
        }

        rvMain.addOnScrollListener(endlessScroll)
    }


    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_news
    }

    /**
     * The order is required: arguments feed fetchNews, the recycler must exist before the scroll
     * listener, and the first fetch needs endlessScroll.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        setupRecycler()
        setupEndless()
        setupRefresh()
    }

    fun setupRefresh() {
        // The first load uses whatever starting page EndlessScrollListener holds.
        fetchNews()
       requireView().findViewById<SwipeRefreshLayout>((ViewIds.refresh_news)).setOnRefreshListener(object :
           SwipeRefreshLayout.OnRefreshListener {
           override fun onRefresh() {
               // Clears the list and resets pagination before refetching, so a refresh starts
               // again from the first page.
               newsAdapter.removeAllData()
               resetPagination()
               requireView().findViewById<SwipeRefreshLayout>((ViewIds.refresh_news)).setRefreshing(true)
               fetchNews();
           }
       })
    }


    /**
     * Delivered on the main thread; only messages containing the newsDetail key open a detail
     * page, and for those news must be non-null or news!! throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseData) {
        val message: String = event.message ?: ""
        val news: Article? = event.news
        if (message.contains(EventKeys.newsDetail)) {
            val mFragment = NewsDetailFragment.newInstance(news!!)
            mFragment.setToolbar("",MainViewHolder.iconSearch!!)
            fragmentNavigation.pushFragment(mFragment)
        }
    }
    override fun onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Registering here and unregistering in onPause means events reach this fragment only while it
     * is resumed.
     */
    override fun onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
