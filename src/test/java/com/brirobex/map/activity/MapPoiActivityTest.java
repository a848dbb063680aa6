package com.brirobex.map.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brirobex.map.entity.MapPoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.CreatTeamMapActivity;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.Position;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xtom.frame.util.PrefsUtil;

/**
 * Picking a place on the map: the place offered is the last position fixed (the customer page
 * gets it as a MapPoi), or for a team the team's own location, handed back as save_lat, save_lng
 * and save_address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class MapPoiActivityTest {

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Test
    public void confirmsTheLastPosition() {
        PrefsUtil.putString2(app, "last_position",
                new Position("116.3975", "39.9087", null, null, null, null, "东长安街", 0, "天安门").toJson());
        // The extras are the ones a caller page passes when opening the picker.
        Intent intent = new Intent(app, MapPoiActivity.class).putExtra("rightstr", "确定").putExtra("titlestr", "位置");
        MapPoiActivity page = Robolectric.buildActivity(MapPoiActivity.class, intent).setup().get();

        // The right-hand title button confirms the current place.
        page.findViewById(R.id.button_title_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        MapPoi poi = shadowOf(page).getResultIntent().getParcelableExtra("selpoi");
        assertEquals("天安门", poi.getName());
        // The coordinates are parsed from strings into doubles, so they are compared with a small
        // tolerance.
        assertEquals(39.9087, poi.getLatitude(), 1e-9);
        assertEquals(116.3975, poi.getLongitude(), 1e-9);
    }

    @Test
    public void teamLocationStartsFromTheTeamsOwnPlace() throws Exception {
        // The team's coordinates and address are strings in the group JSON.
        Group team = new Group(new org.json.JSONObject(
                "{\"group_name\":\"研发组\",\"id\":\"201\",\"lat\":\"31.2304\",\"lng\":\"121.4737\",\"location\":\"人民广场\"}"));
        Intent intent = new Intent(app, CreatTeamMapActivity.class).putExtra("groupinfo", team);
        CreatTeamMapActivity page = Robolectric.buildActivity(CreatTeamMapActivity.class, intent).setup().get();

        page.findViewById(R.id.button_title_right).performClick();

        Intent data = shadowOf(page).getResultIntent();
        // Handed back as the same strings, without being turned into doubles.
        assertEquals("31.2304", data.getStringExtra("save_lat"));
        assertEquals("121.4737", data.getStringExtra("save_lng"));
        assertEquals("人民广场", data.getStringExtra("save_address"));
    }
}
