/*
 * Lets the user spend saved steps on a vow by choosing a step count, one of seven options and a
 * receiver's name and mobile number, typed or picked from contacts, then posting them to the
 * server. onInitView shows the saved step total from GeneralPrefs, wires the plus and minus
 * buttons and fills MoreAdapter with the options. A click on an option stores its key in vowMin
 * and highlights its layout. submitVow checks the fields in order before sendVowRequest sends four
 * form parts, and on success the sent count is taken off the saved total.
 */
package ir.braderio.teentaak.View.Fragment.Content.Health

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Adapter.VowAdapter
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.StringPair
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem

import app.main.R.style as StyleIds
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.prefs.GeneralPrefs

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen for spending steps on a vow; its layout comes from getLayoutId and its views are wired in
 * onInitView.
 */
class VowFragment : BaseFragment() {

    companion object VowFragmentFactory {
        /**
         * Gives the fragment an empty argument bundle; no arguments are read back anywhere in the
         * class.
         */
        fun newInstance(): VowFragment {
            val bundle = Bundle()
            return VowFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Vow options: first is the key sent to the server as the minutes part, second is the label
     * shown in the grid.
     */
    private val items = ArrayList<StringPair>()
    private val adapter = MoreAdapter()
    /**
     * Key of the chosen option; "0" means nothing is chosen, and submitVow refuses to send in that
     * case.
     */
    private var vowMin = "0"
    /**
     * Request code that ties the picker launched in pickContact to the result handled in
     * onActivityResult.
     */
    private val CONTACT_PICKER_REQUEST = 110

    /**
     * Receives clicks from the option grid; only a click on the ll_vow view changes the selection.
     */
    private val moreClickListener = object : MoreClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (view.id == ViewIds.ll_vow) {
                Toast.makeText(activity, getString(StringIds.vow_selected), Toast.LENGTH_SHORT).show()
                // Stores the option key, for example "22" when position 2 is tapped.
                vowMin = items[position].first!!
                // Highlight only the selected option
                for (i in 0 until 7) {
                    // The loop covers seven indices, the same as the number of entries added to
                    // items, so each option's layout is reset before the tapped one is marked.
                    DataLoader.getInstance().vowLayouts[i].setBackgroundResource(DrawableIds.bg_vow_item)
                }
                DataLoader.getInstance().vowLayouts[position].setBackgroundResource(DrawableIds.bg_vow_item_selected)
            }
        }

        // Returns false, so long presses are not consumed here.
        override fun onItemLongClick(view: View, position: Int): Boolean {
            return false
        }

        override fun onItemTouch(view: View, e: MotionEvent, position: Int): Boolean {
            return true
        }
    }
    /**
     * Reads DISPLAY_NAME from the first row the picked URI returns; gives null when the query
     * returns no cursor or an empty one, and the cursor is always closed.
     */
    private fun getContactName(uri: Uri): String? {

        val cursor: Cursor? = MApp.app.contentResolver
            .query(uri, null, null, null, null)
        var name: String? = null

        cursor?.let {
            if (it.moveToFirst()) {
                name =
                    it.getString(it.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
            }
            it.close()
        }

        return name
    }

    // Returns the contact's mobile number without spaces and with +98 replaced by a leading 0
    private fun getContactPhone(uri: Uri): String {

        // First step: find the contact's _ID from the picked URI, because phone numbers live in a
        // separate table keyed by contact id.
        val cursor = MApp.app.contentResolver.query(uri,
            arrayOf(ContactsContract.Contacts._ID), null, null, null)
        var id: String? = null
        cursor?.let {
            if (it.moveToFirst()) {
                val idcolumn = it.getColumnIndex(ContactsContract.Contacts._ID)
                id = it.getString(idcolumn)
            }
            it.close()
        }

        // Second step: selects only mobile-type numbers for that contact id, which is bound
        // through the "?" argument; it expects the first query to have found an id.
        val cursorPhone =
            MApp.app.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE +
                        " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, arrayOf(id!!), null)
        var phone: String? = null

        cursorPhone?.let {
            if (it.moveToFirst()) {
                // Only the first mobile number found is used, even if the contact has several.
                phone =
                    it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            }
            it.close()
        }
        // Worked example: "+98 900 000 0000" loses its spaces to become "+989000000000", and the
        // prefix swap then gives "09000000000".
        phone?.let {
            val a = it.replace(" ", "")
            return a.replace("\\+98".toRegex(), "0")
        }
        // An empty string stands for "no mobile number", so callers never get null.
        return ""

    }

    override fun getLayoutId(): Int = LayoutIds.fragment_vow

    override fun onInitView(savedInstanceState: Bundle?) {

        // Shows the saved step total as the starting value of the field.
        val steps = GeneralPrefs.getSteps(requireActivity())
        requireView().findViewById<MEditText>(ViewIds.tv_steps).setText(steps.toString() + "")

        requireView().findViewById<AppCompatImageView>(ViewIds.img_increase_steps).setOnClickListener {
            // Keeps the field between 0 and the saved total. An empty field counts as 0.
            if ((requireView().findViewById<MEditText>(ViewIds.tv_steps).text.toString()
                    .toIntOrNull() ?: 0) < GeneralPrefs.getSteps(requireActivity())
            ) {
                requireView().findViewById<EditText>(ViewIds.tv_steps).setText(
                    ((requireView().findViewById<MEditText>(ViewIds.tv_steps).text.toString()
                        .toIntOrNull() ?: 0) + 1).toString()
                )
            }
        }
        requireView().findViewById<AppCompatImageView>(ViewIds.img_decrease_steps).setOnClickListener {

            // Stops at 0; an empty or non-numeric field counts as 0, so the button cannot make it
            // negative.
            if ((requireView().findViewById<MEditText>(ViewIds.tv_steps).text.toString()
                    .toIntOrNull() ?: 0) > 0
            )
                requireView().findViewById<EditText>(ViewIds.tv_steps).setText(
                    ((requireView().findViewById<MEditText>(ViewIds.tv_steps).text.toString()
                        .toIntOrNull() ?: 0) - 1).toString()
                )
        }

        requireView().findViewById<MButton>(ViewIds.btn_submit_vow).setOnClickListener {
            submitVow()
        }
        // Clears the adapter and the items so the options are loaded fresh for this view.
        adapter.removeAllData()
        items.clear()
        // The first value of each pair is the numeric key that is later sent; the second is the
        // display text.
        items.add(StringPair("12", getString(StringIds.vow_option_12)))
        items.add(StringPair("18", getString(StringIds.vow_option_18)))
        items.add(StringPair("22", getString(StringIds.vow_option_22)))
        items.add(StringPair("26", getString(StringIds.vow_option_26)))
        items.add(StringPair("30", getString(StringIds.vow_option_30)))
        items.add(StringPair("32", getString(StringIds.vow_option_32)))
        items.add(StringPair("33", getString(StringIds.vow_option_33)))

        // Lays the seven options out in two columns.
        requireView().findViewById<RecyclerView>(ViewIds.rc_vow_data).layoutManager =
            GridLayoutManager(requireActivity(), 2)
        // Each option row uses the item_vow layout, bound by VowAdapter, and reports clicks to
        // moreClickListener.
        adapter.register(RegisterItem(LayoutIds.item_vow, VowAdapter::class.java, moreClickListener))
        adapter.startAnimPosition(1)
        adapter.loadData(items)
        adapter.attachTo(requireView().findViewById(ViewIds.rc_vow_data))
        // Lets the user fill the receiver's name and number from the contacts app instead of
        // typing them.
        requireView().findViewById<LinearLayout>(ViewIds.ll_pick_contact).setOnClickListener {
            pickContact()
        }
    }
    /**
     * Asks for READ_CONTACTS through MPermission and opens the contact picker only from onFinish;
     * the chosen contact comes back to onActivityResult.
     */
    fun pickContact() {
        val permissionItems1 = ArrayList<PermissionItem>()
        permissionItems1.add(
            PermissionItem(
                Manifest.permission.READ_CONTACTS,
                getString(StringIds.contacts_permission), DrawableIds.ic_contacts
            )
        )
        MPermission.create(requireActivity()).title(getString(StringIds.permission_title))
            .permissions(permissionItems1).msg(getString(StringIds.permission_msg)).animStyle(StyleIds.permission_anim)
            .checkMutiPermission(object : PermissionCallback{
                override fun onClose() {

                }

                // The picker is launched from this callback; onClose, onDeny and onGuarantee do
                // nothing.
                override fun onFinish() {
                    val intent = Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI
                    )
                    startActivityForResult(intent, CONTACT_PICKER_REQUEST)
                }

                override fun onDeny(permission: String, position: Int) {

                }

                override fun onGuarantee(permission: String, position: Int) {

                }
            })

    }
    /**
     * Checks run in a fixed order: steps, phone present, phone length, name, option. The first
     * failure shows a dialog and stops, so only one error is shown at a time.
     */
    fun submitVow() {
        // A field of "0" or an empty field means no steps were entered.
        if (requireView().findViewById<MEditText>(ViewIds.tv_steps).text.toString() == "0" || requireView().findViewById<MEditText>(
                ViewIds.tv_steps
            ).text.toString().isEmpty()
        ) {
            Utils.showMessage(
                requireActivity(),
                getString(StringIds.step_empty_error),
                "",
                requireActivity().getString(StringIds.ok)
            )
            return
        }
        if (requireView().findViewById<MEditText>(ViewIds.edt_receiver_phone_number).text.toString().isEmpty()) {
            Utils.showMessage(
                requireActivity(),
                getString(StringIds.phone_number_empty_error),
                "",
                requireActivity().getString(StringIds.ok)
            )
            return
        }

        // The trimmed number must be 11 characters, so "09000000000" passes while "+989000000000"
        // (13 characters) fails; getContactPhone rewrites picked numbers into the passing form.
        if (requireView().findViewById<MEditText>(ViewIds.edt_receiver_phone_number).text.toString().trim().length != 11) {
            Utils.showMessage(requireActivity(), getString(StringIds.check_mobile_length), "", getString(StringIds.ok))
            return
        }
        if (requireView().findViewById<MEditText>(ViewIds.edt_receiver_name).text.toString().isEmpty()) {
            Utils.showMessage(
                requireActivity(),
                getString(StringIds.family_name_empty_error),
                "",
                requireActivity().getString(StringIds.ok)
            )
            return
        }
        // The grid has no default selection, so the user must tap one option before sending.
        if (vowMin == "0") {
            Utils.showMessage(
                requireActivity(),
                getString(StringIds.dont_select_sms),
                "",
                requireActivity().getString(StringIds.ok)
            )
            return
        }
        val loadingLayout: View = requireView().findViewById(ViewIds.pv_vow)
        // The loading view is hidden again when the request ends, whatever its result.
        Utils.show(true, loadingLayout)
        val appContext = requireContext()
        sendVowRequest(appContext)
    }

    /**
     * Turns each field into a form-typed RequestBody and enqueues useSteps asynchronously, so the
     * result arrives later in one of the callbacks below.
     */
    fun sendVowRequest(context: Context) {

        val steps = RequestBody.create(
            okhttp3.MultipartBody.FORM,
            requireView().findViewById<MEditText>(ViewIds.tv_steps).text.toString() + ""
        )
        val cell = RequestBody.create(
            okhttp3.MultipartBody.FORM,
            requireView().findViewById<MEditText>(ViewIds.edt_receiver_phone_number).text.toString() + ""
        )
        // vowMin is sent as is, for example "26".
        val minutes = RequestBody.create(okhttp3.MultipartBody.FORM, vowMin)
        val name = RequestBody.create(
            okhttp3.MultipartBody.FORM,
            requireView().findViewById<MEditText>(ViewIds.edt_receiver_name).text.toString()
                .toString() + ""
        )
        val apiService = ApiProvider.ApiClient.getApiService()
        val call = apiService.useSteps(steps, cell, minutes, name)
        call.enqueue(object : Callback<JsonObject> {
            // Uses view?.let-style access because the fragment's view may already be gone when the
            // request fails.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.show(false, view?.findViewById<View>(ViewIds.pv_vow))
                Utils.showMessage(
                    requireContext(),
                    requireContext().getString(StringIds.server_error),
                    "",
                    requireContext().getString(StringIds.ok)
                )
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {

                    // A parsed status of 1 is treated as success; any other status shows the
                    // server's own error message.
                    if (response.body()!!.parseCheck().status == 1) {
                        Utils.show(false, requireView().findViewById(ViewIds.pv_vow))
                        // Remaining steps equal the saved total minus the sent count, for example
                        // 500 - 120 = 380; this goes back into both the field and GeneralPrefs. A
                        // non-numeric field makes parseInt throw, which lands in the catch below.
                        val remSteps = GeneralPrefs.getSteps(requireActivity()) - Integer.parseInt(
                            requireView().findViewById<MEditText>(ViewIds.tv_steps).text.toString()
                        )
                        requireView().findViewById<MEditText>(ViewIds.tv_steps)
                            .setText(remSteps.toString())

                        GeneralPrefs.setSteps(remSteps, requireContext())
                        Utils.showMessage(
                            requireContext(),
                            context.getString(StringIds.receiver_success_msg),
                            "",
                            context.getString(StringIds.ok)
                        )
                    }
                    else {
                        // The loading view is hidden on this branch too, before the server's error
                        // text is shown.
                        Utils.show(false, requireView().findViewById(ViewIds.pv_vow))
                        Utils.showMessage(
                            requireContext(),
                            response.body()!!.getErrors().message.toString(),
                            "",
                            context.getString(StringIds.ok)
                        )
                    }

                } catch (e: Exception) {
                    // Any exception here, such as a null body, is printed; the loading view is
                    // hidden and the user sees the server error message.
                    e.printStackTrace()
                    // The dialog is shown only while the view still exists.
                    view?.let {
                        Utils.show(false, it.findViewById(ViewIds.pv_vow))
                        Utils.showMessage(
                            requireContext(),
                            requireContext().getString(StringIds.server_error),
                            "",
                            requireContext().getString(StringIds.ok)
                        )
                    }
                }
            }
        })
    }

    /**
     * Handles only a successful result for CONTACT_PICKER_REQUEST; cancelled picks leave the
     * fields unchanged.
     */
    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == CONTACT_PICKER_REQUEST) {

                val contactUri = data!!.data
                // getContactPhone never returns null, so whenever a URI is present the number is
                // used; an empty string means no mobile number was found.
                requireView().findViewById<EditText>(ViewIds.edt_receiver_phone_number).setText(
                    (if (contactUri != null && getContactPhone(contactUri) != null) getContactPhone(contactUri).trim { it <= ' ' } else ""))
                // The name falls back to an empty string when the contact has no display name or
                // no URI came back.
                requireView().findViewById<EditText>(ViewIds.edt_receiver_name).setText((
                        if (contactUri != null && getContactName(contactUri) != null) getContactName(contactUri)!!.trim { it <= ' '
                            }+"" else ""))

            }
        }
    }

    /**
     * Resets the selection and empties DataLoader's shared list of option layouts, so a new
     * instance starts with nothing selected.
     */
    override fun onDestroy() {
        super.onDestroy()
        vowMin = "0"
        DataLoader.getInstance().vowLayouts.clear()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
