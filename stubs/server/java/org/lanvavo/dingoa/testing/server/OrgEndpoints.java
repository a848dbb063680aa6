// Part of the backend stand-in (see BackendServer): the organization gateway (v1/organization/*):
// companies, teams and departments, their members, leaders, applications, nearby teams, the
// organization chart and positions; and the older API's calls about one team.
package org.lanvavo.dingoa.testing.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nodes (table "nodes"): id, type company / department / team, name, shortname, parent_id,
 * company_id, members, admins (the owner: a company's or team's admin), leaders (a department's
 * leaders, a company's leaders, a team's managers: at most 5), lng, lat, location, code (10000 +
 * id unless set), avatar, sorting (a department's place among its siblings), created_at, joined
 * (each member's join time). A manager of a node is an admin or leader of it or of a node above it.
 * Department members are members of the company too; a member moved into a department leaves the
 * company's other departments.
 * Applications (table "applications": id, uid, node_id, origin, message, status 0 pending /
 * 1 approved, inviter, read_by) are handled by the managers of the node. Positions (table
 * "positions": id, company_id, title, content, uids, created_at) belong to a company; templates
 * are the table "vacancies" (id, title, content).
 */
final class OrgEndpoints {

    private static final String ORG = "v1/organization/";
    private static final int TEAMS_PER_OWNER = 3;
    private static final int TEAM_MANAGERS = 5;
    private static final int TEMPLATES_PER_PAGE = 15;
    private static final double NEARBY_METERS = 5000;

    static void register(BackendServer server) {
        server.route(ORG + "node", call -> Call.gresult(200, "", group(call.state, node(call, "id"), me(call).getString("uid"))));
        server.route(ORG + "nearby", OrgEndpoints::nearby);
        server.route(ORG + "companies", call -> create(call, "company", "fullname", null));
        server.route(ORG + "teams", call -> create(call, "team", "name", null));
        server.route(ORG + "departments", call -> create(call, "department", "name", node(call, "parent_id")));
        server.route(ORG + "teams/update", OrgEndpoints::update);
        server.route(ORG + "departments/update", OrgEndpoints::update);
        server.route(ORG + "teams/avatar", call -> {
            JSONObject node = managed(call, node(call, "id"));
            node.put("avatar", call.param("avatar")).put("avatar_thumb", call.param("avatar"))
                    .put("avatar_updated_at", State.now());
            return Call.gresult(200, "", group(call.state, node, me(call).getString("uid")));
        });
        server.route(ORG + "companies/dissolve", OrgEndpoints::dissolve);
        server.route(ORG + "teams/dissolve", OrgEndpoints::dissolve);
        server.route("web/webservice/teams/dissolve", OrgEndpoints::dissolve);
        server.route(ORG + "members", OrgEndpoints::addMembers);
        server.route(ORG + "members/leave", OrgEndpoints::leave);
        server.route("web/webservice/members/leave", OrgEndpoints::leave);
        server.route(ORG + "members/remove", OrgEndpoints::remove);
        server.route(ORG + "leaders", OrgEndpoints::leaders);
        server.route(ORG + "transfer", OrgEndpoints::transfer);
        server.route(ORG + "departments/sort", OrgEndpoints::sort);
        server.route(ORG + "applications", call -> "GET".equals(call.method) ? applications(call) : apply(call));
        server.route(ORG + "applications/approve", OrgEndpoints::approve);
        server.route(ORG + "applications/read", call -> {
            String myId = me(call).getString("uid");
            for (JSONObject row : call.state.table("applications")) {
                if (isManager(call.state, call.state.find("nodes", "id", row.optString("node_id")), myId))
                    row.put("read_by", new JSONArray(with(State.list(row, "read_by"), myId)));
            }
            return Call.gresult(200, "", null);
        });
        server.route(ORG + "applications/invite", OrgEndpoints::invite);
        server.route(ORG + "chart", OrgEndpoints::chart);
        server.route(ORG + "positions", call -> "GET".equals(call.method) ? position(call) : savePosition(call, null));
        server.route(ORG + "positions/update", call -> savePosition(call, call.state.find("positions", "id", call.param("id"))));
        server.route(ORG + "positions/delete", OrgEndpoints::deletePositions);
        server.route(ORG + "positions/employees", call -> "GET".equals(call.method) ? employees(call) : holders(call, true));
        server.route(ORG + "positions/employees/remove", call -> holders(call, false));
        server.route(ORG + "positions/vacancies", OrgEndpoints::templates);
        server.route(ORG + "positions/user", call -> {
            me(call);
            JSONArray list = new JSONArray();
            for (JSONObject position : call.state.table("positions")) {
                if (State.list(position, "uids").contains(call.param("uid")))
                    list.put(job(position));
            }
            return Call.gresult(200, "", list);
        });
        server.route("webservice.php?c=Company&a=get_company_detail_menu_list", OrgEndpoints::menu);
        server.route("system_service.php?action=get_workgroup_unreadnum", call -> {
            String myId = call.user().getString("uid");
            int num = 0;
            for (JSONObject row : call.state.table("announcements")) {
                if (row.optString("workgroup_id").equals(call.param("workgroup_id"))
                        && !State.list(row, "read_by").contains(myId))
                    num++;
            }
            return Call.ok(new JSONObject().put("unread_notice_num", num));
        });
    }

    // ---------------- nodes ----------------

    /**
     * companies, teams (with the members uids and phone contacts mobiles), departments: the caller
     * creates it and is its admin (a department's: its parent's manager).
     */
    private static Object create(Call call, String type, String nameField, JSONObject parent) throws Exception {
        JSONObject me = me(call);
        String myId = me.getString("uid");
        String name = call.param(nameField).trim();
        if (name.isEmpty())
            return fail(call, "请输入名称");
        JSONObject node = new JSONObject().put("type", type).put("name", name).put("created_at", State.now())
                .put("lng", call.param("lng")).put("lat", call.param("lat")).put("location", call.param("location"));
        if (parent != null) {
            managed(call, parent);
            int sorting = 0;
            for (JSONObject sibling : children(call.state, parent.getString("id"))) {
                if (sibling.optString("name").equals(name))
                    return fail(call, "部门名称已存在");
                sorting = Math.max(sorting, sibling.optInt("sorting") + 1);
            }
            node.put("parent_id", parent.getString("id")).put("company_id", companyOf(parent))
                    .put("members", new JSONArray()).put("sorting", sorting);
        } else {
            if ("team".equals(type) && owned(call.state, myId, "team") >= TEAMS_PER_OWNER)
                return fail(call, "最多只能创建" + TEAMS_PER_OWNER + "个团队!");
            Set<String> members = new LinkedHashSet<String>();
            members.add(myId);
            for (String uid : split(call.param("uids"))) {
                if (call.state.find("users", "uid", uid) != null)
                    members.add(uid);
            }
            for (String contact : split(call.param("mobiles")))
                members.add(account(call.state, contact).getString("uid"));
            node.put("parent_id", "0").put("shortname", call.param("shortname"))
                    .put("members", new JSONArray(members)).put("admins", new JSONArray().put(myId));
        }
        JSONObject joined = new JSONObject();
        for (String uid : State.list(node, "members"))
            joined.put(uid, State.now());
        node.put("joined", joined);
        call.state.insert("nodes", "id", node);
        if ("company".equals(type))
            node.put("company_id", node.getString("id"));
        else if ("team".equals(type))
            node.put("company_id", "0");
        call.state.workmateTime = State.seconds();
        return Call.gresult(200, "", group(call.state, node, myId));
    }

    private static Object update(Call call) throws Exception {
        JSONObject node = managed(call, node(call, "id"));
        if (call.param("name").trim().isEmpty())
            return fail(call, "请输入名称");
        node.put("name", call.param("name").trim());
        for (String field : new String[] {"lng", "lat", "location"}) {
            if (call.params.containsKey(field))
                node.put(field, call.param(field));
        }
        return Call.gresult(200, "", group(call.state, node, me(call).getString("uid")));
    }

    /** Only the admin dissolves; a company goes with its departments and positions. */
    private static Object dissolve(Call call) throws Exception {
        JSONObject node = node(call, call.params.containsKey("id") ? "id" : "workgroup_id");
        if (!State.list(node, "admins").contains(me(call).getString("uid")))
            return fail(call, "只有管理员可以解散");
        call.state.table("nodes").removeIf(row -> row == node
                || "company".equals(node.optString("type")) && node.optString("id").equals(row.optString("company_id")));
        call.state.table("positions").removeIf(row -> node.optString("id").equals(row.optString("company_id")));
        call.state.workmateTime = State.seconds();
        return reply(call, null);
    }

    /** The nearest companies and teams with a place, within 5 km, a page (from 1) at a time. */
    private static Object nearby(Call call) throws Exception {
        String myId = me(call).getString("uid");
        double lat = Double.parseDouble(call.param("lat")), lng = Double.parseDouble(call.param("lng"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject node : call.state.table("nodes")) {
            if ("department".equals(node.optString("type")) || node.optString("lat").isEmpty())
                continue;
            double meters = meters(lat, lng, node.optDouble("lat"), node.optDouble("lng"));
            if (meters <= NEARBY_METERS)
                found.add(new JSONObject().put("node", node).put("distance", Math.round(meters)));
        }
        found.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
        int size = call.state.setting("init").optInt("sys_pagesize", 20);
        int from = Math.max(0, call.param("page").isEmpty() ? 0 : (Integer.parseInt(call.param("page")) - 1) * size);
        JSONArray list = new JSONArray();
        for (JSONObject row : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            JSONObject node = row.getJSONObject("node");
            list.put(group(call.state, node, myId).put("distance", row.getLong("distance")));
        }
        return Call.gresult(200, "", list);
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** departments: the ids of all the children of parent_id, in their new order. */
    private static Object sort(Call call) throws Exception {
        JSONObject parent = managed(call, node(call, "parent_id"));
        List<String> order = split(call.param("departments"));
        List<JSONObject> children = children(call.state, parent.getString("id"));
        if (children.size() != order.size())
            return fail(call, "部门已变化，请刷新后重试");
        for (JSONObject child : children) {
            if (!order.contains(child.getString("id")))
                return fail(call, "部门已变化，请刷新后重试");
            child.put("sorting", order.indexOf(child.getString("id")) + 1);
        }
        return Call.gresult(200, "", null);
    }

    /** The company's tree as an SVG picture, base64: one box per node, departments under their parent. */
    private static Object chart(Call call) throws Exception {
        JSONObject company = node(call, "company_id");
        if (!State.list(company, "members").contains(me(call).getString("uid")))
            return fail(call, "你不是该企业的成员");
        StringBuilder boxes = new StringBuilder();
        int rows = drawTree(call.state, company, 0, 0, boxes);
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"480\" height=\"" + (rows * 50 + 10)
                + "\"><rect width=\"100%\" height=\"100%\" fill=\"#ffffff\"/>" + boxes + "</svg>";
        String base64 = Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8));
        return Call.gresult(200, "", new JSONObject().put("svg", base64));
    }

    private static int drawTree(State state, JSONObject node, int depth, int row, StringBuilder out) throws JSONException {
        int x = 10 + depth * 40, y = 10 + row * 50;
        out.append("<rect x=\"").append(x).append("\" y=\"").append(y)
                .append("\" width=\"200\" height=\"36\" fill=\"#2dc4b9\"/><text x=\"").append(x + 10).append("\" y=\"")
                .append(y + 24).append("\" fill=\"#000000\" font-size=\"16\">").append(node.optString("name"))
                .append(" (").append(State.list(node, "members").size()).append(")</text>");
        int rows = 1;
        for (JSONObject child : children(state, node.getString("id")))
            rows += drawTree(state, child, depth + 1, row + rows, out);
        return rows;
    }

    // ---------------- members ----------------

    /**
     * members: a manager adds uids, and phone contacts (comma separated) as accounts found or
     * opened by mobile; anyone else only applies for themselves.
     */
    private static Object addMembers(Call call) throws Exception {
        String myId = me(call).getString("uid");
        JSONObject node = node(call, "node_id");
        if (!isManager(call.state, node, myId)) {
            if (!split(call.param("uids")).equals(Arrays.asList(myId)))
                return fail(call, "只有管理员可以添加成员");
            return applyFor(call, node, myId, "0", myId);
        }
        List<String> uids = split(call.param("uids"));
        for (String contact : split(call.param("phone")))
            uids.add(account(call.state, contact).getString("uid"));
        join(call.state, node, uids);
        return Call.gresult(200, "", added(node, uids, new ArrayList<String>()));
    }

    /**
     * applications/invite: a manager's invitees join at once, anyone else's wait for a manager;
     * mobiles are mobile numbers or phone contacts ("nickname|mobile|…").
     */
    private static Object invite(Call call) throws Exception {
        String myId = me(call).getString("uid");
        JSONObject node = node(call, "node_id");
        if (!State.list(node, "members").contains(myId))
            return fail(call, "你不是该团队的成员");
        List<String> uids = split(call.param("uids"));
        List<String> mobiles = split(call.param("mobiles"));
        for (String contact : mobiles)
            uids.add(account(call.state, contact).getString("uid"));
        if (isManager(call.state, node, myId)) {
            join(call.state, node, uids);
        } else {
            for (String uid : uids)
                applyFor(call, node, uid, "invite", myId);
        }
        return Call.gresult(200, "", added(node, uids, mobiles));
    }

    private static Object leave(Call call) throws Exception {
        String myId = me(call).getString("uid");
        JSONObject node = node(call, call.params.containsKey("node_id") ? "node_id" : "workgroup_id");
        if (!State.list(node, "members").contains(myId))
            return fail(call, "你不在该团队中");
        if (State.list(node, "admins").contains(myId))
            return fail(call, "管理员不能退出，请先转让或解散");
        drop(call.state, node, Arrays.asList(myId));
        return reply(call, null);
    }

    /** members/remove: managers only; from a company also out of its departments and positions. */
    private static Object remove(Call call) throws Exception {
        JSONObject node = managed(call, node(call, "node_id"));
        List<String> uids = split(call.param("uids"));
        for (String uid : uids) {
            if (State.list(node, "admins").contains(uid))
                return fail(call, "不能移除管理员");
        }
        drop(call.state, node, uids);
        return Call.gresult(200, "", null);
    }

    /** leaders: the full new set, all members; a team has at most 5 managers. */
    private static Object leaders(Call call) throws Exception {
        JSONObject node = managed(call, node(call, "node_id"));
        List<String> uids = split(call.param("uids"));
        if ("team".equals(node.optString("type")) && uids.size() > TEAM_MANAGERS)
            return fail(call, "最多只能设置" + TEAM_MANAGERS + "个管理员");
        if (!State.list(node, "members").containsAll(uids))
            return fail(call, "只能设置成员");
        node.put("leaders", new JSONArray(uids));
        return Call.gresult(200, "", null);
    }

    /** transfer: the admin hands the company or team to another member. */
    private static Object transfer(Call call) throws Exception {
        String myId = me(call).getString("uid");
        JSONObject node = node(call, "id");
        if (!State.list(node, "admins").contains(myId))
            return fail(call, "只有管理员可以转让");
        String newUid = call.param("new_uid");
        if (newUid.equals(myId) || !State.list(node, "members").contains(newUid))
            return fail(call, "请选择其他成员");
        List<String> admins = State.list(node, "admins");
        admins.set(admins.indexOf(myId), newUid);
        node.put("admins", new JSONArray(admins));
        node.put("leaders", new JSONArray(without(State.list(node, "leaders"), newUid)));
        return Call.gresult(200, "", null);
    }

    // ---------------- applications ----------------

    private static Object apply(Call call) throws Exception {
        String myId = me(call).getString("uid");
        JSONObject node = node(call, "node_id");
        if (State.list(node, "members").contains(myId))
            return fail(call, "你已经是成员了");
        return applyFor(call, node, myId, call.param("origin"), myId);
    }

    private static Object applyFor(Call call, JSONObject node, String uid, String origin, String inviter) throws Exception {
        JSONObject application = null;
        for (JSONObject row : call.state.table("applications")) {
            if (uid.equals(row.optString("uid")) && node.getString("id").equals(row.optString("node_id"))
                    && "0".equals(row.optString("status")))
                application = row;
        }
        if (application == null)
            application = call.state.insert("applications", "id", new JSONObject().put("uid", uid)
                    .put("node_id", node.getString("id")).put("company_id", node.optString("company_id"))
                    .put("parent_id", node.optString("parent_id")).put("status", "0"));
        application.put("origin", origin).put("message", call.param("attachment")).put("inviter", inviter)
                .put("read_by", new JSONArray()).put("create_time", State.now());
        return reply(call, null);
    }

    /** GroupNotice: the applications to the nodes the caller manages, newest first. */
    private static Object applications(Call call) throws Exception {
        String myId = me(call).getString("uid");
        JSONArray list = new JSONArray();
        List<JSONObject> rows = call.state.table("applications");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject row = rows.get(i);
            JSONObject node = call.state.find("nodes", "id", row.optString("node_id"));
            JSONObject user = call.state.find("users", "uid", row.optString("uid"));
            if (node == null || user == null || !isManager(call.state, node, myId))
                continue;
            list.put(new JSONObject().put("id", row.getString("id")).put("uid", row.getString("uid"))
                    .put("nickname", user.optString("nickname")).put("avatar", user.optString("avatar"))
                    .put("usercode", user.optString("usercode")).put("message", row.optString("message"))
                    .put("notification", "申请加入" + node.optString("name")).put("create_time", row.optString("create_time"))
                    .put("status", "1".equals(row.optString("status")) ? "approved" : "pending")
                    .put("unread", State.list(row, "read_by").contains(myId) ? 0 : 1));
        }
        return Call.gresult(200, "", list);
    }

    private static Object approve(Call call) throws Exception {
        JSONObject row = call.state.find("applications", "id", call.param("id"));
        if (row == null)
            return fail(call, "申请不存在");
        JSONObject node = managed(call, call.state.find("nodes", "id", row.optString("node_id")));
        if (!"0".equals(row.optString("status")))
            return fail(call, "申请已处理");
        join(call.state, node, Arrays.asList(row.getString("uid")));
        row.put("status", "1");
        return Call.gresult(200, "", new JSONObject().put("id", row.getString("id")));
    }

    // ---------------- positions ----------------

    /** Job 0 holds the node's members without a position, then each position of the company. */
    private static Object employees(Call call) throws Exception {
        me(call);
        JSONObject node = node(call, "node_id");
        JSONObject company = call.state.find("nodes", "id", companyOf(node));
        List<String> members = State.list(node, "members");
        List<String> placed = new ArrayList<String>();
        JSONArray list = new JSONArray();
        for (JSONObject position : call.state.table("positions")) {
            if (!position.optString("company_id").equals(company == null ? "" : company.getString("id")))
                continue;
            List<String> holders = State.list(position, "uids");
            holders.retainAll(members);
            placed.addAll(holders);
            list.put(job(position).put("uids", String.join(",", holders)));
        }
        List<String> unplaced = new ArrayList<String>(members);
        unplaced.removeAll(placed);
        JSONArray all = new JSONArray().put(new JSONObject().put("id", "0").put("title", "未定岗成员")
                .put("content", "").put("uids", String.join(",", unplaced)));
        for (int i = 0; i < list.length(); i++)
            all.put(list.get(i));
        return Call.gresult(200, "", all);
    }

    private static Object position(Call call) throws Exception {
        me(call);
        JSONObject position = call.state.find("positions", "id", call.param("id"));
        if (position == null)
            return fail(call, "岗位不存在");
        return Call.gresult(200, "", job(position));
    }

    /** positions (position null: a new one of company_id) and positions/update: a title unique in the company. */
    private static Object savePosition(Call call, JSONObject position) throws Exception {
        if (position == null && call.params.containsKey("id"))
            return fail(call, "岗位不存在");
        String companyId = position == null ? call.param("company_id") : position.optString("company_id");
        JSONObject company = call.state.find("nodes", "id", companyId);
        if (company == null)
            return fail(call, "企业不存在");
        managed(call, company);
        String title = call.param("title").trim();
        if (title.isEmpty() || call.param("content").trim().isEmpty())
            return fail(call, "请输入岗位名称和描述");
        for (JSONObject other : call.state.table("positions")) {
            if (other != position && companyId.equals(other.optString("company_id")) && title.equals(other.optString("title")))
                return fail(call, "岗位名称已存在");
        }
        if (position == null)
            position = call.state.insert("positions", "id", new JSONObject().put("company_id", companyId)
                    .put("uids", new JSONArray()).put("created_at", State.now()));
        position.put("title", title).put("content", call.param("content"));
        return Call.gresult(200, "", job(position));
    }

    private static Object deletePositions(Call call) throws Exception {
        JSONObject company = managed(call, node(call, "company_id"));
        List<String> ids = split(call.param("ids"));
        call.state.table("positions").removeIf(row -> ids.contains(row.optString("id"))
                && company.optString("id").equals(row.optString("company_id")));
        return Call.gresult(200, "", null);
    }

    /** positions/employees (add) and positions/employees/remove: holders are members of the company. */
    private static Object holders(Call call, boolean add) throws Exception {
        JSONObject position = call.state.find("positions", "id", call.param("id"));
        if (position == null)
            return fail(call, "岗位不存在");
        JSONObject company = managed(call, call.state.find("nodes", "id", position.optString("company_id")));
        List<String> uids = split(call.param("uids"));
        if (add && !State.list(company, "members").containsAll(uids))
            return fail(call, "只能设置本企业成员");
        List<String> holders = State.list(position, "uids");
        holders.removeAll(uids);
        if (add)
            holders.addAll(uids);
        position.put("uids", new JSONArray(holders));
        return Call.gresult(200, "", job(position));
    }

    /** Templates: GET those whose title has term, 15 a page (from 1); POST adds one. */
    private static Object templates(Call call) throws Exception {
        me(call);
        if (!"GET".equals(call.method)) {
            if (call.param("title").trim().isEmpty())
                return fail(call, "请输入岗位名称");
            JSONObject template = call.state.insert("vacancies", "id", new JSONObject()
                    .put("title", call.param("title").trim()).put("content", call.param("content")));
            return Call.gresult(200, "", template);
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : call.state.table("vacancies")) {
            if (row.optString("title").contains(call.param("term")))
                found.add(row);
        }
        int page = call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"));
        int from = Math.min(found.size(), Math.max(0, page - 1) * TEMPLATES_PER_PAGE);
        JSONArray list = new JSONArray();
        for (JSONObject row : found.subList(from, Math.min(found.size(), from + TEMPLATES_PER_PAGE)))
            list.put(new JSONObject().put("_source", LoginEndpoints.pick(row, "id", "title", "content")));
        return Call.gresult(200, "", list);
    }

    private static JSONObject job(JSONObject position) throws JSONException {
        return LoginEndpoints.pick(position, "id", "title", "content", "created_at")
                .put("uids", String.join(",", State.list(position, "uids")));
    }

    // ---------------- older API ----------------

    /** GroupMenu: how many records of each kind the team has (1 notices, 2 tasks, 6 approvals, 7 reports...). */
    private static Object menu(Call call) throws Exception {
        call.user();
        String[][] kinds = {{"1", "announcements"}, {"2", "tasks"}, {"6", "approvals"}, {"7", "reports"},
                {"9", "signins"}, {"11", "okrs"}, {"12", "votes"}, {"13", "rules"}, {"14", "files"}};
        JSONArray list = new JSONArray();
        for (String[] kind : kinds) {
            int num = 0;
            for (JSONObject row : call.state.table(kind[1])) {
                if (row.optString("workgroup_id").equals(call.param("workgroup_id")))
                    num++;
            }
            list.put(new JSONObject().put("category", Integer.parseInt(kind[0])).put("num", num));
        }
        return Call.ok(list);
    }

    // ---------------- shared ----------------

    /** The caller: by the OAuth token on the gateway, by the session token on the older API. */
    static JSONObject me(Call call) throws Exception {
        return call.key.startsWith(ORG) ? call.oauthUser() : call.user();
    }

    /** A Group as the gateway lists nodes, seen by the user myId. */
    static JSONObject group(State state, JSONObject node, String myId) throws JSONException {
        JSONObject group = LoginEndpoints.pick(node, "id", "type", "parent_id", "company_id", "avatar", "avatar_thumb",
                "lng", "lat", "location", "created_at", "avatar_updated_at", "sorting");
        group.put("fullname", node.optString("name"));
        group.put("shortname", node.optString("shortname", node.optString("name")));
        group.put("code", node.optInt("code", 10000 + node.optInt("id")));
        group.put("admin_flag", State.list(node, "admins").contains(myId) ? 2 : State.list(node, "leaders").contains(myId) ? 1 : 0);
        boolean member = State.list(node, "members").contains(myId);
        group.put("member_status", member ? 1 : 0);
        group.put("is_added", member ? 1 : 0);
        // when myId joined: kept as members join; members of the data file take the node's created_at
        JSONObject joined = node.optJSONObject("joined");
        group.put("joined_at", !member ? "0" : joined != null && joined.has(myId) ? joined.getString(myId) : node.optString("created_at"));
        return group;
    }

    /** The node named by a parameter, or the gateway's "not found" answer. */
    private static JSONObject node(Call call, String param) throws Exception {
        JSONObject node = call.state.find("nodes", "id", call.param(param));
        if (node == null)
            throw new Call.Reply(fail(call, "团队不存在"));
        return node;
    }

    /** The node when the caller manages it, else the "no right" answer. */
    private static JSONObject managed(Call call, JSONObject node) throws Exception {
        if (node == null)
            throw new Call.Reply(fail(call, "团队不存在"));
        if (!isManager(call.state, node, me(call).getString("uid")))
            throw new Call.Reply(fail(call, "没有权限"));
        return node;
    }

    static boolean isManager(State state, JSONObject node, String uid) {
        for (JSONObject at = node; at != null; at = state.find("nodes", "id", at.optString("parent_id"))) {
            if (State.list(at, "admins").contains(uid) || State.list(at, "leaders").contains(uid))
                return true;
        }
        return false;
    }

    private static String companyOf(JSONObject node) {
        return "company".equals(node.optString("type")) ? node.optString("id") : node.optString("company_id");
    }

    /** The departments directly under a node, by their sorting. */
    private static List<JSONObject> children(State state, String parentId) {
        List<JSONObject> children = new ArrayList<JSONObject>();
        for (JSONObject row : state.table("nodes")) {
            if (parentId.equals(row.optString("parent_id")) && "department".equals(row.optString("type")))
                children.add(row);
        }
        children.sort((a, b) -> a.optInt("sorting") - b.optInt("sorting"));
        return children;
    }

    /** How many nodes of a type the user is the admin of. */
    private static int owned(State state, String uid, String type) {
        int n = 0;
        for (JSONObject node : state.table("nodes")) {
            if (type.equals(node.optString("type")) && State.list(node, "admins").contains(uid))
                n++;
        }
        return n;
    }

    /** Adds users to a node; into a department also into its company, out of its other departments. */
    static void join(State state, JSONObject node, List<String> uids) throws JSONException {
        boolean department = "department".equals(node.optString("type"));
        for (JSONObject row : state.table("nodes")) {
            boolean same = row == node;
            boolean company = department && row.optString("id").equals(node.optString("company_id"));
            boolean sibling = department && !same && "department".equals(row.optString("type"))
                    && row.optString("company_id").equals(node.optString("company_id"));
            List<String> members = State.list(row, "members");
            for (String uid : uids) {
                if ((same || company) && !members.contains(uid)) {
                    members.add(uid);
                    if (!row.has("joined"))
                        row.put("joined", new JSONObject());
                    row.getJSONObject("joined").put(uid, State.now());
                } else if (sibling)
                    members.remove(uid);
            }
            row.put("members", new JSONArray(members));
        }
        state.workmateTime = State.seconds();
    }

    /** Takes users out of a node; out of a company also out of its departments and positions. */
    private static void drop(State state, JSONObject node, List<String> uids) throws JSONException {
        boolean company = "company".equals(node.optString("type"));
        for (JSONObject row : state.table("nodes")) {
            if (row == node || company && node.optString("id").equals(row.optString("company_id"))) {
                for (String field : new String[] {"members", "leaders"})
                    row.put(field, new JSONArray(without(State.list(row, field), uids.toArray(new String[0]))));
            }
        }
        if (company) {
            for (JSONObject position : state.table("positions")) {
                if (node.optString("id").equals(position.optString("company_id")))
                    position.put("uids", new JSONArray(without(State.list(position, "uids"), uids.toArray(new String[0]))));
            }
        }
        state.workmateTime = State.seconds();
    }

    /**
     * The account of a phone contact ("nickname|mobile|…" or a mobile alone), opened (not
     * activated) for a mobile the server does not know.
     */
    private static JSONObject account(State state, String contact) throws JSONException {
        String[] parts = contact.split("\\|");
        String mobile = parts.length > 1 ? parts[1] : parts[0];
        String nickname = parts[0];
        JSONObject user = state.find("users", "mobile", mobile);
        if (user == null) {
            user = state.insert("users", "uid", new JSONObject().put("mobile", mobile).put("nickname", nickname)
                    .put("password", "").put("activated", 0));
            state.prepareUser(user);
        }
        return user;
    }

    private static JSONObject added(JSONObject node, List<String> uids, List<String> mobiles) throws JSONException {
        return new JSONObject().put("workgroup_id", node.getString("id")).put("add_member_uids", String.join(",", uids))
                .put("add_workmate_uids", String.join(",", uids)).put("phone_usernames", String.join(",", mobiles));
    }

    private static List<String> split(String text) {
        List<String> values = new ArrayList<String>();
        for (String value : text.split(",")) {
            if (!value.trim().isEmpty())
                values.add(value.trim());
        }
        return values;
    }

    private static List<String> with(List<String> list, String value) {
        if (!list.contains(value))
            list.add(value);
        return list;
    }

    private static List<String> without(List<String> list, String... values) {
        list.removeAll(Arrays.asList(values));
        return list;
    }

    /** Success in the envelope the caller parses: GResult on the gateway, MResult on the older API. */
    private static Object reply(Call call, Object data) throws JSONException {
        return call.key.startsWith(ORG) ? Call.gresult(200, "", data) : Call.ok(data);
    }

    private static JSONObject fail(Call call, String msg) throws JSONException {
        return call.key.startsWith(ORG) ? Call.gresult(400, msg, null) : Call.fail(msg);
    }
}
