/*
 * Checks that HttpClient reports an error status that comes with no body as an error. It serves a
 * bare 503 from a JDK HttpServer on the loopback address and expects the callback to get that
 * status code and an exception message that mentions it.
 */
package games.h365.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.x.wasteland.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void errorStatusWithoutBodyIsAnError() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the request URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the headers with no response body at all.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            AtomicReference<HttpResult> answer = new AtomicReference<>();
            // The answer arrives through a callback, so the AtomicReference carries it to the test
            // thread, which waits for it.
            new HttpClient().get(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/config"), answer::set);
            AppStart.await("the answer", () -> answer.get() != null);
            assertEquals(503, answer.get().statusCode);
            assertTrue(answer.get().exception, answer.get().exception.contains("503"));
        } finally {
            // Stops at once; 0 gives open exchanges no time to finish.
            server.stop(0);
        }
    }
}
