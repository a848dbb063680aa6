// Part of the backend stand-in (see BackendServer): the attendance service (kaoqin.service.example,
// attendance.example), answering raw {errcode, msg, data}.
package org.lanvavo.dingoa.testing.server;

import org.json.JSONObject;

/**
 * Tables: "schedules" (attendance rules: id, team_id, name) and "punches" (sign-ins: id, user_id,
 * task_id, address, caption, create_time).
 */
final class AttendanceEndpoints {

    static void register(BackendServer server) {
        registerWorkRoutes(server);
    }

    /**
     * The routes the work screens call: settings/schedule/number (the attendance rules of team_id,
     * or of all the user's nodes when no team is given) and statistics/team/gzk (how many times the
     * user signed in, and where the last time).
     */
    static void registerWorkRoutes(BackendServer server) {
        server.route("settings/schedule/number", call -> {
            String uid = call.param("user_id");
            int number = 0;
            for (JSONObject schedule : call.state.table("schedules")) {
                String team = schedule.optString("team_id");
                JSONObject node = call.state.find("nodes", "id", team);
                if ((call.param("team_id").isEmpty() || call.param("team_id").equals(team))
                        && node != null && State.list(node, "members").contains(uid))
                    number++;
            }
            return Call.raw(0, "", new JSONObject().put("number", number));
        });
        server.route("statistics/team/gzk", call -> {
            JSONObject last = null;
            int nums = 0;
            for (JSONObject punch : call.state.table("punches")) {
                if (punch.optString("user_id").equals(call.param("user_id"))) {
                    nums++;
                    last = punch;
                }
            }
            return Call.raw(0, "", new JSONObject().put("nums", nums)
                    .put("name", last == null ? JSONObject.NULL : last.optString("address")));
        });
    }
}
