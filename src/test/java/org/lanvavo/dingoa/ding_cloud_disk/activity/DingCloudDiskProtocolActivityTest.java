/*
 * Follows the disk app from the app list. The first tap opens the agreement screen, with goAll
 * set. Agreeing there finishes that screen, starts WorkStoreActivity and stores "1" under
 * isAgreeDingDiskProtocol. A second tap on the same list then goes straight to WorkStoreActivity.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ApplicationListActivity;
import org.lanvavo.dingoa.activity.WorkStoreActivity;
import org.lanvavo.dingoa.ding_cloud_disk.DiskPages;
import org.lanvavo.dingoa.entity.App;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xtom.frame.util.PrefsUtil;

/**
 * The disk app asks for the usage agreement until the user has agreed to it once; then it opens
 * the disks straight away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DingCloudDiskProtocolActivityTest {

    /**
     * The rule supplies the service and application that SignedIn and the await calls use.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * DiskPages.row lays the list out before looking for the row, so the disk app's row exists to
     * be clicked.
     */
    private Intent tapDiskApp(ApplicationListActivity apps) {
        DiskPages.row((RecyclerView) apps.findViewById(R.id.recyclerview), R.id.name, "盯盘")
                .findViewById(R.id.item_layout).performClick();
        // A one-element array lets the polling lambda keep the intent it finds.
        Intent[] next = new Intent[1];
        // Polls until the tap has recorded a started activity, since the start may come after the
        // click returns.
        backend.await("the next screen", () -> (next[0] = shadowOf(apps).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theAgreementIsAskedOnceThenTheDisksOpen() throws Exception {
        DingdingApplication app = SignedIn.onLoginScreen(backend, "13800000002");
        ArrayList<App> list = new ArrayList<App>();
        // The list holds just one app, named as the disk app with id "9", so the row lookup can
        // match only that one.
        list.add(new App("盯盘", "9"));
        ApplicationListActivity apps = Robolectric.buildActivity(ApplicationListActivity.class, new Intent(app, ApplicationListActivity.class)
                .putParcelableArrayListExtra("apps", list).putExtra("loadedallworks", true)).setup().get();

        Intent agreement = tapDiskApp(apps);
        assertEquals(DingCloudDiskProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getBooleanExtra("goAll", false));
        DingCloudDiskProtocolActivity page = Robolectric.buildActivity(DingCloudDiskProtocolActivity.class, agreement).setup().get();
        page.findViewById(R.id.useBt).performClick();
        // The agreement screen finishes once the consent has been handled.
        backend.await("the consent", page::isFinishing);
        assertEquals(WorkStoreActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The stored "1" is what makes the next tap skip the agreement.
        assertEquals("1", PrefsUtil.getString2(app, "isAgreeDingDiskProtocol"));

        // The same list activity is tapped again with no new setup, so only the stored consent
        // changes the outcome.
        assertEquals(WorkStoreActivity.class.getName(), tapDiskApp(apps).getComponent().getClassName());
    }
}
