/*
 * Lists the user's programs with their scores and opens the per-program score screen when one is
 * tapped. onInitView sets the title and calls setupRefresh, which loads once and reloads on every
 * pull-to-refresh through loadScores. The Retrofit call is enqueued with this fragment as callback
 * and is not stored, so nothing cancels it; onFailure and the error branch of onResponse instead
 * check that the fragment is attached and has a view. A successful response fills scores, which
 * clickListener later indexes by row position.
 */
package ir.braderio.teentaak.View.Fragment.Content.Scores

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Score.ScoreAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.ProgramInfo
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import app.main.ui.R
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScoreFragment : BaseFragment(), Callback<JsonObject> {


    /**
     * Shared across loads: emptied when each request starts and refilled from each successful
     * response.
     */
    private val adapter = MoreAdapter()

    /**
     * Replaced on every successful load; clickListener uses it to map a tapped position back to
     * its program.
     */
    private var scores: List<ProgramInfo> = ArrayList()

    companion object Factory {
        fun newInstance(): ScoreFragment {
            val at = ScoreFragment()
            // An empty bundle, since this screen reads no arguments.
            at.arguments = Bundle()
            return at
        }


    }

    private fun loadScores() {

        adapter.removeAllData()


        Utils.show(true, requireView().findViewById<View>(R.id.pv_score_loading))


        var callApi = ApiProvider.ApiClient.getApiService().getScores()
        callApi.enqueue(this)


    }


    /**
     * Registered with the row layout in onResponse, so taps on score rows arrive here.
     */
    private val clickListener = object : MoreClickListener {
        override fun onItemClick(itemView: View, position: Int) {

            // Only clicks whose view id is score_item react; other views in the row are ignored.
            if (itemView.id == R.id.score_item) {


                // Points are compared as text, so "0" shows the empty-score message while, for
                // example, "12" opens the details for that program.
                if (scores[position].userPoint == "0") {

                    Utils.showMessage(activity!!, getString(R.string.program_score_empty), "", getString(R.string.ok))
                } else {
                    // The !! throws if the program has no id.
                    val programId = scores[position].programId!!

                    fragmentNavigation.pushFragment(ProgramScoreFragment.newInstance(programId))
                }
            }


        }

        override fun onItemLongClick(itemView: View, position: Int): Boolean {
            return false
        }

        override fun onItemTouch(itemView: View, mv: MotionEvent, position: Int): Boolean {
            return true
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_score
    }

    override fun onInitView(savedInstanceState: Bundle?) {


        setToolbarData(getString(R.string.score_title))


        setupRefresh()
    }


    fun setupRefresh() {


        loadScores()


        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_score).apply {
            setOnRefreshListener {
                isRefreshing = true
                loadScores()
            }
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()


    }


    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // Returns early when detached or viewless, since the retry screen needs requireActivity.
        if (!isAdded || view == null) return
        ErrorFragment.show(
            MainViewHolder.containerId, requireActivity(),
            getString(R.string.connection_error_message)
        ) { loadScores() }


    }

    override fun onResponse(
        call: Call<JsonObject>,
        response: Response<JsonObject>
    ) {
        if (response.isSuccessful && response.body() != null) {

            try {

                requireView().findViewById<View>(R.id.pv_score_loading).let {
                    Utils.show(false, it)

                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_score).apply {
                    isRefreshing = false
                }

                // Success requires a status of exactly 1; a null or different value shows the
                // message from the body's errors.
                val checkResponse = response.body()!!.parseCheck().status

                if (checkResponse == null || checkResponse != 1) {
                    Utils.showMessage(
                        requireActivity(),
                        response.body()!!.getErrors().message.toString(),
                        "",
                        getString(R.string.ok)
                    )


                } else {

                    // Gson maps the data array to ProgramInfo objects, kept in scores for the
                    // click handler.
                    scores = ExpensiveObject.mGson
                        .fromJson(response.body()!!.getDataArray(), Array<ProgramInfo>::class.java).toList()

                    val ll = GridLayoutManager(activity, 1)

                    requireView().findViewById<RecyclerView>(R.id.rc_score).let {

                        it.layoutManager = ll

                        // Passing clickListener here is what links row taps to the navigation
                        // above.
                        adapter.register(RegisterItem(R.layout.item_score, ScoreAdapter::class.java, clickListener))

                        adapter.startAnimPosition(1)
                        adapter.loadData(scores)



                        adapter.attachTo(it)
                    }

                }
            } catch (ex: Exception) {
                // Any exception while parsing or binding, including requireView throwing after the
                // view is gone, is only printed; no message or retry appears.
                ex.printStackTrace()

            }


        } else if (isAdded && view != null) {
            // For a non-2xx status or an empty body, both indicators stop and a plain server-error
            // message appears, without the retry offered by onFailure.
            Utils.show(false, requireView().findViewById<View>(R.id.pv_score_loading))
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_score).isRefreshing = false
            Utils.showMessage(requireActivity(), getString(R.string.server_error), "", getString(R.string.ok))
        }
    }


}
