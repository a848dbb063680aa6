package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.NoteDBClient;
import org.lanvavo.dingoa.entity.App;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A note written from the note app of the application list is kept in the notes table and sent in
 * the background to the server; the note page's help opens the note manual.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class NoteActivityTest {

    @Rule
    public Backend backend = new Backend();

    private DingdingApplication app;

    @Before
    public void setUp() throws Exception {
        app = WorkSession.signIn(backend, "1002");
    }

    /** The note page as the application list opens it for a new note. */
    private NoteActivity newNote() {
        ArrayList<App> apps = new ArrayList<App>();
        apps.add(new App("记事", "1"));
        ApplicationListActivity list = Robolectric.buildActivity(ApplicationListActivity.class,
                new Intent(app, ApplicationListActivity.class).putParcelableArrayListExtra("apps", apps)).setup().get();
        WorkSession.rowWith((RecyclerView) list.findViewById(R.id.recyclerview), "记事").findViewById(R.id.item_layout).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    @Test
    public void noteIsKeptAndSentToTheServer() throws Exception {
        NoteActivity page = newNote();
        ((EditText) page.findViewById(R.id.titleedit)).setText("周会");
        ((EditText) page.findViewById(R.id.editText1)).setText("周会纪要：下周发版");
        page.findViewById(R.id.donebtn).performClick();

        backend.await("the note sent", () -> !backend.rows("notes").isEmpty());
        JSONObject sent = backend.rows("notes").get(0);
        assertEquals("1002", sent.getString("post_uid"));
        assertEquals("周会", sent.getString("title"));
        assertEquals("周会纪要：下周发版", sent.getString("content"));
        backend.await("the note marked sent", () -> {
            for (NoteInfo note : NoteDBClient.get(app, "1002").select_sorttime("1002")) {
                if (String.valueOf(note.getId()).equals(sent.optString("id")))
                    return true;
            }
            return false;
        });
    }

    @Test
    public void helpOpensTheNoteManual() {
        NoteActivity page = newNote();
        page.findViewById(R.id.note_help_btn).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ShouceActivity.class.getName(), intent.getComponent().getClassName());
        ShouceActivity manual = Robolectric.buildActivity(ShouceActivity.class, intent).setup().get();
        assertEquals("学习体验与常见问题", ((TextView) manual.findViewById(R.id.text_title)).getText().toString());
        assertEquals("https://dd.service.example/taste.php?m=Note&a=guide&v=7.4.1",
                shadowOf((WebView) manual.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
