/*
 * Factory that picks an AppBrowser implementation. getAppBrowser returns a WebViewAppBrowser, and
 * both overlay variants return an OverlayAppBrowser with the two flags passed through. The
 * four-argument form also supplies a callback that runs when the overlay closes. Each call builds
 * a new instance.
 */
package games.h365.sdk.appbrowser;

import android.app.Activity;

import games.h365.sdk.CloseCallback;

public class AppBrowserHelper {

    public static AppBrowser getAppBrowser(Activity activity) {
        return new WebViewAppBrowser(activity);
    }

    public static AppBrowser getOverlayAppBrowser(Activity activity, boolean isOpenBrowserFromUrl, boolean isNeedDomContentLoaded) {
        return new OverlayAppBrowser(activity, isOpenBrowserFromUrl, isNeedDomContentLoaded);
    }

    public static AppBrowser getOverlayAppBrowser(Activity activity, boolean isOpenBrowserFromUrl, boolean isNeedDomContentLoaded, CloseCallback callBack) {
        return new OverlayAppBrowser(activity, isOpenBrowserFromUrl, isNeedDomContentLoaded, callBack);
    }
}
