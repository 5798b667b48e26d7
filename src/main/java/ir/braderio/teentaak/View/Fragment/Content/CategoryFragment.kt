/*
 * Hosts a WebView screen that loads either a link passed in the arguments or the link carried by
 * an event item, and falls back to a fixed search page when both are empty. The url field ties the
 * pieces together: onInitView fills it, handleBack compares the current page against it, and
 * isLinkOrigin uses its normalized host to decide which origins get geolocation, camera and
 * microphone. setupWebView runs before any load and installs the download listener, a
 * WebViewClient that sends payment, social, mail, phone, SMS and map links to other apps, and a
 * WebChromeClient for file choosing, full-screen video and permission prompts. File chooser
 * results come back through onActivityResult, which hands them to the callback that
 * onShowFileChooser saved.
 */
package ir.braderio.teentaak.View.Fragment.Content

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat

import cn.jzvd.JZUtils

import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.norsabex.lib.Utils

import app.main.LayoutIds
import app.main.ViewIds

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder

class CategoryFragment : BaseFragment(){


    //region *****var*****
    private lateinit var eventHandler:  EventHandler
    /**
     * The page this screen was opened for. It stays empty when the fixed fallback page is loaded,
     * and in that case isLinkOrigin returns false for every origin.
     */
    private var url = ""
    /**
     * Single-Uri upload callback used by the pre-Lollipop branch of onActivityResult. It is
     * cleared after one delivery.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private val FILECHOOSER_RESULTCODE = 1

    /**
     * Request code passed to ActivityCompat.requestPermissions when a page asks for camera or
     * microphone access that the app does not hold yet.
     */
    private val PERMISSION_REQUEST_CODE = 200

    /**
     * Non-null only while a page's full-screen view is attached to the decor view. It is set in
     * onShowCustomView and cleared in onHideCustomView.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Orientation and system UI flags captured just before entering full screen, so that
     * onHideCustomView can put them back.
     */
    private var savedOrientation: Int = 0
    private var savedUiVisibility: Int = 0

    //endregion *****finish var*****
    private fun normalizeHost(url: String): String {
        var url = url
        url = url.lowercase() // host names are case-insensitive

        if (url == "") {
            return ""
        }

        if (url.startsWith("http") || url.startsWith("https")) {
            try {
                url = URL(url).host
                if (url.startsWith("www")) {
                    url = url.substring(4)
                }
            } catch (ex: MalformedURLException) {
            }

        } else if (url.startsWith("www")) {
            url = url.substring(4)
        }

        return url
    }

    private fun isLinkOrigin(origin: String?): Boolean {
        val linkHost = normalizeHost(url)
        return origin != null && linkHost.isNotEmpty() && normalizeHost(origin) == linkHost
    }

    //region *****readArguments*****
    private fun readArguments() {

        // The link key is checked first. The event item is read separately, and a missing or
        // wrongly typed value is swallowed, which leaves eventHandler uninitialized.
        if (arguments != null) {
            url = arguments!!.getString(LINK_KEY)?:""
            try {
                eventHandler = arguments!!.getSerializable("key_data") as EventHandler
            } catch (e: Exception) {
            }
        }
    }
    //endregion *****finish readArguments*****

    //region *****FragmentFactory*****
    companion object FragmentFactory {
        /**
         * Key under which newInstanceWithLink stores the link and readArguments reads it back.
         */
        private val LINK_KEY = "key_link"

        val linkKey: String
            get() = LINK_KEY

        /**
         * Stores the event item under the same "key_data" key that readArguments casts back to an
         * EventHandler.
         */
        fun newInstance(Data:  EventHandler): CategoryFragment {
            val args = Bundle()
            args.putSerializable("key_data", Data)
            val fragment = CategoryFragment()
            fragment.arguments = args
            return fragment
        }

        /** The form the screens call. */
        fun create(data: EventHandler) = newInstance(data)

        /**
         * The link is put with putSerializable and read with getString. This works because a
         * String is Serializable and both calls share one key.
         */
        fun newInstanceWithLink(link: String): CategoryFragment {
            val args = Bundle()
            args.putSerializable(linkKey, link)
            val fragment = CategoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
    //endregion *****finish FragmentFactory*****







    override fun getLayoutId2(): Int =
        LayoutIds.fragment_webview

    //region *****onBackPressed*****
    override fun handleBack(): Boolean {
        try {
            val index = url.indexOf("?")

            url = url.substring(0, index)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // History is walked back only while the WebView can go back and is not showing exactly the
        // stripped url. Otherwise the back press goes to the base class.
        if (requireView().findViewById<WebView>(ViewIds.webview).canGoBack() && requireView().findViewById<WebView>(ViewIds.webview).url != url) {
            requireView().findViewById<WebView>(ViewIds.webview).goBack()
            return true
        }
        return super.handleBack()
    }
    //endregion *****finish onBackPressed*****

    //region *****onInitView*****
    override fun onInitView(savedInstanceState: Bundle?) {

        // Arguments must be read before the load below, and setupWebView must run before it so
        // that the clients and settings apply to the first page.
        readArguments()
        setupWebView()
        // A link passed in the arguments wins over the event item, and on that path the progress
        // view is not shown.
        if (url.length > 0) {
            requireView().findViewById<WebView>(ViewIds.webview).loadUrl(url)
        } else {
            Utils.show(true, requireView().findViewById<View>(ViewIds.pv_link))
            if (eventHandler.link == "") {
                requireView().findViewById<WebView>(ViewIds.webview).loadUrl("https://www.google.com/")
                return
            }
            // Storing the event link in url lets handleBack and isLinkOrigin compare against it.
            url = eventHandler.link
            requireView().findViewById<WebView>(ViewIds.webview).loadUrl(eventHandler.link)
        }
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // On Lollipop and later only request code 100, used by onShowFileChooser, is handled. On
        // older versions, any code other than FILECHOOSER_RESULTCODE shows the failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100) {
                if (filePathCallback == null) {
                    return
                }

                // parseResult returns null when the chooser was cancelled. Passing null still
                // completes the callback, and clearing the field afterwards lets the next chooser
                // start clean.
                val results: Array<Uri>? = WebChromeClient.FileChooserParams.parseResult(resultCode, data)

                filePathCallback!!.onReceiveValue(results)
                filePathCallback = null
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (uploadMessage == null) {
                return
            }
            val result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data.data

            uploadMessage!!.onReceiveValue(result)
            uploadMessage = null
        } else {
            Toast.makeText(
                requireActivity().applicationContext,
                "Failed to Upload Image",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    /**
     * Pending multi-file callback from onShowFileChooser. It is answered and cleared in
     * onActivityResult, or when a new chooser replaces it.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    protected fun sendEmail(url: String) {
        val Email = Intent(Intent.ACTION_SENDTO)
        Email.data = Uri.parse("mailto:")

        val to = url.split("[:?]".toRegex()).toTypedArray()[1]

        var v = ""

        if (!TextUtils.isEmpty(to)) {
            val TO = to.split(";".toRegex()).toTypedArray()
            Email.putExtra(Intent.EXTRA_EMAIL, TO)
            v += "TO : $to"
        }

        // The lookbehind keeps "bcc=" from matching as a cc parameter. The value runs up to the
        // next "&" and is split on ";".
        if (url.contains("(?<!b)cc=".toRegex())) {
            val cc = url.split("(?<!b)cc=".toRegex()).toTypedArray()[1]

            if (!TextUtils.isEmpty(cc)) {
                val cctmp = cc.split("&".toRegex()).toTypedArray()[0]
                val CC = cctmp.split(";".toRegex()).toTypedArray()
                Email.putExtra(Intent.EXTRA_CC, CC)
                v += "\nCC : $cctmp"
            }
        } else {
            v += "\nNo CC"
        }

        if (url.contains("bcc=")) {
            val bcc = url.split("bcc=".toRegex()).toTypedArray()[1]

            if (!TextUtils.isEmpty(bcc)) {
                val bcctmp = bcc.split("&".toRegex()).toTypedArray()[0]
                val BCC = bcctmp.split(";".toRegex()).toTypedArray()
                Email.putExtra(Intent.EXTRA_BCC, BCC)
                v += "\nBCC : $bcctmp"
            }
        } else {
            v += "\nNo BCC"
        }

        if (url.contains("subject=")) {
            // For "subject=Hi%20there&body=x", the text after "subject=" is cut at "&" and
            // URL-decoded to "Hi there". The body is handled the same way below.
            var subject = url.split("subject=".toRegex()).toTypedArray()[1]

            if (!TextUtils.isEmpty(subject)) {
                subject = subject.split("&".toRegex()).toTypedArray()[0]
                try {
                    subject = URLDecoder.decode(subject, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                Email.putExtra(Intent.EXTRA_SUBJECT, subject)
                v += "\nSUBJECT : $subject"
            }
        } else {
            v += "\nNo SUBJECT"
        }

        if (url.contains("body=")) {

            var body = url.split("body=".toRegex()).toTypedArray()[1]

            if (!TextUtils.isEmpty(body)) {
                body = body.split("&".toRegex()).toTypedArray()[0]
                try {
                    body = URLDecoder.decode(body, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                Email.putExtra(Intent.EXTRA_TEXT, body)
                v += "\nBODY : $body"
            }
        } else {
            v += "\nNo BODY"
        }

        // With an empty recipient no intent is started. The resolveActivity check turns a missing
        // mail app into a toast instead of a crash.
        if (!TextUtils.isEmpty(to)) {
            if (Email.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(Email)
            } else {
                Toast.makeText(requireActivity().applicationContext, "No email client found.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    protected fun sendSms(url: String) {
        val sendSms = Intent(Intent.ACTION_SENDTO)

        // For "sms:123?body=hi%21", the number is "123" and becomes "smsto:123". An empty number
        // still opens the SMS app with no recipient.
        val sms_to = url.split("[:?]".toRegex()).toTypedArray()[1]

        if (!TextUtils.isEmpty(sms_to)) {
            sendSms.data = Uri.parse("smsto:$sms_to")
        } else {
            sendSms.data = Uri.parse("smsto:")
        }

        if (url.contains("body=")) {
            // Everything after "body=" is taken as the message, with no cut at "&", and is
            // URL-decoded. "hi%21" becomes "hi!".
            var sms_body = url.split("body=".toRegex()).toTypedArray()[1]

            try {
                sms_body = URLDecoder.decode(sms_body, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            if (!TextUtils.isEmpty(sms_body)) {
                sendSms.putExtra("sms_body", sms_body)
            }
        }

        if (sendSms.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(sendSms)
        } else {
            Toast.makeText(requireActivity().applicationContext, "No SMS app found.", Toast.LENGTH_SHORT).show()
        }
    }


//region *****setupWebView*****

    fun setupWebView() {

        // Only network URLs are handed to DownloadManager. The file name is guessed from the URL,
        // the Content-Disposition header and the MIME type, and the file is saved in the public
        // Downloads folder, with a notification shown once it completes.
        requireView().findViewById<WebView>(ViewIds.webview).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->

            if (!URLUtil.isNetworkUrl(url)) {
                return@setDownloadListener
            }
            val request = DownloadManager.Request(Uri.parse(url))

            //Allow scanning with MediaScanner
            request.allowScanningByMediaScanner()

            //Set it to visible in Downloads UI in the Notification Tray
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

            //Get filename from http url
            val filename = URLUtil.guessFileName(url, contentDisposition, mimetype)

            //Set the destination directory
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)

            //Get download manager service
            val dm = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            //Final step is, enqueue the download
            dm.enqueue(request)
        }
        requireView().findViewById<WebView>(ViewIds.webview).setWebViewClient(object : WebViewClient() {


            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            }

            // Hides the progress view that onInitView shows for event links.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // the fragment's view may already be gone when the page finishes
                val progressView = this@CategoryFragment.view?.findViewById<View>(ViewIds.pv_link)
                if (progressView != null) {
                    Utils.show(false, progressView)
                }
            }
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

            }


            // The checks run in order and the first match wins. Payment hosts open in Chrome, then
            // listed social and Google hosts, matched as substrings anywhere in the URL, open
            // through ACTION_VIEW, and then mailto, tel, sms and geo links are handled. Every
            // other URL is loaded in this same WebView, and the method always returns true.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

                if (normalizeHost(url).contains("shaparak.ir") || normalizeHost(url).contains("zarinpal.com")) {
                    Utils.openUrlInChrome(activity!!, url)
                    return true
                }

                if (url.contains("youtube.com") || url.contains("play.google.com") || url.contains("google.com/maps") || url.contains("facebook.com") || url.contains("twitter.com") || url.contains("instagram.com")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return true
                }

                if (url.startsWith("mailto")) {
                    sendEmail(url)
                    return true
                }

                if (url.startsWith("tel:")) {
                    // ACTION_DIAL only opens the dialer with the number filled in. If no dialer
                    // exists, the exception is printed and the link is still consumed.
                    val callintent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    try {
                        startActivity(callintent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }

                if (url.startsWith("sms:")) {
                    sendSms(url)
                    return true
                }


                if (url.contains("geo:")) {

                    val gmmIntentUri = Uri.parse(url)

                    // Create an Intent from the Uri.
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

                    // Make the Intent explicit by setting the Google Maps package
                    mapIntent.setPackage("com.google.android.apps.maps")

                    // The map intent is tied to one package. If that app is missing nothing opens,
                    // but the link is still consumed, so the WebView does not try to load it.
                    if (mapIntent.resolveActivity(requireActivity().packageManager) != null) {
                        startActivity(mapIntent)
                    }
                    return true
                }

                view?.loadUrl(url)
                return true
            }

        })

        requireView().findViewById<WebView>(ViewIds.webview).setWebChromeClient(object : WebChromeClient() {

            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                // WebView expects every chooser callback to be answered once. Any earlier one
                // still pending is completed with null before the new one is stored for
                // onActivityResult.
                if (this@CategoryFragment.filePathCallback != null) {
                    this@CategoryFragment.filePathCallback?.onReceiveValue(null)
                    this@CategoryFragment.filePathCallback = null
                }
                this@CategoryFragment.filePathCallback = filePathCallback

                var takePictureIntent: Intent? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    takePictureIntent = fileChooserParams.createIntent()
                }

                try {
                    if (takePictureIntent!=null) {
                        try {
                            // When the accepted types mention pdf, the intent type is narrowed to
                            // exactly "application/pdf".
                            if(takePictureIntent.type!=null&&takePictureIntent.type!!.contains("pdf")) {
                                takePictureIntent.type = "application/pdf"
                            }
                        }
                        catch (e:Exception)
                        {

                        }
                    }
                    this@CategoryFragment.startActivityForResult(takePictureIntent, 100)

                    return true
                } catch (e: ActivityNotFoundException) {
                    // When no activity can handle the intent, the stored callback is dropped and
                    // false is returned, so WebView is told the callback will not be invoked.
                    this@CategoryFragment.filePathCallback = null
                    Toast.makeText(requireActivity().applicationContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                    return false
                }
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {}
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Geolocation is allowed only for the opened link's own host. Passing false for
                // retain means the decision is not remembered and the prompt comes back on the
                // next request.
                callback.invoke(origin, isLinkOrigin(origin), false)
            }

            override fun getDefaultVideoPoster(): Bitmap? {
                // No poster is supplied while no full-screen view is showing.
                if (customView == null) {
                    return null
                }
                return BitmapFactory.decodeResource(requireActivity().applicationContext.resources, 2130837573)
            }

            override fun onShowCustomView(paramView: View, paramCustomViewCallback: WebChromeClient.CustomViewCallback) {

                // A second show request while one is already active hides the current view and
                // returns, so the new view is not attached.
                if (customView != null) {
                    onHideCustomView()
                    return
                }
                customView = paramView
                // Visibility flags and orientation are saved before anything changes, because
                // onHideCustomView restores exactly these values.
                savedUiVisibility = requireActivity().window.decorView.systemUiVisibility
                savedOrientation = requireActivity().requestedOrientation
                customViewCallback = paramCustomViewCallback
                val decorView = requireActivity().window.decorView as FrameLayout
                decorView.addView(customView, FrameLayout.LayoutParams(-1, -1))
                // immersive full screen while the video is shown
                requireActivity().window.decorView.systemUiVisibility = 3846
            }

            // Detaches the full-screen view, restores the saved flags and orientation, then tells
            // WebView through the callback that the view is gone so playback can return inline.
            override fun onHideCustomView() {
                (requireActivity().window.decorView as FrameLayout).removeView(customView)
                customView = null
                requireActivity().window.decorView.systemUiVisibility = savedUiVisibility
                JZUtils.setRequestedOrientation(context, savedOrientation)
                customViewCallback?.onCustomViewHidden()
                customViewCallback = null
            }

            override fun onPermissionRequest(request: PermissionRequest) {

                // The decision is posted to the UI thread because it calls grant or deny and may
                // request permissions.
                requireActivity().runOnUiThread(Runnable {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Requests from any origin other than the opened link's host are denied
                        // outright.
                        if (!isLinkOrigin(request.origin?.toString())) {
                            request.deny()
                            return@Runnable
                        }
                        // Resources are granted only when the app already holds the runtime
                        // permissions. Otherwise the request is denied and the permissions are asked for.
                        val held = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).all {
                            ActivityCompat.checkSelfPermission(requireActivity(), it) == PackageManager.PERMISSION_GRANTED
                        }
                        // All requested resources are granted only when both runtime permissions
                        // are already held. Otherwise this request is denied, and the permissions
                        // are asked for so that a later request from the page can be granted.
                        if (held) {
                            request.grant(request.resources)
                            return@Runnable
                        }
                        request.deny()
                        request.resources

                        ActivityCompat.requestPermissions(
                            requireActivity(), arrayOf(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA
                            ), PERMISSION_REQUEST_CODE
                        )
                    }
                })
            }
        })
        val webSettings = requireView().findViewById<WebView>(ViewIds.webview).getSettings()

        // Pages receive a desktop Chrome user agent string instead of the WebView default.
        webSettings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.97 Safari/537.36"
        webSettings.domStorageEnabled = true

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        webSettings.saveFormData

        webSettings.setDisplayZoomControls(false)
        webSettings.useWideViewPort = true
        webSettings.setAppCacheEnabled(false)

        // JavaScript and DOM storage are both on, so pages can run scripts and keep local storage.
        webSettings.javaScriptEnabled = true

        webSettings.setSavePassword(true)
        webSettings.javaScriptEnabled

        webSettings.cacheMode = -1 // LOAD_DEFAULT
        // Geolocation is switched on here, but each origin still goes through
        // onGeolocationPermissionsShowPrompt above.
        webSettings.setGeolocationEnabled(true)
        // File URLs are blocked while content provider URLs stay readable.
        webSettings.allowFileAccess = false
        webSettings.allowContentAccess = true

        webSettings.loadsImagesAutomatically = true
        requireView().findViewById<WebView>(ViewIds.webview).setScrollBarStyle(0)
        webSettings.loadsImagesAutomatically = true

        webSettings.setLoadWithOverviewMode(true)
        // Scripts may open windows without a user action, and from API 17 media playback needs a
        // user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setPluginState(WebSettings.PluginState.ON)
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(true)
        }

    }

    //endregion *****finish setupWebView*****


}
