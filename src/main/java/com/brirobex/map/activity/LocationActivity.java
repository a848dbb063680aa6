/*
 * Shows one location on an AMap map with a marker and fills the bottom panel with its name and
 * address. getExras reads lat, lng, location and address from the launching intent. onCreate
 * builds the map through initMap, which centres the camera and drops the marker, then either shows
 * the given texts or starts an asynchronous reverse geocode. onRegeocodeSearched writes the result
 * into addressView. The MapView's lifecycle callbacks are forwarded from the activity's own.
 */
package com.brirobex.map.activity;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brirobex.map.R;

import xtom.frame.BaseCompatActivity;
import xtom.frame.net.NetRequest;

public class LocationActivity extends BaseCompatActivity implements AMap.OnMapLoadedListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Zoom used both for the first camera move and by backToLocation.
     */
    public final static float ZOOM_LEVEL = 15;

    private ImageButton backButton;
    private TextView nameView;               //位置名称
    private TextView addressView;            //位置详情地址
    private TextView rightTitleView;         //右上角标题TextView
    private TextView titleView;              //标题TextView

    private MapView mapView;                 //地图View
    private LatLng center;                   //中心点坐标
    private MarkerOptions markerOptions;

    /**
     * Defaults to 0 when the intent has no "lat" extra, which places the marker at 0,0.
     */
    private double lat = 0;                        //纬度（中心点）
    private double lng = 0;                        //经度（中心点）
    private String address;                        //具体位置描述
    private String locationName;                   //具体位置名称

    private AMap map;

    private GeocodeSearch geocodeSearch;
    /**
     * The most recent query. onRegeocodeSearched compares results against it so that only the
     * latest request is applied.
     */
    private RegeocodeQuery regeocodeQuery;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.map_activity_locationmap);
        // mapView, lat, lng and address are read right after this call, and they are assigned in
        // findView and getExras.
        super.onCreate(savedInstanceState);
        mapView.onCreate(savedInstanceState);
        initMap();

        /**逆编码的时候用到的：start*/
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        /**逆编码的时候用到的：end*/
        if (isNull(address)) {
            getAddress(new LatLonPoint(lat, lng));
        } else {
            showLocationInfo();            //显示位置信息到底部区域
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle events forwarded to it, as in onPause,
        // onSaveInstanceState and onDestroy below.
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
        super.onDestroy();
        mapView.onDestroy();
        // Nulling after unregistering keeps a repeated onDestroy from unregistering the same
        // receiver twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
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
    protected void findView() {
        backButton = (ImageButton) findViewById(R.id.button_title_left);
        rightTitleView = (TextView) findViewById(R.id.txt_title_right);
        titleView = (TextView) findViewById(R.id.title_txt);
        addressView = (TextView) findViewById(R.id.location_address);
        nameView = (TextView) findViewById(R.id.location_name);
        mapView = (MapView) findViewById(R.id.a_mapview);
    }

    @Override
    protected void getExras() {
        // Coordinates arrive as doubles; any missing value becomes 0.
        lat = mIntent.getDoubleExtra("lat", 0);
        lng = mIntent.getDoubleExtra("lng", 0);
        locationName = mIntent.getStringExtra("location");
        address = mIntent.getStringExtra("address");
    }

    @Override
    protected void setListener() {
        titleView.setText("位置详情");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightTitleView.setVisibility(View.GONE);
    }

    @Override
    protected void addTokenManager() {

    }

    private void initMap() {
        // The map is fetched and configured once, but a marker is added on each call.
        if (map == null) {
            map = mapView.getMap();
            configureMap();
        }
        addCenterMarker();
    }

    private void configureMap() {
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        map.setOnMapLoadedListener(this);
    }

    private void addCenterMarker() {
        center = new LatLng(lat, lng);
        markerOptions = new MarkerOptions();
        // The anchor is the point of the icon, given as fractions of its width and height, that
        // sits on the coordinate: 0.6, 0.84 is just right of centre and near the bottom of the
        // image.
        markerOptions.anchor(0.6f, 0.84f);
        Bitmap bitmap = BitmapFactory.decodeResource(this.mContext.getResources(),
                R.drawable.map_position);
        // 设置标记的图标
        markerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(bitmap));
        markerOptions.position(center);
        // Moves without animation, so the map opens already centred at ZOOM_LEVEL 15.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, ZOOM_LEVEL);
        map.moveCamera(update);
        map.addMarker(markerOptions);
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

    @Override
    public void onMapLoaded() {
        log_w("onMapLoaded ---");
    }

    private void showLocationInfo() {
        nameView.setText(locationName);
        addressView.setText(address);
    }

    /**
     * Starts a background reverse geocode; the result arrives in onRegeocodeSearched. 200 is the
     * search radius passed to the query.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        regeocodeQuery = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the only code handled as success; other codes leave the address view unchanged.
        if (rCode == 1000) {
            // Checking that the result belongs to the current regeocodeQuery throws away answers
            // to older requests.
            if (result != null && result.getRegeocodeQuery().equals(regeocodeQuery)) {
                RegeocodeAddress address = result.getRegeocodeAddress();
                addressView.setText(address.getFormatAddress());
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * Re-centres the camera on the marker at ZOOM_LEVEL. It does nothing until initMap has set
     * both center and map.
     */
    public void backToLocation(View view) {
        if (center != null && map != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, ZOOM_LEVEL);
            map.moveCamera(update);
        }
    }
}
