package org.lanvavo.dingoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.db.NoteDBClient;
import org.lanvavo.dingoa.entity.NewWorkParam;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A note saved while editing is queued (NewWorkParam) and sent in the background; the note screen
 * hears how it went by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DingBackgroundNetterTest {

    private static final long CREATED = 1700000000000L;

    private LocalBackend backend;
    private DingdingApplication app;
    private final Intent[] heard = new Intent[1];

    @Before
    public void setUp() throws Exception {
        backend = new LocalBackend();
        app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setSysInitInfo(new SysInitInfo(new JSONObject(backend.sysInitJson())));
        app.setUser(new User(new JSONObject("{\"uid\":\"7\",\"nickname\":\"小王\",\"token\":\"tk\"}")));

        NoteDBClient.get(app, "7").insert(new NoteInfo(-1, "7", 0, 0, "周会纪要", "", "", "小王", "",
                "", "0", 0, "纪要", "", CREATED, "sending", "", "", "", "周会"), "7");
        NewWorkParam param = new NewWorkParam();
        param.setMyuid(7);
        param.setCategory(8);
        param.setEntry("-1");
        param.setTitle("周会");
        param.setContent("周会纪要");
        param.setSecond_line("纪要");
        param.setEnd_time("1700000005000");
        param.setStopped(0);
        param.setLocal_create_time(CREATED);
        param.save();

        IntentFilter filter = new IntentFilter("org.lanvavo.dingoa.note.send.sucess");
        filter.addAction("org.lanvavo.dingoa.note.send.fail");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = intent;
            }
        }, filter);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Callable<Boolean> heardSomething() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard[0] != null;
            }
        };
    }

    @Test
    public void aQueuedNoteIsSentAndTheNoteScreenToldItsServerId() throws Exception {
        backend.answer("add_note", "{\"status\":1,\"infor\":[{\"id\":55,\"title\":\"周会\",\"content\":\"周会纪要\"}]}");

        DingBackgroundNetter.getInstance().addNetRequest();
        LocalBackend.waitFor("send result", heardSomething());

        assertEquals("org.lanvavo.dingoa.note.send.sucess", heard[0].getAction());
        NoteInfo sent = heard[0].getParcelableExtra("sendnote");
        assertEquals(55, sent.getId());
        assertEquals(CREATED, sent.local_create_time);
        assertEquals("the save time lets the screen match a pending share", "1700000005000",
                heard[0].getStringExtra("deal_time"));
        Map<String, String> request = backend.last("add_note");
        assertEquals("tk", request.get("token"));
        assertEquals("周会", request.get("title"));
        assertEquals("周会纪要", request.get("content"));
        assertNull("the queue entry is gone", LitePal.where("local_create_time = ?", String.valueOf(CREATED))
                .findFirst(NewWorkParam.class));
        assertEquals(55, NoteDBClient.get(app, "7").select_bytime("7", CREATED).getId());
    }

    @Test
    public void aRefusedNoteStaysQueuedAsFailedUntilResent() throws Exception {
        backend.answer("add_note", "{\"status\":0,\"error_code\":3,\"msg\":\"refused\"}");

        DingBackgroundNetter.getInstance().addNetRequest();
        LocalBackend.waitFor("send result", heardSomething());

        assertEquals("org.lanvavo.dingoa.note.send.fail", heard[0].getAction());
        assertEquals(CREATED, heard[0].getLongExtra("local_create_time", 0));
        NewWorkParam param = LitePal.where("local_create_time = ?", String.valueOf(CREATED))
                .findFirst(NewWorkParam.class);
        assertEquals("held back until the user resends it", 1, param.getStopped());
        assertEquals("fail", NoteDBClient.get(app, "7").get_status_bytime("7", CREATED));
    }
}
