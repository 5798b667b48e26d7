/*
 * Shows favorite courses of one type in a two-column grid, loaded in a single request without
 * paging. onInitView reads the type from the arguments, calls loadFavorites and installs a swipe
 * listener that calls it again. Both callbacks clear the indicators. A successful response
 * replaces the grid content, a refused one shows the server's message, and a connection failure
 * opens an error screen that retries the same load.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Education.MoreEducationCourseAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.Course
import app.main.R
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EducationFavoritesFragment : BaseFragment() {
    /**
     * Kept across loads; each successful response re-attaches it and replaces its content.
     */
    private val adapter = MoreAdapter()
    /**
     * The type sent to getCourseFavorites; it stays empty when no arguments were given.
     */
    private var favoriteType = ""

    private fun loadFavorites() {
        // Shown on every load, including swipe refresh and retry. It is hidden by onFailure or by
        // onResponse.
        Utils.show( true, requireView().findViewById(R.id.pv_education_favorites))

        // The response carries the course list under its data array, and status 1 marks success.
        ApiProvider.ApiClient.getApiService().getCourseFavorites(favoriteType).enqueue(object : Callback<JsonObject> {
            // Exceptions here, such as requireView throwing once the view is gone, are only
            // logged.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                try {
                    Utils.show( false, requireView().findViewById(R.id.pv_education_favorites))
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_favorites).isRefreshing = false

                    ErrorFragment.show(
                        MainViewHolder.containerId,
                        requireActivity(),
                        getString(R.string.connection_error_message)
                    ) {
                        loadFavorites()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Cleared first for every response, so an HTTP error or a refused status does not
                // leave the progress view or spinner running.
                try {
                    Utils.show( false, requireView().findViewById(R.id.pv_education_favorites))
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_favorites).isRefreshing = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A non-2xx response or a missing body gets nothing beyond the clearing above.
                if (response.isSuccessful && response.body() != null) {
                    try {
                        // A status other than 1 means the server refused; its message is shown in
                        // a dialog and the grid keeps its previous content.
                        if (response.body()!!.parseCheck().status != 1) {
                            Utils.showMessage(
                                context!!,
                                response.body()!!.getErrors().message.toString(),
                                "",
                                context!!.getString(R.string.ok).toString()
                            )

                        } else {
                            Utils.show( false, requireView().findViewById(R.id.pv_education_favorites))
                            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_favorites).isRefreshing = false

                            // An unparsable data array throws into the catch below, is only
                            // logged, and leaves the grid unchanged.
                            val courses = ExpensiveObject.mGson.fromJson(
                                response.body()!!.getDataArray().asJsonArray,
                                Array<Course>::class.java
                            ).toList()

                            // Adapter, layout manager and item binding are set up on each success
                            // rather than once; calling removeAllData before loadData makes a
                            // refresh show only the latest response's courses.
                            requireView().findViewById<RecyclerView>(R.id.rc_education_favorites).adapter = adapter
                            requireView().findViewById<RecyclerView>(R.id.rc_education_favorites).layoutManager =
                                RtlGrid(getContext()!!, 2, RecyclerView.VERTICAL, false)
                            adapter.register(RegisterItem(R.layout.itemEducationCourse, MoreEducationCourseAdapter::class.java))
                            adapter.startAnimPosition(1)
                            adapter.removeAllData()
                            adapter.loadData(courses)
                            adapter.attachTo(requireView().findViewById(R.id.rc_education_favorites))
                        }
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
         * Stores the type under KEY_ID for readArguments to pick up.
         */
        fun newInstance(typeFav: String): EducationFavoritesFragment {
            val fragment = EducationFavoritesFragment()
            val bundle = Bundle().apply {
                putString(KEY_ID, typeFav)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun readArguments() {
        arguments?.let { bundle ->
            favoriteType = bundle.getString(KEY_ID, "")
        }
    }

    override fun getLayoutId2(): Int =
        R.layout.fragmentEducationFavorites

    /**
     * readArguments must run first because loadFavorites sends favoriteType.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        loadFavorites()

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_favorites).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Cleared by onFailure or by onResponse.
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_education_favorites).isRefreshing = true
                loadFavorites()
            }
        })
    }
}
