/*
 * Collects a comment for an EventItem's tile and posts it through ApiProvider.apiService.complain
 * as two multipart form parts. onInitView reads the item from the arguments and fills in the
 * description and the button. send checks the text, shows the spinner and enqueues the call with
 * this fragment as its Retrofit Callback. onResponse and onFailure hide the spinner and show a
 * message, and only a body with status 1 pops the screen.
 */
package ir.braderio.teentaak.View.Fragment.Drawer

import android.os.Bundle
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends the user's comment or complaint about a tile (or the app) to the server: the item's text
 * above a text box and a send button labelled with the item's button text. Once sent, the screen
 * closes.
 */
class InsertCommentFragment : BaseFragment(), Callback<JsonObject> {

    /**
     * Read from key_data in onInitView; send uses its tileId.
     */
    private lateinit var item: EventItem

    override fun getLayoutId2(): Int = LayoutIds.fragment_insert_comment

    override fun onInitView(savedInstanceState: Bundle?) {
        item = requireArguments().getSerializable("key_data") as EventItem
        requireView().findViewById<JustifiedTextView>(ViewIds.tv_insert_comment_description).setText(item.description)
        requireView().findViewById<MButton>(ViewIds.btn_insert_comment).apply {
            text = item.button
            setOnClickListener { send() }
        }
    }

    private fun send() {
        // Trimmed, so text that is only whitespace counts as empty.
        val text = requireView().findViewById<MEditText>(ViewIds.et_insert_comment).text.toString().trim()
        // No request goes out for an empty comment; the user only gets a message.
        if (text.isEmpty()) {
            Utils.showMessage(requireActivity(), getString(StringIds.comment_is_empty), "", getString(StringIds.ok))
            return
        }
        // Stays visible until onResponse or onFailure hides it.
        Utils.show(true, requireView().findViewById(ViewIds.pv_insert_comment_loading))
        // Text and tile id go as plain form parts, in that order. enqueue returns at once, and
        // Retrofit reports back to onResponse or onFailure on the main thread.
        ApiProvider.apiService.complain(
            RequestBody.create(MultipartBody.FORM, text),
            RequestBody.create(MultipartBody.FORM, item.tileId)
        ).enqueue(this)
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // The reply can come after the view is destroyed; then nothing is touched.
        if (view == null) return
        Utils.show(false, requireView().findViewById(ViewIds.pv_insert_comment_loading))
        // Retrofit leaves body() null for a non-2xx reply, so that case is shown as a server
        // error.
        val body = response.body() ?: run {
            Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
            return
        }
        // status comes from parseCheck on the JSON body. 1 means the comment was taken: the user
        // is told, and the screen is popped.
        if (body.parseCheck().status == 1) {
            Utils.showMessage(requireActivity(), getString(StringIds.submit_comment_send), "", getString(StringIds.ok))
            fragmentNavigation.popFragment()
        } else {
            // Any other status shows the error message that getErrors reads from the body.
            Utils.showMessage(requireActivity(), body.getErrors().message.toString(), "", getString(StringIds.ok))
        }
    }

    /**
     * Network or conversion failure, where no response exists.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        if (view == null) return
        Utils.show(false, requireView().findViewById(ViewIds.pv_insert_comment_loading))
        Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
    }

    companion object {
        fun newInstance(item: EventItem): InsertCommentFragment = InsertCommentFragment().apply {
            arguments = Bundle().apply { putSerializable("key_data", item) }
        }
    }
}
