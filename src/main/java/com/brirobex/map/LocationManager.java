/*
 * Runs a one-shot AMap location fix and reports the outcome as a broadcast with action
 * org.lanvavo.dingoa.location and a boolean "success" extra, with the result itself left in
 * preferences for receivers to read. getInstance builds one shared instance. startLocation checks
 * connectivity, starts the client and arms timeoutTask on the handler. Either onLocationChanged or
 * timeoutTask then ends the attempt through stopLocation, which cancels the timeout and clears
 * started so a later call can start again. On success the fix is stored as JSON under
 * last_position; on failure last_position falls back to earlier coordinates or to 0,0.
 */
package com.brirobex.map;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import org.lanvavo.dingoa.entity.Position;

import xtom.frame.BaseManager;
import xtom.frame.util.PrefsUtil;

/**
 * 定位管理类,单例模式,采用AMap定位组件
 */
public class LocationManager extends BaseManager implements AMapLocationListener {

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;
    private Handler handler;
    /**
     * Runs only if no location callback arrived within the delay given to startLocation. It stops
     * the client, rewrites last_position from the lastlat/lastlng strings saved by the last
     * successful fix (or 0,0 when either is missing), then broadcasts failure.
     */
    private Runnable timeoutTask = new Runnable() {              //超时任务
        @Override
        public void run() {
            log_w("Location failed!!! ");
            stopLocation();
            String latString = PrefsUtil.getString2(application, "lastlat");
            String lngString = PrefsUtil.getString2(application, "lastlng");
            if (!isNull(latString) && !isNull(lngString)) {
                // Only coordinates survive here, so any address or city saved with the previous
                // fix is replaced by nulls.
                Position position = new Position(lngString, latString, null, null, null, null, null, 0);
                String lastPosition = position.toJson();                          //保存作为离线定位信息
                PrefsUtil.putString2(application, "last_position", lastPosition);
            } else {
                Position position = new Position("0", "0", null, null, null, null, null, 0);
                String lastPosition = position.toJson();                          //保存作为离线定位信息
                PrefsUtil.putString2(application, "last_position", lastPosition);
            }
            Intent intent = new Intent();                            //发送定位广播
            intent.setAction("org.lanvavo.dingoa.location");
            intent.putExtra("success", false);
            application.sendBroadcast(intent);
        }
    };

    protected Application application;

    private static LocationManager instance;

    /**
     * True between startLocation and stopLocation; it stops a second startLocation from starting
     * the client again and from queueing a second timeout.
     */
    private boolean started;

    /**
     * 构造方法中获取需要用到application引用
     */
    public LocationManager(Application application) {
        this.application = application;
        // The client gets the listener and options now, so startLocation only has to call start.
        locationClient = new AMapLocationClient(application);
        clientOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        clientOption.setNeedAddress(true);
        locationClient.setLocationListener(this);

        // One fix per start. This is why onLocationChanged ends the attempt itself and why started
        // has to be reset before another fix can be asked for.
        clientOption.setOnceLocation(true); // 设置为单次定位
        clientOption.setWifiActiveScan(true);
        clientOption.setLocationCacheEnable(true);
        clientOption.setMockEnable(false);
        locationClient.setLocationOption(clientOption);

        // A Handler made with no Looper argument is bound to the thread that calls this
        // constructor, and timeoutTask runs on that thread.
        handler = new Handler();
    }

    /**
     * 单例方法
     */
    public synchronized static LocationManager getInstance(Application app) {
        if (instance == null) {
            instance = new LocationManager(app);
        }
        return instance;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 启动定位,默认20秒定位超时
     */
    public void startLocation(int millis) {
        ConnectivityManager cm = (ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // 判断网络是否连接
        boolean isConn = false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable()) {
            isConn = true;
        }

        if (!isConn) {                    //网络连接断掉，直接认为定位失败
            Intent intent = new Intent();                            //发送定位广播
            intent.setAction("org.lanvavo.dingoa.location");
            intent.putExtra("success", false);
            application.sendBroadcast(intent);
            return;
        }

        if (!started) {
            locationClient.startLocation();
            started = true;
            log_w("enableMyLocation ---");
            if (millis == 0) {                                   //默认20秒超时
                handler.postDelayed(timeoutTask, 20000);
            } else {
                handler.postDelayed(timeoutTask, millis);
            }
        }
    }

    /**
     * Safe to call repeatedly: removing a callback that is not queued does nothing, and started
     * always ends false.
     */
    public void stopLocation() {
        handler.removeCallbacks(timeoutTask);
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        started = false;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 is treated as a valid fix. A null location takes the failure branch.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();
            String desc = aMapLocation.getAddress();
            float accuracy = aMapLocation.getAccuracy();

            String name = aMapLocation.getPoiName();

            // This constructor also takes the POI name, unlike the coordinate-only fallback
            // positions built elsewhere here.
            Position position = new Position(geoLng.toString(), geoLat.toString(), aMapLocation.getProvince(),
                    aMapLocation.getCity(), aMapLocation.getCityCode(), aMapLocation.getDistrict(), desc, accuracy, name);
            String lastPosition = position.toJson();                          //保存作为离线定位信息
            PrefsUtil.putString2(application, "last_position", lastPosition);
            // The time of the fix in epoch milliseconds, kept beside last_position so readers can
            // judge how old it is.
            PrefsUtil.putLong2(application, "last_position_time",
                    System.currentTimeMillis());

            // These plain strings are what timeoutTask rebuilds a position from if a later attempt
            // times out.
            PrefsUtil.putString2(application, "lastlat", geoLat.toString());
            PrefsUtil.putString2(application, "lastlng", geoLng.toString());
            PrefsUtil.putString2(application, "lastname", desc);

            Intent intent = new Intent();                            //发送定位广播
            intent.setAction("org.lanvavo.dingoa.location");
            intent.putExtra("success", true);
            application.sendBroadcast(intent);
            log_w(aMapLocation.getPoiName() + "==" + accuracy +
                    "onLocationChanged geoLng = " + geoLng.toString() + "," + "desc=" + desc);
        } else {
            // A failed fix keeps any earlier last_position; 0,0 is written only when nothing has
            // been stored yet, so receivers always find some value after a failure broadcast.
            if (TextUtils.isEmpty(PrefsUtil.getString2(application, "last_position"))) {               //上次定位的位置为空
                Position position = new Position("0", "0", null, null, null, null, null, 0);
                String lastPosition = position.toJson();                          //保存作为离线定位信息
                PrefsUtil.putString2(application, "last_position", lastPosition);
            }
            Intent intent = new Intent();                            //发送定位广播
            intent.setAction("org.lanvavo.dingoa.location");
            intent.putExtra("success", false);
            application.sendBroadcast(intent);
        }

        // Cancelling the timeout here stops a late timeoutTask from overwriting the fix just saved
        // and sending a second, failing broadcast.
        handler.removeCallbacks(timeoutTask);
        stopLocation();
    }
}
