/*
 * Loads the videos of one sub-category, named by the key_id argument, and shows them in a
 * two-column grid where tapping a card opens that video's detail screen. onInitView reads the id
 * and starts an asynchronous request, with the fragment itself acting as the Retrofit callback.
 * onResponse parses the items array into the items field, binds the shared adapter, and the click
 * listener later indexes that field by position. Pull-to-refresh clears the grid and repeats the
 * request. The loading view and spinner are turned off in onFailure, and in onResponse on both its
 * success and non-success paths. All Jzvd players are released when the view is destroyed.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.jzvd.Jzvd
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.VideoSeasonAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.catalog.Video
import ir.braderio.teentaak.Model.catalog.VideoWrapper
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import app.util.FragmentNavigator
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoSeasonFragment : BaseFragment(), Callback<JsonObject> {

    /**
     * Passed as the back-stack tag whenever a detail screen is pushed.
     */
    private var section: String = "section"
    private val adapter = MoreAdapter()
    /**
     * Replaced as a whole by each successful response. Click positions index into this list, so it
     * must match what the adapter was loaded with.
     */
    private var items = mutableListOf<Video>()
    /**
     * Stays empty unless readArguments finds key_id, and in that case the request is sent with an
     * empty id.
     */
    private var id: String = ""

    private val itemClickListener = object : MoreClickListener {
        override fun onItemClick(clicked: View, position: Int) {
            when (clicked.id) {
                // The detail screen receives the tapped Video and a fresh VideoWrapper, and is
                // pushed into fragment_container under the section tag.
                ViewIds.video_season_root -> FragmentNavigator.pushFragment(activity!!, VideoDetailFragment.newInstance(items[position], VideoWrapper()), ViewIds.fragment_container, section)
                else -> {
                }
            }
        }

        override fun onItemLongClick(longClicked: View, position: Int): Boolean {
            return false
        }

        override fun onItemTouch(touched: View, motionEvent: MotionEvent, position: Int): Boolean {
            return true
        }
    }

    private fun readArguments() {
        if (arguments != null) {
            // getString with a default returns an empty string when the key is absent.
            this.id = arguments!!.getString("key_id", "")
        }
    }

    /**
     * Clears the grid before sending the request, so old rows disappear while new ones load. The
     * result arrives later in this fragment's onResponse or onFailure.
     */
    private fun loadVideos() {
        adapter.removeAllData()
        ApiProvider.apiService.getSubCategoryVitrinVideo(id).enqueue(this)
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_video_season
    }


    override fun onInitView(bundle: Bundle?) {
        readArguments()
        loadVideos()
        // A refresh clears the list and shows the loading view and spinner, then reloads.
        // onResponse and onFailure hide both when the request ends.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_video_season).setOnRefreshListener {
            adapter.removeAllData()
            Utils.show(true, requireView().findViewById(ViewIds.pv_video_season_loading))
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_video_season).isRefreshing = true
            loadVideos()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases all players held through the static Jzvd API when this view goes away.
        cn.jzvd.Jzvd.releaseAllVideos()
    }


    /**
     * Uses view? rather than requireView because a reply can arrive after the view is destroyed,
     * and in that case nothing happens.
     */
    private fun hideLoading() {
        view?.let {
            it.findViewById<SwipeRefreshLayout>(ViewIds.refresh_video_season).isRefreshing = false
            Utils.show(false, it.findViewById(ViewIds.pv_video_season_loading))
        }
    }

    /**
     * Hides the loading views first. Any exception raised while showing the dialog is swallowed,
     * for example when requireActivity throws because the fragment is detached.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        hideLoading()
        try {
            requireActivity()?.let {
                val title = it.getString(StringIds.server_error)
                val content = it.getString(StringIds.ok)
                Utils.showMessage(it, title, "", content)
            }
        } catch (t: Exception) {
        }
    }

    /**
     * A non-successful reply or an empty body only hides the loading views. A successful reply
     * hides them too, then goes through the status check before any parsing.
     */
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

        if (response.isSuccessful && response.body() != null) {
            try {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_video_season).isRefreshing = false
                Utils.show(false, requireView().findViewById(ViewIds.pv_video_season_loading))
                val jsonObject = response.body()!!

                // A status of 1 passes. Any other status shows the server's error message in a
                // dialog and returns before items or the grid are changed, so the grid stays empty
                // after a refresh.
                parseCheck(jsonObject).status.takeIf { it == 1 }
                        ?: let {
                            activity!!.let {
                                Utils.showMessage(
                                        it,
                                        getErrors(jsonObject!!).message.toString(),
                                        "",
                                        it.getString(StringIds.ok)
                                )
                            }
                            return
                        }

                // Gson reads the items array inside the data object into a Video array, which
                // becomes the list the click listener reads. For example, three objects give
                // positions 0 to 2.
                items = ExpensiveObject.mGson.fromJson(
                        getData(jsonObject!!)["items"].asJsonArray,
                        Array<Video>::class.java
                ).toMutableList()

                with(requireView().findViewById<RecyclerView>(ViewIds.rc_video_season)) {
                    // Two columns, so six videos lay out in three rows.
                    layoutManager = GridLayoutManager(activity, 2)
                    this@VideoSeasonFragment.adapter.register(RegisterItem(LayoutIds.item_video_season, VideoSeasonAdapter::class.java, itemClickListener))
                    this@VideoSeasonFragment.adapter.startAnimPosition(1)
                    this@VideoSeasonFragment.adapter.loadData(items)

                    this@VideoSeasonFragment.adapter.attachTo(this)
                }
            } catch (t: Exception) {
            }
        } else {
            hideLoading()
        }
    }
}
