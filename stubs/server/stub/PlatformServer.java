/*
 * Stand-in for the game's servers (not the real ones), run in-process by tests and the run:
 * - the DJ platform's sign-in and order service at IntefaceUrl's https addresses: accounts,
 *   sessions and orders kept in memory, replies in the JSON shape of
 *   com.caldatia.platform.content.response;
 * - the runoff report's receiver (/Default.aspx), which keeps what it received;
 * - the APK update's file (any path ending in .apk; any other GET is not found);
 * - the H5 pay order service https://pay.sdk.example/order.php.
 * Plain http reaches it through the http.proxyHost/http.proxyPort setting; https on port 443 with
 * the build's self-signed certificate, jdk.net.hosts.file pointing each name at 127.0.0.1.
 */
package stub;

import com.caldatia.platform.utility.Security;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {
    public static final int SUCCESS = 1;
    public static final int OTHER_ERROR = 5;
    public static final String IB_APP_ID = "300012345";
    public static final String IB_APP_KEY = "stub-app-key";
    public static final String[] PAY_H5_FIELDS = {"app_id", "time", "version", "role_id", "order_rmb", "game_order_id",
            "game_create_time", "game_callback_info", "sign"};

    public static class Account {
        public long userid;
        public String userName;
        public String md5Password;
        public String mobile;
        public String idNumber;
    }

    public final Map<String, Account> accounts = new HashMap<String, Account>();
    public final Map<String, Long> sessions = new HashMap<String, Long>();
    public final Map<Long, JsonObject> orders = new HashMap<Long, JsonObject>();
    /** Each request's path, in the order received */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** The form fields of each runoff report */
    public final List<Map<String, String>> runoffReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final byte[] apk = new byte[64 * 1024];
    /** For tests only: the body that a platform path answers instead of its reply */
    public final Map<String, String> brokenReplies = new ConcurrentHashMap<String, String>();

    private final HttpServer http;
    private final HttpsServer https;
    private long nextUserId = 10001;
    private long nextOrderId = 900001;
    private final Random random = new Random();

    private PlatformServer() throws Exception {
        random.nextBytes(apk);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        http.createContext("/", this::handlePlatform);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", exchange -> {
            if ("pay.sdk.example".equals(exchange.getRequestHeaders().getFirst("Host"))) {
                handlePayH5(exchange);
            } else {
                handlePlatform(exchange);
            }
        });
    }

    public static PlatformServer start() throws Exception {
        PlatformServer server = new PlatformServer();
        server.http.start();
        server.https.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handlePlatform(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        received.add(path);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (brokenReplies.containsKey(path)) {
            send(exchange, "application/json", brokenReplies.get(path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.endsWith(".apk")) {
            send(exchange, "application/vnd.android.package-archive", apk);
            return;
        }
        if (exchange.getRequestMethod().equals("GET")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if (path.equals("/Default.aspx")) {
            runoffReports.add(form(body));
            send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject data = request.has("data") ? request.getAsJsonObject("data") : new JsonObject();
        JsonObject reply;
        synchronized (this) {
            reply = answer(path, data);
        }
        reply.addProperty("id", UUID.randomUUID().toString());
        send(exchange, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String path, JsonObject data) {
        JsonObject out = new JsonObject();
        switch (path) {
        case "/initIappayApi2":
            out.addProperty("ibAppID", IB_APP_ID);
            return reply(SUCCESS, "初始化成功", out);
        case "/register": {
            String password = String.format("%06d", random.nextInt(1000000));
            Account account = newAccount("dj" + nextUserId, Security.MD5(password));
            out.addProperty("userid", account.userid);
            out.addProperty("userName", account.userName);
            out.addProperty("password", password);
            return reply(SUCCESS, "注册成功", out);
        }
        case "/handregister": {
            String name = data.get("userName").getAsString();
            if (accounts.containsKey(name)) {
                return reply(OTHER_ERROR, "用户名已存在", null);
            }
            out.addProperty("userid", newAccount(name, data.get("password").getAsString()).userid);
            return reply(SUCCESS, "注册成功", out);
        }
        case "/userlogin": {
            Account account = accounts.get(data.get("userName").getAsString());
            if (account == null || !account.md5Password.equals(data.get("password").getAsString())) {
                return reply(OTHER_ERROR, "用户名或密码错误", null);
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, account.userid);
            out.addProperty("userid", account.userid);
            out.addProperty("sid", sid);
            return reply(SUCCESS, "登录成功", out);
        }
        case "/loginverify": {
            Account account = byId(sessions.get(data.get("sid").getAsString()));
            if (account == null) {
                return reply(OTHER_ERROR, "登录已失效", null);
            }
            out.addProperty("userid", account.userid);
            out.addProperty("userName", account.userName);
            return reply(SUCCESS, "验证成功", out);
        }
        case "/userbinding": {
            Account account = byId(data.has("userid") ? data.get("userid").getAsLong() : null);
            if (account == null || !account.md5Password.equals(data.get("oldpassword").getAsString())) {
                return reply(OTHER_ERROR, "原密码错误", null);
            }
            String newName = data.get("newname").getAsString();
            if (!newName.equals(account.userName) && accounts.containsKey(newName)) {
                return reply(OTHER_ERROR, "用户名已存在", null);
            }
            accounts.remove(account.userName);
            account.userName = newName;
            account.md5Password = data.get("newpassword").getAsString();
            account.mobile = data.get("mobile").getAsString();
            account.idNumber = data.get("idnumber").getAsString();
            accounts.put(newName, account);
            return reply(SUCCESS, "绑定成功", null);
        }
        case "/changeuserinfo": {
            Account account = byId(data.has("userid") ? data.get("userid").getAsLong() : null);
            if (account == null || !account.md5Password.equals(data.get("oldvalue").getAsString())) {
                return reply(OTHER_ERROR, "原密码错误", null);
            }
            account.md5Password = data.get("newvalue").getAsString();
            return reply(SUCCESS, "密码修改成功", null);
        }
        case "/buildOrder": {
            long orderId = nextOrderId++;
            orders.put(orderId, data);
            out.addProperty("orderId", orderId);
            out.addProperty("ibAppID", IB_APP_ID);
            out.addProperty("ibAppKey", IB_APP_KEY);
            return reply(SUCCESS, "下单成功", out);
        }
        default:
            return reply(OTHER_ERROR, "未知服务" + path, null);
        }
    }

    private Account newAccount(String name, String md5Password) {
        Account account = new Account();
        account.userid = nextUserId++;
        account.userName = name;
        account.md5Password = md5Password;
        accounts.put(name, account);
        return account;
    }

    private Account byId(Long userid) {
        if (userid == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (account.userid == userid) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject reply(int code, String msg, JsonObject data) {
        JsonObject state = new JsonObject();
        state.addProperty("code", code);
        state.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("state", state);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    /** order.php answers status 1 and a pay_url when every field is posted, status 0 otherwise. */
    private void handlePayH5(HttpExchange exchange) throws IOException {
        received.add("https:" + exchange.getRequestURI().getPath());
        Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        boolean complete = exchange.getRequestURI().getPath().equals("/order.php");
        for (String field : PAY_H5_FIELDS) {
            complete &= fields.get(field) != null && !fields.get(field).isEmpty();
        }
        reply.addProperty("status", complete ? 1 : 0);
        if (complete) {
            reply.addProperty("pay_url", "https://pay.sdk.example/pay.php?order=" + fields.get("game_order_id"));
        }
        send(exchange, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
