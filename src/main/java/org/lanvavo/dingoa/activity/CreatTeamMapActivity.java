/*
 * Adapts the map point picker for a team's location. getInitialPoi starts the map at the group's
 * saved coordinates, and deliverResult returns the chosen point as string extras.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.services.core.LatLonPoint;
import com.brirobex.map.activity.MapPoiActivity;
import com.brirobex.map.entity.PoiInfo;

import org.lanvavo.dingoa.entity.Group;

/**
 * 设置团队/部门位置：地图选点，起始为团队 groupinfo 已有的位置（没有时为当前位置）。
 * 确定后返回 save_lat、save_lng、save_address。
 */
public class CreatTeamMapActivity extends MapPoiActivity {
    private Group teamgroup;

    @Override
    protected void getExras() {
        // super.getExras runs first so the picker's own extras are still read.
        super.getExras();
        teamgroup = mIntent.getParcelableExtra("groupinfo");
    }

    @Override
    protected PoiInfo getInitialPoi() {
        // Falls back to the picker's default start when there is no group, when either coordinate
        // is empty, or when a coordinate is not a number. A null location name becomes empty text.
        if (teamgroup != null && !isNull(teamgroup.getlat()) && !isNull(teamgroup.getlng())) {
            try {
                return new PoiInfo(teamgroup.getlocation() == null ? "" : teamgroup.getlocation(),
                        new LatLonPoint(Double.parseDouble(teamgroup.getlat()), Double.parseDouble(teamgroup.getlng())));
            } catch (NumberFormatException e) {
            }
        }
        return super.getInitialPoi();
    }

    @Override
    protected void deliverResult(String name, String address, double latitude, double longitude) {
        Intent data = new Intent();
        // Coordinates are returned as strings through String.valueOf; for example, 31.2 becomes
        // "31.2". The name argument is not returned.
        data.putExtra("save_lat", String.valueOf(latitude));
        data.putExtra("save_lng", String.valueOf(longitude));
        data.putExtra("save_address", address);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
