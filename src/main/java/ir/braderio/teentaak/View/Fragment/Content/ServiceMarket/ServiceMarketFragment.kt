/*
 * Shows one marketplace service and lets the user subscribe to it. On view init it reads the
 * service id from the arguments, records it in AppConfig.settings and calls loadServiceDetail. If
 * the server reports the user as already subscribed, this screen is popped and a HomeFragment for
 * the service is pushed. Otherwise it fills the header, builds a comments/details tab pager and
 * wires the status button and the shared MainViewHolder toolbar icons. Subscribing runs from a
 * bottom dialog: a plan priced "0" goes straight to the wallet-reduce call, and a priced plan
 * checks the balance first; a successful reduce reloads the detail. The `service` field is
 * replaced on each load and read by every binder and click handler.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject

import app.main.AppConfig
import app.main.core.R
import app.navigation.support.ErrorFragment
import app.home.HomeFragment
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.TabPagerAdapter
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.ServiceSubscriptionAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.hide
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.Extention.openWalletCharge
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Extention.shareText
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient as Http
import ir.braderio.teentaak.Model.MarketService
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid

import java.util.ArrayList

import retrofit2.Callback
import retrofit2.Response

class ServiceMarketFragment : BaseFragment() {
    /**
     * Tab labels for the pager, filled by setupViewPager. Index 0 is the comments tab and index 1
     * the details tab.
     */
    private var tabTitles = ArrayList<String>()

    /**
     * Empty placeholder until loadServiceDetail parses a successful response. bindServiceDetails,
     * the dialog and the subscription listener all read whatever instance is current.
     */
    private var service = MarketService()
    /**
     * Stays null until setupViewPager runs, so it is only dereferenced inside that method.
     */
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * One adapter kept for the fragment's life. Each showSubscriptionDialog call clears it and
     * loads the current subscriptions before attaching it to the new dialog's list.
     */
    private val subscriptionAdapter = MoreAdapter()
    /**
     * Stays "0" until readArguments runs; it becomes "" when the arguments hold no "key_id".
     */
    private var serviceId = "0"
    /**
     * Assigned in showSubscriptionDialog. The subscription listener dismisses it, and that
     * listener only fires from rows inside this dialog, so the field is set by then.
     */
    private lateinit var dialog: BottomDialog
    /**
     * Mirrors the server's bookmark flag: seeded from userLog in bindServiceDetails, then flipped
     * locally after each successful toggle.
     */
    private var bookmarked = false
    override fun getLayoutId2() = R.layout.fragment_service_market

    /**
     * Order matters: readArguments must run first so the stored location and the detail request
     * use the real id rather than "0".
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        // Marker pair in the shared settings naming the open market page. It is cleared in
        // onDestroyView and onDestroy.
        AppConfig.settings.lastJson = "serviceMarketName"
        AppConfig.settings.lastLocation = serviceId
        setToolbarData("")
        // The progress view starts hidden; loadServiceDetail shows it again at once.
        requireView().findViewById<View>(R.id.pv_service_market).hide()
        loadServiceDetail(serviceId)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppConfig.settings.lastJson = ""
        AppConfig.settings.lastLocation = ""
        // Besides clearing the markers, destruction resets the shared threadCount to 0.
        AppConfig.settings.threadCount = 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AppConfig.settings.lastJson = ""
        AppConfig.settings.lastLocation = ""

    }

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment becomes visible, including a return from the back stack, and
        // not only at view creation.
        hideOtherIcons()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideOtherIcons()
    }

    /**
     * Asks the server to take the plan's price from the wallet and subscribe. `id` is the
     * subscription id; on status 1 the service detail is reloaded, and that reload redirects to
     * HomeFragment once the server marks the user subscribed.
     */
    fun reduceWalletAndSubscribe(id: String) {
        Utils.show(true, requireView().findViewById(R.id.pv_service_market))
        Http.apiService.getWalletReduce(DataLoader.saveData().reduceRequest(id))
            .enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: retrofit2.Call<JsonObject?>, response: Response<JsonObject?>
                ) {
                    // The response can arrive after the view is destroyed; returning here keeps
                    // requireView from throwing.
                    if (view == null) return
                    if (response.isSuccessful && response.body() != null) {
                        Utils.show(false, requireView().findViewById(R.id.pv_service_market))
                        // A status other than 1 means the server refused, and its error message is
                        // shown in a dialog.
                        if (parseCheck(response.body()!!).status != 1) {
                            Utils.showMessage(
                                context!!,
                                getErrors(response.body()!!).message.toString(),
                                "",
                                context!!.getString(R.string.ok)
                            )
                        } else {
                            // Reloads by serviceId, not by the `id` argument, because the detail
                            // endpoint takes the service id, not the subscription id.
                            loadServiceDetail(serviceId)
                        }
                    }

                }

                override fun onFailure(call: retrofit2.Call<JsonObject?>, t: Throwable) {
                    // A detached fragment has no context for the dialog, so the failure is
                    // dropped.
                    if (context == null) return
                    Utils.showMessage(
                        context!!,
                        context!!.getString(R.string.server_error),
                        "",
                        context!!.getString(R.string.ok)
                    )
                }
            })
    }
    /**
     * Fetches the wallet balance and decides between paying and charging. Example: price 5000 with
     * balance "12000" calls reduceWalletAndSubscribe; balance "3000" calls openWalletCharge with
     * the subscription id. A balance of "0" always leads to the charge screen.
     */
    fun checkBalanceAndSubscribe(id: String, price: Int) {
        Utils.show(true, requireView().findViewById(R.id.pv_service_market))
        Http.apiService.getWalletBalance()
            .enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: retrofit2.Call<JsonObject?>, response: Response<JsonObject?>
                ) {
                    if (view == null) return
                    Utils.show(false, requireView().findViewById(R.id.pv_service_market))
                    if (response.isSuccessful && response.body() != null) {
                        if (parseCheck(response.body()!!).status != 1) {
                            Utils.showMessage(
                                context!!,
                                getErrors(response.body()!!).message.toString(),
                                "",
                                context!!.getString(R.string.ok)
                            )
                        } else {
                            // The balance arrives as a string, and Integer.parseInt needs it to
                            // hold a plain integer.
                            val balance = getData(response.body()!!).get("balance").asString
                            if (price <= Integer.parseInt(balance) && balance != "0") {
                                reduceWalletAndSubscribe(id)

                            } else
                                openWalletCharge(context!!, id)
                        }
                    }

                }

                override fun onFailure(call: retrofit2.Call<JsonObject?>, t: Throwable) {
                    if (context == null) return
                    Utils.showMessage(
                        context!!,
                        context!!.getString(R.string.server_error),
                        "",
                        context!!.getString(R.string.ok)
                    )
                }
            })
    }

    /**
     * Asks the server to toggle the bookmark. The new state is not read from the response: on
     * status 1 the local flag and the toolbar icon are flipped. The context is passed in at click
     * time, so this does not call requireContext.
     */
    fun toggleBookmark(context: Context, id: String) {
        Http.apiService.getServiceBookMark(id).enqueue(object : Callback<JsonObject?> {
            override fun onFailure(call: retrofit2.Call<JsonObject?>, t: Throwable) {
                Utils.showMessage(
                    context,
                    context.getString(R.string.server_error),
                    "",

                    context.getString(R.string.ok)
                )
            }

            override fun onResponse(
                call: retrofit2.Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {


                // A null body, as with a failed HTTP status, makes `!!` throw; the catch prints it
                // and leaves the icon unchanged.
                try {

                    if (parseCheck(response.body()!!).status != 1) {
                        Utils.showMessage(
                            context,
                            getErrors(response.body()!!).message.toString(),
                            "",
                            context.getString(R.string.ok)
                        )
                    } else {
                        if (bookmarked) {
                            bookmarked = false
                            MainViewHolder.iconSettings!!.setImageResource(R.drawable.ic_bookmark)
                        } else {
                            bookmarked = true
                            MainViewHolder.iconSettings!!.setImageResource(R.drawable.ic_bookmark_fill)
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }
    /**
     * Central load path, used at start, after a successful wallet reduce and from the error
     * screen's retry. It parses `data` into MarketService and then either redirects or binds the
     * page.
     */
    fun loadServiceDetail(id: String) {
        Utils.show(true, requireView().findViewById(R.id.pv_service_market))
        Http.apiService.getServiceMarketDetail(id).enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: retrofit2.Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    try {

                        if (parseCheck(response.body()!!).status != 1) {
                            Utils.showMessage(
                                context!!,
                                getErrors(response.body()!!).message.toString(),
                                "",
                                context!!.getString(R.string.ok)
                            )
                        } else {

                            // Replaces the shared service object that every later binding and
                            // click handler reads.
                            service = ExpensiveObject.mGson
                                .fromJson(getData(response.body()!!).asJsonObject, MarketService::class.java)
                            // `== true` treats a null userLog or a null subscribed flag as not
                            // subscribed, so that page is bound instead.
                            if (service.userLog?.subscribed == true) {
                                // Popping before pushing replaces this screen, so Back from
                                // HomeFragment does not return to the subscribe page. The service
                                // id string must parse as an Int.
                                fragmentNavigation.popFragment()
                                fragmentNavigation.pushFragment(HomeFragment.newInstance(0, "", service.id!!.toInt()).apply {
                                    setToolbarData(service.title.toString())
                                })
                            } else {
                                Utils.show(false, requireView().findViewById(R.id.pv_service_market))
                                applyVisibility()
                                setToolbarData("")

                                bindServiceDetails()
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }


            // On a network failure, ErrorFragment is shown in the main container with a retry that
            // reloads serviceId. If the fragment is already detached, requireActivity throws and
            // the catch swallows it.
            override fun onFailure(call: retrofit2.Call<JsonObject?>, t: Throwable) {
                try {
                    ErrorFragment.show(
                        MainViewHolder.containerId,
                        requireActivity(),
                        getString(R.string.connection_error_message)
                    ) {
                        loadServiceDetail(serviceId)
                    }

                } catch (wrong: Exception) {

                }

            }

        })

    }

    /**
     * Builds one child fragment per tab title from the current service and attaches the pager to
     * the tab layout, using childFragmentManager.
     */
    private fun setupViewPager() {
        try {
            tabTitles.addAll(
                listOf(
                    getString(R.string.service_comments),
                    getString(R.string.service_details)
                )
            )
            val fragments = ArrayList<BaseFragment>()
            for (i in tabTitles.indices) {
                if (i == 0)
                fragments.add(ServiceCommentsFragment.newInstance(service))
                else
                    if (i == 1)
                    fragments.add(ServiceDetailFragment.newInstance(service))

            }
            pagerAdapter = TabPagerAdapter(childFragmentManager, fragments, tabTitles)
            // Sets the limit to the page count (2) so both tabs stay alive instead of being
            // recreated on swipes.
            requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit =
                pagerAdapter!!.count
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
            // ViewPager clamps an out-of-range item: with count 2, asking for 2 selects index 1,
            // so the page opens on the details tab.
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem =
                pagerAdapter!!.count
            requireView().findViewById<TabLayout>(R.id.tab_layout)
                .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
            requireView().findViewById<TabLayout>(R.id.tab_layout)
                .tabMode = TabLayout.MODE_FIXED
            // Custom tab views are set after setupWithViewPager because that call rebuilds the
            // tabs from the adapter's titles.
            for (i in 0 until requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount) {
                requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)!!
                    .setCustomView(pagerAdapter!!.getTabView(i))
            }
            // These listeners are no-ops, so tab and page changes need no extra handling here.
            requireView().findViewById<TabLayout>(R.id.tab_layout)
                .addOnTabSelectedListener(EmptyTabSelectedListener())
            requireView().findViewById<ViewPager>(R.id.viewPager)
                .addOnPageChangeListener(EmptyPageChangeListener())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Both values were stored with putSerializable as Strings, so getString reads them back. The
     * "key_data" value is read but not kept.
     */
    private fun readArguments() {
        if (arguments != null) {
            serviceId = arguments!!.getString("key_id", "")
            arguments!!.getString("key_data", "")
        }
    }

    /**
     * Fills the page from `service`. The icon, description, rate and userLog are dereferenced with
     * `!!`, so a response missing any of them throws, and loadServiceDetail's catch only prints
     * it.
     */
    fun bindServiceDetails() {
        requireView().findViewById<AppCompatImageView>(R.id.imv_service_icon)
            .loadImageWithPlaceHolder(
                requireContext(), service.icon!!,
                requireView().findViewById(R.id.pv_loading_service_icon)
            )

        requireView().findViewById<MTextViewBold>(R.id.tv_service_title).text =
            service.title + ""
        requireView().findViewById<MTextView>(R.id.tv_service_sub_title).text =
            service.motto + ""
        requireView().findViewById<MTextView>(R.id.tv_service_users_points).text =
            service.operationsCount!!.rate + ""
         requireView().findViewById<JustifiedTextView>(R.id.tv_service_description).setText(service.description!!.toString())
        requireView().findViewById<MTextView>(R.id.tv_service_brief_description).text =
            service.briefDescription + ""
        // Runs after the header is filled, so the tabs get the same service instance.
        setupViewPager()
        val serviceStatus = service.userLog!!
        val btnStatus = requireView().findViewById<MTextViewBold>(R.id.btn_service_status)
        // `== false` means a null subscribed flag falls to the else branch and shows the enter
        // label.
        if (serviceStatus.subscribed == false) {
            btnStatus.text = getString(R.string.service_subscribe)

        } else {
            btnStatus.text = getString(R.string.service_enter)

        }
        // The button's current label is the state: the subscribe text opens the dialog and the
        // enter text pushes HomeFragment. An empty subscription list only shows a toast.
        requireView().findViewById<MTextViewBold>(R.id.btn_service_status).setOnClickListener {
            if (service.subscriptions!!.size == 0) {
                 Toast.makeText(
                    requireContext(), getString(R.string.service_no_subscription), Toast.LENGTH_SHORT
                ).show()
            } else {
                if (requireView().findViewById<AppCompatTextView>(R.id.btn_service_status).text.equals(
                        getString(
                            R.string.service_subscribe
                        )
                    )
                )
                    showSubscriptionDialog(requireContext())
                else {
                    if (requireView().findViewById<AppCompatTextView>(R.id.btn_service_status).text == getString(
                            R.string.service_enter
                        )
                    )
                        fragmentNavigation.pushFragment(HomeFragment.newInstance(0, "", service.id!!.toInt()).apply {
                            setToolbarData(service.title.toString())
                        })
                }
            }
        }
        // Seeds the toggle flag from the server, and the icon shows filled when it is true.
        bookmarked = service.userLog!!.bookmarked!!
        if (!bookmarked)
            MainViewHolder.iconSettings!!.setImageResource(R.drawable.ic_bookmark)
        else
            MainViewHolder.iconSettings!!.setImageResource(R.drawable.ic_bookmark_fill)
        // These icons belong to the shared MainViewHolder, so each bind reassigns their listeners
        // to this page's actions.
        MainViewHolder.iconSettings!!.setOnClickListener {
            toggleBookmark(requireContext(), serviceId)
        }
        MainViewHolder.iconHelp!!.setOnClickListener {

            fragmentNavigation.pushFragment(
                ServiceSettingFragment.newInstance(service)
            )

        }

        MainViewHolder.iconCart!!.setOnClickListener {
            // For example, serviceId "42" gives baseUrl followed by "/service/42", which is shared
            // with the formatted title text.
            val shareUrl = "${AppConfig.settings.baseUrl}/service/$serviceId"
            shareText(
                requireContext(), shareUrl, String.format(
                    getString(R.string.shared_service_text), service.title
                )
            )
        }
    }


    companion object {
        /**
         * `id` goes under "key_id" and `txt` under "key_data", the keys readArguments reads back.
         */
        fun newInstance(txt: String, id: String): ServiceMarketFragment {
            val bundle = Bundle()
            bundle.putSerializable("key_id", id)
            bundle.putSerializable("key_data", txt)
            val fragment = ServiceMarketFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Inflates the dialog layout, fills it from `service` and lists the subscriptions in the
     * reused adapter. The icon's loader uses the page's pv_loading_service_icon progress view, not
     * one inside the dialog.
     */
    private fun showSubscriptionDialog(context: Context) {
        val customView: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.dialog_subscription,
            null
        )
        customView.findViewById<MTextViewBold>(R.id.tv_product_title).text=service.title

        customView.findViewById<MTextView>(R.id.tv_product_sub_title).text=service.briefDescription

        customView.findViewById<JustifiedTextView>(R.id.tv_product_description).setText(service.description!!.toString())
        // Limits the dialog's description to four lines.
        customView.findViewById<JustifiedTextView>(R.id.tv_product_description).setMaxLine(4)

        customView.findViewById<AppCompatImageView>(R.id.imv_product).loadImageWithPlaceHolder(context, service.icon!!,requireView().findViewById<ProgressView>(R.id.pv_loading_service_icon))
        // With span count 1 and vertical orientation, the grid is a single-column list.
        customView.findViewById<RecyclerView>(R.id.rc_subscription).layoutManager =
            RtlGrid(context, 1, RecyclerView.VERTICAL, false)
        subscriptionAdapter.register(
            RegisterItem(
                R.layout.item_subscription,
                ServiceSubscriptionAdapter::class.java,
                subscriptionClickListener
            )
        )
        subscriptionAdapter.startAnimPosition(1)
        // Clearing before loading keeps rows from a previous opening from repeating.
        subscriptionAdapter.removeAllData()
        subscriptionAdapter.loadData(service.subscriptions!!)
        subscriptionAdapter.attachTo(customView.findViewById<RecyclerView>(R.id.rc_subscription))


         // autoDismiss(false) keeps the dialog open on button taps, so the cancel button closes it
         // through DismissDialogCallback.
         dialog =  BottomDialog.Builder(context)
            .setContent(context.getString(R.string.service_market_subscription_title))
            .setCustomView(customView)
            .setNegativeText(context.getString(R.string.permission_cancel))
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .autoDismiss(false).setCancelable(true)
            .onNegative(DismissDialogCallback())
            .show()

    }
    /**
     * Dismisses the dialog it is given; it is needed because autoDismiss is turned off.
     */
    internal class DismissDialogCallback : BottomDialog.ButtonCallback {
        override fun onClick(bottomDialog: BottomDialog) {
            bottomDialog.dismiss()
        }
    }
    /**
     * Only a tap on the row's btnSubscribe acts. The dialog is closed first, then the plan at
     * `position` is bought.
     */
    private val subscriptionClickListener: MoreClickListener =
        object : MoreClickListener {
            override fun onItemClick(v: View, position: Int) {
                if (v.id == R.id.btnSubscribe) {
                    dialog.dismiss()
                    // Price is compared as a string. "0" skips the balance check and reduces at
                    // once, while "15000" is parsed to 15000 and checked against the wallet.
                    if (  service.subscriptions!![position].price=="0")
                        reduceWalletAndSubscribe(service.subscriptions!![position].id.toString())

                    else {
                             checkBalanceAndSubscribe(
                                 service.subscriptions!![position].id.toString(),
                                 service.subscriptions!![position].price!!.toInt()
                             )                    }

                }
            }

            override fun onItemLongClick(v: View, position: Int): Boolean {
                // The long press is not consumed and does nothing.
                return false
            }

            override fun onItemTouch(v: View, event: MotionEvent, position: Int): Boolean {
                return true
            }
        }
    /**
     * A no-op implementation that satisfies the TabLayout listener interface.
     */
    internal class EmptyTabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    /**
     * A no-op page listener registered on the pager.
     */
    internal class EmptyPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageSelected(position: Int) {}
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }
    }

}
