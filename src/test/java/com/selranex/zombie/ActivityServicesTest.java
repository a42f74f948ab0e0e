/*
 * Robolectric tests that drive the game's static CppCallJava calls against a freshly launched
 * WasteLandActivity and check what they visibly do: clipboard, started intents, toasts,
 * orientation, system UI flags, dialogs and memory purges. Each test starts a local
 * PlatformServer, resets ShadowNative and launches through AppStart; the server is stopped
 * afterwards. Calls whose work is posted to the main thread are followed by idling the main looper
 * before anything is asserted.
 */
package com.selranex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.selranex.zombie.util.Utils;
import com.x.wasteland.AppStart;
import com.x.wasteland.WasteLandActivity;
import com.x.wasteland.WasteLandApplication;

import games.h365.sdk.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityServicesTest {
    /**
     * The three flags that hiding the bars must set; tests mask the visibility with them so other
     * bits do not matter.
     */
    private static final int HIDDEN_BARS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private final PlatformServer server = new PlatformServer();
    private WasteLandActivity activity;
    private ShadowActivity shadow;

    public ActivityServicesTest() throws Exception {
    }

    @Before
    public void launch() {
        ShadowNative.reset();
        activity = AppStart.launch(server).get();
        shadow = shadowOf(activity);
        // Drops the intents started during launch, so getNextStartedActivity later sees only
        // intents the test itself caused.
        shadow.clearNextStartedActivities();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Pops the next started intent, so calls in a row check intents in the order they were
     * started; with no intent left the dereference fails the test.
     */
    private void assertOpened(String url) {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private int systemUi() {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    @Test
    public void activityServices() {
        CppCallJava.copyTextToPasteBoard("invite-42");
        // The looper is idled so a copy posted to the main thread has run before the clipboard is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        CppCallJava.gotoMarket("market://details?id=com.hotgames.h365.vn");
        assertOpened("market://details?id=com.hotgames.h365.vn");
        Utils.openURL("https://news.example/");
        assertOpened("https://news.example/");
        // Null targets start nothing, which the null from getNextStartedActivity shows, as both
        // earlier intents were already consumed.
        CppCallJava.gotoMarket(null);
        Utils.openURL(null);
        assertNull(shadow.getNextStartedActivity());

        CppCallJava.showToast("saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        CppCallJava.showPlatformMessage("maintenance");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("maintenance", ShadowToast.getTextOfLatestToast());
        // The app is not debuggable, so debugToast shows nothing.
        activity.debugToast("debug only");
        shadowOf(Looper.getMainLooper()).idle();
        // Two toasts so far, "saved" and "maintenance"; the count staying at 2 shows debugToast
        // added none.
        assertEquals(2, ShadowToast.shownToastCount());

        // With landscape qualifiers and no requested orientation, forcePortrait must still end at
        // portrait.
        RuntimeEnvironment.setQualifiers("+land");
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        activity.forcePortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        activity.setEnableVirtualButton(true);
        // Visibility is zeroed first so the assertion proves the flags come from
        // hideVirtualButtonAndNavigationBar and not from launch.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        activity.hideVirtualButtonAndNavigationBar();
        assertEquals(HIDDEN_BARS, systemUi() & HIDDEN_BARS);
        // The loader handed to native code is the activity's own class loader.
        assertSame(activity.getClassLoader(), activity.getJniClassLoader());

        CppCallJava.finishGame();
        // finishGame ends the activity, which is left finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forumDialogAndCustomerService() {
        CppCallJava.openForum();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String[] urls = {"https://facebook.example/studio", "https://facebook.example/groups/studio",
                "https://instagram.example/studio/", "https://twitter.example/studio"};
        int[] buttons = {R.id.menuButton0, R.id.menuButton1, R.id.menuButton2, R.id.menuButton3};
        // Each of the four menu buttons opens its own address; the loop pairs urls[i] with
        // buttons[i], so the order of both arrays must match.
        for (int i = 0; i < buttons.length; i++) {
            dialog.findViewById(buttons[i]).performClick();
            assertOpened(urls[i]);
        }

        // Cancelling hides the bars again.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HIDDEN_BARS, systemUi() & HIDDEN_BARS);

        CppCallJava.openCustomerService();
        shadowOf(Looper.getMainLooper()).idle();
        // Customer service opens its address directly, with no dialog in between.
        assertOpened("https://support.example/help");

        CppCallJava.openBuildingLink();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog building = ShadowDialog.getLatestDialog();
        // openBuildingLink shows a second, separate dialog whose first button has its own label.
        assertTrue(building != dialog && building.isShowing());
        assertEquals("Facebook", ((Button) building.findViewById(R.id.menuButton0)).getText().toString());
    }

    @Test
    public void memoryPressurePurgesOnceNativeIsReady() {
        WasteLandApplication app = (WasteLandApplication) activity.getApplication();
        // While the native library is not ready, both memory callbacks purge nothing, so the count
        // stays 0.
        GameContext.setNativeLibraryReady(false);
        app.onLowMemory();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(0, ShadowNative.purgeCount);

        GameContext.setNativeLibraryReady(true);
        app.onLowMemory();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // Once ready, each of the two callbacks purges once, giving 2.
        assertEquals(2, ShadowNative.purgeCount);
    }
}
