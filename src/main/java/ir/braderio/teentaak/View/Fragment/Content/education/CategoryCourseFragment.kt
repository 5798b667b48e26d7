/*
 * Shows one category's courses in a two-column grid, loaded page by page from the
 * course-categories API. onInitView reads the category id, then initViews resets state, requests
 * the first page and wires swipe-to-refresh and the grid layout. After that, setupRecycler and
 * setupEndlessScroll attach the adapter and the scroll listener. The page counter and
 * endlessScroll.loading are shared by the scroll callback, the refresh handler and the response
 * handlers: loading more raises page and sets loading, a good response clears loading, and an
 * error may step page back.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Education.MoreEducationCourseAdapter
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.dataArray
import ir.braderio.teentaak.Controller.Extention.errors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.Course
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import app.main.ApiConfig
import app.main.R
import app.navigation.support.ErrorFragment
import app.settings.AppConfig
import app.settings.MainViewHolder
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryCourseFragment: BaseFragment() {
    /**
     * Category id sent as the form body of each request; it stays empty when no arguments were
     * supplied.
     */
    private var categoryId=""
    private val adapter = MoreAdapter()
    /**
     * One-based page number sent with each request; only onLoadMore raises it, only resetPaging
     * and initViews set it to 1, and only endLoadingAfterError lowers it.
     */
    private var page: Int = 1
    /**
     * Assigned in setupEndlessScroll; the response handlers and resetPaging read and write its
     * loading flag.
     */
    private lateinit var endlessScroll: EndlessScrollListener

    override fun getLayoutId2(): Int {
        return R.layout.fragment_category_course
    }

    /**
     * readArguments must run before initViews because loadCourses sends categoryId;
     * setupEndlessScroll must come after initViews because it reads the layout manager that
     * initViews sets, using a non-null assertion.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        initViews()
        setupRecycler()
        setupEndlessScroll()
    }

    fun initViews() {
        page = 1
        adapter.removeAllData()
        Utils.show(true, requireView().findViewById(R.id.pv_category_course))
        loadCourses()

        // A refresh empties the list and returns to page 1 before reloading, so the grid is
        // rebuilt from the first page.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_course).setOnRefreshListener {
            Utils.show(true, requireView().findViewById(R.id.pv_category_course))
            adapter.removeAllData()
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_course).isRefreshing = true
            resetPaging()
            loadCourses()
        }
        requireView().findViewById<RecyclerView>(R.id.rc_category_course).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rc_category_course).layoutManager =
            RtlGrid(requireContext(), 2, RecyclerView.VERTICAL, false)
    }


    /**
     * Sends the category id as a form part, with the page and the default limit as strings and the
     * service id; the same callback serves the first page, refreshes and later pages.
     */
    private fun loadCourses() {
        ApiClient.apiService.courseCategories(
            RequestBody.create(MultipartBody.FORM,categoryId), page.toString(),
            AppConfig.getInstance().defaultLimit.toString(),
            ApiConfig.getServiceId()
        )
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    try {
                        // The retry action calls loadCourses again with the unchanged page;
                        // exceptions, for example when the fragment is no longer attached, are
                        // only printed.
                        ErrorFragment.show(
                            MainViewHolder.containerId,
                            requireActivity(),
                            getString(R.string.connection_error_message)
                        ) {
                            loadCourses()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            val check = response.body()!!.parseCheck
                            // Only a status of 1 carries the course list
                            if (check.value == 1) {
                                // Clearing the flag ends the in-flight state that onLoadMore set,
                                // so the listener can ask for the next page.
                                endlessScroll.loading = false
                                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_course).isRefreshing =
                                    false
                                Utils.show(false, requireView().findViewById(R.id.pv_category_course))
                                Utils.show(false, requireView().findViewById(R.id.pvPagination))
                                val array =
                                    ExpensiveObject.mGson.fromJson<Array<Course>>(
                                        response.body()!!.dataArray.asJsonArray,
                                        Array<Course>::class.java
                                    )
                                        .toList()
                                // The list is cleared only in initViews and on refresh, so a later
                                // page is passed to the same adapter.
                                adapter.loadData(array)
                                // An empty first page shows the empty view; an empty later page
                                // sets loading back to true, leaving the flag as it was while a
                                // request was running.
                                if (array.isEmpty() && page == 1) {
                                    Utils.show(
                                        true,
                                        requireView().findViewById(R.id.category_course_empty)
                                    )
                                } else if (array.isEmpty()) {
                                    endlessScroll.loading = true
                                }
                            } else {
                                // When a later page fails, the page number is rolled back and no
                                // message is shown; a failing first load or refresh shows the
                                // server's errors value.
                                val wasPaging = endLoadingAfterError()
                                if (!wasPaging)
                                    Utils.showMessage(
                                        requireContext(),
                                        response.body()!!.errors.value.toString(),
                                        "",
                                        getString(R.string.ok)
                                    )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // Covers a non-2xx status or a missing body; the connection message is
                        // shown whether or not a page load was running.
                        try {
                            endLoadingAfterError()
                            Utils.showMessage(
                                requireContext(),
                                getString(R.string.connection_error_message),
                                "",
                                getString(R.string.ok)
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    private fun readArguments() {
        arguments?.let {
            categoryId = it.getString(KEY_ID, "")
        }
    }

    private fun setupRecycler() {
        adapter.register(RegisterItem(R.layout.item_education_course, MoreEducationCourseAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(requireView().findViewById(R.id.rc_category_course))

    }

    private fun resetPaging() {
        endlessScroll.loading = false
        page = 1
    }

    /**
     * Example: while loading page 3 with loading true, an error sets page to 2, so the next scroll
     * asks for page 3 again; with loading false, page is unchanged. Returns the flag as it was
     * before it was cleared.
     */
    private fun endLoadingAfterError(): Boolean {
        val wasPaging = endlessScroll.loading
        if (wasPaging && page > 1) page -= 1
        endlessScroll.loading = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_course).isRefreshing = false
        Utils.show(false, requireView().findViewById(R.id.pv_category_course))
        Utils.show(false, requireView().findViewById(R.id.pvPagination))
        return wasPaging
    }

    private fun setupEndlessScroll() {
        endlessScroll = object :
            EndlessScrollListener(requireView().findViewById<RecyclerView>(R.id.rc_category_course).layoutManager!!) {
            override fun onLoadMore() {
                // Sets the flag before the request and shows the small pagination progress view,
                // which the response handlers hide again.
                endlessScroll.loading = true
                page += 1
                requireView().findViewById<ProgressView>(R.id.pvPagination).visibility = View.VISIBLE
                loadCourses()
            }

            override fun onFirstVisibleItemChanged(position: Int) {
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rc_category_course).addOnScrollListener(endlessScroll)
    }



    companion object Factory {
        private const val KEY_ID = "key_id"
        /**
         * The given string is stored under KEY_ID and read back by readArguments as categoryId.
         */
        fun newInstance(categoryList: String): CategoryCourseFragment {
            return CategoryCourseFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ID, categoryList)
                }
            }
        }
    }
}
