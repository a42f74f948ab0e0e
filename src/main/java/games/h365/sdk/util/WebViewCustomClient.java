/*
 * Decides for each link whether the WebView loads it or the app hands it off. App deep links go to
 * the deep-link helper. File and javascript URLs load in place, and so do http and https unless
 * isOpenBrowserFromUrl is set. Everything else, including browser:-prefixed URLs with the prefix
 * removed, opens through an ACTION_VIEW intent.
 */
package games.h365.sdk.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
 * The WebViewCustomClient handles deep links and external links.
 */
public class WebViewCustomClient extends WebViewClient {
    private static final String TAG = "WebViewCustomClient";
    private WebViewDeepLinkHelper webViewDeepLinkHelper;
    private String browserUrlScheme = "browser:";
    /**
     * When true, http and https links also open in an outside app instead of in the WebView.
     */
    private boolean isOpenBrowserFromUrl = false;

    public WebViewCustomClient(WebViewDeepLinkHelper webViewDeepLinkHelper, boolean isOpenBrowserFromUrl) {
        this.webViewDeepLinkHelper = webViewDeepLinkHelper;
        this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 遊戲頁面
        // Deep Link 連結到應用程式 activity 界面(not web)
        if (webViewDeepLinkHelper.isDeepLink(url)) {
            webViewDeepLinkHelper.handleDeepLink(url);
            return true;
        }
        // 內嵌網頁是 WebView 來讀取
        if (url.startsWith("file://") || url.startsWith("javascript:")) {
            return false;
        }
        // 若強制以外部瀏覽器開啟則使用 browser:開頭
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (!isOpenBrowserFromUrl) {
                return false;
            }
        }
        else if (url.startsWith(browserUrlScheme)) {
            // Example: "browser:" followed by an https address loses the prefix, and the remaining
            // https URL is sent to an outside app.
            url = url.substring(browserUrlScheme.length());
        }

        // 其它 scheme 如 : mailto/whatsapp/... 交由其它第三方應用程式開啟
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.getContext().getPackageManager();

        // 避免用戶沒有下載第三方應用程式(如 whatsapp...)，造成開啟失敗的閃退
        try {
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Exception in open URL by 3rd app : " + e.getMessage());
        }

        // true tells the WebView not to load the URL itself, even when no app could take the
        // intent.
        return true;
    }
}
