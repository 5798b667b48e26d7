/*
 * Shows one analyzer item passed in through the fragment arguments, with its rating, a paged list
 * of comments fetched from the server, and bottom dialogs for rating it and commenting on it.
 * newInstance puts the item in a bundle, and onInitView reads it back before initViews wires the
 * adapter, then the endless-scroll listener, then requests the first page. Each page request goes
 * through loadComments. Its callback hides the spinners, clears the listener's loading flag and
 * hands the list to bindComments. The rating and comment dialogs each post two form fields and
 * report the server's answer in a message box.
 */
package ir.braderio.teentaak.View.Fragment.Content.Analyzer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject

import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.data.common.BaseResponseModel
import app.settings.AppConfig

import ir.braderio.teentaak.Controller.Adapter.Analyzer.AnalyzerCommentAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.Category as Analyzer
import ir.braderio.teentaak.Model.Comment2

import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnalysisFragment : BaseFragment() {

    /**
     * Assigned only in readArguments, and only when arguments exist; every later method reads it,
     * so a fragment created without newInstance throws UninitializedPropertyAccessException on
     * first use.
     */
    private lateinit var analysis: Analyzer
    /**
     * Built in setupEndless from the recycler's layout manager; loadComments reads currentPage
     * from it, so it must exist before the first request.
     */
    private lateinit var mEndless: EndlessScrollListener
    /**
     * One adapter lives as long as the fragment and receives every page that loadComments returns.
     */
    private val adapter = MoreAdapter()


    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_analysis
    }

    /**
     * readArguments must run first because initViews reads analysis immediately.
     */
    override fun onInitView(bundle: Bundle?) {
        readArguments()
        initViews()
    }

    private fun setupEndless() {
        val recycler = requireView().findViewById<RecyclerView>(ViewIds.rc_analysis_comment)
        // The layout manager is asserted non-null, so setupRecycler has to run before this.
        // onLoadMore raises currentPage before calling loadComments, so the request carries the
        // new number; for example, after page 1 has loaded, the next scroll asks for page 2.
        mEndless = object : EndlessScrollListener(recycler.layoutManager!!) {override fun onLoadMore() {
                mEndless.isLoading=true
                mEndless.currentPage++
                Utils.show(true, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                loadComments()
            } override fun onFirstVisibleItemChanged(firstVisibleItem: Int){} }
        requireView().findViewById<RecyclerView>(ViewIds.rc_analysis_comment).addOnScrollListener(mEndless)
    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.rc_analysis_comment).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.rc_analysis_comment).layoutManager = LinearLayoutManager(requireActivity())
        adapter.register(RegisterItem(LayoutIds.item_analysis_comment, AnalyzerCommentAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_analysis_comment))
    }

    /**
     * Asks for page mEndless.currentPage of this analysis's comments, with the configured default
     * page size. Both callbacks return early when the fragment's view is gone, because requireView
     * would throw once the reply arrives after the view was destroyed.
     */
    private fun loadComments() {
        ApiClient.getApiService().getAnalysisComment(
            analysis.id.toString(),
            mEndless.currentPage,
            AppConfig.getInstance().defaultLimit
        ).enqueue(object : Callback<BaseResponseModel<List<Comment2>>> {
            override fun onFailure(call: Call<BaseResponseModel<List<Comment2>>>, t: Throwable) {
                if (view == null) return
                // Clearing isLoading lets a later scroll trigger another load after a network
                // failure; the failed page is asked for again.
                if (mEndless.currentPage > 1) mEndless.currentPage--
                Utils.show(false, requireView().findViewById<View>(ViewIds.pv_analysis_comment))
                // pvPagination is the small spinner that onLoadMore shows for later pages;
                // pv_analysis_comment covers the first load. Both are hidden on any outcome.
                Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                mEndless.isLoading = false
                Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }

            override fun onResponse(
                call: Call<BaseResponseModel<List<Comment2>>>,
                response: Response<BaseResponseModel<List<Comment2>>>
            ) {
                if (view == null) return
                Utils.show(false, requireView().findViewById<View>(ViewIds.pv_analysis_comment))
                Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                mEndless.isLoading = false
                // A body counts as a success only when its success field equals 1; other values
                // show the server's own error message.
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()!!.success == 1) {
                        // If the body has no data, nothing is bound and isLoading stays
                        // cleared.
                        bindComments( response.body()?.data ?: return)
                    } else {
                        Utils.showMessage(
                            requireActivity(),
                            response.body()!!.errors!!.message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                } else {
                    // An unsuccessful HTTP status or a missing body shows the generic server
                    // error, and currentPage keeps the value that onLoadMore gave it.
                    Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
                }
            }

        })
    }

    /**
     * The header rating comes from analysis.logs.rate, and both parts are asserted non-null.
     * setupRecycler, setupEndless and the first loadComments run in that order, because each step
     * uses what the previous one set.
     */
    fun initViews() {
        requireView().findViewById<RatingBar>(ViewIds.rb_rate_analysis).rating = analysis.logs!!.rate!!.toFloat()
        setupRecycler()
        setupEndless()
        Utils.show(true, requireView().findViewById<View>(ViewIds.pv_analysis_comment))
        loadComments()
        requireView().findViewById<LinearLayout>(ViewIds.ll_rate_analysis).setOnClickListener {
            showRatingDialog(requireContext(), analysis.id.toString())
        }
        requireView().findViewById<AppCompatImageView>(ViewIds.imv_add_comment).setOnClickListener {
            showCommentDialog(
                requireContext()
            )
        }
    }

    /**
     * Chooses between three cases. A first page with no items shows the empty-state layout. A
     * later page with no items, such as page 3 returning an empty list, sets isLoading to true.
     * Any non-empty page just leaves isLoading cleared. loadData is called in every case,
     * including with an empty list.
     */
    private fun bindComments(curr: List<Comment2>) {
        mEndless.isLoading = false
        if (mEndless.currentPage == 1 && curr.isEmpty()) {
            Utils.show(true, requireView().findViewById<RelativeLayout>(ViewIds.rl_empty))
        } else if (curr.isEmpty()) {
            // No more pages: keep the listener from requesting further ones
            mEndless.isLoading = true
        }
        adapter.loadData(curr)
    }

    /**
     * The stored value is cast back to Analyzer (the Category model). When arguments are null,
     * analysis is left unset.
     */
    private fun readArguments() {
        val args = arguments
        if (args != null) {
            analysis = args.getSerializable("key_data") as Analyzer
        }
    }

    /**
     * The negative button carries the submit label and the positive button carries the cancel
     * label, so submitting happens in onNegative. The chosen rating lives in a local variable that
     * the bar's listener updates and the submit callback reads.
     */
    private fun showRatingDialog(context: Context, id: String) {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            LayoutIds.dialog_rating,
            null
        )
        // "0" means no rating has been chosen yet
        var rating = "0"
        BottomDialog.Builder(context)
            .setContent(context.getString(StringIds.title_rating_dialog))
            .setCustomView(view)
            .setNegativeText(context.getString(StringIds.submit_rating_dialog))
            .setPositiveText(context.getString(StringIds.permission_cancel))
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(object : BottomDialog.ButtonCallback {
                override fun onClick(bottomDialog: BottomDialog) {
                    bottomDialog.dismiss()
                }
            })
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(bottomDialog: BottomDialog) {
                    // Nothing is sent while the rating is still "0", which also covers a value
                    // below 1 such as 0.5 that truncates to "0".
                    if (rating != "0") submitRating(context, id, rating)
                    bottomDialog.dismiss()
                }
            }).show()
        // The listener is attached after show(), which works because the custom view was already
        // inflated above.
        view.findViewById<RatingBar>(ViewIds.rb_rating_dialog).onRatingBarChangeListener =
            object : RatingBar.OnRatingBarChangeListener {
                override fun onRatingChanged(ratingBar: RatingBar?, rate: Float, fromUser: Boolean) {
                    // toInt truncates, so a bar value of 3.5 is sent as "3".
                    rating = rate.toInt().toString()
                }
            }
    }

    /**
     * Sends the id and rating as form-encoded text parts. The reply is read as raw JSON through
     * parseCheck, and an unsuccessful HTTP status shows nothing to the user.
     */
    private fun submitRating(context: Context, id: String, rating: String) {
        ApiClient.getApiService().ratingAnalysis(
            RequestBody.create(MultipartBody.FORM, id),
            RequestBody.create(MultipartBody.FORM, rating)
        ).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(context, getString(StringIds.server_error), "", getString(StringIds.ok))
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()!!.parseCheck().success == 1) {
                        Utils.showMessage(
                            context,
                            getString(StringIds.submit_rate_send),
                            "",
                            getString(StringIds.ok)
                        )
                    } else {
                        Utils.showMessage(
                            context,
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                }
            }
        })
    }

    /**
     * Keeps the shown dialog in the dialog field so that submitComment can close it when a reply
     * arrives. The header repeats the item's title, rating and icon, with icon, logs and rate all
     * asserted non-null.
     */
    private fun showCommentDialog(context: Context) {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            LayoutIds.dialog_comment,
            null
        )
        dialog = BottomDialog.Builder(context)
            .setContent(context.getString(StringIds.title_comment_dialog))
            .setCustomView(view)
            .setNegativeText(getString(StringIds.close))
            .setPositiveText("")
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(CloseDialogCallback())
            .onNegative(
                CancelDialogCallback()
            ).show()
        view.findViewById<TextView>(ViewIds.tv_comment_title).text = analysis.title
        view.findViewById<RatingBar>(ViewIds.rb_rate_comment).rating = analysis.logs!!.rate!!.toFloat()
        view.findViewById<AppCompatImageView>(ViewIds.imv_thumbnail_comment)
            .loadImageWithPlaceHolder(requireContext(), analysis.icon!!, view.findViewById(ViewIds.pv_loading_pic_comment))
        // The text is trimmed but not checked here, so an empty comment is still sent.
        view.findViewById<MTextViewBold>(ViewIds.btn_submit_comment).setOnClickListener {
            submitComment(
                requireContext(),
                analysis.id.toString(),
                view.findViewById<MEditText>(ViewIds.et_comment_dialog).text!!.trim().toString()
            )
        }
    }

    /**
     * Posts the id and comment as form parts. The dialog is dismissed on any successful HTTP
     * reply, before the success field is checked. After a network failure or an HTTP error, the
     * dialog stays open with the typed text.
     */
    private fun submitComment(context: Context, id: String, comment: String) {
        ApiClient.getApiService()
            .commentAnalysis(RequestBody.create(MultipartBody.FORM, id), RequestBody.create(MultipartBody.FORM, comment)).enqueue(
                object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Utils.showMessage(
                            context, getString(StringIds.server_error), "", getString(
                                StringIds.ok
                            )
                        )
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        if (response.isSuccessful && response.body() != null) {
                            dialog.dismiss()
                            if (response.body()!!.parseCheck().success == 1) {
                                Utils.showMessage(
                                    context, getString(StringIds.submit_comment_send), "", getString(
                                        StringIds.ok
                                    )
                                )
                            } else {
                                Utils.showMessage(
                                    context,
                                    response.body()!!.getErrors().message.toString(),
                                    "",
                                    getString(StringIds.ok)
                                )
                            }
                        }
                    }
                })
    }

    companion object {
        /**
         * Stores the item under "key_data", the same key that readArguments reads, so the Analyzer
         * model must be Serializable.
         */
        fun newInstance(analyzer: Analyzer): AnalysisFragment {
            val args = Bundle()
            args.putSerializable("key_data", analyzer)
            val fragment = AnalysisFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only by showCommentDialog. submitComment dismisses it, and submitComment is reachable
     * only from that dialog's submit button.
     */
    lateinit var dialog: BottomDialog

}

/**
 * Dismisses the dialog and does nothing else; it serves as the comment dialog's close button.
 */
class CancelDialogCallback : BottomDialog.ButtonCallback {
    override fun onClick(bottomDialog: BottomDialog) {
        bottomDialog.dismiss()
    }
}

/**
 * Dismisses the dialog; it is attached to the comment dialog's positive button, whose label is
 * empty.
 */
class CloseDialogCallback : BottomDialog.ButtonCallback {
    override fun onClick(bottomDialog: BottomDialog) {
        bottomDialog.dismiss()
    }
}
