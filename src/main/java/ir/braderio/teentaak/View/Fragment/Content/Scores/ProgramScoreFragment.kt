/*
 * Shows the score entries of one program, whose id arrives as a fragment argument, in a
 * pull-to-refresh list. onInitView reads the id, then setupRefresh starts the first load and wires
 * later reloads to the same loadProgramScores. Each load clears the shared adapter, shows the
 * loading view and enqueues a Retrofit call with this fragment as the callback. onResponse hides
 * both loading indicators, checks the status field, and on success parses the data array into
 * SourceInfo items for the RecyclerView. Failures show an ErrorFragment whose retry calls
 * loadProgramScores again.
 */
package ir.braderio.teentaak.View.Fragment.Content.Scores

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Score.ProgramScoreAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.SourceInfo
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import app.main.ui.R
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProgramScoreFragment : BaseFragment(), Callback<JsonObject> {



    /**
     * One adapter serves every load; loadProgramScores empties it and a successful response
     * refills it.
     */
    private val adapter = MoreAdapter()

    private var programScores: List<SourceInfo> = ArrayList()

    /**
     * Stays empty when no argument is present, and is then sent as is.
     */
    private var programId = ""

    /**
     * Only the most recently enqueued call is kept, so onDestroy cancels that one.
     */
    private var programScoresCall: Call<JsonObject>? = null

    companion object Factory {
        /**
         * The id is stored under "key_data", the key readArguments reads back.
         */
        fun newInstance(Data: String): ProgramScoreFragment {
            val at = ProgramScoreFragment()
            at.arguments = Bundle().apply {
                putString("key_data", Data)
            }
            return at
        }


    }

    private fun loadProgramScores() {

        // Clearing first keeps a refresh from showing the previous rows alongside the new ones.
        adapter.removeAllData()


        // requireView throws if the view is not yet created, so loading must start from onInitView
        // or later.
        Utils.show(true, requireView().findViewById<View>(R.id.pv_program_score_loading))


        var callApi = ApiProvider.ApiClient.getApiService().getProgramScores(programId)
        programScoresCall = callApi
        callApi.enqueue(this)


    }

    private fun readArguments() {
        arguments?.let {
            // Falls back to an empty id when the key is absent.
            programId = it.getString("key_data", "")
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_program_score
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()

        setToolbarData(getString(R.string.program_score_title))


        // Must follow readArguments, because the first load sends programId immediately.
        setupRefresh()
    }


    fun setupRefresh() {


        loadProgramScores()


        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_program_score).apply {
            setOnRefreshListener {
                isRefreshing = true
                loadProgramScores()
            }
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

    override fun onDestroy() {
        // Cancelling makes Retrofit report the call through onFailure with isCanceled set, which
        // onFailure ignores.
        programScoresCall?.cancel()
        super.onDestroy()
    }


    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // The isAdded check keeps requireActivity from throwing once the fragment is detached.
        if (call.isCanceled || !isAdded) return
        ErrorFragment.show(
            MainViewHolder.containerId, requireActivity(),
            getString(R.string.connection_error_message)
        ) { loadProgramScores() }


    }

    override fun onResponse(
        call: Call<JsonObject>,
        response: Response<JsonObject>
    ) {
        if (!isAdded) return
        if (response.isSuccessful && response.body() != null) {

            try {

                requireView().findViewById<View>(R.id.pv_program_score_loading).let {
                    Utils.show(false, it)

                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_program_score).apply {
                    isRefreshing = false
                }

                // Only a status of exactly 1 counts as success; null or any other value shows the
                // server's error message instead.
                val checkResponse = response.body()!!.parseCheck().status

                if (checkResponse == null || checkResponse != 1) {
                    Utils.showMessage(
                        requireActivity(),
                        response.body()!!.getErrors().message.toString(),
                        "",
                        getString(R.string.ok)
                    )


                } else {

                    // Gson reads the data array as SourceInfo objects and the array becomes the
                    // list handed to the adapter.
                    programScores = ExpensiveObject.mGson
                        .fromJson(response.body()!!.getDataArray(), Array<SourceInfo>::class.java).toList()

                    val ll = GridLayoutManager(activity, 1)

                    requireView().findViewById<RecyclerView>(R.id.rc_program_score).let {

                        it.layoutManager = ll

                        // Rows use item_program_score bound by ProgramScoreAdapter, with no click
                        // listener, so entries are display-only.
                        adapter.register(RegisterItem(R.layout.item_program_score, ProgramScoreAdapter::class.java))

                        adapter.startAnimPosition(1)
                        adapter.loadData(programScores)



                        adapter.attachTo(it)
                    }

                }
            } catch (ex: Exception) {
                // Failures while showing the result offer a retry
                ErrorFragment.show(
                    MainViewHolder.containerId, requireActivity(),
                    getString(R.string.connection_error_message)
                ) { loadProgramScores() }
            }


        } else {
            // A non-2xx status or an empty body still stops both indicators before the retryable
            // error screen appears.
            Utils.show(false, requireView().findViewById<View>(R.id.pv_program_score_loading))
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_program_score).isRefreshing = false
            ErrorFragment.show(
                MainViewHolder.containerId, requireActivity(),
                getString(R.string.connection_error_message)
            ) { loadProgramScores() }
        }
    }


}
