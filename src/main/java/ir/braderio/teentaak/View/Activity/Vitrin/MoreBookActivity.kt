/*
 * Shows the Book items of the category selected in DataLoader as a grid with pull-to-refresh.
 * onCreate styles the bars and reads the category, then setupViews fills the header, clears the
 * adapter, shows the loading view and enqueues getVitrinTag with the activity as its Retrofit
 * callback. onResponse either binds the parsed "book" array through MoreAdapter or shows the
 * server's error text, and onFailure shows a generic error. Retrofit on Android runs both
 * callbacks on the main thread, so they touch views directly.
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
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.BookMoreAdapter
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.catalog.Book
import ir.braderio.teentaak.Model.catalog.Category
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

class MoreBookActivity : AppCompatActivity(), Callback<JsonObject> {
    /**
     * Replaced in onCreate by the selected category before setupViews reads it.
     */
    private var viewModel = Category()
    /**
     * One adapter serves every load: each request empties it first, and onResponse refills it.
     */
    private val adapter = MoreAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before setContentView, so the inflated views inherit left-to-right unless they set
        // their own direction.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_more_book)

        val color = resources.getColor(ColorRes.vitrin_header)
        StatusBarUtil.setColor(this, color, (0))
        StatusBarUtil.setLightMode(this)
        findViewById<AppCompatImageView>(ViewIds.imv_vitrin_header_background).setBackgroundResource(ColorRes.vitrin_header)

        // The selected category has to be read before setupViews, which uses its title and id. The
        // id must be non-null, and so must the banner flag sent as isBanner.
        viewModel = DataLoader.getInstance().getSelectedCategory()
        AppConfig.onMoreBookOpened()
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
        Utils.show(true, findViewById(ViewIds.pv_book_more_loading))
        // AppConfig.languageCode must also be non-null, or !! throws before any request is sent.
        // The first argument is "2", where MoreGameActivity sends "1".
        val call = ApiClient.apiService
            .getVitrinTag(
                "2",
                viewModel.id!!, AppConfig.languageCode!!
            )
        call.enqueue(this)

        // Pull-to-refresh clears the list and sends the same request again. onResponse or
        // onFailure turns the spinner off.
        findViewById<SwipeRefreshLayout>(ViewIds.refresh_book_more).setOnRefreshListener {
            adapter.removeAllData()
            findViewById<SwipeRefreshLayout>(ViewIds.refresh_book_more).isRefreshing = true
            Utils.show(true, findViewById(ViewIds.pv_book_more_loading))
            val call = ApiClient.apiService
                .getVitrinTag(
                    "2",
                    viewModel.id!!, AppConfig.languageCode!!
                )
            call.enqueue(this)
        }
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // Without a successful status and a parsed body, neither branch runs and the views are
        // left as they are.
        if (response.isSuccessful && response.body() != null) {
            try {
                // Both indicators go off before the status check, so an error reply hides them
                // too.
                findViewById<SwipeRefreshLayout>(ViewIds.refresh_book_more).isRefreshing = false
                Utils.show(false, findViewById(ViewIds.pv_book_more_loading))
                if (response.body()!!.parseCheck().status == 1) {
                    val data = response.body()!!.getData()
                    // Gson maps the "book" array under data to Book objects. If that key is
                    // missing or is not an array, this throws, and the catch below ends the method
                    // with the list still empty.
                    val games = ExpensiveObject.mGson
                        .fromJson(
                            data.get("book").asJsonArray,
                            Array<Book>::class.java
                        )
                    val items = games.toList()

                    // RtlGrid gets 3 here, where MoreGameActivity passes 4.
                    findViewById<RecyclerView>(ViewIds.rc_book_more).layoutManager =
                        RtlGrid(this, 3)
                    // The row layout and holder class are registered before the data is loaded,
                    // and attachTo runs last.
                    adapter.register(RegisterItem(LayoutIds.item_book_more, BookMoreAdapter::class.java))
                    adapter.startAnimPosition(1)
                    adapter.loadData(items)
                    adapter.attachTo(findViewById(ViewIds.rc_book_more))

                } else {
                    val msg = response.body()!!.getErrors().message.toString()
                    Utils.showMessage(
                        this,
                        msg,
                        "",
                        getString(StringIds.ok)
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Retrofit calls this when the request fails or its response can't be processed. The user sees
     * the generic server_error text, not t's message.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        findViewById<SwipeRefreshLayout>(ViewIds.refresh_book_more).isRefreshing = false
        Utils.show(false, findViewById(ViewIds.pv_book_more_loading))
        Utils.showMessage(
            this,
            getString(StringIds.server_error),
            "",
            getString(StringIds.ok)
        )
    }

}
