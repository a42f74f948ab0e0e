/*
 * Checks in-app payment through the H365 SDK against a local PlatformServer, with carol logged in
 * before each test. Setup also gives the publisher a payment callback URL and gives native a
 * product icon, which both end up in the order body. A successful pay creates an order on the
 * server and opens a PaymentActivity, whose WebView loads the transaction page. Failures end in
 * toasts and leave no order.
 */
package com.x.wasteland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;

import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.ShadowNative;

import games.h365.sdk.PlatformServer;
import games.h365.sdk.activity.PaymentActivity;
import games.h365.sdk.util.WebViewController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final PlatformServer server = new PlatformServer();

    public PaymentTest() throws Exception {
    }

    @Before
    public void login() throws Exception {
        ShadowNative.reset();
        AppStart.launch(server);
        PlatformLoginTest.login("carol");
        GameContext.getGamePublisherExt().setPaymentCallbackUrl("https://game.example/paid");
        ShadowNative.productIcon = "https://game.example/gem.png";
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void payCreatesOrderAndOpensPaymentPage() throws Exception {
        CppCallJava.pay("42", "gem1", "Gems", "order-1", "4.99");
        // The PaymentActivity intent is captured from the started activities and built by hand,
        // and building it starts the WebViewController that shows the page.
        ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class, PlatformPages.nextStarted(PaymentActivity.class)).setup();
        PaymentActivity activity = payment.get();
        WebView page = PlatformPages.webViewOf(PlatformPages.nextStarted(WebViewController.class));

        PlatformServer.Order order = server.orders.values().iterator().next();
        JSONObject item = order.body.getJSONObject("item");
        // The price string "4.99" is sent as a number, with a quantity of 1.
        assertEquals(4.99, item.getDouble("unitPrice"), 0);
        assertEquals(1, item.getInt("quantity"));
        assertEquals("https://game.example/gem.png", item.getString("imageUrl"));
        assertEquals("order-1", order.body.getString("orderId"));
        assertEquals("USD", order.body.getString("currency"));
        assertEquals("https://game.example/paid", order.body.getString("callbackUrl"));
        assertEquals("carol", order.user.name);

        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The page is the order's transaction path plus a query string carrying the Vietnamese
        // language tag and the user's uuid.
        assertTrue(url.toString().startsWith(server.base() + "/transaction/" + order.paymentId + "?"));
        assertEquals("vi-VN", url.getQueryParameter("language"));
        assertEquals(order.user.uuid, url.getQueryParameter("uuid"));
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertEquals(order.paymentId, headers.get("paymentId"));
        // The session token travels as a header, not in the URL.
        assertEquals(ShadowNative.platformToken, headers.get("serviceToken"));
        assertTrue(!order.paid && !activity.isFinishing());

        // Recreated while the page is open, it finishes instead of opening the page again.
        assertTrue(payment.recreate().get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void payFailuresAreToasted() {
        // A token the server does not know gives a 401, which is toasted with the status code.
        ShadowNative.platformToken = "expired";
        CppCallJava.pay("42", "gem1", "Gems", "order-2", "0.99");
        AppStart.await("401 toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith("Failed to pay, statusCode=401, ex="));

        // With the server stopped, the callback gets empty data and the JSON parse failure is
        // toasted.
        server.stop();
        CppCallJava.pay("42", "gem1", "Gems", "order-3", "0.99");
        AppStart.await("no answer", () -> "Failed to parse JSON in sdk.pay callback, data= ".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed call left an order on the server.
        assertTrue(server.orders.isEmpty());
    }
}
