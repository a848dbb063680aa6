/*
 * Robolectric test of MyMembershipCardActivity. setUp signs user 1002 in, puts two card rows into
 * the Backend's cards table and marks only card 71 as paid. The test builds the activity and
 * expects card 71's price line and no line for card 72. It then taps card 71's validity line and
 * checks that a CommonWebActivity is started with a weburl that ends in that card's id.
 */
package org.lanvavo.dingoa.schoolCollege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Membership cards: only a card that was paid for is listed, and a card opens its detail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class MyMembershipCardActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WorkSession.signIn(backend, "1002");
        // Card 71's dates carry a time of day, while the validity text the test taps shows dates
        // only, so the activity must drop the time part.
        backend.put("cards", "{\"id\":\"71\",\"uid\":\"1002\",\"xy_id\":\"1\",\"price\":\"365\","
                + "\"regdate\":\"2024-05-01 10:00:00\",\"expire_time\":\"2025-05-01 10:00:00\"}");
        backend.put("cards", "{\"id\":\"72\",\"uid\":\"1002\",\"xy_id\":\"2\",\"price\":\"199\","
                + "\"regdate\":\"2024-05-01\",\"expire_time\":\"2025-05-01\"}");
        // Only card 71 is marked paid; card 72 stays unpaid, which is why its 199/年 price must not
        // be listed.
        backend.setPaid("card:71");
    }

    @Test
    public void aPaidCardIsListedAndOpensItsDetail() {
        MyMembershipCardActivity page = Robolectric.buildActivity(MyMembershipCardActivity.class).setup().get();
        View root = page.getWindow().getDecorView();
        // The listed line is the row's price field followed by /年, so price 365 shows as 365/年.
        SignedIn.shown(backend, root, "365/年");
        assertNull(SignedIn.text(root, "199/年"));
        SignedIn.tap(SignedIn.text(root, "有效期：2024-05-01至2025-05-01"));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), started.getComponent().getClassName());
        // The detail page's weburl ends with the card's row id, 71, as its id query parameter.
        assertEquals("https://web.cardapp.example/subaccout/static/carddetail.html?id=71", started.getStringExtra("weburl"));
    }
}
