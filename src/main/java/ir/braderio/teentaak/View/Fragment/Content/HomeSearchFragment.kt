/*
 * Runs a paged tile search screen where the user types or speaks a query. search() checks the
 * query, rebuilds the result list and scroll listener, and stores the query. requestSearch() then
 * sends it with the listener's current page through ApiProvider. parseTiles turns each successful
 * response into DynamicLayout items for a MoreAdapter. Scrolling near the end calls onLoadMore,
 * which raises the page and requests again, and a failed request rolls the page back. Views are
 * looked up through an id cache that onDestroyView clears, and tapping a result passes its layout
 * to handleLayoutClick.
 */
package ir.braderio.teentaak.View.Fragment.Content

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Adapter.HomeSearchAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.handleLayoutClick
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.braderio.teentaak.data.remote.ApiInterface
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView

import app.main.R.anim as AnimRes
import app.main.ColorRes
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.AppConfig as SessionHolder

import org.json.JSONException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeSearchFragment : BaseFragment() {
    override fun getLayoutId2(): Int =
        LayoutIds.fragment_home_search


    private val moreAdapter = MoreAdapter()
    /**
     * Reused buffer for one response page. parseTiles clears it before filling it, so it holds
     * only the latest page's tiles.
     */
    private val layouts = ArrayList<DynamicLayout>()

    /**
     * Replaced on every new search by setupEndlessScroll. Its currentPage and loading flag drive
     * paging in requestSearch, onFailure and parseTiles.
     */
    private lateinit var endlessScroll: EndlessScrollListener

    /**
     * Set by search() just before the first request, and read by every later page request, so
     * pages keep using the original query even if the field is edited.
     */
    private var searchQuery = ""

    override fun onInitView(savedInstanceState: Bundle?) {

        val s = findCachedView<MEditText>(ViewIds.edt_search)!!
        AgeFormatter.showKeyboard(s)
        findCachedView<AppCompatImageView>(ViewIds.img_toolbar_icon)!!.setBackgroundResource(
            ColorRes.toolbar_icon_background
        )
        findCachedView<MTextViewBold>(ViewIds.txt_toolbar_title)!!.setText(StringIds.search_title)
        findCachedView<AppCompatImageView>(ViewIds.img_search)!!.setOnClickListener {
            search()
        }
        // Clearing empties the field and the adapter and hides the empty-result view. It leaves
        // searchQuery and the scroll listener untouched.
        findCachedView<AppCompatImageView>(ViewIds.img_clear_search)!!.setOnClickListener {
            findCachedView<MEditText>(ViewIds.edt_search)!!.setText("")
            moreAdapter.removeAllData()
            moreAdapter.notifyDataSetChanged()
            Utils.show(false, findCachedView<View>(ViewIds.pv_search_empty)!!)
        }
        findCachedView<MEditText>(ViewIds.edt_search)!!.requestFocus()
        findCachedView<MEditText>(ViewIds.edt_search)!!.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes only the keyboard's search action. Any other action
                // returns false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AgeFormatter.hideKeyboard(findCachedView<MEditText>(ViewIds.edt_search)!!)
                    search()
                    return true
                }
                return false
            }

        })

        findCachedView<AppCompatImageView>(ViewIds.img_voice_search)!!.setOnClickListener {
            AgeFormatter.hideKeyboard(findCachedView<MEditText>(ViewIds.edt_search)!!)

            startVoiceSearch()
        }

    }

    /**
     * Asks any installed speech recognizer for free-form text. The answer comes back through
     * onActivityResult under speechRequestCode.
     */
    fun startVoiceSearch() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                "fa_IR"
            ) // زبان را فارسی ایران بگذار
            putExtra(RecognizerIntent.EXTRA_PROMPT, getString(StringIds.speech_prompt))

        }

        try {
            startActivityForResult(intent, speechRequestCode)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "speech_not_supported", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The search term is the one captured when the search started, not the field at send time.
     */
    fun requestSearch() {
        // The request asks only for the "tiles" section, which is the one parseTiles reads back.
        val list = JsonArray()
        list.add("tiles")

        val apiService: ApiInterface = ApiProvider.apiService

        apiService.search(
            DataLoader.instance.buildSearchParams(
                list,
                searchQuery
            ),
            endlessScroll.currentPage,
            SessionHolder.getInstance().defaultLimit
        ).enqueue(object : Callback<JsonObject?> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                findCachedView<View>(ViewIds.pv_search_loading)?.let { Utils.show(false, it) }
                findCachedView<ProgressView>(ViewIds.pvPagination)?.let { Utils.show(false, it) }
                // A failed later page gives back its number so the next scroll asks for it again.
                if (endlessScroll.isLoading && endlessScroll.currentPage > 1) endlessScroll.currentPage--
                endlessScroll.setLoading(false)
                val context = context ?: return
                Utils.showMessage(
                    context, getString(StringIds.server_error),
                    "", getString(StringIds.ok)
                )
            }

            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                // Responses arriving after the fragment is hidden are dropped before any view is
                // touched.
                if (!isVisible) return
                if (response.isSuccessful && response.body() != null) {
                    Utils.show(false, findCachedView<View>(ViewIds.pv_search_loading)!!)
                    Utils.show(false, findCachedView<ProgressView>(ViewIds.pvPagination)!!)
                    // A parseCheck value of 1 is the only case treated as success. Any other value
                    // shows the server's errors and loads nothing.
                    if (parseCheck(response.body()!!).value != 1) {
                        Utils.showMessage(
                            context!!,
                            getErrors(response.body()!!).value.toString(),
                            "", getString(StringIds.ok)
                        )
                        return
                    } else {
                        parseTiles(getData(response.body()!!))
                    }
                }
            }
        })
    }

    /**
     * Must match the code passed to startActivityForResult, because onActivityResult filters on
     * it.
     */
    private val speechRequestCode = 100

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == speechRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first recognition candidate is used. search() then applies the same
            // empty-text check as typed input.
            val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

            // فقط متن بگذار توی EditText
            result?.let {
                val editText = findCachedView<EditText>(ViewIds.edt_search)
                editText?.setText(it[0] ?: "")
                editText?.setSelection(it[0]?.length ?: 0)
            }
            search()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AgeFormatter.hideKeyboard(findCachedView<MEditText>(ViewIds.edt_search)!!)
        // Cached views belong to the destroyed hierarchy, so the cache is emptied and the next
        // view is looked up afresh.
        clearFindViewByIdCache()

    }

    /**
     * Created lazily on first lookup and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null
    fun clearFindViewByIdCache() {
        viewCache?.clear()

    }

    /**
     * Returns the cached view for an id, or finds it in the root view and stores it. A null lookup
     * is stored as null, so it is retried next time. Returns null while the fragment has no root
     * view. The cast to T is unchecked, so asking for the wrong type fails at the call site.
     */
    fun <T : View?> findCachedView(viewId: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view: View? = viewCache!![viewId]
        if (view == null) {
            view = getView()
            if (view == null) return null
            view = view.findViewById<View?>(viewId)
            viewCache!![viewId] = view
        }
        return view as T?
    }

    companion object {
        fun create(): HomeSearchFragment {
            return HomeSearchFragment().apply {
                // Arguments start as an empty Bundle, since nothing is read from them here.
                arguments = Bundle()
            }
        }
    }

    private fun search() {
        val s = findCachedView<MEditText>(ViewIds.edt_search)
        val text = s!!.text

        // Whitespace-only input counts as empty and only plays the shake-style animation, with no
        // request sent.
        if (text!!.trim().isEmpty()) {
            s.startAnimation(
                AnimationUtils.loadAnimation(
                    context, AnimRes.search_empty_input
                )
            )
        } else {
            // Order matters: setupResultList installs the layout manager that setupEndlessScroll
            // passes to the new listener. searchQuery must also be set before requestSearch reads
            // it.
            setupResultList()
            setupEndlessScroll()
            Utils.show(true, findCachedView<View>(ViewIds.pv_search_loading)!!)
            searchQuery = text.toString()
            Utils.show(false, findCachedView<View>(ViewIds.pv_search_empty)!!)

            requestSearch()
        }
    }


    private val clickListener: MoreClickListener = object : MoreClickListener {
        // Returning true reports every touch as handled by this listener.
        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {
            return true
        }

        override fun onItemClick(view: View, position: Int) {
            // Only clicks on the row's ll_search view act. Clicks on other child views are
            // ignored.
            if (view.id == ViewIds.ll_search) run {
                val o = moreAdapter.list[position]
                run {
                    // The cast holds because parseTiles loads only DynamicLayout items into this
                    // adapter.
                    val layout = o as DynamicLayout
                    val item = ExpensiveObject.mGson.fromJson(
                        layout.eventData,
                        EventHandler::class.java
                    )
                    // The item id is stored before navigation, so the screen opened by
                    // handleLayoutClick can read it.
                    AgeFormatter.storeItemId(requireActivity(), layout.itemId)
                    handleLayoutClick(
                        layout,
                        fragmentNavigation,
                        requireActivity()
                    );
                }
            }
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            return false
        }
    }

    private fun setupResultList() {
        // A span count of 1 makes the grid a single column list.
        val glm: GridLayoutManager = GridLayoutManager(requireContext(), 1)
        findCachedView<RecyclerView>(ViewIds.rc_search_result)!!.setLayoutManager(glm)


        // Old results are dropped before the row type is registered and the adapter is attached,
        // so each search starts from an empty list.
        moreAdapter.removeAllData()
        moreAdapter.register(
            RegisterItem(
                LayoutIds.item_home_search,
                HomeSearchAdapter::class.java,
                clickListener
            )
        )

        moreAdapter.startAnimPosition(1)

        moreAdapter.attachTo(findCachedView<RecyclerView>(ViewIds.rc_search_result)!!)
    }

    private fun parseTiles(data: JsonObject) {


        try {

            layouts.clear()
            // Every field read below is required. A missing key or wrong type throws, and the
            // catch at the end skips the whole page.
            val tiles: JsonArray = data["tiles"].asJsonArray
            for (i in 0 until tiles.size()) {
                val tile= tiles[i].asJsonObject
                val layout = DynamicLayout(
                    tile["columnSpan"].asInt,
                    tile["rowSpan"].asInt,
                    tile["position"].asInt,
                    tile["background"].asString,
                    0,
                    0,
                    tile["itemId"].asInt,
                    tile["event"].asString,
                    tile["eventData"].asJsonObject.toString(),
                    tile["clickable"].asInt,
                    tile["need_profile"].asInt,
                    tile["is_free"].asInt,
                    tile["title"].asString,
                    "",tile["dynamic_data"].asJsonArray.toString()

                )

                layouts.add(layout)


            }
            moreAdapter.loadData(layouts)
            // On the first page with no tiles, the empty view is shown and the method returns
            // here.
            if (endlessScroll.currentPage == 1 && layouts.size == 0) {
                Utils.show(true, findCachedView<View>(ViewIds.pv_search_empty)!!)
                return
            }
            // Clearing the loading flag lets the scroll listener call onLoadMore for the next
            // page.
            endlessScroll.setLoading(false)
            Utils.show(false, findCachedView<View>(ViewIds.pv_search_empty)!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setupEndlessScroll() {
        // The previous listener is removed first so that only one listener can request pages for
        // the list.
        if (::endlessScroll.isInitialized) {
            findCachedView<RecyclerView?>(ViewIds.rc_search_result)!!.removeOnScrollListener(endlessScroll)
        }
        endlessScroll = object :
            EndlessScrollListener((findCachedView<RecyclerView?>(ViewIds.rc_search_result)!!.layoutManager)!!) {
            override fun onLoadMore() {
                // The loading flag is set before the page is raised, which is what lets onFailure
                // tell a failed later page and undo the increment.
                endlessScroll.setLoading(true)

                endlessScroll.currentPage =
                    endlessScroll.currentPage+ 1
                Utils.show(true, findCachedView<ProgressView>(ViewIds.pvPagination)!!)
                requestSearch()
            }

            override fun onFirstVisibleItemChanged(firstVisibleItem: Int) {
            }
        }
        findCachedView<RecyclerView?>(ViewIds.rc_search_result)!!.addOnScrollListener(
            endlessScroll
        )
    }


}
