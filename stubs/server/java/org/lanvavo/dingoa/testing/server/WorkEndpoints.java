// Part of the backend stand-in (see BackendServer): the work the Application and the work screens
// fetch or send in the background: to-do tasks, task replies, notes, the unread-notice count and
// the follow-ups sent after an action (…_after).
package org.lanvavo.dingoa.testing.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables: "tasks" (rows of the works table: id, workgroup_id, post_uid, do_uid, task_status 2
 * waiting to be accepted, 1 accepted, 3 finished, 9 refused; content, end_time...), "task_news"
 * (id, task_id, post_uid, content, create_time), "notes" (a NoteInfo's fields plus workgroup_id),
 * "announcements" (id, workgroup_id, title, read_by: uids) and "followups" (each …_after call:
 * action, uid and the parameters sent).
 */
final class WorkEndpoints {

    private static final String[] NOTE_FIELDS = {"title", "content", "second_line", "duration", "attachment_type",
            "audio", "file_name", "file_size", "file_url", "local_create_time"};

    static void register(BackendServer server) {
        server.route("system_service.php?action=get_task_todo_data", WorkEndpoints::todo);
        server.route("system_service.php?action=get_task_news_list", WorkEndpoints::taskNews);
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
            list.put(work);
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
