/*
 * Tests how files reach the cloud disk and leave it for a chat, under Robolectric against the
 * Backend rule. Local files are written into the user's work folder and then taken through the
 * picker, the folder choosers and UploadFileService. The service's work is run on the test thread,
 * and its results are checked in the backend's disk_files and oss_objects rows. Screens started
 * for a result are built from the captured intent, and their result is handed back by hand. The
 * last test uploads straight through FileManagerHelper with an object-store callback and reads
 * what the app server recorded.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileManagerHelper;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.activity.DdFileManagerActivity;
import com.brirobex.filemanager.fragment.LocalFileFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.UploadFileDBClient;
import org.lanvavo.dingoa.ding_cloud_disk.DiskPages;
import org.lanvavo.dingoa.ding_cloud_disk.service.UploadFileData;
import org.lanvavo.dingoa.ding_cloud_disk.service.UploadFileService;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.PrefsUtil;

/**
 * Files going into a disk: a local file picked in the file manager, its upload to a folder chosen
 * (the object store first, then the disk service), the transfer list, a file of the own disk saved
 * into a team's disk, a disk file picked to send in a chat, and the app server told of a group
 * file stored (the object store's upload callback).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DiskUploadTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Kept from sign-in, as the context for intents, preferences, the work folder and started
     * services.
     */
    private DingdingApplication app;

    @Before
    public void setUp() throws Exception {
        // Mounted before sign-in, so that the external work folder and file paths are usable from
        // the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = SignedIn.onLoginScreen(backend, "13800000002");
        // Granted so that the picker and the upload flow may read and write external storage
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A file the user keeps in the app's work folder (where chat files are saved). */
    private File localFile(String name, String text) throws Exception {
        // Writes into the work folder of user 1002, where the picker's local tab and the
        // pending-upload list look for files.
        File file = new File(FileUtils2.getDingWorkDir(app, "1002"), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static void confirm() {
        DiskPages.tapInDialog(R.id.confirm);
    }

    @Test
    public void aLocalFilePickedIsHandedBack() throws Exception {
        File doc = localFile("周报.doc", "本周完成");
        // maxfilenum caps the selection at 9, which the send button shows as selected/limit.
        Intent intent = new Intent(app, DdFileManagerActivity.class).putExtra("myid", "1002").putExtra("maxfilenum", 9);
        DdFileManagerActivity picker = Robolectric.buildActivity(DdFileManagerActivity.class, intent).setup().get();
        picker.findViewById(R.id.files_local).performClick();
        // The local tab's list lives in a fragment found by its class name.
        RecyclerView files = (RecyclerView) picker.getSupportFragmentManager()
                .findFragmentByTag(LocalFileFragment.class.getName()).getView().findViewById(R.id.recyclerview);
        DiskPages.row(files, R.id.file_nametxt, "周报.doc").findViewById(R.id.selimg).performClick();
        // One file of nine is selected, hence (1/9).
        assertEquals("发送(1/9)", ((TextView) picker.findViewById(R.id.send_btn)).getText().toString());
        picker.findViewById(R.id.send_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen files come back as DdFileInfo parcelables under sendSelectedFiles, with the
        // absolute path of the written file.
        ArrayList<DdFileInfo> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("sendSelectedFiles");
        assertEquals(doc.getAbsolutePath(), picked.get(0).getPath());
    }

    @Test
    public void aLocalFileIsSentToTheFolderChosen() throws Exception {
        DiskPages.putFolder(backend, "51", "1002", "0", "1002", "0", "资料");
        localFile("名单.xls", "张三,李四");
        DingCloudDiskDetailsActivity own = Robolectric.buildActivity(DingCloudDiskDetailsActivity.class, DiskPages.ownDisk("1002")).setup().get();
        DiskPages.awaitRow(backend, own, R.id.dingCloudDiskDetailsRv, R.id.fileName, "资料");
        ((RecyclerView) own.findViewById(R.id.dingCloudDiskDetailsRv)).getChildAt(0).findViewById(R.id.mineFolderRl).performClick();
        NoUploadFileActivity pending = DiskPages.follow(own, NoUploadFileActivity.class);
        DiskPages.row((RecyclerView) pending.findViewById(R.id.noUploadRv), R.id.fileName, "名单.xls").findViewById(R.id.moreOpe).performClick();
        // In the pending file's menu, the item with this id opens the disk chooser, as the next
        // line asserts.
        DiskPages.tapInDialog(R.id.createNewFolder);

        UploadDiskCatalogActivity disks = DiskPages.follow(pending, UploadDiskCatalogActivity.class);
        // Waits until the space text is filled, which shows that the disks have loaded.
        backend.await("the disks", () -> ((TextView) disks.findViewById(R.id.memoryTv)).getText().length() > 0);
        disks.findViewById(R.id.mineDiskRl).performClick();
        UploadDiskCatalog1Activity top = DiskPages.follow(disks, UploadDiskCatalog1Activity.class);
        DiskPages.awaitRow(backend, top, R.id.recyclerview, R.id.fileName, "资料").performClick();
        // Tapping folder 51 opens a second chooser for inside that folder; confirming there makes
        // it the upload's target.
        UploadDiskCatalog1Activity folder = DiskPages.follow(top, UploadDiskCatalog1Activity.class);
        folder.findViewById(R.id.confirmBt).performClick();

        // The upload is handed to the service as a bundle under data; parent_id 51 shows the
        // chosen folder is the target.
        Bundle upload = shadowOf(app).getNextStartedService().getBundleExtra("data");
        assertEquals("51", upload.getString("parent_id"));
        assertEquals("1002", upload.getString("disk_id"));
        assertEquals("名单.xls", upload.getString("name"));
        assertEquals("文件上传中，请在传输列表中查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocalFileUploadedIsListedInItsFolder() throws Exception {
        localFile("合影.png", "像素");
        DingCloudDiskDetailsActivity own = Robolectric.buildActivity(DingCloudDiskDetailsActivity.class, DiskPages.ownDisk("1002")).setup().get();
        // Waits for the single power request and a loaded capacity; before that, the upload item
        // could be refused as if the disk were full.
        backend.await("the disk's space", () -> backend.requests("app/dingpan/power").size() == 1 && own.capacity > 0);
        DiskPages.manage(own);
        DiskPages.tapInDialog(R.id.uploadFile);
        NoUploadFileActivity pending = DiskPages.follow(own, NoUploadFileActivity.class);
        DiskPages.row((RecyclerView) pending.findViewById(R.id.noUploadRv), R.id.fileName, "合影.png").performClick();
        confirm();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UploadFileService.class.getName(), service.getComponent().getClassName());
        // Runs the started service's intent on the test thread, so the object store put and the
        // disk record both happen here.
        Robolectric.buildIntentService(UploadFileService.class, service).create().handleIntent();
        DiskPages.awaitRow(backend, own, R.id.dingCloudDiskDetailsRv, R.id.fileName, "合影.png");
        // The disk row's objectkey leads to the stored object, whose data the fake store keeps
        // Base64-encoded.
        String key = backend.row("disk_files", "name", "合影.png").getString("objectkey");
        assertEquals("像素", new String(Base64.getDecoder().decode(backend.row("oss_objects", "key", key).getString("data")), StandardCharsets.UTF_8));
    }

    @Test
    public void theTransferListShowsUploadsAndIsCleared() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("name", "预算.xlsx");
        bundle.putString("size", "2048");
        bundle.putString("upload_time", "1700000000000");
        // Builds a finished upload record straight in the local database, with no service
        // involved; the bundle supplies the name, size and time the list shows.
        UploadFileData done = new UploadFileData();
        done.objectKey = "dingpan/transfer_1002.xlsx";
        done.setBundle(bundle);
        UploadFileDBClient records = UploadFileDBClient.get(app, "1002");
        // Clears older records so the list holds only this one.
        records.deleteAll();
        records.insert(done, "1002");
        // After this update the record is listed as complete in the transfer list.
        records.update(done, 0, 1);

        DingCloudDiskActivity landing = Robolectric.buildActivity(DingCloudDiskActivity.class).setup().get();
        // The landing's title-bar right button opens the transfer list.
        landing.findViewById(R.id.button_title_right).performClick();
        CloudDiskSendRecordActivity transfers = DiskPages.follow(landing, CloudDiskSendRecordActivity.class);
        RecyclerView list = (RecyclerView) transfers.findViewById(R.id.sendRecordRv);
        assertEquals("上传完成", ((TextView) DiskPages.row(list, R.id.fileName, "预算.xlsx").findViewById(R.id.fileSentResult)).getText().toString());
        // The transfer list's right button clears it after confirmation; the adapter is then
        // empty.
        transfers.findViewById(R.id.button_title_right).performClick();
        confirm();

        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aFileOfTheOwnDiskIsSavedIntoATeamDisk() throws Exception {
        backend.put("nodes", "{\"id\":\"3002\",\"type\":\"team\",\"name\":\"读书会\",\"parent_id\":\"0\","
                + "\"members\":[\"1002\",\"1003\"],\"admins\":[\"1002\"]}");
        DiskPages.putFile(backend, "61", "1002", "0", "1002", "0", "年报.pdf", "增长");
        DingCloudDiskDetailsActivity team = Robolectric.buildActivity(DingCloudDiskDetailsActivity.class,
                DiskPages.sharedDisk("3002", "2", "读书会", true)).setup().get();
        backend.await("the disk's power", () -> !team.power.isEmpty());
        DiskPages.manage(team);
        // On a team disk the upload item opens the own disk's file list, not the local picker.
        DiskPages.tapInDialog(R.id.uploadFile);
        MineDiskNoOpeActivity own = DiskPages.follow(team, MineDiskNoOpeActivity.class);
        DiskPages.awaitRow(backend, own, R.id.recyclerview, R.id.fileName, "年报.pdf").performClick();
        confirm();

        DiskPages.awaitRow(backend, team, R.id.dingCloudDiskDetailsRv, R.id.fileName, "年报.pdf");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Saving copies file 61 by an uploadDingpan request whose disk_id is the team node; the
        // file then shows in the team's list.
        assertEquals("3002", backend.requests("app/dingpan/uploadDingpan").get(0).params.get("disk_id"));
    }

    @Test
    public void aDiskFileIsPickedToSendInAChat() throws Exception {
        DiskPages.putFile(backend, "71", "1002", "0", "1002", "0", "合同.pdf", "条款");
        // The protocol flag is passed as an extra here, not stored in preferences.
        Intent intent = new Intent(app, SelectSentFileActivity.class).putExtra("isAgreeDingDiskProtocol", "1");
        SelectSentFileActivity disks = Robolectric.buildActivity(SelectSentFileActivity.class, intent).setup().get();
        disks.findViewById(R.id.mineDiskRl).performClick();
        // Captures the folder screen the disk chooser started for a result, then builds it from
        // that intent.
        ShadowActivity.IntentForResult next = shadowOf(disks).getNextStartedActivityForResult();
        SelectSentFileFloderActivity own = Robolectric.buildActivity(SelectSentFileFloderActivity.class, next.intent).setup().get();
        DiskPages.awaitRow(backend, own, R.id.folderDetailsRv, R.id.fileName, "合同.pdf").performClick();
        confirm();
        // Hands the folder screen's result back by hand, which lets the chooser finish with the
        // picked file.
        shadowOf(disks).receiveResult(next.intent, shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(disks).getResultCode());
        Intent picked = shadowOf(disks).getResultIntent();
        assertEquals("71", picked.getStringExtra("fileId"));
        // The expected key combines the file id 71, the user 1002 and the name.
        assertEquals("dingpan/71_1002_合同.pdf", picked.getStringExtra("fileObjectKey"));
    }

    @Test
    public void aGroupFileStoredIsReportedToTheAppServer() throws Exception {
        // the callback FileInputProviderEx attaches to a group chat's file, at the address StartActivity keeps
        PrefsUtil.putString2(app, "upload_callbackstr", backend.setting("init").optString("sys_web_service")
                + "system_service.php?action=upload_callback");
        File file = localFile("议程.txt", "九点开会");
        Map<String, String> callback = new HashMap<String, String>();
        callback.put("callbackUrl", PrefsUtil.getString2(app, "upload_callbackstr"));
        // The ${...} placeholders are filled in by the object store when it calls back; the x:
        // ones take their values from the vars map.
        callback.put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}"
                + "&uid=${x:uid}&workgroup_id=${x:workgroup_id}&file_name=${x:file_name}");
        Map<String, String> vars = new HashMap<String, String>();
        vars.put("x:uid", "1002");
        vars.put("x:workgroup_id", "2002");
        vars.put("x:file_name", "议程.txt");
        // A one-element array, because the anonymous callback may only capture effectively final
        // locals yet must hand back its answer.
        String[] answer = new String[1];
        FileManagerHelper.getInstance(app).uploadFileWithOptions(file.getPath(), "workgroup_file/2002/agenda_1002.txt", callback, vars,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // On success the answer is the body the callback address returned through
                        // the object store.
                        answer[0] = result.getServerCallbackReturnBody();
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException client, ServiceException service) {
                        // A failure stores a plain word, so the JSON parse at the end fails the
                        // test.
                        answer[0] = "failed";
                    }
                }, null, null);

        // Waits for either outcome before reading the backend.
        backend.await("the upload", () -> answer[0] != null);
        JSONObject reported = backend.row("workgroup_files", "object", "workgroup_file/2002/agenda_1002.txt");
        assertEquals("2002", reported.getString("workgroup_id"));
        assertEquals("议程.txt", reported.getString("file_name"));
        // The reported size is the content's UTF-8 byte count: four characters at 3 bytes each
        // give 12.
        assertEquals(String.valueOf("九点开会".getBytes(StandardCharsets.UTF_8).length), reported.getString("size"));
        // The app server's reply must be JSON with status 1.
        assertEquals(1, new JSONObject(answer[0]).getInt("status"));
    }
}
