/*
 * Checks that the game's analytics hooks reach every recorder: the Singular, Matomo Tracker and
 * EvsaNor call lists and the platform server's event records. The static recorders are cleared
 * before each test, while the server's records belong to this test's own server. A test waits for
 * server records by event name, since they arrive asynchronously, and checks the local recorders
 * at once.
 */
package com.x.wasteland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsanor.sdk.EvsaNor;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.IPublishChannelExt;
import com.selranex.zombie.ShadowNative;
import com.singular.sdk.Singular;

import games.h365.sdk.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matomo.sdk.Tracker;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final PlatformServer server = new PlatformServer();

    public AnalyticsTest() throws Exception {
    }

    @Before
    public void reset() {
        ShadowNative.reset();
        Singular.calls.clear();
        Tracker.events.clear();
        EvsaNor.calls.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    private long records(String eventName) {
        // Counts the server's event records whose eventName matches.
        return server.eventRecords.stream().filter(r -> eventName.equals(r.optString("eventName"))).count();
    }

    private void awaitRecords(String eventName, int count) {
        AppStart.await(count + " " + eventName + " record(s)", () -> records(eventName) == count);
    }

    private static boolean tracked(String action) {
        // Tracked actions are recorded under the ActivityTracking category, so matching on the
        // prefix ignores what follows the action.
        return Tracker.events.stream().anyMatch(e -> e.startsWith("ActivityTracking/" + action + "/"));
    }

    @Test
    public void roleHooksAndStartEvents() throws Exception {
        AppStart.launch(server);
        awaitRecords("gameInstall", 1);
        assertTrue(tracked("gameInstall"));
        PlatformLoginTest.login("alice");
        IPublishChannelExt ext = GameContext.getGamePublisherExt();

        ext.onRoleRegistered();
        assertTrue(Singular.calls.contains("event Registration [registration_method, H365]"));
        assertTrue(tracked("gameRegister"));
        awaitRecords("gameRegister", 1);

        ext.onRoleLoggedInSucceeded("s12", "acc-77", "Rook");
        assertTrue(EvsaNor.calls.contains("setUser acc-77"));
        assertTrue(EvsaNor.calls.contains("setName " + server.user("alice").uuid));
        assertTrue(EvsaNor.calls.contains("setServer s12"));
        assertTrue(Singular.calls.contains("event Login"));
        awaitRecords("gameLogin", 1);
        JSONObject eventData = new JSONObject(server.eventRecords.stream()
                .filter(r -> "gameLogin".equals(r.optString("eventName"))).findFirst().get().getString("eventData"));
        assertEquals(server.user("alice").userSn, eventData.getString("usersn"));

        ext.onMainCityLevelChanged(9);
        assertTrue(EvsaNor.calls.contains("setLevel 9"));

        // A later start in the same app data is a game start (the login made one), not an install.
        AppStart.launch(server);
        // Two gameStart records are expected, one from the login and one from this launch, while
        // the install record stays at one.
        awaitRecords("gameStart", 2);
        assertEquals(1, records("gameInstall"));
    }
}
