package com.brirobex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import xtom.frame.util.PrefsUtil;

/**
 * A single fix is taken, stored as the last position and announced; the position comes from the
 * dingoa.location setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationManagerTest {

    @After
    public void tearDown() {
        // System properties are JVM-wide. Clearing it keeps later tests from receiving this
        // position.
        System.clearProperty("dingoa.location");
    }

    @Test
    public void aFixIsStoredAndBroadcastAsSuccess() {
        // The setting is "latitude,longitude", as the stored values below show.
        System.setProperty("dingoa.location", "31.2304,121.4737");
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = new LocationManager(app);

        manager.startLocation(0);
        assertTrue(manager.isStarted());
        // The fix is delivered through the main looper, so nothing is stored or sent until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse("a single fix stops the client", manager.isStarted());
        // Stored as the same strings the setting gave, not as reformatted numbers.
        assertEquals("31.2304", PrefsUtil.getString2(app, "lastlat"));
        assertEquals("121.4737", PrefsUtil.getString2(app, "lastlng"));
        assertTrue(PrefsUtil.getString2(app, "last_position").contains("121.4737"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, since earlier ones may also have been sent.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("org.lanvavo.dingoa.location", last.getAction());
        // The default is false, so only an explicit true passes.
        assertTrue(last.getBooleanExtra("success", false));
    }
}
