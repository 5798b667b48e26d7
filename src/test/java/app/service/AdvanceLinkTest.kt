/*
 * Opens the web page of a provider service from a home tile and checks the AdvanceLinkActivity
 * around its WebView: the provider link request, the loaded URL and title, pull-to-refresh, share,
 * how the WebViewClient routes links, downloads, file chooser answers, and a refused provider.
 * openWeb is the shared entry point, so most tests start on the loaded page; the refused case taps
 * a different tile on other data. Shadows of WebView, the activity and the application are read to
 * see what the page loaded or started.
 */
package app.service

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.ViewIds
import app.start.AppHost
import ir.braderio.teentaak.View.Activity.AdvanceLinkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** A service's in-app web page: the provider's link in a WebView, refresh, share, files, links. */
@RunWith(RobolectricTestRunner::class)
class AdvanceLinkTest {

    /** Taps the home page's web service tile; the service's page opens. */
    private fun openWeb(host: AppHost): WebView {
        // Every test using this starts from a fresh launch, and tile 5 is the web service tile in
        // the default service data.
        host.launch()
        host.tap(host.tile(5))
        assertTrue(host.activity is AdvanceLinkActivity)
        return host.view(ViewIds.webView)
    }

    @Test
    fun serviceTileOpensTheProvidersLinkWithRefreshAndShare() {
        serviceHost().use { host ->
            val web = openWeb(host)
            // Opening the page must first request provider-service/list with service id 42 and the
            // user's token as data.
            assertTrue(host.server.received.any { it.path == "provider-service/list" && it.fields["id"] == "42" && it.fields["data"] == "user-token" })
            val page = "http://localhost:${host.server.baseUrl.substringAfterLast(':').trimEnd('/')}/club?u=7"
            assertEquals(page, shadowOf(web).lastLoadedUrl)
            assertEquals("Web", host.view<TextView>(ViewIds.titleView).text.toString())
            // Pull to refresh reloads the page.
            ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(host.view(ViewIds.swipeRefresh), "mListener").onRefresh()
            // The refresh listener is read from SwipeRefreshLayout's private mListener field and
            // called directly, since no swipe gesture is performed; one reload must follow.
            assertEquals(1, shadowOf(web).reloadInvocations)
            // Share starts an intent whose text begins with the page title "Web".
            assertTrue(sharedText(host.tapForStarted(host.view(ViewIds.shareButton)))!!.startsWith("Web"))
        }
    }

    @Test
    fun outsideLinksGoToOtherAppsAndTheServicesOwnStayIn() {
        serviceHost().use { host ->
            val web = openWeb(host)
            val client = shadowOf(web).webViewClient
            // The local helper asserts that the client took over the URL and returns the intent
            // that was started for it.
            fun opened(url: String): Intent {
                assertTrue(client.shouldOverrideUrlLoading(web, url))
                return shadowOf(host.app).nextStartedActivity
            }
            assertEquals(Intent.ACTION_DIAL, opened("tel:02112345").action)
            // an sms: link with no number: an SMS app opens with no recipient
            shadowOf(host.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "sms.app"; name = "sms.app.Compose" } })
            // The resolver registered above lets a SENDTO on smsto: resolve, so a bare sms: link
            // opens with smsto: data and no recipient.
            assertEquals(Uri.parse("smsto:"), opened("sms:").data)
            assertEquals(Uri.parse("https://www.youtube.com/watch?v=1"), opened("https://www.youtube.com/watch?v=1").data)
            val gateway = opened("https://pay.shaparak.ir/start")
            // The payment link is sent to the browser package named here, not just to any handler.
            assertEquals("com.android.chrome", gateway.`package`)
            assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/club/next"))
            // A link on the service's own host returns true as well but loads in the same WebView
            // instead of starting an app.
            assertEquals("http://localhost/club/next", shadowOf(web).lastLoadedUrl)
        }
    }

    @Test
    @Config(shadows = [ShadowFileChooserParams::class])
    fun downloadsGoToDownloadsAndTheFileChooserAnswersThePage() {
        serviceHost().use { host ->
            val web = openWeb(host)
            // The arguments are URL, user agent, content disposition, MIME type and length.
            shadowOf(web).downloadListener.onDownloadStart(
                "http://localhost/files/plan.pdf", "ua", "attachment; filename=plan.pdf", "application/pdf", 10L,
            )
            val downloads = shadowOf(host.app.getSystemService(DownloadManager::class.java))
            // The download is handed to DownloadManager as exactly one request.
            assertEquals(1, downloads.requestCount)
            // The page asks for a file: the chooser opens, and the file picked goes back to it.
            var picked: Array<Uri>? = null
            // A minimal FileChooserParams for an image picker, opening one file.
            val params = object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf("image/*")
                override fun isCaptureEnabled() = false
                override fun getTitle(): CharSequence? = null
                override fun getFilenameHint(): String? = null
                override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            }
            // True means the chrome client kept the callback and will answer it later.
            assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, params))
            val activity = host.activity!!
            // The chooser was started for a result, so its intent and request code are available
            // to reply to.
            val chooser = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
            // Sending RESULT_OK with a content URI must reach the page's callback as a one-element
            // array.
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
            assertEquals(listOf(Uri.parse("content://media/1")), picked?.toList())
        }
    }

    @Test
    fun refusedProviderLinkShowsTheServersMessage() {
        // service-refused data, where tile 1 is the service whose provider request is refused.
        serviceHost("service-refused").use { host ->
            host.launch()
            host.tap(host.tile(1))
            assertTrue(host.activity is AdvanceLinkActivity)
            assertTrue(dialogText().contains("No provider"))
            // After the refusal the WebView never loaded anything, so its last URL is null.
            assertEquals(null, shadowOf(host.view<WebView>(ViewIds.webView)).lastLoadedUrl)
        }
    }
}
