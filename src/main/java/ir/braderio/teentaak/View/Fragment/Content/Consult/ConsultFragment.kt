/*
 * Shows one consultant's detail screen and runs the booking flows for it. The consultant id comes
 * in through the arguments; loadConsultation fetches the consultation with Retrofit, maps it with
 * Gson into consultDetail, and initViews then builds the tabs, the consultant header, the
 * reserved-time block and the action buttons. Type "1" consultations book a dated slot: the date
 * picker loads timeSlots and selectedDay, the time picker sets selectedTime, and submitReservation
 * pays directly when free or checks the wallet first, then reloads. Type "2" consultations check
 * the consultant's live status, then the wallet, then ask for a subject and send a request. Views
 * are looked up through findViewCached, whose map is dropped in onDestroyView.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Adapter.Consult.ConsultPagerAdapter
import ir.braderio.teentaak.Controller.Adapter.Consult.ConsultTimeAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Extention.showWalletChargeDialog
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.ConsultationSlot
import ir.braderio.teentaak.Model.ReservationSummary
import ir.braderio.teentaak.View.Fragment.Content.WalletChargeFragment as IncreaseCreditFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.DatePicker.Listener
import ir.norsabex.lib.View.DatePicker.PersianDatePickerDialog
import ir.norsabex.lib.View.DatePicker.util.PersianCalendar
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.RtlTabLayout

import app.main.ApiConfig
import app.prefs.UserPrefs
import app.main.ColorRes
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder

import java.text.SimpleDateFormat

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Consultation detail fragment.
 * Displays consultant info, schedule, and provides booking actions.
 */
class ConsultFragment : BaseFragment() {

    /**
     * Starts as an empty ReservationSummary and is replaced on each successful load. The binding
     * code unwraps its nested nullable fields with !!, so binding only makes sense after a load
     * has succeeded.
     */
    var consultDetail: ReservationSummary = ReservationSummary()
    /**
     * Holds the chosen slot's id, not the label shown in the dialog. submitReservation receives it
     * as its reserve_id argument. It is cleared when the view is set up and whenever a new date is
     * picked.
     */
    var selectedTime: String = ""
    /**
     * Taken from the "day" field of the reserveTimes response, not from the picker's text, and
     * sent with the reservation.
     */
    var selectedDay: String = ""
    /**
     * Replaced by each loadReserveTimes response. The time picker indexes it by adapter position,
     * so it must be the same list that was handed to timeAdapter.loadData.
     */
    var timeSlots: List<ConsultationSlot> = ArrayList()
    /**
     * Stays empty when the argument is missing, and the empty value is then sent to the server as
     * is.
     */
    private var consultantId: String = ""
    /**
     * Tab labels. setupTabs appends to this list and passes it to ConsultPagerAdapter together
     * with the page fragments.
     */
    private var tabTitles = ArrayList<String>()
    /**
     * Read once, when the instance is constructed. At that point the fragment has no context yet,
     * so the value comes through the application object instead.
     */
    private val userId = UserPrefs.getUserId(ir.braderio.teentaak.Controller.MApp.app).toString()
    /**
     * Stays null until setupTabs creates the adapter.
     */
    private var pagerAdapter: ConsultPagerAdapter? = null
    /**
     * One adapter instance is shared by every opening of the time picker. showTimePicker empties
     * it and registers it again each time.
     */
    private var timeAdapter: MoreAdapter = MoreAdapter()

    companion object {
        // Stores the id under "consultant_id", the same key readArguments reads back, so the two
        // strings must stay equal.
        fun newInstance(consultantId: String): ConsultFragment {
            val b = Bundle()
            b.putString("consultant_id", consultantId)
            val f = ConsultFragment()
            f.arguments = b
            return f
        }
    }

    override fun getLayoutId2(): Int = LayoutIds.fragment_consult

    /**
     * Clears any earlier slot choice and starts the fetch. Views are only bound once the response
     * arrives.
     */
    override fun onInitView(b: Bundle?) {
        selectedTime = ""
        loadConsultation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before the view is created, so consultantId is already set when onInitView
        // starts the request.
        readArguments()
    }

    private fun readArguments() {
        // When the arguments or the key are missing, consultantId keeps its current value.
        arguments?.let { bundle ->
            bundle.getString("consultant_id")?.let { consultantId = it }
        }
    }

    /**
     * Fetches the consultation and binds the screen. It is called again after a successful payment
     * and from the retry action of the error screen, and each time it runs initViews from the
     * start.
     */
    private fun loadConsultation() {
        // The !! means this can only run while the view exists; without a view, findViewCached
        // returns null and this throws.
        Utils.show(true, findViewCached(ViewIds.pv_consult_loading)!!)
        val call = ApiProvider.ApiClient.apiService.getConsultation(consultantId)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // A response that arrives after the fragment stopped being visible is dropped
                // without touching any views.
                if (!isVisible) return
                if (response.isSuccessful && response.body() != null) {
                    Utils.show(false, findViewCached(ViewIds.pv_consult_loading)!!)
                    // A status of 1 inside the body is the app-level success marker; any other
                    // status shows the server's error message.
                    if (response.body()!!.parseCheck().status == 1) {
                        // getData() gives the payload object, which Gson maps onto a new
                        // ReservationSummary that replaces the previous one.
                        consultDetail = ExpensiveObject.mGson.fromJson(
                            response.body()!!.getData(),
                            ReservationSummary::class.java
                        )
                        // Binding happens only after a successful parse. On any other path the
                        // views keep whatever they showed before.
                        initViews()
                    } else {
                        Utils.showMessage(
                            requireContext(),
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                } else {
                    Utils.show(false, findViewCached(ViewIds.pv_consult_loading)!!)
                    // An HTTP error or an empty body replaces the main container with the error
                    // screen; its retry lambda calls loadConsultation again.
                    ErrorFragment.show(
                        MainViewHolder.containerId,
                        requireActivity(),
                        getString(StringIds.connection_error_message)
                    ) { loadConsultation() }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (!isVisible) return
                // A network failure shows the same error screen with the same retry action.
                ErrorFragment.show(
                    MainViewHolder.containerId,
                    requireActivity(),
                    getString(StringIds.connection_error_message)
                ) { loadConsultation() }
            }
        })
    }

    /**
     * The order matters. For type "2", setupButtons overrides the tv_call visibility that
     * bindTimeInfo sets. Only setupTabs catches its own exceptions, so a !! failing in
     * bindCounselorInfo or bindTimeInfo skips every later step, including the button wiring.
     */
    private fun initViews() {
        setupTabs()
        bindCounselorInfo()
        bindTimeInfo()
        setupButtons()
    }

    // ─── Tabs ────────────────────────────────────────────────────────────

    private fun setupTabs() {
        // Any exception here is printed and swallowed, so initViews goes on to bind the rest of
        // the screen.
        try {
            // Exactly two titles are added: the info tab and the comment tab.
            tabTitles.addAll(
                arrayOf(
                    getString(StringIds.consult_tab_info),
                    getString(StringIds.consult_tab_comment)
                ).toList()
            )
            // Each title index gets a page: index 0 gets the consultant detail page with the
            // service id, index 1 gets the comment page, and any higher index adds nothing.
            val fragments = ArrayList<BaseFragment>()
            for (i in tabTitles.indices) {
                when (i) {
                    0 -> fragments.add(CounselorDetailFragment.newInstance(consultDetail, ApiConfig.getServiceId().toString()))
                    1 -> fragments.add(ConsultCommentFragment.create(consultDetail))
                }
            }
            // The pages are nested through childFragmentManager. The offscreen limit equals the
            // page count, so both pages stay created. ViewPager clamps an index past the end to
            // the last page, so setting currentItem to the count opens the last page, the comment
            // tab.
            pagerAdapter = ConsultPagerAdapter(childFragmentManager, fragments, tabTitles)
            (findViewCached(ViewIds.viewPager) as ViewPager).offscreenPageLimit = pagerAdapter!!.count
            (findViewCached(ViewIds.viewPager) as ViewPager).adapter = pagerAdapter
            (findViewCached(ViewIds.viewPager) as ViewPager).currentItem = pagerAdapter!!.count

            (findViewCached(ViewIds.tab_layout) as RtlTabLayout).setupWithViewPager((findViewCached(ViewIds.viewPager) as ViewPager))
            (findViewCached(ViewIds.tab_layout) as RtlTabLayout).tabMode = TabLayout.MODE_FIXED
            // setupWithViewPager has already created one tab per page; this loop writes each tab's
            // text again from the adapter's getTabTitle.
            for (i in 0 until (findViewCached(ViewIds.tab_layout) as RtlTabLayout).tabCount) {
                // The !! assumes a tab exists at every index below tabCount, which holds while the
                // loop bound comes from tabCount itself.
                val t = (findViewCached(ViewIds.tab_layout) as RtlTabLayout).getTabAt(i)!!
                t.text = pagerAdapter!!.getTabTitle(i)
            }
            (findViewCached(ViewIds.tab_layout) as RtlTabLayout).addOnTabSelectedListener(TabChangeListener())
            (findViewCached(ViewIds.viewPager) as ViewPager).addOnPageChangeListener(PageChangeListener())
        } catch (e: Exception) {
            // Only the stack trace is printed; the tabs may then be partly set up.
            e.printStackTrace()
        }
    }

    // ─── Counselor Info ──────────────────────────────────────────────────

    private fun bindCounselorInfo() {
        (findViewCached(ViewIds.tv_counselor_name) as MTextViewBold).text =
            (consultDetail.consultation!!.consultant!!.name + " ${consultDetail.consultation!!.consultant!!.family}")
        (findViewCached(ViewIds.tv_counselor_category) as MTextView).text = consultDetail.consultation!!.category

        // The price is compared as a string. Exactly "0" shows the free label whatever the type.
        // Otherwise type "1" shows "price currency" and type "2" prefixes the call-price label, so
        // price "50000" with type "2" shows "<call price label> 50000 <currency>". Any other type
        // leaves the text unchanged.
        if (consultDetail.consultation!!.price == "0") {
            (findViewCached(ViewIds.tv_consult_price) as MTextView).text = getString(StringIds.free)
        } else if (consultDetail.consultation!!.type == "1") {
            (findViewCached(ViewIds.tv_consult_price) as MTextView).text =
                "${consultDetail.consultation!!.price} ${getString(StringIds.currency)}"
        } else if (consultDetail.consultation!!.type == "2") {
            (findViewCached(ViewIds.tv_consult_price) as MTextView).text =
                "${getString(StringIds.consult_call_price)} ${consultDetail.consultation!!.price} ${getString(StringIds.currency)}"
        }

        (findViewCached(ViewIds.tv_consult_point) as MTextView).text =
            consultDetail.consultation!!.logs!!.rate!!.toFloat().toString()

        (findViewCached(ViewIds.imv_counselor_pic) as AppCompatImageView).loadImageWithPlaceHolder(
            requireContext(),
            consultDetail.consultation!!.consultant!!.pic,
            findViewCached(ViewIds.pv_loading_counselor_pic) as ProgressView
        )

        // Status indicator color: busy wins over online
        val onlineAndBusy = consultDetail.consultation!!.isOnline!! && consultDetail.consultation!!.isBusy!!
        // A null isBusy or isOnline makes !! throw here, which ends initViews before bindTimeInfo
        // and setupButtons run.
        val busy = consultDetail.consultation!!.isBusy!!
        val online = consultDetail.consultation!!.isOnline!!

        // The first matching branch wins. Online and busy together, or busy alone, both give the
        // busy color; online alone gives the online color; neither gives the offline color.
        when {
            onlineAndBusy -> (findViewCached(ViewIds.imv_status) as ImageView).setColorFilter(
                requireContext().resources.getColor(ColorRes.status_busy)
            )
            busy -> (findViewCached(ViewIds.imv_status) as ImageView).setColorFilter(
                requireContext().resources.getColor(ColorRes.status_busy)
            )
            // Reached only when isBusy is false, for example isOnline true and isBusy false.
            online -> (findViewCached(ViewIds.imv_status) as ImageView).setColorFilter(
                requireContext().resources.getColor(ColorRes.status_online)
            )
            else -> (findViewCached(ViewIds.imv_status) as ImageView).setColorFilter(
                requireContext().resources.getColor(ColorRes.status_offline)
            )
        }
    }

    // ─── Time Info ───────────────────────────────────────────────────────

    private fun bindTimeInfo() {
        (findViewCached(ViewIds.tv_your_time_day) as MTextView).text = consultDetail.userReserve.reserveDateJalali
        (findViewCached(ViewIds.tv_your_time_hour) as MTextView).text = consultDetail.userReserve.fromTime

        // isToday must be present, or !! throws before the buttons are set up.
        if (consultDetail.userReserve.isToday!!) {
            // The call button is shown only when the server marks the reservation as today.
            Utils.show(true, findViewCached(ViewIds.tv_call) as MTextViewBold)
        } else {
            Utils.show(false, findViewCached(ViewIds.tv_call) as MTextViewBold)
        }
    }

    // ─── Buttons ─────────────────────────────────────────────────────────

    private fun setupButtons() {
        // Buttons depend on the consultation type string. Any type other than "1" or "2" only gets
        // the tv_call click listener below.
        when (consultDetail.consultation!!.type) {
            "1" -> {
                // A userReserve.id of "0" means the user holds no reservation, so the request
                // button replaces the reserved-time block.
                if (consultDetail.userReserve.id == "0") {
                    Utils.show(false, findViewCached(ViewIds.ll_reserve_time) as LinearLayout)
                    Utils.show(true, findViewCached(ViewIds.tv_request) as MTextViewBold)
                } else {
                    // With a reservation, the reserved-time block is shown; it contains the cancel
                    // action.
                    Utils.show(true, findViewCached(ViewIds.ll_reserve_time) as LinearLayout)
                    Utils.show(false, findViewCached(ViewIds.tv_request) as MTextViewBold)
                }

                (findViewCached(ViewIds.tv_request) as MTextViewBold).setOnClickListener {
                    // Opens the date and time booking dialog. That dialog builds its views from
                    // context, but its error texts come from the fragment's getString.
                    showReserveDialog(requireContext())
                }

                (findViewCached(ViewIds.ll_cancel_reserve) as LinearLayout).setOnClickListener {
                    // Opens the cancel confirmation, which also shows the refund note worked out
                    // from the reservation time.
                    showCancelDialog(requireContext())
                }
            }
            "2" -> {
                // The free case uses the same string comparison with "0" as the price line in the
                // header.
                if (consultDetail.consultation!!.price == "0") {
                    (findViewCached(ViewIds.tv_request) as MTextViewBold).text =
                        "${getString(StringIds.consult_call_request)} ( ${getString(StringIds.free)} ) "
                } else {
                    (findViewCached(ViewIds.tv_request) as MTextViewBold).text = buildString {
                        // Builds "<request label> ( <call price label> <price> <currency> ) ", so
                        // price "20000" gives "<request label> ( <call price label> 20000
                        // <currency> ) ".
                        append(getString(StringIds.consult_call_request))
                        append(" ( ")
                        append(getString(StringIds.consult_call_price))
                        append(" ")
                        append(consultDetail.consultation!!.price)
                        append(" ")
                        append(getString(StringIds.currency))
                        append(" ) ")
                    }
                }
                (findViewCached(ViewIds.tv_request) as MTextViewBold).setOnClickListener {
                    // Starts the type "2" chain: checkConsultantStatus, then checkWalletBalance,
                    // then showSubjectDialog, then submitConsultRequest. Each step starts the next
                    // one only from its success callback.
                    checkConsultantStatus(consultDetail.consultation!!.consultant.id)
                }
                // For type "2", having a reservation swaps the request button for the call button.
                // This overrides the tv_call visibility set from isToday in bindTimeInfo.
                if (consultDetail.userReserve.id == "0") {
                    Utils.show(false, findViewCached(ViewIds.tv_call) as MTextViewBold)
                    Utils.show(true, findViewCached(ViewIds.tv_request) as MTextViewBold)
                } else {
                    Utils.show(true, findViewCached(ViewIds.tv_call) as MTextViewBold)
                    Utils.show(false, findViewCached(ViewIds.tv_request) as MTextViewBold)
                }
            }
        }

        (findViewCached(ViewIds.tv_call) as MTextViewBold).setOnClickListener {
            // Sends the reservation id from the last loaded consultation. cancelReserve does not
            // refresh consultDetail, so this id is only updated by the next load.
            requestCall(consultDetail.userReserve.id.toString())
        }
    }

    // ─── Reserve Actions ─────────────────────────────────────────────────

    fun cancelReserve(reserveId: String) {
        // Asks the server to cancel the reservation with the given id. Called from the cancel
        // dialog's confirm button.
        val call = ApiProvider.ApiClient.apiService.getCancelReserve(reserveId)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // When the fragment's view is gone, the response is dropped so no dialog or view
                // update is attempted.
                if (view == null) return
                if (response.isSuccessful && response.body() != null) {
                    // On success, only the buttons are switched to the no-reservation state.
                    // consultDetail still holds the old reservation until the consultation is
                    // loaded again.
                    if (response.body()!!.parseCheck().status == 1) {
                        Utils.showMessage(
                            requireContext(),
                            getString(StringIds.consult_cancel_success_msg),
                            "",
                            getString(StringIds.ok)
                        )
                        Utils.show(false, findViewCached(ViewIds.ll_reserve_time) as LinearLayout)
                        Utils.show(false, findViewCached(ViewIds.tv_call) as MTextViewBold)
                        Utils.show(true, findViewCached(ViewIds.tv_request) as MTextViewBold)
                    } else {
                        Utils.showMessage(
                            requireContext(),
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view == null) return
                Utils.showMessage(requireContext(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }
        })
    }

    /**
     * Runs after a paid reservation has been created, with the new reservation's id. It decides
     * between charging the wallet and paying from it.
     */
    fun checkBalanceForReserve(reserveId: String) {
        val call = ApiProvider.ApiClient.apiService.getWalletBalance()
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view == null) return
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()!!.parseCheck().status != 1) {
                        Utils.showMessage(
                            requireContext(),
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    } else {
                        // The balance arrives as a string under data.balance and is compared as a
                        // whole number.
                        val balance = response.body()!!.getData().get("balance")
                            .asString
                        // Both values go through toInt, so a non-integer price or balance throws
                        // inside this callback. Example: price "50000" and balance "30000" give
                        // 50000 > 30000, so the charge dialog opens; with balance "80000" the
                        // reservation is paid.
                        val price = consultDetail.consultation!!.price.toInt()
                        if (price > balance.toInt() || balance == "0") {
                            // Hands the reservation id to the wallet charge dialog instead of
                            // paying.
                            requireContext().showWalletChargeDialog(reserveId)
                        } else {
                            // Balance covers the price, so the amount is taken from the wallet
                            // right away.
                            payReservation(reserveId)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view == null) return
                Utils.showMessage(requireContext(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }
        })
    }

    /**
     * Asks the server to start the call for the given reservation id. A status of 1 only means the
     * request was accepted, and the user is told to wait.
     */
    fun requestCall(reserve_id: String) {
        Utils.show(true, findViewCached(ViewIds.pv_consult_loading)!!)
        val call = ApiProvider.ApiClient.apiService.getCall(reserve_id)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    // The spinner is hidden inside the HTTP success branch only.
                    Utils.show(false, findViewCached(ViewIds.pv_consult_loading)!!)
                    if (response.body()!!.parseCheck().status == 1) {
                        Utils.showMessage(
                            requireContext(),
                            getString(StringIds.consult_call_waiting_msg),
                            "",
                            getString(StringIds.ok)
                        )
                    } else {
                        Utils.showMessage(
                            requireContext(),
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Uses a safe call, so a missing view skips hiding the spinner instead of
                // throwing, before the error message is shown.
                findViewCached(ViewIds.pv_consult_loading)?.let { Utils.show(false, it) }
                Utils.showMessage(requireContext(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }
        })
    }

    /**
     * Gets the consultant's live status from the server instead of using the flags loaded with the
     * consultation, which may be out of date by the time the button is tapped.
     */
    private fun checkConsultantStatus(cId: String) {
        Utils.show(true, findViewCached(ViewIds.pv_consult_loading)!!)
        val call = ApiProvider.ApiClient.apiService.getConsultantStatus(cId)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    Utils.show(false, findViewCached(ViewIds.pv_consult_loading)!!)
                    if (response.body()!!.parseCheck().status == 1) {
                        // JsonObject.get returns null for a missing key, and calling asBoolean on
                        // that null throws, so both keys must be present.
                        val isOnline = response.body()!!.getData()["isOnline"].asBoolean
                        val isBusy = response.body()!!.getData()["isBusy"].asBoolean
                        // Busy is checked first, the same order as the header icon: busy and
                        // online gives the busy message, online alone moves on to the wallet
                        // check, and neither gives the offline message.
                        if (isBusy) {
                            Utils.showMessage(
                                requireContext(),
                                getString(StringIds.consult_msg_busy),
                                "",
                                getString(StringIds.ok)
                            )
                        } else if (isOnline) {
                            checkWalletBalance()
                        } else {
                            Utils.showMessage(
                                requireContext(),
                                getString(StringIds.consult_msg_offline),
                                "",
                                getString(StringIds.ok)
                            )
                        }
                    } else {
                        Utils.showMessage(
                            requireContext(),
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                findViewCached(ViewIds.pv_consult_loading)?.let { Utils.show(false, it) }
                Utils.showMessage(requireContext(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }
        })
    }

    /**
     * Checks that the wallet covers the price before asking for a subject. The price is parsed
     * before the spinner is shown, so a non-numeric price throws before any request is made.
     */
    private fun checkWalletBalance() {
        val price = consultDetail.consultation!!.price.toInt()
        Utils.show(true, findViewCached(ViewIds.pv_consult_loading)!!)
        ApiProvider.ApiClient.apiService.getWalletBalance().enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    Utils.show(false, findViewCached(ViewIds.pv_consult_loading)!!)
                    if (response.body()!!.parseCheck().status == 1) {
                        val balance = response.body()!!.getData()["balance"].asString
                        // Only a price strictly above the balance blocks the request. Price 30000
                        // with balance "30000" gives false and moves on to the subject dialog.
                        if (price > balance.toInt()) {
                            // In this dialog the negative button is the charge action and the
                            // positive button is cancel. Auto-dismiss is off and the dialog cannot
                            // be cancelled, so each button callback must dismiss it itself.
                            BottomDialog.Builder(activity!!)
                                .setContent(
                                    getString(StringIds.consult_wallet_low) +
                                    " برای استفاده از سرویس مشاوره کیف پول شما باید حداقل $price تومان شارژ داشته باشد. "
                                )
                                .setNegativeText(getString(StringIds.consult_wallet_charge))
                                .setPositiveText(getString(StringIds.cancel))
                                .setNegativeTextColor(
                                    androidx.core.content.ContextCompat.getColor(activity!!, R.color.colorAccent)
                                )
                                .setPositiveTextColor(
                                    androidx.core.content.ContextCompat.getColor(activity!!, R.color.colorBlack)
                                )
                                .autoDismiss(false)
                                .setCancelable(false)
                                .onNegative(object : BottomDialog.ButtonCallback {
                                    override fun onClick(dialog: BottomDialog) {
                                        dialog.dismiss()
                                        // The credit screen receives the current balance already
                                        // formatted with the currency label, for example "30000
                                        // <currency>".
                                        val s = "$balance ${getString(StringIds.currency)}"
                                        val navigation = fragmentNavigation
                                        val fragment = IncreaseCreditFragment.newInstance(s)
                                        // Sets the credit screen's toolbar title from a hard-coded
                                        // string before the fragment is pushed.
                                        fragment.setToolbarData("افزایش اعتبار")
                                        // Pushes through the fragmentNavigation provided by
                                        // BaseFragment, so the credit screen opens on top of this
                                        // one.
                                        navigation.pushFragment(fragment)
                                    }
                                })
                                .onPositive(object : BottomDialog.ButtonCallback {
                                    override fun onClick(dialog: BottomDialog) {
                                        dialog.dismiss()
                                    }
                                })
                                .show()
                        } else {
                            // The wallet covers the price, so the user is asked for a subject, and
                            // the request is sent from there.
                            showSubjectDialog(requireContext())
                        }
                    } else {
                        Utils.showMessage(
                            requireContext(),
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                findViewCached(ViewIds.pv_consult_loading)?.let { Utils.show(false, it) }
                Utils.showMessage(requireContext(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }
        })
    }

    /**
     * Takes the reservation's cost from the wallet. For free consultations submitReservation calls
     * this directly with the new id; for paid ones it is called after the balance check.
     */
    fun payReservation(reserveId: String) {
        // DataLoader builds the request body from the reservation id alone, so the amount is not
        // sent from here.
        val data = DataLoader.getInstance().buildWalletReduce(reserveId)
        val call = ApiProvider.ApiClient.apiService.getWalletReduce(data)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view == null) return
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()!!.parseCheck().status == 1) {
                        Utils.showMessage(
                            requireContext(),
                            getString(StringIds.consult_success_msg),
                            "",
                            getString(StringIds.ok)
                        )
                        // Reloading fetches the consultation again and runs initViews, so the new
                        // reservation's day, time and buttons are shown.
                        loadConsultation()
                    } else {
                        Utils.showMessage(
                            requireContext(),
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view == null) return
                Utils.showMessage(requireContext(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }
        })
    }

    // ─── Dialogs ─────────────────────────────────────────────────────────

    private fun showReserveDialog(context: Context) {
        // The dialog body is inflated with no parent, so it is attached only when the bottom
        // dialog adds it as its custom view.
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(LayoutIds.dialog_consult_reserve, null)
        // In this dialog the negative button submits and the positive button cancels. Auto-dismiss
        // is off, so a failed check leaves the dialog open with the message in tv_error.
        BottomDialog.Builder(context)
            .setContent(context.getString(StringIds.consult_reserve))
            .setCustomView(v)
            .setNegativeText(context.getString(StringIds.consult_submit))
            .setPositiveText(context.getString(StringIds.cancel))
            .setNegativeTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent))
            .setPositiveTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorBlack))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }
            })
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    // Checks run in order: a non-blank subject, then a non-blank date text, then a
                    // non-blank time text. The first failing check writes its message into
                    // tv_error.
                    if (v.findViewById<MEditText>(ViewIds.et_subject).text!!.trim().length == 0) {
                        v.findViewById<TextView>(ViewIds.tv_error).text = getString(StringIds.consult_error_msg_subject)
                    } else if (v.findViewById<AppCompatTextView>(ViewIds.tv_date).text.toString().trim().isEmpty()) {
                        v.findViewById<TextView>(ViewIds.tv_error).text = getString(StringIds.consult_error_msg_date)
                    } else if (v.findViewById<AppCompatTextView>(ViewIds.tv_time).text.toString().trim().isNotEmpty()) {
                        // Sends the selected slot id, the server's day string and the trimmed
                        // subject. The check above reads tv_time's text, while the value sent is
                        // selectedTime.
                        submitReservation(selectedTime, selectedDay, v.findViewById<MEditText>(ViewIds.et_subject).text!!.trim().toString())
                        dialog.dismiss()
                    } else {
                        v.findViewById<TextView>(ViewIds.tv_error).text = getString(StringIds.consult_error_msg_empty_time)
                    }
                }
            }).show()

        // The picker writes the chosen date into this same tv_date view and starts loading that
        // day's slots.
        v.findViewById<MTextView>(ViewIds.tv_date).setOnClickListener {
            showDatePicker(v.findViewById<MTextView>(ViewIds.tv_date))
        }
        // The price line uses the same "0" string check as the header; any other price is shown
        // with the currency label.
        if (consultDetail.consultation!!.price == "0") {
            v.findViewById<TextView>(ViewIds.tv_price).text =
                getString(StringIds.consult_reserve_price) + " " + getString(StringIds.free)
        } else {
            v.findViewById<TextView>(ViewIds.tv_price).text =
                getString(StringIds.consult_reserve_price) + " " +
                        consultDetail.consultation!!.price + " " +
                        getString(StringIds.currency)
        }
        // Opening the time list needs a date first. Both conditions test that tv_date's text is
        // not empty.
        v.findViewById<MTextView>(ViewIds.tv_time).setOnClickListener {
            if (v.findViewById<AppCompatTextView>(ViewIds.tv_date).text.isNotEmpty() &&
                v.findViewById<AppCompatTextView>(ViewIds.tv_date).text != ""
            ) {
                // The list shows whatever timeSlots holds when it opens. Slots load asynchronously
                // after a date is chosen, so a fast tap can still show the previous date's slots.
                showTimePicker(context, v.findViewById<MTextView>(ViewIds.tv_time))
            } else {
                v.findViewById<TextView>(ViewIds.tv_error).text = getString(StringIds.consult_error_msg_date)
            }
        }
    }

    /**
     * Shows the cancel confirmation with the consultant's picture and name and a note about the
     * refund. The actual cancel starts from the tv_confirm_cancel view inside the custom layout,
     * not from the dialog's own buttons.
     */
    fun showCancelDialog(context: Context) {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(LayoutIds.dialog_consult_cancel, null)
        // Declared before the builder so the click listeners on the custom views can dismiss it.
        var dialog: BottomDialog? = null
        dialog = BottomDialog.Builder(context)
            .setContent(context.getString(StringIds.consult_cancel_request))
            .setCustomView(v)
            .setNegativeText(context.getString(StringIds.cancel))
            .setPositiveText("")
            .setNegativeTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorBlack))
            .setPositiveTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorBlack))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {}
            })
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }
            })
            .show()

        // The image loads asynchronously into the dialog's view, with the progress view from the
        // same layout.
        v.findViewById<AppCompatImageView>(ViewIds.imv_counselor).loadImage(
            context,
            consultDetail.consultation!!.consultant.pic,
            v.findViewById<ProgressView>(ViewIds.pv_loading_pic_counselor)
        )
        v.findViewById<MTextViewBold>(ViewIds.tv_counselor_name).text =
            consultDetail.consultation!!.consultant.name + " ${consultDetail.consultation!!.consultant.family}"
        // A hard-coded sentence is built around the consultant's name and family name.
        v.findViewById<JustifiedTextView>(ViewIds.tv_consult_msg).text =
            "آیا مطمئن هستید که میخواهید جلسه مشاوره خود با " +
            consultDetail.consultation!!.consultant.name + " " +
            consultDetail.consultation!!.consultant.family + " " +
            "را لغو کنید؟"

        // Closes the dialog before the request starts; the result arrives later as a message.
        v.findViewById<MTextViewBold>(ViewIds.tv_confirm_cancel).setOnClickListener {
            dialog?.dismiss()
            cancelReserve(consultDetail.userReserve.id.toString())
        }
        v.findViewById<MTextViewBold>(ViewIds.tv_dismiss).setOnClickListener {
            dialog?.dismiss()
        }

        try {
            // The pattern has no Locale or time zone, so the device defaults are used.
            // userReserve.reserveDate plus userReserve.fromTime must read like "2020-03-01 17:30:00". Any parse error
            // is swallowed by the empty catch below.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // getTime gives epoch milliseconds; the combined string is parsed with the pattern
            // above.
            val t2 = sdf.parse("${consultDetail.userReserve.reserveDate} ${consultDetail.userReserve.fromTime}").time
            val t1 = System.currentTimeMillis()
            // Integer division truncates toward zero. For example, 5.5 hours ahead is 19,800,000
            // ms, and dividing by 3,600,000 gives 5. A time already past gives zero or a negative
            // number.
            val hourDiff = ((t2 - t1) / (1000 * 60 * 60)).toInt()
            // The allowed time is parsed with toInt. A difference strictly above it shows the note
            // that uses cancelPercent; otherwise the other note is shown. With an allowed time of
            // 6, a difference of 5 takes the second branch. Only the note changes: the confirm
            // button is wired the same way in both cases.
            if (hourDiff > consultDetail.consultation!!.allowedCancelTime.toInt()) {
                v.findViewById<JustifiedTextView>(ViewIds.tv_consult_description).text =
                    " توجه : از آنجایی که بیشتر از ${consultDetail.consultation!!.allowedCancelTime} ساعت به زمان مشاوره شما مانده است امکان بازگشت کامل وجه میسر نیست و ${consultDetail.consultation!!.cancelPercent} درصد از هزینه مشاوره شما کسر خواهد شد. "
            } else {
                v.findViewById<JustifiedTextView>(ViewIds.tv_consult_description).text =
                    " توجه : از آنجایی که کمتر از ${consultDetail.consultation!!.allowedCancelTime} ساعت به مشاوره شما مانده است. امکان کنسلی مشاوره وجود ندارد. "
            }
        } catch (e: Exception) {
        }
    }

    // ─── Subject Dialog ──────────────────────────────────────────────────

    private fun showSubjectDialog(context: Context) {
        // Declared before the builder so the submit view's click listener can dismiss the dialog.
        var dialog: BottomDialog? = null
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(LayoutIds.dialog_consult_request, null)
        // The dialog's own buttons only cancel; submitting goes through the tv_submit view in the
        // custom layout.
        dialog = BottomDialog.Builder(context)
            .setContent(context.getString(StringIds.consult_reserve))
            .setCustomView(v)
            .setNegativeText(context.getString(StringIds.cancel))
            .setPositiveText("")
            .setNegativeTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent))
            .setPositiveTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorBlack))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {}
            })
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }
            })
            .show()

        // Only the free case writes tv_price; for a paid consultation the text from the layout
        // stays.
        if (consultDetail.consultation!!.price == "0") {
            v.findViewById<TextView>(ViewIds.tv_price).text =
                getString(StringIds.consult_reserve_price) + " " + getString(StringIds.free)
        }
        // An empty or whitespace-only subject keeps the dialog open with an error; otherwise the
        // dialog closes and the trimmed subject is sent.
        v.findViewById<MTextViewBold>(ViewIds.tv_submit).setOnClickListener {
            if (v.findViewById<MEditText>(ViewIds.et_subject).text!!.trim().length == 0) {
                v.findViewById<TextView>(ViewIds.tv_error).text = getString(StringIds.consult_error_msg_subject)
            } else {
                dialog?.dismiss()
                submitConsultRequest(
                    v.findViewById<MEditText>(ViewIds.et_subject).text!!.trim().toString()
                )
            }
        }
    }

    // ─── Date / Time Pickers ─────────────────────────────────────────────

    fun showDatePicker(tvDate: MTextView) {
        // A new PersianCalendar starts at the current moment; the setPersianDate call below keeps
        // that same year, month and day.
        val initDate = PersianCalendar()
        // The picker opens at today's Persian date, with the following Persian year as the
        // highest selectable year.
        initDate.setPersianDate(initDate.persianYear, initDate.persianMonth, initDate.persianDay)
        var selectedDateString = ""
        val picker = PersianDatePickerDialog(context)
            .setPositiveButtonString(getString(StringIds.ok))
            .setNegativeButton(getString(StringIds.date_picker_cancel))
            .setTodayButton(getString(StringIds.today))
            .setTodayButtonVisible(true)
            .setMinYear(-1)
            .setMaxYear(initDate.persianYear + 1)
            .setInitDate(initDate)
            .setActionTextColor(Color.GRAY)
            .setListener(object : Listener {
                // The date is formatted as year/month/day with no zero padding, so month 7 and day
                // 5 give ".../7/5". The same string is shown to the user and sent as the day
                // parameter.
                override fun onDateSelected(persianCalendar: PersianCalendar) {
                    selectedDateString =
                        "${persianCalendar.persianYear}/${persianCalendar.persianMonth}/${persianCalendar.persianDay}"
                    tvDate.text = selectedDateString
                    // Clearing the slot id and tv_time, found through the dialog's root view,
                    // ensures a time picked for an earlier date cannot be submitted with the new
                    // one.
                    selectedTime = ""
                    tvDate.rootView.findViewById<MTextView>(ViewIds.tv_time)?.text = ""
                    // Uses the fragment's consultantId. The result only fills timeSlots and
                    // selectedDay, and the list is shown later when the time picker is opened.
                    loadReserveTimes(requireContext(), consultantId, selectedDateString)
                }

                override fun onDismissed() {}
            })
        picker.show()
    }

    /**
     * Shows the loaded slots in a list. Tapping a reservable slot writes its hour range into
     * selectTime, stores its id in selectedTime and closes the dialog.
     */
    fun showTimePicker(context: Context, selectTime: MTextView) {
        var dialog: BottomDialog? = null
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(LayoutIds.dialog_consult_times, null)
        dialog = BottomDialog.Builder(context)
            .setContent(context.getString(StringIds.consult_reserve_time))
            .setCustomView(v)
            .setNegativeText(context.getString(StringIds.cancel))
            .setPositiveText("")
            .setNegativeTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorBlack))
            .setPositiveTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorBlack))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {}
            })
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }
            })
            .show()

        // The adapter is shared between openings, so old rows are removed before it is attached to
        // the new list view.
        timeAdapter.removeAllData()
        v.findViewById<RecyclerView>(ViewIds.rc_times).adapter = timeAdapter
        v.findViewById<RecyclerView>(ViewIds.rc_times).layoutManager =
            RtlGrid(requireContext(), 1, 1, false)
        // Registers the row layout, the ConsultTimeAdapter holder class and the click listener;
        // loadData below then fills the rows.
        timeAdapter.register(
            RegisterItem(
                LayoutIds.item_consult_time,
                ConsultTimeAdapter::class.java,
                object : MoreClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Only taps on the row (ll_time, the view the holder registers) choose a
                        // slot. Unavailable slots show a message and keep the picker open.
                        if (view.id == ViewIds.ll_time) {
                            // The !! requires every slot to carry a reservable flag.
                            if (timeSlots[position].reservable!!) {
                                // Each label keeps the text before the first ":" of both ends, so
                                // "17:00:00" and "18:00:00" give "17 - 18". A value with no ":"
                                // makes indexOf return -1, and substring then throws.
                                selectTime.text =
                                    timeSlots[position].consultationTimeFrom.toString()
                                        .substring(
                                            0,
                                            timeSlots[position].consultationTimeFrom.toString().indexOf(":")
                                        ) +
                                    " - " +
                                    timeSlots[position].consultationTimeTo.toString()
                                        .substring(
                                            0,
                                            timeSlots[position].consultationTimeTo.toString().indexOf(":")
                                        )
                                // The slot id, not the label, is what submitReservation receives.
                                selectedTime = timeSlots[position].id!!
                                dialog?.dismiss()
                            } else {
                                Utils.showMessage(
                                    context,
                                    context.getString(StringIds.consult_error_msg_time),
                                    "",
                                    context.getString(StringIds.ok)
                                )
                            }
                        }
                    }

                    // Long presses are not consumed.
                    override fun onItemLongClick(view: View, position: Int): Boolean = false

                    override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean = true
                }
            )
        )
        timeAdapter.startAnimPosition(1)
        // Loads the current timeSlots, so positions in the click listener match this list.
        timeAdapter.loadData(timeSlots)
        timeAdapter.attachTo(v.findViewById<RecyclerView>(ViewIds.rc_times))
    }

    // ─── Submit Actions ──────────────────────────────────────────────────

    fun submitReservation(reserve_id: String, day: String, title: String) {
        // The as View cast throws when the spinner view cannot be found, because the fragment's
        // view is gone.
        Utils.show(true, findViewCached(ViewIds.pv_consult_loading) as View)
        // Builds the reservation body from the slot id, the day string and the subject.
        val data = DataLoader.getInstance().buildConsultReserve(reserve_id, day, title)
        val call = ApiProvider.ApiClient.apiService.consultationReserve(data)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (view == null) return
                if (response.isSuccessful && response.body() != null) {
                    Utils.show(false, findViewCached(ViewIds.pv_consult_loading) as View)
                    if (response.body()!!.parseCheck().status == 1) {
                        // The id of the new reservation comes from the response and is passed to
                        // whichever payment step follows.
                        val id = response.body()!!.getData()["id"].asString
                        // A free consultation is paid right away; any other price goes through the
                        // wallet balance check, which may open the charge dialog instead.
                        if (consultDetail.consultation!!.price == "0") {
                            payReservation(id)
                        } else if (consultDetail.consultation!!.price != "0") {
                            checkBalanceForReserve(id)
                        }
                    } else {
                        Utils.showMessage(
                            requireContext(),
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (view == null) return
                findViewCached(ViewIds.pv_consult_loading)?.let { Utils.show(false, it) }
                Utils.showMessage(requireContext(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }
        })
    }

    /**
     * Sends a type "2" request built from the consultant id and the subject, through the same
     * consultationReserve endpoint as the dated booking, but with a body from buildConsultRequest.
     */
    fun submitConsultRequest(title: String) {
        Utils.show(true, findViewCached(ViewIds.pv_consult_loading) as View)
        val data = DataLoader.getInstance().buildConsultRequest(consultantId, title)
        val call = ApiProvider.ApiClient.apiService.consultationReserve(data)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    Utils.show(false, findViewCached(ViewIds.pv_consult_loading) as View)
                    if (response.body()!!.parseCheck().status == 1) {
                        Utils.showMessage(
                            requireContext(),
                            getString(StringIds.consult_call_waiting_msg),
                            "",
                            getString(StringIds.ok)
                        )
                        // The request button stays hidden after success until the consultation is
                        // reloaded. On reload, setupButtons decides visibility again from
                        // userReserve.id.
                        Utils.show(false, findViewCached(ViewIds.tv_request) as MTextViewBold)
                    } else {
                        Utils.showMessage(
                            requireContext(),
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                findViewCached(ViewIds.pv_consult_loading)?.let { Utils.show(false, it) }
                Utils.showMessage(requireContext(), getString(StringIds.server_error), "", getString(StringIds.ok))
            }
        })
    }

    // ─── Time Loading ────────────────────────────────────────────────────

    fun loadReserveTimes(context: Context, consultantId: String, d: String) {
        // Each value goes as a plain form part of a multipart request, built with
        // RequestBody.create and the FORM media type.
        val eCId = RequestBody.create(MultipartBody.FORM, consultantId)
        val eDay = RequestBody.create(MultipartBody.FORM, d)
        val ai = ApiProvider.ApiClient.apiService
        val call = ai.reserveTimes(eCId, eDay)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()!!.parseCheck().status == 1) {
                        // Only the first element of the data array is read: its "data" array
                        // becomes the slots. An empty data array makes the index lookup throw.
                        val element = ExpensiveObject.mGson.fromJson(
                            response
                                .body()!!
                                .getDataArray()[0]
                                .asJsonObject["data"]
                                .asJsonArray,
                            Array<ConsultationSlot>::class.java
                        )
                        // Replacing the list does not refresh any open dialog; the time picker
                        // reads it the next time it opens.
                        timeSlots = element.toList()
                        // The day string sent with the reservation comes from the server's reply,
                        // not from the picker's text.
                        selectedDay =
                            response.body()!!.getDataArray()[0].asJsonObject["day"].asString
                    } else {
                        // Messages here use the context that was passed in, not requireContext.
                        Utils.showMessage(
                            context,
                            response.body()!!.getErrors().message.toString(),
                            "",
                            context.getString(StringIds.ok)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(context, context.getString(StringIds.server_error), "", context.getString(StringIds.ok))
            }
        })
    }

    // ─── Lifecycle ───────────────────────────────────────────────────────

    fun clearFindViewByIdCache() {
        // Removes every cached view so the next lookup searches the current view tree.
        viewCache?.clear()
    }

    /**
     * Cached views belong to the view tree being destroyed. Clearing the cache makes a recreated
     * view be searched again instead of returning the old instances.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    // ─── View Cache ──────────────────────────────────────────────────────

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks up a view once and keeps it by id. A cached null is not kept: each call searches again
     * until the view is found.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![id]
        if (v == null) {
            // Without a view, null is returned and nothing is stored, so callers that use !! or as
            // throw at that point.
            val root = view ?: return null
            v = root.findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

    /**
     * Every callback is empty, so attaching this listener changes nothing when tabs are selected.
     */
    private class TabChangeListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {}

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    /**
     * Every callback is empty; page changes are handled only by the tab layout linked in
     * setupTabs.
     */
    private class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {}
    }
}
