/*
 * Checks the radio flow end to end under Robolectric. A broadcast with courseType 1 must start
 * RadioStationActivity, which lists items from the backend and starts today's first item through
 * SchoolPlayUtil. The playing service's foreground notification must then lead back to the radio.
 * setUp signs in as user 1002 and gets the AudioService the notification belongs to. tearDown
 * releases the audio so playback does not carry into other tests.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.brirobex.audio.AudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.qyxy.SchoolPlayUtil;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The daily radio, opened by the audio broadcast a radio notification sends: today's items and
 * the earlier ones are listed and today's first item is played; the playing service's
 * notification sends that broadcast again, and MusicReceiver reopens the radio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class RadioStationActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
    /**
     * The service whose last foreground notification is read at the end; it is set in setUp.
     */
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        WorkSession.signIn(backend, "1002");
        service = SignedIn.audioService();
    }

    private Intent started() {
        // Reads the application's shadow because a receiver, not an activity, starts the radio
        // screen; each call takes the next queued intent.
        return shadowOf(app).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        SignedIn.releaseAudio();
    }

    @Test
    public void theRadioBroadcastOpensTodaysProgrammeAndPlaysIt() throws Exception {
        app.sendBroadcast(new Intent("com.brirobex.audio.lay").putExtra("courseType", "1"));
        // Delivering the broadcast and the receiver's startActivity both run on the main looper,
        // hence the idle before reading the started intent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = started();
        assertEquals(RadioStationActivity.class.getName(), intent.getComponent().getClassName());
        RadioStationActivity page = Robolectric.buildActivity(RadioStationActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // Today's item must be shown on screen; the next line only needs the earlier item to be
        // present by its text.
        SignedIn.shown(backend, root, "高效会议");
        assertNotNull(SignedIn.text(root, "时间管理"));
        // Playback starts asynchronously, so the url is checked once a current item exists.
        backend.await("the first item playing", () -> SchoolPlayUtil.getInstance(app).getCurrentPlayItem() != null);
        assertEquals("college/audio/501.mp3", SchoolPlayUtil.getInstance(app).getCurrentPlayItem().getUrl());

        Notification playing = shadowOf(service).getLastForegroundNotification();
        // Sending the content intent fires the broadcast again, and the receiver must start the
        // radio a second time.
        playing.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(RadioStationActivity.class.getName(), started().getComponent().getClassName());
    }
}
