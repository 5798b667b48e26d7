/*
 * Shows one teacher's courses in a two-column grid that loads page by page from the teacher
 * course-list API. onInitView reads the teacher id, then clears the adapter and sends the first
 * request, then attaches the adapter and layout, then installs the endless-scroll listener. The
 * page counter and the listener's loading flag are shared state. A load-more raises the page and
 * sets loading, each response clears loading, and a failure steps the page back. Swipe-to-refresh
 * empties the list and starts again from page one.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.ApiConfig
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.AppConfig
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Education.MoreEducationCourseAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.Course
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherCourseFragment : BaseFragment() {

    /**
     * Read in every response callback. The first request is sent before setupEndlessScroll assigns
     * this, but Retrofit's enqueue delivers its callback only after onInitView has returned.
     */
    private lateinit var endlessListener: EndlessScrollListener
    private val adapter = MoreAdapter()
    /**
     * One-based page number, sent to the API as a string.
     */
    private var page = 1
    /**
     * Stays empty when the fragment was created without arguments.
     */
    private var teacherId = ""

    override fun getLayoutId(): Int {
        return LayoutIds.fragment_teacher_course
    }

    override fun onInitView(bundle: Bundle?) {
        /**---------------------------------------------
         * Read Arguments
         */
        readArguments()
        /**---------------------------------------------
         * Setup Content
         */
        setupContent()
        /**---------------------------------------------
         * Setup Recycler view
         */
        setupRecyclerView()
        /**---------------------------------------------
         * Setup Endless Scroll
         */
        setupEndlessScroll()
    }


    private fun readArguments() {
        arguments?.let {
            // The key must match the one newInstance writes.
            teacherId = it.getString("key_id", "")
        }

    }

    private fun setupRecyclerView() {
        adapter.register(RegisterItem(LayoutIds.item_education_course, MoreEducationCourseAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_category_course))

    }

    fun setupContent() {
        /**---------------------------------------------
         * init
         */
        page = 1
        // Drops rows from any earlier load, so calling this again does not append to stale data.
        adapter.removeAllData()
        /**---------------------------------------------
         * SetUp State
         */
        Utils.show(true, requireView().findViewById(ViewIds.pv_category_course))
        /**---------------------------------------------
         * Request Courses
         */
        requestCourses()
        /**---------------------------------------------
         * Refresh Listener
         */
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_category_course)
            .setOnRefreshListener {
                // On refresh, the spinner is shown and old rows are cleared before the request,
                // and resetPagination runs first so page 1 is fetched again.
                Utils.show(true, requireView().findViewById(ViewIds.pv_category_course))
                adapter.removeAllData()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_category_course).isRefreshing = true
                resetPagination()
                requestCourses()
            }
        /**---------------------------------------------
         * Bind Adapter
         */
        requireView().findViewById<RecyclerView>(ViewIds.rc_category_course).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.rc_category_course).layoutManager =
            RtlGrid(requireContext(), 2, 1, false)
    }

    /**
     * Clearing the loading flag lets scrolling trigger loads again. This matters after an empty
     * later page has left the flag set.
     */
    private fun resetPagination() {
        endlessListener.setLoading(false)
        page = 1
    }

    private fun setupEndlessScroll() {
        endlessListener =
            object : EndlessScrollListener(requireView().findViewById<RecyclerView>(ViewIds.rc_category_course).layoutManager!!) {
                override fun onLoadMore() {
                    /**-------------------------------------------
                     * 0nLoadMore
                     */
                    endlessListener.setLoading(true)
                    // For example, after pages 1 and 2 have loaded, this requests page 3.
                    page++
                    requireView().findViewById<ProgressView>(ViewIds.pvPagination).visibility =
                        View.VISIBLE
                    requestCourses()
                }

                // First-visible-item changes are not used.
                override fun onFirstVisibleItemChanged(firstVisibleItem: Int) {}
            }

        requireView().findViewById<RecyclerView>(ViewIds.rc_category_course).addOnScrollListener(endlessListener)
    }


    private fun requestCourses() {
        ApiClient.getApiService().getCourseListTeacher(
            teacherId,
            page.toString() + "",
            AppConfig.getInstance().defaultLimit.toString() + "",
            ApiConfig.getServiceId()
        ).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Steps back so the next scroll retries the same page. For example, a failed page
                // 3 returns page to 2, while page 1 is never lowered below 1.
                if (page > 1) page--
                endlessListener.setLoading(false)
                // requireView and requireContext throw if the fragment's view is already gone.
                // That throw is caught here so a late callback does not crash.
                try {
                    Utils.show(false, requireView().findViewById(ViewIds.pv_category_course))
                    Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_category_course).isRefreshing =
                        false
                    Utils.showMessage(
                        requireContext(),
                        getString(StringIds.server_error),
                        "", getString(StringIds.ok)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Only a successful HTTP status with a non-null body is handled. Any other
                // response leaves the views as they are.
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            var check = response.body()?.parseCheck()

                            /**
                             * *******************************************
                             * Mapping To Model
                             * *******************************************
                             */
                            if (check?.status == 1) {
                                Utils.show(false, requireView().findViewById(ViewIds.pv_category_course))
                                Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_category_course).isRefreshing =
                                    false
                                // The body's data array is deserialized with Gson into Course
                                // objects.
                                val list = ExpensiveObject.mGson.fromJson(
                                    response.body()!!.getDataArray().asJsonArray,
                                    Array<Course>::class.java
                                ).toList()

                                /**
                                 * *******************************************
                                 * Load Data
                                 * *******************************************
                                 */
                                adapter.loadData(
                                    list
                                )
                                // Loading is cleared before the empty check, so the next scroll
                                // can fetch another page.
                                endlessListener.setLoading(false)
                                // For example, an empty page 1 means the teacher has no courses,
                                // so the empty view is shown. An empty page 4 instead keeps
                                // loading set, which stops further load-more calls until a refresh
                                // resets it.
                                if (list.isEmpty() && page == 1) {
                                    Utils.show(true, requireView().findViewById(ViewIds.category_course_empty))
                                } else if (list.isEmpty()) {
                                    endlessListener.setLoading(true)
                                }

                            } else {
                                // The message comes from the body's errors object and is shown in
                                // a dialog. The page counter is not changed here.
                                val error: String =
                                    response.body()?.getErrors()?.message.toString() + ""
                                Utils.showMessage(
                                    requireContext(),
                                    error,
                                    "", getString(StringIds.ok)
                                )
                            }
                        } catch (e: Exception) {
                            // Parse or view errors inside the response are caught and only
                            // printed.
                            e.printStackTrace()
                        }
                    }
                }
            }

        })
    }

    companion object Factory {
        /**
         * Builds the fragment with the teacher id stored under the key that readArguments reads.
         */
        fun newInstance(idTeacher: String): TeacherCourseFragment {
            val args = Bundle()

            args.putString("key_id", idTeacher)
            val fragment = TeacherCourseFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
