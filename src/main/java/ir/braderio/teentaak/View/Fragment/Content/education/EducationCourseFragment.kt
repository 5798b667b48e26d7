/*
 * Shows a paged two-column grid of courses for one ordering value, fetched from getCourseListLog.
 * onInitView reads the ordering and refresh starts page 1 and installs the grid. Then setupAdapter
 * binds the item layout and setupEndlessScroll requests further pages on scrolling. All requests
 * go through loadCourses, whose callbacks hide the progress views and, on success, pass the parsed
 * courses to the shared adapter. The page counter is shared state: onLoadMore raises it before a
 * request, refreshes reset it and refused responses step it back.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Education.MoreEducationCourseAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.Course
import app.main.AppConfig
import app.main.R
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import app.settings.AppConfig as SessionHolder
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EducationCourseFragment : BaseFragment() {
    /**
     * One adapter serves the fragment's whole life; refreshes empty it before page 1 is loaded
     * again, while later pages go to loadData without clearing.
     */
    private val adapter = MoreAdapter()
    private lateinit var mEndless: EndlessScrollListener
    /**
     * This is the 1-based page sent to the server; two onLoadMore calls make it 3, and a refused
     * third page puts it back to 2.
     */
    private var page = 1
    private var orderList = ""

    /**
     * Sends page and orderList with the session's defaultLimit as page size, all as strings.
     * Callers set page and show the matching progress view first; the callbacks hide it.
     */
    private fun loadCourses() {
        ApiProvider.ApiClient.getApiService()
            .getCourseListLog(
                orderList,
                page.toString(),
                SessionHolder.getInstance().defaultLimit.toString(),
                AppConfig.ApiConfig.getServiceId()
            )
            .enqueue(object : Callback<JsonObject> {
                // On a connection failure, the retry on the error screen calls loadCourses with
                // page unchanged. The try keeps a late callback from crashing when requireView or
                // requireActivity throw because the view is gone.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    try {
                        Utils.show(false, requireView().findViewById(R.id.pv_education_course))
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_course)
                            .isRefreshing = false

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
                    // Anything other than a 2xx response with a body only ends the loading state
                    // through stopLoadingAfterError.
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            // A status other than 1 means the server refused, so the page is
                            // stepped back and the server's error message is shown in a dialog.
                            if (response.body()!!.parseCheck().status != 1) {
                                stopLoadingAfterError()
                                Utils.showMessage(
                                    context!!,
                                    response.body()!!.getErrors().message.toString(),
                                    "",
                                    context!!.getString(R.string.ok).toString()
                                )
                            } else {
                                Utils.show(false, requireView().findViewById(R.id.pv_education_course))
                                Utils.show(false, requireView().findViewById(R.id.pvPagination))
                                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_course)
                                    .isRefreshing = false

                                // An unparsable data array throws here and is only logged by the
                                // catch below.
                                val courses = ExpensiveObject.mGson.fromJson(
                                    response.body()!!.getDataArray().asJsonArray,
                                    Array<Course>::class.java
                                ).toList()

                                adapter.loadData(courses)
                                mEndless.setLoading(false)

                                // نمایش پیغام وقتی لیست خالی است
                                Utils.show(false, requireView().findViewById(R.id.education_course))
                                if (courses.isEmpty() && page == 1) {
                                    Utils.show(true, requireView().findViewById(R.id.education_course))
                                } else if (courses.isEmpty()) {
                                    // An empty later page ends the list: the loading flag is set
                                    // again, which is the state onLoadMore gives the listener
                                    // while a request runs.
                                    mEndless.setLoading(true)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        try {
                            stopLoadingAfterError()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    companion object {
        private const val KEY_ID = "key_id"

        /**
         * The ordering goes into the arguments under KEY_ID, so it survives recreation of the
         * fragment.
         */
        fun newInstance(orderList: String): EducationCourseFragment {
            val fragment = EducationCourseFragment()
            val bundle = Bundle().apply {
                putString(KEY_ID, orderList)
            }
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Must run before the first loadCourses, which reads orderList; without arguments the value
     * stays empty.
     */
    private fun readArguments() {
        arguments?.let { bundle ->
            orderList = bundle.getString(KEY_ID, "")
        }
    }

    private fun setupAdapter() {
        adapter.register(RegisterItem(R.layout.itemEducationCourse, MoreEducationCourseAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(requireView().findViewById(R.id.rc_education_course))
    }

    private fun resetEndlessScroll() {
        mEndless.setLoading(false)
        page = 1
    }

    /**
     * Shared cleanup for refused and non-2xx responses: hides both progress views and the swipe
     * indicator and undoes the increment of onLoadMore, so the next scroll asks for the same page.
     */
    private fun stopLoadingAfterError() {
        Utils.show(false, requireView().findViewById(R.id.pv_education_course))
        Utils.show(false, requireView().findViewById(R.id.pvPagination))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_course).isRefreshing = false
        // The page never drops below 1: a refused page 4 leaves 3, and a refused page 1 leaves 1.
        if (page > 1) page--
        mEndless.setLoading(false)
    }

    private fun setupEndlessScroll() {
        // The layout manager is read with !!, so refresh must have installed the RtlGrid first or
        // this throws.
        mEndless = object : EndlessScrollListener(requireView().findViewById<RecyclerView>(R.id.rc_education_course).layoutManager!!) {
            override fun onLoadMore() {
                mEndless.setLoading(true)
                // The page is advanced before the request. A request that fails to connect keeps
                // the new page, and the retry loads that same page again; a refused or HTTP-error
                // response steps the page back (stopLoadingAfterError).
                page++
                requireView().findViewById<ProgressView>(R.id.pvPagination).visibility = View.VISIBLE
                loadCourses()
            }

            override fun onFirstVisibleItemChanged(firstVisibleItem: Int) {}
        }
        requireView().findViewById<RecyclerView>(R.id.rc_education_course).addOnScrollListener(mEndless)
    }

    override fun getLayoutId2(): Int =
        R.layout.fragmentEducationCourse

    /**
     * Arguments come first because refresh sends the first request, and refresh comes before
     * setupEndlessScroll because it sets the layout manager the listener needs.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        refresh()
        setupAdapter()
        setupEndlessScroll()
    }

    /**
     * Starts page 1 on an empty adapter, then installs the swipe listener and the two-column
     * vertical RtlGrid.
     */
    fun refresh() {
        page = 1
        adapter.removeAllData()
        Utils.show( true, requireView().findViewById(R.id.pv_education_course))
        loadCourses()

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_course).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // Pull-to-refresh empties the list and resets the page and the loading flag before
            // loading page 1.
            override fun onRefresh() {
                Utils.show( true, requireView().findViewById(R.id.pv_education_course))
                adapter.removeAllData()
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_course).isRefreshing = true
                resetEndlessScroll()
                loadCourses()
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rc_education_course).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rc_education_course).layoutManager = RtlGrid(requireContext(), 2, RecyclerView.VERTICAL, false)
    }
}
