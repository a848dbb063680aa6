/*
 * Two Robolectric tests of background work. The first builds StartActivity, takes the first
 * service it started and calls AppPreLoadService's onHandleIntent directly on the test thread; it
 * passes if that returns without throwing. The second submits a failing NetRequest through
 * RequestManager. It then waits until the network-error log in the app's files directory holds an
 * entry for that request's path.
 */
package org.lanvavo.dingoa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingHandlerThread;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.activity.StartActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.net.RequestManager;
import xtom.frame.util.FileUtil;

/**
 * The start screen starts the preload service, which sets up the web engine; a request that
 * still fails after its retries is written to the network-error log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class BackgroundServicesTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startScreenStartsThePreload() {
        Robolectric.buildActivity(StartActivity.class).setup();

        // The first started service is taken to be the preload, so any service started before it
        // would fail the class check.
        Intent preload = shadowOf(app).getNextStartedService();
        assertEquals(AppPreLoadService.class.getName(), preload.getComponent().getClassName());
        // Calling onHandleIntent on the test thread makes the preload work finish before the test
        // ends; no assertion follows, so only an exception fails the test.
        Robolectric.buildIntentService(AppPreLoadService.class, preload).create().get().onHandleIntent(preload);
    }

    @Test
    public void failedRequestIsWrittenToTheNetworkErrorLog() throws Exception {
        // The log's name is DingHandlerThread.FILENAME plus .txt, so renaming that constant moves
        // the file this test reads.
        File log = new File(FileUtil.getMyFilesDirPath(app), DingHandlerThread.FILENAME + ".txt");
        String path = "http://kaoqin.service.example/settings/schedule/none";
        // The anonymous subclass supplies NetRequest's parse step by wrapping the reply in a
        // BaseResult; the request's failure is what is under test.
        new RequestManager(app).submit(new NetRequest(1, path, new HashMap<String, String>()) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        });

        // The retries happen before the log is written, so the wait has to cover them; the file
        // must both exist and be non-empty.
        backend.await("the error log", () -> log.exists() && log.length() > 0);
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // An entry is expected to hold " -- ", the path, a CRLF and then errmsg =; the whole log
        // is passed as the failure message, so a mismatch shows what was written.
        assertTrue(text, text.contains(" -- " + path + "\r\nerrmsg ="));
    }
}
