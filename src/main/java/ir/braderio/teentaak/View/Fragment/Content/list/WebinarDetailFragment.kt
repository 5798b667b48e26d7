/*
 * Shows one webinar's details, lets the user expand its description and details, and offers one
 * status button that registers, buys or joins it. newInstance stores the item in the arguments.
 * onInitView reads it back, builds the shared button layout params and wires the listeners. Each
 * onResume calls loadWebinar, and its result goes to bindWebinar, which fills the views, keeps the
 * model and sets the button's string tag. onStatusClick dispatches on that tag to registerWebinar,
 * joinWebinar or buyWebinar. Every request shows the progress view first and hides it when ERROR
 * or SUCCESS arrives.
 */
package ir.braderio.teentaak.View.Fragment.Content.list

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.data.common.CustomResult.Status as AppStatus
import app.media.repository.WalletRepository
import app.media.repository.WebinarRepository
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder

import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.showWebinarDialog
import ir.braderio.teentaak.Model.EventDetails
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold

import org.koin.android.ext.android.inject

class WebinarDetailFragment : BaseFragment() {
    /**
     * Both repositories are resolved through Koin's lazy inject, so they are created on first
     * access rather than at construction.
     */
    private val webinarViewModel: WebinarRepository by inject()
    private val purchaseViewModel: WalletRepository by inject()
    /**
     * These params are applied to the status button whenever the price panel is hidden, so the
     * button takes over the row. They stay null until createButtonLayoutParams runs in onInitView.
     */
    var layoutParams: LinearLayout.LayoutParams? = null
        private set
    /**
     * Set only by bindWebinar after a successful load. buyWebinar reads its price, so it relies on
     * a load having finished.
     */
    private lateinit var mWebinarModel: EventDetails
    /**
     * Assigned in readArguments; every request uses its webinarId, so it must be set before the
     * first onResume load.
     */
    private lateinit var eventHandler: EventHandler


    companion object {
        /**
         * The "key_data" key must match the one readArguments reads back.
         */
        fun newInstance(eventHandler: EventHandler): WebinarDetailFragment {
            val fragment = WebinarDetailFragment()
            val args = Bundle().apply { putSerializable("key_data", eventHandler) }
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId2(): Int = LayoutIds.fragment_webinar_detail

    /**
     * setupListeners calls requireView, which throws without a view, so this must run after the
     * layout is inflated.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        createButtonLayoutParams()
        setupListeners()
    }

    private fun readArguments() {
        arguments?.let {
            // If the bundle has no "key_data" entry, the cast of null fails here instead of
            // leaving the field unset.
            eventHandler = it.getSerializable("key_data") as EventHandler
        }
    }

    private fun createButtonLayoutParams() {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            // With wrap_content width inside a LinearLayout, weight 100 hands the button the space
            // the hidden price panel leaves. The margins are in pixels, not dp.
            weight = 100f
            setMargins(30, 15, 30, 15)
        }
    }

    private fun setupListeners() {
        requireView().findViewById<LinearLayout>(ViewIds.ll_web_desc)
            .setOnClickListener { toggleDescription() }

        requireView().findViewById<LinearLayout>(ViewIds.ll_web_details)
            .setOnClickListener { toggleDetails() }

        requireView().findViewById<MButton>(ViewIds.btn_web_status)
            .setOnClickListener { onStatusClick() }

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_web).apply {
            setOnRefreshListener { refreshWebinar() }
        }
    }

    /**
     * Each call observes a new LiveData with this fragment as the lifecycle owner. It is reached
     * from onResume, swipe-to-refresh and the error screen's retry.
     */
    private fun loadWebinar() {
        showLoading()

        webinarViewModel.getWebinarDetails(
            lifecycleScope,
            eventHandler.webinarId
        ).observe(this) {
            when (it.status) {
                AppStatus.ERROR -> {
                    hideLoading()
                    // An ERROR status is assumed to always carry an error and message. Code 1001
                    // opens the full-screen ErrorFragment, whose callback retries this load. Any
                    // other code only shows a dialog.
                    it.errorMessage!!.let { err ->
                        if (err.code == 1001){
                            ErrorFragment.show(MainViewHolder.containerId,requireActivity(),err.message!!){
                                loadWebinar()
                            }
                        }else{
                            Utils.showMessage(
                                requireActivity(),err.message!!
                                , "", getString(StringIds.ok)
                            )
                        }
                    }
                }

                AppStatus.SUCCESS -> {
                    hideLoading()
                    // A SUCCESS with null data hides the loading but leaves the views unchanged.
                    it.data?.let(::bindWebinar)
                }

                else -> {}
            }
        }
    }

    /**
     * Spends from the wallet for this webinar. It is reached directly through the "register" tag
     * for free webinars, and through buyWebinar once the balance covers the price.
     */
    fun registerWebinar() {
        showLoading()

        purchaseViewModel.getWalletReduce(
            lifecycleScope,
            DataLoader.getInstance().createReduceRequest(eventHandler.webinarId)
        ).observe(this) {
            when (it.status) {
                AppStatus.ERROR -> {
                    hideLoading()
                    it.errorMessage?.message?.let { err ->
                        Utils.showMessage(
                            requireActivity(), err, "",
                            getString(StringIds.ok)
                        )
                    }
                }

                AppStatus.SUCCESS -> {
                    hideLoading()
                    // On success the button switches to its join state in place, matching
                    // bindWebinar's role branch, without waiting for the next load.
                    requireView().findViewById<MButton>(ViewIds.btn_web_status).apply {
                        setText(getString(StringIds.join))
                        Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_web_price))
                        setLayoutParams(this@WebinarDetailFragment.layoutParams)
                        tag = "join"
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * A successful join returns a URL string, which is opened in the browser. A null result does
     * nothing.
     */
    private fun joinWebinar() {
        showLoading()

        webinarViewModel.joinWebinar(lifecycleScope, eventHandler.webinarId).observe(this) {
            when (it.status) {
                AppStatus.ERROR -> {
                    hideLoading()
                    it.errorMessage?.message?.let { err ->
                        Utils.showMessage(requireActivity(), err, "", getString(StringIds.ok))
                    }
                }

                AppStatus.SUCCESS -> {
                    hideLoading()
                    it.data?.let {
                        Utils.openUrlInChrome(requireActivity(), it)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Fetches the wallet balance first and registers only if the balance covers the price;
     * otherwise it opens the webinar dialog.
     */
    fun buyWebinar() {
        showLoading()

        purchaseViewModel.getWalletBalance(lifecycleScope)
            .observe(this) {
                when (it.status) {
                    AppStatus.ERROR -> {
                        hideLoading()
                        it.errorMessage?.message?.let { err ->
                            Utils.showMessage(
                                requireActivity(), err,
                                "", getString(StringIds.ok)
                            )
                        }
                    }

                    AppStatus.SUCCESS -> {
                        hideLoading()

                        it.data?.let { balance ->
                            val price = mWebinarModel.price!!
                            // Example: price 50 with balance 80 registers, and balance 30 opens
                            // the dialog. Balance 0 always opens the dialog. A price-0 webinar
                            // never reaches here, because bindWebinar tags it "register".
                            if (price <= balance && balance != 0) {
                                registerWebinar()
                            } else {
                                showWebinarDialog(requireActivity(), eventHandler.webinarId)
                            }
                        }
                    }

                    else -> {}
                }
            }
    }

    /**
     * Reloading on every resume refreshes role and capacity after the user comes back, for example
     * from the browser opened by joinWebinar.
     */
    override fun onResume() {
        super.onResume()
        loadWebinar()
    }

    private fun onStatusClick() {
        val btn = requireView().findViewById<MButton>(ViewIds.btn_web_status)
        // The tag is set by bindWebinar or registerWebinar. Before the first successful bind it is
        // unset, so a tap does nothing.
        when (btn.tag) {
            "full" -> Utils.showMessage(
                requireActivity(), getString(StringIds.message_course_space_is_full),
                "", getString(StringIds.ok)
            )

            "register" -> registerWebinar()
            "join" -> joinWebinar()
            "buy" -> buyWebinar()
        }
    }

    /**
     * Keeps the model for buyWebinar, fills the text views, and then chooses exactly one button
     * state. Those states cover every price and role combination once the capacity check fails.
     */
    private fun bindWebinar(webinar: EventDetails) {
        this.mWebinarModel = webinar
        requireView().findViewById<MTextViewBold>(ViewIds.tv_web_title).text = webinar.title.toString()
        requireView().findViewById<JustifiedTextView>(ViewIds.tv_web_desc).text =
            webinar.description.toString()

        // Capacity and current people are shown as the number followed by the localized person
        // label, e.g. "20 " plus that string.
        requireView().findViewById<MTextView>(ViewIds.tv_web_capacity).text =
            String.format("%s %s", webinar.capacity.toString(), getString(StringIds.person))

        requireView().findViewById<MTextView>(ViewIds.tv_web_due_time).text = webinar.dueTime.toString()
        requireView().findViewById<MTextView>(ViewIds.tv_web_moderator).text = webinar.moderators.toString()

        requireView().findViewById<MTextView>(ViewIds.tv_web_reg_current_pepole).text =
            String.format("%s %s", webinar.currentPeople.toString(), getString(StringIds.person))

        requireView().findViewById<MTextView>(ViewIds.tv_web_reg_end)
            .setText(webinar.regEndTime.toString())

        requireView().findViewById<MTextView>(ViewIds.tv_web_reg_start)
            .setText(webinar.regStartTime.toString())


        // A null or empty picture skips loading, which leaves whatever image the layout already
        // shows.
        webinar.pic?.takeIf { it.isNotEmpty() }
            ?.let {
                loadImage(
                    requireView().findViewById(ViewIds.img_web),
                        requireContext(),
                        it, requireView().findViewById(ViewIds.pv_loading_pic_web)
                )
            }

        // The status button's action follows from capacity, price and role
        when {
            // The order of these branches matters: a full webinar shows "full" to a user who has
            // no role yet. For example, currentPeople 20 and capacity 20 gives "full".
            webinar.role.isNullOrEmpty() && webinar.currentPeople!!.toInt() >= webinar.capacity!! -> {
                // Besides the tag, the full state swaps in the disabled background. The other
                // branches never restore the background, so it stays until the view is recreated.
                requireView().findViewById<MButton>(ViewIds.btn_web_status)
                    .setText(getString(StringIds.capacity_full))
                Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_web_price))
                requireView().findViewById<MButton>(ViewIds.btn_web_status).tag = "full"
                requireView().findViewById<MButton>(ViewIds.btn_web_status)
                    .setLayoutParams(layoutParams)
                requireView().findViewById<MButton>(ViewIds.btn_web_status)
                    .setBackgroundDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            DrawableIds.bg_button_disabled
                        )
                    )
            }

            // A free webinar with no role gets a plain register action; no price is shown.
            webinar.price == 0 && webinar.role.isNullOrEmpty() -> {
                requireView().findViewById<MButton>(ViewIds.btn_web_status)
                    .setText(getString(StringIds.register))
                Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_web_price))
                requireView().findViewById<MButton>(ViewIds.btn_web_status)
                    .setLayoutParams(layoutParams)
                requireView().findViewById<MButton>(ViewIds.btn_web_status).tag = "register"
            }

            // Any non-empty role means the user already has a place, so join wins regardless of
            // price or capacity.
            !webinar.role.isNullOrEmpty() -> {
                requireView().findViewById<MButton>(ViewIds.btn_web_status)
                    .setText(getString(StringIds.join))
                Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_web_price))
                requireView().findViewById<MButton>(ViewIds.btn_web_status)
                    .setLayoutParams(layoutParams)
                requireView().findViewById<MButton>(ViewIds.btn_web_status).tag = "join"
            }

            // Only this branch keeps the price panel visible and the button at its layout width.
            // Both labels get the same text, e.g. price 50 becomes "50 " plus the currency string.
            webinar.price != 0 && webinar.role.isNullOrEmpty() -> {
                requireView().findViewById<MButton>(ViewIds.btn_web_status)
                    .setText(getString(StringIds.buy))
                requireView().findViewById<MButton>(ViewIds.btn_web_status).tag = "buy"

                val price = "${webinar.price} ${getString(StringIds.currency)}"
                requireView().findViewById<MTextView>(ViewIds.tv_price_below).text = price
                requireView().findViewById<MTextView>(ViewIds.tv_price_top).text = price
            }
        }
    }

    /**
     * The indicator turned on here is turned off by hideLoading once the load reports ERROR or
     * SUCCESS.
     */
    private fun refreshWebinar() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_web)
            .isRefreshing = true
        loadWebinar()
    }

    /**
     * The current visibility decides the direction: the arrow points up while the description is
     * open and down while it is hidden.
     */
    private fun toggleDescription() {
        val desc = requireView().findViewById<JustifiedTextView>(ViewIds.tv_web_desc)
        if (desc.visibility == View.GONE) {
            Utils.show(true, desc)
            requireView().findViewById<AppCompatImageView>(ViewIds.img_web_desc_arrow)
                .setImageResource(DrawableIds.ic_arrow_up)
        } else {
            requireView().findViewById<AppCompatImageView>(ViewIds.img_web_desc_arrow)
                .setImageResource(DrawableIds.ic_arrow_down)
            Utils.show(false, requireView().findViewById<JustifiedTextView>(ViewIds.tv_web_desc))
        }
    }

    /**
     * Works the same way as toggleDescription, for the details block and its own arrow.
     */
    private fun toggleDetails() {
        val details = requireView().findViewById<LinearLayout>(ViewIds.ll_web_details_item)
        if (details.visibility == View.GONE) {
            Utils.show(true, details)
            requireView().findViewById<AppCompatImageView>(ViewIds.img_web_details_arrow)
                .setImageResource(DrawableIds.ic_arrow_up)
        } else {
            requireView().findViewById<AppCompatImageView>(ViewIds.img_web_details_arrow)
                .setImageResource(DrawableIds.ic_arrow_down)
            Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_web_details_item))
        }
    }

    private fun showLoading() {
        Utils.show(true, requireView().findViewById(ViewIds.pv_web_loading))
    }

    /**
     * Also stops the swipe indicator, so a refresh started by swiping ends on the same path as a
     * normal load.
     */
    fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_web).isRefreshing = false
        Utils.show(false, requireView().findViewById(ViewIds.pv_web_loading))
    }
}
