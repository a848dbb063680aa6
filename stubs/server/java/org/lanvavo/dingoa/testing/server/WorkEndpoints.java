// Part of the backend stand-in (see BackendServer): the work the Application and the work screens
// fetch or send: to-do tasks and what is done to a task (accept, finish, remind, remove), task
// replies, approvals (sent by the approval H5 page, listed, copied, the feature's buy status),
// work reports (sent by the report H5 page), notes and their shares, the unread-notice count and
// the follow-ups sent after an action (…_after).
package org.lanvavo.dingoa.testing.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables: "tasks" (rows of the works table: id, workgroup_id, post_uid, do_uid, cc_uids, task_status
 * as TaskInfoActivity reads it: 2 waiting to be accepted, 1 accepted, 3 ignored, 8 done by the doer
 * and waiting for the poster's check, 9 finished; content, create_time, end_time, is_remind,
 * is_delete...), "task_news" (id, task_id, post_uid, content, create_time), "task_warnings" (the
 * poster's reminders: id, task_id, uid reminded, post_uid, entry, create_time), "approvals" (id,
 * workgroup_id, post_uid, do_uid the approver, copy_uids, approve_type, title, content,
 * approve_status 0 waiting, create_time, deal_time), "reports" (id, workgroup_id, post_uid and the
 * fields the page sent), "notes" (a NoteInfo's fields plus workgroup_id), "note_shares" (id, note_id,
 * uid, workgroup_id, user_id), "announcements" (id, workgroup_id, title, read_by: uids) and
 * "followups" (each …_after call: action, uid and the parameters sent). The approval feature is
 * bought for a team only when a test sets "approve:<workgroup_id>" paid.
 */
final class WorkEndpoints {

    private static final String[] NOTE_FIELDS = {"title", "content", "second_line", "duration", "attachment_type",
            "audio", "file_name", "file_size", "file_url", "local_create_time"};

    static void register(BackendServer server) {
        server.route("system_service.php?action=get_task_todo_data", WorkEndpoints::todo);
        server.route("system_service.php?action=get_task_news_list", WorkEndpoints::taskNews);
        server.route("system_service.php?action=get_task_detail", WorkEndpoints::taskDetail);
        server.route("system_service.php?action=get_task_warning_list", call -> {
            JSONObject task = task(call);
            JSONArray list = new JSONArray();
            for (JSONObject row : call.state.table("task_warnings")) {
                if (row.optString("task_id").equals(task.getString("id")))
                    list.put(row);
            }
            return Call.ok(list);
        });
        server.route("system_service.php?action=receipt_task", WorkEndpoints::receiptTask);
        server.route("system_service.php?action=finish_task", WorkEndpoints::finishTask);
        server.route("system_service.php?action=do_task_remind", call -> {
            JSONObject task = task(call);
            if (!task.optString("post_uid").equals(call.user().getString("uid")))
                return Call.fail("只有发布人可以提醒");
            call.state.insert("task_warnings", "id", new JSONObject().put("task_id", task.getString("id"))
                    .put("uid", task.optString("do_uid")).put("post_uid", task.optString("post_uid"))
                    .put("entry", call.param("entry")).put("create_time", State.now()));
            return Call.ok(null);
        });
        // the doer turns the report reminder of the task on or off
        server.route("system_service.php?action=task_remind", call -> {
            JSONObject task = task(call);
            if (!task.optString("do_uid").equals(call.user().getString("uid")))
                return Call.fail("只有执行人可以设置提醒");
            task.put("is_remind", "1".equals(task.optString("is_remind")) ? "0" : "1");
            return Call.ok(null);
        });
        server.route("system_service.php?action=remove_task", call -> {
            JSONObject task = task(call);
            if (!task.optString("post_uid").equals(call.user().getString("uid")))
                return Call.fail("只有发布人可以删除任务");
            task.put("is_delete", "1").put("deal_time", State.now());
            return Call.ok(null);
        });
        server.route("system_service.php?action=get_interact_task_list", WorkEndpoints::interactTasks);
        server.route("webservice.php?c=Approve&a=getBuyStatus", call -> {
            call.user();
            boolean bought = call.state.paid.contains("approve:" + call.param("workgroup_id"));
            return Call.ok(new JSONObject().put("status", bought ? 1 : 0));
        });
        server.route("system_service.php?action=add_approve_v2", WorkEndpoints::addApprove);
        server.route("system_service.php?action=get_workgroup_approve_list_v2", call -> approveList(call, a ->
                a.optString("workgroup_id").equals(call.param("workgroup_id"))));
        server.route("system_service.php?action=get_user_approve_list_v2", call -> approveList(call, a ->
                involved(a, call.param("user_id"))));
        // the caller's approvals changed since the approval id or the deal time the app holds
        server.route("system_service.php?action=get_approve_data_v2", call -> approveList(call, a ->
                Long.parseLong(a.getString("id")) > number(call.param("approve_id"))
                        || a.optString("deal_time").compareTo(call.param("deal_time")) > 0));
        server.route("system_service.php?action=save_approve_copy_user", WorkEndpoints::copyApprove);
        server.route("system_service.php?action=add_workreport_v2", call -> {
            JSONObject me = call.user();
            if (!memberOf(call.state, call.param("workgroup_id"), me.getString("uid")))
                return Call.fail("你不在该团队");
            JSONObject report = new JSONObject(call.params);
            report.remove("token");
            report.remove("v");
            report.put("post_uid", me.getString("uid")).put("create_time", State.now());
            call.state.insert("reports", "id", report);
            return Call.ok(new JSONObject().put("report_id", report.getString("id")));
        });
        server.route("system_service.php?action=share_note", WorkEndpoints::shareNote);
        server.route("system_service.php?action=get_share_note_detail", WorkEndpoints::sharedNote);
        server.route("system_service.php?action=add_note", call -> saveNote(call, null));
        server.route("system_service.php?action=edit_note", call -> {
            JSONObject note = call.state.find("notes", "id", call.param("note_id"));
            if (note == null || !note.optString("post_uid").equals(call.user().getString("uid")))
                return Call.fail("记事不存在");
            return saveNote(call, note);
        });
        server.route("system_service.php?action=get_note_detail", call -> {
            String myId = call.user().getString("uid");
            JSONObject note = call.state.find("notes", "id", call.param("note_id"));
            if (note == null || "1".equals(note.optString("is_delete")) || !canSee(call.state, note, myId))
                return Call.fail("记事不存在");
            return Call.ok(note);
        });
        // unread announcements of the caller's nodes
        server.route("system_service.php?action=get_news_num", call -> {
            String myId = call.user().getString("uid");
            int num = 0;
            for (JSONObject node : call.state.nodesOf(myId)) {
                for (JSONObject row : call.state.table("announcements")) {
                    if (node.getString("id").equals(row.optString("workgroup_id"))
                            && !State.list(row, "read_by").contains(myId))
                        num++;
                }
            }
            return Call.ok(new JSONObject().put("num", num));
        });
        for (String action : new String[] {"agree_request_after", "cc_approve_after", "finish_task_after",
                "remove_task_after", "receive_file_after", "dismiss_workgroup_after"})
            server.route("system_service.php?action=" + action, call -> followUp(call, action));
        // the request sent must be the caller's own
        server.route("system_service.php?action=add_invite_after", call -> {
            JSONObject invite = call.state.find("invites", "id", call.param("id"));
            if (invite == null || !invite.optString("from_uid").equals(call.user().getString("uid")))
                return Call.fail("通知不存在");
            return followUp(call, "add_invite_after");
        });
    }

    /** WorkList: the caller's open tasks (waiting or accepted, not deleted), by end time. */
    private static Object todo(Call call) throws Exception {
        String myId = call.user().getString("uid");
        List<JSONObject> tasks = new ArrayList<JSONObject>();
        for (JSONObject task : call.state.table("tasks")) {
            String status = task.optString("task_status");
            if (myId.equals(task.optString("do_uid")) && ("1".equals(status) || "2".equals(status))
                    && !"1".equals(task.optString("is_delete")))
                tasks.add(task);
        }
        tasks.sort((a, b) -> a.optString("end_time").compareTo(b.optString("end_time")));
        JSONArray list = new JSONArray();
        for (JSONObject task : tasks) {
            JSONObject work = new JSONObject(task.toString());
            work.put("post_nickname", nickname(call.state, task.optString("post_uid")));
            work.put("do_nickname", nickname(call.state, myId));
            list.put(work.put("is_delete", "0"));
        }
        return Call.ok(list);
    }

    /** WorkReply: the replies to a task, newest first, a page at a time. */
    private static Object taskNews(Call call) throws Exception {
        call.user();
        List<JSONObject> replies = new ArrayList<JSONObject>();
        for (JSONObject row : call.state.table("task_news")) {
            if (row.optString("task_id").equals(call.param("task_id")))
                replies.add(0, row);
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : ContactEndpoints.page(call, replies)) {
            JSONObject reply = LoginEndpoints.pick(row, "id", "task_id", "post_uid", "content", "create_time");
            reply.put("post_nickname", nickname(call.state, row.optString("post_uid")));
            list.put(reply);
        }
        return Call.ok(list);
    }

    /**
     * The task of task_id as its poster, doer or a copied user sees it; a task removed or unknown
     * ends the call with error 175, which the detail screen takes as a task that is gone.
     */
    private static JSONObject task(Call call) throws Exception {
        String myId = call.user().getString("uid");
        JSONObject task = call.state.find("tasks", "id", call.param("task_id"));
        if (task == null || "1".equals(task.optString("is_delete")) || !myId.equals(task.optString("post_uid"))
                && !myId.equals(task.optString("do_uid")) && !State.list(task, "cc_uids").contains(myId))
            throw new Call.Reply(Call.fail("任务不存在或已删除").put("error_code", 175));
        return task;
    }

    /** WorkDetail: the task with its people's names, copied users and the number of replies. */
    private static Object taskDetail(Call call) throws Exception {
        JSONObject task = task(call);
        JSONObject detail = new JSONObject(task.toString());
        detail.put("post_nickname", nickname(call.state, task.optString("post_uid")));
        detail.put("do_nickname", nickname(call.state, task.optString("do_uid")));
        JSONArray cc = new JSONArray();
        for (String uid : State.list(task, "cc_uids"))
            cc.put(new JSONObject().put("uid", uid).put("nickname", nickname(call.state, uid)));
        detail.put("cc_arr", cc).put("ccnum", cc.length());
        detail.put("ccname", cc.length() > 0 ? cc.getJSONObject(0).getString("nickname") : "");
        int replies = 0;
        for (JSONObject row : call.state.table("task_news")) {
            if (row.optString("task_id").equals(task.getString("id")))
                replies++;
        }
        return Call.ok(detail.put("reply_num", replies));
    }

    /** The doer accepts (is_receipt 1) or ignores (3) a task waiting to be accepted. */
    private static Object receiptTask(Call call) throws Exception {
        JSONObject task = task(call);
        String receipt = call.param("is_receipt");
        if (!task.optString("do_uid").equals(call.user().getString("uid")))
            return Call.fail("只有执行人可以接受任务");
        if (!"2".equals(task.optString("task_status")) || !"1".equals(receipt) && !"3".equals(receipt))
            return Call.fail("任务已处理");
        changeTask(call, task, receipt, "1".equals(receipt) ? "接受了任务" : "忽略了任务");
        return Call.ok(null);
    }

    /**
     * Finishing an accepted task: the poster finishes it (9); the doer hands it in and it waits for
     * the poster's check (8). Answers TaskId.
     */
    private static Object finishTask(Call call) throws Exception {
        JSONObject task = task(call);
        String myId = call.user().getString("uid");
        boolean poster = myId.equals(task.optString("post_uid"));
        String status = task.optString("task_status");
        if (!poster && !myId.equals(task.optString("do_uid")))
            return Call.fail("只有发布人和执行人可以结束任务");
        if (!"1".equals(status) && !(poster && "8".equals(status)))
            return Call.fail("任务不在进行中");
        changeTask(call, task, poster ? "9" : "8", "结束了任务");
        return Call.ok(new JSONObject().put("task_id", task.getString("id")));
    }

    /** A change of status is kept with its time and told in the task's replies. */
    private static void changeTask(Call call, JSONObject task, String status, String news) throws Exception {
        task.put("task_status", status).put("deal_time", State.now());
        if ("9".equals(status) || "8".equals(status))
            task.put("finish_time", State.now());
        call.state.insert("task_news", "id", new JSONObject().put("task_id", task.getString("id"))
                .put("post_uid", call.user().getString("uid")).put("content", news).put("create_time", State.now()));
    }

    /** WorkList: the tasks between the caller and uid, sent either way, newest first. */
    private static Object interactTasks(Call call) throws Exception {
        String myId = call.user().getString("uid");
        String uid = call.param("uid");
        JSONArray list = new JSONArray();
        List<JSONObject> tasks = new ArrayList<JSONObject>(call.state.table("tasks"));
        tasks.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
        for (JSONObject task : tasks) {
            String post = task.optString("post_uid"), doer = task.optString("do_uid");
            if (!"1".equals(task.optString("is_delete")) && !uid.equals(myId)
                    && (post.equals(myId) && doer.equals(uid) || post.equals(uid) && doer.equals(myId))) {
                JSONObject work = new JSONObject(task.toString());
                work.put("post_nickname", nickname(call.state, post));
                work.put("do_nickname", nickname(call.state, doer));
                list.put(work.put("is_delete", "0"));
            }
        }
        return Call.ok(list);
    }

    /**
     * An approval sent by the approval page: to an approver (approve_uid) in a node of the caller,
     * copied to copy_uids (comma separated). Answers its id.
     */
    private static Object addApprove(Call call) throws Exception {
        JSONObject me = call.user();
        String workgroup = call.param("workgroup_id");
        String approver = call.param("approve_uid");
        if (!memberOf(call.state, workgroup, me.getString("uid")))
            return Call.fail("你不在该团队");
        if (approver.isEmpty() || call.state.find("users", "uid", approver) == null)
            return Call.fail("请选择审批人");
        JSONArray copies = new JSONArray();
        for (String uid : call.param("copy_uids").split(",")) {
            if (!uid.trim().isEmpty())
                copies.put(uid.trim());
        }
        JSONObject approve = call.state.insert("approvals", "id", new JSONObject()
                .put("workgroup_id", workgroup)
                .put("post_uid", me.getString("uid"))
                .put("do_uid", approver)
                .put("copy_uids", copies)
                .put("approve_type", call.param("approve_type"))
                .put("title", call.param("title"))
                .put("content", call.param("content"))
                .put("approve_status", "0")
                .put("create_time", State.now())
                .put("deal_time", State.now()));
        return Call.ok(new JSONObject().put("id", approve.getString("id")).put("approve_status", "0"));
    }

    /** Approve: the approvals the caller takes part in that pass the filter, newest first, a page at a time. */
    private static Object approveList(Call call, Filter filter) throws Exception {
        String myId = call.user().getString("uid");
        String keyword = call.param("keyword").trim();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject approve : call.state.table("approvals")) {
            if (involved(approve, myId) && filter.passes(approve) && (approve.optString("title").contains(keyword)
                    || approve.optString("content").contains(keyword)))
                found.add(0, approve);
        }
        JSONArray list = new JSONArray();
        for (JSONObject approve : ContactEndpoints.page(call, found)) {
            JSONObject row = new JSONObject(approve.toString());
            row.remove("copy_uids");
            row.put("post_nickname", nickname(call.state, approve.optString("post_uid")));
            row.put("do_nickname", nickname(call.state, approve.optString("do_uid")));
            JSONObject node = call.state.find("nodes", "id", approve.optString("workgroup_id"));
            row.put("workgroup_name", node == null ? "" : node.optString("name"));
            row.put("is_delete", 0).put("do_user_num", 1);
            if (State.list(approve, "copy_uids").contains(myId))
                row.put("copy_from_uid", approve.optString("post_uid"));
            list.put(row);
        }
        return Call.ok(list);
    }

    interface Filter {
        boolean passes(JSONObject row) throws Exception;
    }

    /** The sender, the approver and the users it was copied to take part in an approval. */
    private static boolean involved(JSONObject approve, String uid) {
        return uid.equals(approve.optString("post_uid")) || uid.equals(approve.optString("do_uid"))
                || State.list(approve, "copy_uids").contains(uid);
    }

    /** Copies an approval the caller takes part in to more users; answers DealApprove. */
    private static Object copyApprove(Call call) throws Exception {
        String myId = call.user().getString("uid");
        JSONObject approve = call.state.find("approvals", "id", call.param("approve_id"));
        if (approve == null || !involved(approve, myId))
            return Call.fail("审批不存在");
        JSONArray copies = approve.getJSONArray("copy_uids");
        List<String> added = new ArrayList<String>();
        for (String uid : call.param("copy_uids").split(",")) {
            uid = uid.trim();
            if (call.state.find("users", "uid", uid) != null && !involved(approve, uid) && !added.contains(uid))
                added.add(uid);
        }
        if (added.isEmpty())
            return Call.fail("请选择抄送人");
        for (String uid : added)
            copies.put(uid);
        approve.put("deal_time", State.now());
        return Call.ok(new JSONObject().put("id", approve.getString("id"))
                .put("approve_status", approve.optString("approve_status")).put("to_uid", String.join(",", added)));
    }

    /**
     * share_note: a link to one of the caller's notes, for a node (workgroup_id), a user (user_id)
     * or anyone ("0" for both). Answers ShareInfo.
     */
    private static Object shareNote(Call call) throws Exception {
        JSONObject me = call.user();
        JSONObject note = call.state.find("notes", "id", call.param("note_id"));
        if (note == null || "1".equals(note.optString("is_delete")) || !note.optString("post_uid").equals(me.getString("uid")))
            return Call.fail("记事不存在");
        JSONObject share = call.state.insert("note_shares", "id", new JSONObject().put("note_id", note.getString("id"))
                .put("uid", me.getString("uid"))
                .put("workgroup_id", call.param("workgroup_id").isEmpty() ? "0" : call.param("workgroup_id"))
                .put("user_id", call.param("user_id").isEmpty() ? "0" : call.param("user_id")));
        String images = note.optString("images_list");
        return Call.ok(new JSONObject().put("share_note_id", share.getString("id"))
                .put("note_content", note.optString("content"))
                .put("note_title", note.optString("title"))
                .put("image_num", String.valueOf(images.isEmpty() ? 0 : new JSONArray(images).length()))
                .put("audio_num", note.optString("audio").isEmpty() ? "0" : "1")
                .put("file_num", note.optString("file_url").isEmpty() ? "0" : "1"));
    }

    /** The note of a share, for its writer and for whom it was shared with. */
    private static Object sharedNote(Call call) throws Exception {
        String myId = call.user().getString("uid");
        JSONObject share = call.state.find("note_shares", "id", call.param("share_note_id"));
        JSONObject note = share == null ? null : call.state.find("notes", "id", share.optString("note_id"));
        if (note == null || "1".equals(note.optString("is_delete")))
            return Call.fail("分享的记事不存在");
        String user = share.optString("user_id"), node = share.optString("workgroup_id");
        if (!myId.equals(share.optString("uid")) && (!"0".equals(user) && !user.equals(myId)
                || !"0".equals(node) && !memberOf(call.state, node, myId)))
            return Call.fail("分享的记事不存在");
        return Call.ok(note);
    }

    private static boolean memberOf(State state, String nodeId, String uid) {
        JSONObject node = state.find("nodes", "id", nodeId);
        return node != null && State.list(node, "members").contains(uid);
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * add_note (note null: a new note in workgroup_id) and edit_note: keeps the fields sent; images
     * (names, comma separated) become images_list, the first image, voice or file the
     * attachment_url. Answers the note with its save time (deal_time).
     */
    private static Object saveNote(Call call, JSONObject note) throws Exception {
        JSONObject me = call.user();
        if (call.param("title").trim().isEmpty() && call.param("content").trim().isEmpty())
            return Call.fail("记事内容不能为空");
        boolean added = note == null;
        if (added)
            note = call.state.insert("notes", "id", new JSONObject()
                    .put("post_uid", me.getString("uid"))
                    .put("post_nickname", me.optString("nickname"))
                    .put("workgroup_id", call.param("workgroup_id"))
                    .put("is_filed", 0)
                    .put("is_delete", "0"));
        for (String field : NOTE_FIELDS) {
            if (added || call.params.containsKey(field))
                note.put(field, call.param(field));
        }
        if (added || call.params.containsKey("images")) {
            JSONArray images = new JSONArray();
            for (String image : call.param("images").split(",")) {
                if (!image.trim().isEmpty())
                    images.put(new JSONObject().put("imgurl", image.trim()).put("imgurlbig", image.trim()));
            }
            note.put("images_list", images.toString());
            note.put("img_num", images.length());
            note.put("attachment_url", images.length() > 0 ? images.getJSONObject(0).getString("imgurl")
                    : !call.param("audio").isEmpty() ? call.param("audio") : call.param("file_url"));
        }
        note.put("deal_time", State.now());
        return Call.ok(note);
    }

    /** A note is seen by its writer and by the members of the node it was written in. */
    private static boolean canSee(State state, JSONObject note, String uid) {
        if (note.optString("post_uid").equals(uid))
            return true;
        JSONObject node = state.find("nodes", "id", note.optString("workgroup_id"));
        return node != null && State.list(node, "members").contains(uid);
    }

    /** Kept for the server's notices to the others concerned (the stand-in pushes none). */
    private static Object followUp(Call call, String action) throws Exception {
        JSONObject row = new JSONObject().put("action", action).put("uid", call.user().getString("uid"));
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            if (!"token".equals(param.getKey()))
                row.put(param.getKey(), param.getValue());
        }
        call.state.insert("followups", "id", row.put("create_time", State.now()));
        return Call.ok(null);
    }

    private static String nickname(State state, String uid) {
        JSONObject user = state.find("users", "uid", uid);
        return user == null ? "" : user.optString("nickname");
    }
}
