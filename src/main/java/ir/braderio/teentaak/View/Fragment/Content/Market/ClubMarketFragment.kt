/*
 * Builds a club showcase screen with three parts: a header showing the user's name, score and
 * picture, a horizontal row of selectable filters, and a vertical list of categories for the
 * chosen filter. On setup it sends the user-detail request and the filter-list request at once.
 * The fragment is itself the callback for the filter list, and that response selects the first
 * filter and calls loadPage with its id. Tapping a filter, pulling to refresh, or a hide-loading
 * event clears the adapters and repeats this chain, and each chosen filter id is written to
 * AppConfig.selectedCountry.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jzvd.Jzvd
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.MarketFilterAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.ClubMediaAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.UserRank
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.UserProfile2
import ir.braderio.teentaak.Model.catalog.Category
import ir.braderio.teentaak.Model.catalog.SelectableItem
import ir.braderio.teentaak.View.Fragment.Content.Scores.ScoreFragment
import app.main.AppConfig
import app.main.core.R
import app.model.types.VitrinType
import app.settings.EventKeys
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import kotlinx.android.synthetic.main.f_club_market.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClubMarketFragment : BaseFragment() , Callback<JsonObject> {
    companion object {
        /**
         * The arguments Bundle stays empty, so the new fragment needs no input.
         */
        fun createInstance(): ClubMarketFragment {
            val fragment = ClubMarketFragment()
            val args = Bundle() //TO Sending Data Fragment
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.f_club_market
    }


    /**
     * Both requests start together and share one progress view. Each successful response hides it,
     * and loadPage shows it again.
     */
    override fun onInitView(view: Bundle?) {
        var ctx = requireContext()

        loadUserDetail(ctx)
        loadVitrin()

        // Both adapters are cleared first so old filters and rows are not left on screen during
        // the reload. isRefreshing is reset only in onResponse, and only when a successful body
        // arrives.
        refresh_vitrin_club.setOnRefreshListener {
            clubAdapter.removeAllData()
            filterAdapter.removeAllData()
            refresh_vitrin_club.isRefreshing = true
            loadVitrin()
        }

        ly_my_score.setOnClickListener {
            fragmentNavigation.pushFragment(ScoreFragment.newInstance())
        }

    }


    /**
     * Rows for the selected filter, loaded from the data array that loadPage receives.
     */
    private val clubAdapter : MoreAdapter = MoreAdapter()
    private var clubItems: List<Category> = arrayListOf()

    /**
     * Filter chips, loaded from the response to loadVitrin; clicks on them go to filterClick.
     */
    private val filterAdapter : MoreAdapter = MoreAdapter()
    private var filterItems: List<SelectableItem> = arrayListOf()


    /**
     * Reacts only to taps on the filter title view. It clears every selected flag and sets the
     * tapped one, so exactly one filter is marked. It also releases playing videos before emptying
     * the list, then loads the page for that filter.
     */
    private val filterClick = object : MoreClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (view.id == R.id.tv_market_filter_title) {
                for (i in filterItems.indices) {
                    filterItems[i].selected = false
                }
                filterItems[position].selected = true
                filterAdapter.notifyDataSetChanged()

                clubAdapter.removeAllData()
                Jzvd.releaseAllVideos()

                AppConfig.selectedCountry = filterItems[position].id

                // The filter id must be non-null, or the !! throws inside the click handler.
                loadPage(filterItems[position].id!!)

            }
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            return false
        }

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {
            return true
        }
    }



    /**
     * An empty id asks the server for the filter list rather than a filter's page. The reply comes
     * back to this fragment's own onResponse and onFailure.
     */
    private fun loadVitrin() {
        clubAdapter.removeAllData()
        filterAdapter.removeAllData()
        Utils.show(true, pv_vitrin_club_loading)
        val apiService = ApiClient.getApiService()
        val call = apiService.getVitrinPage(VitrinType.vitrin_club.value!!, "")
        call.enqueue(this)
    }



    /**
     * Sends the same showcase request as loadVitrin, but with a filter id, and parses the data
     * array into categories. Any exception while binding is swallowed, and the progress view has
     * already been hidden by then.
     */
    fun loadPage(id: String) {
        Utils.show(true, pv_vitrin_club_loading)
        Utils.show(false, empty_vitrin_club_data)

        // get group items;;
        val apiService = ApiClient.getApiService()
        val call2 = apiService.getVitrinPage(VitrinType.vitrin_club.value!!, id)
        call2.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        Utils.show(false, pv_vitrin_club_loading)
                        // Any status other than 1 is treated as a server-side error, and its
                        // message is shown in a dialog.
                        val check = response.body()!!.parseCheck().status
                        if (check != 1) {
                            var error = "${response.body()!!.getErrors().message.toString()}"
                            Utils.showMessage(requireActivity(), error, "", (requireActivity().getString(R.string.ok)))
                        } else {
                            // load items container;;

                            clubItems = ExpensiveObject.mGson.fromJson(response.body()!!.getDataArray(), Array<Category>::class.java).toMutableList()

                            // The layout manager and item type are set again on every call, and
                            // the list is then attached with the fresh items.
                            rc_vitrin_club.layoutManager = LinearLayoutManager(requireActivity())
                            clubAdapter.register(RegisterItem(R.layout.item_media_vitrin,  ClubMediaAdapter::class.java))
                            clubAdapter.startAnimPosition(1)
                            clubAdapter.loadData(clubItems)
                            clubAdapter.attachTo(rc_vitrin_club)

                            // An empty array shows the empty-state view, so the user sees a
                            // message rather than a blank list.
                            if (clubItems.isEmpty()) {
                                Utils.show(true, empty_vitrin_club_data)
                            } else {
                                Utils.show(false, empty_vitrin_club_data)
                            }

                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // If the fragment is no longer attached there is no activity to host a dialog, so
                // the failure is dropped.
                val act = activity ?: return
                Utils.showMessage(act, act.getString(R.string.server_error), "", (act.getString(R.string.ok)))
            }
        })
    }


    /**
     * Fetches the header data once. The context is captured when the request is made and used for
     * later dialogs and image loading.
     */
    fun loadUserDetail(context: Context) {
        Utils.show(true, pv_vitrin_club_loading)

        val apiService = ApiClient.getApiService()
        val call2 = apiService.getSimpleUserDetail()
        call2.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        Utils.show(false, pv_vitrin_club_loading)
                        val check = response.body()!!.parseCheck().status
                        if (check != 1) {
                            var error = "${response.body()!!.getErrors().message.toString()}"
                            Utils.showMessage(context, error, "", (context.getString(R.string.ok)))
                        } else {
                            // add data;;
                            val rank = ExpensiveObject.mGson.fromJson(response.body()!!.getData(), UserRank::class.java)
                            // The same data object is parsed twice. UserRank and UserProfile2 each
                            // take the fields they declare, such as score, name and pic.
                            val profile = ExpensiveObject.mGson.fromJson(response.body()!!.getData(), UserProfile2::class.java)


                            // bind data;;
                            var name = "${profile.name.toString()}"
                            // For example, a score of 120 becomes "120" plus a space plus the
                            // localized score label.
                            var score = rank.score.toString()+ " " + getString(R.string.score)

                            tv_media_club_user_name.text = "${name}"
                            tv_media_club_score.text = "${score}"

                            // load profile image__;
                            if (profile.pic != null && profile.pic != "") {
                                imv_media_club_user_pic.loadImageWithCallback(context, profile.pic.toString())
                            } else {
                                imv_media_club_user_pic.setImageResource((R.drawable.ic_teentaak_main))
                            }

                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                try {
                    Utils.showMessage(context, context.getString(R.string.server_error), "", (context.getString(R.string.ok)))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })
    }


// *  When Event Called    !!!!!!!!!!!!!!!!; 
@Subscribe(threadMode = ThreadMode.MAIN) 
fun onEvent(event: ResponseData) {
    // A null message becomes an empty string, and contains() means any message holding the key
    // matches. The showLoading check comes first.
    val message = event.message.orEmpty();
    if (message.contains(EventKeys.showLoading)) {
        Utils.show(true, pv_vitrin_club_loading)
    }else if (message.contains(EventKeys.hideLoading)) {

        Utils.show(false, pv_vitrin_club_loading)
        // A hide-loading event also reloads filters and items from scratch.
        loadVitrin()
    }
}

    

    /**
     * Failure handler for the filter-list request. requireActivity throws when the fragment is
     * detached, and that exception is caught here.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        try {
            Utils.showMessage(requireActivity(), requireActivity().getString(R.string.server_error), "", (requireActivity().getString(R.string.ok)))
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Unregistering in onPause pairs with registering in onResume. Events are then only received
     * while the fragment is resumed, and it is never registered twice.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the filter-list reply. On status 1 it parses the filters, selects the first, and
     * starts loadPage before the filter list itself is bound.
     */
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful && response.body() != null) {
            try {
                refresh_vitrin_club.isRefreshing = false
                Utils.show(false, pv_vitrin_club_loading)

                val check = response.body()!!.parseCheck().status
                if (check != 1) {
                    var error = "${response.body()!!.getErrors().message.toString()}"
                    Utils.showMessage(requireActivity(), error, "", (requireActivity().getString(R.string.ok)))
                } else {
                    // load items container;;

                    filterItems = ExpensiveObject.mGson.fromJson(response.body()!!.getDataArray(), Array<SelectableItem>::class.java).toMutableList()

                    // run loading items;;
                    if (filterItems.size > 0) {
                        // The first filter is the default selection; it mirrors a tap in
                        // filterClick but needs no loop, because the items were just parsed.
                        filterItems[0].selected = true
                        filterAdapter.notifyDataSetChanged()

                        clubAdapter.removeAllData()
                        Jzvd.releaseAllVideos()

                        AppConfig.selectedCountry = filterItems[0].id

                        // With no filters, loadPage is never called, so the category list stays
                        // empty and the empty view is not shown.
                        loadPage(filterItems[0].id!!)

                    }

                    val llm = LinearLayoutManager(requireActivity())
                    llm.orientation = LinearLayoutManager.HORIZONTAL
                    // A reversed horizontal layout puts the first filter at the far end of the
                    // row.
                    llm.reverseLayout = true
                    rc_vitrin_club_filter.layoutManager = llm
                    rc_vitrin_club_filter.setHasFixedSize(true)


                    // filterClick is registered with the item type, so taps inside each chip reach
                    // the handler above.
                    filterAdapter.register(RegisterItem(R.layout.item_market_filter3,  MarketFilterAdapter::class.java, filterClick))
                    filterAdapter.startAnimPosition(1)
                    filterAdapter.loadData(filterItems)
                    filterAdapter.attachTo(rc_vitrin_club_filter)

                }
            } catch (e: java.lang.Exception) {
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this);
    }



    public override fun onDestroyView() {
        super.onDestroyView()
    }



}
