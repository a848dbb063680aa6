// Part of the backend stand-in (see BackendServer): the attendance service (kaoqin.service.example
// and attendance.example, same paths on both) and the staff-location service
// (location.service.example). These calls carry user_id and a signature instead of a session
// token; the signature is not checked.
package org.lanvavo.dingoa.testing.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables: "schedules" (attendance rules; the attendance task of the day has the rule's id:
 * id, team_id, caption, enabled "0" stopped, deleted "1", members: uids, points: the day's punch
 * points {id, type 0 start / 1 end / 2 free, require_time HH:mm, photo "1" needs a photo,
 * free_address 1 any place, location: [{latitude, longitude, scope in 100 m, wifi: [{mac}]}]}),
 * "punches" (id, task_id, point_id, user_id, work_date, status 1 normal / 2 late / 3 early,
 * punch_time and what the app sent), "location_groups" (id, name, owner, members: uids).
 */
final class AttendanceEndpoints {

    static void register(BackendServer server) {
        server.route("settings/schedule/taskDetail", AttendanceEndpoints::taskDetail);
        server.route("settings/schedule/punch", AttendanceEndpoints::punch);
        // rules of a team, or of every team the user is in when no team_id is sent
        server.route("settings/schedule/number", call -> {
            List<String> teams = new ArrayList<String>();
            if (!call.param("team_id").isEmpty()) {
                teams.add(call.param("team_id"));
            } else {
                for (JSONObject node : call.state.nodesOf(call.param("user_id")))
                    teams.add(node.getString("id"));
            }
            int number = 0;
            for (JSONObject rule : call.state.table("schedules")) {
                if (teams.contains(rule.optString("team_id")) && !"1".equals(rule.optString("deleted")))
                    number++;
            }
            return Call.raw(0, "", new JSONObject().put("number", number));
        });
        // 1: the team's admins and leaders see the team's statistics, 4: the others only their own
        server.route("statistics/statistics/verifyStatus", call -> {
            JSONObject team = call.state.find("nodes", "id", call.param("tid"));
            if (team == null)
                return Call.raw(1, "团队不存在", "团队不存在");
            String uid = call.param("user_id");
            boolean manager = State.list(team, "admins").contains(uid) || State.list(team, "leaders").contains(uid);
            return Call.raw(0, "", new JSONObject().put("status", manager ? 1 : 4));
        });
        // the work store's attendance history: how many punches, and the last one
        server.route("statistics/team/gzk", call -> {
            JSONObject last = null;
            int nums = 0;
            for (JSONObject punch : call.state.table("punches")) {
                if (punch.optString("user_id").equals(call.param("user_id"))) {
                    nums++;
                    last = punch;
                }
            }
            JSONObject data = new JSONObject().put("nums", nums);
            if (last != null) {
                JSONObject rule = call.state.find("schedules", "id", last.optString("task_id"));
                data.put("name", (rule == null ? "" : rule.optString("caption") + " ") + last.optString("punch_time"));
            }
            return Call.raw(0, "", data);
        });
        server.route("app/group/addGroup", AttendanceEndpoints::addLocationGroup);
        server.route("app/user/add", call -> {
            JSONObject group = call.state.find("location_groups", "id", call.param("group_id"));
            if (group == null || !State.list(group, "members").contains(call.param("user_id")))
                return Call.raw(1, "定位组不存在", null);
            for (String uid : uids(call.param("user_ids"))) {
                if (!State.list(group, "members").contains(uid))
                    group.getJSONArray("members").put(uid);
            }
            return Call.raw(0, "", null);
        });
    }

    /** The rule of the task, or the answer telling why it can't be punched. */
    private static JSONObject rule(Call call) throws Exception {
        JSONObject rule = call.state.find("schedules", "id", call.param("task_id"));
        if (rule == null)
            throw new Call.Reply(Call.raw(1, "考勤组不存在", null));
        return rule;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The user's punch at a point today, or null. */
    private static JSONObject punchAt(State state, JSONObject point, String taskId, String uid) {
        for (JSONObject punch : state.table("punches")) {
            if (punch.optString("task_id").equals(taskId) && punch.optString("point_id").equals(point.optString("id"))
                    && punch.optString("user_id").equals(uid) && punch.optString("work_date").equals(today()))
                return punch;
        }
        return null;
    }

    /**
     * The day's punch points with the user's punch state (status "0" not punched yet) and the
     * type and time of the point after each ("-1" after the last).
     */
    private static Object taskDetail(Call call) throws Exception {
        JSONObject rule = rule(call);
        String uid = call.param("user_id");
        JSONArray points = rule.optJSONArray("points");
        JSONArray list = new JSONArray();
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject point = new JSONObject(points.getJSONObject(i).toString());
            JSONObject punch = punchAt(call.state, point, rule.getString("id"), uid);
            point.put("status", punch == null ? "0" : punch.optString("status"));
            JSONObject next = points.optJSONObject(i + 1);
            point.put("next_type", next == null ? "-1" : next.optString("type"));
            point.put("next_time", next == null ? "" : today() + " " + next.optString("require_time"));
            list.put(point);
        }
        return Call.raw(0, "", new JSONObject()
                .put("schedule_caption", rule.optString("caption"))
                .put("schedule_deleted", rule.optString("deleted", "0"))
                .put("schedule_enabled", rule.optString("enabled", "1"))
                .put("participant_status", State.list(rule, "members").contains(uid) ? 1 : 0)
                .put("work_time", today())
                .put("list", list));
    }

    /**
     * Records the punch at the first point of the day the user has not punched: a free point is
     * normal, a start point after its time late, an end point before its time early.
     */
    private static Object punch(Call call) throws Exception {
        JSONObject rule = rule(call);
        String uid = call.param("user_id");
        if ("1".equals(rule.optString("deleted")) || "0".equals(rule.optString("enabled", "1"))
                || !State.list(rule, "members").contains(uid))
            return Call.raw(1, "不能在该考勤组打卡", null);
        JSONArray points = rule.optJSONArray("points");
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            if (punchAt(call.state, point, rule.getString("id"), uid) != null)
                continue;
            String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
            boolean before = now.compareTo(point.optString("require_time")) <= 0;
            String type = point.optString("type");
            String status = "0".equals(type) && !before ? "2" : "1".equals(type) && before ? "3" : "1";
            JSONObject punch = new JSONObject(call.params).put("point_id", point.optString("id"))
                    .put("work_date", today()).put("status", status).put("punch_time", State.now());
            for (String signing : new String[] {"sign", "timestamp", "nonce", "httptype"})
                punch.remove(signing);
            call.state.insert("punches", "id", punch);
            return Call.raw(0, "", new JSONObject().put("status", status));
        }
        return Call.raw(1, "您已经打过卡了", null);
    }

    /** A new location group of the caller and the users chosen, named after its members. */
    private static Object addLocationGroup(Call call) throws Exception {
        List<String> members = new ArrayList<String>();
        members.add(call.param("user_id"));
        for (String uid : uids(call.param("user_ids"))) {
            if (!members.contains(uid))
                members.add(uid);
        }
        StringBuilder name = new StringBuilder();
        for (String uid : members) {
            JSONObject user = call.state.find("users", "uid", uid);
            name.append(name.length() == 0 ? "" : "、").append(user == null ? uid : user.optString("nickname"));
        }
        JSONObject group = call.state.insert("location_groups", "id", new JSONObject()
                .put("name", name.toString()).put("owner", call.param("user_id")).put("members", new JSONArray(members)));
        return Call.raw(0, "", LoginEndpoints.pick(group, "id", "name"));
    }

    /** user_ids is a JSON array of uids. */
    private static List<String> uids(String json) throws Exception {
        List<String> uids = new ArrayList<String>();
        JSONArray array = json.isEmpty() ? new JSONArray() : new JSONArray(json);
        for (int i = 0; i < array.length(); i++)
            uids.add(array.getString(i));
        return uids;
    }
}
