/*
 * Robolectric tests for a service's settings screen, reached through openSettings by the same path
 * as the page tests and then the toolbar's help icon. The notification test checks that the
 * switch's choice is stored in GeneralPrefs and decides whether a local push to service_42 goes
 * through. The other tests open the contact-us and FAQ pages, check a complaint's length limits
 * and check the shared link of the action row.
 */
package app.service

import app.home.HomeHosts.texts
import android.widget.EditText
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.main.StringIds
import app.main.ViewIds
import app.prefs.GeneralPrefs
import app.settings.MainViewHolder
import app.start.AppHost
import com.google.android.material.switchmaterial.SwitchMaterial
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceComplainFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceInfoFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceSettingFragment
import localpush.LocalPush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A service's settings: its notifications, contact-us and FAQ pages, a complaint, its action. */
@RunWith(RobolectricTestRunner::class)
class ServiceSettingsTest {

    /** From the home page's service section to the service's page, then its settings icon. */
    private fun openSettings(host: AppHost) {
        host.launch()
        val products = host.section(0).findViewById<RecyclerView>(ViewIds.category_list)
        host.tap(row(products, 0).findViewById(ViewIds.ll_product))
        host.tap(MainViewHolder.iconHelp!!)
        // Every test here starts from ServiceSettingFragment, and a wrong landing fails at this
        // assertion.
        assertTrue(host.shown() is ServiceSettingFragment)
    }

    /**
     * This sends a message to service_42 through LocalPush; the notification test asserts its
     * Boolean result. The message's title, body and data are not checked.
     */
    private fun delivered(host: AppHost) =
        LocalPush.send(host.app, "service_42", LocalPush.Message("t", "b", emptyMap()))

    /**
     * Switching notifications off stores 42 in the saved list and stops pushes to service_42; the
     * switch starts checked, and a second tap on the reopened screen undoes both.
     */
    @Test
    fun notificationsSwitchIsSavedAndAppliedToTheServicesTopic() {
        serviceHost().use { host ->
            openSettings(host)
            assertTrue(texts(host.shown().requireView()).contains("Chess Club"))
            val switch = host.shown().requireView().findViewById<SwitchMaterial>(ViewIds.swt_notification)
            assertTrue(switch.isChecked)
            assertTrue(delivered(host))
            host.tap(switch)
            assertTrue(GeneralPrefs.getNotificationServices(host.app).contains("42"))
            assertFalse(delivered(host))
            // Shown again, the switch reads the saved choice.
            host.back()
            // The screen is built again after back, so its unchecked switch must come from the
            // saved prefs rather than from the old view.
            host.tap(MainViewHolder.iconHelp!!)
            assertFalse(host.shown().requireView().findViewById<SwitchMaterial>(ViewIds.swt_notification).isChecked)
            host.tap(host.shown().requireView().findViewById(ViewIds.swt_notification))
            assertFalse(GeneralPrefs.getNotificationServices(host.app).contains("42"))
            assertTrue(delivered(host))
        }
    }

    @Test
    fun contactUsAndFaqShowTheServicesPages() {
        serviceHost().use { host ->
            openSettings(host)
            // Each triple holds the row to tap, the request path expected with service_id 42, and
            // a text the web view's loaded data must contain.
            for ((row, path, text) in listOf(
                Triple(ViewIds.lyt_setting_contact, "static-pages/contactus", "Call 021"),
                Triple(ViewIds.lyt_setting_faq, "static-pages/faq", "Q and A"),
            )) {
                host.tap(host.shown().requireView().findViewById(row))
                assertTrue(host.shown() is ServiceInfoFragment)
                assertTrue(host.server.received.any { it.path == path && it.fields["service_id"] == "42" })
                val web = host.shown().requireView().findViewById<WebView>(ViewIds.wv_service_content)
                // lastLoadDataWithBaseURL is Robolectric's record of the last loadDataWithBaseURL
                // call, so this checks the data given to the WebView, not a rendered page.
                assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains(text))
                host.back()
            }
        }
    }

    /**
     * Blank text counts as no complaint; 1501 characters are refused with nothing sent; exactly
     * 1500 are accepted and sent whole.
     */
    @Test
    fun complaintMustBeGivenAndAtMost1500Characters() {
        serviceHost().use { host ->
            openSettings(host)
            host.tap(host.shown().requireView().findViewById(ViewIds.lyt_setting_complain))
            assertTrue(host.shown() is ServiceComplainFragment)
            val field = host.shown().requireView().findViewById<EditText>(ViewIds.et_comment_content)
            val send = host.shown().requireView().findViewById<android.view.View>(ViewIds.btn_send_comment)
            field.setText("   ")
            host.tap(send)
            assertTrue(dialogText().contains(host.app.getString(StringIds.service_complain_not_found)))
            field.setText("x".repeat(1501))
            host.tap(send)
            assertTrue(dialogText().contains(host.app.getString(StringIds.input_comment_invalid)))
            assertFalse(host.server.received.any { it.path == "complains/complain" })
            field.setText("x".repeat(1500))
            host.tap(send)
            assertTrue(host.server.received.any { it.path == "complains/complain" && it.fields["service_id"] == "42" && it.fields["content"]!!.length == 1500 })
            assertTrue(dialogText().contains(host.app.getString(StringIds.submit_commite_send)))
            // Closing the success dialog returns to the settings screen.
            host.clickInDialog(ViewIds.lib_dialog_negative)
            assertTrue(host.shown() is ServiceSettingFragment)
        }
    }

    /**
     * The action row shares a link ending in /?service=42, a different form from the page's share
     * icon, which ends in /service/42.
     */
    @Test
    fun actionSharesTheServicesLink() {
        serviceHost().use { host ->
            openSettings(host)
            val shared = sharedText(host.tapForStarted(host.shown().requireView().findViewById(ViewIds.lyt_setting_action)))!!
            assertTrue(shared, shared.endsWith("/?service=42"))
        }
    }
}
