/*
 * Checks that the launcher activity brings up the game and the publishing SDK. It covers both the
 * normal launch and a launch with the application's meta-data removed. The float ball appearing is
 * the sign that the SDK has loaded its config.
 */
package com.x.wasteland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.WindowManager;

import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.GameContext;

import games.h365.sdk.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final PlatformServer server = new PlatformServer();

    public LaunchTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void launcherStartsGameAndSdk() {
        // Wires the activity into GameContext, chooses the Ik365 publisher as both publisher and
        // extension, keeps the screen on and reports in_ik_h365_vn as the channel.
        WasteLandActivity activity = AppStart.launch(server).get();

        assertTrue(activity.getApplication() instanceof WasteLandApplication);
        assertSame(activity, GameContext.getGameActivity());
        assertTrue(GameContext.getGamePublisher() instanceof PublishChannelIk365);
        assertSame(GameContext.getGamePublisher(), GameContext.getGamePublisherExt());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("in_ik_h365_vn", CppCallJava.getPublishChannel());
        AppStart.await("the SDK config and the float ball", () -> AppStart.floatBall(activity) != null);
        // The float ball only appears after the SDK config has been fetched from the server.
        assertTrue(server.requests.contains("GET /sdk-config.json"));
    }

    @Test
    public void launcherStartsWithoutMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the meta-data must not stop the launch, so the activity is built straight from
        // the launch intent and only the float ball is awaited.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        WasteLandActivity activity = Robolectric.buildActivity(WasteLandActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

        AppStart.await("the float ball", () -> AppStart.floatBall(activity) != null);
    }
}
