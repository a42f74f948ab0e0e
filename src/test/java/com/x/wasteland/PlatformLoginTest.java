/*
 * Checks the H365 platform login and logout that native asks for through CppCallJava against a
 * local PlatformServer. A login opens the SDK's login page, signs in and follows the deep link the
 * page returns, after which native holds a token and a uid. The stored token lets later logins
 * skip the page. The tests also cover a login asked for while a logout runs, saved domain configs
 * whose URLs give no config, and links or tokens that fail.
 */
package com.x.wasteland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.ShadowNative;

import games.h365.sdk.PlatformServer;
import games.h365.sdk.util.PreferenceStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {
    /**
     * The preference key the SDK stores the token under; storedToken reads it back and gets null
     * once logged out.
     */
    private static final String TOKEN_KEY = "games.h365.sdk.auth.TOKEN";
    private final PlatformServer server = new PlatformServer();

    public PlatformLoginTest() throws Exception {
    }

    @Before
    public void launch() {
        ShadowNative.reset();
        AppStart.launch(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String storedToken() {
        return new PreferenceStorage(RuntimeEnvironment.getApplication()).retrieveString(TOKEN_KEY);
    }

    private static void awaitToast(String text) {
        AppStart.await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Shared with the analytics and payment tests as their login step. It returns once native has
     * a uid, which is set only by a successful login.
     */
    public static void login(String user) throws Exception {
        CppCallJava.doPlatformLogin();
        PlatformPages pages = PlatformPages.openLogin();
        pages.follow(pages.signIn(user, "secret"));
        AppStart.await("token and uid handed to native", () -> ShadowNative.platformUid != null);
    }

    @Test
    public void loginHandsTokenAndUuidToNative() throws Exception {
        // Before any login, native is told a platform login is needed.
        assertTrue(CppCallJava.needPlatformLogin());
        login("alice");

        assertEquals(storedToken(), ShadowNative.platformToken);
        assertEquals(server.user("alice").uuid, ShadowNative.platformUid);
        assertTrue(GameContext.getGamePublisherExt().hasLoggedIn());
        // The login checked the platform's readiness on the way.
        assertTrue(server.requests.contains("GET /readiness"));

        // With the token stored, the next login succeeds without the page.
        ShadowNative.reset();
        CppCallJava.doPlatformLogin();
        AppStart.await("login with the stored token", () -> ShadowNative.platformUid != null);
        // The stored token is enough: native gets a uid and no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginAskedDuringLogoutRunsAfterIt() throws Exception {
        login("bob");
        String oldToken = storedToken();

        // Login is asked for while the logout is still running.
        CppCallJava.doPlatformQuit();
        CppCallJava.doPlatformLogin();

        PlatformPages pages = PlatformPages.openLogin();
        // The login page opens only after the logout request has gone out and the token is
        // cleared.
        assertTrue(server.requests.contains("POST /api/v1/user/logout"));
        assertNull(storedToken());
        assertFalse(GameContext.getGamePublisherExt().hasLoggedIn());
        pages.follow(pages.signIn("bob", "secret"));
        // A new token proves a fresh login, not a reuse of the old one.
        AppStart.await("the new login", () -> !oldToken.equals(ShadowNative.platformToken));
        assertEquals(server.user("bob").uuid, ShadowNative.platformUid);
    }

    @Test
    public void domainConfigUrlsThatGiveNoConfigAreSkippedAndNotSaved() {
        // A saved config, due for a refresh, whose config urls answer with a page, with a JSON
        // object that is no domain config, and with an error.
        String saved = "{\"configUrls\":[\"" + server.base() + "/maintenance.html\",\"" + server.sdkConfigUrl()
                + "\",\"" + server.base() + "/api/gone\"],\"loginUrls\":[],\"apiDomains\":[]}";
        SharedPreferences domains = RuntimeEnvironment.getApplication().getSharedPreferences("H365DomainSettings", Context.MODE_PRIVATE);
        domains.edit().putString("H365DomainSettings_saved_domain_config", saved).commit();

        CppCallJava.doPlatformLogin();
        // The last URL being requested shows the first two were skipped rather than ending the
        // refresh.
        AppStart.await("every config url tried", () -> server.requests.contains("GET /api/gone"));
        // None of the answers replaced the saved config.
        assertEquals(saved, domains.getString("H365DomainSettings_saved_domain_config", null));
    }

    @Test
    public void loginAndLogoutFailures() throws Exception {
        CppCallJava.doPlatformQuit();
        // A logout with no stored token fails at once with this toast.
        awaitToast("Failed to logout [token is null or empty]");

        CppCallJava.doPlatformLogin();
        PlatformPages pages = PlatformPages.openLogin();
        // The app's auth deep link with no token in it.
        String noToken = "dede://dede.game/" + RuntimeEnvironment.getApplication().getPackageName() + "/auth";
        pages.follow(noToken);
        awaitToast("Failed to login [The authentication is invalid.]");
        // The same link again, with no login waiting for it, is dropped.
        pages.follow(noToken);

        // Coming back from the page without a deep link starts a new login.
        CppCallJava.doPlatformLogin();
        pages = PlatformPages.openLogin();
        // Pausing and resuming the login page without a deep link opens a fresh login page.
        pages.auth.pause().resume();
        pages = PlatformPages.openLogin();

        // A token that the platform never issued fails validation: a toast, and a new login.
        pages.follow(Uri.parse(pages.loadedUrl()).getQueryParameter("callback") + "?token=forged");
        AppStart.await("validation failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to validate login, ex: "));
        // A failed validation hands no token to native.
        assertNull(ShadowNative.platformToken);
    }
}
