/*
 * Runs a center search for a term given when the fragment is created and lists the matches, with
 * the same layout and adapter setup as the full list. newInstance stores the term under "key_id",
 * and onInitView reads it into searchId and starts loadList. loadList clears the adapter, shows
 * the progress view and enqueues mokebSearch(searchId) with this fragment as the Retrofit
 * callback. hideLoading is shared by the failure and non-success paths, and a status of 1 fills
 * mokebList and binds the rows. Tapping a row pushes that center's detail screen into mainLayout,
 * tagged with INFO_KEY.
 */
package ir.braderio.teentaak.View.Fragment.Content.Mokeb

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.FragmentNavigator
import app.main.res.R
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MokebAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient.getApiService as getService
import ir.braderio.teentaak.Model.Center as MokebInfo
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import retrofit2.Call
import retrofit2.Response

class MokebSearchFragment : BaseFragment(), retrofit2.Callback<JsonObject> {

    /**
     * Replaced on each successful search and indexed by the click listener, so it must stay in the
     * same order as the adapter's data.
     */
    private var mokebList: List<MokebInfo> = ArrayList()

    private val adapter: ir.norsabex.lib.View.MoreView.MoreAdapter =
        ir.norsabex.lib.View.MoreView.MoreAdapter()

    /**
     * Used as the tag when the detail screen is pushed through FragmentNavigator.
     */
    private var INFO_KEY = "mokebInfo"
    override fun getLayoutId(): Int {
        return R.layout.fragment_mokeb_list
    }


    /**
     * Holds the search term used by every request, including refreshes.
     */
    private var searchId = ""

    private fun loadArguments() {
        arguments?.let {
            // The default argument makes a missing key give an empty string instead of null.
            searchId = it.getString("key_id", "")
        }
    }

    /**
     * loadList needs the view, so it runs here and not earlier.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        loadArguments()
        loadList()

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_mokeb_list).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            // Clears the rows and repeats the same search, with the spinner staying on until a
            // callback stops it.
            override fun onRefresh() {
                adapter.removeAllData()
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_mokeb_list).isRefreshing = true
                loadList()
            }
        })
    }

    fun loadList() {
        adapter.removeAllData()
        Utils.show(true, requireView().findViewById(R.id.pv_mokeb_list))
        getService().mokebSearch(searchId).enqueue(this)
    }

    /**
     * Does nothing once the view is gone, so late callbacks can call it freely.
     */
    private fun hideLoading() {
        view?.let {
            Utils.show(false, it.findViewById(R.id.pv_mokeb_list))
            it.findViewById<SwipeRefreshLayout>(R.id.refresh_mokeb_list).isRefreshing = false
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        hideLoading()
        // requireActivity throws when the fragment is detached; that exception is caught and
        // printed instead of reaching the callback thread.
        try {
            Utils.showMessage(requireActivity(), getString(R.string.server_error), "", getString(R.string.ok))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // Non-2xx responses and empty bodies only hide the progress views.
        if (response.isSuccessful && response.body() != null) {
            // Any exception in this block is caught and ignored, so no message appears for a parse
            // error.
            try {
                Utils.show(false, requireView().findViewById(R.id.pv_mokeb_list))
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_mokeb_list).isRefreshing = false
                val status=response.body()!!.parseCheck().getStatus()
                // Only status 1 fills the list; other values show the error message from the body.
                if (status == 1) {
                    mokebList = ExpensiveObject.mGson.fromJson(
                        response.body()!!.getDataArray(),
                        Array<MokebInfo>::class.java
                    ).asList()
                    requireView().findViewById<RecyclerView>(R.id.rc_mokeb_list)
                        .layoutManager = LinearLayoutManager(requireActivity())
                    // Binds item_center rows to the MokebAdapter holder and sends their clicks to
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

            }

        } else {
            // Non-success responses hide the progress views but show no message.
            hideLoading()
        }
    }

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
                    // Unlike the full list, this navigates through FragmentNavigator into the
                    // activity's mainLayout; tapping the second row passes mokebList[1].id as a
                    // string.
                    FragmentNavigator.pushFragment(requireActivity(),MokebInfoFragment.newInstance(mokebList[position].id.toString()),R.id.mainLayout,INFO_KEY)
                }

            }
        }
    }

    companion object {
        /**
         * The search term is stored under "key_id", which loadArguments reads back into searchId.
         */
        fun newInstance(inputSearch:String): MokebSearchFragment {
            val b = Bundle()
            b.putString("key_id",inputSearch)
            val f = MokebSearchFragment()
            f.arguments = b
            return f
        }
    }
}
