package org.lanvavo.dingoa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A backend for the application's tests: answers each request by its action (the "action" or "a"
 * query parameter) and records the form parameters it was sent.
 */
class LocalBackend {

    interface Responder {
        String respond(Map<String, String> params);
    }

    private final HttpServer server;
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();
    private final Map<String, Responder> responders = new ConcurrentHashMap<String, Responder>();

    LocalBackend() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    String query = exchange.getRequestURI().getRawQuery();
                    String action = "";
                    for (String pair : query == null ? new String[0] : query.split("&")) {
                        String[] kv = pair.split("=", 2);
                        if (kv.length == 2 && (kv[0].equals("action") || kv[0].equals("a"))) {
                            action = kv[1];
                        }
                    }
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        body.write(buf, 0, n);
                    }
                    for (String pair : body.toString("UTF-8").split("&")) {
                        String[] kv = pair.split("=", 2);
                        if (kv.length == 2) {
                            params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                        }
                    }
                    params.put("_action", action);
                    requests.add(params);
                    Responder responder = responders.get(action);
                    String json = responder == null ? "{\"status\":0,\"error_code\":1,\"msg\":\"unknown\"}"
                            : responder.respond(params);
                    byte[] bytes = json.getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                } catch (Exception e) {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** The init data that points the application at this backend. */
    String sysInitJson() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return "{\"sys_web_root\":\"" + base + "\",\"sys_web_service\":\"" + base + "web/webservice/\"}";
    }

    void answer(String action, Responder responder) {
        responders.put(action, responder);
    }

    void answer(String action, final String json) {
        responders.put(action, new Responder() {
            @Override
            public String respond(Map<String, String> params) {
                return json;
            }
        });
    }

    /** The parameters of the last request for this action, or null. */
    Map<String, String> last(String action) {
        Map<String, String> found = null;
        for (Map<String, String> r : requests) {
            if (action.equals(r.get("_action"))) {
                found = r;
            }
        }
        return found;
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (requests finish on worker threads). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
