/*
 * Robolectric tests of BaseActivity's request path against a real HttpServer on a loopback port,
 * with the app's web roots pointed at it. Page turns every base-class callback into a string in
 * events, so each test compares exact order. serve keys each request by path and query, the token
 * form field and the Authorization header. It answers from answers by the full key first, then by
 * the path alone, with a status-0 default. The tests poll the main looper until an expected event
 * appears, because answers come back from network threads. SessionManager and TokenManager are
 * singletons, so setUp resets their state before each test.
 */
package org.lanvavo.dingoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import xtom.frame.OAuthToken;
import xtom.frame.SessionManager;
import xtom.frame.TokenManager;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;

/**
 * A page's request goes through BaseActivity to a local server and back to the page's callbacks,
 * dispatched by status / error_code; expired session and OAuth tokens hold the request and replay
 * it with the new token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class BaseActivityRequestTest {

    /** A page recording what the base class calls back. */
    public static class Page extends BaseActivity {
        /**
         * Each entry is "kind id" with extra details, and the list is compared as a whole, so any
         * extra callback breaks the order assertions.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Last parsed success result; tests cast it to MResult or GResult depending on the request
         * helper used.
         */
        BaseResult result;
        String data;

        @Override protected boolean onKeyBack() { return false; }
        @Override protected boolean onKeyMenu() { return false; }
        @Override protected void getExras() { }
        @Override protected void findView() { }
        @Override protected void setListener() { }
        /**
         * before and after bracket each request, even one that is held and never succeeds or
         * fails.
         */
        @Override protected void callBeforeDataBack(NetRequest request) { events.add("before " + request.getId()); }
        @Override protected void callAfterDataBack(NetRequest request) { events.add("after " + request.getId()); }

        @Override
        public void callBackForServerSucess(NetRequest request, BaseResult result) {
            this.result = result;
            events.add("success " + request.getId());
        }

        @Override
        public void callBackForServerFailed(NetRequest request, BaseResult result) {
            events.add("failed " + request.getId() + " " + result.getMsg());
        }

        @Override
        public void callBackForServerData(NetRequest request, String json) {
            data = json;
            events.add("data " + request.getId());
        }

        @Override
        protected void callBackForGetDataFailed(int type, NetRequest request) {
            events.add("error " + request.getId() + " " + type);
            // The base handling still runs after the event is recorded.
            super.callBackForGetDataFailed(type, request);
        }
    }

    /** What the server saw: path?query, form fields and the Authorization header. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keys are either the full request key, such as "/ws/x token=old" or "/v1/y Bearer a1", or the
     * bare path, which matches any token.
     */
    private final Map<String, String> answers = Collections.synchronizedMap(new HashMap<String, String>());
    private HttpServer server;
    private String base;
    private DingdingApplication app;
    private ActivityController<Page> controller;
    private Page page;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for a free port on loopback, so parallel runs do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = (DingdingApplication) RuntimeEnvironment.getApplication();
        // Both roots point at the server, so addSysWebService gives base + "/ws/..." and web-root
        // paths such as /webservice.php land there too.
        app.setSysInitInfo(new SysInitInfo(new JSONObject(
                "{\"sys_web_root\":\"" + base + "/\",\"sys_web_service\":\"" + base + "/ws/\"}")));
        // User 7 with token "old": the session-expiry tests expect this value to be replaced by
        // "new".
        app.setUser(new User(new JSONObject("{\"uid\":\"7\",\"token\":\"old\"}")));
        PrefsUtil.putString2(app, "username", "13800000007");
        PrefsUtil.putString2(app, "password", "pw");
        // The session is reset to not expired, not active, and last used now; the idle test moves
        // the last-use time back itself.
        SessionManager session = SessionManager.getInstance();
        session.setExpired(false);
        session.setActive(false);
        session.setLastTime(System.currentTimeMillis());
        // Clearing the OAuth token and unpausing prevents a token or a pause left by an earlier
        // test from holding or altering requests.
        TokenManager.getInstance().clearToken(app);
        TokenManager.getInstance().setPaused(false);
        controller = Robolectric.buildActivity(Page.class).setup();
        page = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Stops with no grace period so the port is released at once.
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends at end of stream (-1) and also on a 0-byte read.
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped; only values are URL-decoded,
            // names are used as sent.
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String query = exchange.getRequestURI().getQuery();
        String path = exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Example: a POST to /ws/system_service.php?action=list with token=old gives
        // "/ws/system_service.php?action=list token=old"; field a is added only to seen, not to
        // the lookup key.
        String key = path + (form.containsKey("token") ? " token=" + form.get("token") : "")
                + (auth != null ? " " + auth : "");
        seen.add(key + (form.containsKey("a") ? " a=" + form.get("a") : ""));
        String answer = answers.get(key);
        if (answer == null) answer = answers.get(path);
        // Unmatched requests get status 0 with msg "unknown", so a missing answer shows up as a
        // failure, not a hang.
        byte[] out = (answer == null ? "{\"status\":0,\"msg\":\"unknown\"}" : answer).getBytes(StandardCharsets.UTF_8);
        // HTTP status is 200 for every answer; success or failure is carried only in the JSON
        // envelope.
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /**
     * Request whose status envelope is parsed into an MResult that lists each item's "name".
     */
    private static NetRequest listRequest(int id, String url, HashMap<String, String> params) {
        return new NetRequest(id, url, params) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<String>(json) {
                    @Override
                    public String parse(JSONObject item) {
                        return item.optString("name");
                    }
                };
            }
        };
    }

    /**
     * Same, but parsed into a GResult; the tests use it for the gateway requests sent with
     * getDataFromServer_OAuth.
     */
    private static NetRequest gatewayRequest(int id, String url, HashMap<String, String> params) {
        return new NetRequest(id, url, params) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new GResult<String>(json) {
                    @Override
                    public String parse(JSONObject item) {
                        return item.optString("name");
                    }
                };
            }
        };
    }

    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Takes names and values in alternating order; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    /** Runs the main looper until the page has recorded the event. */
    private void await(String event) throws InterruptedException {
        // Each round idles the main looper so answers posted back from network threads are
        // delivered; after 15 s the failure lists both the events and what the server saw.
        long end = System.currentTimeMillis() + 15000;
        while (!page.events.contains(event)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no \"" + event + "\" in " + page.events + ", server saw " + seen);
            Thread.sleep(10);
        }
    }

    private void awaitServer(int hits) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (seen.size() < hits) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("server saw only " + seen);
            Thread.sleep(10);
        }
        // After the last hit, the extra wait and idle let that request's answer reach the page
        // before the caller checks events.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersReachThePageByEnvelope() throws Exception {
        String list = page.addSysWebService("system_service.php?action=list");
        assertEquals(base + "/ws/system_service.php?action=list", list);
        answers.put("/ws/system_service.php?action=list",
                "{\"status\":1,\"msg\":\"ok\",\"infor\":[{\"name\":\"a\"},{\"name\":\"b\"}]}");
        // No token field and no header, so the key is the path alone and matches the list answer.
        page.getDataFromServer(listRequest(21, list, params("a", "1")));
        await("success 21");
        assertEquals("[before 21, success 21, after 21]", page.events.toString());
        assertEquals("[/ws/system_service.php?action=list a=1]", seen.toString());
        // Index 1 is "b", the second item of infor, taken from each item's name.
        assertEquals("b", ((MResult<?>) page.result).getObjects().get(1));

        // status 0 with an error_code is reported through the failed callback with the server's
        // msg.
        answers.put("/ws/bad", "{\"status\":0,\"error_code\":7,\"msg\":\"不可以\"}");
        page.getDataFromServer(listRequest(22, base + "/ws/bad", params()));
        await("failed 22 不可以");

        // An errcode envelope without status reaches the data callback as raw JSON instead of a
        // parsed result.
        answers.put("/new/number", "{\"errcode\":0,\"msg\":\"\",\"data\":{\"number\":3}}");
        page.getDataFromServer(listRequest(23, base + "/new/number", params()));
        await("data 23");
        assertEquals(3, new JSONObject(page.data).getJSONObject("data").getInt("number"));

        // nothing listens on port 1: the connection is refused
        page.getDataFromServer(listRequest(24, "http://127.0.0.1:1/ws/gone", params()));
        // A refused connection is reported with error type -2.
        await("error 24 -2");
    }

    @Test
    public void expiredSessionTokenIsRefreshedAndTheRequestReplayed() throws Exception {
        String url = page.addSysWebService("system_service.php?action=list");
        // error_code 200 under the old token is the expiry signal; get_token supplies "new" and
        // the replay under token=new succeeds.
        answers.put("/ws/system_service.php?action=list token=old", "{\"status\":0,\"error_code\":200,\"msg\":\"expired\"}");
        answers.put("/ws/system_service.php?action=list token=new", "{\"status\":1,\"infor\":[{\"name\":\"x\"}]}");
        answers.put("/webservice.php?m=Webservice&c=Public&a=get_token", "{\"status\":1,\"infor\":[{\"token\":\"new\"}]}");

        page.getDataFromServer(listRequest(31, url, params("token", page.getToken())));
        await("success 31");
        // Exactly three hits in this order: the rejected request, the token fetch, then the same
        // request replayed with the new token.
        assertEquals("[/ws/system_service.php?action=list token=old,"
                + " /webservice.php?m=Webservice&c=Public&a=get_token,"
                + " /ws/system_service.php?action=list token=new]", seen.toString());
        assertEquals("new", app.getLoginUser().getToken());
        assertTrue("the expired answer is not reported", !page.events.toString().contains("failed"));
    }

    @Test
    public void requestAfterLongIdleWaitsForANewSessionToken() throws Exception {
        // The last use is set 21 minutes back, so the session counts as idle before the request is
        // made.
        SessionManager.getInstance().setLastTime(System.currentTimeMillis() - 21 * 60 * 1000L);
        String url = page.addSysWebService("system_service.php?action=list");
        // There is no answer for token=old; the seen assertion below proves it is never asked for.
        answers.put("/ws/system_service.php?action=list token=new", "{\"status\":1,\"infor\":[]}");
        answers.put("/webservice.php?m=Webservice&c=Public&a=get_token", "{\"status\":1,\"infor\":[{\"token\":\"new\"}]}");

        page.getDataFromServer(listRequest(32, url, params("token", page.getToken())));
        await("success 32");
        assertEquals("the old token is never sent", "[/webservice.php?m=Webservice&c=Public&a=get_token,"
                + " /ws/system_service.php?action=list token=new]", seen.toString());
    }

    @Test
    public void rejectedOAuthTokenHoldsTheRequestUntilANewOneArrives() throws Exception {
        TokenManager tokens = TokenManager.getInstance();
        long now = System.currentTimeMillis();
        // The fourth argument lies an hour ahead here; the expired-token test sets it 1 s in the
        // past.
        tokens.saveToken(app, new OAuthToken("7", "a1", "r1", now + 3600000L, now + 86400000L));
        // paused: no refresh of its own starts; the test hands over the new token
        tokens.setPaused(true);
        // Answers are keyed by Authorization header: a1 gets errcode 401, a2 gets data.
        answers.put("/v1/organization/members Bearer a1", "{\"errcode\":401,\"msg\":\"unauthorized\"}");
        answers.put("/v1/organization/members Bearer a2", "{\"errcode\":200,\"data\":[{\"name\":\"m\"}]}");

        page.getDataFromServer_OAuth(gatewayRequest(41, base + "/v1/organization/members", params("node_id", "1")));
        // Waits for the rejected hit and its after event; the request is held, with neither
        // success nor failure reported.
        awaitServer(1);
        await("after 41");
        assertEquals("held, neither success nor failure", "[before 41, after 41]", page.events.toString());

        tokens.saveToken(app, new OAuthToken("7", "a2", "r2", now + 3600000L, now + 86400000L));
        // Saving a2 and dispatching releases the held request, which is replayed with Bearer a2.
        tokens.dispatchOAuthToken(null);
        await("success 41");
        assertEquals("[/v1/organization/members Bearer a1, /v1/organization/members Bearer a2]", seen.toString());
        assertEquals("m", ((GResult<?>) page.result).getObjects().get(0));
    }

    @Test
    public void expiredOAuthTokenIsNotSentAtAll() throws Exception {
        TokenManager tokens = TokenManager.getInstance();
        long now = System.currentTimeMillis();
        tokens.saveToken(app, new OAuthToken("7", "a1", "r1", now - 1000L, now + 86400000L));
        tokens.setPaused(true);
        answers.put("/v1/organization/teams Bearer a2", "{\"errcode\":200,\"data\":[]}");

        page.getDataFromServer_OAuth(gatewayRequest(42, base + "/v1/organization/teams", params()));
        // Nothing is sent, so there is no event to await; a fixed 200 ms and one idle stand as the
        // check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("nothing sent with the expired token", seen.isEmpty());

        tokens.saveToken(app, new OAuthToken("7", "a2", "r2", now + 3600000L, now + 86400000L));
        tokens.dispatchOAuthToken(null);
        await("success 42");
        assertEquals("[/v1/organization/teams Bearer a2]", seen.toString());
    }

    @Test
    public void loginSavesTheUserBeforeThePageHearsOfIt() throws Exception {
        answers.put("/webservice.php?m=Webservice&c=Public&a=login",
                "{\"status\":1,\"infor\":[{\"uid\":\"8\",\"nickname\":\"李四\",\"token\":\"t8\"}]}");
        page.login("13800000008", "secret");
        // The login request reports under id 5.
        await("success 5");
        assertEquals("8", app.getLoginUser().getId());
        assertEquals("t8", page.getToken());
        assertEquals("[/webservice.php?m=Webservice&c=Public&a=login]", seen.toString());
    }

    /** A web page whose bridge calls reach BaseWebActivity. */
    public static class WebPage extends BaseWebActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // The web layout is set before super.onCreate runs, so the base class starts with it
            // in place.
            setContentView(R.layout.activity_dswebview);
            super.onCreate(savedInstanceState);
        }

        @Override protected boolean onKeyBack() { return false; }
        @Override protected void getExras() { }
        @Override protected void setListener() { }
    }

    @Test
    public void webPageRequestIsSentForItAndAnsweredToIt() throws Exception {
        WebPage web = Robolectric.buildActivity(WebPage.class).setup().get();
        // The bridge request carries the signed-in user's session token, which is still "old"
        // here.
        answers.put("/ws/system_service.php?action=add_workreport_v2 token=old", "{\"status\":1,\"msg\":\"ok\"}");
        final List<Object> answered = Collections.synchronizedList(new ArrayList<Object>());
        // method is appended to the web-service root and args become form fields; the handler
        // receives the server's answer.
        web.jsApi.h5NetRequest(new JSONObject("{\"method\":\"system_service.php?action=add_workreport_v2\","
                + "\"args\":{\"workgroup_id\":\"12\",\"content\":\"日报\"}}"), new wendu.dsbridge.CompletionHandler<Object>() {
            @Override
            public void complete(Object value) {
                answered.add(value);
            }
        });
        // The answer reaches the completion handler, not page.events, so await cannot be used and
        // this loop polls the handler's list.
        long end = System.currentTimeMillis() + 15000;
        while (answered.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no answer to the page, server saw " + seen);
            Thread.sleep(10);
        }
        // The page is answered with the raw JSON text, which is parsed here.
        assertEquals("ok", new JSONObject((String) answered.get(0)).getString("msg"));
        assertEquals("[/ws/system_service.php?action=add_workreport_v2 token=old]", seen.toString());
    }
}
