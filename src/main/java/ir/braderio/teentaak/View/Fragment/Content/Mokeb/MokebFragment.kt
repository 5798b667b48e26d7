/*
 * Shows one MokebInfo record received through fragment arguments, lists its comments, and lets the
 * user rate it, comment on it or complain about it through bottom dialogs. newInstance stores the
 * record in the bundle under "key_data", and onInitView unpacks it before it wires the clicks and
 * fills the comment list. Each dialog collects input and passes it to a submit method. That method
 * sends the record's id and the input as two multipart form parts through ApiClient and reports
 * the result with Utils.showMessage. The comment list first shows only the first comment, and a
 * toggle row switches between that and the full list.
 */
package ir.braderio.teentaak.View.Fragment.Content.Mokeb

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject

import app.main.ColorRes
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds

import ir.braderio.teentaak.Controller.Adapter.MokebCommentAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.Center as MokebInfo
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MokebFragment : BaseFragment() {
    /**
     * Set only by loadArguments, which onInitView calls first, so reading it before that or
     * without arguments throws UninitializedPropertyAccessException.
     */
    private lateinit var mokebInfo: MokebInfo
    /**
     * A single adapter belongs to the fragment and is reused for every refill of the list, so each
     * refill clears it before loading new items.
     */
    private val adapter = MoreAdapter()

    override fun getLayoutId2(): Int = LayoutIds.fragment_mokeb

    private fun loadArguments() {
        val bundle = arguments
        if (bundle != null) {
            // Uses the same "key_data" key that newInstance writes; a missing entry gives null,
            // and the cast to the non-null type then throws.
            mokebInfo = bundle.getSerializable("key_data") as MokebInfo
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        loadArguments()

        // Each click reads mokebInfo.id at click time and passes it as a String, because the
        // submit methods build their request bodies from strings.
        requireView().findViewById<RelativeLayout>(ViewIds.rl_mokeb_rating).setOnClickListener {
            showRatingDialog(requireContext(), mokebInfo.id.toString())
        }

        requireView().findViewById<RelativeLayout>(ViewIds.rl_mokeb_comment).setOnClickListener {
            showCommentDialog(requireContext(), mokebInfo.id.toString())
        }

        requireView().findViewById<RelativeLayout>(ViewIds.rl_mokeb_complain).setOnClickListener {
            showComplaintDialog(requireContext(), mokebInfo.id.toString())
        }

        val layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.VERTICAL }

        // The adapter is a fragment field, so it can still hold items from an earlier view;
        // clearing it first keeps the list from showing duplicates.
        adapter.removeAllData()
        requireView().findViewById<RecyclerView>(ViewIds.rc_mokeb_comment).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.rc_mokeb_comment).layoutManager = layoutManager
        adapter.register(
            RegisterItem(LayoutIds.item_mokeb_comment, MokebCommentAdapter::class.java)
        )
        adapter.startAnimPosition(1)

        // This shows the count at first. When there are two or more comments the text is replaced
        // with the show_more label, and with zero or one comment the row that holds it is hidden.
        // comments!! throws if the record has no list.
        requireView().findViewById<MTextView>(ViewIds.tv_mokeb_comment_more).text = mokebInfo.comments!!.size.toString()

        // Example: 0 comments hides the toggle and leaves the list empty; 1 comment loads it and
        // hides the toggle; 3 comments load only the first and show the toggle labelled show_more.
        if (mokebInfo.comments!!.size == 0) {
            Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_mokeb_comment_more))
        } else if (mokebInfo.comments!!.size > 0) {
            // Loads a single comment object here, while the expand branch loads the whole list;
            // the adapter takes both as Any.
            adapter.loadData(mokebInfo.comments?.get(0) as Any)
            adapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_mokeb_comment))

            if (mokebInfo.comments!!.size == 1) {
                Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_mokeb_comment_more))
            } else {
                Utils.show(true, requireView().findViewById<LinearLayout>(ViewIds.ll_mokeb_comment_more))
                requireView().findViewById<MTextView>(ViewIds.tv_mokeb_comment_more).text = getString(StringIds.show_more)
            }
        }

        // Toggles between showing only the first comment and the whole list
        requireView().findViewById<LinearLayout>(ViewIds.ll_mokeb_comment_more).setOnClickListener {
            // The label text itself is the toggle state. Matching show_more means the list is
            // collapsed, so both branches must keep writing these exact strings or the toggle
            // stops switching.
            if (requireView().findViewById<MTextView>(ViewIds.tv_mokeb_comment_more).text == getString(StringIds.show_more)) {
                requireView().findViewById<MTextView>(ViewIds.tv_mokeb_comment_more).text = getString(StringIds.show_less)
                requireView().findViewById<AppCompatImageView>(ViewIds.iv_mokeb_comment_more).setImageResource(DrawableIds.ic_show_less)

                // The list is cleared before the full list is loaded; otherwise the first comment,
                // already shown, would appear twice.
                adapter.removeAllData()
                adapter.loadData(mokebInfo.comments as Any)
                adapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_mokeb_comment))
            } else {
                requireView().findViewById<MTextView>(ViewIds.tv_mokeb_comment_more).text = getString(StringIds.show_more)
                requireView().findViewById<AppCompatImageView>(ViewIds.iv_mokeb_comment_more).setImageResource(DrawableIds.ic_show_more)

                adapter.removeAllData()
                // Guards get(0) against an empty list, even though the toggle row is hidden when
                // there are no comments.
                if (mokebInfo.comments!!.size > 0) {
                    adapter.loadData(mokebInfo.comments?.get(0) as Any)
                    adapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_mokeb_comment))
                }
            }
        }
    }

    /**
     * Sends a star rating for the record. The first form part holds the id and the second holds
     * the rating, which is the order ratingCamp receives them in.
     */
    private fun submitRating(
        context: Context,
        id: String,
        rating: String
    ) {
        val bI = RequestBody.create(MultipartBody.FORM, id)
        val bodyId = RequestBody.create(MultipartBody.FORM, rating)

        // enqueue runs the request in the background and calls back later, by which time the
        // fragment may be detached. That is why each callback checks isAdded before it calls
        // getString or requireContext, which need an attached fragment.
        val call = ApiClient.getApiService().ratingCamp(bI, bodyId)

        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(
                call: Call<JsonObject>,
                t: Throwable
            ) {
                if (!isAdded) return
                Utils.showMessage(
                    context,
                    getString(StringIds.server_error),
                    "",
                    getString(StringIds.ok)
                )
            }

            override fun onResponse(
                call1: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                // An unsuccessful HTTP status or an empty body shows no message, so in that case
                // the user gets no feedback.
                if (response.isSuccessful && response.body() != null) {

                    if (!isAdded) return
                    // A first value of 1 from parseCheck counts as accepted. Any other value shows
                    // the first item returned by getErrors as the message text.
                    if (parseCheck(response.body()!!).first == 1)
                        Utils.showMessage(
                            requireContext(),
                            getString(StringIds.submit_rate_send),
                            "",
                            getString(StringIds.ok)
                        )
                    else
                        Utils.showMessage(
                            context,
                            getErrors(response.body()!!).first.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                }
            }
        })
    }

    /**
     * Sends the record's id and the trimmed comment text to commentCamp. The callbacks handle the
     * result the same way as in submitRating.
     */
    private fun submitComment(
        context: Context,
        id: String,
        text: String
    ) {
        val bI = RequestBody.create(MultipartBody.FORM, id)
        val bodyId = RequestBody.create(MultipartBody.FORM, text)

        val call = ApiClient.getApiService().commentCamp(bI, bodyId)

        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(
                call: Call<JsonObject>,
                t: Throwable
            ) {
                if (!isAdded) return
                Utils.showMessage(
                    context,
                    getString(StringIds.server_error),
                    "",
                    getString(StringIds.ok)
                )
            }

            override fun onResponse(
                call1: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                if (response.isSuccessful && response.body() != null) {

                    if (!isAdded) return
                    if (parseCheck(response.body()!!).first == 1)
                        Utils.showMessage(
                            requireContext(),
                            getString(StringIds.submit_comment_send),
                            "",
                            getString(StringIds.ok)
                        )
                    else
                        Utils.showMessage(
                            context,
                            getErrors(response.body()!!).first.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                }
            }
        })
    }

    /**
     * Sends the record's id and the trimmed complaint text to complainCamp. The callbacks handle
     * the result the same way as in submitRating.
     */
    private fun submitComplaint(
        context: Context,
        id: String,
        text: String
    ) {
        val bI = RequestBody.create(MultipartBody.FORM, id)
        val bodyId = RequestBody.create(MultipartBody.FORM, text)

        val call = ApiClient.getApiService().complainCamp(bI, bodyId)

        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(
                call: Call<JsonObject>,
                t: Throwable
            ) {
                if (!isAdded) return
                Utils.showMessage(
                    context,
                    getString(StringIds.server_error),
                    "",
                    getString(StringIds.ok)
                )
            }

            override fun onResponse(
                call1: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                if (response.isSuccessful && response.body() != null) {

                    if (!isAdded) return
                    if (parseCheck(response.body()!!).first == 1)
                        Utils.showMessage(
                            requireContext(),
                            getString(StringIds.submit_complain_send),
                            "",
                            getString(StringIds.ok)
                        )
                    else
                        Utils.showMessage(
                            context,
                            getErrors(response.body()!!).first.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                }
            }
        })
    }

    /**
     * The negative button submits and the positive button cancels. Because autoDismiss is off,
     * each button handler closes the dialog itself.
     */
    fun showRatingDialog(
        context: Context,
        id: String
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(
            LayoutIds.dialog_rating,
            null
        )

        // Both the rating bar listener and the submit handler capture this variable. If the user
        // submits without touching the bar, "0" is sent.
        var rating = "0"

        val dialog = BottomDialog.Builder(context)
            .setContent(getString(StringIds.title_rating_dialog))
            .setCustomView(rootView)
            .setNegativeText(getString(StringIds.submit_rating_dialog))
            .setPositiveText(getString(StringIds.permission_cancel))
            .setNegativeTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                )
            )
            .setPositiveTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorBlack
                )
            )
            .autoDismiss(false)
            .setCancelable(true).onPositive(DismissRatingCallback()).onNegative { dialog ->
                submitRating(context, id, rating)

                // The dialog closes right after the request is queued. The result message appears
                // later through Utils.showMessage, separate from this dialog.
                dialog.dismiss()
            }

        dialog.show()

        // The listener is attached after show() but before any user input can arrive. toInt
        // truncates the value, so 3.5 stars are sent as "3".
        rootView.findViewById<RatingBar>(
            ViewIds.rb_rating_dialog
        )
            .setOnRatingBarChangeListener { ratingBar, fl, b ->
                rating = fl.toInt().toString()
            }
    }

    /**
     * Reads the text only when submit is pressed. Text that is empty after trimming sends no
     * request, but the dialog still closes. text!! throws if the field returns null.
     */
    fun showCommentDialog(
        context: Context,
        id: String
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(
            LayoutIds.dialog_comment,
            null
        )

        var body = ""

        val dialog = BottomDialog.Builder(context)
            .setContent(getString(StringIds.title_comment_dialog))
            .setCustomView(rootView)
            .setNegativeText(getString(StringIds.submit_rating_dialog))
            .setPositiveText(getString(StringIds.permission_cancel))
            .setNegativeTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                )
            )
            .setPositiveTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorBlack
                )
            )
            .autoDismiss(false)
            .setCancelable(true).onPositive(DismissCommentCallback()).onNegative { dialog ->
                body =
                    rootView.findViewById<MEditText>(ViewIds.et_comment_dialog)
                        .text!!
                        .trim()
                        .toString()

                // The input is trimmed first, so text made only of spaces counts as empty and is
                // not sent.
                if (body.isNotEmpty())
                    submitComment(context, id, body)

                dialog.dismiss()
            }

        dialog.show()
    }

    /**
     * Reuses the comment dialog layout and only swaps the hint and title, so et_comment_dialog
     * must exist in dialog_comment for both dialogs. Button colours come from ColorRes rather than
     * the library's R.color.
     */
    fun showComplaintDialog(
        context: Context,
        id: String
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(
            LayoutIds.dialog_comment,
            null
        )

        var body = ""

        rootView.findViewById<MEditText>(ViewIds.et_comment_dialog).hint = getString(StringIds.hint_complain_dialog)

        val dialog = BottomDialog.Builder(context)
            .setContent(getString(StringIds.title_complain_dialog))
            .setCustomView(rootView)
            .setNegativeText(getString(StringIds.submit_rating_dialog))
            .setPositiveText(getString(StringIds.permission_cancel))
            .setNegativeTextColor(
                ContextCompat.getColor(
                    context,
                    ColorRes.dialog_negative_text
                )
            )
            .setPositiveTextColor(
                ContextCompat.getColor(
                    context,
                    ColorRes.dialog_positive_text
                )
            )
            .autoDismiss(false)
            .setCancelable(true).onPositive(DismissPositiveCallback()).onNegative { dialog ->
                body =
                    rootView.findViewById<MEditText>(ViewIds.et_comment_dialog)
                        .text!!
                        .trim()
                        .toString()

                // Uses the same empty check as the comment dialog: blank complaints are dropped
                // quietly and the dialog still closes.
                if (body.isNotEmpty())
                    submitComplaint(context, id, body)

                dialog.dismiss()
            }

        dialog.show()
    }

    /**
     * The only shown way to create this fragment with its data. The bundle key must stay equal to
     * the one read in loadArguments.
     */
    companion object Factory {
        fun newInstance(info: MokebInfo): MokebFragment {
            val bundle = Bundle()
            bundle.putSerializable(
                "key_data",
                info
            )

            val fragment = MokebFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Used as the cancel handler. With autoDismiss off, it must call dismiss or the dialog stays
     * open.
     */
    private class DismissRatingCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    /**
     * Does the same as DismissRatingCallback: the comment dialog's cancel button only closes the
     * dialog.
     */
    private class DismissCommentCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    /**
     * The complaint dialog's cancel handler. It only closes the dialog and sends no request.
     */
    private class DismissPositiveCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }
}
