/*
 * Shows the news for one category as two lists: a horizontal strip of subcategories fetched
 * through a Retrofit callback, and a vertical list of articles loaded through NewsRepository for
 * the selected subcategory. onInitView runs readArguments before setupRefresh so that eventData is
 * set before fetchNews reads it. onResponse selects the first subcategory and calls loadCategory,
 * whose observer fills the article list. Swipe-to-refresh and the retry lambda given to
 * ErrorFragment both run fetchNews again, and it empties both adapters first. The fragment is
 * registered on EventBus only between onResume and onPause, and it opens a detail screen when a
 * newsDetail event arrives.
 */
package ir.braderio.teentaak.View.Fragment.Content.News

import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Adapter.News.NewsAdapter
import ir.braderio.teentaak.Controller.Adapter.News.NewsCategoryAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.Article
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.TopicNode
import ir.braderio.teentaak.data.remote.ApiInterface
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem

import app.main.ApiConfig
import app.main.core.R
import app.settings.AppConfig
import app.settings.EventKeys
import app.settings.MainViewHolder
import app.data.common.CustomResult
import app.navigation.support.ErrorFragment
import app.media.repository.NewsRepository

import kotlinx.android.synthetic.main.fragment_news_category.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsCategoryFragment : BaseFragment(), Callback<JsonObject> {
    /**
     * This is assigned only when arguments exist, but fetchNews reads program and category from
     * it, so creating the fragment without newInstance makes the first fetch throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var eventData: EventHandler
    private val newsAdapter = MoreAdapter()
    /**
     * Both onResponse and categoryClick use this list, and the adapter position of a click is used
     * directly as an index into it.
     */
    private var categories: List<TopicNode> = ArrayList()
    private val categoryAdapter = MoreAdapter()
    private val viewModelLazy: NewsRepository by inject()


    companion object {
        fun newInstance(eventDataHandler: EventHandler): NewsCategoryFragment {
            val bundle = Bundle()
            // The "key_data" key must match the key that readArguments reads.
            bundle.putSerializable("key_data", eventDataHandler)
            val suggestIdeasFragment = NewsCategoryFragment()
            suggestIdeasFragment.setArguments(bundle)
            return suggestIdeasFragment
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_news_category
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        setupRefresh()
    }

    private fun readArguments() {
        val bundle: Bundle? = this.arguments
        bundle?.let {
            eventData = (it.getSerializable("key_data")) as EventHandler
        }
    }

    private fun displayNews(data: List<Article>) {

        // This runs after each successful article load, so the layout manager and the row type are
        // set again every time.
        rc_news.layoutManager = LinearLayoutManager(requireContext())
        newsAdapter.register(
            RegisterItem(R.layout.row_item_news_single,
                NewsAdapter::class.java)
        )
        newsAdapter.startAnimPosition(1)
        newsAdapter.loadData(data)
        newsAdapter.attachTo(rc_news)
    }

    private fun fetchNews() {
        // Both lists are emptied before the request is sent, so old rows are not shown while the
        // new data loads.
        newsAdapter.removeAllData()
        categoryAdapter.removeAllData()
        val apiService: ApiInterface = ApiClient.apiService
        val call: Call<JsonObject> =
            apiService.getCategoryNews(eventData.program, eventData.category,
                ApiConfig.getServiceId())
        call.enqueue(this)
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // If the fragment is detached, requireActivity and requireContext throw
        // IllegalStateException, and the empty catch block swallows it.
        try {
            ErrorFragment.show(MainViewHolder.containerId,
                requireActivity(),
                requireContext().getString(R.string.connection_error_message)) {
                fetchNews()
            }
        } catch (e: Exception) {

        }

    }

    override fun onPause() {
        super.onPause()
        // This pairs with the register call in onResume, so events are delivered only while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

        // When the response is not successful or has no body, nothing here runs, and the refresh
        // indicator and loader keep their current state.
        if (response.isSuccessful && response.body() != null) {
            try {
                refresh_category_news.isRefreshing = false
                Utils.show(false, pv_news_loading)
                // A status of 1 from parseCheck leads to the category branch; any other status
                // shows the server's error message in a dialog.
                if (response.body()!!
                        .parseCheck()
                        .status == 1
                ) {
                    val listData = ExpensiveObject.mGson.fromJson(
                        response.body()!!
                            .getDataArray(),
                        Array<TopicNode>::class.java)
                    // Only the children of the first top-level node are used. For example, data
                    // [{children:[A,B,C]}] gives the strip A, B, C, with A selected and its news
                    // loaded. An empty array or an empty children list throws, and the catch below
                    // ignores the exception.
                    categories = listData.asList()[0].children
                    categories[0].selected = true
                    loadCategory(categories[0].id!!)

                    val layoutManager = LinearLayoutManager(requireContext())
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    // With a horizontal orientation, reverseLayout places the first category at
                    // the right end of the strip.
                    layoutManager.reverseLayout = true
                    rc_category_news.layoutManager = layoutManager
                    rc_category_news.setHasFixedSize(true)
                    categoryAdapter.register(RegisterItem(R.layout.row_news_category,
                        NewsCategoryAdapter::class.java,
                        categoryClick))
                    categoryAdapter.startAnimPosition(1)
                    categoryAdapter.loadData(categories)
                    categoryAdapter.attachTo(rc_category_news)


                } else {
                    Utils.showMessage(requireContext(),
                        response.body()!!.getErrors().message.toString(),
                        "",
                        requireContext().getString(R.string.ok))

                }
            } catch (ex: Exception) {

            }
        }

    }


    private val categoryClick = object : MoreClickListener {
        override fun onItemClick(view: View, position: Int) {
            // Only clicks on the row's ll_category_news view act. All selection flags are cleared
            // so that exactly one item stays highlighted, then the article list is emptied before
            // the new category loads.
            if (view.id == R.id.ll_category_news) {
                for (i in categories.indices)
                    categories[i].selected = false
                categories[position].selected = true
                categoryAdapter.notifyDataSetChanged()
                newsAdapter.removeAllData()
                loadCategory(categories[position].id!!)
            }
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            return false
        }

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {
            // This reports every touch as handled to MoreAdapter.
            return true
        }

    }

    fun setupRefresh() {
        fetchNews()
        refresh_category_news.setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // onResponse sets this flag back to false, so the indicator is cleared only when a
                // successful response arrives.
                refresh_category_news.isRefreshing = true
                fetchNews()
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseData) {

        // A null message becomes empty and never matches. A matching event with no news throws
        // NullPointerException at the !! below.
        val _message: String = event.message ?: ""
        val _data: Article? = event.news

        if (_message.contains(EventKeys.newsDetail)) {
            fragmentNavigation.pushFragment(NewsDetailFragment.newInstance(_data!!).apply {
                setToolbar("",
                    arrayOf(MainViewHolder.iconSearch!!))
            })
        }

    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    fun loadCategory(category: String) {
        // The loader is shown and the empty view is hidden before the request, and each result
        // branch hides the loader again.
        Utils.show(true, pv_news_loading)
        Utils.show(false, empty_news_data)
        viewModelLazy.getNews(lifecycleScope,
            AppConfig.getInstance()
                .buildCategoryParams(category, "")).observe(this) {
            when (it.status) {
                CustomResult.Status.SUCCESS -> {
                    // A result that arrives while the fragment is not visible is dropped, and the
                    // loader is left showing.
                    if (!isVisible) return@observe
                    Utils.show(false, pv_news_loading)
                    Utils.show(false, empty_news_data)

                    it.data?.let { data ->
                        displayNews(data)

                    }

                }
                CustomResult.Status.ERROR -> {
                    Utils.show(false, pv_news_loading)
                    // Error code 1001 shows the server's message instead of the empty view
                    if ((it?.errorMessage?.code)?.toInt() == 1001) {
                        // For code 1001 with a null message, no dialog appears and the empty view
                        // stays hidden.
                        it.errorMessage?.message?.let { message ->
                            Utils.showMessage(requireActivity(),
                                message,
                                "",
                                getString(R.string.ok))
                        }
                    } else
                        Utils.show(true, empty_news_data)
                }
                else -> {

                }
            }

        }
    }

}
