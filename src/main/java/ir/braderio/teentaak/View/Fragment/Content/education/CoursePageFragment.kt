/*
 * Shows one course's detail screen and runs its bookmark, share and purchase actions. The course
 * id comes from the fragment arguments and the course is loaded through EducationRepo. On success
 * the header, price label, register area and three tabs are filled in, and child pages can read
 * the course through the CourseProvider method getCourse. A purchase goes from proceedWithPayment,
 * through an optional payment-choice dialog and a wallet balance check, to reduceWallet. When
 * reduceWallet succeeds the course is loaded again so the screen shows the new registration state.
 * The toolbar icons held by the MainViewHolder singleton are rewired as the bookmark and share
 * buttons.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.main.AppConfig
import app.main.core.R
import app.media.repository.EducationRepo
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Consult.ConsultPagerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.BottomDialogHelper
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Model.Course
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import app.data.common.CustomResult.Status
import app.model.types.PriceType
import org.koin.android.ext.android.inject

class CoursePageFragment : BaseFragment(), CourseProvider {

    /**
     * Set only when a course load succeeds. Reading it before then, through getCourse or any
     * binding method, throws UninitializedPropertyAccessException.
     */
    private lateinit var courseData: Course
    /**
     * Cleared and refilled on every successful load, so reloading after a purchase does not
     * duplicate the tab titles.
     */
    private var tabTitles: ArrayList<String> = ArrayList()
    private var consultAdapter: ConsultPagerAdapter? = null
    /**
     * Stays "" if the fragment has no arguments. The same id is used for loading, bookmarking,
     * sharing and the wallet purchase.
     */
    private var courseId = ""
    private val viewModel by inject<EducationRepo>()
    /**
     * Holds the payment route chosen in proceedWithPayment until the asynchronous balance result
     * arrives. "" means no explicit choice; otherwise it holds a PriceType name that
     * handleBalanceResult matches on.
     */
    private var pendingPaymentType: String = ""

    companion object {
        /**
         * Stores the id under "key_id", the same key readArguments reads back.
         */
        fun newInstance(courseId: String) = CoursePageFragment().apply {
            arguments = Bundle().apply {
                putString("key_id", courseId)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_course_detail

    /**
     * readArguments must run before loadCourse, because the request is sent with courseId.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        loadCourse()
    }

    private fun readArguments() {
        arguments?.let {
            courseId = it.getString("key_id", "")
        }
    }

    /**
     * Each call attaches a new observer to a fresh LiveData, with this fragment as lifecycle
     * owner. The error retry and a successful purchase both call it again.
     */
    private fun loadCourse() {
        Utils.show(true, requireView().findViewById<View>(R.id.pv_course_loading))

        viewModel.getCourse(lifecycleScope, courseId).observe(this) { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    // Binding happens only when the success result carries a course.
                    result.data?.let { course ->
                        Utils.show(false, requireView().findViewById<View>(R.id.pv_course_loading))
                        courseData = course
                        bindCourseData()
                    }
                }
                Status.ERROR -> {
                    Utils.show(false, requireView().findViewById<View>(R.id.pv_course_loading))
                    // Every ERROR result is expected to carry an errorMessage. Code 1001 with a
                    // message shows ErrorFragment in the main container, and its retry callback
                    // runs loadCourse again.
                    if (result.errorMessage!!.code == 1001) {
                        result.errorMessage!!.message?.let {
                            ErrorFragment.show(MainViewHolder.instance.containerId, requireActivity(), it) {
                                // retry callback
                                loadCourse()
                            }
                            // Returning here skips the plain message dialog below. Other codes, or
                            // 1001 without a message, fall through to it.
                            return@observe
                        }
                    }
                    result.errorMessage?.message?.let {
                        Utils.showMessage(
                            requireActivity(),
                            it,
                            "",
                            getString(R.string.ok))
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Tabs and listeners are set up before the text fields. registered, userLog and bookmarked
     * must all be non-null here, or the !! operators throw.
     */
    private fun bindCourseData() {
        setupViewPager()
        setupClickListeners()

        requireView().findViewById<MTextViewBold>(R.id.tv_course_name).setText(courseData.title)
        requireView().findViewById<MTextView>(R.id.tv_course_category).setText(courseData.category)
        requireView().findViewById<MTextView>(R.id.tv_course_summery_description).setText(courseData.summeryDescription)

        // Users who are already registered do not see the register area.
        if (courseData.registered!!)
            Utils.show(
                false,
                requireView().findViewById<LinearLayout>(R.id.ll_course_register)

            )
        else
            Utils.show(
                true,
                requireView().findViewById<LinearLayout>(R.id.ll_course_register)
            )
        // The shared toolbar icon shows the bookmark state, and onRegisterClick flips it later.
        if (courseData.userLog!!.bookmarked!!) {
            MainViewHolder.instance.iconSettings!!.setImageResource(R.drawable.ic_bookmark_fill)
        } else {
            MainViewHolder.instance.iconSettings!!.setImageResource(R.drawable.ic_bookmark)

        }

        // Worked cases: price 0 and credit 0 shows the free label. Price 0 and credit 50 shows the
        // gift icon and "50" followed by the credit unit. Price 20000 and credit 0 shows "20000"
        // followed by the currency unit. Both nonzero shows the price-options label.
        if (courseData.price == 0 && courseData.priceCredit == 0) {
            requireView().findViewById<MTextViewBold>(R.id.tv_price_course)
                .setText(getString(R.string.free_course))
        } else if (courseData.price == 0 || courseData.priceCredit == 0) {
            if (courseData.price == 0) {
                Utils.show(true, requireView().findViewById<AppCompatImageView>(R.id.ic_gift_course))

                requireView().findViewById<MTextViewBold>(R.id.tv_price_course)
                    .setText("${courseData.priceCredit.toString()} ${getString(R.string.credit_unit)}")

            } else
                requireView().findViewById<MTextViewBold>(R.id.tv_price_course)
                    .setText("${courseData.price.toString()} ${getString(R.string.currency_unit)}")
        } else {
            requireView().findViewById<MTextViewBold>(R.id.tv_price_course)
                .setText(getString(R.string.price_options))
        }

    }

    /**
     * The three child fragments are created without arguments. The course is reachable from this
     * parent through getCourse, and courseData is already set whenever this runs.
     */
    private fun setupViewPager() {
        try {
            tabTitles.clear()
            tabTitles.addAll(
                listOf(
                    getString(R.string.course_tab_documents),
                    getString(R.string.course_tab_player),
                    getString(R.string.course_tab_details)
                )
            )

            val fragmentList = arrayListOf(
                CourseDocumentFragment.newInstance(),
                CoursePlayerFragment.newInstance(),
                CourseDetailFragment.newInstance()
            )

            consultAdapter = ConsultPagerAdapter(
                childFragmentManager,
                fragmentList,
                tabTitles
            )

            requireView().findViewById<ViewPager>(R.id.viewPager).apply {
                // A limit equal to the page count (three) keeps every page alive when it is off
                // screen.
                offscreenPageLimit = consultAdapter!!.count
                adapter = consultAdapter
                // Setting the item to count is one past the last index. ViewPager clamps it to the
                // last page, so the details tab opens first.
                currentItem = adapter!!.count
            }
            val t = requireView().findViewById<TabLayout>(R.id.tab_layout)
            t.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
            requireView().findViewById<TabLayout>(R.id.tab_layout).tabMode =
                TabLayout.MODE_FIXED

            // Overwrites each tab's text with the adapter's page title after setupWithViewPager
            // has created the tabs.
            for (i in 0 until requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount) {
                val tab =
                    requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)
                tab!!.text = consultAdapter!!.getPageTitle(i)
            }
        } catch (e: Exception) {
            // Any failure during setup is only printed, and the rest of bindCourseData still runs.
            e.printStackTrace()
        }
    }

    /**
     * Implements CourseProvider. It only works after the first successful load.
     */
    override fun getCourse(): Course {
        return courseData
    }

    /**
     * The bookmark and share buttons are toolbar icons shared through MainViewHolder, so this
     * screen replaces whatever listeners they had before. The register button passes "" to mean no
     * payment route has been chosen yet.
     */
    private fun setupClickListeners() {
        MainViewHolder.instance.iconSettings!!.setOnClickListener { onRegisterClick() }
        requireView().findViewById<MTextViewBold>(R.id.tv_course_register).setOnClickListener {
            proceedWithPayment(requireContext(), "")
        }
        MainViewHolder.instance.iconCart!!.setOnClickListener {
            // The share link is the base URL (ending in /) followed by course/ and the course id.
            AgeFormatter.share(requireActivity(), AppConfig.baseUrl + "course/" + courseId,
                getString(R.string.shared_course_text))

        }
    }

    /**
     * Toggles the bookmark optimistically: the icon and the local flag change before the server
     * answers, and updateCourseStatus reverts both if the request fails. Status "1" is sent when
     * adding and "0" when removing.
     */
    private fun onRegisterClick() {
        if (courseData.userLog!!.bookmarked!!) {
            MainViewHolder.instance.iconSettings!!.setImageResource(R.drawable.ic_bookmark)
            updateCourseStatus("6", courseId, "0")
            courseData.userLog!!.bookmarked = false
        } else {
            MainViewHolder.instance.iconSettings!!.setImageResource(R.drawable.ic_bookmark_fill)
            updateCourseStatus("6", courseId, "1")
            courseData.userLog!!.bookmarked = true

        }
    }

    /**
     * On success nothing changes, because the optimistic state is already shown.
     */
    private fun updateCourseStatus(code: String, mediaId: String, status: String) {
        viewModel.logCourse(code, mediaId, status).observe(this) { result ->
            when (result.status) {
                Status.SUCCESS -> {
                }

                Status.ERROR -> {
                    // Restores the pre-click state. If "1" was sent (adding a bookmark), the
                    // failure sets bookmarked to false; if "0" was sent, it sets it back to true.
                    val bookmarked = status != "1"
                    courseData.userLog!!.bookmarked = bookmarked
                    MainViewHolder.instance.iconSettings!!.setImageResource(
                        if (bookmarked) R.drawable.ic_bookmark_fill else R.drawable.ic_bookmark
                    )
                    result.errorMessage?.message?.let { message ->
                        Utils.show(false, requireView().findViewById<View>(R.id.pv_course_loading))
                        Utils.showMessage(
                            requireContext(),
                            message,
                            "",
                            getString(R.string.ok)
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * With type "", free courses are bought directly and courses with both prices open the choice
     * dialog. Every other case checks the balance. For example, price 0 and credit 50 with type ""
     * goes to the balance check with pendingPaymentType "". A choice from the dialog calls back
     * into this method with a PriceType name.
     */
    private fun proceedWithPayment(context: Context, type: String) {
        // Free + Free
        if (type == "" &&
            courseData.price == 0 &&
            courseData.priceCredit == 0
        ) {
            // Purchase type 2 is the same value the wallet confirmation in showWalletDialog sends.
            sendPurchaseRequest(2)
            return
        }

        // Both paid → let the user choose how to pay
        if (type == "" &&
            courseData.price != 0 && courseData.priceCredit != 0
        ) {
            showCreditPurchaseDialog(context)
            return
        }

        // Otherwise check the wallet balance
        pendingPaymentType = type
        // pendingPaymentType must be set before this call, because the handler reads it only when
        // the result arrives.
        observeBalanceResult()
    }

    /**
     * The positive button has empty text and both buttons only dismiss the dialog. The choice
     * itself is made by tapping one of the two price rows in the custom view.
     */
    private fun showCreditPurchaseDialog(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_course_payment, null)

        // Assigned from show() before any tap can happen, so the row listeners below can dismiss
        // it.
        var dialog: BottomDialog? = null
        dialogView.findViewById<MTextViewBold>(R.id.tv_dialog_price_credit).text =
            "${courseData.priceCredit!!} ${getString(R.string.credit_unit)}"
        dialogView.findViewById<MTextViewBold>(R.id.tv_dialog_price).text =
            "${courseData.price!!} ${getString(R.string.currency_unit)}"
        dialog = BottomDialog.Builder(context)
            .setContent(getString(R.string.help))
            .setCustomView(dialogView)
            .setPositiveText("")
            .setNegativeText(getString(R.string.cancel))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.dialog_positive))
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.dialog_negative))
            .autoDismiss(false)
            .setCancelable(true)
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(bottomDialog: BottomDialog) {
                    bottomDialog.dismiss()
                }
            })
            .onPositive(object : BottomDialog.ButtonCallback {
                override fun onClick(bottomDialog: BottomDialog) {
                    bottomDialog.dismiss()

                }
            })
            .show()

        dialogView.findViewById<LinearLayout>(R.id.ll_pay_credit).setOnClickListener {
            dialog?.dismiss()
            // Calling back with an explicit type skips both "" branches and goes straight to the
            // balance check.
            proceedWithPayment(context, PriceType.price_credit.name)
        }

        dialogView.findViewById<LinearLayout>(R.id.ll_pay_price).setOnClickListener {
            dialog?.dismiss()
            proceedWithPayment(context, PriceType.price.name)
        }
    }


    /**
     * The negative button, labelled yes, confirms and sends purchase type 2. The positive button,
     * labelled skip, only closes the dialog. The dialog is not cancelable, so the user must pick
     * one of them.
     */
    private fun showWalletDialog(context: Context) {
        BottomDialog.Builder(context)
            .setContent(getString(R.string.wallet_message_dialog))
            .setNegativeText(getString(R.string.yes))
            .setNegativeTextColor(ContextCompat.getColor(context, ir.norsabex.lib.R.color.colorAccent))
            .setPositiveText(getString(R.string.skip))
            .autoDismiss(false)
            .setCancelable(false)
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    sendPurchaseRequest(2)
                    dialog.dismiss()
                }
            })
            .onPositive(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }
            }).show()
    }

    private fun observeBalanceResult() {
        // Each call adds another observer. On error the loading view is hidden only when a message
        // is present.
        viewModel.fetchWalletBalance().observe(this) { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    result.data?.let { data ->
                        handleBalanceResult(data)
                    }
                }

                Status.ERROR -> {
                    result.errorMessage?.message?.let { message ->
                        Utils.show(false, requireView().findViewById<View>(R.id.pv_course_loading))
                        Utils.showMessage(
                            requireContext(),
                            message,
                            "",
                            requireContext().getString(R.string.ok)
                        )
                    }
                }

                else -> {}
            }
        }
    }

    private fun handleBalanceResult(data: JsonObject) {
        // A type that is neither "" nor a known PriceType name does nothing.
        when (pendingPaymentType) {
            "" -> onCreditOrPriceBalanceResult(data)
            PriceType.price.name -> onPriceBalanceResult(data)
            PriceType.price_credit.name -> onCreditBalanceResult(data)
        }
    }

    /**
     * Reached only when type is "" and exactly one price is zero. A zero price means the course is
     * paid in credit from balance_credit; otherwise it is paid in money from balance. Example:
     * credit 50 and balance_credit 120 gives 50 <= 120 with a nonzero balance, so the confirmation
     * shows and yes sends purchase type 1.
     */
    private fun onCreditOrPriceBalanceResult(data: JsonObject) {
        if (courseData.price == 0) {
            // The JSON element's text is parsed as an Int. A quoted or non-numeric value throws
            // NumberFormatException.
            val balance = getData(data).get("balance_credit").toString().toInt()
            // The balance != 0 check means an empty wallet never passes, even when the price does
            // not exceed it.
            if (courseData.priceCredit.toString().toInt() <= balance && balance != 0) {
                BottomDialog.Builder(requireContext())
                    .setContent(getString(R.string.wallet_message_dialog))
                    .setNegativeText(getString(R.string.yes))
                    .setNegativeTextColor(ContextCompat.getColor(requireContext(), ir.norsabex.lib.R.color.colorAccent))
                    .setPositiveText(getString(R.string.skip))
                    .autoDismiss(false)
                    .setCancelable(false)
                    .onNegative(object : BottomDialog.ButtonCallback {
                        override fun onClick(bottomDialog: BottomDialog) {
                            bottomDialog.dismiss()
                            sendPurchaseRequest(1)
                        }
                    })
                    .onPositive(object : BottomDialog.ButtonCallback {
                        override fun onClick(bottomDialog: BottomDialog) {
                            bottomDialog.dismiss()
                        }
                    }).show()
            } else {
                Utils.showMessage(requireContext(), getString(R.string.balance_credit_not_enough), "",
                    getString(R.string.ok))
            }
        } else {
            val balance = getData(data).get("balance").toString().toInt()
            if (courseData.price.toString().toInt() <= balance && balance != 0) {
                showWalletDialog(requireContext())
            } else {
                // A money balance that is too low opens the shared course dialog for this course
                // instead of a plain message.
                BottomDialogHelper.showCourseDialog(requireContext(), courseId)
            }
        }
    }

    /**
     * Money route chosen from the payment dialog. It applies the same comparison as the money
     * branch above.
     */
    private fun onPriceBalanceResult(data: JsonObject) {
        val balance = getData(data).get("balance").toString().toInt()
        if (courseData.price.toString().toInt() <= balance && balance != 0) {
            showWalletDialog(requireContext())
        } else {
            BottomDialogHelper.showCourseDialog(requireContext(), courseId)
        }
    }

    /**
     * Credit route chosen from the payment dialog. Enough credit leads to a confirmation that
     * sends purchase type 1; too little shows the not-enough-credit message.
     */
    private fun onCreditBalanceResult(data: JsonObject) {
        val balance = getData(data).get("balance_credit").toString().toInt()
        if (courseData.priceCredit.toString().toInt() <= balance && balance != 0) {
            BottomDialog.Builder(requireContext())
                .setContent(getString(R.string.wallet_message_dialog))
                .setNegativeText(getString(R.string.yes))
                .setNegativeTextColor(ContextCompat.getColor(requireContext(), ir.norsabex.lib.R.color.colorAccent))
                .setPositiveText(getString(R.string.skip))
                .autoDismiss(false)
                .setCancelable(false)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(bottomDialog: BottomDialog) {
                        bottomDialog.dismiss()
                        sendPurchaseRequest(1)
                    }
                })
                .onPositive(object : BottomDialog.ButtonCallback {
                    override fun onClick(bottomDialog: BottomDialog) {
                        bottomDialog.dismiss()
                    }
                }).show()
        } else {
            Utils.showMessage(requireContext(), getString(R.string.balance_credit_not_enough), "",
                getString(R.string.ok))
        }
    }

    /**
     * Each call observes a new reduceWallet request, and the loading view tracks its LOADING,
     * SUCCESS and ERROR states.
     */
    private fun sendPurchaseRequest(type: Int) {
        viewModel.reduceWallet(courseId, type).observe(this) { result ->
            when (result.status) {
                Status.LOADING -> Utils.show(true, requireView().findViewById<View>(R.id.pv_course_loading))

                Status.SUCCESS -> {
                    Utils.show(false, requireView().findViewById<View>(R.id.pv_course_loading))
                    result.data?.let {
                        // On success the data is shown to the user as a message string.
                        Utils.showMessage(requireActivity(), it, "", getString(R.string.ok))
                    }
                    // Reloading rebinds the whole screen, so the register area disappears once the
                    // course comes back as registered.
                    loadCourse()
                }

                Status.ERROR -> {
                    // The loading view is hidden only when the error carries a message; otherwise
                    // it stays shown from the LOADING state.
                    result.errorMessage?.message?.let { message ->
                        Utils.show(false, requireView().findViewById<View>(R.id.pv_course_loading))
                        Utils.showMessage(
                            requireContext(),
                            message,
                            "",
                            requireContext().getString(R.string.ok)
                        )
                    }
                }
                else -> {}
            }
        }
    }


}
