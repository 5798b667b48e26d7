/*
 * onInitView reads the id from the arguments, sets up the section list and starts loadAnalysis.
 * Its callback hides the spinner, then either passes the result to bindAnalysis or shows an error
 * dialog. bindAnalysis fills the header views, replaces the sections and wires the comments
 * button, so it runs only after a successful reply. Both callbacks run only while the fragment
 * still has a view.
 */
package ir.braderio.teentaak.View.Fragment.Content.Analyzer

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.common.BaseResponseModel
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Adapter.Analyzer.AnalysisInfoAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.Category
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One analysis, loaded by its id: picture, title, category and rate, then its sections (bio,
 * persons, points, links, gallery). The comments button opens the analysis' comments and rating.
 */
class AnalysisDetailFragment : BaseFragment() {

    /**
     * Filled from the "key_id" argument in onInitView; it stays 0 if that argument is absent.
     */
    private var analysisId = 0
    /**
     * Created once per fragment instance, so every response for this fragment goes to the same
     * adapter.
     */
    private val sectionsAdapter = MoreAdapter()

    override fun getLayoutId2(): Int = LayoutIds.fragment_analysis_detail

    override fun onInitView(savedInstanceState: Bundle?) {
        // requireArguments throws when the fragment has no arguments, so create it through
        // newInstance.
        analysisId = requireArguments().getInt("key_id")
        requireView().findViewById<RecyclerView>(ViewIds.rc_analysis_detail).layoutManager =
            LinearLayoutManager(requireContext())
        // The item layout is registered before the adapter is attached and given data.
        sectionsAdapter.register(RegisterItem(LayoutIds.item_analysis_info, AnalysisInfoAdapter::class.java))
        sectionsAdapter.attachTo(requireView().findViewById(ViewIds.rc_analysis_detail))
        loadAnalysis()
    }

    private fun loadAnalysis() {
        // The loading view is shown before the request, and each callback hides it again.
        Utils.show(true, requireView().findViewById(ViewIds.pv_analysis_detail_loading))
        ApiProvider.apiService.getAnalysis(analysisId).enqueue(object : Callback<BaseResponseModel<Category>> {
            override fun onResponse(
                call: Call<BaseResponseModel<Category>>,
                response: Response<BaseResponseModel<Category>>
            ) {
                // A reply that arrives after the screen was left is dropped.
                val root = view ?: return
                Utils.show(false, root.findViewById(ViewIds.pv_analysis_detail_loading))
                val body = response.body()
                val analysis = body?.data
                // All three checks must pass: HTTP 2xx, success == 1 and non-null data. For
                // example, HTTP 200 with success 0 opens the dialog with errors.message, or with
                // server_error when there is no message.
                if (response.isSuccessful && body?.success == 1 && analysis != null)
                    bindAnalysis(root, analysis)
                else
                    Utils.showMessage(
                        requireActivity(),
                        body?.errors?.message ?: getString(StringIds.server_error),
                        "",
                        getString(StringIds.ok)
                    )
            }

            // Network and parsing failures land here and always show the generic server_error
            // message.
            override fun onFailure(call: Call<BaseResponseModel<Category>>, t: Throwable) {
                val root = view ?: return
                Utils.show(false, root.findViewById(ViewIds.pv_analysis_detail_loading))
                Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }
        })
    }

    private fun bindAnalysis(root: View, analysis: Category) {
        root.findViewById<AppCompatImageView>(ViewIds.imv_analysis_detail).loadImageWithPlaceHolder(
            requireContext(), analysis.icon, root.findViewById<ProgressView>(ViewIds.pv_analysis_detail_pic)
        )
        root.findViewById<MTextViewBold>(ViewIds.tv_analysis_detail_title).text = analysis.title
        root.findViewById<MTextView>(ViewIds.tv_analysis_detail_category).text = analysis.category
        root.findViewById<MTextView>(ViewIds.tv_analysis_detail_rate).text = analysis.logs.rate
        // Clearing first means a repeated bind replaces the sections instead of appending to them.
        sectionsAdapter.removeAllData()
        sectionsAdapter.loadData(analysis.view)
        root.findViewById<View>(ViewIds.ll_analysis_detail_comments).setOnClickListener {
            // The whole analysis goes to AnalysisFragment, and its title becomes that screen's
            // toolbar text.
            fragmentNavigation.pushFragment(
                AnalysisFragment.newInstance(analysis).apply { setToolbarData(analysis.title) }
            )
        }
    }

    companion object {
        /**
         * The id is written under the same "key_id" that onInitView reads.
         */
        fun newInstance(id: Int): AnalysisDetailFragment = AnalysisDetailFragment().apply {
            arguments = Bundle().apply { putInt("key_id", id) }
        }
    }
}
