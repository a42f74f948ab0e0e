/*
 * Every public method starts from pageUri, which adds the shared query, may then append a path or
 * more parameters, and hands the built Uri to one of two openers. openPage routes through
 * OpenWebPageActivity with an optional token, while the notification and ads pages go to an
 * overlay browser from AppBrowserHelper. The class keeps no state between calls.
 */
package games.h365.sdk.webpage;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import games.h365.sdk.CloseCallback;
import games.h365.sdk.R;
import games.h365.sdk.activity.OpenWebPageActivity;
import games.h365.sdk.appbrowser.AppBrowserHelper;

/**
 * Builds the URLs of the float ball menu's pages and the ads page from the values its caller
 * passes, and opens them: pages through OpenWebPageActivity, which sends the serviceToken header
 * when a token is given; the notification and ads pages as overlays on the game's activity.
 */
public class WebPageProvider {
    private static final String TAG = "WebPageProvider";
    private static final String HEADER_KEY_SERVICE_TOKEN = "serviceToken";
    private static final String FORGOT_PASSWORD_PATH = "forgot-password";
    private static final String LIVE_CHAT_PATH = "live-chat";

    public void openTopUpHCoinsPage(Activity activity, String url, String serviceToken, String channel, String languageCode) {
        Uri uri = pageUri(activity, url, channel, languageCode).build();
        openPage(activity, uri, serviceToken);
    }

    /**
     * Passes no channel, so the transaction record page never carries utm_source or utm_medium.
     */
    public void openTransactionRecordPage(Activity activity, String url, String serviceToken, String languageCode) {
        Uri uri = pageUri(activity, url, null, languageCode).build();
        openPage(activity, uri, serviceToken);
    }

    /**
     * The page is the forgot-password path on the web domain, e.g.
     * https://www.vendor.example/forgot-password.
     */
    public void openForgotPasswordPage(Activity activity, String domain, String channel, String languageCode) {
        // appendPath is called after the query is set, but Uri.Builder keeps path and query apart,
        // so the result is the domain, then /forgot-password, then the query; no token is sent.
        Uri uri = pageUri(activity, domain, channel, languageCode).appendPath(FORGOT_PASSWORD_PATH).build();
        openPage(activity, uri, null);
    }

    /**
     * The FAQ and notice pages take neither channel nor token, so only os, language and sdkVersion
     * are added.
     */
    public void openFAQPage(Activity activity, String url, String languageCode) {
        Uri uri = pageUri(activity, url, null, languageCode).build();
        openPage(activity, uri, null);
    }

    /**
     * The page is the live-chat path under the web site URL. An empty userSn or userId (no login)
     * is left out; an empty token opens the page without the header.
     */
    public void openLiveChatPage(Activity activity, String webSiteUrl, String serviceId, String serviceToken, String userSn, String userId, String channel, String languageCode) {
        Uri.Builder builder = pageUri(activity, webSiteUrl, channel, languageCode).appendPath(LIVE_CHAT_PATH);
        // The three ids come after the shared query; e.g. with channel "web", language "en" and
        // serviceId "7" the query reads
        // utm_source=web&utm_medium=sdk&os=Android&language=en&sdkVersion=…&serviceId=7.
        appendIfPresent(builder, "serviceId", serviceId);
        appendIfPresent(builder, "userSn", userSn);
        appendIfPresent(builder, "userId", userId);
        openPage(activity, builder.build(), serviceToken);
    }

    public void openNoticePage(Activity activity, String url, String languageCode) {
        Uri uri = pageUri(activity, url, null, languageCode).build();
        openPage(activity, uri, null);
    }

    /**
     * Opens the page as an overlay with the token as the serviceToken header. callback fires when
     * the player closes the overlay.
     */
    public void openNotificationPage(Activity activity, String url, String serviceToken, String channel, String languageCode, CloseCallback callback) {
        Uri uri = pageUri(activity, url, channel, languageCode).build();
        Log.d(TAG, "open notification overlay : " + uri);
        Bundle headers = new Bundle();
        // Unlike openPage, this puts the header whatever the token holds, null or empty included.
        headers.putString(HEADER_KEY_SERVICE_TOKEN, serviceToken);
        AppBrowserHelper.getOverlayAppBrowser(activity, false, false, callback).launchUrl(uri, headers);
    }

    public void openAds(Activity activity, String url, String serviceId, String channel, String languageCode) {
        // The ads page keeps the shared query and adds serviceId last; it is launched with no
        // headers and no close callback.
        Uri.Builder builder = pageUri(activity, url, channel, languageCode);
        appendIfPresent(builder, "serviceId", serviceId);
        Uri uri = builder.build();
        Log.d(TAG, "open ads overlay : " + uri);
        AppBrowserHelper.getOverlayAppBrowser(activity, false, false).launchUrl(uri);
    }

    /**
     * The query every page gets: the channel as utm_source with utm_medium sdk when a channel is
     * given, then os, language and sdkVersion. appendQueryParameter encodes each value.
     */
    private Uri.Builder pageUri(Activity activity, String url, String channel, String languageCode) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // A null or empty channel skips both utm parameters, so they appear together or not at
        // all.
        if (channel != null && !channel.isEmpty()) {
            builder.appendQueryParameter("utm_source", channel)
                    .appendQueryParameter("utm_medium", "sdk");
        }
        // os is always added, and sdkVersion always comes last, taken from the version string
        // resource.
        builder.appendQueryParameter("os", "Android");
        appendIfPresent(builder, "language", languageCode);
        return builder.appendQueryParameter("sdkVersion", activity.getString(R.string.version));
    }

    /**
     * A null value would be written as the text "null", so null and empty values are left out.
     */
    private static void appendIfPresent(Uri.Builder builder, String key, String value) {
        if (value != null && !value.isEmpty())
            builder.appendQueryParameter(key, value);
    }

    private void openPage(Activity activity, Uri uri, String serviceToken) {
        Log.d(TAG, "open page : " + uri);
        OpenWebPageActivity.openWebPage(activity, uri, serviceToken);
    }
}
