// Part of the backend stand-in (see BackendServer): profiles, passwords, finding people, friend
// requests, applications to join a team, and the organization gateway's node lists.
package org.lanvavo.dingoa.testing.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friend requests are records of the table "invites" (id, from_uid, to_uid, origin, is_recommend,
 * attachment, notice_type 1, status 0 pending / 1 agreed, is_read, create_time): the addressee
 * finds them in get_new_users_new. Applications to join a node are records of "applications"
 * (id, uid, node_id, company_id, parent_id, origin, message, status 0, create_time).
 */
final class ContactEndpoints {

    static void register(BackendServer server) {
        server.route("webservice.php?c=User&a=save_user", ContactEndpoints::saveUser);
        server.route("webservice.php?c=Public&a=reset_password", call -> {
            String mobile = call.state.tempTokens.get(call.param("temp_token"));
            if (mobile == null)
                return Call.fail("验证已失效，请重新获取验证码");
            JSONObject user = call.state.find("users", "mobile", mobile);
            if (user == null)
                return Call.fail("该手机号还没有注册");
            if (call.param("password").trim().isEmpty())
                return Call.fail("请输入新密码");
            user.put("password", call.param("password"));
            call.state.tempTokens.remove(call.param("temp_token"));
            return Call.ok(null);
        });
        server.route("system_service.php?action=get_user_list", ContactEndpoints::findUsers);
        server.route("system_service.php?action=add_invite", ContactEndpoints::addInvite);
        server.route("system_service.php?action=get_new_users_new", ContactEndpoints::friendRequests);
        server.route("system_service.php?action=agree_request", ContactEndpoints::agreeRequest);
        // either side ends the friendship
        server.route("system_service.php?action=remove_user", call -> {
            JSONObject me = call.user();
            JSONObject other = call.state.find("users", "uid", call.param("remove_uid"));
            if (other == null || !friends(me, other))
                return Call.fail("你们还不是好友");
            me.put("friends", new JSONArray(without(State.list(me, "friends"), other.getString("uid"))));
            other.put("friends", new JSONArray(without(State.list(other, "friends"), me.getString("uid"))));
            call.state.workmateTime = State.seconds();
            return Call.ok(null);
        });
        server.route("system_service.php?action=get_user_ranking_list", ContactEndpoints::ranking);
        server.route("web/webservice/members", ContactEndpoints::applyToJoin);
        server.route("v1/organization/nodes", ContactEndpoints::myNodes);
        server.route("v1/organization/nodes/members", ContactEndpoints::myNodesMembers);
    }

    /** Stores the fields sent (nickname, corporation, avatar_large); answers the avatar kept. */
    private static Object saveUser(Call call) throws Exception {
        JSONObject user = call.user();
        if (call.params.containsKey("nickname")) {
            if (call.param("nickname").trim().isEmpty())
                return Call.fail("请填写昵称");
            user.put("nickname", call.param("nickname").trim());
        }
        if (call.params.containsKey("corporation"))
            user.put("corporation", call.param("corporation"));
        if (!call.param("avatar_large").isEmpty()) {
            user.put("avatar_large", call.param("avatar_large"));
            user.put("avatar", call.param("avatar_large"));
        }
        call.state.workmateTime = State.seconds();
        return Call.ok(new JSONObject().put("avatar", user.optString("avatar")));
    }

    /**
     * Users whose uid, mobile or usercode is the keyword, or whose nickname contains it; with
     * is_added (a friend of the caller) and is_workmate (in one of the caller's nodes).
     */
    private static Object findUsers(Call call) throws Exception {
        JSONObject me = call.user();
        String keyword = call.param("keyword").trim();
        if (keyword.isEmpty())
            return Call.fail("请输入要查找的内容");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject user : call.state.table("users")) {
            if (keyword.equals(user.optString("uid")) || keyword.equals(user.optString("mobile"))
                    || keyword.equals(user.optString("usercode")) || user.optString("nickname").contains(keyword))
                found.add(user);
        }
        JSONArray list = new JSONArray();
        for (JSONObject user : page(call, found))
            list.put(person(call.state, user, me.getString("uid")));
        return Call.ok(list);
    }

    private static Object addInvite(Call call) throws Exception {
        JSONObject me = call.user();
        String myId = me.getString("uid");
        JSONObject to = call.state.find("users", "uid", call.param("to_uid"));
        if (to == null)
            return Call.fail("用户不存在");
        if (to.getString("uid").equals(myId))
            return Call.fail("不能添加自己为好友");
        if (friends(me, to))
            return Call.fail("你们已经是好友了");
        JSONObject invite = null;
        for (JSONObject row : call.state.table("invites")) {
            if (myId.equals(row.optString("from_uid")) && to.getString("uid").equals(row.optString("to_uid"))
                    && "0".equals(row.optString("status")))
                invite = row;
        }
        if (invite == null)
            invite = call.state.insert("invites", "id", new JSONObject()
                    .put("from_uid", myId)
                    .put("to_uid", to.getString("uid"))
                    .put("notice_type", "1")
                    .put("status", "0"));
        invite.put("origin", call.param("origin").isEmpty() ? "0" : call.param("origin"))
                .put("is_recommend", call.param("is_recommend"))
                .put("attachment", call.param("attachment"))
                .put("is_read", "0")
                .put("create_time", State.now());
        return Call.ok(new JSONObject().put("id", invite.getString("id")));
    }

    /** The friend requests sent to the caller, newest first, a page at a time. */
    private static Object friendRequests(Call call) throws Exception {
        String myId = call.user().getString("uid");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject row : call.state.table("invites")) {
            if (myId.equals(row.optString("to_uid")))
                mine.add(0, row);
        }
        JSONArray list = new JSONArray();
        for (JSONObject invite : page(call, mine)) {
            JSONObject from = call.state.find("users", "uid", invite.optString("from_uid"));
            JSONObject notice = LoginEndpoints.pick(invite, "id", "from_uid", "attachment", "notice_type", "origin",
                    "status", "is_read", "create_time");
            if (from != null)
                notice.put("nickname", from.optString("nickname")).put("usercode", from.optString("usercode"))
                        .put("avatar", from.optString("avatar")).put("avatar_large", from.optString("avatar_large"));
            notice.put("content", "请求添加你为好友");
            list.put(notice);
        }
        return Call.ok(list);
    }

    /** The addressee agrees to a pending friend request: both become friends. */
    private static Object agreeRequest(Call call) throws Exception {
        JSONObject me = call.user();
        JSONObject invite = call.state.find("invites", "id", call.param("notice_id"));
        if (invite == null || !me.getString("uid").equals(invite.optString("to_uid")))
            return Call.fail("请求不存在");
        if (!"0".equals(invite.optString("status")))
            return Call.fail("请求已处理");
        JSONObject from = call.state.find("users", "uid", invite.optString("from_uid"));
        invite.put("status", "1").put("is_read", "1");
        if (from != null && !friends(me, from)) {
            List<String> friends = State.list(me, "friends");
            friends.add(from.getString("uid"));
            me.put("friends", new JSONArray(friends));
        }
        call.state.workmateTime = State.seconds();
        return Call.ok(new JSONObject().put("id", invite.getString("id")));
    }

    /**
     * RankList: the caller, friends and workmates by executive power, the number of tasks each has
     * finished (task_status 3), highest first.
     */
    private static Object ranking(Call call) throws Exception {
        JSONObject me = call.user();
        String myId = me.getString("uid");
        List<JSONObject> people = new ArrayList<JSONObject>();
        for (JSONObject user : call.state.table("users")) {
            if (user == me || friends(me, user) || person(call.state, user, myId).optInt("is_workmate") == 1) {
                int done = 0;
                for (JSONObject task : call.state.table("tasks")) {
                    if (user.getString("uid").equals(task.optString("do_uid")) && "3".equals(task.optString("task_status")))
                        done++;
                }
                people.add(LoginEndpoints.pick(user, "uid", "usercode", "nickname", "avatar", "avatar_large")
                        .put("executive_power", done));
            }
        }
        people.sort((a, b) -> b.optInt("executive_power") - a.optInt("executive_power"));
        return Call.ok(new JSONArray(people));
    }

    private static List<String> without(List<String> list, String value) {
        list.remove(value);
        return list;
    }

    /** An application to join a team, company or department (workgroup_id), kept until handled. */
    private static Object applyToJoin(Call call) throws Exception {
        String myId = call.user().getString("uid");
        JSONObject node = call.state.find("nodes", "id", call.param("workgroup_id"));
        if (node == null)
            return Call.fail("团队不存在");
        if (State.list(node, "members").contains(myId))
            return Call.fail("你已经是成员了");
        // a manager of the company joins its department at once
        if (OrgEndpoints.isManager(call.state, node, myId)) {
            OrgEndpoints.join(call.state, node, java.util.Arrays.asList(myId));
            return Call.ok(null);
        }
        JSONObject application = null;
        for (JSONObject row : call.state.table("applications")) {
            if (myId.equals(row.optString("uid")) && node.getString("id").equals(row.optString("node_id"))
                    && "0".equals(row.optString("status")))
                application = row;
        }
        if (application == null)
            application = call.state.insert("applications", "id", new JSONObject()
                    .put("uid", myId)
                    .put("node_id", node.getString("id"))
                    .put("company_id", node.optString("company_id"))
                    .put("parent_id", node.optString("parent_id"))
                    .put("status", "0"));
        application.put("origin", call.param("origin")).put("message", call.param("attachment"))
                .put("create_time", State.now());
        return Call.ok(null);
    }

    /**
     * Group: the companies, departments and teams the gateway token's user belongs to, and every
     * department of the user's companies (member_status tells those the user is in).
     */
    private static Object myNodes(Call call) throws Exception {
        String myId = call.oauthUser().getString("uid");
        JSONArray list = new JSONArray();
        for (JSONObject node : visibleNodes(call.state, myId))
            list.put(OrgEndpoints.group(call.state, node, myId));
        return Call.gresult(200, "", list);
    }

    /** GUser: every member of each of those nodes (node_id), with role admin, leader or employee. */
    private static Object myNodesMembers(Call call) throws Exception {
        String myId = call.oauthUser().getString("uid");
        JSONArray list = new JSONArray();
        for (JSONObject node : visibleNodes(call.state, myId)) {
            List<String> admins = State.list(node, "admins");
            List<String> leaders = State.list(node, "leaders");
            for (String uid : State.list(node, "members")) {
                JSONObject user = call.state.find("users", "uid", uid);
                if (user == null)
                    continue;
                list.put(new JSONObject()
                        .put("uid", Integer.parseInt(uid))
                        .put("nickname", user.optString("nickname"))
                        .put("avatar", user.optString("avatar_large", user.optString("avatar")))
                        .put("avatar_thumb", user.optString("avatar"))
                        .put("mobile", user.optString("mobile"))
                        .put("is_activated", user.optInt("activated", 1))
                        .put("node_id", Integer.parseInt(node.getString("id")))
                        .put("role", admins.contains(uid) ? "admin" : leaders.contains(uid) ? "leader" : "employee"));
            }
        }
        return Call.gresult(200, "", list);
    }

    // ---------------- shared ----------------

    private static List<JSONObject> visibleNodes(State state, String myId) {
        List<JSONObject> nodes = new ArrayList<JSONObject>();
        for (JSONObject node : state.table("nodes")) {
            JSONObject company = state.find("nodes", "id", node.optString("company_id"));
            if (State.list(node, "members").contains(myId) || "department".equals(node.optString("type"))
                    && company != null && State.list(company, "members").contains(myId))
                nodes.add(node);
        }
        return nodes;
    }

    static boolean friends(JSONObject a, JSONObject b) {
        return State.list(a, "friends").contains(b.optString("uid")) || State.list(b, "friends").contains(a.optString("uid"));
    }

    /** A user as the older API lists people (SimpleUser), seen by the user myId. */
    static JSONObject person(State state, JSONObject user, String myId) throws JSONException {
        JSONObject json = LoginEndpoints.pick(user, "uid", "nickname", "avatar", "avatar_large", "mobile", "usercode",
                "job", "corporation");
        JSONObject me = state.find("users", "uid", myId);
        boolean workmate = false;
        for (JSONObject node : state.nodesOf(myId)) {
            if (!user.optString("uid").equals(myId) && State.list(node, "members").contains(user.optString("uid")))
                workmate = true;
        }
        json.put("is_activated", user.optInt("activated", 1));
        json.put("is_added", me != null && friends(me, user) ? 1 : 0);
        json.put("is_workmate", workmate ? 1 : 0);
        return json;
    }

    /** The page asked for (page from 0) of sys_pagesize rows. */
    static <T> List<T> page(Call call, List<T> rows) {
        int size = call.state.setting("init").optInt("sys_pagesize", 20);
        int page = 0;
        try {
            page = Integer.parseInt(call.param("page"));
        } catch (NumberFormatException e) {
        }
        int from = Math.min(rows.size(), Math.max(0, page) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }
}
