/*
 * Drives the SDK's sign-in in a Robolectric test from both sides. nextStarted takes, in order, the
 * intents the app queued with the shadow application and builds the activities they name; signIn
 * talks HTTP to the server behind the loaded login page. openLogin must run first, because it
 * fills auth and webView, which signIn and follow both read. The sequence is openLogin, then
 * signIn, then follow with the Location that signIn returned; that carries the result back into
 * the same AuthenticationActivity.
 */
package com.x.wasteland;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.activity.DeepLinkActivity;
import games.h365.sdk.util.WebViewController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Plays Android and the player for the SDK's pages: starts the activities that the app asked
 * for, and signs in on the platform stand-in's login page.
 */
public class PlatformPages {
    /**
     * Kept so that follow can hand the returning intent to this same activity instead of building
     * a new one.
     */
    ActivityController<AuthenticationActivity> auth;
    /**
     * Pulled out of the WebViewController that openLogin built; signIn reads what it loaded, and
     * follow drives its WebViewClient.
     */
    WebView webView;

    /** Pops the next activity that the app asked Android to start, checking its class. */
    public static Intent nextStarted(Class<?> activityClass) {
        // Waits with peek rather than get, so the intent stays queued until the next line takes
        // it.
        AppStart.await("start of " + activityClass.getSimpleName(),
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Intents come out in the order they were started. If another activity was started first,
        // this assertion fails rather than skipping it.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the login page that the SDK asked for, in its WebViewController. */
    static PlatformPages openLogin() {
        PlatformPages pages = new PlatformPages();
        // The AuthenticationActivity intent is taken before the WebViewController one, so it must
        // have been queued first.
        pages.auth = Robolectric.buildActivity(AuthenticationActivity.class, nextStarted(AuthenticationActivity.class)).setup();
        pages.webView = webViewOf(nextStarted(WebViewController.class));
        return pages;
    }

    public static WebView webViewOf(Intent intent) {
        WebViewController controller = Robolectric.buildActivity(WebViewController.class, intent).setup().get();
        // Reads the controller's private webView field by name, so renaming that field breaks
        // every caller.
        return ReflectionHelpers.getField(controller, "webView");
    }

    String loadedUrl() {
        // Robolectric only records the URL passed to loadUrl; no page is fetched or rendered,
        // which is why signIn fetches it itself.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Signs in on the loaded page as the player would; gives where the page redirects to. */
    String signIn(String user, String password) throws IOException {
        Uri page = Uri.parse(loadedUrl());
        // Confirms that the server really serves the page the SDK asked for; the body is not read.
        assertEquals(200, ((HttpURLConnection) new URL(loadedUrl()).openConnection()).getResponseCode());
        // Posts to /login on the page's own scheme, host and port; the page's path and query are
        // dropped.
        HttpURLConnection post = (HttpURLConnection) new URL(page.getScheme() + "://" + page.getAuthority() + "/login").openConnection();
        // Redirects are not followed, so that the 302 itself and its Location header can be read.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The page URL must carry a callback parameter, or the encode call gets null. Only the
            // callback is URL-encoded; user and password go in as given, so a name containing & or
            // = would change the form's fields.
            out.write(("username=" + user + "&password=" + password + "&callback="
                    + URLEncoder.encode(page.getQueryParameter("callback"), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** The page sends the WebView to the deep link; Android brings it back to the SDK. */
    void follow(String deepLink) {
        // Calls the WebView's client directly, as if the page had navigated to the deep link; the
        // result is not checked. The next line expects the client to have started
        // DeepLinkActivity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, deepLink);
        // Only created, not set up; creating it is enough for it to queue the
        // AuthenticationActivity intent taken on the next line.
        Robolectric.buildActivity(DeepLinkActivity.class, nextStarted(DeepLinkActivity.class)).create();
        // Mirrors how Android delivers an intent to an activity that is already running: paused,
        // given the new intent, then resumed.
        auth.pause().newIntent(nextStarted(AuthenticationActivity.class)).resume();
    }
}
