package org.lanvavo.dingoa.rongIM.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.ding_cloud_disk.activity.SelectSentFileActivity;
import org.lanvavo.dingoa.fragment.MessageFragment2;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.PrefsUtil;

/**
 * The conversation screen: text typed and sent there is stored in the conversation, which then
 * heads the conversation list and the message tab; a long press on a message opens its menu,
 * whose recall works only within two minutes; the group input offers the group plugins, and the
 * disk plugin refuses a group whose storage is full.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class ChatActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test runs as "1001" (张三) on the IM, so each chat opened is 1001's side of it.
        SignedIn.onTheIm(backend, "1001", "张三");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChatActivity openChat(String type, String targetId, String title) {
        // Uri.Builder encodes the path segments and query values, so a non-ASCII title such as 李四
        // arrives intact.
        Uri uri = Uri.parse("rong://" + app.getPackageName()).buildUpon().appendPath("conversation").appendPath(type)
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(app, ChatActivity.class);
        // setup() takes the activity through create, start, resume and visible. The idle
        // afterwards runs work the screen posted while starting.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    private static List<Conversation> conversations() {
        final List<Conversation> list = new ArrayList<>();
        // The callback may run later on the main looper, so the list is only filled once idle()
        // below has run.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                list.addAll(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        idle();
        return list;
    }

    private static String latestText(Conversation conversation) {
        Message latest = conversation.getLatestMessage();
        // This cast is unchecked and holds only while the newest message is a TextMessage; a
        // recall notice would throw ClassCastException.
        return ((TextMessage) latest.getContent()).getContent();
    }

    @Test
    public void sentTextHeadsTheConversationListAndTheMessageTab() throws Exception {
        ChatActivity chat = openChat("private", "1002", "李四");
        EditText input = (EditText) chat.findViewById(R.id.rc_edit_text);
        input.setText("下午三点评审");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        // Sending is asynchronous, so each poll idles and re-reads the list until the first
        // conversation has a latest message.
        backend.await("the sent message", () -> {
            idle();
            List<Conversation> list = conversations();
            return !list.isEmpty() && list.get(0).getLatestMessage() != null;
        });

        Conversation first = conversations().get(0);
        assertEquals(Conversation.ConversationType.PRIVATE, first.getConversationType());
        assertEquals("1002", first.getTargetId());
        assertEquals("下午三点评审", latestText(first));
        // A successful send leaves the input box empty.
        assertEquals("", input.getText().toString());

        FirstPageActivity page = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        // The tab is found by the fragment tag "MessageFragment2", so the page must add it under
        // exactly that tag.
        MessageFragment2 tab = (MessageFragment2) page.getSupportFragmentManager().findFragmentByTag("MessageFragment2");
        ListView list = (ListView) tab.getView().findViewById(R.id.list);
        // The tab's adapter is set only after its data arrives, so the test waits for it before
        // reading any item.
        backend.await("the message tab's list", () -> {
            idle();
            return list.getAdapter() != null;
        });
        assertEquals(View.GONE, page.findViewById(R.id.emptytxt).getVisibility());
        // Item positions count the list's header views, so the first conversation sits at
        // getHeaderViewsCount() rather than 0; for example, with one header it is item 1.
        Conversation shown = (Conversation) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("1002", shown.getTargetId());
        assertEquals("下午三点评审", latestText(shown));
    }

    /**
     * This casts every child to TextView, so a board holding any other view type throws
     * ClassCastException.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    /**
     * Unlike texts(), this skips children that are not TextViews. A missing label fails the test
     * with the group in the message.
     */
    private static View child(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
                return view;
        }
        throw new AssertionError("no " + text + " in " + group);
    }

    /**
     * Returns null when no conversation has the target id, and the caller then fails on
     * getContent().
     */
    private static Message latest(String targetId) {
        for (Conversation conversation : conversations()) {
            if (conversation.getTargetId().equals(targetId))
                return conversation.getLatestMessage();
        }
        return null;
    }

    @Test
    public void longPressMenuRecallsOwnMessagesOnlyWithinTwoMinutes() {
        // The message is stored from "1001" to "1002", so it is the user's own message and the
        // menu offers recall.
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "1002", "1001",
                TextMessage.obtain("会议改到四点"), null);
        ChatActivity chat = openChat("private", "1002", "李四");
        ListView list = (ListView) chat.findViewById(R.id.rc_list);
        // populateItems lays out the list's rows, so getChildAt(0) is the inserted message's row
        // and not null.
        shadowOf(list).populateItems();
        FrameLayout content = (FrameLayout) list.getChildAt(0).findViewById(R.id.rc_content);
        content.getChildAt(0).performLongClick();

        // The menu is started for a result under the chat's context-menu request code. That code
        // must match for receiveResult below to reach the chat's handling.
        ShadowActivity.IntentForResult menuRequest = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ContextMenuActivity.class.getName(), menuRequest.intent.getComponent().getClassName());
        assertEquals(ChatActivity.REQUEST_CODE_CONTEXT_MENU, menuRequest.requestCode);
        ContextMenuActivity menu = Robolectric.buildActivity(ContextMenuActivity.class, menuRequest.intent).setup().get();
        ViewGroup items = (ViewGroup) menu.findViewById(R.id.chat_menu_list);
        // An own text message lists exactly these six actions in this order, ending with 撤回
        // (recall).
        assertEquals(Arrays.asList("复制", "转发", "转为任务", "必达", "删除", "撤回"), texts(items));
        child(items, "撤回").performClick();
        assertTrue(menu.isFinishing());
        // Choosing recall finishes the menu with RESULT_RECALL and puts the message in the
        // result's "message" extra.
        assertEquals(ContextMenuActivity.RESULT_RECALL, shadowOf(menu).getResultCode());
        Intent recall = shadowOf(menu).getResultIntent();

        // A parcelled copy, so the menu's own result keeps the message's real sent time.
        Parcel parcel = Parcel.obtain();
        ((Message) recall.getParcelableExtra("message")).writeToParcel(parcel, 0);
        // The read position must be rewound to 0 after writing, or createFromParcel would read
        // past the data.
        parcel.setDataPosition(0);
        Message old = Message.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // 3 × 60 × 1000 = 180000 ms puts the copy one minute past the two-minute limit, so the
        // chat must refuse it.
        old.setSentTime(System.currentTimeMillis() - 3 * 60 * 1000L);
        // receiveResult reaches the chat's onActivityResult as if the menu had returned this copy
        // instead of its own result.
        shadowOf(chat).receiveResult(menuRequest.intent, ContextMenuActivity.RESULT_RECALL,
                new Intent().putExtra("message", old));
        idle();
        // The refusal is a dialog whose msg view holds the text, and the message stays the
        // conversation's latest, unchanged.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("超过2分钟的消息不能被撤回", ((TextView) refused.findViewById(R.id.msg)).getText().toString());
        assertEquals("会议改到四点", ((TextMessage) latest("1002").getContent()).getContent());

        // The menu's own result keeps the message's real, recent sent time, so this recall goes
        // through and a recall notice takes the message's place.
        shadowOf(chat).receiveResult(menuRequest.intent, ContextMenuActivity.RESULT_RECALL, recall);
        idle();
        assertEquals("你撤回了一条消息", ((InformationNotificationMessage) latest("1002").getContent()).getMessage());
    }

    @Test
    public void groupInputOffersGroupPluginsAndDiskPluginRefusesFullStorage() {
        ChatActivity chat = openChat("group", "88", "产品组");
        // The toggle opens the plugin board. Its children are the plugin labels in display order,
        // and here there are eleven for a group.
        chat.findViewById(R.id.rc_plugin_toggle).performClick();
        ViewGroup board = (ViewGroup) chat.findViewById(R.id.rc_plugin_layout);
        assertEquals(Arrays.asList("任务", "公告", "图片", "拍照", "盯盘", "签到", "汇报", "审批", "位置", "投票", "贺卡"),
                texts(board));

        // 3 × 1024³ = 3221225472 bytes are stored as team 88's size, enough for the disk plugin to
        // refuse.
        PrefsUtil.putLong2(app, "groupsize_88", 3L * 1024 * 1024 * 1024);
        child(board, "盯盘").performClick();
        idle();
        // The refusal is a toast, and the idle lets any posted work run before it is read.
        assertEquals("团队文件存储文件已满，请先删除部分文件!", ShadowToast.getTextOfLatestToast());
        // Because the plugin was refused, no file picker was started for a result.
        assertNull(shadowOf(chat).getNextStartedActivityForResult());

        // 1024³ = 1073741824 bytes is under the limit. The board is toggled open again before the
        // second tap.
        PrefsUtil.putLong2(app, "groupsize_88", 1024L * 1024 * 1024);
        chat.findViewById(R.id.rc_plugin_toggle).performClick();
        child(board, "盯盘").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SelectSentFileActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker receives the protocol flag as the string "0".
        assertEquals("0", pick.intent.getStringExtra("isAgreeDingDiskProtocol"));
    }
}
