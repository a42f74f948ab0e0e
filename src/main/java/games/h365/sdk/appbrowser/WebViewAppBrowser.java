/*
 * Shows URLs through WebViewController.loadURL, passing the activity, the URI and, where given,
 * the headers Bundle. It holds no view of its own, so destroy has nothing to release.
 */
package games.h365.sdk.appbrowser;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import games.h365.sdk.util.WebViewController;

public class WebViewAppBrowser implements AppBrowser {
    private static String TAG = "WebViewAppBrowser";
    private Activity activity;

    public WebViewAppBrowser(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void launchUrl(Uri uri) {
        WebViewController.loadURL(activity, uri);
    }

    @Override
    public void launchUrl(Uri uri, Bundle httpHeaders) {
        WebViewController.loadURL(activity, uri, httpHeaders);
    }
}
