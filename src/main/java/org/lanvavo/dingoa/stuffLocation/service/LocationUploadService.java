/*
 * Each start asks the application to refresh its location through nowgetlocation and then asks to
 * stop. onBind returns null, so clients can start the service but cannot bind to it.
 */
package org.lanvavo.dingoa.stuffLocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.lanvavo.dingoa.DingdingApplication;

/**
 * 员工定位：自己在定位组里时由选人页启动，重新定位一次（DingdingApplication.nowgetlocation），
 * 新位置存为应用的最近定位。代码中没有上传定位的接口，所以不发送，定位完成后服务自行结束。
 */
public class LocationUploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ((DingdingApplication) getApplicationContext()).nowgetlocation();
        // stopSelf(startId) stops the service only if no newer start request has arrived since
        // this one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
