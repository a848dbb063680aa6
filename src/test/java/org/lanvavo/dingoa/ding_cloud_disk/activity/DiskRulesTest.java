/*
 * Checks the refusals of the cloud-disk screens under Robolectric: each test seeds the Backend
 * rule into a state that must be refused, drives the screen, and asserts a toast, that no activity
 * or form started, or that the backend kept its rows and got no request. Most tests open the own
 * disk through openOwnDiskLoaded, which waits until the disk's capacity has loaded, because the
 * upload and new-folder checks read it. The last test runs UploadFileService directly and reads
 * the result through the local upload records and the transfer list.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirobex.filemanager.FileUtils2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.UploadFileDBClient;
import org.lanvavo.dingoa.ding_cloud_disk.DiskPages;
import org.lanvavo.dingoa.ding_cloud_disk.service.UploadFileService;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.PrefsUtil;

/**
 * What the disk screens refuse: an upload to a full disk, new folders once an expansion has
 * lapsed, folders and deletes by a member who is not an admin, a folder name taken or empty,
 * uploads to a disk only its admins may fill, and an upload the object store refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DiskRulesTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Kept from sign-in, as the context for intents, preferences, the work folder and the upload
     * records database.
     */
    private DingdingApplication app;

    @Before
    public void setUp() throws Exception {
        app = SignedIn.onLoginScreen(backend, "13800000002");
    }

    private DingCloudDiskDetailsActivity openOwnDiskLoaded() {
        DingCloudDiskDetailsActivity own = Robolectric.buildActivity(DingCloudDiskDetailsActivity.class, DiskPages.ownDisk("1002")).setup().get();
        // Capacity starts at zero and is set once the disk's space has loaded; until then the
        // full-disk and lapsed-expansion checks have nothing to compare.
        backend.await("the disk's space", () -> own.capacity > 0);
        return own;
    }

    @Test
    public void aFullDiskTakesNoUpload() {
        // The seeded file is 2147483648 bytes (2^31, one past Integer.MAX_VALUE) and is expected
        // to leave the own disk full.
        backend.put("disk_files", "{\"id\":\"81\",\"user_id\":\"1002\",\"disk_type\":\"0\",\"disk_id\":\"1002\",\"parent_id\":\"0\","
                + "\"type\":\"0\",\"name\":\"备份.zip\",\"objectkey\":\"dingpan/backup.zip\",\"size\":2147483648,\"time\":1}");
        DingCloudDiskDetailsActivity own = openOwnDiskLoaded();
        DiskPages.manage(own);
        DiskPages.tapInDialog(R.id.uploadFile);

        // A full disk stops at the toast, and no file picker starts.
        assertEquals("盯盘已满!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(own).getNextStartedActivity());
    }

    @Test
    public void aLapsedExpansionStopsNewFolders() {
        // create_time is now minus 400 days in milliseconds: 400 × 24 × 3600 × 1000 =
        // 34,560,000,000, past Integer.MAX_VALUE, so the leading 400L keeps the product in long.
        // With years "1", 400 days is past a year, so the expansion has lapsed.
        backend.put("disk_orders", "{\"id\":\"9\",\"user_id\":\"1002\",\"disk_id\":\"1002\",\"disk_type\":\"0\",\"capacity\":\"100\","
                + "\"years\":\"1\",\"create_time\":\"" + (System.currentTimeMillis() - 400L * 24 * 3600 * 1000) + "\"}");
        // Marks order 9 as paid, so the expansion counts as bought and lapsed rather than never
        // paid.
        backend.setPaid("disk:9");
        DingCloudDiskDetailsActivity own = openOwnDiskLoaded();
        // The header row (child 0) shows the expiry text, here the lapsed label.
        TextView expiry = (TextView) ((RecyclerView) own.findViewById(R.id.dingCloudDiskDetailsRv)).getChildAt(0).findViewById(R.id.titleEndTimeTv);
        assertEquals("扩容已过期", expiry.getText().toString());
        DiskPages.manage(own);
        DiskPages.tapInDialog(R.id.createNewFolder);

        // No new-folder form is started for a result once the expansion has lapsed.
        assertNull(shadowOf(own).getNextStartedActivityForResult());
    }

    @Test
    public void aMemberWhoIsNoAdminCreatesNoFolderAndDeletesNoOthersFile() {
        DiskPages.putFile(backend, "82", "1001", "1", "2001", "0", "制度.pdf", "考勤");
        DingCloudDiskDetailsActivity company = Robolectric.buildActivity(DingCloudDiskDetailsActivity.class,
                DiskPages.sharedDisk("2001", "1", "示例科技有限公司", false)).setup().get();
        // Waits for power, so that the refusals come from the loaded rights rather than an empty
        // value.
        backend.await("the disk's power", () -> !company.power.isEmpty());
        DiskPages.manage(company);
        DiskPages.tapInDialog(R.id.createNewFolder);
        assertNull(shadowOf(company).getNextStartedActivityForResult());

        // File 82 belongs to user 1001, not the signed-in user, so deleting it is someone else's
        // file.
        DiskPages.awaitRow(backend, company, R.id.dingCloudDiskDetailsRv, R.id.fileName, "制度.pdf").findViewById(R.id.moreOpe).performClick();
        DiskPages.tapInDialog(R.id.createNewFolder);
        DiskPages.tapInDialog(R.id.cancel);
        // Drains the main looper so that any request the taps queued would have run before the
        // counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(backend.row("disk_files", "id", "82"));
        assertEquals(0, backend.requests("app/dingpan/delete").size());
    }

    @Test
    public void aFolderNameTakenOrEmptyIsRefused() {
        DiskPages.putFolder(backend, "83", "1002", "0", "1002", "0", "发票");
        // folderId "0" matches folder 83's parent_id, so the typed name clashes in the same
        // folder.
        Intent intent = new Intent(app, CreateNewFolderActivity.class).putExtra("folderId", "0").putExtra("diskType", "0").putExtra("diskId", "1002");
        CreateNewFolderActivity form = Robolectric.buildActivity(CreateNewFolderActivity.class, intent).setup().get();
        EditText name = (EditText) form.findViewById(R.id.createNewFolderEt);
        name.setText("发票");
        form.findViewById(R.id.button_title_right).performClick();
        // The clash is found by the server, so the test waits for its toast before trying the
        // blank name.
        backend.await("the refusal", () -> ShadowToast.showedToast("该文件夹已存在"));
        name.setText("   ");
        form.findViewById(R.id.button_title_right).performClick();

        assertEquals("文件夹名不得为空", ShadowToast.getTextOfLatestToast());
        // One add request only: the taken name reached the server, while the all-space name was
        // refused on the device with no request; the form stays open.
        assertEquals(1, backend.requests("app/dingpan/add").size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aDiskOnlyItsAdminsFillRefusesAMember() {
        // In team 3003 only 1003 is admin, so the signed-in 1002 is a plain member.
        backend.put("nodes", "{\"id\":\"3003\",\"type\":\"team\",\"name\":\"摄影组\",\"parent_id\":\"0\","
                + "\"members\":[\"1002\",\"1003\"],\"admins\":[\"1003\"]}");
        Intent intent = new Intent(app, UploadDiskCatalogActivity.class).putExtra("hasMine", false)
                .putExtra("fileId", "84").putExtra("fileName", "照片.jpg").putExtra("fileSize", 10L);
        // The protocol flag is stored before the screen is built, since setup runs its creation.
        PrefsUtil.putString2(app, "isAgreeDingDiskProtocol", "1");
        UploadDiskCatalogActivity disks = Robolectric.buildActivity(UploadDiskCatalogActivity.class, intent).setup().get();
        ListView teams = (ListView) disks.findViewById(R.id.teamDiskLv);
        // Waits until the team list has loaded its one disk before clicking it.
        backend.await("the team's disk", () -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);

        assertEquals("无上传权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(disks).getNextStartedActivity());
    }

    @Test
    public void anUploadTheObjectStoreRefusesIsListedAsFailed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file is written into the work folder; the directory getter is used as is, and the
        // write expects the folder to exist.
        File file = new File(FileUtils2.getDingWorkDir(app, "1002"), "草图.png");
        Files.write(file.toPath(), "线条".getBytes(StandardCharsets.UTF_8));
        // The stored secret is replaced, which is what makes the object store refuse the put here.
        PrefsUtil.putString2(app, "user_secret", "a-secret-no-longer-valid");
        Bundle upload = new Bundle();
        // The size "6" is the UTF-8 length of the two-character content, at 3 bytes a character.
        for (String[] field : new String[][] {{"filePath", file.getPath()}, {"user_id", "1002"}, {"objectKey", "dingpan/sketch_1002.png"},
                {"size", "6"}, {"type", "0"}, {"parent_id", "0"}, {"name", "草图.png"}, {"disk_type", "0"}, {"disk_id", "1002"}, {"upload_time", "1700000000000"}})
            upload.putString(field[0], field[1]);
        // Clears earlier records, so get(0) after the upload is this file's record.
        UploadFileDBClient.get(app, "1002").deleteAll();
        // handleIntent runs the service's work on the test thread rather than on a worker.
        Robolectric.buildIntentService(UploadFileService.class, new Intent(app, UploadFileService.class).putExtra("data", upload))
                .create().handleIntent();
        // isFailure set to 1 marks the record as failed.
        backend.await("the upload refused", () -> UploadFileDBClient.get(app, "1002").select("1002").get(0).isFailure == 1);

        CloudDiskSendRecordActivity transfers = Robolectric.buildActivity(CloudDiskSendRecordActivity.class).setup().get();
        assertEquals("上传失败", ((TextView) DiskPages.row((RecyclerView) transfers.findViewById(R.id.sendRecordRv), R.id.fileName, "草图.png")
                .findViewById(R.id.fileSentResult)).getText().toString());
        // A refused store step stops the upload before the disk service: no disk_files row and no
        // add request.
        assertNull(backend.row("disk_files", "name", "草图.png"));
        assertEquals(0, backend.requests("app/dingpan/add").size());
    }
}
