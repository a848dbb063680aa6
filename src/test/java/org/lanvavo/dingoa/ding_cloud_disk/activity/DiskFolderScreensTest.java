/*
 * Tests the cloud-disk folder screens under Robolectric against the Backend rule. Each test seeds
 * disk rows, builds an activity, taps rows and dialog items through DiskPages, and then checks
 * both the screen and the rows and requests the backend recorded. Screens started plainly are
 * reached with DiskPages.follow. Screens started for a result go through openForResult and then
 * returnResult, which share the requested field and must be called in that order.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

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
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.PrefsUtil;

/**
 * The disk landing and a disk's folder screen (DingCloudDiskDetailsActivity), and what its rows
 * and menus open: subfolders, delete, new folder, rename, search, the log and who may upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DiskFolderScreensTest {

    /**
     * A fresh Backend is made for each test, so rows and request logs seeded or recorded in one
     * test never reach another.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        // Signs in before every test; the tests then treat 1002 as the signed-in user's id and own
        // disk id.
        SignedIn.onLoginScreen(backend, "13800000002");
    }

    @Test
    public void aFileTappedIsDownloadedFromTheObjectStoreThenOpened() throws Exception {
        // The arguments are the id, user id, disk type, disk id, parent id, name and content, in
        // the order of the disk_files fields seeded directly in DiskRulesTest; a parent id of "0"
        // puts the file at the disk's top level.
        DiskPages.putFile(backend, "11", "1002", "0", "1002", "0", "计划.txt", "三月上线");
        DingCloudDiskDetailsActivity page = Robolectric.buildActivity(DingCloudDiskDetailsActivity.class, DiskPages.ownDisk("1002")).setup().get();
        // awaitRow waits until a row with this name appears in the list and returns it, so the
        // click lands once the listing has loaded.
        DiskPages.awaitRow(backend, page, R.id.dingCloudDiskDetailsRv, R.id.fileName, "计划.txt").performClick();

        DdFileInfoActivity info = DiskPages.follow(page, DdFileInfoActivity.class);
        Button action = (Button) info.findViewById(R.id.fileinfo_action);
        // Before the download the file screen's action button shows the download label; the test
        // clicks it, then waits for the label to change to the open-with label.
        assertEquals("下载", action.getText().toString());
        action.performClick();
        backend.await("the download", () -> "用其他应用打开".equals(action.getText().toString()));

        // The file is expected under the app's external download folder, under its own name,
        // holding exactly the seeded content.
        File saved = new File(info.getExternalFilesDir("download"), "计划.txt");
        assertEquals("三月上线", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Exactly one request to the STS endpoint is expected for the single download.
        assertEquals(1, backend.requests("system_service.php?action=get_sts_detail").size());
    }

    /**
     * The folder screen's list, shared by most tests here.
     */
    private static final int LIST = R.id.dingCloudDiskDetailsRv;

    private DingCloudDiskDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(DingCloudDiskDetailsActivity.class, intent).setup().get();
    }

    /**
     * Set by openForResult and read by returnResult, so that returnResult can hand the result back
     * against the intent that started the screen.
     */
    private Intent requested;

    /** Starts the screen a menu opened for a result; returnResult hands its result back once it has finished. */
    private <T extends Activity> T openForResult(Activity from, Class<T> type) {
        // Takes the next activity the menu started for a result and fails at once if it is not of
        // the expected class.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        requested = next.intent;
        // Robolectric does not start the next activity itself, so the test builds it from the
        // captured intent.
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    private void returnResult(Activity from, Activity page) {
        // Waits until the form finishes itself, because its result code and intent are only final
        // by then.
        backend.await("the screen to close", page::isFinishing);
        // Delivers the form's result to the opening screen the way the framework would, which is
        // what makes that screen refresh its list.
        shadowOf(from).receiveResult(requested, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * Fills the name field and taps the title bar's right button, the save action on both the
     * new-folder form and the rename form.
     */
    private void save(Activity form, String name) {
        ((EditText) form.findViewById(R.id.createNewFolderEt)).setText(name);
        form.findViewById(R.id.button_title_right).performClick();
    }

    @Test
    public void landingOpensTheOwnDisk() throws Exception {
        DiskPages.putFile(backend, "11", "1002", "0", "1002", "0", "计划.txt", "三月上线");
        DingCloudDiskActivity landing = Robolectric.buildActivity(DingCloudDiskActivity.class).setup().get();
        RecyclerView disks = (RecyclerView) landing.findViewById(R.id.dingCloudDiskRv);
        DiskPages.row(disks, R.id.titleTv, "");
        // The third child of the landing list holds the own-disk entry that this test taps.
        disks.getChildAt(2).findViewById(R.id.mineDiskRl).performClick();

        DingCloudDiskDetailsActivity own = DiskPages.follow(landing, DingCloudDiskDetailsActivity.class);
        // The own disk opens with the personal-disk title, and its list shows the seeded file.
        assertEquals("个人盯盘", ((android.widget.TextView) own.findViewById(R.id.text_title)).getText().toString());
        DiskPages.awaitRow(backend, own, LIST, R.id.fileName, "计划.txt");
    }

    @Test
    public void aFolderOpensItsContentAndAFileDeletedLeavesTheList() throws Exception {
        DiskPages.putFolder(backend, "21", "1002", "0", "1002", "0", "合同");
        DiskPages.putFile(backend, "22", "1002", "0", "1002", "21", "租约.pdf", "租期一年");
        DiskPages.putFile(backend, "23", "1002", "0", "1002", "0", "旧稿.txt", "作废");
        DingCloudDiskDetailsActivity top = open(DiskPages.ownDisk("1002"));
        // A folder row opens another DingCloudDiskDetailsActivity for that folder, where only file
        // 22 (parent 21) is expected.
        DiskPages.awaitRow(backend, top, LIST, R.id.fileName, "合同").performClick();
        DingCloudDiskDetailsActivity folder = DiskPages.follow(top, DingCloudDiskDetailsActivity.class);
        DiskPages.awaitRow(backend, folder, LIST, R.id.fileName, "租约.pdf");

        // Back on the top-level screen, the row's more button opens that row's menu.
        DiskPages.row((RecyclerView) top.findViewById(LIST), R.id.fileName, "旧稿.txt").findViewById(R.id.moreOpe).performClick();
        // The test relies on the row menu's item with this id starting the delete, which the next
        // tap confirms.
        DiskPages.tapInDialog(R.id.privilegeManager);
        DiskPages.tapInDialog(R.id.confirm);
        // Waits until the row leaves the list, then checks that the backend row is also gone.
        backend.await("the file gone", () -> DiskPages.row((RecyclerView) top.findViewById(LIST), R.id.fileName, "旧稿.txt") == null);
        assertNull(backend.row("disk_files", "id", "23"));
    }

    @Test
    public void aFolderCreatedIsListed() throws Exception {
        DingCloudDiskDetailsActivity own = open(DiskPages.ownDisk("1002"));
        DiskPages.manage(own);
        DiskPages.tapInDialog(R.id.createNewFolder);
        CreateNewFolderActivity form = openForResult(own, CreateNewFolderActivity.class);
        // The name is typed with spaces on both sides; the list row and the log entry both expect
        // the bare name, so the spaces must be dropped before saving.
        save(form, " 发票 ");
        returnResult(own, form);

        DiskPages.awaitRow(backend, own, LIST, R.id.fileName, "发票");
        // The new folder also writes a disk log entry; the first disk_logs row is expected to
        // carry the new-folder text.
        assertEquals("新建文件夹：发票", backend.rows("disk_logs").get(0).getString("content"));
    }

    @Test
    public void aRenamedFolderShowsItsNewName() throws Exception {
        DiskPages.putFolder(backend, "31", "1002", "0", "1002", "0", "草稿");
        DingCloudDiskDetailsActivity own = open(DiskPages.ownDisk("1002"));
        // In a folder row's menu, the item with this id opens the rename form, as the next line
        // asserts.
        DiskPages.awaitRow(backend, own, LIST, R.id.fileName, "草稿").findViewById(R.id.moreOpe).performClick();
        DiskPages.tapInDialog(R.id.uploadFile);
        FolderReNameActivity form = openForResult(own, FolderReNameActivity.class);
        save(form, "定稿");
        returnResult(own, form);

        DiskPages.awaitRow(backend, own, LIST, R.id.fileName, "定稿");
        // A rename changes the row in place: the old name must be gone, not listed beside the new
        // one.
        assertNull(DiskPages.row((RecyclerView) own.findViewById(LIST), R.id.fileName, "草稿"));
    }

    @Test
    public void searchFindsAFileInASubfolder() throws Exception {
        DiskPages.putFolder(backend, "41", "1002", "0", "1002", "0", "归档");
        DiskPages.putFile(backend, "42", "1002", "0", "1002", "41", "季度报告.docx", "营收");
        DiskPages.putFile(backend, "43", "1002", "0", "1002", "0", "菜单.txt", "午餐");
        DingCloudDiskDetailsActivity own = open(DiskPages.ownDisk("1002"));
        DiskPages.awaitRow(backend, own, LIST, R.id.fileName, "归档");
        ((RecyclerView) own.findViewById(LIST)).getChildAt(0).findViewById(R.id.titleSearch).performClick();

        SearchDiskFileActivity search = DiskPages.follow(own, SearchDiskFileActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.searchDiskFileEt);
        keyword.setText("报告");
        // The search runs from the keyboard's search action, not from a button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DiskPages.awaitRow(backend, search, R.id.searchDiskFileRv, R.id.fileName, "季度报告.docx");
        // Only the file inside folder 41 matches the keyword; the top-level file and the folder do
        // not, so the count of one shows that the search reaches into subfolders.
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.searchDiskFileRv)).getAdapter().getItemCount());
    }

    @Test
    public void theLogListsAFolderCreatedOnATeamDisk() throws Exception {
        // Seeds a team node whose members are 1002 and 1003 and whose only admin is 1002, the
        // signed-in user.
        backend.put("nodes", "{\"id\":\"3002\",\"type\":\"team\",\"name\":\"读书会\",\"parent_id\":\"0\","
                + "\"members\":[\"1002\",\"1003\"],\"admins\":[\"1002\"]}");
        DingCloudDiskDetailsActivity team = open(DiskPages.sharedDisk("3002", "2", "读书会", true));
        // The manage menu is used only after the disk's power has loaded, since the menu's choices
        // depend on it.
        backend.await("the disk's power", () -> !team.power.isEmpty());
        DiskPages.manage(team);
        DiskPages.tapInDialog(R.id.createNewFolder);
        CreateNewFolderActivity form = openForResult(team, CreateNewFolderActivity.class);
        save(form, "书单");
        returnResult(team, form);
        // After the result comes back the menu is opened again, to reach the log.
        DiskPages.manage(team);
        DiskPages.tapInDialog(R.id.diskLog);

        DiskLogActivity log = DiskPages.follow(team, DiskLogActivity.class);
        // The log row is looked up by the entry text that the folder creation wrote.
        View entry = DiskPages.awaitRow(backend, log, R.id.diskLogRv, R.id.fileName, "新建文件夹：书单");
        // The entry's operator field must show the display name expected for the signed-in user.
        assertEquals("李四", ((android.widget.TextView) entry.findViewById(R.id.opeName)).getText().toString());
    }

    @Test
    public void anAdminLetsEveryMemberUpload() throws Exception {
        backend.put("nodes", "{\"id\":\"3002\",\"type\":\"team\",\"name\":\"读书会\",\"parent_id\":\"0\","
                + "\"members\":[\"1002\",\"1003\"],\"admins\":[\"1002\"]}");
        DingCloudDiskDetailsActivity team = open(DiskPages.sharedDisk("3002", "2", "读书会", true));
        // Power starts at "0" for this team disk and is expected to become "1" once everyone may
        // upload.
        backend.await("the disk's power", () -> "0".equals(team.power));
        DiskPages.manage(team);
        DiskPages.tapInDialog(R.id.privilegeManager);
        PrivilegeManagerActivity privileges = openForResult(team, PrivilegeManagerActivity.class);
        // Picks the option that lets every member upload, then saves with the title bar's right
        // button.
        privileges.findViewById(R.id.onlyAllPeopleLl).performClick();
        privileges.findViewById(R.id.button_title_right).performClick();
        returnResult(team, privileges);

        backend.await("the new power", () -> "1".equals(team.power));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The setPower request is expected to name the team node 3002 as its workgroup_id.
        assertEquals("3002", backend.requests("app/dingpan/setPower").get(0).params.get("workgroup_id"));
    }
}
