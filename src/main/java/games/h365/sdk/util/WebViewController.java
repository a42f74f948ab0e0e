/*
 * An Activity that shows one URL in a full-screen WebView. Callers start it through loadURL, which
 * puts the URI and an optional header Bundle into the intent extras. onCreate builds the WebView
 * and its container, onResume loads the URL from those extras once, and onDestroy saves cookies
 * and tears the view down. Link clicks go through WebViewCustomClient, which sends the app's deep
 * links to the deep-link activity and other schemes to outside apps.
 */
package games.h365.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/*
 * This WebView controller handles launching in-app browser for remote content.
 */
public class WebViewController extends Activity {
    /**
     * Intent extra keys written by loadURL and read by handleResumeIntent; both sides must use the
     * same strings.
     */
    private static final String EXTRA_URI = "games.dedegame.sdk.util.WebViewController.EXTRA_URI";
    private static final String EXTRA_HEADERS = "games.dedegame.sdk.util.WebViewController.EXTRA_HEADERS";
    private static final String APP_WEBVIEW_SEED_NEW_PATH = "/app_webview/variations_seed_new";
    private static final String APP_WEBVIEW_SEED_PATH = "/app_webview/variations_seed";

    private static String TAG = "WebViewController";

    /**
     * Set to this in onCreate; every helper uses it as its Context.
     */
    private Activity activity;
    private WebView webView;
    private FrameLayout layout = null;
    /**
     * Once true, later onResume calls skip the intent, so the page is loaded only once per
     * instance.
     */
    private boolean urlLoaded;

    private void clearChromeSeedCache() {
        // Delete the variations seed files cached by the WebView
        try {
            // Both paths resolve under the app's data directory, the parent of getFilesDir, e.g.
            // <data dir>/app_webview/variations_seed. Any error is printed and ignored so that the
            // WebView is still created.
            File variationsSeed = new File(activity.getFilesDir().getParentFile(), APP_WEBVIEW_SEED_PATH);
            deleteFileIfExist(variationsSeed);

            File variationsSeedNew = new File(activity.getFilesDir().getParentFile(), APP_WEBVIEW_SEED_NEW_PATH);
            deleteFileIfExist(variationsSeedNew);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean deleteFileIfExist(File f) {
        // Only regular files are deleted; a missing path or a directory returns false.
        if (f.isFile() && f.exists())
            return f.delete();
        return false;
    }

    private void destroyImpl() {
        // Cookies are written to storage before the view is destroyed, so the session is kept for
        // later WebView instances; older releases use CookieSyncManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            //noinspection deprecation
            CookieSyncManager.createInstance(activity).sync();
        }
        webView.stopLoading();
        // The view is detached from the container before it is destroyed; webView is null
        // afterwards and must not be used again.
        layout.removeView(webView);
        webView.destroy();
        webView = null;
    }

    private void handleResumeIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The page is loaded only when a non-empty URI is present; headers may be null.
            final Uri uri = extras.getParcelable(EXTRA_URI);
            final Bundle headers = extras.getBundle(EXTRA_HEADERS);

            if (uri != null && !uri.equals(Uri.EMPTY)) {
                // Lifecycle callbacks run on the UI thread, where runOnUiThread runs the task at
                // once, so initImpl has already built webView by this point.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        launchImpl(uri, headers);
                    }
                });
                return;
            }
        }

        // If we got here, the intent was missing or invalid.
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initImpl() {
        // 在建立 webview 之前先把 chrome 使用的 seed 檔案刪除
        clearChromeSeedCache();

        // A new WebView is created on each call and added to the container at the end.
        webView = new WebView(activity);

        // Enable WebView debugging when the application is debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                String packageName = activity.getPackageName();
                PackageManager pm = activity.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);

                if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            } catch (Exception e) {
                // Ignore any exception.
            }
        }

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        final WebViewDeepLinkHelper webViewDeepLinkHelper = new WebViewDeepLinkHelper(activity);
        // false keeps http and https links inside this WebView; only browser:-prefixed URLs and
        // other schemes are handed to outside apps.
        webView.setWebViewClient(new WebViewCustomClient(webViewDeepLinkHelper, false));

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // JavaScript is on; on JELLY_BEAN and later, file URLs are still barred from reading file
        // or cross-origin content.
        webSettings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets pages start audio or video without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // some necessary storage settings for webview
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The container is created and added to the activity's content only once per instance;
        // later calls only add a new WebView to it.
        if (layout == null) {
            layout = new FrameLayout(activity);
            activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
        }
        // MATCH_PARENT on both the container and the view makes the page fill the screen.
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
    }

    private void launchImpl(Uri uri, Bundle headers) {
        String url = uri.toString();
        Log.i(TAG, url);

        if (headers == null) {
            // Launch a URL without any headers.
            webView.loadUrl(url);
        } else {
            // Translate the Bundle into a Map for the webview call.
            Map<String, String> headersMap = new HashMap<>();
            // Values are read with getString, so any entry that is not a String becomes null in
            // the map.
            for (String key : headers.keySet()) {
                headersMap.put(key, headers.getString(key));
            }

            webView.loadUrl(url, headersMap);
        }

        // Set after the load is requested so that onResume will not load the page again.
        urlLoaded = true;
    }

    /*
     * Launch a web view in an instance of the web view controller with the given URL.
     *
     * @param context The current activity.
     * @param uri The URI to load within the WebView.
     */
    public static void loadURL(Context context, Uri uri) {
        // With no headers extra, handleResumeIntent gets null headers and uses plain loadUrl.
        Intent intent = new Intent(context, WebViewController.class);
        intent.putExtra(EXTRA_URI, uri);
        context.startActivity(intent);
    }

    /*
     * Launch a web view in an instance of the web view controller with the given URL and headers.
     *
     * @param context The current activity.
     * @param uri The URI to load within the WebView.
     * @param headers The headers to send with WebView request.
     */
    public static void loadURL(Context context, Uri uri, Bundle headers) {
        Intent intent = new Intent(context, WebViewController.class);
        intent.putExtra(EXTRA_URI, uri);
        // Only String values in the Bundle end up as request headers.
        intent.putExtra(EXTRA_HEADERS, headers);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset in each new instance so that it loads from its own intent.
        this.urlLoaded = false;

        activity = this;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                initImpl();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                destroyImpl();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from a deep-link or outside app; the flag keeps the
        // current page from being reloaded then.
        if (!urlLoaded) {
            handleResumeIntent(getIntent());
        }
    }
}
