package org.lanvavo.dingoa.qyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioService;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.FloatPlayManager;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.schoolCollege.activity.MyMembershipCardActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The course player, as the college tab opens it: liking and favouriting a course count it on the
 * server and show the new counts; a comment sent is in the list below the course; the price shows
 * until the subject is bought, and a course bought after its free time ran out plays on; the
 * course playing shows a float player on other pages, whose close button stops the playback, and
 * a notification whose buttons pause, resume and close it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class SchoolCoursePlayerActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
    private SchoolCoursePlayerActivity page;
    private TextView zan;
    private AudioService service;
    private ActivityController<SchoolCoursePlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        WorkSession.signIn(backend, "1002");
        backend.put("course_likes", "{\"uid\":\"1003\",\"cid\":\"501\"}");
        service = SignedIn.audioService();
        Intent intent = new Intent(app, SchoolCoursePlayerActivity.class)
                .putExtra("cId", "501").putExtra("sId", "50").putExtra("cTitle", "高效会议");
        // the list has its header row on screen before the course detail comes back
        controller = Robolectric.buildActivity(SchoolCoursePlayerActivity.class, intent).create().start().postCreate(null);
        SignedIn.layOut(controller.get().getWindow().getDecorView());
        page = controller.resume().visible().get();
        zan = (TextView) page.findViewById(R.id.course_zan);
        backend.await("the course detail", () -> "1".equals(zan.getText().toString()));
    }

    @After
    public void tearDown() {
        SignedIn.releaseAudio();
    }

    @Test
    public void aLikedCourseShowsItsNewCount() {
        zan.performClick();
        backend.await("the like", () -> "2".equals(zan.getText().toString()));
        assertTrue(zan.isSelected());
        TextView fav = (TextView) page.findViewById(R.id.course_fav);
        fav.performClick();
        backend.await("the favourite", () -> "1".equals(fav.getText().toString()));
        assertEquals(2, backend.rows("course_likes").size());
        assertEquals("1002", backend.rows("course_favorites").get(0).optString("uid"));
    }

    @Test
    public void aCommentSentIsInTheList() {
        page.findViewById(R.id.input_tips).performClick();
        ((EditText) page.findViewById(R.id.input_edit)).setText("讲得清楚");
        page.findViewById(R.id.input_send).performClick();
        View list = page.findViewById(R.id.content_layout);
        backend.await("the comment in the list", () -> {
            SignedIn.layOut(page.getWindow().getDecorView());
            return SignedIn.text(list, "讲得清楚") != null;
        });
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_tips).getVisibility());
    }

    @Test
    public void thePriceShowsUntilTheSubjectIsBought() {
        View header = page.findViewById(R.id.content_layout);
        assertEquals(View.VISIBLE, header.findViewById(R.id.cover_price).getVisibility());
        assertEquals("99", ((TextView) header.findViewById(R.id.cover_price)).getText().toString());
        backend.setPaid("subject:50:1002");
        controller.pause().resume();
        backend.await("the bought course", () -> header.findViewById(R.id.cover_price).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, header.findViewById(R.id.right_arrow).getVisibility());
    }

    @Test
    public void aCourseBoughtAfterItsFreeTimePlaysOn() throws InterruptedException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller.pause().stop();
        Intent intent = new Intent(app, SchoolCoursePlayerActivity.class)
                .putExtra("cId", "502").putExtra("sId", "50").putExtra("cTitle", "时间管理");
        ActivityController<SchoolCoursePlayerActivity> other = Robolectric.buildActivity(SchoolCoursePlayerActivity.class, intent).setup();
        backend.await("the course playing", () -> service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        backend.await("the pause at the free time", () -> !service.isPlaying());
        backend.setPaid("subject:50:1002");
        other.pause().resume();
        backend.await("the bought course playing", () -> service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1500);
        assertTrue(service.isPlaying());
    }

    /** A volume set while the course plays is the playing player's volume, and not its speed. */
    @Test
    public void aVolumeSetWhileTheCoursePlaysIsThePlayersVolume() throws Exception {
        backend.await("the course playing", () -> service.isPlaying());
        AudioController.getInstance(app).setVolume(0.5f);
        AudioService.LocalBinder binder = (AudioService.LocalBinder) service.onBind(new Intent());
        MediaPlayer playing = binder.getPlayer();
        if (!playing.isPlaying()) {
            Field inner = binder.getVideoPlayer().getClass().getDeclaredField("mediaPlayer");
            inner.setAccessible(true);
            playing = (MediaPlayer) inner.get(binder.getVideoPlayer());
        }
        assertEquals(0.5f, shadowOf(playing).getLeftVolume(), 0f);
    }

    @Test
    public void theFloatPlayerOnOtherPagesClosesThePlayback() {
        backend.await("the course playing", () -> shadowOf(service).getLastForegroundNotification() != null);
        MyMembershipCardActivity other = Robolectric.buildActivity(MyMembershipCardActivity.class).setup().get();
        View floating = FloatPlayManager.getInstance().getFloatPlayView(other);
        assertTrue(floating.isAttachedToWindow());
        floating.findViewById(xtom.frame.R.id.float_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(floating.isAttachedToWindow());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theNotificationsButtonsPauseResumeAndCloseThePlayback() {
        backend.await("the course playing", () -> service.isPlaying());
        tapOnTheNotification(R.id.pauseimg);
        assertFalse(service.isPlaying());
        tapOnTheNotification(R.id.pauseimg);
        assertTrue(service.isPlaying());
        tapOnTheNotification(R.id.closeimg);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A tap on a button of the playing notification: its broadcast, then the start of the service it asks for. */
    private void tapOnTheNotification(int button) {
        View shown = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        shadowOf(app).clearStartedServices();
        shown.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }
}
