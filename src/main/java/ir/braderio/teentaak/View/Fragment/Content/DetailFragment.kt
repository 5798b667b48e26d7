/*
 * Fills the screen from an event item passed in the arguments, then asks the server for the user's
 * points and chances in that item's program. The button sends a conversion request for the same
 * program and, when it succeeds, reloads the points and chances so the screen shows the new
 * values. The item is held in eventData, and the program number is worked out from it each time a
 * request is built. Each request shows the loading view when it starts and hides it when its reply
 * arrives, unless the fragment's view is already gone.
 */
package ir.braderio.teentaak.View.Fragment.Content

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The lottery of a tile's program on the tile's background: its text, the user's points and
 * lottery chances in the program, and a button that turns the points into chances.
 */
class DetailFragment : BaseFragment() {

    /**
     * Set in onInitView from "key_data". The program getter and the button's handler both read it,
     * so neither may run before onInitView.
     */
    private lateinit var eventData: EventItem

    override fun getLayoutId2(): Int = LayoutIds.fragment_detail

    override fun onInitView(savedInstanceState: Bundle?) {
        eventData = requireArguments().getSerializable("key_data") as EventItem
        // Whitespace is trimmed first, so a missing, empty or all-space "key_background" skips the
        // image load.
        requireArguments().getString("key_background").orEmpty().trim().takeIf { it.isNotEmpty() }?.let {
            requireView().findViewById<AppCompatImageView>(ViewIds.imv_detail_background)
                .loadImageWithCallback(requireContext(), it)
        }
        requireView().findViewById<MTextViewBold>(ViewIds.tv_detail_title).text = eventData.title
        requireView().findViewById<JustifiedTextView>(ViewIds.tv_detail_description).setText(eventData.description)
        requireView().findViewById<MButton>(ViewIds.btn_detail).apply {
            text = eventData.button
            setOnClickListener { convertPoints() }
        }
        loadPoints()
    }

    /**
     * A non-numeric program falls back to 0. For example, "12" sends 12, while "" or "abc" sends
     * 0, and the request still goes out.
     */
    private val program get() = eventData.program.toIntOrNull() ?: 0

    private fun loadPoints() {
        Utils.show(true, requireView().findViewById(ViewIds.pv_detail_loading))
        ApiProvider.apiService.getUserPoint(program).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // After the view is destroyed, the callback returns without touching any views.
                val root = view ?: return
                Utils.show(false, root.findViewById(ViewIds.pv_detail_loading))
                // A null body, which Retrofit gives for a non-2xx status, hides the loading view
                // and shows no message.
                val body = response.body() ?: return
                if (body.parseCheck().status == 1) {
                    val data = body.getData()
                    // A missing key shows empty text instead of failing.
                    root.findViewById<MTextView>(ViewIds.tv_detail_point).text = data.get("user_point")?.asString.orEmpty()
                    root.findViewById<MTextView>(ViewIds.tv_detail_chance).text = data.get("user_chance")?.asString.orEmpty()
                } else
                    showMessage(body.getErrors().message.toString())
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val root = view ?: return
                Utils.show(false, root.findViewById(ViewIds.pv_detail_loading))
                showMessage(getString(StringIds.server_error))
            }
        })
    }

    private fun convertPoints() {
        Utils.show(true, requireView().findViewById(ViewIds.pv_detail_loading))
        ApiProvider.apiService.convertScore(program).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view == null) return
                val body = response.body()
                // On success the loading view stays visible, because loadPoints shows it again and
                // hides it when its own reply comes back.
                if (body != null && body.parseCheck().status == 1) {
                    // The chances changed, so they are read again.
                    loadPoints()
                } else {
                    Utils.show(false, requireView().findViewById(ViewIds.pv_detail_loading))
                    // Falls back to the generic server error text when there is no body or no
                    // error message.
                    showMessage(body?.getErrors()?.message ?: getString(StringIds.server_error))
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view == null) return
                Utils.show(false, requireView().findViewById(ViewIds.pv_detail_loading))
                showMessage(getString(StringIds.server_error))
            }
        })
    }

    private fun showMessage(message: String) {
        Utils.showMessage(requireActivity(), message, "", getString(StringIds.ok))
    }

    companion object {
        /**
         * These keys must match the ones onInitView reads. The item must be Serializable to be
         * stored this way.
         */
        fun newInstance(eventData: EventItem, background: String): DetailFragment = DetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable("key_data", eventData)
                putString("key_background", background)
            }
        }
    }
}
