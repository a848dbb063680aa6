package org.lanvavo.dingoa.ding_cloud_disk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.brirobex.filemanager.activity.DdFileInfoActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.DiskPages;
import org.lanvavo.dingoa.testing.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xtom.frame.util.PrefsUtil;

/**
 * A disk's folder screen (DingCloudDiskDetailsActivity) and what its rows and menus open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DiskFolderScreensTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        DiskPages.signIn(backend, "13800000002");
    }

    @Test
    public void aFileTappedIsDownloadedFromTheObjectStoreThenOpened() throws Exception {
        DiskPages.putFile(backend, "11", "1002", "0", "1002", "0", "计划.txt", "三月上线");
        DingCloudDiskDetailsActivity page = Robolectric.buildActivity(DingCloudDiskDetailsActivity.class, DiskPages.ownDisk("1002")).setup().get();
        DiskPages.awaitRow(backend, page, R.id.dingCloudDiskDetailsRv, R.id.fileName, "计划.txt").performClick();

        DdFileInfoActivity info = DiskPages.follow(page, DdFileInfoActivity.class);
        Button action = (Button) info.findViewById(R.id.fileinfo_action);
        assertEquals("下载", action.getText().toString());
        action.performClick();
        backend.await("the download", () -> "用其他应用打开".equals(action.getText().toString()));

        File saved = new File(info.getExternalFilesDir("download"), "计划.txt");
        assertEquals("三月上线", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, backend.requests("system_service.php?action=get_sts_detail").size());
    }
}
