// Stands in for the app's own servers (dd.service.example, api.service.example,
// gateway.service.example, info.service.example and the other hosts of stubs/hosts), which can't
// be had. One in-process server, plain JDK com.sun.net.httpserver, answers HTTP on port 80 and
// HTTPS on port 443 (keystore from -Dbackend.keystore, password changeit) at the address those
// host names resolve to (jdk.net.hosts.file), whatever the host: endpoints are found by script
// and action (Call.routeKey). State is in memory (State), loaded from stubs/server/data.json
// (-Dbackend.data) and computed from what earlier calls stored. Purchases answer unpaid unless a
// test's own call sets them (paid). Signatures are not checked.
package org.lanvavo.dingoa.testing.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Tests reach it through org.lanvavo.dingoa.testing.Backend. The static methods below are its
 * controls; they take and give only java.* types, because tests call them from Robolectric
 * sandboxes whose class loaders each have their own copy of the test classes, while this class
 * is loaded once, by the system class loader.
 */
public final class BackendServer {

    /** An endpoint: gives the answer (a JSON object) to one call. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    private static BackendServer instance;

    private final State state;
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private BackendServer(State state) {
        this.state = state;
        LoginEndpoints.register(this);
        StartEndpoints.register(this);
        DiskEndpoints.register(this);
        ContactEndpoints.register(this);
        WorkEndpoints.register(this);
        CollegeEndpoints.register(this);
        WalletEndpoints.register(this);
        AttendanceEndpoints.register(this);
        OssEndpoints.register(this);
        ChatEndpoints.register(this);
        OrgEndpoints.register(this);
        InfoEndpoints.register(this);
        CrmEndpoints.register(this);
    }

    /**
     * Adds an endpoint under a route key (see Call.routeKey); "host/key" binds it to one host
     * where two services use the same path, "host/*" to every path of a host that no other route
     * takes (the object store's object keys).
     */
    public void route(String key, Endpoint endpoint) {
        routes.put(key, endpoint);
    }

    // ---------------- controls ----------------

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (instance != null)
            return;
        State state = new State(new File(System.getProperty("backend.data", "stubs/server/data.json")));
        state.reset();
        BackendServer server = new BackendServer(state);
        InetAddress address = InetAddress.getByName("dd.service.example");
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend stand-in");
            thread.setDaemon(true);
            return thread;
        });
        // ports 80 and 443 are taken by PathFront, which relays each connection to this server
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 0), 50);
        http.createContext("/", server::serve);
        http.setExecutor(executor);
        http.start();
        PathFront.start(new ServerSocket(80, 50, address), http.getAddress(), executor);
        PathFront.start(sslContext().getServerSocketFactory().createServerSocket(443, 50, address), http.getAddress(), executor);
        instance = server;
    }

    /** Back to the data file: tables, tokens, codes, paid purchases and the request log. */
    public static synchronized void reset() throws Exception {
        synchronized (instance.state) {
            instance.state.reset();
        }
        instance.requests.clear();
    }

    /** The SMS code last sent to a mobile, or null. */
    public static String smsCode(String mobile) {
        synchronized (instance.state) {
            return instance.state.smsCodes.get(mobile);
        }
    }

    /** From now on the session token is refused with error_code 200. */
    public static void expireToken(String token) {
        synchronized (instance.state) {
            instance.state.expiredSessions.add(token);
        }
    }

    /** Sets a purchase as paid for this test, e.g. "course:501:1001". */
    public static void setPaid(String purchase) {
        synchronized (instance.state) {
            instance.state.paid.add(purchase);
        }
    }

    /** Adds a record (JSON text) to a table, as the data file would have it. */
    public static void put(String table, String record) throws Exception {
        synchronized (instance.state) {
            JSONObject row = new JSONObject(record);
            instance.state.table(table).add(row);
            if ("users".equals(table))
                instance.state.prepareUser(row);
        }
    }

    /** The records of a table, each as JSON text. */
    public static List<String> rows(String table) {
        synchronized (instance.state) {
            List<String> rows = new ArrayList<String>();
            for (JSONObject row : instance.state.table(table))
                rows.add(row.toString());
            return rows;
        }
    }

    /** A setting of the data file (e.g. init) as JSON text. */
    public static String setting(String name) {
        synchronized (instance.state) {
            return instance.state.setting(name).toString();
        }
    }

    /** Every request received since the last reset, as JSON text {method, host, key, params, bearer}. */
    public static List<String> requests() {
        synchronized (instance.requests) {
            return new ArrayList<String>(instance.requests);
        }
    }

    // ---------------- serving ----------------

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("backend.keystore", "target/backend.p12");
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: no keystore at " + path
                    + " (build/android-prepare.sh makes it)", e);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Logs a call and gives its endpoint's answer, or null when no endpoint takes it; also for
     * calls made inside the stand-in (the object store's upload callback). The caller holds the
     * state's lock.
     */
    Object answer(Call call) throws Exception {
        requests.add(new JSONObject()
                .put("method", call.method)
                .put("host", call.host)
                .put("key", call.key)
                .put("params", new JSONObject(call.params))
                .put("bearer", call.bearer == null ? JSONObject.NULL : call.bearer)
                .toString());
        Endpoint endpoint = routes.get(call.host + "/" + call.key);
        if (endpoint == null)
            endpoint = routes.get(call.key);
        if (endpoint == null)
            endpoint = routes.get(call.host + "/*");
        if (endpoint == null)
            return null;
        try {
            return endpoint.answer(call);
        } catch (Call.Reply reply) {
            return reply.answer;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        // one request a connection: PathFront mends only a connection's first request line
        exchange.getResponseHeaders().set("Connection", "close");
        int code = 200;
        String body;
        try {
            Call call = new Call(exchange, state);
            Object answer;
            synchronized (state) {
                answer = answer(call);
            }
            if (answer == null) {
                System.err.println("backend stand-in: no endpoint for " + call.host + " " + call.key);
                code = 404;
                body = "";
            } else if (answer instanceof Call.Bytes) {
                Call.Bytes bytes = (Call.Bytes) answer;
                for (Map.Entry<String, String> header : bytes.headers.entrySet())
                    exchange.getResponseHeaders().set(header.getKey(), header.getValue());
                exchange.sendResponseHeaders(bytes.code, bytes.body.length == 0 ? -1 : bytes.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes.body);
                }
                return;
            } else {
                body = String.valueOf(answer);
            }
        } catch (Exception e) {
            System.err.println("backend stand-in: " + exchange.getRequestURI());
            e.printStackTrace();
            code = 500;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
