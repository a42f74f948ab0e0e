package games.h365.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.activity.DeepLinkActivity;

public class WebViewDeepLinkHelper {

    /**
     * The activity supplies the package name for the deep-link prefix and starts DeepLinkActivity.
     */
    private Activity activity;

    /*
     * @param activity The root activity.
     */
    public WebViewDeepLinkHelper(Activity activity) {
        this.activity = activity;
    }

    /*
     * Check whether the given URL is a deep link of this application
     * @param url The full URL.
     */
    boolean isDeepLink(String url) {
        return url.startsWith(DeepLinkHelper.getDeepLinkURL(this.activity));
    }

    /*
     * Open a deep link in DeepLinkActivity.
     * @param url The full URL.
     */
    void handleDeepLink(String url) {
        Uri uri = Uri.parse(url);
        // Explicit intent carrying the full URL as data, so DeepLinkActivity receives the path and
        // query unchanged.
        Intent callIntent = new Intent(this.activity, DeepLinkActivity.class);
        callIntent.setData(uri);
        activity.startActivity(callIntent);
    }
}
