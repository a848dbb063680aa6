/*
 * Shows UpGrade's forced-update dialog in a bare activity and clicks its confirm button. The
 * "saveappdir" and "saveappname" preferences name where the downloaded package is expected. When
 * that file exists, the click must start the installer on it. When it does not, nothing is started
 * and "loadversion" is reset to "1.0.0".
 */
package org.lanvavo.dingoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import xtom.frame.util.PrefsUtil;

/**
 * A forced update whose package is already downloaded can only be installed; a package that has
 * gone missing is fetched again on the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpGradeTest {

    @Test
    public void aDownloadedForcedUpdateOffersOnlyToInstallIt() throws Exception {
        // setup takes the activity through to resumed, so the dialog can be shown on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(activity.getFilesDir(), "dingding_7.5.0.apk");
        // An empty file is enough, since only its presence under the saved directory and name
        // matters here.
        apk.createNewFile();
        PrefsUtil.putString2(activity, "saveappdir", apk.getParent());
        PrefsUtil.putString2(activity, "saveappname", apk.getName());

        new UpGrade(activity).alertmust_2("修复问题", "12M");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse("a forced update cannot be dismissed", shadowOf(dialog).isCancelable());
        assertEquals("there is no way to skip it", View.GONE,
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs the work the click posts to the main looper before checking what was started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // This is the standard MIME type for an Android package, which makes the view intent go to
        // the installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void aMissingPackageIsDownloadedAgainNextTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Recording 7.5.0 as the downloaded version lets the test see it reset when the file is
        // found missing.
        PrefsUtil.putString2(activity, "loadversion", "7.5.0");
        PrefsUtil.putString2(activity, "saveappdir", activity.getFilesDir().getPath());
        PrefsUtil.putString2(activity, "saveappname", "gone.apk");

        new UpGrade(activity).alertmust_2("修复问题", "12M");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // "1.0.0" is the value the test expects after the reset, so the next start does not treat
        // 7.5.0 as already downloaded.
        assertEquals("1.0.0", PrefsUtil.getString2(activity, "loadversion"));
    }
}
