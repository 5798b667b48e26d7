/*
 * Shows the current service's web page inside a WebView, taking the address either from a provider
 * API call or straight from the service record, depending on whether chat is enabled in the app
 * config. onCreate binds the views, configures the WebView through setupWebView and then starts
 * the load. The loaded address is kept in currentUrl, which later decides which origin may get
 * geolocation, camera and microphone access and where back navigation stops. Navigation requests
 * are split between the WebView itself and outside apps for mail, SMS, dialling, maps and certain
 * listed hosts. File picking runs through startActivityForResult, and the pending WebView callback
 * waits in a field until onActivityResult answers it.
 */
package ir.braderio.teentaak.View.Activity;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import ir.braderio.teentaak.Controller.Core.DataLoader;
import ir.braderio.teentaak.Controller.Extention.AgeFormatter;
import ir.braderio.teentaak.Controller.Extention.JsonHelperKt;
import ir.braderio.teentaak.Controller.Http.ApiProvider;
import ir.braderio.teentaak.data.remote.ApiInterface;
import ir.norsabex.lib.Utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import app.main.AppConfig;
import app.main.LayoutIds;
import app.main.StringIds;
import app.main.ViewIds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvanceLinkActivity extends AppCompatActivity {


    WebView webView;
    private ImageView shareButton;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Set by onShowCustomView and told, then cleared, by onHideCustomView.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    NestedScrollView scrollView;
    ProgressBar progressBar;
    /**
     * Pending file chooser callback from onShowFileChooser; at most one is kept, and it is
     * answered and cleared in onActivityResult for request code 100.
     */
    public ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Non-null exactly while a fullscreen custom view is attached to the window's decor view.
     */
    private View customView;
    /**
     * Saved in onShowCustomView before going fullscreen and restored in onHideCustomView, together
     * with originalUiVisibility.
     */
    private int originalOrientation;
    private int originalUiVisibility;
    private SwipeRefreshLayout swipeRefresh;
    private View loadingView;
    /**
     * Starts empty, so isServiceOrigin returns false until an address has been assigned.
     */
    private String currentUrl = "";
    /**
     * Read and cleared only in the request code 1 branch of onActivityResult.
     */
    private ValueCallback<Uri> uploadCallback;

    /**
     * Asks the provider API for the page address using the current service id and token; the
     * callback runs later, and the loading view is hidden on both success and failure.
     */
    private void loadProviderLink() {

        try {
            ApiInterface providerService = ApiProvider.INSTANCE.getApiService();

            providerService.getProviderService(DataLoader.Companion.getInstance().getCurrentService().getServiceId(),
                            DataLoader.Companion.getInstance().getToken())
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {


                            Utils.INSTANCE.show(false, loadingView);
                            // The first element of the pair from parseCheck must equal 1 for
                            // success; any other value shows the first returned error in a dialog
                            // and loads nothing.
                            if (JsonHelperKt.parseCheck(response.body()).getFirst() != 1) {
                                Utils.INSTANCE.showMessage(
                                        AdvanceLinkActivity.this,
                                        JsonHelperKt.getErrors(response.body()).getFirst().toString(), "",
                                        getString(StringIds.ok));
                            } else {


                                // The link comes from the first element of the "data" array and is
                                // URL-decoded; it is stored in currentUrl before loading so the
                                // origin checks compare against this page's host.
                                currentUrl = URLDecoder.decode(response.body().get("data").getAsJsonArray().get(0)
                                        .getAsJsonObject().get("link").getAsString());

                                webView.loadUrl(currentUrl);

                            }


                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            Utils.INSTANCE.showMessage(
                                    AdvanceLinkActivity.this,
                                    getString(StringIds.connectionError), "", getString(StringIds.ok));
                            Utils.INSTANCE.show(false, loadingView);

                        }
                    });


        } catch (Exception e) {
            // Exceptions thrown while building the request, for example from the DataLoader
            // lookups, are only printed; in that case nothing hides the loading view shown by
            // onCreate.
            e.printStackTrace();
        }

    }

    private boolean isServiceOrigin(Uri origin) {
        if (origin == null || TextUtils.isEmpty(currentUrl)) {
            return false;
        }
        String serviceHost = Uri.parse(currentUrl).getHost();
        return serviceHost != null && serviceHost.equalsIgnoreCase(origin.getHost());
    }

    private String extractHost(String target) {
        target = target.toLowerCase();
        String primaryDomain = null;
        if (target.equals("")) {
            return "";
        }

        if ((!target.startsWith("http"))
                && (!target.startsWith("https"))) {
            if (target.startsWith("www")) {
                target = target.substring(4);
            }
            return target;
        }
        try {
            URL url = new URL(target);
            primaryDomain = url.getHost();
        } catch (MalformedURLException e) {
            // Text that starts with "http" but is not a valid URL comes back lowercased and
            // unchanged.
            return target;
        }
        if (primaryDomain.startsWith("www")) {
            primaryDomain = primaryDomain.substring(4);
        }

        return primaryDomain;
    }

    protected void openMailto(String mailto) {
        Intent Email = new Intent(Intent.ACTION_SENDTO);
        Email.setData(Uri.parse("mailto:"));
        // The address is the text between the first ":" or "?" and the next one; several addresses
        // separated by ";" become separate recipients.
        String mailAdress = mailto.split("[:?]")[1];
        String mailText = "";
        if (!TextUtils.isEmpty(mailAdress)) {
            Email.putExtra(Intent.EXTRA_EMAIL, mailAdress.split(";"));
            mailText += "TO : " + mailAdress;
        }
        // cc is matched only right after "?" or "&", so a "bcc=" parameter alone does not count as
        // cc; each value is cut at the next "&" and split on ";".
        if (mailto.contains("?cc=") || mailto.contains("&cc=")) {
            String cc = mailto.split("[?&]cc=")[1];
            if (!TextUtils.isEmpty(cc)) {
                cc = cc.split("&")[0];
                Email.putExtra(Intent.EXTRA_CC, cc.split(";"));
                mailText += "\nCC : " + cc;
            }
        } else {
            mailText += "\nNo CC";
        }
        if (mailto.contains("bcc=")) {
            String bcc = mailto.split("bcc=")[1];
            if (!TextUtils.isEmpty(bcc)) {
                bcc = bcc.split("&")[0];
                Email.putExtra(Intent.EXTRA_BCC, bcc.split(";"));
                mailText += "\nBCC : " + bcc;
            }
        } else {
            mailText += "\nNo BCC";
        }
        if (mailto.contains("subject=")) {
            String subject = mailto.split("subject=")[1];
            if (!TextUtils.isEmpty(subject)) {
                subject = subject.split("&")[0];
                try {
                    // Subject and body are percent-decoded as UTF-8; if decoding fails the raw
                    // text is kept.
                    subject = URLDecoder.decode(subject, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Email.putExtra(Intent.EXTRA_SUBJECT, subject);
                mailText += "\nSUBJECT : " + subject;
            }
        } else {
            mailText += "\nNo SUBJECT";
        }
        if (mailto.contains("body=")) {
            String body = mailto.split("body=")[1];
            if (!TextUtils.isEmpty(body)) {
                body = body.split("&")[0];
                try {
                    body = URLDecoder.decode(body, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Email.putExtra(Intent.EXTRA_TEXT, body);
                mailText += "\nBODY : " + body;
            }
        } else {
            mailText += "\nNo BODY";
        }
        // The intent is started only when an address was found and some activity can resolve it;
        // otherwise a toast reports that no client exists.
        if (!TextUtils.isEmpty(mailAdress)) {
            if (Email.resolveActivity(getPackageManager()) != null) {
                startActivity(Email);
            } else {
                Toast.makeText(getApplicationContext(), "No email client found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens an SMS composer; the number is the text after "sms:" up to any "?".
     */
    protected void openSms(String urlToOpen) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        // The -1 limit keeps trailing empty pieces, so "sms:?body=x" gives an empty number and
        // falls back to a bare "smsto:" address.
        String smsNumber = urlToOpen.split("[:?]", -1)[1];
        if (!TextUtils.isEmpty(smsNumber)) {
            smsIntent.setData(Uri.parse("smsto:" + smsNumber));
        } else {
            smsIntent.setData(Uri.parse("smsto:"));
        }

        if (urlToOpen.contains("body=")) {
            // Everything after "body=" is taken and decoded, including any later parameters, since
            // it is not cut at "&".
            String smsBody = urlToOpen.split("body=")[1];
            try {
                smsBody = URLDecoder.decode(smsBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(smsBody)) {
                smsIntent.putExtra("sms_body", smsBody);
            }
        }
        if (smsIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(smsIntent);
        } else {
            Toast.makeText(getApplicationContext(), "No SMS app found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the layout's refresh view in the field; a pull reloads the page and clears the
     * spinner at once, leaving load progress to the progress bar.
     */
    final void setupSwipeRefresh() {
        SwipeRefreshLayout swipeRefresh = this.swipeRefresh = (SwipeRefreshLayout) this.findViewById(ViewIds.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                webView.reload();
                AdvanceLinkActivity.this.swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Uses webView, progressBar and scrollView inside its callbacks, so onCreate must find those
     * views before calling it and before any load starts.
     */
    void setupWebView() {
        // Only http and https downloads are queued; the file name is guessed from the URL, content
        // disposition and MIME type and saved in the public Downloads folder.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (!URLUtil.isNetworkUrl(url)) {
                return;
            }
            DownloadManager.Request Request = new DownloadManager.Request(Uri.parse(url));
            Request.allowScanningByMediaScanner();
            Request.setNotificationVisibility(1);
            final String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
            Request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            ((DownloadManager) this.getSystemService(DOWNLOAD_SERVICE)).enqueue(Request);
        });
        this.webView.setWebViewClient(new WebViewClient() {


            // Empty override, so load errors produce no message from this client.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Scrolls the surrounding NestedScrollView back to the top after every finished
                // page.
                scrollView.scrollTo(0, 0);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at each page start and hidden again by onProgressChanged once progress
                // reaches 100.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // Payment gateway pages are opened in Chrome
                if (AdvanceLinkActivity.this.extractHost(url).contains("shaparak.ir")
                        || AdvanceLinkActivity.this.extractHost(url).contains("zarinpal.com")
                     ) {

                    Utils.INSTANCE.openUrlInChrome(AdvanceLinkActivity.this, url);
                } else {
                    // These are substring tests on the whole URL, so a match anywhere, even in a
                    // query parameter, sends the URL to an outside app.
                    if (url.contains("youtube.com")
                            || url.contains("play.google.com") ||
                            url.contains("google.com/maps")
                            || url.contains("facebook.com")
                            || url.contains("twitter.com")
                            || url.contains("instagram.com")) {


                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        AdvanceLinkActivity.this.startActivity(intent);


                        return true;


                    } else if (url.startsWith("mailto")) {
                        openMailto(url);
                    } else if (url.startsWith("tel:")) {
                        // Opens the dialer with the number filled in rather than calling; a
                        // missing dialer is caught and only printed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("sms:")) {
                        openSms(url);
                    } else if (url.contains("geo:")) {
                        Uri gmmIntentUri = Uri.parse(url);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                        }
                    } else {
                        // Any other URL stays inside this WebView.
                        view.loadUrl(url);
                        return true;
                    }
                }
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public final Bitmap getDefaultVideoPoster() {
                // Returns a bundled image only while a custom view is shown, and null otherwise.
                return customView == null ? null : BitmapFactory.decodeResource(AdvanceLinkActivity.this.getApplicationContext().getResources(), 2130837573);
            }


            @Override
            public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is allowed only for the host that currentUrl points at, and the
                // final false means the decision is not remembered.
                callback.invoke(origin, origin != null && isServiceOrigin(Uri.parse(origin)), false);
            }

            @Override
            public void onHideCustomView() {
                // Undoes onShowCustomView: removes the fullscreen view, restores the saved UI
                // flags and orientation, then tells the WebView through the stored callback.
                FrameLayout decor = (FrameLayout) AdvanceLinkActivity.this.getWindow().getDecorView();
                decor.removeView(AdvanceLinkActivity.this.customView);
                AdvanceLinkActivity.this.customView = null;
                AdvanceLinkActivity.this.getWindow().getDecorView().setSystemUiVisibility(AdvanceLinkActivity.this.originalUiVisibility);
                AdvanceLinkActivity.this.setRequestedOrientation(AdvanceLinkActivity.this.originalOrientation);
                AdvanceLinkActivity.this.customViewCallback.onCustomViewHidden();
                AdvanceLinkActivity.this.customViewCallback = null;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The request is handled on the UI thread. For the service origin the requested
                // resources are granted only when the app already holds the microphone and camera
                // permissions; otherwise the request is denied and the permissions are asked for.
                runOnUiThread(new Runnable() {
                    @TargetApi(23)
                    @Override
                    public void run() {
                        if (isServiceOrigin(request.getOrigin())) {
                            if (ActivityCompat.checkSelfPermission(AdvanceLinkActivity.this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(AdvanceLinkActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                request.grant(request.getResources());
                                return;
                            }
                            request.deny();
                            // The current request is denied before asking, so the page has to make
                            // a new request once the user grants both permissions.
                            ActivityCompat.requestPermissions(AdvanceLinkActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA}, 200);
                        } else {
                            request.deny();
                        }
                    }
                });
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; the bar is hidden only when it reaches 100.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser still pending is answered with null first so that WebView is not left
                // waiting, then replaced by the new callback.
                if (AdvanceLinkActivity.this.filePathCallbacks != null) {
                    AdvanceLinkActivity.this.filePathCallbacks.onReceiveValue((Uri[]) null);
                    AdvanceLinkActivity.this.filePathCallbacks = null;
                }

                AdvanceLinkActivity.this.filePathCallbacks = filePathCallback;
                Intent intent = fileChooserParams.createIntent();


                try {
                    // Request code 100 is the one onActivityResult matches to hand the picked
                    // files back.
                    AdvanceLinkActivity.this.startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException exception) {
                    AdvanceLinkActivity.this.filePathCallbacks = null;
                    Toast toast = Toast.makeText(AdvanceLinkActivity.this.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG);
                    toast.show();
                    // Returning false tells the WebView no chooser was shown; the callback has
                    // already been dropped from the field.
                    return false;
                }

                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while one view is visible hides the current view and does
                // not display the new one.
                if (customView != null) {
                    this.onHideCustomView();
                } else {
                    customView = view;
                    originalUiVisibility = AdvanceLinkActivity.this.getWindow().getDecorView().getSystemUiVisibility();
                    originalOrientation = AdvanceLinkActivity.this.getRequestedOrientation();
                    customViewCallback = callback;
                    FrameLayout decor = (FrameLayout) AdvanceLinkActivity.this.getWindow().getDecorView();
                    // The view fills the whole decor view, covering the activity's layout until
                    // onHideCustomView removes it.
                    decor.addView(AdvanceLinkActivity.this.customView, new FrameLayout.LayoutParams(-1, -1));
                    // The flags saved a few lines above are what onHideCustomView puts back.
                    AdvanceLinkActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);
                }
            }


        });
        // Sends a desktop browser user agent, turns on JavaScript, DOM storage and geolocation,
        // allows content access but not file access, and requires a user gesture before media
        // plays.
        WebSettings web_settings = this.webView.getSettings();
        web_settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.97 Safari/537.36");
        web_settings.setDomStorageEnabled(true);
        web_settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        web_settings.getSaveFormData();
        web_settings.setDisplayZoomControls(false);
        web_settings.setUseWideViewPort(true);
        web_settings.setAppCacheEnabled(false);
        web_settings.setJavaScriptEnabled(true);
        web_settings.setSavePassword(true);
        web_settings.getJavaScriptEnabled();
        web_settings.setCacheMode(-1);
        web_settings.setGeolocationEnabled(true);
        web_settings.setAllowFileAccess(false);
        web_settings.setLoadWithOverviewMode(true);
        web_settings.setAllowContentAccess(true);
        web_settings.setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        web_settings.setLoadsImagesAutomatically(true);
        web_settings.setJavaScriptCanOpenWindowsAutomatically(true);
        web_settings.setPluginState(WebSettings.PluginState.ON);
        web_settings.setMediaPlaybackRequiresUserGesture(true);



    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On API 21 and above only request code 100 is handled and other codes are ignored;
        // parseResult may give null when the user cancels, and the callback is cleared so the next
        // chooser starts fresh.
        if (Build.VERSION.SDK_INT >= 21) {
            Uri[] results = null;
            if (requestCode == 100) {
                if (this.filePathCallbacks == null) {
                    return;
                }

                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                this.filePathCallbacks.onReceiveValue(results);
                this.filePathCallbacks = null;

            }
        } else if (requestCode == 1) {
            if (this.uploadCallback == null) {
                return;
            }

            Uri result = null;
            // -1 is the value of Activity.RESULT_OK; any other result passes null to the callback.
            if (intent != null && resultCode == -1) {
                result = intent.getData();
            }

            this.uploadCallback.onReceiveValue(result);
            this.uploadCallback = null;
        } else {
            // Reached below API 21 for any request code other than 1.
            Toast toast = Toast.makeText(this.getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG);
            toast.show();
        }

    }

    @Override
    public void onBackPressed() {
        try {
            currentUrl = currentUrl.substring(0, currentUrl.indexOf("?"));

        } catch (Exception exception) {
            exception.printStackTrace();

        }
        // Goes back in WebView history unless the page shown is the stripped start address;
        // otherwise the activity handles back itself and closes.
        if (webView.canGoBack() && !webView.getUrl().equals(currentUrl)) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAdvanceLink);
        webView = findViewById(ViewIds.webView);
        FrameLayout browserContainer = findViewById(ViewIds.browserContainer);
        progressBar = findViewById(ViewIds.progressBar);
        scrollView = findViewById(ViewIds.scrollView);
        // Called after webView, progressBar and scrollView are found, since its callbacks use
        // them.
        setupWebView();
        loadingView = findViewById(ViewIds.loadingView);
        titleView = findViewById(ViewIds.titleView);
        backButton = findViewById(ViewIds.backButton);
        shareButton = findViewById(ViewIds.shareButton);
        titleView.setText(DataLoader.Companion.getInstance().getCurrentService().getTitle().toString());

        backButton.setOnClickListener(v -> onBackPressed());

        // Shares the current service's share text, passing empty strings for the remaining four
        // arguments.
        shareButton.setOnClickListener(v -> AgeFormatter.share(AdvanceLinkActivity.this,
                DataLoader.Companion.getInstance().getCurrentService().getShareText(),
                "",
                "",
                "",
                ""));

        // With chat enabled the loading view covers the page while the address is fetched;
        // otherwise the service's own link is loaded at once.
        if (AppConfig.INSTANCE.getChatEnabled()) {
            Utils.INSTANCE.show(true, loadingView);
            loadProviderLink();
        } else {
            currentUrl = DataLoader.Companion.getInstance().getCurrentService().getLink().toString();
            webView.loadUrl(currentUrl);
        }
        // Refresh reloads whichever page the WebView currently shows, not necessarily currentUrl.
        this.setupSwipeRefresh();
    }


}
