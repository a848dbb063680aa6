/*
 * Location picker centred on the last saved position. onCreate shows that position at once if it
 * is usable. Otherwise it registers a receiver for the location broadcast and starts location
 * through LocationManager, and each broadcast centres the map on the newly saved position, or on
 * 0,0 with an empty name if that is still unusable. showPoi moves the camera, adds a marker, puts
 * the point in the list and enables the confirm button, which returns the point as a MapPoi
 * result. Subclasses can supply another starting point by overriding getInitialPoi.
 */
package com.brirobex.map.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.brirobex.map.LocationManager;
import com.brirobex.map.R;
import com.brirobex.map.adapter.PoiAdapter;
import com.brirobex.map.entity.MapPoi;
import com.brirobex.map.entity.PoiInfo;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lanvavo.dingoa.entity.Position;

import xtom.frame.BaseCompatActivity;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;

/**
 * 地图选点：地图以当前位置为中心，列表第一项为该位置（周边地点要靠地图搜索服务，这里没有，列表只有这一项）。
 * 当前位置取最近一次定位（last_position），还没有时先定位一次（结果广播 org.lanvavo.dingoa.location）。
 * 点右上角按钮（rightstr）返回所选位置 selpoi（MapPoi）。标题为 titlestr。
 */
public class MapPoiActivity extends BaseCompatActivity {

    /**
     * Zoom used for every camera move made by showPoi.
     */
    public final static float ZOOM_LEVEL = 16;

    private ImageButton backButton;
    private TextView titleView;
    private Button rightButton;
    private MapView mapView;
    private RecyclerView poiList;

    private String rightstr;
    private String titlestr;

    private AMap map;
    private PoiAdapter adapter;
    /**
     * Null until showPoi runs; the confirm button stays disabled until then, and its click also
     * checks for null.
     */
    private PoiInfo locationItem;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the map view and list are used right after
        // it, so findView must have filled them by that point.
        setContentView(R.layout.activity_map_poi);
        super.onCreate(savedInstanceState);
        // The MapView needs each lifecycle call; onResume, onPause, onSaveInstanceState and
        // onDestroy below forward the rest.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        poiList.setLayoutManager(new LinearLayoutManager(this));
        PoiInfo center = getInitialPoi();
        if (center != null) {
            showPoi(center);
        } else {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PoiInfo poi = getLastPositionPoi();
                    // Falls back to 0,0 with an empty name, so the screen can still be confirmed
                    // when the saved position is unusable.
                    showPoi(poi != null ? poi : new PoiInfo("", new LatLonPoint(0, 0)));
                }
            };
            // Stays registered until onDestroy, so later location broadcasts move the map again
            // and add another marker.
            registerReceiver(receiver, new IntentFilter("org.lanvavo.dingoa.location"));
            LocationManager.getInstance(getApplication()).startLocation(0);
        }
    }

    /**
     * 起始位置；默认为最近一次定位，没有时返回 null（先定位）
     */
    protected PoiInfo getInitialPoi() {
        return getLastPositionPoi();
    }

    /**
     * 最近一次定位的位置（经度以 "0" 开头视为没有定位）
     */
    protected PoiInfo getLastPositionPoi() {
        String last = PrefsUtil.getString2(this, "last_position");
        if (TextUtils.isEmpty(last)) {
            return null;
        }
        try {
            Position position = new Position(new JSONObject(last));
            // A missing longitude, or one starting with "0" such as "0.0", counts as no fix.
            if (position.getLng() == null || position.getLng().startsWith("0")) {
                return null;
            }
            String name = position.getLocationName();
            // The location name is preferred, and the site name is used when it is empty.
            if (isNull(name)) {
                name = position.getSitename();
            }
            return new PoiInfo(name == null ? "" : name, new LatLonPoint(Double.parseDouble(position.getLat()),
                    Double.parseDouble(position.getLng())));
        } catch (Exception e) {
            // Malformed JSON, or coordinates that do not parse as numbers, also count as no
            // position.
            return null;
        }
    }

    private void showPoi(PoiInfo poi) {
        locationItem = poi;
        LatLng center = new LatLng(poi.getPoint().getLatitude(), poi.getPoint().getLongitude());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, ZOOM_LEVEL));
        // Markers are added and never removed, so each call adds one more.
        map.addMarker(new MarkerOptions().position(center));
        if (adapter == null) {
            // The list starts with no nearby items, only the location entry.
            adapter = new PoiAdapter(this, new ArrayList<PoiItem>(), poi);
            poiList.setAdapter(adapter);
        } else {
            adapter.setLocationItem(poi);
            adapter.notifyDataSetChanged();
        }
        rightButton.setEnabled(true);
    }

    /**
     * 返回所选位置
     */
    protected void deliverResult(String name, String address, double latitude, double longitude) {
        Intent data = new Intent();
        // The selected point goes back under "selpoi" with RESULT_OK.
        data.putExtra("selpoi", new MapPoi(name, address, latitude, longitude));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the map view is destroyed, so no later broadcast reaches a destroyed
        // map.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void getExras() {
        rightstr = mIntent.getStringExtra("rightstr");
        titlestr = mIntent.getStringExtra("titlestr");
    }

    @Override
    protected void findView() {
        backButton = (ImageButton) findViewById(R.id.button_title_left);
        titleView = (TextView) findViewById(R.id.text_title);
        rightButton = (Button) findViewById(R.id.button_title_right);
        mapView = (MapView) findViewById(R.id.map_poi_mapview);
        poiList = (RecyclerView) findViewById(R.id.map_poi_list);
    }

    @Override
    protected void setListener() {
        titleView.setText(isNull(titlestr) ? "位置" : titlestr);
        rightButton.setText(isNull(rightstr) ? "确定" : rightstr);
        rightButton.setVisibility(View.VISIBLE);
        // Disabled until showPoi has a point to return.
        rightButton.setEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationItem != null) {
                    // The location name fills both the name and the address of the result.
                    deliverResult(locationItem.getName(), locationItem.getName(),
                            locationItem.getPoint().getLatitude(), locationItem.getPoint().getLongitude());
                }
            }
        });
    }

    @Override
    protected void addTokenManager() {
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    protected void callBackForGetDataSuccess(NetRequest request, Object resultObj) {
    }
}
