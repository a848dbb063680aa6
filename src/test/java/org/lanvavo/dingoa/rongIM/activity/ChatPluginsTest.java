package org.lanvavo.dingoa.rongIM.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.activity.DdFileInfoActivity;
import com.brirobex.map.activity.LocationActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ApproveTypeActivity;
import org.lanvavo.dingoa.activity.QianDaoActivity;
import org.lanvavo.dingoa.activity.QianDaomMapActivity;
import org.lanvavo.dingoa.activity.ReportTypeActivity;
import org.lanvavo.dingoa.activity.SendGonggaoActivity;
import org.lanvavo.dingoa.activity.SendTaskActivityNew;
import org.lanvavo.dingoa.activity.SendTouPiaoActivity;
import org.lanvavo.dingoa.ding_cloud_disk.DiskPages;
import org.lanvavo.dingoa.ding_cloud_disk.activity.DingCloudDiskDetailsActivity;
import org.lanvavo.dingoa.ding_cloud_disk.activity.NoUploadFileActivity;
import org.lanvavo.dingoa.ding_cloud_disk.activity.SelectSentFileActivity;
import org.lanvavo.dingoa.ding_cloud_disk.activity.SelectSentFileFloderActivity;
import org.lanvavo.dingoa.ding_cloud_disk.activity.UploadDiskCatalog1Activity;
import org.lanvavo.dingoa.ding_cloud_disk.activity.UploadDiskCatalogActivity;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.rongIM.widget.provider.DingDiskMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.GreetingCardMessageContent;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.PrefsUtil;

/**
 * The conversation screen's plugins: what each sends from the sender's screen is shown on the
 * receiver's screen (pictures, photos, places, greeting cards, team notices, local and disk files), and
 * what the receiver can do with it (open a place on the map, download a file, save a file to the own
 * disk, open a disk share); the work plugins open their forms for the chat's team or partner; a team chat shows the arrive
 * guide once. Then the rules of the
 * screen: a stale team file size is fetched again, an unknown partner is looked up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class ChatPluginsTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts as "1001" (张三) on the IM. Some sign in again as another account before
        // checking the receiving side.
        SignedIn.onTheIm(backend, "1001", "张三");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChatActivity openChat(String type, String targetId) {
        // The title is always empty here, so the chat is named only by its type and targetId.
        Uri uri = Uri.parse("rong://" + app.getPackageName()).buildUpon().appendPath("conversation").appendPath(type)
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", "").build();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(Intent.ACTION_VIEW, uri).setClass(app, ChatActivity.class)).setup().get();
        idle();
        return chat;
    }

    private static void plugin(ChatActivity chat, String title) {
        // The toggle is clicked on every call, and then the child whose label matches is tapped.
        // The idle afterwards lets the plugin's work run before the caller looks for started
        // screens or dialogs.
        chat.findViewById(R.id.rc_plugin_toggle).performClick();
        ViewGroup board = (ViewGroup) chat.findViewById(R.id.rc_plugin_layout);
        for (int i = 0; i < board.getChildCount(); i++) {
            if (title.equals(((TextView) board.getChildAt(i)).getText().toString())) {
                board.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no plugin " + title);
    }

    /** The rows of the conversation as the screen lists them. */
    private static List<UIMessage> rows(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.rc_list);
        List<UIMessage> rows = new ArrayList<UIMessage>();
        // This reads the adapter rather than laid-out views, so rows are counted even when none
        // have been drawn yet.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add((UIMessage) list.getAdapter().getItem(i));
        return rows;
    }

    /** The text the row shows for its content. */
    private static String shown(ChatActivity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.rc_list);
        // Laying out the rows makes position index a child view. The content's first child must be
        // a TextView for the cast.
        shadowOf(list).populateItems();
        FrameLayout content = (FrameLayout) list.getChildAt(position).findViewById(R.id.rc_content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private File picture() throws Exception {
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file starts with 0xFF 0xD8, the JPEG start-of-image marker, followed by three
            // filler bytes, and is written to the cache dir as photo.jpg.
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        return file;
    }

    @Test
    public void picturesAndPhotosReachTheReceiversScreen() throws Exception {
        ChatActivity chat = openChat("private", "1002");
        plugin(chat, "图片");
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        // The gallery is asked for any image type. Its result is supplied as a file URI with
        // RESULT_OK.
        assertEquals("image/*", gallery.intent.getType());
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

        // Camera permission is granted before the photo plugin is tapped, so the plugin starts the
        // app's own camera screen for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        plugin(chat, "拍照");
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(TakingPicturesActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Both pictures are present once there are two rows and the second shows SENT; the
        // receiver must then see two [图片] rows.
        backend.await("both pictures sent", () -> rows(chat).size() == 2
                && rows(chat).get(1).getMessage().getSentStatus() == Message.SentStatus.SENT);

        SignedIn.onTheIm(backend, "1002", "李四");
        ChatActivity receiver = openChat("private", "1001");
        assertEquals(2, rows(receiver).size());
        assertEquals("[图片]", shown(receiver, 0));
        assertEquals("[图片]", shown(receiver, 1));
    }

    @Test
    public void aPlaceIsSentAndTheReceiverOpensItOnTheMap() throws Exception {
        ChatActivity chat = openChat("private", "1002");
        plugin(chat, "位置");
        // The map screen is started without a result, so it is taken from the application's
        // started activities.
        Intent mapIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(QianDaomMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        QianDaomMapActivity map = Robolectric.buildActivity(QianDaomMapActivity.class, mapIntent).setup().get();
        idle(); // the place located as the screen opens (the location setting's, by default 39.9087,116.3975)
        ((EditText) map.findViewById(R.id.edit_title)).setText("天安门广场");
        // The title bar's right button sends the place under the name typed into edit_title.
        map.findViewById(R.id.txt_title_right).performClick();
        idle();

        SignedIn.onTheIm(backend, "1002", "李四");
        ChatActivity receiver = openChat("private", "1001");
        assertEquals("[位置] 天安门广场", shown(receiver, 0));
        ListView list = (ListView) receiver.findViewById(R.id.rc_list);
        ((FrameLayout) list.getChildAt(0).findViewById(R.id.rc_content)).getChildAt(0).performClick();
        Intent place = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), place.getComponent().getClassName());
        // The receiver's tap opens LocationActivity with the coordinates located on the sender's
        // side, compared within 1e-9.
        assertEquals(39.9087, place.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(116.3975, place.getDoubleExtra("lng", 0), 1e-9);
        LocationActivity shownPlace = Robolectric.buildActivity(LocationActivity.class, place).setup().get();
        assertEquals("位置详情", ((TextView) shownPlace.findViewById(R.id.title_txt)).getText().toString());
    }

    @Test
    public void aGreetingCardReachesTheReceiver() throws Exception {
        ChatActivity chat = openChat("private", "1002");
        plugin(chat, "贺卡");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's custom view is the EditText for the wish, and the positive button sends the
        // card.
        EditText wish = (EditText) shadowOf(dialog).getView();
        wish.setText("生日快乐");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SignedIn.onTheIm(backend, "1002", "李四");
        ChatActivity receiver = openChat("private", "1001");
        GreetingCardMessageContent card = (GreetingCardMessageContent) rows(receiver).get(0).getMessage().getContent();
        assertEquals("生日快乐", card.getContent());
    }

    @Test
    public void aTeamNoticeIsShownAboveTheTeamsChat() throws Exception {
        SignedIn.onTheIm(backend, "1002", "李四");
        // Inserting a message as "1002" first gives that account a local group "88" conversation
        // for the notice to appear in.
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.GROUP, "88", "1002",
                TextMessage.obtain("大家好"), null);
        SignedIn.onTheIm(backend, "1001", "张三");
        ChatActivity chat = openChat("group", "88");
        plugin(chat, "公告");
        ShadowActivity.IntentForResult editor = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SendGonggaoActivity.class.getName(), editor.intent.getComponent().getClassName());
        SendGonggaoActivity notice = Robolectric.buildActivity(SendGonggaoActivity.class, editor.intent).setup().get();
        ((EditText) notice.findViewById(R.id.edit_title)).setText("周五团建");
        ((EditText) notice.findViewById(R.id.edit_content)).setText("下午三点出发");
        // Sending from the notice editor delivers the notice to the group. The receiver's chat
        // shows it in the gonggaolay bar, with the title prefixed by 【公告】.
        notice.findViewById(R.id.txt_title_right).performClick();
        idle();

        SignedIn.onTheIm(backend, "1002", "李四");
        ChatActivity receiver = openChat("group", "88");
        assertEquals(View.VISIBLE, receiver.findViewById(R.id.gonggaolay).getVisibility());
        assertEquals("【公告】周五团建", ((TextView) receiver.findViewById(R.id.gg_title)).getText().toString());
        assertEquals("下午三点出发", ((TextView) receiver.findViewById(R.id.gg_content)).getText().toString());
    }

    @Test
    public void aDiskFileReachesTheReceiverWhoCanSaveItToTheDisk() throws Exception {
        // Team node 3002 has both accounts as members and "1001" as admin, and file "77"
        // (plan.pdf) is put into it.
        backend.put("nodes", "{\"id\":\"3002\",\"type\":\"team\",\"name\":\"读书会\",\"parent_id\":\"0\","
                + "\"members\":[\"1001\",\"1002\"],\"admins\":[\"1001\"]}");
        DiskPages.putFile(backend, "77", "1001", "2", "3002", "0", "plan.pdf", "计划");
        ChatActivity chat = openChat("private", "1002");
        plugin(chat, "盯盘");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The picker's result is supplied for a disk file: isLocalFile false, with its object key,
        // id, name and a size of 2048 bytes.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("isLocalFile", false)
                .putExtra("fileObjectKey", "dingpan/77_1001_plan.pdf").putExtra("fileId", "77")
                .putExtra("fileName", "plan.pdf").putExtra("fileSize", 2048L));
        idle();

        SignedIn.onTheIm(backend, "1002", "李四");
        ChatActivity receiver = openChat("private", "1001");
        assertEquals("[文件] plan.pdf", shown(receiver, 0));
        saveToOwnDisk(receiver, "plan.pdf");
        // The first disk search made during the save carries user_id "1002", the receiver who
        // saved it, not the sender.
        assertEquals("1002", backend.requests("app/disk/search").get(0).params.get("user_id"));
    }

    /** Hands a screen's result back to the screen that started it. */
    private static void answer(Activity from, ShadowActivity.IntentForResult request, Activity child) {
        // The result code and intent come from the child's state, so the child must already have
        // set its result, for example by finishing.
        shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Saves the file of the chat's first row at the top of the own disk (long press, 存到盯盘, 个人盯盘, confirm); it is listed there. */
    private void saveToOwnDisk(ChatActivity receiver, String name) {
        ListView list = (ListView) receiver.findViewById(R.id.rc_list);
        ((FrameLayout) list.getChildAt(0).findViewById(R.id.rc_content)).getChildAt(0).performLongClick();
        ShadowActivity.IntentForResult menuRequest = shadowOf(receiver).getNextStartedActivityForResult();
        // The empty body simply drains the started-activity queue, so the later peek and follow
        // see only screens started after the menu's result.
        while (shadowOf(receiver).getNextStartedActivity() != null) {
            // the screens started so far, the menu among them
        }
        ContextMenuActivity menu = Robolectric.buildActivity(ContextMenuActivity.class, menuRequest.intent).setup().get();
        ((ViewGroup) menu.findViewById(R.id.chat_menu_list)).getChildAt(0).performClick();
        answer(receiver, menuRequest, menu);
        // The upload-target screen starts only after the menu's result is handled, so the test
        // waits until a started activity is queued.
        backend.await("the upload-target screen", () -> shadowOf(receiver).peekNextStartedActivity() != null);
        UploadDiskCatalogActivity disks = DiskPages.follow(receiver, UploadDiskCatalogActivity.class);
        // A non-empty memory label is the sign that the disks have loaded before 个人盯盘 is tapped.
        backend.await("the disks", () -> ((TextView) disks.findViewById(R.id.memoryTv)).getText().length() > 0);
        disks.findViewById(R.id.mineDiskRl).performClick();
        DiskPages.follow(disks, UploadDiskCatalog1Activity.class).findViewById(R.id.confirmBt).performClick();
        // The toast 上传成功 (uploaded successfully) marks the save as complete before the own disk is
        // opened.
        backend.await("the save", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent ownDisk = DiskPages.ownDisk(app.getUser_2().getId());
        DingCloudDiskDetailsActivity own = Robolectric.buildActivity(DingCloudDiskDetailsActivity.class, ownDisk).setup().get();
        // The own disk's list must show a row whose fileName is the saved file's name.
        DiskPages.awaitRow(backend, own, R.id.dingCloudDiskDetailsRv, R.id.fileName, name);
    }

    @Test
    public void aLocalFileIsStoredSentAndTheReceiverDownloadsAndSavesIt() throws Exception {
        // External storage is marked mounted and write permission granted before the file is
        // written to the work directory below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignedIn.onLoginScreen(backend, "13800000001");
        // The file is written into 1001's work directory, where the 待上传文件 (files waiting for
        // upload) folder lists it.
        Files.write(new File(FileUtils2.getDingWorkDir(app, "1001"), "议程.txt").toPath(), "九点开会".getBytes(StandardCharsets.UTF_8));
        ChatActivity chat = openChat("private", "1002");
        plugin(chat, "盯盘");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        SelectSentFileActivity disks = Robolectric.buildActivity(SelectSentFileActivity.class, pick.intent).setup().get();
        disks.findViewById(R.id.mineDiskRl).performClick();
        ShadowActivity.IntentForResult mine = shadowOf(disks).getNextStartedActivityForResult();
        SelectSentFileFloderActivity own = Robolectric.buildActivity(SelectSentFileFloderActivity.class, mine.intent).setup().get();
        // The path runs from the picker to the own disk, then the pending-upload folder, then the
        // file, then a confirm in a dialog.
        DiskPages.awaitRow(backend, own, R.id.folderDetailsRv, R.id.fileName, "待上传文件").performClick();
        ShadowActivity.IntentForResult local = shadowOf(own).getNextStartedActivityForResult();
        NoUploadFileActivity pending = Robolectric.buildActivity(NoUploadFileActivity.class, local.intent).setup().get();
        DiskPages.row((RecyclerView) pending.findViewById(R.id.noUploadRv), R.id.fileName, "议程.txt").performClick();
        DiskPages.tapInDialog(R.id.confirm);
        // Results are handed back innermost first, so each screen receives its child's result
        // before its own result is passed up to the chat.
        answer(own, local, pending);
        answer(disks, mine, own);
        answer(chat, pick, disks);
        backend.await("the file sent", () -> rows(chat).size() == 1
                && rows(chat).get(0).getMessage().getSentStatus() == Message.SentStatus.SENT);

        SignedIn.onLoginScreen(backend, "13800000002");
        ChatActivity receiver = openChat("private", "1001");
        assertEquals("[文件] 议程.txt", shown(receiver, 0));
        ListView list = (ListView) receiver.findViewById(R.id.rc_list);
        ((FrameLayout) list.getChildAt(0).findViewById(R.id.rc_content)).getChildAt(0).performClick();
        DdFileInfoActivity file = DiskPages.follow(receiver, DdFileInfoActivity.class);
        Button action = (Button) file.findViewById(R.id.fileinfo_action);
        action.performClick();
        // The action button's label turns to 用其他应用打开 (open with another app) once the download has
        // finished.
        backend.await("the download", () -> "用其他应用打开".equals(action.getText().toString()));
        // Downloading also sends a receive_file_after request that names the sender's uid and the
        // file name.
        backend.await("the receipt", () -> !backend.requests("system_service.php?action=receive_file_after").isEmpty());
        Map<String, String> receipt = backend.requests("system_service.php?action=receive_file_after").get(0).params;
        assertEquals("1001", receipt.get("from_uid"));
        assertEquals("议程.txt", receipt.get("file_name"));
        saveToOwnDisk(receiver, "议程.txt");
    }

    @Test
    public void workPluginsOpenTheirFormsForThisChat() throws Exception {
        // Clears 1001's stored groups and then stores group "88" as 产品组 with group_type 0.
        GroupListDBClient.get(app).delete("1001");
        GroupListDBClient.get(app).insert(new Group(new JSONObject("{\"group_name\":\"产品组\",\"id\":\"88\",\"group_type\":0}")), "1001");
        ChatActivity team = openChat("group", "88");
        // Each row holds the plugin label, the expected activity, and the extra that must carry
        // group id "88"; the label also serves as the assertion message.
        String[][] forms = {{"任务", SendTaskActivityNew.class.getName(), "groupid"},
                {"审批", ApproveTypeActivity.class.getName(), "workgroup_id"},
                {"汇报", ReportTypeActivity.class.getName(), "workgroup_id"},
                {"投票", SendTouPiaoActivity.class.getName(), "workgroup_id"},
                {"签到", QianDaoActivity.class.getName(), "groupid"}};
        for (String[] form : forms) {
            plugin(team, form[0]);
            Intent opened = shadowOf(team).getNextStartedActivity();
            assertEquals(form[0], form[1], opened.getComponent().getClassName());
            assertEquals(form[0], "88", opened.getStringExtra(form[2]));
        }

        ChatActivity chat = openChat("private", "1002");
        plugin(chat, "任务");
        // In a private chat the task form gets the partner's id as sendtouserid instead of a group
        // id.
        assertEquals("1002", shadowOf(chat).getNextStartedActivity().getStringExtra("sendtouserid"));
    }

    @Test
    public void aDiskShareShowsAsADiskRowThatOpensTheFile() throws Exception {
        JSONObject disk = new JSONObject().put("title", "张三上传了文件").put("filename", "plan.pdf")
                .put("file_objectkey", "disk/88/plan.pdf").put("file_size", "2048");
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "1002",
                DingDiskMessageContent.obtain("[盯盘]", disk.toString()), null, null, null);
        idle();

        SignedIn.onTheIm(backend, "1002", "李四");
        ChatActivity receiver = openChat("private", "1001");
        ListView list = (ListView) receiver.findViewById(R.id.rc_list);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("张三上传了文件", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("plan.pdf", ((TextView) row.findViewById(R.id.fileName)).getText().toString());
        row.findViewById(R.id.seeDiskDetails).performClick();
        Intent file = shadowOf(receiver).getNextStartedActivity();
        assertEquals(DdFileInfoActivity.class.getName(), file.getComponent().getClassName());
        // The file screen's web_path is the message's file_objectkey placed under the files host.
        assertEquals("https://files.example/disk/88/plan.pdf", file.getStringExtra("web_path"));
    }

    @Test
    public void aTeamChatShowsTheArriveGuideOnce() {
        // Opening group "88" shows the arrive guide dialog, and its close image hides it.
        openChat("group", "88");
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.guide_close_img).performClick();
        assertFalse(guide.isShowing());

        openChat("group", "89");
        // A second team chat shows no new dialog, because the latest dialog is still the closed
        // one from the first chat.
        assertSame(guide, ShadowDialog.getLatestDialog());
        assertFalse(guide.isShowing());
    }

    // ---------------- the rules the conversation screen rests on ----------------

    @Test
    public void aStaleTeamFileSizeIsAskedAgainAndAFullTeamRefusesFiles() throws Exception {
        SignedIn.onLoginScreen(backend, "13800000001");
        // The two rows for team 88 add up to 1500000000 + 700000000 = 2200000000 bytes; the row
        // for team 99 must not be counted.
        backend.put("workgroup_files", "{\"workgroup_id\":\"88\",\"size\":1500000000}");
        backend.put("workgroup_files", "{\"workgroup_id\":\"88\",\"size\":700000000}");
        backend.put("workgroup_files", "{\"workgroup_id\":\"99\",\"size\":900000000}");
        // The stored 1200000000 differs from the backend's total, and opening the chat replaces it
        // with 2200000000.
        PrefsUtil.putLong2(app, "groupsize_88", 1200000000L);
        ChatActivity team = openChat("group", "88");
        backend.await("the new size", () -> PrefsUtil.getLong2(app, "groupsize_88") == 2200000000L);

        plugin(team, "盯盘");
        // At 2200000000 bytes team 88 is full, so the disk plugin refuses with the full-storage
        // toast.
        assertEquals("团队文件存储文件已满，请先删除部分文件!", ShadowToast.getTextOfLatestToast());

        PrefsUtil.putLong2(app, "groupsize_99", 1000L);
        openChat("group", "99");
        // Only team 88's size was requested: opening team 99 with a stored size of 1000 made no
        // new request, so the count stays at one.
        assertEquals(1, backend.requests("system_service.php?action=get_all_objects_size").size());
    }

    @Test
    public void anUnknownChatPartnerIsLookedUpOnTheServer() throws Exception {
        // neither a workmate nor a friend: the contacts synced at sign-in don't know the user
        backend.put("users", "{\"uid\":\"1009\",\"mobile\":\"13800000009\",\"nickname\":\"周九\"}");
        // "1009" exists on the backend but is neither a workmate nor a friend of the signed-in
        // account.
        SignedIn.onLoginScreen(backend, "13800000001");
        openChat("private", "1009");
        backend.await("the partner's name", () -> RongUserInfoManager.getInstance().getUserInfo("1009") != null
                && "周九".equals(RongUserInfoManager.getInstance().getUserInfo("1009").getName()));
        // The lookup sends the partner's uid as the keyword of the first user-list request.
        assertEquals("1009", backend.requests("system_service.php?action=get_user_list").get(0).params.get("keyword"));
    }
}
