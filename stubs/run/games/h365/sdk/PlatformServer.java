/*
 * Stand-in for the platform backend (sign-in, billing, config, profile, notices and event
 * records), a plain HTTP server on 127.0.0.1 (any free port) run in-process by the start command
 * and the tests. It answers from the request and from the tokens and orders it issued. Billing
 * answers unpaid: an order is only marked paid by a test's own call of markPaid.
 */
package games.h365.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class PlatformServer {

    public static class User {
        public final String name;
        public final String uuid = UUID.randomUUID().toString();
        public final String userSn;
        public int freeCoins = 0;
        public int paidCoins = 0;
        public int unread = 0;
        boolean isNew = true;

        User(String name, int serial) {
            this.name = name;
            this.userSn = "SN" + serial;
        }
    }

    public static class Order {
        public final String paymentId = UUID.randomUUID().toString();
        public final User user;
        public final JSONObject body;
        public volatile boolean paid = false;

        Order(User user, JSONObject body) {
            this.user = user;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final List<JSONObject> eventRecords = new CopyOnWriteArrayList<>();
    /** Every request, as "METHOD path?query". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Entries added to (or, with null, removed from) the SDK config that it serves. */
    public final Map<String, Object> sdkConfigExtras = new ConcurrentHashMap<>();

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:port, the API domain that the domain config names. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String domainConfigUrl() {
        return base() + "/domain-config.json";
    }

    public String sdkConfigUrl() {
        return base() + "/sdk-config.json";
    }

    public String eventRecordUrl() {
        return base() + "/api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    public User user(String name) {
        return users.get(name);
    }

    /** The player's account, made on first use (as the login page's sign-up would). */
    public User register(String name) {
        return users.computeIfAbsent(name, n -> new User(n, users.size() + 1));
    }

    public void markPaid(String paymentId) {
        orders.get(paymentId).paid = true;
    }

    /**
     * The login page's sign-in: a non-empty user name and a password give the callback deep link
     * with a token that this server issued; anything else gives null.
     */
    private String signIn(String userName, String password, String callback) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            return null;
        }
        User user = register(userName);
        boolean isNew = user.isNew;
        user.isNew = false;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return callback + "?token=" + token + "&newUserInService=" + isNew;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        String body = readBody(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        User user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        try {
            switch (path) {
                case "/domain-config.json":
                    send(exchange, 200, "{\"configUrls\":[\"" + domainConfigUrl() + "\"],\"loginUrls\":[\"" + base()
                            + "/login.html\"],\"apiDomains\":[\"" + base() + "\"]}");
                    return;
                case "/sdk-config.json":
                    send(exchange, 200, sdkConfig().toString());
                    return;
                case "/readiness":
                    send(exchange, 200, "OK");
                    return;
                case "/login":
                    Map<String, String> form = parse(body);
                    String location = signIn(form.get("username"), form.get("password"), form.get("callback"));
                    if (location == null) {
                        send(exchange, 400, "user name and password are required");
                    } else {
                        exchange.getResponseHeaders().set("Location", location);
                        send(exchange, 302, "");
                    }
                    return;
                case "/api/v1/cps/track":
                    eventRecords.add(new JSONObject(body));
                    send(exchange, 200, "{}");
                    return;
                case "/api/v1/user/get-user-info":
                case "/api/v1/user":
                case "/api/v1/user/logout":
                case "/api/v1/notification/unread/count":
                case "/api/v1/payment":
                    if (user == null) {
                        send(exchange, 401, "{\"message\":\"invalid token\"}");
                        return;
                    }
                    api(exchange, path, user, auth.substring(7), body);
                    return;
                default:
                    if (path.startsWith("/api/")) {
                        send(exchange, 404, "{\"message\":\"not found\"}");
                    } else {
                        page(exchange, path, query);
                    }
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"message\":\"" + e.getMessage().replace("\"", "'") + "\"}");
        }
    }

    private void api(HttpExchange exchange, String path, User user, String token, String body) throws IOException, JSONException {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/api/v1/user/get-user-info":
                data.put("uuid", user.uuid).put("userSn", user.userSn);
                break;
            case "/api/v1/user":
                data.put("userEmail", user.name + "@players.example").put("pictureUrl", "").put("userName", user.name)
                        .put("nickName", user.name).put("freeCoinAmt", user.freeCoins).put("paidCoinAmt", user.paidCoins);
                break;
            case "/api/v1/user/logout":
                tokens.remove(token);
                break;
            case "/api/v1/notification/unread/count":
                data.put("unread", user.unread);
                break;
            default:
                JSONObject request = new JSONObject(body);
                if (!request.has("item") || request.isNull("item")) {
                    send(exchange, 400, "{\"message\":\"item is required\"}");
                    return;
                }
                Order order = new Order(user, request);
                orders.put(order.paymentId, order);
                send(exchange, 201, new JSONObject().put("data", new JSONObject().put("paymentId", order.paymentId)
                        .put("transactionUrl", base() + "/transaction/" + order.paymentId)).toString());
                return;
        }
        send(exchange, 200, new JSONObject().put("data", data).toString());
    }

    private JSONObject sdkConfig() throws JSONException {
        JSONObject config = new JSONObject()
                .put("topUpPageUrl", base() + "/top-up")
                .put("transactionRecordPageUrl", base() + "/purchase/history")
                .put("notificationPageUrl", base() + "/notification")
                .put("webSiteUrl", base() + "/")
                .put("adsPageUrl", base() + "/ads")
                .put("contactUsEmail", "service@players.example")
                .put("adsOn", false);
        for (Map.Entry<String, Object> entry : sdkConfigExtras.entrySet()) {
            config.put(entry.getKey(), entry.getValue());
        }
        return config;
    }

    /** A plain page for whatever the SDK opens; a transaction page shows its order's state. */
    private void page(HttpExchange exchange, String path, String query) throws IOException {
        String content = "<p>" + path + "</p>";
        if (path.equals("/login.html")) {
            String callback = parse(query).get("callback");
            content = "<form method=\"post\" action=\"/login\"><input name=\"username\"><input name=\"password\" type=\"password\">"
                    + "<input type=\"hidden\" name=\"callback\" value=\"" + (callback == null ? "" : callback) + "\">"
                    + "<button>Sign in</button></form>";
        } else if (path.startsWith("/transaction/")) {
            Order order = orders.get(path.substring("/transaction/".length()));
            if (order == null) {
                send(exchange, 404, "no such order");
                return;
            }
            content = "<p>" + order.body.optJSONObject("item") + "</p><p>" + (order.paid ? "paid" : "unpaid") + "</p>";
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, "<html><body>" + content + "</body></html>");
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
