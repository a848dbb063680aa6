package org.lanvavo.dingoa.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.rongIM.RongCloudEvent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import xtom.frame.SessionManager;
import xtom.frame.TokenManager;

/**
 * The backend stand-in (stubs/server, org.lanvavo.dingoa.testing.server.BackendServer) for a
 * test: {@code @Rule public Backend backend = new Backend();} starts it once per JVM and, before
 * each test, resets it to stubs/server/data.json. The app reaches it by its own host names.
 * The server is loaded by the system class loader (once, shared by every Robolectric sandbox)
 * and called by reflection with java.* types only. It also sets up the host: Robolectric has no
 * media decoder, so every media data source plays as a one-second sound (CaptureActivity's beep);
 * and as each test is another run of the app, the singletons that keep state for the life of the
 * process are dropped: before the test those that are made on first use (database clients, the OSS
 * client, the location manager... in LAZY), after it those that the application's onCreate makes
 * or registers with (in ON_CREATE), so that the next test's onCreate makes them again; the IM event
 * hub and the session and OAuth token managers are also made again for this test's app, as its
 * onCreate made them, where an earlier test without this rule left them.
 */
public class Backend extends ExternalResource {

    /** A request the server received. */
    public static class Request {
        public final String method;
        public final String host;
        /** route: "webservice.php?c=Public&a=login", "system_service.php?action=get_rc_token", "oauth/token"... */
        public final String key;
        public final Map<String, String> params = new HashMap<String, String>();
        /** the OAuth access token sent as "Authorization: Bearer", or null */
        public final String bearer;

        /**
         * Built from the JSON text the server returns. Only java.* types cross between the class
         * loaders.
         */
        Request(JSONObject json) throws JSONException {
            method = json.getString("method");
            host = json.getString("host");
            key = json.getString("key");
            JSONObject p = json.getJSONObject("params");
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String name = it.next();
                params.put(name, p.getString(name));
            }
            // isNull is true both for a missing field and for JSON null, so bearer is null in
            // either case.
            bearer = json.isNull("bearer") ? null : json.getString("bearer");
        }

        @Override
        public String toString() {
            return key;
        }
    }

    @Override
    protected void before() {
        // Every source reports a duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Only an app of this type gets its singletons reset. A test with another application runs
        // with just the server.
        if (RuntimeEnvironment.getApplication() instanceof DingdingApplication) {
            DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
            // Dropped before the test, so that their first use makes them again for this test's
            // application.
            forget(LAZY);
            // These three were dropped after the previous test. They are dropped again here so
            // that getInstance below makes new ones that hold only this app as a listener.
            forget("org.lanvavo.dingoa.rongIM.RongCloudEvent", "xtom.frame.SessionManager", "xtom.frame.TokenManager");
            RongCloudEvent.init(app);
            SessionManager.getInstance().addListener(app);
            TokenManager.getInstance().addListener(app);
        }
        // Reset follows start, so every test begins with the records of the data file whatever the
        // previous test wrote.
        call("start");
        call("reset");
    }

    @Override
    protected void after() {
        // the image loads of this run end with it (the object store's shared pool would go on with them)
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        // Dropped after the test, so the next test's onCreate makes and registers them again
        // instead of finding this app's copies.
        forget(ON_CREATE);
    }

    private static final String[] LAZY = {"com.brirobex.audio.AudioController", "com.brirobex.filemanager.FileManagerHelper",
            "com.brirobex.filemanager.OssClientManager", "com.brirobex.filemanager.db.FileRecordDb",
            "com.brirobex.filemanager.db.WebFileDb", "com.brirobex.map.LocationManager", "com.brirobex.selectuser.SelectUserHolder",
            "org.lanvavo.dingoa.DingBackgroundNetter", "org.lanvavo.dingoa.ding_cloud_disk.service.UploadFileManager",
            "org.lanvavo.dingoa.messagearrive.ArriveMessageHandleUtil", "org.lanvavo.dingoa.messagearrive.ArriveMessageSendModeDialog",
            "org.lanvavo.dingoa.messagearrive.GuideArriveMsgUtil", "org.lanvavo.dingoa.network.NetWorkBuilder",
            "org.lanvavo.dingoa.qyxy.FileDownUtil", "org.lanvavo.dingoa.qyxy.SchoolPlayUtil", "org.lanvavo.dingoa.rxbus.RxBus",
            "org.lanvavo.dingoa.util.SearchDataCollect", "org.lanvavo.dingoa.util.SearchLayoutController",
            "org.lanvavo.dingoa.util.ShowUserAvatarUtil", "org.lanvavo.dingoa.util.TempDataUtil", "org.lanvavo.dingoa.util.YearReportUtil",
            "org.lanvavo.dingoa.widget.TodayWorksProvider", "xtom.frame.util.NToast", "org.lanvavo.dingoa.db.AllUserDBClient",
            "org.lanvavo.dingoa.db.AppDbClient", "org.lanvavo.dingoa.db.ApproveDBClient", "org.lanvavo.dingoa.db.AttendanceClockDBClient",
            "org.lanvavo.dingoa.db.ChangUserDBClient", "org.lanvavo.dingoa.db.GongGaoDBClient", "org.lanvavo.dingoa.db.GroupListDBClient",
            "org.lanvavo.dingoa.db.InfoTabDbClient", "org.lanvavo.dingoa.db.NoteDBClient", "org.lanvavo.dingoa.db.PersionDBClient",
            "org.lanvavo.dingoa.db.QiandaoLastDBClient", "org.lanvavo.dingoa.db.RecentDbClient", "org.lanvavo.dingoa.db.UploadFileDBClient",
            "org.lanvavo.dingoa.db.VoteDBClient", "org.lanvavo.dingoa.db.WorkDBClient", "org.lanvavo.dingoa.db.WorkNoticeDBClient",
            "org.lanvavo.dingoa.db.WorkTopDBClient"};

    /**
     * Their instances were made or registered by the application's onCreate, so they can go only
     * after the test, never before it.
     */
    private static final String[] ON_CREATE = {"org.lanvavo.dingoa.rongIM.RongCloudEvent", "xtom.frame.SessionManager",
            "xtom.frame.TokenManager", "org.greenrobot.eventbus.EventBus", "android.support.v4.content.LocalBroadcastManager"};

    /** Drops the singletons of these classes (their static fields of their own type). */
    private static void forget(String... classes) {
        try {
            for (String name : classes) {
                // initialize is false, so loading does not run static initializers. A class not
                // yet used has nothing to drop. Backend's own loader is the sandbox's loader, so
                // these are the app's copies of the classes.
                Class<?> owner = Class.forName(name, false, Backend.class.getClassLoader());
                for (Field field : owner.getDeclaredFields()) {
                    // Only fields declared with exactly the class's own type are cleared. A field
                    // typed as an interface or a superclass keeps its value.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == owner) {
                        field.setAccessible(true);
                        // On a static final field set throws even after setAccessible. That
                        // failure ends in the IllegalStateException below.
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SMS code the server last sent to a mobile, or null. */
    public String smsCode(String mobile) {
        return (String) call("smsCode", mobile);
    }

    /** The server refuses this session token from now on (status 0, error_code 200). */
    public void expireToken(String token) {
        call("expireToken", token);
    }

    /** The gateway refuses this OAuth access token from now on (errcode 401). */
    public void expireAccessToken(String token) {
        call("expireAccessToken", token);
    }

    /** Sets a purchase as paid for this test's own call, e.g. "course:501:1001". */
    public void setPaid(String purchase) {
        call("setPaid", purchase);
    }

    /** Adds a record (JSON text) to a table of the data file, e.g. put("adverts", "{...}"). */
    public void put(String table, String record) {
        call("put", table, record);
    }

    /** The records of a table as they stand now. */
    public List<JSONObject> rows(String table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        try {
            // Each row is parsed from text into a new JSONObject, so changing one does not change
            // the server's record.
            for (Object row : (List<?>) call("rows", table))
                rows.add(new JSONObject((String) row));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** A setting of the data file, e.g. setting("init") for the SysInitInfo a page expects. */
    public JSONObject setting(String name) {
        try {
            return new JSONObject((String) call("setting", name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first record of a table whose field has this value, or null. */
    public JSONObject row(String table, String field, String value) {
        for (JSONObject row : rows(table)) {
            // value must not be null. The loop returns the first match in table order.
            if (value.equals(row.optString(field)))
                return row;
        }
        return null;
    }

    /** Every request received since this test began. */
    public List<Request> requests() {
        List<Request> requests = new ArrayList<Request>();
        try {
            for (Object json : (List<?>) call("requests"))
                requests.add(new Request(new JSONObject((String) json)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return requests;
    }

    /** The requests received under one route key. */
    public List<Request> requests(String key) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests()) {
            if (request.key.equals(key))
                found.add(request);
        }
        return found;
    }

    /**
     * Runs the main looper (without moving its clock) until the condition holds, while the app's
     * requests travel on their own threads; fails after about 15 s.
     */
    public void await(String what, BooleanSupplier condition) {
        // 1500 rounds with a 10 ms sleep each come to about 15 s, plus the time the idles take.
        for (int i = 0; i < 1500; i++) {
            // idle runs only the tasks due now and does not move the clock, so posts delayed into
            // the future never run here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and waiting stops, which leads straight to the
                // failure below.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Request.toString gives the route key, so the message lists the routes received.
        fail("waited in vain for " + what + "; the server received " + requests());
    }

    private static Object call(String name, Object... args) {
        try {
            // The system class loader holds one copy of the server for every sandbox. The per-test
            // class loaders would each load their own copy.
            Class<?> server = ClassLoader.getSystemClassLoader()
                    .loadClass("org.lanvavo.dingoa.testing.server.BackendServer");
            for (Method method : server.getMethods()) {
                // Methods are matched by name and argument count only, and the first public one
                // found wins. Overloads with the same count cannot be told apart.
                if (method.getName().equals(name) && method.getParameterCount() == args.length)
                    return method.invoke(null, args);
            }
            throw new IllegalArgumentException(name);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("backend stand-in: " + name, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("backend stand-in: " + name, e);
        }
    }
}
