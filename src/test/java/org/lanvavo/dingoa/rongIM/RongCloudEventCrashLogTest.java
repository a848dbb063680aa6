/*
 * Follows a crash log from the local file to the backend's object store. A log is written through
 * the crash handler after signing in, and then the IM client, connected as "1000", sends a
 * collect_user_err_log command to "1002". The connection then switches to "1002", the account
 * named in the expected key. The test polls the backend until an object keyed
 * crash/1002-<digits>.txt exists and the local log file is gone. Finally it checks that the stored
 * Base64 data contains the exception's message.
 */
package org.lanvavo.dingoa.rongIM;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.CrashHandler;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The service account's collect_user_err_log command has the crash log uploaded to the object
 * store as crash/<uid>-<time>.txt; once stored, the local log is removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class RongCloudEventCrashLogTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void theCrashLogAskedForIsUploadedThenRemoved() throws Exception {
        DingdingApplication app = SignedIn.onLoginScreen(backend, "13800000002");
        CrashHandler.getInstance().writeLog(Thread.currentThread(), new IllegalStateException("存储已满"));
        File log = new File(CrashHandler.getCrashFileDir(app), CrashHandler.CRASH_FILE_NAME);
        assertTrue(log.exists());

        // Connecting as "1000" makes that account the sender of the command; the idle lets the
        // connection finish before the send.
        RongIMClient.connect("1000", null);
        shadowOf(Looper.getMainLooper()).idle();
        CommandNotificationMessage command = new CommandNotificationMessage(
                "{\"name\":\"collect_user_err_log\",\"data\":\"\"}".getBytes(StandardCharsets.UTF_8));
        RongIMClient.getInstance().sendMessage(Message.obtain("1002", Conversation.ConversationType.PRIVATE, command), null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching the connection to "1002" puts the command's recipient online.
        RongIMClient.connect("1002", null);

        // A one-slot array, because the lambda can capture only effectively final locals but still
        // has to hand the matching row out.
        JSONObject[] stored = new JSONObject[1];
        backend.await("the crash log stored", () -> {
            for (JSONObject object : backend.rows("oss_objects")) {
                if (object.optString("key").matches("crash/1002-\\d+\\.txt"))
                    stored[0] = object;
            }
            // Both conditions must hold, because the upload and the removal of the local log are
            // separate steps that may finish at different polls.
            return stored[0] != null && !log.exists();
        });
        // The object's data field is Base64, so it is decoded and read as UTF-8 before the
        // exception message is searched for.
        assertTrue(new String(Base64.getDecoder().decode(stored[0].getString("data")), StandardCharsets.UTF_8).contains("存储已满"));
    }
}
