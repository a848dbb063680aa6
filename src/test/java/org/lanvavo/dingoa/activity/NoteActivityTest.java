/*
 * Tests of NoteActivity, opened either the way the application list opens it or directly with
 * "entry", "nId" and "type" extras to reopen a stored note. openNewNote builds
 * ApplicationListActivity with a single note app, taps it and replays the started intent, so a new
 * note gets exactly the extras the list sends. Each test edits the text, finishes with the done
 * button or by pausing the page, then waits for a row in the Backend "notes" table. Pictures are
 * seeded as stored objects, and voice clips are recorded through SignedIn's audio helpers.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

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
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import xtom.frame.util.FileUtil;

/**
 * A note written from the note app of the application list is kept in the notes table and sent in
 * the background to the server, its pictures and voice clips shown again when it is reopened; a text
 * shared from another app becomes a note; the note page's help opens the note manual.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class NoteActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Comes from WorkSession.signIn in setUp, so it is the application with user "1002" signed in.
     */
    private DingdingApplication app;

    @Before
    public void setUp() throws Exception {
        app = WorkSession.signIn(backend, "1002");
    }

    /** The note page as the application list opens it for a new note. */
    private NoteActivity newNote() {
        return openNewNote().get();
    }

    /**
     * Returns the controller and not the activity, so a test can drive lifecycle steps such as
     * pause.
     */
    private ActivityController<NoteActivity> openNewNote() {
        ArrayList<App> apps = new ArrayList<App>();
        apps.add(new App("记事", "1"));
        ApplicationListActivity list = Robolectric.buildActivity(ApplicationListActivity.class,
                new Intent(app, ApplicationListActivity.class).putParcelableArrayListExtra("apps", apps)).setup().get();
        // rowWith finds the list row by its text "记事", and the click goes to its item_layout,
        // which starts the next activity.
        WorkSession.rowWith((RecyclerView) list.findViewById(R.id.recyclerview), "记事").findViewById(R.id.item_layout).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the very intent the list started; the assertion above fails the test if the
        // list opened anything else.
        return Robolectric.buildActivity(NoteActivity.class, intent).setup();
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
        // Waits until the local notes table for "1002" holds a note whose id equals the id the
        // server assigned, which means the local record was updated after the send.
        backend.await("the note marked sent", () -> {
            for (NoteInfo note : NoteDBClient.get(app, "1002").select_sorttime("1002")) {
                if (String.valueOf(note.getId()).equals(sent.optString("id")))
                    return true;
            }
            return false;
        });
    }

    @Test
    public void aTypedNoteIsSentWhenThePageIsLeft() throws Exception {
        ActivityController<NoteActivity> note = openNewNote();
        ((EditText) note.get().findViewById(R.id.titleedit)).setText("周会");
        ((EditText) note.get().findViewById(R.id.editText1)).setText("下周发版");
        // Only a pause, without the done button: leaving the page is enough for the typed note to
        // be sent.
        note.pause();

        backend.await("the note sent", () -> !backend.rows("notes").isEmpty());
        assertEquals("下周发版", backend.rows("notes").get(0).getString("content"));
    }

    @Test
    public void helpOpensTheNoteManual() {
        NoteActivity page = newNote();
        page.findViewById(R.id.note_help_btn).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ShouceActivity.class.getName(), intent.getComponent().getClassName());
        // The manual page is built from the intent that the help button started, so the title and
        // URL checked below are the ones the note page chose.
        ShouceActivity manual = Robolectric.buildActivity(ShouceActivity.class, intent).setup().get();
        assertEquals("学习体验与常见问题", ((TextView) manual.findViewById(R.id.text_title)).getText().toString());
        assertEquals("https://dd.service.example/taste.php?m=Note&a=guide&v=7.4.1",
                shadowOf((WebView) manual.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aNotesPictureIsShownWhenTheNoteIsOpened() throws Exception {
        SignedIn.onLoginScreen(backend, "13800000002");
        // A 4×4 PNG made with ImageIO and stored base64-encoded under the key that the note's img
        // tag names.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        backend.put("oss_objects", "{\"key\":\"note/board_1002.png\",\"data\":\""
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\",\"type\":\"image/png\",\"etag\":\"E91\",\"time\":0}");
        // Note "91" refers to the picture through an img src in its content; when the note opens,
        // that reference should become exactly one ImageSpan.
        backend.put("notes", "{\"id\":\"91\",\"post_uid\":\"1002\",\"title\":\"白板\",\"deal_time\":\"2024-05-06 09:00:00\",\"content\":\"白板<img src='note/board_1002.png'/>\"}");

        NoteActivity page = Robolectric.buildActivity(NoteActivity.class, new Intent(app, NoteActivity.class)
                .putExtra("entry", "1").putExtra("nId", "91").putExtra("type", "3")).setup().get();
        Editable text = ((EditText) page.findViewById(R.id.editText1)).getText();
        // The span appears only after the picture has been fetched, so the test waits instead of
        // checking right away.
        backend.await("the picture", () -> text.getSpans(0, text.length(), ImageSpan.class).length == 1);
    }

    @Test
    public void aRecordedClipIsShownWhenTheNoteIsReopened() throws Exception {
        SignedIn.onLoginScreen(backend, "13800000002");
        // Installs the audio service helper that this recording path needs; releaseAudio below
        // undoes it before the note is reopened.
        SignedIn.audioService();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NoteActivity page = newNote();
        ((EditText) page.findViewById(R.id.titleedit)).setText("客户回访录音");
        EditText text = page.findViewById(R.id.editText1);
        text.setText("回访要点");
        page.findViewById(R.id.work_voice).performClick();
        File dir = new File(FileUtil.getAppDir(app));
        // Waits until the recorder's time label ends in "01", that is, until one second has been
        // recorded.
        backend.await("a second recorded", () -> ((TextView) page.findViewById(R.id.audio_recorder_time)).getText().toString().endsWith("01"));
        // Writes three bytes into the first file in the app directory whose name starts with
        // "aacrecode_", the recording in progress.
        try (FileOutputStream clip = new FileOutputStream(dir.listFiles((d, name) -> name.startsWith("aacrecode_"))[0])) {
            clip.write(new byte[] {1, 2, 3});
        }
        // Stopping the recorder should put the clip into the text as one ImageClickableSpan.
        page.findViewById(R.id.audio_recorder_stop).performClick();
        backend.await("the clip in the note", () -> text.getText().getSpans(0, text.length(), NoteActivity.ImageClickableSpan.class).length == 1);
        page.findViewById(R.id.donebtn).performClick();
        backend.await("the note sent", () -> !backend.rows("notes").isEmpty());
        JSONObject sent = backend.rows("notes").get(0);
        SignedIn.releaseAudio();

        // Reopens the note by the id the server assigned, with the same "entry" and "type" extras
        // as the picture test.
        NoteActivity reopened = Robolectric.buildActivity(NoteActivity.class, new Intent(app, NoteActivity.class)
                .putExtra("entry", "1").putExtra("nId", sent.getString("id")).putExtra("type", "3")).setup().get();
        Editable shown = ((EditText) reopened.findViewById(R.id.editText1)).getText();
        backend.await("the clip", () -> shown.getSpans(0, shown.length(), NoteActivity.ImageClickableSpan.class).length == 1);
    }

    @Test
    public void aTextSharedFromAnotherAppBecomesANote() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "客户电话 010-6666");
        List<ResolveInfo> offered = app.getPackageManager().queryIntentActivities(share, 0);
        // Exactly one activity answers a plain-text share, and it must be NoteActivity.
        assertEquals(1, offered.size());
        assertEquals(NoteActivity.class.getName(), offered.get(0).activityInfo.name);
        // Setting the class name makes the share intent explicit, so the page gets it exactly as
        // the system would deliver it.
        NoteActivity page = Robolectric.buildActivity(NoteActivity.class, share.setClassName(app, offered.get(0).activityInfo.name)).setup().get();
        assertEquals("客户电话 010-6666", ((EditText) page.findViewById(R.id.editText1)).getText().toString());
        page.findViewById(R.id.donebtn).performClick();
        backend.await("the note sent", () -> !backend.rows("notes").isEmpty());
        assertEquals("客户电话 010-6666", backend.rows("notes").get(0).getString("content"));
    }
}
