// Part of the backend stand-in (see BackendServer): the college's course detail and the learning
// records the player sends (ac_*).
package org.lanvavo.dingoa.testing.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A course (table "courses") is bought only when a test sets "course:<cid>:<uid>" paid. Learning
 * is kept per user and course in "course_learning" (uid, cid, learn_status 1 started, 0 with a
 * play progress, 2 finished; play_status the last learn_time sent).
 */
final class CollegeEndpoints {

    static void register(BackendServer server) {
        server.route("system_service.php?action=ac_course_detail", CollegeEndpoints::detail);
        server.route("system_service.php?action=ac_start_learn", call -> {
            JSONObject learning = learning(call);
            if (learning.optString("learn_status").isEmpty())
                learning.put("learn_status", "1");
            return Call.ok(null);
        });
        server.route("system_service.php?action=ac_learn_progress", call -> {
            JSONObject learning = learning(call);
            if (!"2".equals(learning.optString("learn_status")))
                learning.put("learn_status", "0");
            learning.put("play_status", call.param("learn_time"));
            return Call.ok(null);
        });
        server.route("system_service.php?action=ac_finish_learn", call -> {
            learning(call).put("learn_status", "2");
            return Call.ok(null);
        });
    }

    /** SchoolCourseInfo: the course, whether the caller bought it, its neighbours in the subject. */
    private static Object detail(Call call) throws Exception {
        String myId = call.user().getString("uid");
        JSONObject course = call.state.find("courses", "cid", call.param("cid"));
        if (course == null)
            return Call.fail("课程不存在");
        List<String> subject = new ArrayList<String>();
        for (JSONObject other : call.state.table("courses")) {
            if (other.optString("sid").equals(course.optString("sid")))
                subject.add(other.optString("cid"));
        }
        int at = subject.indexOf(course.getString("cid"));
        JSONObject info = new JSONObject(course.toString());
        info.put("is_pay", call.state.paid.contains("course:" + course.getString("cid") + ":" + myId) ? "1" : "0");
        info.put("prev_cid", at > 0 ? subject.get(at - 1) : "0");
        info.put("next_cid", at + 1 < subject.size() ? subject.get(at + 1) : "0");
        JSONObject learning = record(call.state, myId, course.getString("cid"));
        info.put("learn_status", learning == null ? "1" : learning.optString("learn_status", "1"));
        info.put("play_status", learning == null ? "0" : learning.optString("play_status", "0"));
        return Call.ok(info);
    }

    /** The caller's learning record of the course cid, made when missing; fails for an unknown course. */
    private static JSONObject learning(Call call) throws Exception {
        String myId = call.user().getString("uid");
        if (call.state.find("courses", "cid", call.param("cid")) == null)
            throw new Call.Reply(Call.fail("课程不存在"));
        JSONObject learning = record(call.state, myId, call.param("cid"));
        if (learning == null)
            learning = call.state.insert("course_learning", "id",
                    new JSONObject().put("uid", myId).put("cid", call.param("cid")));
        return learning;
    }

    private static JSONObject record(State state, String uid, String cid) {
        for (JSONObject row : state.table("course_learning")) {
            if (uid.equals(row.optString("uid")) && cid.equals(row.optString("cid")))
                return row;
        }
        return null;
    }
}
