/*
 * Shows the user's bookmarked products in a pull-to-refresh grid. Each load shows a progress view
 * and sends the getBookMarked request asynchronously, with the fragment itself as the Retrofit
 * callback. onResponse checks the parsed status, decodes the data into a ProductGroup and fills
 * the single MoreAdapter field with the one list that matches the current vitrin type, then shows
 * or hides the empty view. Failures, bad responses and exceptions end in stopLoading, which clears
 * both indicators only while the view exists.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market

import android.app.Activity
import android.os.Bundle
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.BookmarkAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.catalog.ProductGroup
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import app.main.base.R
import app.model.types.VitrinType
import kotlinx.android.synthetic.main.bookmark_layout.*
import retrofit2.Call
import retrofit2.Response

/**
 * Acts as its own Retrofit callback, so every request from loadBookmarks reports back to
 * onResponse or onFailure below.
 */
class BookmarkFragment : BaseFragment(), retrofit2.Callback<JsonObject> {

    override fun getLayoutId(): Int {
        return R.layout.bookmark_layout
    }

    override fun onInitView(savedInstanceState: Bundle?) {

        // Runs only when the view is built, not on each resume.
        DataLoader.getInstance().setBookmarkPage(true)

        // onResume also calls loadBookmarks, so coming back to this screen fetches the list again.
        loadBookmarks(activity!!)

        refresh_bookmark.setOnRefreshListener {
            // Old items are cleared at once, so the grid is empty while the new request is
            // running.
            adapter.removeAllData()
            refresh_bookmark.isRefreshing = true
            loadBookmarks(activity!!)
        }

    }

    /**
     * Created with the fragment and kept across reloads; each successful response clears it and
     * registers and attaches it again.
     */
    private val adapter: MoreAdapter = MoreAdapter()
    private var list: MutableList<Any> = mutableListOf()


    /**
     * Only shows the loading view and queues the request; the grid is filled later in onResponse.
     */
    fun loadBookmarks(activity: Activity) {

        Utils.show(true, pv_bookmark_loading)
        ApiClient.getApiService().getBookMarked().enqueue(this)

    }


    override fun onDestroyView() {

        super.onDestroyView()

    }

    /**
     * Called when the request fails in transport, with no HTTP response. If the activity is gone,
     * the activity!! calls throw and the catch below only prints the stack trace.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {

        try {

            stopLoading()

            Utils.showMessage(
                activity!!,
                activity!!.getString(R.string.server_error),
                "",
                activity!!.getString(R.string.ok)
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

        // A non-2xx response or an empty body only stops the loading and refresh indicators.
        if (response.isSuccessful && response.body() != null) {

            try {

                refresh_bookmark.isRefreshing = false

                // Only a status of exactly 1 counts as success. A null or any other value shows
                // the server's error message instead.
                val check = response.body()!!.parseCheck().status

                if (check != null && check == 1) {

                    Utils.show(false, pv_bookmark_loading)

                    adapter.removeAllData()

                    // Decodes only the data part of the body, using the shared Gson instance.
                    val productGroup =
                        ExpensiveObject.mGson.fromJson(response.body()!!.getData(), ProductGroup::class.java)

                    // The layout comes from the code of the shared VitrinType.vitrin_search_type.
                    // Games use a 4-column grid and the other types use 3. If the code matches no
                    // branch, the list stays cleared and nothing is shown.
                    when (VitrinType.vitrin_search_type.value) {

                        VitrinType.vitrin_game.value -> {

                            rc_bookmark.layoutManager = RtlGrid(activity!!, 4)

                            adapter.register(RegisterItem(R.layout.game_item, BookmarkAdapter::class.java))
                            adapter.startAnimPosition(1)
                            // If the JSON has no game list, the !! throws and the catch below
                            // stops the indicators.
                            adapter.loadData(productGroup.game!!)
                            adapter.attachTo(rc_bookmark)

                            // An empty list still leaves an empty grid attached, so the empty view
                            // is shown over it.
                            if (productGroup.game!!.size == 0) {
                                Utils.show(true, pv_bookmark_empty)
                            } else {
                                Utils.show(false, pv_bookmark_empty)
                            }
                        }
                        VitrinType.vitrin_video.value -> {

                            rc_bookmark.layoutManager = RtlGrid(activity!!, 3)

                            adapter.register(RegisterItem(R.layout.video_item, BookmarkAdapter::class.java))
                            adapter.startAnimPosition(1)
                            adapter.loadData(productGroup.video!!)
                            adapter.attachTo(rc_bookmark)

                            if (productGroup.video!!.size == 0) {
                                Utils.show(true, pv_bookmark_empty)
                            } else {
                                Utils.show(false, pv_bookmark_empty)
                            }
                        }
                        VitrinType.vitrin_book.value -> {

                            rc_bookmark.layoutManager = RtlGrid(activity!!, 3)

                            adapter.register(RegisterItem(R.layout.book_item, BookmarkAdapter::class.java))
                            adapter.startAnimPosition(1)
                            adapter.loadData(productGroup.book!!)
                            adapter.attachTo(rc_bookmark)

                            if (productGroup.book!!.size == 0) {
                                Utils.show(true, pv_bookmark_empty)
                            } else {
                                Utils.show(false, pv_bookmark_empty)
                            }
                        }

                        VitrinType.vitrin_music.value -> {

                            rc_bookmark.layoutManager = RtlGrid(activity!!, 3)

                            adapter.register(RegisterItem(R.layout.music_item, BookmarkAdapter::class.java))
                            adapter.startAnimPosition(1)
                            adapter.loadData(productGroup.music!!)
                            adapter.attachTo(rc_bookmark)

                            if (productGroup.music!!.size == 0) {
                                Utils.show(true, pv_bookmark_empty)


                            } else {
                                Utils.show(false, pv_bookmark_empty)
                            }
                        }


                        else -> {}
                    }
                } else {
                    Utils.showMessage(
                        activity!!,
                        response.body()!!.getErrors().message.toString(),
                        "",
                        activity!!.getString(R.string.ok)
                    )

                }
            } catch (e: Exception) {
                // Catches any parsing error, missing list or detached activity from the block
                // above, and clears the spinners so they do not keep running.
                e.printStackTrace()
                stopLoading()
            }


        } else {
            // Reached for a non-2xx code or a null body.
            stopLoading()
        }

    }

    private fun stopLoading() {
        // After onDestroyView the synthetic view references are no longer available, so a late
        // callback stops here.
        if (view == null) return
        refresh_bookmark.isRefreshing = false
        Utils.show(false, pv_bookmark_loading)
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, without clearing the adapter first; a successful response
        // clears it before refilling.
        loadBookmarks(activity!!)

    }

    companion object {

        /**
         * Attaches an empty Bundle, so the fragment reads no arguments.
         */
        fun newInstance(): BookmarkFragment {

            val args = Bundle()

            val fragment = BookmarkFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
