/*
 * Robolectric test of the splash video path. StartActivity runs on a fresh process holding a
 * stored user secret and starts a download service whose url is the advert row's file. The test
 * then reports connected Wi-Fi as the active network and runs AdvertisementDownLoadService with
 * that same intent. It waits until a preference keyed by the file's name, without its folder,
 * holds a path whose file contains the bytes put in the object store.
 */
package org.lanvavo.dingoa.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.activity.StartActivity;
import org.lanvavo.dingoa.ding_cloud_disk.DiskPages;
import org.lanvavo.dingoa.testing.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import xtom.frame.util.PrefsUtil;

/**
 * A splash video advert not yet on the device is fetched from the object store over Wi-Fi, and
 * its path kept under its file name for the next start screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class AdvertisementDownLoadServiceTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void aSplashVideoNotOnTheDeviceIsDownloadedForTheNextStart() throws Exception {
        DingdingApplication app = DiskPages.freshProcess();
        // a device signed in before: its user secret fetches the object store's credentials
        PrefsUtil.putString2(app, "user_secret", backend.row("users", "uid", "1001").getString("user_secret"));
        // The object's data is the Base64 of the UTF-8 text, so the kept file must decode to that
        // same text, as the last assertion checks; size 12 is its byte length, four characters at
        // three bytes each.
        backend.put("oss_objects", "{\"key\":\"advert/spring.mp4\",\"data\":\"" + Base64.getEncoder().encodeToString(
                "春季视频".getBytes(StandardCharsets.UTF_8)) + "\",\"size\":12,\"etag\":\"A1\",\"type\":\"video/mp4\",\"time\":0,\"uid\":\"1000\"}");
        // The advert's file field is the object key above, and the test expects it to come back as
        // the url extra of the started service.
        backend.put("adverts", "{\"advert_type\":\"1\",\"file\":\"advert/spring.mp4\",\"countdown\":\"3\",\"style\":\"0\","
                + "\"jump_link\":\"0\",\"type\":\"1\"}");
        Robolectric.buildActivity(StartActivity.class).setup();

        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent it finds, since a lambda may only
        // capture effectively final locals; each poll removes one started service, so services
        // without a url, such as the preload, are passed over.
        backend.await("the download started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].hasExtra("url"));
        assertEquals("advert/spring.mp4", started[0].getStringExtra("url"));
        // The active network is set to connected Wi-Fi before the service runs, because the fetch
        // is expected under Wi-Fi.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // create() followed by startCommand(0, 1) runs onCreate and then onStartCommand with flags
        // 0 and start id 1, as for a first start.
        Robolectric.buildService(AdvertisementDownLoadService.class, started[0]).create().startCommand(0, 1);

        // The preference key is spring.mp4, the url with its advert/ folder removed, and its value
        // is the path of the kept file.
        backend.await("the video kept", () -> !TextUtils.isEmpty(PrefsUtil.getString2(app, "spring.mp4")));
        File video = new File(PrefsUtil.getString2(app, "spring.mp4"));
        assertEquals("春季视频", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
    }
}
