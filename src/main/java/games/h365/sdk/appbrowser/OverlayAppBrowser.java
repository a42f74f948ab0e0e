/*
 * Shows a URL in a WebView placed inside an AlertDialog over the given activity. launchUrl builds
 * a fresh WebView on the UI thread and starts the load. It then either shows the dialog at once
 * or, when isNeedDomContentLoaded is set, waits for page script to call domContentLoadedCallback
 * through the bridge named sdkOverlayWebView. The flags isLaunched and isOverlayShowed are shared
 * by the UI thread, the delayed handler and the bridge. The dialog's button calls destroy, which
 * persists cookies, tears down the WebView and runs the close callback.
 */
package games.h365.sdk.appbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import games.h365.sdk.CloseCallback;
import games.h365.sdk.R;
import games.h365.sdk.util.WebViewCustomClient;
import games.h365.sdk.util.WebViewDeepLinkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a page in a WebView inside an AlertDialog. Each instance launches once: isLaunched is set
 * on the first launchUrl and reset only to load the page again while DOM ready is still awaited.
 */
public class OverlayAppBrowser implements AppBrowser {

    private static String TAG = "OverlayAppBrowser";
    /**
     * Only passed on to WebViewCustomClient, which decides how link navigation is handled.
     */
    private boolean isOpenBrowserFromUrl = false;
    /**
     * When true, the JavaScript bridge is installed and the dialog waits for the page's DOM-ready
     * call instead of opening immediately.
     */
    private boolean isNeedDomContentLoaded = false;
    private WebView webView;
    boolean isLaunched = false;
    /**
     * Set once by showOverlay and never cleared, so an instance shows at most one dialog. It also
     * stops the 3000 ms retry loop.
     */
    boolean isOverlayShowed = false;
    /**
     * May be null, in which case closing reports to no one.
     */
    CloseCallback closeActionCallback = null;
    private Activity activity;

    public OverlayAppBrowser(Activity activity, boolean isOpenBrowserFromUrl, boolean isNeedDomContentLoaded) {
        this.activity = activity;
        this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
        this.isNeedDomContentLoaded = isNeedDomContentLoaded;
        closeActionCallback = null;
    }

    public OverlayAppBrowser(Activity activity, boolean isOpenBrowserFromUrl, boolean isNeedDomContentLoaded, CloseCallback callback) {
        this.activity = activity;
        this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
        this.isNeedDomContentLoaded = isNeedDomContentLoaded;
        closeActionCallback = callback;
    }

    @Override
    public void destroy() {
        closeOverlay();

    }

    /**
     * The cookie and WebView work is posted to the UI thread, while the close callback runs
     * immediately on the calling thread. The callback can therefore fire before the WebView is
     * actually destroyed.
     */
    private void closeOverlay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // API 21+ persists cookies with CookieManager.flush. Older versions need
                // CookieSyncManager.sync for the same effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.flush();
                } else {
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(activity);
                    cookieSyncMngr.sync();
                }

                // Loading is stopped before destroy so no pending network work runs against a
                // destroyed view.
                webView.stopLoading();
                webView.destroy();
                webView = null;
            }
        });
        if (closeActionCallback != null) {
            closeActionCallback.onCallback();
        }
    }

    @Override
    public void launchUrl(Uri uri) {
        // A repeated call on the same instance is ignored. This includes calls made while the
        // first page is still waiting for DOM ready.
        if (isLaunched) {
            return;
        }
        isLaunched = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each attempt creates a new WebView and overwrites the field, so showOverlay
                // always attaches the most recent one.
                setWebViewClient(uri.toString(), null);
                Log.i(TAG, "launchUrl : " + uri.toString());
                if (!isNeedDomContentLoaded) {
                    showOverlay();
                } else {
                    // 3000 ms after loading starts, checks whether the page has reported DOM ready
                    // and shown the overlay; if not, the page is loaded again.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isOverlayShowed) {
                                // isLaunched must be cleared first, or the guard at the top of
                                // launchUrl would make this retry return at once. If the page
                                // never reports, the load repeats every 3000 ms until showOverlay
                                // runs.
                                isLaunched = false;
                                launchUrl(uri);
                            }
                        }
                    }, 3000);

                }
            }
        });

    }

    @Override
    public void launchUrl(Uri uri, Bundle httpHeaders) {
        if (isLaunched) {
            return;
        }
        isLaunched = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setWebViewClient(uri.toString(), httpHeaders);
                if (!isNeedDomContentLoaded) {
                    showOverlay();
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isOverlayShowed) {
                                isLaunched = false;
                                launchUrl(uri, httpHeaders);
                            }
                        }
                    }, 3000);

                }
            }
        });
    }

    /**
     * Builds the WebView for one attempt. It is made focusable so page inputs can take focus, and
     * the DOM-ready bridge is added only when the dialog waits for it. The deep-link client is
     * attached before loading so the first navigation already goes through it.
     */
    private void setWebViewClient(String url, Bundle httpHeaders) {
        webView = new WebView(activity);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        WebViewDeepLinkHelper helper;

        if (isNeedDomContentLoaded) {
            webView.addJavascriptInterface(
                    new OverlayWebViewJSInterface(),
                    "sdkOverlayWebView");
        }
        helper = new WebViewDeepLinkHelper(activity);
        webView.setWebViewClient(new WebViewCustomClient(helper, isOpenBrowserFromUrl));
        if (httpHeaders == null) {
            webView.loadUrl(url);
        } else {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            for (String key : httpHeaders.keySet()) {
                // Bundle.getString returns null for keys whose value isn't a String, so such
                // headers are passed as null values.
                String value = httpHeaders.getString(key);
                extraHeaders.put(key, value);
            }
            webView.loadUrl(url, extraHeaders);
        }
        // The settings, including JavaScript, are applied in the same UI-thread pass as the
        // loadUrl call.
        webSetting();
    }

    private void showOverlay() {
        // Both the immediate path and the bridge callback can reach here, and this guard keeps
        // them from opening two dialogs.
        if (isOverlayShowed) {
            return;
        }
        isOverlayShowed = true;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        alertDialog.setView(webView);
        // The button first tears down the WebView and runs the close callback, then dismisses the
        // dialog itself.
        alertDialog.setNeutralButton(activity.getString(R.string.back_to_game), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        destroy();
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    private void webSetting() {
        // Remote WebView debugging is turned on only for debuggable builds on API 19+. A failed
        // package lookup is ignored and leaves debugging off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                String packageName = activity.getPackageName();
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, 0);
                if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }

            } catch (Exception e) {
            }
        }

        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(true);          // enable zoom (default true)
        webSettings.setBuiltInZoomControls(true);  // enable multi-touch zooming
        webSettings.setDisplayZoomControls(false); // don't show zooming buttons
        webSettings.setLoadWithOverviewMode(true); // zoom out to fit width
        webSettings.setUseWideViewPort(true); // support viewport meta tag
        webSettings.setJavaScriptEnabled(true);// support JavaScript
        // Each version check gates a setter that first appeared at that API level: 16 for file-URL
        // access and 17 for the media gesture rule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * Exposed to page script as sdkOverlayWebView only when isNeedDomContentLoaded is true. Calls
     * from JavaScript arrive on a WebView background thread, which is why the dialog is shown via
     * runOnUiThread.
     */
    public class OverlayWebViewJSInterface {

        @JavascriptInterface
        public void domContentLoadedCallback() {
            Log.i(TAG, "onDomContentLoadedCallback");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOverlay();
                }
            });
        }
    }
}
