/*
 * Lists the episodes of one video collection in a three-column grid. onCreate styles the status
 * bar and header, takes the VideoWrapper that DataLoader holds for this screen, then calls
 * setupViews. setupViews shows the wrapper's name and requests the episodes of pageData.items.id,
 * with the activity itself as the Retrofit callback. onResponse turns the data.items array into
 * Video objects and loads them into the single MoreAdapter. onFailure and unsuccessful responses
 * only clear the indicators. A swipe refresh empties the adapter and sends the same request again,
 * so the first load and every refresh end in the same two callbacks.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.VideoMoreAdapter
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.catalog.Video
import ir.braderio.teentaak.Model.catalog.VideoWrapper
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.StatusBarUtil

import app.main.ColorRes
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing Callback on the activity lets the first request and each refresh share one result
 * path. Retrofit on Android delivers these callbacks on the main thread, which is why they touch
 * views directly.
 */
class MoreVideoEpisodeActivity : AppCompatActivity(), Callback<JsonObject> {

    /**
     * Placeholder until onCreate replaces it with DataLoader's value; setupViews reads name and
     * items.id from whatever is stored here.
     */
    private var pageData = VideoWrapper()

    private val adapter = MoreAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView so the inflated header and grid are laid
        // out left-to-right whatever the locale's direction.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.activity_more_video_episode)
        StatusBarUtil.setColor(this, resources.getColor(ColorRes.vitrin_status_bar), 0)
        StatusBarUtil.setLightMode(this)
        findViewById<AppCompatImageView>(ViewIds.imv_header_background).setBackgroundResource(ColorRes.vitrin_header_background)

        // Must be assigned before setupViews, which needs items and its id for the request.
        pageData = DataLoader.getInstance().getMoreVideoData()
        setupViews()
    }


    fun setupViews() {
        findViewById<MTextView>(ViewIds.tv_vitrin_header_title).text = pageData.name
        findViewById<AppCompatImageView>(ViewIds.imv_vitrin_back).setOnClickListener { onBackPressed() }
        Utils.show(false, findViewById<AppCompatImageView>(ViewIds.imv_vitrin_share))

        adapter.removeAllData()
        Utils.show(true, findViewById<View>(ViewIds.pv_video_more_loading))
        // The !! on items and id throws a NullPointerException before anything is sent when either
        // is missing.
        ApiProvider.ApiClient.getApiService().getVitrinVideoEpisodes(pageData.items!!.id!!)
            .enqueue(this@MoreVideoEpisodeActivity)

        // A refresh repeats the first request. The loading view and the spinner are hidden in
        // onResponse or onFailure.
        findViewById<SwipeRefreshLayout>(ViewIds.refresh_video_more).setOnRefreshListener {
            adapter.removeAllData()
            findViewById<SwipeRefreshLayout>(ViewIds.refresh_video_more).isRefreshing = true
            Utils.show(true, findViewById<View>(ViewIds.pv_video_more_loading))
            ApiProvider.ApiClient.getApiService().getVitrinVideoEpisodes(pageData.items!!.id!!)
                .enqueue(this@MoreVideoEpisodeActivity)
        }
    }

    /**
     * On a network or conversion failure, both indicators are cleared so the grid area does not
     * keep spinning, then the generic server error dialog appears.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Utils.show(false, findViewById<View>(ViewIds.pv_video_more_loading))
        findViewById<SwipeRefreshLayout>(ViewIds.refresh_video_more).isRefreshing = false
        Utils.showMessage(this, getString(StringIds.server_error), "", getString(StringIds.ok))
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // Non-2xx responses and empty bodies only hide the indicators.
        if (response.isSuccessful && response.body() != null) {
            try {
                Utils.show(false, findViewById<View>(ViewIds.pv_video_more_loading))
                findViewById<SwipeRefreshLayout>(ViewIds.refresh_video_more).isRefreshing = false
                // Any envelope status other than 1 shows the server's own message from getErrors
                // instead of loading rows.
                if (parseCheck(response.body()!!).status == 1) {
                    // items must be a JSON array; anything else throws and lands in the catch
                    // below.
                    val data = getData(response.body()!!).getAsJsonArray("items")

                    // An empty array gives an empty list, so the grid shows no rows.
                    val videoResponse = ExpensiveObject.mGson.fromJson(
                        data,
                        Array<Video>::class.java
                    )

                    val list = videoResponse.toList()
                    // The layout manager and the item registration are set again on each
                    // successful response, so a refresh re-applies them before loadData.
                    findViewById<RecyclerView>(ViewIds.rc_video_more).layoutManager = RtlGrid(this, 3)
                    adapter.register(
                        RegisterItem(
                            LayoutIds.item_video_more,
                            VideoMoreAdapter::class.java ))
                    adapter.startAnimPosition(1)
                    adapter.loadData(list)
                    adapter.attachTo(findViewById<RecyclerView>(ViewIds.rc_video_more))
                } else {
                    Utils.showMessage(
                        this,
                        getErrors(response.body()!!).message.toString(),
                        "",
                        getString(StringIds.ok)
                    )
                }
            } catch (x: Exception) {
                // Malformed responses show the server error dialog
                Utils.showMessage(this, getString(StringIds.server_error), "", getString(StringIds.ok))
            }

        } else {
            Utils.show(false, findViewById<View>(ViewIds.pv_video_more_loading))
            findViewById<SwipeRefreshLayout>(ViewIds.refresh_video_more).isRefreshing = false
        }
    }

}
