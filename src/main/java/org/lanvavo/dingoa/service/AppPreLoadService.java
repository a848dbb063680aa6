/*
 * Runs SDK start-up off the main thread: IntentService handles each start on its worker thread,
 * calling initMobSDK and then initX5. initX5 starts the X5 WebView environment and, once view
 * setup reports back, turns on its speedy class loader setting.
 */
package org.lanvavo.dingoa.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class AppPreLoadService extends IntentService {

    private static final String TAG = AppPreLoadService.class.getSimpleName();

    public AppPreLoadService() {
        // The tag names the IntentService worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        initMobSDK();
        initX5();
    }

    private void initX5() {

        QbSdk.PreInitCallback x5Callback = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app", " onViewInitFinished is " + arg0);
                HashMap<String, Object> map = new HashMap<>();
                map.put("use_speedy_classloader", true);
                // Applied when view init finishes, whether arg0 reports success or not.
                QbSdk.initTbsSettings(map);
            }

            @Override
            public void onCoreInitFinished() {

            }

        };
        QbSdk.initX5Environment(getApplicationContext(), x5Callback);
    }

    private void initMobSDK() {
    }

}
