/*
 * Shows the full grid of music items for one category chosen elsewhere. onCreate reads the
 * category from the DataLoader singleton, and initVitrin asks the API for its items, with the
 * activity itself as the Retrofit callback. onResponse turns the "music" array of a status-1 body
 * into MusicItem objects and binds them to a three-column RtlGrid through the shared MoreAdapter,
 * while onFailure only shows the server error message. Pull-to-refresh and a hideLoading event
 * both clear the adapter and send the same request again. Events reach onEvent only between
 * onResume and onPause, while the activity is registered on the EventBus.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.MusicMoreAdapter
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.catalog.Category
import ir.braderio.teentaak.Model.catalog.MusicItem
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.StatusBarUtil
import app.main.AppConfig
import app.main.core.R
import app.settings.EventKeys
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoreMusicActivity:AppCompatActivity(), Callback<JsonObject>
{
    /**
     * Kept for the activity's whole life; each load empties it with removeAllData before the new
     * request, so old items do not stay next to the new ones.
     */
    private val adapter=MoreAdapter()
    /**
     * Starts as an empty Category and is replaced in onCreate before initVitrin reads its title
     * and id.
     */
    private var vitrin=Category()
    /**
     * Runs from onCreate and again on each hideLoading event; each call sends one request and sets
     * a new refresh listener in place of the old one.
     */
    fun initVitrin(){
        findViewById<MTextView>(R.id.tv_vitrin_header_title).text=vitrin.title
        findViewById<AppCompatImageView>(R.id.imv_vitrin_back).setOnClickListener { onBackPressed() }
        Utils.show(false, findViewById<AppCompatImageView>(R.id.imv_vitrin_share))

        adapter.removeAllData()
        Utils.show(true, findViewById<View>(R.id.pv_music_more_loading))
        // A null category id or banner flag (isBanner) throws here, before any request is sent.
        ApiProvider.ApiClient.apiService.getVitrinTag("4",vitrin.id!!,AppConfig.languageCode!!).enqueue(this)
        // On a pull the list is cleared and the same request (type "4", category id, language) is
        // sent again; the spinner is set to true here and stays on until onResponse turns it off.
        findViewById<SwipeRefreshLayout>(R.id.refresh_music_more).setOnRefreshListener {
            adapter.removeAllData()

            findViewById<SwipeRefreshLayout>(R.id.refresh_music_more).isRefreshing=true
            Utils.show(true, findViewById<View>(R.id.pv_music_more_loading))
            ApiProvider.ApiClient.apiService.getVitrinTag("4",vitrin.id!!,AppConfig.languageCode!!).enqueue(this)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView so the layout is inflated left to right
        // from the start.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_music)
        StatusBarUtil.setColor(this, resources.getColor(R.color.header_background), 0)
        StatusBarUtil.setLightMode(this)
        findViewById<AppCompatImageView>(R.id.imv_vitrin_header_background).setBackgroundResource(R.color.header_background)
        // Has to come before initVitrin, which reads the category's title and id.
        vitrin=DataLoader.getInstance().getMoreVitrin()
        AppConfig.enterMusicSection()
        initVitrin()

    }

    /**
     * MAIN thread mode lets the handler change views directly, whatever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseData){
        (event.message ?: "").let {
            // Matching is by substring and the first branch wins, so a message holding both keys
            // only shows the loader; a null message becomes "" and matches neither.
            when {
                it.contains(EventKeys.showLoading) -> {
                    Utils.show(true, findViewById<View>(R.id.pv_music_more_loading))
                }
                it.contains(EventKeys.hideLoading) -> {
                    Utils.show(false, findViewById<View>(R.id.pv_music_more_loading))
                    // After the loader is hidden, the list is cleared and loaded again through a
                    // new request.
                    initVitrin()
                }
                else -> {}
            }
        }
    }
    /**
     * Only the message is shown here; the loading view and refresh spinner keep whatever state
     * they had.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Utils.showMessage( this,getString(R.string.server_error),"",getString(R.string.ok))
    }

    override fun onPause() {
        super.onPause()
        // Paired with register in onResume, so onEvent gets events only while the activity is in
        // the foreground.
        EventBus.getDefault().unregister(this)
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // A response that is not successful or has no body changes nothing on screen.
        if(response.isSuccessful&&response.body()!=null){
            try{
                Utils.show(false, findViewById<View>(R.id.pv_music_more_loading))
                findViewById<SwipeRefreshLayout>(R.id.refresh_music_more).isRefreshing=false
                // A parseCheck status of 1 means success; any other value shows the message from
                // getErrors.
                if(response.body()!!.parseCheck().status==1){
                    // Reads the "music" array inside the data object and maps each element to a
                    // MusicItem with the shared Gson instance.
                    val list=ExpensiveObject.mGson.fromJson(response.body()!!.getData()["music"].asJsonArray,Array<MusicItem>::class.java).asList()
                    // Three columns per row; every successful response sets a new layout manager
                    // and registers the item layout again before the list is loaded.
                    findViewById<RecyclerView>(R.id.rc_music_more).layoutManager=RtlGrid(this,3)
                    adapter.register(RegisterItem(R.layout.item_music_more, MusicMoreAdapter::class.java))
                    adapter.startAnimPosition(1)
                    adapter.loadData(list  )
                    // The adapter is bound to the RecyclerView only after the new data is loaded.
                    adapter.attachTo(findViewById<RecyclerView>(R.id.rc_music_more))

                }else{
                    Utils.showMessage(this,"${response.body()!!.getErrors().message}","",getString(R.string.ok))
                }
            }catch (e:Exception){
                // a malformed response is ignored
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
