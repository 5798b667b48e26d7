/*
 * Lets the user submit their own status or check another number's status by placing a call to a
 * "tel:" string. It also lists the statuses the server returns for numbers checked earlier.
 * onInitView wires two buttons to requestCallPermission, which opens the submit or the check
 * bottom dialog. The check dialog appends each entered number to the UserPrefs status-friends
 * list, which loadStatuses reads to build its showStatus request. In the submit dialog, ticking
 * the location box builds an EasyWayLocation client and asks for location permission. Fixes arrive
 * through currentLocation into the shared coordinates field, and the submit button reads
 * statusType and coordinates when it is pressed.
 */
package ir.braderio.teentaak.View.Fragment.Content.Status

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.ColorRes
import app.main.R.style as StyleIds
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.prefs.UserPrefs
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.StatusAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.ChatMessage
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Easywaylocation.EasyWayLocation
import ir.norsabex.lib.Easywaylocation.GetLocationDetail
import ir.norsabex.lib.Easywaylocation.Listener
import ir.norsabex.lib.Easywaylocation.LocationData
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StatusFragment : BaseFragment(), Listener, LocationData.AddressCallBack {
    /**
     * Rebuilt each time the location box is ticked and stopped in onPause and onDestroy, so only
     * the newest client can deliver fixes.
     */
    var easyWayLocation: EasyWayLocation? = null
    /**
     * 1 while the submit dialog's location box is ticked, which makes the submit button send
     * coordinates instead of text; 0 otherwise.
     */
    var statusType: Int = 0
    /**
     * Points at the phone field of the most recently opened check dialog, so a contact picked in
     * onActivityResult fills that field.
     */
    private var editText: EditText? =   null
    /**
     * Digits-only "lat;lon" text written by currentLocation; reset to "" whenever the location box
     * is ticked, so the submit button never sends a fix from an earlier client.
     */
    var coordinates: String = ""
    /**
     * Its value 111 matches the literal that onActivityResult tests, so contact-pick results are
     * recognised.
     */
    var contactRequestCode: Int = 111
    /**
     * One adapter kept for the fragment's lifetime; loadStatuses clears it before loading new
     * rows.
     */
    private val adapter: MoreAdapter = MoreAdapter()
    var locationDetail: GetLocationDetail? = null

    companion object {
        /**
         * Stores the event under "key_data", the same key readArguments reads back.
         */
        fun newInstance(Data: EventHandler): StatusFragment {
            val args = Bundle().apply {
                putSerializable("key_data", Data)
            }
            val fragment = StatusFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * autoDismiss(false) is set on the dialog, so the cancel button must close the dialog itself.
     */
    class CheckStatusDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    class SubmitStatusDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    private fun showCheckStatusDialog() {
        // The layout is inflated with no parent because BottomDialog hosts it as its custom view.
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView = inflater.inflate(LayoutIds.dialog_check_status, null)
        editText = customView.findViewById<MEditText>(ViewIds.et_check_status_phone)
        // The negative button carries the check action and the positive button is labelled cancel,
        // so onNegative is where the call is placed.
        BottomDialog.Builder(requireContext())
            .setContent(getString(StringIds.check_status))
            .setCustomView(customView)
            .setNegativeText(getString(StringIds.check_status))
            .setPositiveText(getString(StringIds.cancel))
            .setPositiveTextColor(ContextCompat.getColor(requireActivity(), ColorRes.dialog_button_text))
            .setNegativeTextColor(ContextCompat.getColor(requireActivity(), ColorRes.dialog_button_text))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(CheckStatusDismissCallback())
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()

                    // Remember the entered number, then dial the status check code for it
                    val oldFriends = ExpensiveObject.mGson.fromJson(
                        (UserPrefs.getStatusFriends(requireContext())), Array<String>::class.java
                    )
                    val list = kotlin.collections.ArrayList<String>()
                    for (s in oldFriends) {
                        list.add(s)
                    }
                    // Whitespace and commas are stripped only from the stored copy, so "12 34,5"
                    // is saved as "12345", while the dialed number below uses the raw field text.
                    list.add(customView.findViewById<MEditText>(ViewIds.et_check_status_phone).text.toString().replace(Regex("[\\s,]"), ""))
                    // The list is saved in ArrayList.toString form, such as "[a, b]", and
                    // loadStatuses reads it back through Gson.
                    UserPrefs.setStatusFriends(list.toString(), requireContext())
                    val intent = Intent(Intent.ACTION_CALL)
                    val phoneNumber = customView.findViewById<MEditText>(ViewIds.et_check_status_phone).text.toString()
                    // The "#" is encoded as "%23" because an unencoded "#" would be parsed as the
                    // start of a URI fragment and cut off the end of the code.
                    intent.data = Uri.parse("tel:" + "*500*5004*" + phoneNumber + Uri.encode("#"))
                    ContextCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.CALL_PHONE
                    )
                    startActivity(intent)
                }
            }).show()
        // The contact icon first goes through the contact permission flow; the picked number comes
        // back through onActivityResult into editText.
        customView.findViewById<AppCompatImageView>(ViewIds.iv_pick_contact).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                requestContactPermission()
            }
        })


    }

    private fun startLocationUpdates() {

        // Does nothing if no client has been built yet, which happens only when the location box
        // is ticked.
        easyWayLocation?.startLocation()
    }


    private fun readArguments() {
        arguments?.let {
            val data =
                it.getSerializable("key_data") as EventHandler
        }
    }

    private fun showSubmitStatusDialog() {
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView = inflater.inflate(LayoutIds.dialog_submit_status, null)
        // Has the same button layout as the check dialog: the negative button submits and the
        // positive button cancels.
        BottomDialog.Builder(requireContext())
            .setContent(getString(StringIds.submit_status))
            .setCustomView(customView)
            .setNegativeText(getString(StringIds.submit_status))
            .setPositiveText(getString(StringIds.cancel))
            .setPositiveTextColor(ContextCompat.getColor(requireActivity(), ColorRes.dialog_button_text))
            .setNegativeTextColor(ContextCompat.getColor(requireActivity(), ColorRes.dialog_button_text))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(SubmitStatusDismissCallback())
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                    // The branch is chosen by the checkbox state at the moment of the press, not
                    // when the dialog opened.
                    if (statusType == 1) {
                        val cords = coordinates
                        if (cords.isEmpty()) return
                        val intent = Intent(Intent.ACTION_CALL)
                        // Location statuses use type "2" and text statuses use type "1". For
                        // example, coordinates "356892;51389" dial "*500*5004*2*356892;51389%23".
                        // If no fix has arrived yet, coordinates is still "" and nothing is
                        // dialed.
                        val phoneNumber = "2*$cords"
                        intent.data = Uri.parse("tel:" + "*500*5004*" + phoneNumber + Uri.encode("#"))
                        ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CALL_PHONE
                        )
                        startActivity(intent)
                    } else {
                        // The typed text passes through Utils.ConvertToPersion before it is put
                        // after "1*" in the dialed string.
                        val ob =
                            Utils.ConvertToPersion(customView.findViewById<MEditText>(ViewIds.et_status_text).text.toString())

                        val intent = Intent(Intent.ACTION_CALL)
                        // For example, the text "abc" dials "*500*5004*1*abc%23", after
                        // ConvertToPersion has processed it.
                        val phoneNumber = "1*$ob"
                        intent.data = Uri.parse("tel:" + "*500*5004*" + phoneNumber + Uri.encode("#"))
                        ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CALL_PHONE
                        )
                        startActivity(intent)

                    }
                }
            }).show()

        customView.findViewById<CheckBox>(ViewIds.cb_status_location)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        // A new location client is built on every tick. The previous one is
                        // stopped first, and only the latest one is held in easyWayLocation.
                        easyWayLocation?.endUpdates()
                        // Clearing the coordinates here makes the submit button do nothing until
                        // the new client reports a fix.
                        coordinates = ""
                        // locationDetail receives this fragment as its AddressCallBack, but this
                        // fragment's overrides of that interface do nothing.
                        locationDetail = GetLocationDetail(this@StatusFragment, context)
                        easyWayLocation = EasyWayLocation(context, false, this@StatusFragment)
                        // Location updates start only after the permission flow finishes, in
                        // requestLocationPermission's onFinish.
                        requestLocationPermission()
                        statusType = 1
                        // Hides the text input while a location status is chosen; unticking shows
                        // it again and switches back to text mode.
                        Utils.show(false, customView.findViewById<LinearLayout>(ViewIds.ll_status_txt))
                    } else {
                        statusType = 0
                        Utils.show(true, customView.findViewById<LinearLayout>(ViewIds.ll_status_txt))
                    }
                }
            })
    }

    override fun getLayoutId2(): Int {
        // Supplies the layout that BaseFragment inflates before onInitView runs.
        return LayoutIds.fragment_status
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        requireView().findViewById<LinearLayout>(ViewIds.ll_submit_status).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // "1" opens the submit dialog. Any other value, such as the "2" below, opens the
                // check dialog.
                requestCallPermission("1")
            }
        })

        requireView().findViewById<LinearLayout>(ViewIds.ll_check_status).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                requestCallPermission("2")
            }
        })
        // Runs on every view init, so the status list is refreshed each time the view is rebuilt.
        loadStatuses()
    }


    override fun currentLocation(location: Location?) {
        // Decimal points are removed rather than rounded. For example, latitude 35.6892 and
        // longitude 51.389 become "356892;51389". The digit count depends on Double.toString, so
        // the scale of each part is not fixed.
        coordinates = location!!.latitude.toString().replace(
            ".", ""
        ) + ";" + location.longitude.toString().replace(".", "")
    }

    override fun locationData(locationData: LocationData?) {
    }

    override fun locationOn() {
    }

    override fun locationCancelled() {

    }

    /**
     * The call permission is requested before either dialog opens, because both dialogs end in an
     * ACTION_CALL intent.
     */
    fun requestCallPermission(type: String) {
        val build_PermissionItems: MutableList<PermissionItem> = ArrayList()
        build_PermissionItems.add(
            PermissionItem(
                Manifest.permission.CALL_PHONE,
                getString(StringIds.permission_call_phone),
                DrawableIds.ic_call
            )
        )
        // Both dialogs are opened from onFinish, and the other callbacks leave the screen
        // unchanged.
        MPermission.create(requireActivity())
            .permissions(build_PermissionItems)
            .title(getString(StringIds.permission_call_title))
            .msg(getString(StringIds.permission_call_message))
            .animStyle(StyleIds.PermissionAnim)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                override fun onFinish() {
                    if (type == "1") {
                        showSubmitStatusDialog()
                    } else {
                        showCheckStatusDialog()
                    }
                }

                override fun onDeny(permission: String, position: Int) {
                }

                override fun onGuarantee(permission: String, position: Int) {
                }
            })
    }

    fun requestContactPermission() {
        val build_PermissionItems: MutableList<PermissionItem> = ArrayList()
        build_PermissionItems.add(
            PermissionItem(
                Manifest.permission.READ_CONTACTS,
                getString(StringIds.permission_read_contacts),
                DrawableIds.ic_contacts
            )
        )
        // The same permission builder as the call flow, here asking for READ_CONTACTS before the
        // contact picker opens.
        MPermission.create(requireActivity())
            .title(getString(StringIds.permission_contacts_title))
            .permissions(build_PermissionItems)
            .msg(getString(StringIds.permission_contacts_message))
            .animStyle(StyleIds.PermissionAnim)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                override fun onFinish() {

                    // ACTION_PICK on Contacts.CONTENT_URI returns a contact URI, not a phone
                    // number; getPhoneNumber resolves the number from it.
                    val intent = Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI
                    )
                    startActivityForResult(
                        intent,
                        contactRequestCode
                    )
                }

                override fun onDeny(
                    permission: String,
                    position: Int
                ) {
                }

                override fun onGuarantee(
                    permission: String,
                    position: Int
                ) {
                }
            })
    }

    fun requestLocationPermission() {
        val build_PermissionItems: MutableList<PermissionItem> = ArrayList()
        build_PermissionItems.add(
            PermissionItem(
                Manifest.permission.ACCESS_FINE_LOCATION,
                getString(StringIds.permission_location),
                DrawableIds.ic_location
            )
        )
        // This flow follows a tick on the location box, which has already built easyWayLocation
        // for startLocationUpdates to start.
        MPermission.create(requireActivity())
            .title(getString(StringIds.permission_location_title))
            .permissions(build_PermissionItems)
            .msg(getString(StringIds.permission_location_message))
            .animStyle(StyleIds.PermissionAnim)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                override fun onFinish() {

                    startLocationUpdates()
                }

                override fun onDeny(
                    permission: String,
                    position: Int
                ) {
                }

                override fun onGuarantee(
                    permission: String,
                    position: Int
                ) {
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code 111 is the value of contactRequestCode used when the picker is
        // launched.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                val contactData: Uri? = data!!.data
                // A null URI, or a contact with no mobile number, leaves the field empty.
                // Otherwise the number, with "+98" already turned into "0", is trimmed into the
                // check dialog's field. getPhoneNumber is called twice here, so the contacts are
                // queried twice.
                editText?.setText(if (contactData != null && getPhoneNumber(contactData) != null) getPhoneNumber(contactData).trim() else "")
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops fixes once the fragment is gone, so currentLocation cannot write after
        // destruction.
        easyWayLocation?.endUpdates()
    }

    override fun onPause() {
        super.onPause()
        // Stops updates when the screen is paused. Nothing restarts them on resume; only ticking
        // the box again starts a new client.
        easyWayLocation?.endUpdates()
    }

    override fun onResume() {
        super.onResume()
    }

    // Mobile number of the picked contact, spaces removed and +98 turned into a leading 0
    fun getPhoneNumber(contactUri: Uri): String {
        var phoneNumber: String? = ""
        var cursor =
            MApp.getApp().contentResolver.query(contactUri, arrayOf<String?>(ContactsContract.Contacts._ID), null, null, null)
        var contractId: String? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) contractId =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
        }
        // The first cursor is closed before the variable is reused for the phone query.
        cursor?.close()
        cursor =
            MApp.getApp().contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf<String?>(ContactsContract.CommonDataKinds.Phone.DATA),
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, arrayOf<String?>(contractId!!),
                null
            )
        if (cursor != null) {
            if (cursor.moveToFirst()) phoneNumber =
                cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA))
            cursor.close()
        }
        // Removes every space and replaces every "+98" with "0". For example, "+98 912 000 0000"
        // becomes "09120000000". A contact with no mobile row keeps the initial "" and returns "".
        return phoneNumber?.replace(" ".toRegex(), "")?.replace("\\+98".toRegex(), "0") ?: ""
    }

    fun loadStatuses() {
        try {

            // Reads the same pref that the check dialog appends to. Any exception thrown while
            // parsing it or building the request is caught below, and the screen stays as it was.
            val oldFriends = ExpensiveObject.mGson.fromJson(
                (UserPrefs.getStatusFriends(
                    requireContext()
                )), Array<String>::class.java
            )

            var targets = ArrayList<String>()
            for (s in oldFriends) {
                // substring(1) drops the first character of each stored number. For example,
                // "09120000000" is sent as "9120000000".
                targets.add(s.substring(1))
            }
            // With no saved numbers, no request is made and the list title is hidden.
            if (oldFriends.size == 0) {
                Utils.show(false, requireView().findViewById<MTextViewBold>(ViewIds.tv_status_title))
            } else {
                val dataCall =
                    ApiProvider.apiService.showStatus(targets)
                dataCall.enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        // The response can arrive after the fragment's view is gone; returning
                        // early keeps requireView from throwing.
                        if (view == null) return
                        if (response.isSuccessful && response.body() != null) {
                            // A parseCheck value of 1 marks success. Any other value shows the
                            // body's error text in a message dialog instead.
                            if (response.body()!!.parseCheck().value == 1) {
                                val commentsEng = ExpensiveObject.mGson.fromJson(
                                    response.body()!!.getDataArray(),
                                    Array<ChatMessage>::class.java
                                )
                                val dataWorth = commentsEng.asList()
                                // An empty data array hides the title, the same as having no saved
                                // numbers.
                                if (dataWorth.isEmpty()) {
                                    Utils.show(
                                        false,
                                        requireView().findViewById<MTextViewBold>(ViewIds.tv_status_title)
                                    )
                                } else {
                                    Utils.show(
                                        true,
                                        requireView().findViewById<MTextViewBold>(ViewIds.tv_status_title)
                                    )
                                    val linearLayoutManager = LinearLayoutManager(context)
                                    linearLayoutManager.orientation = RecyclerView.VERTICAL
                                    // reverseLayout makes the first item in the data appear at the
                                    // bottom of the list.
                                    linearLayoutManager.reverseLayout = true
                                    // Old rows are removed before loading, so a repeated
                                    // loadStatuses replaces the list rather than appending to it.
                                    adapter.removeAllData()
                                    requireView().findViewById<RecyclerView>(ViewIds.rc_status)
                                        .setAdapter(adapter)
                                    requireView().findViewById<RecyclerView>(ViewIds.rc_status)
                                        .setLayoutManager(linearLayoutManager)
                                    // Each row uses the item_status layout and is bound by
                                    // StatusAdapter. This registration is repeated on every
                                    // successful load.
                                    adapter.register(
                                        RegisterItem(
                                            LayoutIds.item_status,
                                            StatusAdapter::class.java
                                        )
                                    )
                                    adapter.startAnimPosition(1)
                                    adapter.loadData(dataWorth)
                                    adapter.attachTo(
                                        requireView().findViewById<RecyclerView>(ViewIds.rc_status)
                                    )
                                }
                            } else {
                                Utils.showMessage(
                                    requireContext(),
                                    "${response.body()!!.getErrors().value}",
                                    "",
                                    requireContext().getString(StringIds.ok)
                                )
                            }
                        }
                    }

                    // A network failure leaves the list and title as they were.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                    }
                })
            }
        } catch (e: Exception) {

        }

    }

}
