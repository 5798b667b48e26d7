/*
 * Fetches the full list of centers from the server, shows them in a list and opens a detail screen
 * when a row is tapped. onInitView starts loadList, which clears the adapter, shows the progress
 * view and enqueues getCampList with this fragment as the Retrofit callback. onResponse and
 * onFailure then hide the progress view and stop the swipe spinner. A status of 1 fills mokebList
 * from the data array and binds it through the MoreAdapter, while any other status shows the
 * server's error message. The click listener reads mokebList to turn a tapped position back into a
 * center id.
 */
package ir.braderio.teentaak.View.Fragment.Content.Mokeb

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.res.R
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MokebAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient.getApiService as getService
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.braderio.teentaak.Model.Center as MokebInfo
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import retrofit2.Call
import retrofit2.Response

class MokebListFragment : BaseFragment(), retrofit2.Callback<JsonObject> {

    /**
     * Replaced as a whole on each successful load, and read by moreClick, so its order must match
     * the list handed to adapter.loadData.
     */
    private var mokebList: List<MokebInfo> = ArrayList()

    /**
     * There is one adapter per fragment instance, and it is cleared before every request so a
     * reload never appends to old rows.
     */
    private val adapter: ir.norsabex.lib.View.MoreView.MoreAdapter =
        ir.norsabex.lib.View.MoreView.MoreAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_mokeb_list
    }

    /**
     * If "key_data" is missing, the cast to a non-null type throws.
     */
    private fun loadArguments() {
        arguments?.let {
            val data = it.getSerializable("key_data") as EventHandler
        }
    }

    /**
     * Runs after the view exists, because loadList and the refresh listener both call requireView.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        loadArguments()
       loadList()

        // A pull-to-refresh clears the rows, keeps the spinner showing and reloads; only the
        // response callbacks turn the spinner off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_mokeb_list).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                adapter.removeAllData()
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_mokeb_list).isRefreshing = true
                loadList()
            }
        })
    }

    /**
     * Each call enqueues a new request whose result arrives in onResponse or onFailure of this
     * fragment.
     */
    fun loadList() {
        adapter.removeAllData()
        Utils.show(true, requireView().findViewById(R.id.pv_mokeb_list))
        getService().getCampList().enqueue(this)
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // The request can finish after the view is destroyed, and in that case the callback
        // returns without touching the UI.
        val root = view ?: return
        Utils.show(false, root.findViewById(R.id.pv_mokeb_list))
        root.findViewById<SwipeRefreshLayout>(R.id.refresh_mokeb_list).isRefreshing = false
        Utils.showMessage(requireActivity(), getString(R.string.server_error),"",getString(R.string.ok))
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // Non-2xx responses and empty bodies only hide the progress views.
        if (response.isSuccessful && response.body() != null) {
            // Any exception in this block, such as a parse error or requireView after detach, ends
            // up in the catch below.
            try {
                Utils.show(false, requireView().findViewById(R.id.pv_mokeb_list))
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_mokeb_list).isRefreshing = false
                // Only status 1 takes the success path; every other value shows the error text
                // taken from the body.
                val status=response.body()!!.parseCheck().getStatus()
                if (status == 1) {
                    // Gson maps the data array into an Array of centers, and asList wraps it as a
                    // list, so a data array of 3 objects gives 3 rows.
                    mokebList = ExpensiveObject.mGson.fromJson(
                        response.body()!!.getDataArray(),
                        Array<MokebInfo>::class.java
                    ).asList()
                    requireView().findViewById<RecyclerView>(R.id.rc_mokeb_list)
                        .layoutManager = LinearLayoutManager(requireActivity())
                    // Binds item_center rows to the MokebAdapter holder and routes their clicks to
                    // moreClick.
                    adapter.register(
                        RegisterItem(
                            R.layout.item_center,
                            MokebAdapter::class.java,
                            moreClick
                        )
                    )
                    adapter.startAnimPosition(1)
                    adapter.loadData(mokebList)

                    adapter.attachTo(requireView().findViewById<RecyclerView>(R.id.rc_mokeb_list))
                }else{
                    Utils.showMessage(requireActivity(), response.body()!!.getErrors().getMessage().toString(),"",getString(R.string.ok))

                }

            } catch (e: Exception) {
                // isAdded is checked first because requireActivity throws once the fragment is
                // detached.
                if (isAdded) Utils.showMessage(requireActivity(), getString(R.string.server_error),"",getString(R.string.ok))

            }

        } else {
            // Same cleanup as onFailure, but no message is shown.
            view?.let {
                Utils.show(false, it.findViewById(R.id.pv_mokeb_list))
                it.findViewById<SwipeRefreshLayout>(R.id.refresh_mokeb_list).isRefreshing = false
            }
        }
    }

    /**
     * Touches report as handled and long clicks as not handled; only a click on the rlItem view
     * navigates.
     */
    private val moreClick = object : MoreClickListener {
        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {
            return true
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            return false
        }

        override fun onItemClick(view: View, position: Int) {
            when (view.id) {
                R.id.rlItem -> {
                    // The position indexes mokebList directly, so tapping the third row pushes the
                    // detail screen with mokebList[2].id as a string.
                    fragmentNavigation.pushFragment(MokebInfoFragment.newInstance(mokebList[position].id.toString()))
                }

            }
        }
    }

    companion object {
        /**
         * Stores the event under "key_data", the key that loadArguments reads.
         */
        fun newInstance(Data: EventHandler): MokebListFragment {
            val b = Bundle()
            b.putSerializable("key_data", Data)
            val f = MokebListFragment()
            f.arguments = b
            return f
        }
    }
}
