/*
 * Lists the quizzes of a match tile for the grade stored on the device, with pull to refresh.
 * onInitView keeps the EventItem, registers QuizHolder rows, shows the spinner and calls
 * loadMatches. loadMatches reads the grade on every call and enqueues getMatch with this fragment
 * as the callback. A good reply replaces all rows, and the rows have no click handling. An error
 * status or a failed call shows a dialog.
 */
package ir.braderio.teentaak.View.Fragment.Content.Match

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.util.SharedPrefs
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.Quiz
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The quizzes of a match tile for the user's grade, as a list of titles and descriptions with
 * pull to refresh.
 */
class MatchFragment : BaseFragment(), Callback<JsonObject> {

    /**
     * Set from the arguments in onInitView. Only its match field is used, in the request.
     */
    private lateinit var eventData: EventItem
    private val adapter = MoreAdapter()

    override fun getLayoutId2(): Int = LayoutIds.fragment_match

    override fun onInitView(savedInstanceState: Bundle?) {
        eventData = requireArguments().getSerializable("key_data") as EventItem
        requireView().findViewById<RecyclerView>(ViewIds.rc_match).layoutManager = LinearLayoutManager(requireContext())
        adapter.register(RegisterItem(LayoutIds.item_match, QuizHolder::class.java))
        adapter.attachTo(requireView().findViewById(ViewIds.rc_match))
        // Each refresh rereads the grade, so a grade changed in the meantime is used.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_match).setOnRefreshListener { loadMatches() }
        Utils.show(true, requireView().findViewById(ViewIds.pv_match_loading))
        loadMatches()
    }

    private fun loadMatches() {
        // The grade the user registered with (UserPrefs.setGradeId); 0 when none is stored.
        val grade = SharedPrefs.getString2(requireContext(), "gradeId", "0")?.toIntOrNull() ?: 0
        // Sends the tile's match value and the grade. The reply arrives in onResponse or onFailure
        // below.
        ApiProvider.apiService.getMatch(eventData.match, grade).enqueue(this)
    }

    private fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_match).isRefreshing = false
        Utils.show(false, requireView().findViewById(ViewIds.pv_match_loading))
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // The reply can outlive the view. Without this check, hideLoading's requireView would
        // throw.
        if (view == null) return
        hideLoading()
        // A null body stops after the spinners are hidden, keeping the old rows and showing
        // nothing.
        val body = response.body() ?: return
        if (body.parseCheck().status == 1) {
            val matches = ExpensiveObject.mGson.fromJson(body.getDataArray(), Array<Quiz>::class.java).toList()
            adapter.removeAllData()
            adapter.loadData(matches)
            // The empty view shows only when the array has no quizzes.
            Utils.show(matches.isEmpty(), requireView().findViewById(ViewIds.empty_match_data))
        } else {
            Utils.showMessage(requireActivity(), body.getErrors().message.toString(), "", getString(StringIds.ok))
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        if (view == null) return
        hideLoading()
        Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
    }

    /** One quiz of the match: its title and description. */
    class QuizHolder(containerView: View) : MoreViewHolder<Quiz>(containerView) {
        /**
         * Binds text only; title and description go in as received.
         */
        override fun bindData(data: Quiz, payloads: List<Any>) {
            containerView.findViewById<MTextViewBold>(ViewIds.tv_match_title).text = data.title
            containerView.findViewById<MTextView>(ViewIds.tv_match_description).text = data.description
        }
    }

    companion object {
        /**
         * The only entry point that supplies key_data, which onInitView requires.
         */
        fun create(eventData: EventItem): MatchFragment = MatchFragment().apply {
            arguments = Bundle().apply { putSerializable("key_data", eventData) }
        }
    }
}
