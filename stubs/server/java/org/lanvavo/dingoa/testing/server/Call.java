// Part of the backend stand-in (see BackendServer): one request as the app sends it
// (xtom.frame.net.HttpUtil), and the envelopes the app parses.
package org.lanvavo.dingoa.testing.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Parameters come from the query string and from the body: form-urlencoded (values escaped only
 * for % + & ;), or multipart with boundary "yztdhr" (no endpoint keeps an uploaded file, so file
 * parts are skipped). An
 * "Authorization: Bearer" header gives the OAuth access token. Signing fields (sign, timestamp,
 * nonce) are taken as they come and never checked.
 */
public class Call {

    public final String method;
    public final String host;
    /** the route: "webservice.php?c=Public&a=login", "system_service.php?action=get_rc_token", "oauth/token"... */
    public final String key;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final String bearer;
    public final State state;
    /** the decoded request path, and the body as sent (the object store keeps what is PUT) */
    public final String path;
    public final byte[] body;
    private final com.sun.net.httpserver.Headers headers;

    Call(HttpExchange exchange, State state) throws IOException {
        this.state = state;
        method = exchange.getRequestMethod();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
        Map<String, String> query = new LinkedHashMap<String, String>();
        decodeForm(exchange.getRequestURI().getRawQuery(), query);
        params.putAll(query);
        headers = exchange.getRequestHeaders();
        path = exchange.getRequestURI().getPath();
        body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            decodeMultipart(body, type.replaceFirst(".*boundary=", "").trim());
        } else if (body.length > 0 && !"PUT".equals(method)) {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        key = routeKey(exchange.getRequestURI().getRawPath(), query);
    }

    /** A call made inside the stand-in (the object store's upload callback): a form POST to a URL. */
    Call(String url, String form, State state) throws java.net.URISyntaxException {
        this.state = state;
        java.net.URI uri = new java.net.URI(url);
        method = "POST";
        host = uri.getHost();
        path = uri.getPath();
        body = form.getBytes(StandardCharsets.UTF_8);
        headers = null;
        bearer = null;
        Map<String, String> query = new LinkedHashMap<String, String>();
        decodeForm(uri.getRawQuery(), query);
        params.putAll(query);
        decodeForm(form, params);
        key = routeKey(uri.getRawPath(), query);
    }

    /** The file name for .php scripts, with c/a or action from the query; else the path. */
    static String routeKey(String path, Map<String, String> query) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (file.endsWith(".php")) {
            if (query.containsKey("a"))
                return file + "?c=" + query.get("c") + "&a=" + query.get("a").trim();
            if (query.containsKey("action"))
                return file + "?action=" + query.get("action").trim();
            return file;
        }
        return path.replaceAll("^/+|/+$", "").replaceAll("/{2,}", "/");
    }

    /** A parameter's value, "" when it was not sent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** A request header's value, or null. */
    public String header(String name) {
        return headers == null ? null : headers.getFirst(name);
    }

    /** The signed-in user of the session token sent, or the "token expired" answer. */
    public JSONObject user() throws Reply, JSONException {
        JSONObject user = state.sessionUser(params.get("token"));
        if (user == null)
            throw new Reply(tokenExpired());
        return user;
    }

    /** The user of the OAuth Bearer token sent, or the gateway's 401 answer. */
    public JSONObject oauthUser() throws Reply, JSONException {
        JSONObject user = state.accessUser(bearer);
        if (user == null)
            throw new Reply(gresult(401, "Unauthorized", null));
        return user;
    }

    // ---------------- envelopes ----------------

    /** Older API (MResult): status 1 with infor as an array of objects (one object is wrapped). */
    public static JSONObject ok(Object infor) throws JSONException {
        JSONObject json = envelope(1, 0, "");
        JSONArray array;
        if (infor instanceof JSONArray) {
            array = (JSONArray) infor;
        } else {
            array = new JSONArray();
            if (infor != null)
                array.put(infor);
        }
        json.put("infor", array);
        return json;
    }

    /** Older API failure: status 0 with the server's message. */
    public static JSONObject fail(String msg) throws JSONException {
        return envelope(0, 0, msg);
    }

    /** Older API: the session token is unknown or expired (error_code 200). */
    public static JSONObject tokenExpired() throws JSONException {
        return envelope(0, 200, "登录已过期，请重新登录");
    }

    private static JSONObject envelope(int status, int errorCode, String msg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("error_code", errorCode);
        json.put("msg", msg);
        json.put("current_time", State.now());
        return json;
    }

    /** Organization gateway (GResult): errcode 200 is success, 401 an unusable access token. */
    public static JSONObject gresult(int errcode, String msg, Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("errcode", errcode);
        json.put("msg", msg);
        json.put("current_time", State.now());
        json.put("data", data == null ? JSONObject.NULL : data);
        return json;
    }

    /** Newer services, read raw by the pages: {errcode (0 = success), msg, data}. */
    public static JSONObject raw(int errcode, String msg, Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("errcode", errcode);
        json.put("msg", msg);
        json.put("data", data == null ? JSONObject.NULL : data);
        return json;
    }

    /** An answer that is not JSON: a status, headers and the bytes of the body (the object store's). */
    public static class Bytes {
        final int code;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Bytes(int code, String type, byte[] body) {
            this.code = code;
            this.body = body;
            headers.put("Content-Type", type);
        }

        public Bytes header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Ends an endpoint early with the given answer. */
    public static class Reply extends Exception {
        final Object answer;

        public Reply(Object answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    // ---------------- decoding ----------------

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            // attendance requests send values unescaped: a lone % stays as it is
            return text;
        }
    }

    /**
     * The body is split at each "--boundary"; the closing "--boundary--" ends it, as it ends any
     * multipart body, and whatever follows is not read.
     */
    private void decodeMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(marker))) {
            if (part.startsWith("--"))
                break;
            if (part.startsWith("\r\n"))
                part = part.substring(2);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0)
                continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            String name = headerValue(head, "name");
            if (name == null || headerValue(head, "filename") != null)
                continue;
            params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String headerValue(String head, String field) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + field + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
