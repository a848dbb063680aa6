package org.lanvavo.dingoa.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioService;
import io.rong.imlib.RongIMClient;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.FloatPlayManager;
import org.lanvavo.dingoa.activity.LoginActivity;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.qyxy.SchoolPlayUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import xtom.frame.util.PrefsUtil;

/** A user signed in on the login screen or to the IM stand-in; waits for and lookups on what a screen shows. */
public final class SignedIn {

    private SignedIn() {
    }

    /** Signs in on the login screen; the start screen's STS address is stored as StartActivity does. */
    public static DingdingApplication onLoginScreen(Backend backend, String mobile) throws Exception {
        DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        // The address is the init setting's sys_web_service with the STS route appended.
        PrefsUtil.putString2(app, "sts_url", backend.setting("init").optString("sys_web_service")
                + "system_service.php?action=get_sts_detail");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login(mobile, "123456");
        // All three must hold: a user, a stored user_secret and a started screen. The sign-in sets
        // these at different times.
        backend.await("the sign-in", () -> app.getUser_2() != null && !TextUtils.isEmpty(PrefsUtil.getString2(app, "user_secret"))
                && Shadows.shadowOf(login).peekNextStartedActivity() != null);
        // Both queues are drained, so that later checks of the next started screen see only what
        // the test itself opens.
        while (Shadows.shadowOf(login).getNextStartedActivityForResult() != null) {
            // the main page the sign-in opens is not part of these tests
        }
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) {
            // (both queues hold it)
        }
        return app;
    }

    /** Signs in on the login screen and syncs the nodes and members, as the main page has them synced; gives a node stored. */
    public static Group withNodesSynced(Backend backend, String mobile, String uid, String nodeId) throws Exception {
        DingdingApplication app = onLoginScreen(backend, mobile);
        // Both syncs start at once. The wait then lasts until the group sync has ended and the
        // node is in the database.
        app.get_workgroup_list();
        app.get_alluser();
        backend.await("the nodes", () -> !app.getting_group() && GroupListDBClient.get(app).select(nodeId, uid) != null);
        // The node is read again after the wait, because the lambda only tests for it.
        return GroupListDBClient.get(app).select(nodeId, uid);
    }

    /** The user signed in to the IM stand-in, as the main page connects it; the init info as the start screen keeps it. */
    public static DingdingApplication onTheIm(Backend backend, String uid, String nickname) throws Exception {
        DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        // The user holds only uid and nickname. Pages that read other fields get what User gives
        // when they are missing.
        app.setUser(new User(new JSONObject().put("uid", uid).put("nickname", nickname)));
        PrefsUtil.putString2(app, "userId", uid);
        RongIMClient.connect(uid, null);
        // Runs whatever the connect posted to the main looper before the app is handed back.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /**
     * Lets bindService reach the app's own service as the system would: the service is created
     * and its binder handed to whoever binds to it.
     */
    public static <S extends Service> S bindable(Class<S> type) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is only created. onBind is called once here, and every later bind gets this
        // same binder.
        S service = Robolectric.buildService(type).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                service.onBind(new Intent(app, type)));
        return service;
    }

    /**
     * What a page in the web view does with dsBridge.call(method, args, callback): the call goes
     * through the bridge the app put into the view, with the page's callback "cb1".
     */
    public static void pageCalls(WebView view, String method, String args) throws Exception {
        Object bridge = Shadows.shadowOf(view).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, method, args, "cb1");
    }

    /** What the app handed the page's callback "cb1", once it has (as text, like the pages get it). */
    public static String answerToPage(Backend backend, WebView view) throws Exception {
        backend.await("the answer to the page", () -> String.valueOf(Shadows.shadowOf(view).getLastEvaluatedJavascript())
                .contains("_complete(\"cb1\""));
        String script = Shadows.shadowOf(view).getLastEvaluatedJavascript();
        // 10 is the length of "_complete(". The call's arguments are wrapped in brackets and
        // parsed as a JSON array. For example, _complete("cb1","ok") becomes ["cb1","ok"], and
        // index 1 gives "ok".
        return new JSONArray("[" + script.substring(script.indexOf("_complete(") + 10, script.lastIndexOf(')')) + "]")
                .getString(1);
    }

    /**
     * The app's audio service, bound as in a fresh process: the player's singletons (each test
     * has a new application) start empty.
     */
    public static AudioService audioService() throws Exception {
        // The singletons are cleared before binding, so the new service finds none left from an
        // earlier test.
        for (Class<?> type : new Class<?>[] {AudioController.class, SchoolPlayUtil.class, FloatPlayManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        return bindable(AudioService.class);
    }

    /** Stops and unbinds what a test played, so that no player of one test plays on into the next. */
    public static void releaseAudio() {
        AudioController.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /** The screen an activity starts next, once it has: its clock runs on by 100 ms a round meanwhile (countdowns, delays). */
    public static Intent nextScreen(Backend backend, Activity from) {
        Intent[] next = new Intent[1];
        backend.await("the next screen", () -> {
            // The clock moves 100 ms per round, so a full wait can pass up to 150 s of app time.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next[0] = Shadows.shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** A finger put down at the middle of the view, moved by dyDp (down is positive) and lifted. */
    public static void drag(View view, float dyDp) {
        float density = view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // The coordinates are in pixels relative to the view. An unlaid-out view has size 0, so
        // the finger lands at 0,0.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of a tenth of the distance each, 10 ms apart. For example, dyDp 50 at
            // density 3 moves 15 px per step and ends at 150 px. The lift at t+120 comes 20 ms
            // after the last move.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
                    y + dyDp * density * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dyDp * density, 0));
    }

    /** Measures and lays out a view tree as a 1080x1920 screen would. */
    public static void layOut(View root) {
        // The sizes are exact pixels, whatever the configured device says.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Taps what the user sees as view: the nearest item of a list (AdapterView) around it, else
     * the nearest view around it that listens to clicks.
     */
    public static void tap(View view) {
        // At each level, being a direct child of an AdapterView is checked before the view's own
        // click listener. A list row therefore becomes an item click.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing listens to a tap on " + view);
    }

    /** The TextView under root that shows this text, once it does (root laid out as a screen meanwhile). */
    public static TextView shown(Backend backend, View root, String text) {
        backend.await(text, () -> {
            // The tree is laid out every round, so that lists create rows for data that has just
            // arrived.
            layOut(root);
            return text(root, text) != null;
        });
        return text(root, text);
    }

    /** The first shown TextView under root whose text is text, or null. */
    public static TextView text(View root, String text) {
        // A hidden view, or one under a hidden parent, never matches. The search is depth-first in
        // child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
            return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
