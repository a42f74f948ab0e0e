/*
 * Robolectric tests of the SDK's floating ball menu inside WasteLandActivity, run against a local
 * PlatformServer. They cover the ball's size and placement, the balance refresh, the pages that
 * each menu item opens with their language, user id and token header, the login tip, the
 * notification red dot and its overlay, the ads overlay, the reload of an overlay whose page never
 * reports DOM ready, and the SDK's language and mail calls. Each test starts the app with launch
 * and signs in through PlatformLoginTest.login. Menu items and the red dot are found by their view
 * tags, and pages are read from the WebViews that PlatformPages pulls out of started activities.
 */
package games.h365.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.ShadowNative;
import com.x.wasteland.AppStart;
import com.x.wasteland.PlatformLoginTest;
import com.x.wasteland.PlatformPages;
import com.x.wasteland.WasteLandActivity;

import games.h365.sdk.activity.MailActivity;
import games.h365.sdk.appbrowser.OverlayAppBrowser;
import games.h365.sdk.activity.OpenWebPageActivity;
import games.h365.sdk.floatballwidget.utils.DensityUtil;
import games.h365.sdk.mail.MailProvider;
import games.h365.sdk.util.WebViewController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FloatBallMenuTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server,
     * which stop shuts down afterwards.
     */
    private final PlatformServer server = new PlatformServer();
    private WasteLandActivity activity;

    /**
     * The throws clause is there for the server field's initializer: Java requires every
     * constructor to declare the checked exceptions that instance initializers can throw.
     */
    public FloatBallMenuTest() throws Exception {
    }

    @Before
    public void reset() {
        // ShadowNative keeps static state, including the platformToken that the tests compare
        // headers against, so it is cleared before every test.
        ShadowNative.reset();
    }

    @After
    public void stop() {
        // In ballShowsAndTapRefreshesBalance this runs a second time, because that test already
        // stopped the server itself.
        server.stop();
    }

    private void launch() {
        // May be called twice in one test (see the ads test); the field then holds the newer
        // activity.
        activity = AppStart.launch(server).get();
        // Waits until the ball is shown, not just until it exists, because taps on a hidden view
        // are refused by checkedPerformClick.
        AppStart.await("the float ball", () -> AppStart.floatBall(activity) != null && AppStart.floatBall(activity).isShown());
    }

    private View view(String tag) {
        // Searches the whole window by tag. It gives null when no view has the tag, and callers
        // use the result without checking.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private void tapItem(int position) {
        // Item views are shown only while the menu is open, so the ball is tapped first when the
        // item is hidden.
        if (!view("h365_float_ball_item_" + position).isShown()) {
            AppStart.floatBall(activity).performClick();
        }
        // Robolectric's checkedPerformClick throws unless the view is shown and enabled, so a
        // closed menu fails here instead of the tap being lost.
        assertTrue(shadowOf(view("h365_float_ball_item_" + position)).checkedPerformClick());
        // The condition is always true, so this returns on its first check.
        AppStart.await("the tap's work", () -> true);
    }

    private String text(String tag) {
        // Casts to TextView, so the tag must name a text view, such as an item label or the red
        // dot.
        return ((TextView) view(tag)).getText().toString();
    }

    /** The page that a menu item opened, as its WebView loads it. */
    private static WebView openedPage() {
        // OpenWebPageActivity has to be set up before the WebViewController intent is taken, since
        // the two are queued in that order.
        Robolectric.buildActivity(OpenWebPageActivity.class, PlatformPages.nextStarted(OpenWebPageActivity.class)).setup();
        return PlatformPages.webViewOf(PlatformPages.nextStarted(WebViewController.class));
    }

    private static WebView overlayPage(AlertDialog dialog) {
        // The overlay's content view is cast to WebView; a dialog showing anything else fails here
        // with a ClassCastException.
        return (WebView) shadowOf(dialog).getView();
    }

    @Test
    public void ballShowsAndTapRefreshesBalance() throws Exception {
        launch();
        View ball = AppStart.floatBall(activity);
        // The ball is 50 dp wide, converted to pixels for the test device's density.
        assertEquals(DensityUtil.dip2px(activity, 50), ball.getLayoutParams().width);
        // The gravity is read from the ball's parent container, which pins it to the bottom-left
        // corner.
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) ((View) ball.getParent()).getLayoutParams()).gravity);

        PlatformLoginTest.login("dave");
        server.user("dave").freeCoins = 30;
        server.user("dave").paidCoins = 70;
        // Opening the menu fetches the user, and item 0 shows free plus paid coins: 30 + 70 = 100.
        ball.performClick();
        AppStart.await("the balance", () -> text("h365_float_ball_item_0").equals("100"));
        assertTrue(server.requests.contains("GET /api/v1/user"));

        server.stop();
        // Two clicks close the menu and open it again; the reopening refresh then fails against
        // the stopped server, and the balance reads 0.
        ball.performClick();
        ball.performClick();
        AppStart.await("the failed refresh", () -> text("h365_float_ball_item_0").equals("0"));
    }

    @Test
    public void menuItemsOpenTheirPages() throws Exception {
        // FAQ has a URL only for vi-VN, the language the pages are opened in (see the language
        // assertion below), so item 4 loads it.
        server.sdkConfigExtras.put("faqPageUrls", new JSONObject().put("vi-VN", server.base() + "/faq/vi"));
        // The notice URL exists only for en-US, so the vi-VN notice page falls back to the default
        // checked at the end.
        server.sdkConfigExtras.put("noticePageUrls", new JSONObject().put("en-US", server.base() + "/notice/en"));
        launch();
        PlatformLoginTest.login("erin");
        // Expected path for each item position; 0 and 6 are null because the loop only taps 1 to
        // 5. The trailing ? makes the prefix check demand that the path ends there and a query
        // follows.
        String[] pages = {null, "/top-up?", "/purchase/history?", "/forgot-password?", "/faq/vi?", "/live-chat?", null};
        String url = null;
        for (int position = 1; position <= 5; position++) {
            tapItem(position);
            WebView page = openedPage();
            url = shadowOf(page).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.base() + pages[position]));
            assertEquals("vi-VN", Uri.parse(url).getQueryParameter("language"));
            // Only top-up, purchase history and live chat carry the serviceToken header; password
            // reset and FAQ must carry none.
            boolean withToken = position == 1 || position == 2 || position == 5;
            Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
            // Robolectric gives null headers for a plain loadUrl, which counts here the same as a
            // missing serviceToken.
            assertEquals(withToken ? ShadowNative.platformToken : null, headers == null ? null : headers.get("serviceToken"));
        }
        // url still holds the last page, live chat (position 5), whose query must name the user's
        // uuid.
        assertEquals(server.user("erin").uuid, Uri.parse(url).getQueryParameter("userId"));

        // The notice page for a language without its own URL is the default one.
        tapItem(6);
        assertTrue(shadowOf(openedPage()).getLastLoadedUrl().startsWith("https://www.vendor.example/billboard?"));
    }

    @Test
    public void loginTipAndNotificationRedDot() throws Exception {
        launch();
        String tip = activity.getString(R.string.need_login_tips_msg);
        // Before login, items 0 to 2 each show the login tip instead of opening anything; each
        // dialog is dismissed before the next tap.
        for (int position = 0; position <= 2; position++) {
            tapItem(position);
            assertEquals(tip, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }

        server.register("fay").unread = 2;
        PlatformLoginTest.login("fay");
        // Logging in with two unread notices both shows the red dot with the count and opens the
        // notification overlay, read on the next line.
        AppStart.await("the red dot", () -> view("h365_float_ball_red_dot").isShown() && text("h365_float_ball_red_dot").equals("2"));
        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        WebView notices = overlayPage(overlay);
        assertTrue(shadowOf(notices).getLastLoadedUrl().startsWith(server.base() + "/notification?"));
        assertEquals(ShadowNative.platformToken, shadowOf(notices).getLastAdditionalHttpHeaders().get("serviceToken"));

        server.user("fay").unread = 1;
        // The neutral button makes the overlay fetch the count again, which now returns 1 from the
        // server.
        overlay.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppStart.await("the refreshed count", () -> text("h365_float_ball_red_dot").equals("1"));
        // The latest dialog is still the same one, so the refresh did not open a second overlay.
        assertEquals(overlay, ShadowAlertDialog.getLatestAlertDialog());

        // A quit from the native side logs the player out, which hides the red dot.
        CppCallJava.doPlatformQuit();
        AppStart.await("the logout", () -> !view("h365_float_ball_red_dot").isShown());
        // After logout, item 7 gives the login tip again.
        tapItem(7);
        assertEquals(tip, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void adsOverlayOpensAtStartWithStoredToken() throws Exception {
        server.sdkConfigExtras.put("adsOn", true);
        launch();
        // On the first launch no token is stored yet, so no ads overlay opens even though ads are
        // on.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        PlatformLoginTest.login("gus");

        // The second launch finds the token that the login above stored, and the ads overlay opens
        // on its own.
        launch();
        AppStart.await("the ads overlay", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Uri ads = Uri.parse(shadowOf(overlayPage(ShadowAlertDialog.getLatestAlertDialog())).getLastLoadedUrl());
        // Compares the URL without its query, then checks the serviceId parameter separately.
        assertEquals(server.base() + "/ads", ads.getScheme() + "://" + ads.getAuthority() + ads.getPath());
        assertEquals("wasteland-service", ads.getQueryParameter("serviceId"));
    }

    @Test
    public void overlayStillWaitingForItsPageLoadsItAgain() {
        launch();
        OverlayAppBrowser browser = new OverlayAppBrowser(activity, false, true);
        browser.launchUrl(Uri.parse(server.base() + "/ads"));
        // Read by reflection from the browser's private webView field, before and after the wait.
        WebView first = ReflectionHelpers.getField(browser, "webView");
        // Three seconds on, the page has not reported DOM ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WebView second = ReflectionHelpers.getField(browser, "webView");
        // The browser builds a new WebView for the second load; it does not reload the first one.
        assertNotSame(first, second);
        assertEquals(server.base() + "/ads", shadowOf(second).getLastLoadedUrl());
    }

    @Test
    public void languageAndMailToCustomerService() throws Exception {
        server.sdkConfigExtras.put("languages", new JSONObject().put("en", "en-US"));
        launch();
        H365SDK sdk = ReflectionHelpers.getField(GameContext.getGamePublisher(), "sdk");
        // setLanguage changes the JVM-wide default locale, so the old one is restored in finally
        // for the tests that follow.
        Locale before = Locale.getDefault();
        try {
            sdk.setLanguage("en");
            assertEquals(new Locale("en", "US"), Locale.getDefault());
            assertEquals(new Locale("en", "US"), activity.getResources().getConfiguration().locale);
            // fr is not in the configured languages, so the default locale falls back to vi-VN.
            sdk.setLanguage("fr");
            assertEquals(new Locale("vi", "VN"), Locale.getDefault());
        } finally {
            Locale.setDefault(before);
        }

        // With zh-TW, the subject is the text asserted below, ending with the user id u1.
        new MailProvider().mailToCS(activity, "service@players.example", "u1", "zh-TW");
        Robolectric.buildActivity(MailActivity.class, PlatformPages.nextStarted(MailActivity.class)).setup();
        // Read without waiting, so MailActivity must have started the mail intent during its setup
        // on the line above.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@players.example", mail.getDataString());
        assertEquals("我的DEDE會員ID : u1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
