/*
 * Shows the consultants of one category, fetched from the server, in a grid with a progress view,
 * an empty-state view and pull-to-refresh. onCreate reads the category id from the fragment
 * arguments. onInitView then calls reloadConsultants, which clears the adapter, sets up the
 * RecyclerView, starts the request and wires the swipe gesture to repeat it. loadConsultants
 * answers asynchronously: on success its callback hides the loading indicators and hands the list
 * to showConsultants, and on failure it shows a message dialog or an ErrorFragment with a retry
 * action.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.R
import app.data.common.BaseResponseModel
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Adapter.Consult.MoreCategoryConsultAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.TreeNode
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConsultantListFragment : BaseFragment() {

    /**
     * One adapter serves every reload, so removeAllData is called before each request to keep old
     * results from piling up under new ones.
     */
    private var consultantAdapter = MoreAdapter()
    /**
     * Stays empty unless the "category_id" argument is present, in which case the empty string is
     * not what gets sent to getConsultantsAllCategory.
     */
    private var categoryId = ""
    override fun getLayoutId2(): Int = R.layout.fragment_counselors_result

    override fun onInitView(bundle: Bundle?) {
        reloadConsultants()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A missing bundle or a null "category_id" keeps the current value, so categoryId is never
        // null.
        arguments?.let { bundle ->
            categoryId = bundle.getString("category_id") ?: categoryId
        }
    }

    /**
     * Binds rc_consultants to the adapter with an RtlGrid built from 2 and a vertical orientation.
     * It registers item_counselors_result with MoreCategoryConsultAdapter as the row binder.
     * reloadConsultants calls it on each run, while the swipe listener does not.
     */
    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(R.id.rc_consultants)
            .adapter = consultantAdapter
        requireView().findViewById<RecyclerView>(R.id.rc_consultants)
            .layoutManager = RtlGrid(
            requireContext(),
            2,
            RecyclerView.VERTICAL,
            false
        )
        consultantAdapter.register(
            RegisterItem(
                R.layout.item_counselors_result,
                MoreCategoryConsultAdapter::class.java
            )
        )
        consultantAdapter.startAnimPosition(1)

        consultantAdapter.attachTo(requireView().findViewById(R.id.rc_consultants))
    }

    /**
     * The empty view follows the list size before the data is loaded: zero nodes show
     * consultants_empty and pass an empty list to the adapter, while three nodes hide it and load
     * all three.
     */
    private fun showConsultants(list: List<TreeNode>) {
        if (list.isEmpty()) {
            Utils.show(true, requireView().findViewById<View>(R.id.consultants_empty))
        } else {
            Utils.show(false, requireView().findViewById<View>(R.id.consultants_empty))
        }
        consultantAdapter.loadData(list)
    }

    /**
     * Clears both progress views and the swipe spinner. The error branches of onResponse call it
     * before showing a dialog, so the screen leaves the loading state.
     */
    private fun hideLoading() {
        Utils.show(false, requireView().findViewById<View>(R.id.pv_consultants))
        Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_consultants).isRefreshing = false
    }

    /**
     * Public, and also passed as the retry action to ErrorFragment, so it can run repeatedly and
     * always sends the current categoryId.
     */
    fun loadConsultants() {
        ApiClient.getApiService().getConsultantsAllCategory(categoryId)
            .enqueue(object : Callback<BaseResponseModel<List<TreeNode>>> {
                override fun onResponse(
                    call: Call<BaseResponseModel<List<TreeNode>>>,
                    response: Response<BaseResponseModel<List<TreeNode>>>
                ) {
                    // The response can arrive after the fragment has left the screen, and the
                    // requireView calls below would then throw, so it stops here.
                    if (!isVisible) return
                    // Three outcomes: an HTTP success with success == 1 shows the data, any other
                    // success value shows the server's own error message, and a non-2xx status or
                    // an empty body shows the generic connection error.
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            val model = response.body()!!
                            if (model.success == 1) {
                                Utils.show(
                                    false,
                                    requireView().findViewById<View>(R.id.pv_consultants)
                                )
                                Utils.show(
                                    false,
                                    requireView().findViewById<ProgressView>(R.id.pvPagination)
                                )
                                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_consultants).isRefreshing =
                                    false
                                if (response.body() == null) return
                                // A null data field leaves the adapter as reloadConsultants
                                // cleared it and does not update the empty view.
                                if (response.body()!!.data != null) {
                                    showConsultants(response.body()!!.data!!)
                                }
                            } else {
                                // If errors is null, the !! below throws, and the catch block
                                // shows the generic connection message instead.
                                hideLoading()
                                Utils.showMessage(
                                    requireActivity(),
                                    response.body()!!.errors!!.message.toString(),
                                    "",
                                    getString(R.string.ok)
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Showing the fallback dialog can itself throw if the fragment has
                            // detached, so that second exception is swallowed.
                            try {
                                hideLoading()
                                Utils.showMessage(
                                    requireActivity(),
                                    getString(R.string.connection_error_message),
                                    "",
                                    getString(R.string.ok)
                                )
                            } catch (ignored: Exception) {
                            }
                        }

                    } else {
                        hideLoading()
                        Utils.showMessage(
                            requireActivity(),
                            getString(R.string.connection_error_message),
                            "",
                            getString(R.string.ok)
                        )
                    }
                }

                override fun onFailure(
                    call: Call<BaseResponseModel<List<TreeNode>>>,
                    t: Throwable
                ) {
                    try {
                        // Transport failures go to ErrorFragment in MainViewHolder.containerId
                        // rather than to a dialog. Its lambda calls loadConsultants again as the
                        // retry.
                        if (!isVisible) return
                        ErrorFragment.show(
                            MainViewHolder.containerId,
                            requireActivity(),
                            getString(R.string.connection_error_message)
                        ) {
                            loadConsultants()
                        }
                    } catch (e: Exception) {
                    }
                }
            })


    }

    /**
     * The progress view is shown before the request so that the callback's hide calls have
     * something to clear. Each call sets a new refresh listener on refresh_consultants, replacing
     * the previous one.
     */
    fun reloadConsultants() {
        consultantAdapter.removeAllData()
        Utils.show(true, requireView().findViewById(R.id.pv_consultants))
        setupRecycler()
        loadConsultants()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_consultants)
            .setOnRefreshListener {
                Utils.show(true, requireView().findViewById(R.id.pv_consultants))
                // The spinner is turned on explicitly here. Only the callback's success path or
                // hideLoading turns it off.
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_consultants).isRefreshing = true
                consultantAdapter.removeAllData()
                loadConsultants()
            }

    }

    companion object {
        /**
         * Stores categoryId under "category_id", the key onCreate reads back.
         */
        fun newInstance(categoryId: String) =
            ConsultantListFragment().apply {
                val bundle = Bundle()
                bundle.putString("category_id", categoryId)
                arguments = bundle
            }
    }


}
