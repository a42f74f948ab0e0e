/*
 * Drives the game's Net client against a local GameServer under Robolectric. It checks what
 * reaches the native side through ShadowNative notifications and through ShadowNet's recorded
 * responses and connect modes. Each test launches the app against a PlatformServer and clears both
 * shadows. Teardown disconnects, closes both servers and settles, so no reader thread or queued GL
 * work leaks into the next test. The helpers block through AppStart.await until a named
 * notification arrives, or until a response with a given cmd arrives, whose params map the tests
 * compare with plain strings, lists and maps.
 */
package com.selranex.zombie.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.selranex.zombie.GameContext;
import com.selranex.zombie.ShadowNative;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.x.wasteland.AppStart;

import games.h365.sdk.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    private final PlatformServer platform = new PlatformServer();
    private final GameServer server = new GameServer();

    /**
     * The throws clause lets the server field initialisers above throw checked exceptions.
     */
    public NetTest() throws Exception {
    }

    @Before
    public void launch() {
        // The shadows are cleared after the launch, so notifications raised while the app starts
        // never count in a test's assertions.
        AppStart.launch(platform);
        ShadowNative.reset();
        ShadowNet.reset();
    }

    @After
    public void stop() throws InterruptedException {
        // The client is dropped before the servers close, and settle then waits for its reader
        // thread to end and for the GL work it queued.
        Net.disconnect();
        server.close();
        platform.stop();
        settle();
    }

    /** Waits until no client reader thread is left, then for the GL work it queued. */
    private static void settle() throws InterruptedException {
        settle(0);
    }

    /**
     * Counts live threads named SFSReader until exactly readersLeft remain, then posts a latch
     * countdown to the GL thread and allows it five seconds to run. readersLeft is 1 where a
     * reconnected client must keep its own reader while the released connection's reader ends.
     */
    private static void settle(long readersLeft) throws InterruptedException {
        AppStart.await("the client's reader to end", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("SFSReader")).count() == readersLeft);
        CountDownLatch done = new CountDownLatch(1);
        GameContext.getGameActivity().runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private void connect() {
        // Returns only once native has heard NConnected, so callers can send or log in right away.
        Net.connect(server.getHost(), server.getPort(), "zone1", false);
        awaitNotification("NConnected");
    }

    private static void awaitNotification(String name) {
        AppStart.await(name, () -> ShadowNative.notifications.contains(name));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> awaitParams(String cmd) {
        AppStart.await("response " + cmd, () -> ShadowNet.responses.stream().anyMatch(r -> cmd.equals(r.get("cmd"))));
        return (Map<String, Object>) ShadowNet.responses.stream().filter(r -> cmd.equals(r.get("cmd")))
                .findFirst().get().get("params");
    }

    @Test
    public void connectReportsModeAndReconnectsToStoredAddress() {
        connect();
        assertEquals(List.of("socket"), ShadowNet.connectModes);
        assertTrue(Net.isConnected());

        Net.disconnect();
        ShadowNative.reset();
        Net.connect("", 0, "", false);
        awaitNotification("NConnected");
        assertTrue(Net.isConnected());
    }

    @Test
    public void connectFailures() throws Exception {
        // No network: no client is made and the native side hears of it at once.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half of the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Net.connect(server.getHost(), server.getPort(), "zone1", false);
        assertNull(Net.GetClient());
        // Asserted without waiting: with no active network the loss is reported synchronously and
        // no client exists.
        assertEquals(List.of("NConnectionLost"), ShadowNative.notifications);
        ShadowNative.notifications.clear();

        // A port nobody answers.
        shadowOf(cm).setActiveNetworkInfo(network);
        int closedPort;
        // Binding port 0 picks a free loopback port, and closing the socket right away leaves
        // nothing listening there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Net.connect(server.getHost(), closedPort, "zone1", false);
        awaitNotification("NConnectFailed");
        // A socket connect is still attempted before the failure is reported.
        assertEquals(List.of("socket"), ShadowNet.connectModes);
        assertFalse(Net.isConnected());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginSendsRegionAndDeviceInfoAndReportsTheAnswer() {
        connect();
        ISFSObject sfso = Net.getSFSObject();
        sfso.putUtfString("token", "t1");
        // Read before the login so the region sent can be compared with the device locale's
        // country.
        String country = GameContext.getGameActivity().getResources().getConfiguration().locale.getCountry();
        Net.login(sfso, "alice", "pw");
        Map<String, Object> params = awaitParams("login");
        assertEquals("alice", params.get("userName"));
        assertEquals("zone1", params.get("zone"));
        assertEquals("t1", params.get("token"));
        assertEquals(country, params.get("region"));
        assertEquals(Build.MODEL, ((Map<String, Object>) params.get("device_info")).get("model"));

        // Clears the first login's response so awaitParams below finds only the rejected one.
        ShadowNet.reset();
        Net.login(Net.getSFSObject(), "", "");
        params = awaitParams("login");
        assertEquals("Login failed: empty user name", params.get("errorMessage"));
        // The server's numeric error code arrives as its decimal string.
        assertEquals(String.valueOf(GameServer.ERROR_EMPTY_USER_NAME), params.get("errorCode"));
    }

    @Test
    public void sendReportsTheResponseConverted() {
        connect();
        ISFSObject inner = Net.getSFSObject();
        inner.putShort("n", (short) 3);
        ISFSArray array = Net.getSFSArray();
        array.addInt(3);
        array.addBool(true);
        array.addUtfString("a");
        array.addNull();
        array.addSFSObject(inner);
        Collection<Integer> ints = Net.getIntArray();
        Net.addToIntArray(ints, 1);
        Net.addToIntArray(ints, 2);
        ISFSObject params = Net.getSFSObject();
        params.putInt("i", 7);
        params.putLong("l", 1234567890123L);
        params.putDouble("d", 1.5);
        params.putBool("t", true);
        params.putBool("f", false);
        params.putUtfString("s", "text");
        params.putIntArray("ia", ints);
        params.putUtfStringArray("sa", List.of("x", "y"));
        params.putSFSObject("o", inner);
        params.putSFSArray("arr", array);
        params.putNull("z");

        Net.send("echo", params);
        assertEquals(Map.of("i", "7", "l", "1234567890123", "d", "1.5", "t", "1", "f", "0", "s", "text",
                "ia", List.of("1", "2"), "sa", List.of("x", "y"), "o", Map.of("n", "3"),
                "arr", List.of("3", "1", "a", Map.of("n", "3"))), awaitParams("echo"));
    }

    @Test
    public void logoutReportsLogout() {
        connect();
        Net.logout();
        // The logout response carries only an empty zoneName.
        assertEquals(Map.of("zoneName", ""), awaitParams("logout"));

        // Without a client there is nothing to log out of.
        Net.disconnect();
        // With no client, logout has to return without throwing.
        Net.logout();
    }

    @Test
    public void disconnectDropsTheClientSilently() throws InterruptedException {
        connect();
        Net.disconnect();
        assertNull(Net.GetClient());
        // Waits for the server side so the settle below covers the whole close before checking for
        // a loss notice.
        AppStart.await("the server to see the close", () -> server.getSessionCount() == 0);
        settle();
        // A deliberate disconnect must not report NConnectionLost to native.
        assertFalse(ShadowNative.notifications.contains("NConnectionLost"));
    }

    @Test
    public void serverChatReachesNativeAndDroppedConnectionIsAnError() {
        connect();
        Net.login(Net.getSFSObject(), "carol", "pw");
        awaitParams("login");
        ISFSObject data = Net.getSFSObject();
        data.putUtfString("from", "dave");
        // The public message comes back to the client as a push.chat response, with the data's
        // keys plus msg.
        assertEquals(1, server.sendPublicMessage("hello", data));
        assertEquals(Map.of("from", "dave", "msg", "hello"), awaitParams("push.chat"));

        assertTrue(server.drop("carol"));
        // A drop from the server side is reported as sfs_connect_error rather than
        // NConnectionLost.
        awaitNotification("sfs_connect_error");
        assertFalse(Net.isConnected());
    }

    @Test
    public void reconnectedClientIgnoresItsReleasedConnection() throws InterruptedException {
        connect();
        Net.login(Net.getSFSObject(), "erin", "pw");
        awaitParams("login");
        // As a failed send does: the SmartFox client is released, the Client kept for the next connect.
        Net.GetClient().releaseSfsClient();
        ShadowNative.reset();
        Net.connect("", 0, "", false);
        awaitNotification("NConnected");

        assertTrue(server.drop("erin"));
        // Waits until only the new connection's reader remains, so the old connection has finished
        // reacting to the drop.
        settle(1);
        // The drop of the released connection reaches native as nothing, and the new connection
        // stays up.
        assertEquals(List.of("NConnected"), ShadowNative.notifications);
        assertTrue(Net.isConnected());
    }

    @Test
    public void serverKickAndKilledConnectionAreLost() throws InterruptedException {
        connect();
        Net.login(Net.getSFSObject(), "bob", "pw");
        awaitParams("login");
        assertTrue(server.kick("bob", GameServer.REASON_KICK));
        awaitNotification("NConnectionLost");
        // A kick is reported as LoginKick before the connection loss, in that order after
        // NConnected.
        assertEquals(List.of("NConnected", "LoginKick", "NConnectionLost"), ShadowNative.notifications.subList(0, 3));
        assertFalse(Net.isConnected());

        settle();
        ShadowNative.reset();
        connect();
        // A locally killed connection reports a loss without LoginKick, and the Client object is
        // kept for a later connect.
        Net.killconnection();
        awaitNotification("NConnectionLost");
        assertFalse(ShadowNative.notifications.contains("LoginKick"));
        assertNotNull(Net.GetClient());
        assertFalse(Net.isConnected());
    }
}
