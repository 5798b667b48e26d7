/*
 * Shows the settings screen for one market service, which arrives as a serialized argument. The
 * screen shows the service title and four rows: contact, FAQ, complaint, and one that launches the
 * service action. It also has a switch for the service's push notifications. The muted-id list is
 * read from GeneralPrefs to set the switch, and the push topic is synced once. After that, each
 * toggle edits and saves the list and subscribes or unsubscribes the service topic through the
 * shared PushManagerImpl.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.prefs.GeneralPrefs
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Model.MarketService as ServiceMarket
import ir.norsabex.lib.Pushmanager.PushManager
import ir.norsabex.lib.Pushmanager.impl.PushManagerImpl
import ir.norsabex.lib.View.MTextViewBold

class ServiceSettingFragment : BaseFragment() {
    private lateinit var service: ServiceMarket
    /**
     * Refers to the PushManagerImpl object itself, so every instance of this fragment uses the
     * same push manager.
     */
    private val pushManager: PushManager = PushManagerImpl

    /**
     * Requires arguments built by newInstance; if they are absent, service is never assigned and
     * its first read in onInitView throws.
     */
    private fun readArguments() {
        val bundle = arguments
        if (bundle != null) {
            service = bundle.getSerializable("key_data") as ServiceMarket
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_service_setting
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        setToolbarData(getString(StringIds.service_setting))
        val title = requireView().findViewById<MTextViewBold>(ViewIds.tv_setting_service_name)
        title.text = service.title
        // Contact and FAQ both open ServiceInfoFragment with the same service id and differ only
        // in the title string passed.
        requireView().findViewById<LinearLayout>(ViewIds.lyt_setting_contact).setOnClickListener {
            fragmentNavigation.pushFragment(
                ServiceInfoFragment.newInstance(
                    getString(
                        StringIds.service_setting_contact
                    ), service.id.toString()
                )
            )
        }
        requireView().findViewById<LinearLayout>(ViewIds.lyt_setting_faq).setOnClickListener {
            fragmentNavigation.pushFragment(
                ServiceInfoFragment.newInstance(
                    getString(
                        StringIds.service_setting_faq
                    ), service.id.toString()
                )
            )
        }
        requireView().findViewById<LinearLayout>(ViewIds.lyt_setting_complain).setOnClickListener {
            fragmentNavigation.pushFragment(
                ServiceComplainFragment.newInstance(
                    service.id.toString()
                )
            )
        }
        requireView().findViewById<LinearLayout>(ViewIds.lyt_setting_action).setOnClickListener {
            AgeFormatter.launchServiceAction(
                requireContext(),
                0,
                service.id.toString(),
                "",
                "",
                ""
            )
        }
        // Ids of the services whose notifications are turned off
        var notificationServices = ArrayList<String>()
        // The list returned by GeneralPrefs replaces the empty one above, and the switch listener
        // later mutates and saves this same instance.
        notificationServices = GeneralPrefs.getNotificationServices(requireContext())
        // Storing a single "0" entry keeps the list non-empty, so the loop below runs at least
        // once and always sets the switch.
        if (notificationServices.size == 0) {
            notificationServices.add("0")
            GeneralPrefs.setNotificationServices(notificationServices, requireContext())
        }
        // The switch ends unchecked only if some entry equals the service id. For list ["0","12"]
        // and id 12, it is set true on "0", then false on "12", and the loop stops.
        for (id in notificationServices) {
            if (id == service.id.toString()) {
                requireView().findViewById<SwitchMaterial>(ViewIds.swt_notification).isChecked = false
                break
            } else {
                requireView().findViewById<SwitchMaterial>(ViewIds.swt_notification).isChecked = true
            }
        }
        // Runs on every view init, so the push topic subscription follows the stored state even if
        // an earlier call failed.
        if (requireView().findViewById<SwitchMaterial>(ViewIds.swt_notification).isChecked) {
            subscribeTopic(service.topic.toString())
        } else {
            unsubscribeTopic(service.topic.toString())
        }
        // The listener is attached after the initial isChecked assignment, so setting up the
        // screen does not rewrite the preferences.
        requireView().findViewById<SwitchMaterial>(ViewIds.swt_notification)
            .setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                if (isChecked) {
                    // removeAll drops every copy of the id, so repeated mutes are fully undone by
                    // one unmute.
                    notificationServices.removeAll { it == service.id.toString() }
                    GeneralPrefs.setNotificationServices(
                        notificationServices,
                        requireContext()
                    )
                    subscribeTopic(service.topic.toString())
                } else {
                    notificationServices.add(service.id.toString())
                    GeneralPrefs.setNotificationServices(
                        notificationServices,
                        requireContext()
                    )
                    unsubscribeTopic(service.topic.toString())
                }
            }
    }

    /**
     * The subscription result is only logged; neither the switch nor the stored list changes on
     * failure.
     */
    fun subscribeTopic(topic: String) {
        pushManager.subscribeToTopic(
            topic,
            onSuccess = {
                Log.d("PushManager", "onSuccess - successfully subscribed $topic")
            },
            onFailure = { exception: Exception? ->
                Log.d(
                    "PushManager",
                    "onFailure - error while subscribed: " + exception?.message
                )
            }
        )
        val manager = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels the push notifications are posted to
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O. Creating a channel whose id already
            // exists does not duplicate it, so repeating this on each subscribe is harmless.
            manager.createNotificationChannel(
                NotificationChannel("default_channel", "Default Channel", NotificationManager.IMPORTANCE_DEFAULT)
            )
            manager.createNotificationChannel(
                NotificationChannel("channel_global_notifications", "Global Channel", NotificationManager.IMPORTANCE_DEFAULT)
            )
            manager.createNotificationChannel(
                NotificationChannel("channel_reminder_notifications", "Reminder Channel", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    fun unsubscribeTopic(topic: String) {
        pushManager.unsubscribeFromTopic(
            topic,
            onSuccess = {
                Log.d("PushManager", "onSuccess - successfully unsubscribed $topic")
            },
            onFailure = { exception: Exception? ->
                Log.d(
                    "PushManager",
                    "onFailure - error while unsubscribe: " + exception?.message
                )
            }
        )
    }

    companion object {
        /**
         * Stores the service under "key_data", the key that readArguments reads back.
         */
        fun newInstance(data: ServiceMarket): ServiceSettingFragment {
            val args = Bundle()
            args.putSerializable("key_data", data)
            val fragment = ServiceSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
