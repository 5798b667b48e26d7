/*
 * Shows the full grid of videos for one category chosen elsewhere, which onCreate reads from the
 * DataLoader singleton. initVitrin requests the category's items with type "3" and the app
 * language, and the activity gets the reply as its own Retrofit callback. onResponse and onFailure
 * both stop the loading view and the refresh spinner first. They then either bind the parsed Video
 * list to a three-column grid through MoreAdapter or show a message. Pull-to-refresh clears the
 * adapter and repeats the same request.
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
import ir.braderio.teentaak.Model.catalog.Category
import ir.braderio.teentaak.Model.catalog.Video
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.StatusBarUtil
import app.main.AppConfig
import app.main.core.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoreVideoActivity:AppCompatActivity(), Callback<JsonObject>
{
    /**
     * Lives as long as the activity; removeAllData empties it before each request, so a refresh
     * replaces the items instead of adding to them.
     */
    private val adapter=MoreAdapter()
    private var vitrin=Category()
    /**
     * Called once from onCreate; it clears the previous items and shows the loader before the
     * request, so the grid stays empty while it waits.
     */
    fun initVitrin(){
        findViewById<MTextView>(R.id.tv_vitrin_header_title).text=vitrin.title
        findViewById<AppCompatImageView>(R.id.imv_vitrin_back).setOnClickListener { onBackPressed() }
        Utils.show(false, findViewById<AppCompatImageView>(R.id.imv_vitrin_share))

        adapter.removeAllData()
        Utils.show(true, findViewById<View>(R.id.pv_video_more_loading))
        // A null category id or banner flag (isBanner) throws here, before any request is sent.
        ApiProvider.ApiClient.apiService.getVitrinTag("3",vitrin.id!!,AppConfig.languageCode!!).enqueue(this)
        // The listener sends the first request again with the same arguments, so a refresh reloads
        // the same category.
        findViewById<SwipeRefreshLayout>(R.id.refresh_video_more).setOnRefreshListener {
            adapter.removeAllData()

            findViewById<SwipeRefreshLayout>(R.id.refresh_video_more).isRefreshing=true
            Utils.show(true, findViewById<View>(R.id.pv_video_more_loading))
            ApiProvider.ApiClient.apiService.getVitrinTag("3",vitrin.id!!,AppConfig.languageCode!!).enqueue(this)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView so the layout is inflated left to right.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_video)
        StatusBarUtil.setColor(this, resources.getColor(R.color.header_background), 0)
        StatusBarUtil.setLightMode(this)
        findViewById<AppCompatImageView>(R.id.imv_vitrin_header_background).setBackgroundResource(R.color.header_background)
        // Has to come before initVitrin, which reads the title and id from it.
        vitrin=DataLoader.getInstance().getMoreVitrin()
        AppConfig.enterVideoSection()
        initVitrin()

    }


    /**
     * Both loaders are stopped before the message, so the screen does not keep spinning after a
     * network failure.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Utils.show(false, findViewById<View>(R.id.pv_video_more_loading))
        findViewById<SwipeRefreshLayout>(R.id.refresh_video_more).isRefreshing=false
        Utils.showMessage( this,getString(R.string.server_error),"",getString(R.string.ok))
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // The loaders are hidden before any check, so every response stops them.
        Utils.show(false, findViewById<View>(R.id.pv_video_more_loading))
        findViewById<SwipeRefreshLayout>(R.id.refresh_video_more).isRefreshing=false
        // A response that is not successful or has no body leaves the screen with no message.
        if(response.isSuccessful&&response.body()!=null){
            try{
                // Status 1 means success; any other value shows the message from getErrors.
                if(response.body()!!.parseCheck().status==1){
                    // A missing "video" key throws and is caught below, leaving the list empty.
                    val list=ExpensiveObject.mGson.fromJson(response.body()!!.getData()["video"].asJsonArray,Array<Video>::class.java).asList()
                    // The layout manager, item registration and animation start are set on every
                    // successful response, then the list is loaded and attached.
                    findViewById<RecyclerView>(R.id.rc_video_more).layoutManager=RtlGrid(this,3)
                    adapter.register(RegisterItem(R.layout.item_video_more, VideoMoreAdapter::class.java))
                    adapter.startAnimPosition(1)
                    adapter.loadData(list  )
                    adapter.attachTo(findViewById<RecyclerView>(R.id.rc_video_more))
                }else{
                    // Here the error text comes from the body, since the request itself succeeded
                    // at the HTTP level.
                    Utils.showMessage(this,"${response.body()!!.getErrors().message}","",getString(R.string.ok))
                }
            }catch (e:Exception){
                // a malformed response shows the generic server error
                Utils.showMessage( this,getString(R.string.server_error),"",getString(R.string.ok))
            }
        }
    }
}
