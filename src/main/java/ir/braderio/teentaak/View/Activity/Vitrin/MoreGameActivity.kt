/*
 * Shows the GameItem entries of the category selected in DataLoader as a grid that can be pulled
 * to refresh. onCreate sets the bar colors and reads the category, then setupViews fills the
 * header, empties the adapter, shows the loading view and enqueues getVitrinTag, with the activity
 * as the Retrofit callback. A reply with status 1 has its "game" array bound through MoreAdapter
 * with GameMoreAdapter rows, any other status shows the server's error text, and onFailure shows a
 * generic error. Retrofit on Android delivers both callbacks on the main thread.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.AppConfig
import app.main.ColorRes
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.GameMoreAdapter
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.catalog.Category
import ir.braderio.teentaak.Model.catalog.GameItem
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.StatusBarUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoreGameActivity : AppCompatActivity(), Callback<JsonObject> {
    /**
     * Holds the selected category once onCreate has run, and setupViews and each refresh read its
     * title and id.
     */
    private var viewModel = Category()
    /**
     * A single adapter, emptied before each request and refilled by onResponse.
     */
    private val adapter = MoreAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Forced before setContentView so the inflated layout inherits left-to-right unless a view
        // overrides it.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_more_game)

        val color = resources.getColor(ColorRes.vitrin_header)
        StatusBarUtil.setColor(this, color, (0))
        StatusBarUtil.setLightMode(this)
        findViewById<AppCompatImageView>(ViewIds.imv_vitrin_header_background).setBackgroundResource(ColorRes.vitrin_header)

        // The selected category has to be read before setupViews, which uses its title and id. The
        // id must be non-null, and so must the banner flag sent as isBanner.
        viewModel = DataLoader.getInstance().getSelectedCategory()
        AppConfig.onMoreGameOpened()
        setupViews()
    }

    fun setupViews() {
        findViewById<MTextView>(ViewIds.tv_vitrin_header_title).text =
            viewModel.title

        this.findViewById<AppCompatImageView>(ViewIds.imv_vitrin_back).setOnClickListener {
            this.onBackPressed()
        }
        Utils.show(false, this.findViewById(ViewIds.imv_vitrin_share))

        adapter.removeAllData()
        Utils.show(true, findViewById(ViewIds.pv_game_more_loading))
        // The first argument is "1", where MoreBookActivity sends "2". AppConfig.languageCode!!
        // throws if the code is null, before the call is made.
        val call = ApiClient.apiService
            .getVitrinTag(
                "1",
                viewModel.id!!, AppConfig.languageCode!!
            )
        // enqueue returns at once, and the result arrives later in onResponse or onFailure.
        call.enqueue(this)

        // Pull-to-refresh clears the list and sends the same request again. onResponse or
        // onFailure turns the spinner off.
        findViewById<SwipeRefreshLayout>(ViewIds.refresh_game_more).setOnRefreshListener {
            adapter.removeAllData()
            findViewById<SwipeRefreshLayout>(ViewIds.refresh_game_more).isRefreshing = true
            Utils.show(true, findViewById(ViewIds.pv_game_more_loading))
            val call = ApiClient.apiService
                .getVitrinTag(
                    "1",
                    viewModel.id!!,
                    AppConfig.languageCode!!
                )
            call.enqueue(this)
        }
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // An unsuccessful status or a null body skips both branches, leaving the loading view and
        // refresh indicator unchanged.
        if (response.isSuccessful && response.body() != null) {
            try {
                // The indicators are turned off before the status is checked, so they clear on
                // both success and error replies.
                Utils.show(false, findViewById(ViewIds.pv_game_more_loading))
                findViewById<SwipeRefreshLayout>(ViewIds.refresh_game_more).isRefreshing = false
                if (response.body()!!.parseCheck().status == 1) {
                    val data = response.body()!!.getData()
                    // Gson reads the "game" array from data into GameItem objects. If that key is
                    // missing or is not an array, the call throws, and the catch ends the method
                    // with an empty list.
                    val games = ExpensiveObject.mGson
                        .fromJson(
                            data.get("game").asJsonArray,
                            Array<GameItem>::class.java
                        )
                    val items = games.toList()

                    // RtlGrid receives 4 here, where MoreBookActivity passes 3.
                    findViewById<RecyclerView>(ViewIds.rc_game_more).layoutManager =
                        RtlGrid(this, 4)
                    // The row type is registered before loadData, and attachTo to the RecyclerView
                    // comes last.
                    adapter.register(RegisterItem(LayoutIds.item_game_more, GameMoreAdapter::class.java))
                    adapter.startAnimPosition(1)
                    adapter.loadData(items)
                    adapter.attachTo(findViewById(ViewIds.rc_game_more))

                } else {
                    val msg = response.body()!!.getErrors().message.toString()
                    Utils.showMessage(
                        this,
                        msg, "",
                        getString(StringIds.ok)
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Called by Retrofit when the request fails or its response can't be processed. Only the
     * server_error string is shown, not t's message.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Utils.show(false, findViewById(ViewIds.pv_game_more_loading))
        findViewById<SwipeRefreshLayout>(ViewIds.refresh_game_more).isRefreshing = false
        Utils.showMessage(
            this,
            getString(StringIds.server_error), "",
            getString(StringIds.ok)
        )
    }

}
