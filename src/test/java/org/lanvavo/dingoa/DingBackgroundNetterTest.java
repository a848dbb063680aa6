/*
 * Robolectric tests of DingBackgroundNetter sending a queued note. setUp creates account 7007 in
 * the Backend and waits for app.getMyToken to fill in a session token. It then stores a local note
 * row marked "sending" and a NewWorkParam queue entry, both keyed by the same local creation time.
 * It also registers one local receiver for the success and failure broadcasts. Each test calls
 * addNetRequest, waits for a broadcast, then checks the intent extras, the server's notes and
 * requests, and what is left in the local tables.
 */
package org.lanvavo.dingoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.db.NoteDBClient;
import org.lanvavo.dingoa.entity.NewWorkParam;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.testing.Backend;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A note saved while editing is queued (NewWorkParam) and sent in the background; the note screen
 * hears how it went by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DingBackgroundNetterTest {

    /** each test queues its own note: the local tables outlive a test */
    private static long nextCreated = 1700000123456L;
    /**
     * The key that ties together the local note row, the queue entry, the server row and the
     * broadcast extras.
     */
    private long created;

    @Rule
    public Backend backend = new Backend();

    private DingdingApplication app;
    /**
     * One-element array so the anonymous receiver can store the last intent it heard.
     */
    private final Intent[] heard = new Intent[1];

    @Before
    public void setUp() throws Exception {
        // JUnit creates a new instance per test while the static counter persists, so each test
        // gets a fresh time.
        created = nextCreated++;
        app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        // an account of its own, signed in with a session token of the server's
        backend.put("users", "{\"uid\":\"7007\",\"mobile\":\"13800007007\",\"password\":\"pw7007\",\"nickname\":\"小王\"}");
        // The token starts empty, so the await below passes only once getMyToken has stored a real
        // one.
        app.setUser(new User(new JSONObject("{\"uid\":\"7007\",\"nickname\":\"小王\",\"token\":\"\"}")));
        app.getMyToken("13800007007", "pw7007");
        backend.await("a session token", () -> !app.getUser_2().getToken().isEmpty());

        // The local note has id -1 and status "sending" until the send result changes them.
        NoteDBClient.get(app, "7007").insert(new NoteInfo(-1, "7007", 0, 0, "周会纪要", "", "", "小王", "",
                "", "0", 0, "纪要", "", created, "sending", "", "", "", "周会"), "7007");
        NewWorkParam param = new NewWorkParam();
        param.setMyuid(7007);
        param.setCategory(8);
        // Entry "-1" matches the local note's id; stopped 0 leaves the entry ready to send, while
        // the refusal test expects 1 afterwards.
        param.setEntry("-1");
        param.setTitle("周会");
        param.setContent("周会纪要");
        param.setSecond_line("纪要");
        param.setEnd_time("1700000005000");
        param.setStopped(0);
        param.setLocal_create_time(created);
        // Saved with LitePal, the table the tests later query by local_create_time.
        param.save();

        IntentFilter filter = new IntentFilter("org.lanvavo.dingoa.note.send.sucess");
        // Both actions go to one receiver; the action of the intent heard tells which outcome
        // happened.
        filter.addAction("org.lanvavo.dingoa.note.send.fail");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = intent;
            }
        }, filter);
    }

    @Test
    public void aQueuedNoteIsSentAndTheNoteScreenToldItsServerId() throws Exception {
        DingBackgroundNetter.getInstance().addNetRequest();
        backend.await("send result", () -> heard[0] != null);

        assertEquals("org.lanvavo.dingoa.note.send.sucess", heard[0].getAction());
        NoteInfo sent = heard[0].getParcelableExtra("sendnote");
        // The id the backend assigned, found by the creation time sent with the note.
        int serverId = backend.row("notes", "local_create_time", String.valueOf(created)).getInt("id");
        assertEquals(serverId, sent.getId());
        assertEquals(created, sent.local_create_time);
        assertEquals("the save time lets the screen match a pending share", "1700000005000",
                heard[0].getStringExtra("deal_time"));
        Backend.Request request = backend.requests("system_service.php?action=add_note").get(0);
        // The note is sent with the session token obtained in setUp.
        assertEquals(app.getUser_2().getToken(), request.params.get("token"));
        assertEquals("周会", request.params.get("title"));
        assertEquals("周会纪要", request.params.get("content"));
        assertNull("the queue entry is gone", LitePal.where("local_create_time = ?", String.valueOf(created))
                .findFirst(NewWorkParam.class));
        // The local row found by creation time now carries the server id instead of -1.
        assertEquals(serverId, NoteDBClient.get(app, "7007").select_bytime("7007", created).getId());
    }

    @Test
    public void aRefusedNoteStaysQueuedAsFailedUntilResent() throws Exception {
        // the server refuses a session that has run out
        backend.expireToken(app.getUser_2().getToken());

        DingBackgroundNetter.getInstance().addNetRequest();
        backend.await("send result", () -> heard[0] != null);

        assertEquals("org.lanvavo.dingoa.note.send.fail", heard[0].getAction());
        // The failure broadcast identifies the note only by its local creation time.
        assertEquals(created, heard[0].getLongExtra("local_create_time", 0));
        NewWorkParam param = LitePal.where("local_create_time = ?", String.valueOf(created))
                .findFirst(NewWorkParam.class);
        // The queue entry is kept with stopped set to 1, and the local note is marked "fail".
        assertEquals("held back until the user resends it", 1, param.getStopped());
        assertEquals("fail", NoteDBClient.get(app, "7007").get_status_bytime("7007", created));
    }
}
