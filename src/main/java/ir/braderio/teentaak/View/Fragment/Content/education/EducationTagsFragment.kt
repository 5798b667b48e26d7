/*
 * Shows courses matching a list of tags in a two-column grid and loads them from the API one page
 * at a time. newInstance stores the tags in the arguments. onInitView reads them, clears the list,
 * sends the first request, then attaches the adapter and an endless-scroll listener.
 * Pull-to-refresh and reaching the end of the list both call requestCourses with the shared page
 * counter. Its callback adds the results, hides the spinners, shows or hides the empty view and
 * unlocks the scroll listener.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Education.MoreEducationCourseAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.dataArray
import ir.braderio.teentaak.Controller.Extention.errors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.Course
import app.main.AppConfig
import app.main.R
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import app.settings.AppConfig as PageConfig
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EducationTagsFragment : BaseFragment() {
    companion object {
        /**
         * The tags are stored under key_data, which readArguments reads back, and an ArrayList is
         * passed so it can go in as a Serializable.
         */
        fun newInstance(tagList: ArrayList<String>): EducationTagsFragment {
            val args = Bundle()
            args.putSerializable("key_data",tagList)

            val fragment = EducationTagsFragment()
            fragment.arguments=args

            return fragment

        }
    }
    override fun getLayoutId2(): Int {
        return R.layout.fragment_education_tags
    }
    /**
     * Only readArguments sets this, and requestCourses sends it, so it must be set before any
     * request.
     */
    private lateinit var tags: ArrayList<String>
    private val adapter = MoreAdapter()
    private lateinit var endlessScroll: EndlessScrollListener
    /**
     * One-based page number sent with each request: onLoadMore raises it, while a refresh or a
     * failed later page lowers it again.
     */
    private var page = 1



    /**
     * The order matters because initList sets the grid layout manager that setupScrollListener
     * passes to the listener; swapping these calls would hit the !! on a null layoutManager.
     */
    override fun onInitView(savedInstanceState: Bundle?) {

        readArguments()
        initList()
        setupAdapter()
        setupScrollListener()


    }

    private fun readArguments() {
        arguments?.let {
            tags=it.getSerializable("key_data") as ArrayList<String>
        }
    }

    private fun setupAdapter() {
        adapter.register(RegisterItem(R.layout.item_education_course,MoreEducationCourseAdapter
            ::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(requireView().findViewById<RecyclerView>(R.id.rc_education_tags))
    }


    fun initList() {
        page=1
        adapter.removeAllData()
        Utils.show(true, requireView().findViewById(R.id.pv_education_tags))
        requestCourses()

        // A refresh clears the shown items and starts again from page 1, and it also unlocks the
        // scroll listener in case an empty page had locked it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_tags).setOnRefreshListener {
            Utils.show(true, requireView().findViewById(R.id.pv_education_tags))
            adapter.removeAllData()
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_tags).isRefreshing=true
            resetPagingState()
            requestCourses()

        }
        requireView().findViewById<RecyclerView>(R.id.rc_education_tags).adapter= adapter

        requireView().findViewById<RecyclerView>(R.id.rc_education_tags).layoutManager=RtlGrid(requireContext(),2,1,false)

    }

    private fun resetPagingState() {
        endlessScroll.setLoading(false)
        page = 1
    }

    private fun setupScrollListener() {
        endlessScroll = object : EndlessScrollListener(requireView().findViewById<RecyclerView>(R.id.rc_education_tags).layoutManager!!) {
            override fun onLoadMore() {
                // Locks the listener so that further scrolling asks for no other page until the
                // callback calls setLoading(false).
                endlessScroll.setLoading(true)
                page++
                requireView().findViewById<ProgressView>(R.id.pvPagination).visibility=View.VISIBLE

                requestCourses()

            }

            override fun onFirstVisibleItemChanged(firstVisibleItem: Int) = Unit

        }
        requireView().findViewById<RecyclerView>(R.id.rc_education_tags).addOnScrollListener(endlessScroll)
    }



    private fun requestCourses() {
        // The tags go as a form field holding the list's toString, so tags a and b are sent as
        // "[a, b]", together with the page, the page size from the config and the service id.
        ApiClient.getApiService().courseTags(
            RequestBody.create(MultipartBody.FORM, tags.toString()),
            page.toString(),
            PageConfig.getInstance().defaultLimit.toString(),
            AppConfig.ApiConfig.getServiceId()
        )
            .enqueue(object : Callback<JsonObject?> {
                // The page counter is not lowered here, so the retry on the error screen asks for
                // the same page again.
                override fun onFailure(call: Call<JsonObject?>,  t: Throwable) {
                    // The callback may arrive after the view is gone, when requireView and
                    // requireActivity throw; such exceptions are only printed.
                    try {
                        Utils.show(false, requireView().findViewById(R.id.pv_education_tags))
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_tags).isRefreshing=false

                        ErrorFragment.show(MainViewHolder.containerId,requireActivity(),
                            getString(R.string.connection_error_message),
                            { requestCourses() })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onResponse(call: Call<JsonObject?>,  response: Response<JsonObject?>) {
                    if (response.isSuccessful && response.body() != null) {
                        try {

                            // A status of 1 in the parsed body counts as success, and any other
                            // value shows the body's error data in a dialog.
                            if (response.body()!!.parseCheck().data.let{it==1}) {

                                Utils.show(false, requireView().findViewById(R.id.pv_education_tags))
                                Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination))
                                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_tags).isRefreshing=false

                                val list = ExpensiveObject.mGson.fromJson(response.body()!!
                                    .dataArray.asJsonArray, Array<Course>::class.java).toList()
                                adapter.loadData(list)
                                endlessScroll.setLoading(false)
                                Utils.show(false, requireView().findViewById<View>(R.id.education_tags_empty))
                                // An empty first page means there are no courses at all and shows
                                // the empty view, while an empty later page only ends paging.
                                if(list.isEmpty() && page==1){
                                    Utils.show(true, requireView().findViewById<View>(R.id.education_tags_empty))
                                } else if(list.isEmpty()){
                                    // No more pages: keep the scroll listener from loading again
                                    endlessScroll.setLoading(true)
                                }
                            }else{
                                stopLoadingAfterError()
                                Utils.showMessage(requireContext(), response.body()!!
                                    .errors.data.toString(),"",getString(R.string.ok));
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // An unsuccessful HTTP status or an empty body stops the spinners and
                        // lowers the page, with no message shown.
                        try {
                            stopLoadingAfterError()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    /**
     * Shared cleanup for error responses hides all three loading indicators and undoes the raise
     * from onLoadMore. For example, a failed page 3 sets page back to 2, so the next scroll asks
     * for page 3 again, and page never drops below 1.
     */
    private fun stopLoadingAfterError() {
        Utils.show(false, requireView().findViewById(R.id.pv_education_tags))
        Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_tags).isRefreshing=false
        if (page > 1) page--
        endlessScroll.setLoading(false)
    }



}
