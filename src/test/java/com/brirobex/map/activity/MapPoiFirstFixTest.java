package com.brirobex.map.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brirobex.map.entity.MapPoi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Picking a place before any position is known: the map screen takes a fix first (the stand-in
 * position, the dingoa.location setting) and hands that place back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class MapPoiFirstFixTest {

    @After
    public void tearDown() {
        // System properties are JVM-wide. Clearing it keeps later tests from receiving this
        // position.
        System.clearProperty("dingoa.location");
    }

    @Test
    public void theFirstFixIsThePlaceHandedBack() throws Exception {
        // The setting is "latitude,longitude", as the assertions below show.
        System.setProperty("dingoa.location", "31.2304,121.4737");
        DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        Intent intent = new Intent(app, MapPoiActivity.class).putExtra("rightstr", "确定").putExtra("titlestr", "位置");
        MapPoiActivity page = Robolectric.buildActivity(MapPoiActivity.class, intent).setup().get();
        // Idling lets the fix arrive before confirming. No last position was saved, so the place
        // comes only from this fix.
        shadowOf(Looper.getMainLooper()).idle();

        page.findViewById(R.id.button_title_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        MapPoi poi = shadowOf(page).getResultIntent().getParcelableExtra("selpoi");
        // The coordinates match the setting's text, compared with a tolerance after parsing.
        assertEquals(31.2304, poi.getLatitude(), 1e-9);
        assertEquals(121.4737, poi.getLongitude(), 1e-9);
    }
}
