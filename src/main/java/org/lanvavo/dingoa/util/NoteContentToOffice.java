/*
 * Turns a note's text into a new task, approval, report or announcement by opening the matching
 * compose page with the text in the "contentstr" extra. A task opens at once. The other three
 * first open the group picker for a result and park the calling activity, the content and the
 * title in static fields. The note page must forward onActivityResult to handleActivityResult,
 * which reads the chosen group, clears the parked values and opens the page for that group. Only
 * one pick can be pending at a time, because a second chooseGroup overwrites the saved values.
 */
package org.lanvavo.dingoa.util;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

import org.lanvavo.dingoa.activity.ApproveTypeActivity;
import org.lanvavo.dingoa.activity.ReportTypeActivity;
import org.lanvavo.dingoa.activity.SelGroupActivity;
import org.lanvavo.dingoa.activity.SendGonggaoActivity;
import org.lanvavo.dingoa.activity.SendTaskActivityNew;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.User;

/**
 * 记事转为任务、审批、汇报、公告：打开对应的发起页，记事内容以 extra "contentstr" 带过去作为正文。
 * 任务直接打开（默认执行人是自己）；审批、汇报、公告先选团队（SelGroupActivity 返回 selgroup），
 * 记事页在 onActivityResult 中调用 handleActivityResult，再打开该团队的发起页。
 */
public class NoteContentToOffice {
    /**
     * These codes both mark a result as belonging to this class and, in handleActivityResult's
     * switch, pick which page to open.
     */
    static final int REQUEST_APPROVE_GROUP = 901;
    static final int REQUEST_REPORT_GROUP = 902;
    static final int REQUEST_GONGGAO_GROUP = 903;

    /** 选团队期间保存的记事页和内容 */
    private static WeakReference<Activity> pendingActivity;
    /**
     * Set by chooseGroup and read once, then cleared, in handleActivityResult.
     */
    private static String pendingContent;
    private static String pendingTitle;

    public static void turnToTask(Activity activity, String content, User user) {
        Intent intent = new Intent(activity, SendTaskActivityNew.class);
        // With a user, the task page also receives sendtota=true plus that user's id, nickname and
        // avatar. Without one, only the content is sent.
        if (user != null) {
            intent.putExtra("sendtota", true);
            intent.putExtra("sendtouserid", user.getId());
            intent.putExtra("sendtousername", user.getNickname());
            intent.putExtra("sendtouseravatar", user.getAvatar());
        }
        intent.putExtra("contentstr", content);
        activity.startActivity(intent);
    }

    public static void turnToApprove(Activity activity, String content, User user) {
        chooseGroup(activity, content, "", REQUEST_APPROVE_GROUP);
    }

    public static void turnToReport(Activity activity, String content, User user) {
        chooseGroup(activity, content, "", REQUEST_REPORT_GROUP);
    }

    /**
     * @param title 公告标题，可为空
     */
    public static void turnToGonggao(Activity activity, String content, String title, User user) {
        chooseGroup(activity, content, title, REQUEST_GONGGAO_GROUP);
    }

    private static void chooseGroup(Activity activity, String content, String title, int requestCode) {
        // Held weakly so the parked page is not kept reachable by this static field. If it has
        // been collected by the time the result arrives, the result is dropped.
        pendingActivity = new WeakReference<Activity>(activity);
        pendingContent = content;
        pendingTitle = title;
        Intent intent = new Intent(activity, SelGroupActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 处理选团队的结果，其他请求码不处理。取消选择时丢弃保存的内容。
     *
     * @return 是否是本类的请求
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code returns false, so the caller can go on to handle its own results.
        if (requestCode != REQUEST_APPROVE_GROUP && requestCode != REQUEST_REPORT_GROUP
                && requestCode != REQUEST_GONGGAO_GROUP) {
            return false;
        }
        Activity activity = pendingActivity == null ? null : pendingActivity.get();
        String content = pendingContent;
        String title = pendingTitle;
        // Cleared before any early return, so a cancelled or failed pick never carries its content
        // into the next one.
        pendingActivity = null;
        pendingContent = null;
        pendingTitle = null;
        // A missing activity, a cancelled pick or absent data still returns true: the request was
        // this class's, there is just nothing to open.
        if (activity == null || resultCode != Activity.RESULT_OK || data == null) {
            return true;
        }
        Group group = data.getParcelableExtra("selgroup");
        if (group == null) {
            return true;
        }
        Intent intent;
        switch (requestCode) {
            case REQUEST_APPROVE_GROUP:
                intent = new Intent(activity, ApproveTypeActivity.class);
                intent.putExtra("title", "审批类型");
                putGroupExtras(intent, group);
                break;
            case REQUEST_REPORT_GROUP:
                intent = new Intent(activity, ReportTypeActivity.class);
                intent.putExtra("title", "汇报类型");
                putGroupExtras(intent, group);
                break;
            // Reached only by REQUEST_GONGGAO_GROUP, the one code left after the check above. It
            // passes the group fields one by one plus the saved title, instead of using
            // putGroupExtras.
            default:
                intent = new Intent(activity, SendGonggaoActivity.class);
                intent.putExtra("workgroup_id", group.getGroup_id());
                intent.putExtra("easemob_groupid", group.geteasemob_groupid());
                intent.putExtra("groupname", group.getNickname());
                intent.putExtra("groupavatar", group.getgroup_avatar());
                intent.putExtra("title", title);
                break;
        }
        // All three target pages receive the note text under the same key.
        intent.putExtra("contentstr", content);
        activity.startActivity(intent);
        return true;
    }

    /** 与 SelGroupActivity 打开审批、汇报类型页时相同的团队参数 */
    private static void putGroupExtras(Intent intent, Group group) {
        intent.putExtra("entry", "3");
        intent.putExtra("fromgroup", false);
        intent.putExtra("groupinfo", group);
        intent.putExtra("workgroup_id", group.getGroup_id());
        intent.putExtra("workgroup_name", group.getNickname());
    }
}
