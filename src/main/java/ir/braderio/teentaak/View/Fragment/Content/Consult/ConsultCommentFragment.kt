/*
 * Shows a paged list of comments for one consultation and lets the user send a comment or a star
 * rating through bottom dialogs. create stores the counselor object in the arguments, and
 * onInitView reads it back before any view setup, because every later step reads
 * counselor.consultation. setupViews wires the recycler and the endless-scroll listener, then
 * fetches the first page. Each scroll-triggered load raises mEndless.currentPage and calls getdata
 * again, whose callbacks either pass the page to displayComments or roll the page back. The
 * comment dialog can switch to the rating dialog, and both send their values as multipart form
 * fields, with results shown in message dialogs.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.data.common.BaseResponseModel
import app.settings.AppConfig
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Consult.ConsultCommentAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.Comment
import ir.braderio.teentaak.Model.ReservationSummary as Counselor
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConsultCommentFragment : BaseFragment() {

    /**
     * Set only by readArguments, and only when arguments exist, so reading it on a fragment built
     * without create throws.
     */
    lateinit var counselor: Counselor
    /**
     * Reassigned each time showCommentDialog runs; postComment's callback dismisses whatever
     * instance is current, so it must only run after the dialog was shown.
     */
    lateinit var dialogComment: BottomDialog
    lateinit var dialogRate: BottomDialog
    /**
     * Created once per fragment, attached to the list in setupRecycler and fed each fetched page
     * by displayComments.
     */
    private val adapter = MoreAdapter()
    /**
     * Holds the page counter and loading flag shared by getdata, onLoadMore and displayComments;
     * it is built in setupEndlessScroll, which must run before the first getdata call.
     */
    private lateinit var mEndless: EndlessScrollListener

    companion object {
        /**
         * The "key_data" key must match the one readArguments reads, or counselor stays
         * uninitialized.
         */
        fun create(counselorData: Counselor): ConsultCommentFragment {
            val args = Bundle().apply {
                putSerializable("key_data", counselorData)
            }
            return ConsultCommentFragment().apply {
                arguments = args
            }
        }
    }


    override fun getLayoutId2(): Int {
        return LayoutIds.fragmentConsultComment
    }

    /**
     * The order matters: setupViews triggers getdata, which reads counselor, so the arguments must
     * be read first.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        setupViews()
    }

    fun showCommentDialog(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = inflater.inflate(LayoutIds.dialogConsultComment, null)

        // autoDismiss(false) leaves closing to the callbacks; here both buttons only dismiss, and
        // the positive label is empty.
        dialogComment = BottomDialog.Builder(context)
            .setContent(context.getString(StringIds.title_comment_dialog))
            .setCustomView(dialogLayout)
            .setNegativeText(getString(StringIds.close))
            .setPositiveText("")
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(BottomDialog.ButtonCallback { dialog -> dialog.dismiss() })
            .onNegative(BottomDialog.ButtonCallback { dialog -> dialog.dismiss() })
            .show()

        var binding: MTextViewBold = dialogLayout.findViewById(ViewIds.tv_name_consult_comment)
        // The !! on consultation throws if the counselor carries no consultation.
        binding.text = counselor!!.consultation!!.consultant.name + " " + counselor.consultation!!.consultant.family
        var llOpenRating: LinearLayout = dialogLayout.findViewById(ViewIds.llOpenRating)
        // The comment sheet is closed before the rating sheet opens, so only one sheet is shown at
        // a time.
        llOpenRating.setOnClickListener {
            dialogComment.dismiss()
            showRatingDialog(requireContext())
        }
        var imvConsultComment: AppCompatImageView = dialogLayout.findViewById(ViewIds.imv_consult_comment)
        loadImage(
            imvConsultComment,
            requireContext(),
            counselor.consultation!!.consultant.pic,
            dialogLayout.findViewById(ViewIds.pv_pic_consult_comment)
        )

        var btSubmitComment: MTextViewBold = dialogLayout.findViewById(ViewIds.btnSubmitComment)
        // The text is read and trimmed at tap time, so an empty field is still sent as an empty
        // comment.
        btSubmitComment.setOnClickListener {
            postComment(requireContext(), counselor!!.consultation!!.id, dialogLayout.findViewById<MEditText>(ViewIds.et_comment_dialog).text!!.trim().toString())
        }
    }

    fun showRatingDialog(context: Context) {
        // Captured by the listener below and by the submit callback; if the bar is never moved,
        // "0" is what gets sent.
        var rating = "0"
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = inflater.inflate(LayoutIds.dialogConsultRating, null)

        dialogRate = BottomDialog.Builder(context)
            .setContent(context.getString(StringIds.title_rating_dialog))
            .setCustomView(dialogLayout)
            .setNegativeText(context.getString(StringIds.submit_rating_dialog))
            .setPositiveText(context.getString(StringIds.permission_cancel))
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(BottomDialog.ButtonCallback { dialog -> dialog.dismiss() })
            // The negative button submits the selected rating
            .onNegative(BottomDialog.ButtonCallback { dialog ->
                dialog.dismiss()
                // The rating is read when the button is tapped, so it holds the last value set by
                // the bar's listener.
                postRating(requireContext(), counselor!!.consultation!!.id, rating)
            })
            .show()

        val ratingBar: RatingBar = dialogLayout.findViewById(ViewIds.ratingBar)
        // The float value is truncated: a value of 3.5 becomes "3", and 4.0 becomes "4".
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, value, _ ->
            rating = value.toInt().toString()
        }
    }

    fun setupViews() {
        // setupRecycler must come first, because setupEndlessScroll reads the layout manager it
        // sets and forces it with !!.
        setupRecycler()
        setupEndlessScroll()
        // The full-screen progress view shown here is hidden by either getdata callback.
        Utils.show(true, requireView().findViewById(ViewIds.pv_consult_comment))
        getdata()
        requireView().findViewById<AppCompatImageView>(ViewIds.imvComment).setOnClickListener {
        // Comments are allowed only when the user log says the consultation was called; a null log
        // or flag throws because of the !!.
        if (counselor.consultation!!.userLog!!.isCalled!!) {
            showCommentDialog(requireContext())
        } else {
            // Otherwise a fixed message is shown and no dialog opens.
            Utils.showMessage(requireContext(),"امکان ارسال نظر و امتیاز قبل از دریافت مشاوره وجود ندارد ","",requireContext().getString(StringIds.ok))
        } }

    }

    /**
     * Requests the page held in mEndless.currentPage with the configured default limit; callers
     * set the page before calling.
     */
    private fun getdata() {
        ApiClient.getApiService().getConsultationComment(
            counselor.consultation!!.id,
            mEndless.currentPage,
            AppConfig.getInstance().defaultLimit
        ).enqueue(object : Callback<BaseResponseModel<List<Comment>>> {
            override fun onFailure(call: Call<BaseResponseModel<List<Comment>>>, t: Throwable) {
                // Responses can arrive after the fragment has left the screen, and requireView
                // would then throw, so the callback returns early.
                if(!isVisible) return

                // Undoes the page increment from onLoadMore: a failed load of page 3 puts the
                // counter back to 2, so the next scroll asks for page 3 again. Page 1 is never
                // lowered.
                if (mEndless.currentPage > 1) mEndless.currentPage--
                Utils.show(false, requireView().findViewById(ViewIds.pv_consult_comment))
                Utils.show(false, requireView().findViewById(ViewIds.pvPagination))
                // Cleared so that scrolling can trigger a retry.
                mEndless.isLoading = false
                Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }

            override fun onResponse(
                call: Call<BaseResponseModel<List<Comment>>>,
                response: Response<BaseResponseModel<List<Comment>>>
            ) {

                if(!isVisible) return

                Utils.show(false, requireView().findViewById(ViewIds.pv_consult_comment))
                Utils.show(false, requireView().findViewById(ViewIds.pvPagination))
                // For a non-2xx status or an empty body, only the progress views are hidden and
                // the loading flag is left as it is.
                if (response.isSuccessful && response.body() != null) {
                    val responseData = response.body()!!
                    if (responseData.success == 1) {
                        responseData.data?.let { displayComments(it) }
                    } else if (!mEndless.isLoading) {
                        Utils.showMessage(
                            requireActivity(),
                            responseData.errors!!.message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                }
            }
        })
    }

    private fun postComment(context: Context, id: String, s: String) {
        // Both values are wrapped as form-typed bodies for the multipart comment call.
        val ID: RequestBody = RequestBody.create(MultipartBody.FORM, id)
        val comment: RequestBody = RequestBody.create(MultipartBody.FORM, s)
        ApiClient.getApiService().commentConsult(ID, comment)
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.showMessage(context, context.getString(StringIds.server_error), "", context.getString(StringIds.ok))
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful && response.body() != null) {
                        // Any parsed response closes the comment dialog, whether it reports
                        // success or an error; a network failure leaves it open.
                        dialogComment.dismiss()
                        // A data value of 1 from parseCheck counts as acceptance; anything else
                        // shows the messages from getErrors.
                        if (parseCheck(response.body()!!).data == 1) {
                            Utils.showMessage(context, context.getString(StringIds.submit_comment_send), "", context.getString(StringIds.ok))
                        } else {
                            val message = getErrors(response.body()!!).data.toString()
                            Utils.showMessage(context, message, "", context.getString(StringIds.ok))
                        }
                    }
                }
            })
    }

    /**
     * Follows the same flow as postComment, except that the rating dialog is dismissed only when
     * the server accepts the rating.
     */
    private fun postRating(context: Context, id: String, s: String) {
        val ID: RequestBody = RequestBody.create(MultipartBody.FORM, id)
        val rating: RequestBody = RequestBody.create(MultipartBody.FORM, s)
        ApiClient.getApiService().ratingConsult(ID, rating)
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.showMessage(context, context.getString(StringIds.server_error), "", context.getString(StringIds.ok))
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful && response.body() != null) {
                        if (parseCheck(response.body()!!).data == 1) {
                            dialogRate.dismiss()
                            Utils.showMessage(context, context.getString(StringIds.submit_rate_send), "", context.getString(StringIds.ok))
                        } else {
                            val message = getErrors(response.body()!!).data.toString()
                            Utils.showMessage(context, message, "", context.getString(StringIds.ok))
                        }
                    }
                }
            })
    }

    private fun readArguments() {
        arguments?.let {
            // A missing key gives null, and casting null to the non-null type throws.
            counselor = it.getSerializable("key_data") as Counselor
        }
    }

    private fun setupEndlessScroll() {
        // The layout manager must already be set by setupRecycler, or the !! throws.
        mEndless = object : EndlessScrollListener(requireView().findViewById<RecyclerView>(ViewIds.rc_consult_comment).layoutManager!!) {
            override fun onLoadMore() {
                // The flag is set and the page raised before fetching, so getdata asks for the
                // next page and the failure path can roll it back.
                isLoading = true
                currentPage++
                Utils.show(true, requireView().findViewById(ViewIds.pvPagination))
                getdata()
            }

            override fun onFirstVisibleItemChanged(firstVisibleItem: Int) {
                // Empty method
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.rc_consult_comment).addOnScrollListener(mEndless)
    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.rc_consult_comment).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.rc_consult_comment).layoutManager = LinearLayoutManager(requireActivity())
        adapter.register(RegisterItem(LayoutIds.itemConsultComment, ConsultCommentAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(requireView().findViewById(ViewIds.rc_consult_comment))
    }

    /**
     * Clears the loading flag. An empty first page shows the empty-state view, while an empty
     * later page sets the flag back to true and leaves it that way.
     */
    private fun displayComments(comments: List<Comment>) {
        mEndless.isLoading = false

        if (mEndless!!.currentPage == 1 && comments.isEmpty()) {
            Utils.show(true, requireView().findViewById(ViewIds.rl_empty))
        } else if (comments.isEmpty()) {
            mEndless.isLoading = true
        }

        // Called even for an empty list, after the empty-state handling above.
        adapter.loadData(comments)
    }


}
