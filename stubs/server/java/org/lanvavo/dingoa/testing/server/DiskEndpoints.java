// Part of the backend stand-in (see BackendServer): the cloud disk service (/app/dingpan/*,
// /app/disk/*, /app/agreement/*: one service under several host names): the disks a user may
// open, their folders and files, the operation log, who may upload, the usage agreement and
// capacity orders.
package org.lanvavo.dingoa.testing.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A disk is (disk_type, disk_id): "0" the user's own (disk_id = the user's uid), "1" a company's
 * and "2" a team's (disk_id = the node's id; its members may open it, its admins manage it).
 * Tables: "disk_files" (id, user_id the uploader, disk_type, disk_id, parent_id "0" for the top,
 * type "1" folder / "0" file, name, objectkey, size, time in ms), "disk_logs" (disk_type, disk_id,
 * nickname, content, time), "disk_powers" (disk_id, power "1" everyone may upload, else admins
 * only), "disk_consents" (user_id) and "disk_orders" (capacity in G for some years). A disk holds
 * 2G (own), 10G (company) or 5G (team), and the capacity of each order a test has set paid
 * ("disk:<order id>") for its years from the order's time; the order itself is handed to the
 * payment SDK the app chose (paytype 1 Alipay: order_string, 2 WeChat: the PayReq fields), which
 * answers unpaid here. Paying from the wallet (3) costs COINS_PER_GB_YEAR coins a G a year: a user
 * whose coins (WalletEndpoints.coins) fall short is refused and no order is made; else the order is
 * made and answered as settled only once a test has set it paid, when its coins are spent. A file
 * added must be in the object store (OssEndpoints).
 */
final class DiskEndpoints {

    private static final long GB = 1024L * 1024 * 1024;
    private static final long DAY = 24 * 3600 * 1000L;
    /** the app's price: 1000 coins for 100G a year */
    private static final long COINS_PER_GB_YEAR = 10;

    static void register(BackendServer server) {
        server.route("app/dingpan/list", DiskEndpoints::disks);
        server.route("app/dingpan/power", call -> {
            disk(call);
            JSONObject space = space(call.state, call.param("disk_type"), call.param("disk_id"));
            return Call.raw(0, "", new JSONObject().put("power", "0".equals(call.param("disk_type")) ? "1" : power(call))
                    .put("capacity", space.getLong("capacity")).put("used", space.getLong("used"))
                    .put("expiration", space.getString("expiration")).put("endDate", space.getString("end_date")));
        });
        server.route("app/dingpan/setPower", call -> {
            JSONObject node = call.state.find("nodes", "id", call.param("workgroup_id"));
            if (node == null || !State.list(node, "admins").contains(call.param("user_id")))
                return Call.raw(1, "只有管理员可以设置权限", null);
            JSONObject row = call.state.find("disk_powers", "disk_id", node.getString("id"));
            if (row == null)
                call.state.table("disk_powers").add(row = new JSONObject().put("disk_id", node.getString("id")));
            row.put("power", "1".equals(call.param("power")) ? "1" : "0");
            return Call.raw(0, "设置成功", null);
        });
        // a folder's folders, then its files, newest first
        server.route("app/dingpan/directoryDetail", call -> {
            disk(call);
            folder(call, call.param("id"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject row : files(call)) {
                if (row.getString("parent_id").equals(call.param("id")))
                    rows.add(row);
            }
            rows.sort((a, b) -> a.optString("type").equals(b.optString("type"))
                    ? Long.compare(b.optLong("time"), a.optLong("time")) : b.optString("type").compareTo(a.optString("type")));
            return Call.raw(0, "", new JSONArray(rows));
        });
        server.route("app/dingpan/add", DiskEndpoints::add);
        server.route("app/dingpan/rename", DiskEndpoints::rename);
        server.route("app/dingpan/delete", DiskEndpoints::delete);
        server.route("app/disk/delete", DiskEndpoints::delete);
        server.route("app/dingpan/uploadDingpan", DiskEndpoints::copy);
        server.route("app/dingpan/logList", call -> {
            disk(call);
            List<JSONObject> logs = new ArrayList<JSONObject>();
            for (JSONObject row : call.state.table("disk_logs")) {
                if (ofDisk(row, call))
                    logs.add(0, LoginEndpoints.pick(row, "nickname", "content", "time"));
            }
            return Call.raw(0, "", new JSONArray(logs));
        });
        // names holding the keywords, anywhere below the folder
        server.route("app/disk/fuzzySearch", call -> {
            disk(call);
            String keywords = call.param("keywords").trim().toLowerCase(Locale.ROOT);
            if (keywords.isEmpty())
                return Call.raw(1, "请输入搜索内容", null);
            JSONArray found = new JSONArray();
            for (JSONObject row : files(call)) {
                if (row.getString("name").toLowerCase(Locale.ROOT).contains(keywords) && below(call, row, call.param("parent_id")))
                    found.put(row);
            }
            return Call.raw(0, "", found);
        });
        // whether a disk file sent in a chat is still there
        server.route("app/disk/search", call -> {
            JSONObject row = call.state.find("disk_files", "id", call.param("id"));
            // a file sent in a chat is still on its disk: anyone it was sent to may forward or save it
            boolean has = row != null;
            return Call.raw(0, "", new JSONObject().put("id", call.param("id")).put("has", has ? "1" : "0"));
        });
        server.route("app/agreement/agreementDetail", call -> {
            if (call.state.find("users", "uid", call.param("user_id")) == null)
                return Call.raw(1, "用户不存在", null);
            boolean consent = call.state.find("disk_consents", "user_id", call.param("user_id")) != null;
            return Call.raw(0, "", new JSONObject().put("consent", consent ? "1" : "0"));
        });
        server.route("app/agreement/consentAgreement", call -> {
            if (call.state.find("users", "uid", call.param("user_id")) == null)
                return Call.raw(1, "用户不存在", null);
            if (call.state.find("disk_consents", "user_id", call.param("user_id")) == null)
                call.state.table("disk_consents").add(new JSONObject().put("user_id", call.param("user_id")).put("time", System.currentTimeMillis()));
            return Call.raw(0, "", null);
        });
        // DiskPayInfo of the expansion that ends last: status 1 ending within 30 days, 2 lapsed
        server.route("app/dingpan/payInfo", call -> {
            disk(call);
            JSONObject last = null;
            for (JSONObject order : paidOrders(call)) {
                if (last == null || end(order) > end(last))
                    last = order;
            }
            JSONObject info = new JSONObject().put("status", 0).put("startDate", "").put("endDate", "");
            if (last != null) {
                long left = end(last) - System.currentTimeMillis();
                info.put("status", left <= 0 ? 2 : left <= 30 * DAY ? 1 : 0)
                        .put("startDate", date(last.getLong("create_time"))).put("endDate", date(end(last)));
            }
            return Call.raw(0, "", info);
        });
        // AddMemoryRecord of each expansion paid, newest first
        server.route("app/dingpan/orderList", call -> {
            disk(call);
            List<JSONObject> records = new ArrayList<JSONObject>();
            for (JSONObject order : paidOrders(call)) {
                records.add(0, new JSONObject().put("createTime", order.getString("create_time"))
                        .put("capacity", order.getInt("capacity")).put("startDate", date(order.getLong("create_time")))
                        .put("endDate", date(end(order))).put("expiration", expiration(end(order))));
            }
            return Call.raw(0, "", new JSONArray(records));
        });
        server.route("app/dingpan/pay", call -> {
            disk(call);
            String paytype = call.param("paytype");
            if (!"1".equals(paytype) && !"2".equals(paytype) && !"3".equals(paytype))
                return Call.raw(1, "暂不支持该支付方式", null);
            long coins = "3".equals(paytype)
                    ? COINS_PER_GB_YEAR * Long.parseLong(call.param("capacity")) * Long.parseLong(call.param("years")) : 0;
            if ("3".equals(paytype) && coins > WalletEndpoints.coins(call.state, call.param("user_id")))
                return Call.raw(1, "盯点余额不足", null);
            JSONObject order = call.state.insert("disk_orders", "id", new JSONObject()
                    .put("user_id", call.param("user_id"))
                    .put("disk_id", call.param("disk_id"))
                    .put("disk_type", call.param("disk_type"))
                    .put("capacity", call.param("capacity"))
                    .put("years", call.param("years"))
                    .put("paytype", paytype)
                    .put("create_time", String.valueOf(System.currentTimeMillis()))
                    .put("status", "unpaid")
                    .put("coins", coins));
            if ("3".equals(paytype) && !call.state.paid.contains("disk:" + order.getString("id")))
                return Call.raw(1, "支付未完成", null);
            if ("3".equals(paytype))
                return Call.raw(0, "", null);
            // The order string here carries no app id or signature, unlike one a real server signs
            // for the Alipay SDK, so the SDK cannot complete the payment; the order stays unpaid
            // until a test marks it paid.
            if ("1".equals(paytype))
                return Call.raw(0, "", new JSONObject().put("order_string", "out_trade_no=" + order.getString("id")
                        + "&subject=capacity" + order.getString("capacity") + "&nonce=" + call.state.randomHex(8)));
            // The sign is random hex rather than a signature over these fields with the merchant
            // key, as WeChat Pay requires, so the WeChat SDK cannot complete this payment; only a
            // test's paid mark settles the order.
            return Call.raw(0, "", new JSONObject()
                    .put("appid", "wx-disk")
                    .put("partnerid", "disk")
                    .put("prepayid", "prepay" + order.getString("id"))
                    .put("package", "Sign=WXPay")
                    .put("noncestr", call.state.randomHex(8))
                    .put("timestamp", String.valueOf(State.seconds()))
                    .put("sign", call.state.randomHex(16)));
        });
    }

    /** DingDiskList: the own disk, then the companies' and the teams' the user is a member of. */
    private static Object disks(Call call) throws Exception {
        String uid = call.param("user_id");
        if (call.state.find("users", "uid", uid) == null)
            return Call.raw(1, "用户不存在", null);
        JSONObject personal = space(call.state, "0", uid).put("group_type", "0").put("frozen", 0);
        JSONArray company = new JSONArray();
        JSONArray team = new JSONArray();
        for (JSONObject node : call.state.nodesOf(uid)) {
            String type = "company".equals(node.optString("type")) ? "1" : "team".equals(node.optString("type")) ? "2" : null;
            if (type == null)
                continue;
            boolean admin = State.list(node, "admins").contains(uid);
            JSONObject power = call.state.find("disk_powers", "disk_id", node.getString("id"));
            (type.equals("1") ? company : team).put(space(call.state, type, node.getString("id"))
                    .put("id", node.getString("id")).put("group_name", node.optString("name")).put("group_type", type)
                    .put("admin_flag", admin ? "1" : "0").put("frozen", 0)
                    .put("authority", admin || (power != null && "1".equals(power.optString("power"))) ? "1" : "0"));
        }
        return Call.raw(0, "", new JSONObject().put("personal", personal).put("company", company).put("team", team));
    }

    private static Object add(Call call) throws Exception {
        JSONObject disk = disk(call);
        folder(call, call.param("parent_id"));
        String name = call.param("name").trim();
        boolean isFolder = "1".equals(call.param("type"));
        if (name.isEmpty())
            return Call.raw(1, "名称不得为空", null);
        if (isFolder && !admin(call, disk))
            return Call.raw(1, "只有管理员可以新建文件夹", null);
        if (isFolder && sibling(call, call.param("parent_id"), "1", name, null) != null)
            return Call.raw(1, "该文件夹已存在", null);
        long size = 0;
        if (!isFolder) {
            if (!mayUpload(call, disk))
                return Call.raw(1, "无上传权限", null);
            if (call.state.find("oss_objects", "key", call.param("objectkey")) == null)
                return Call.raw(1, "文件不存在，请重新上传", null);
            size = call.param("size").matches("\\d+") ? Long.parseLong(call.param("size")) : 0;
            full(call, size);
        }
        JSONObject row = call.state.insert("disk_files", "id", new JSONObject()
                .put("user_id", call.param("user_id")).put("disk_type", call.param("disk_type")).put("disk_id", call.param("disk_id"))
                .put("parent_id", call.param("parent_id")).put("type", isFolder ? "1" : "0").put("name", name)
                .put("objectkey", isFolder ? "" : call.param("objectkey")).put("size", size).put("time", System.currentTimeMillis()));
        log(call, call.param("content"));
        return Call.raw(0, "", new JSONObject().put("file_id", row.getString("id")).put("name", name));
    }

    private static Object rename(Call call) throws Exception {
        JSONObject disk = disk(call);
        JSONObject row = record(call, call.param("file_id"));
        String name = call.param("name").trim();
        if (name.isEmpty())
            return Call.raw(1, "名称不得为空", null);
        if (!admin(call, disk))
            return Call.raw(1, "只有管理员可以重命名", null);
        if (sibling(call, row.getString("parent_id"), row.getString("type"), name, row) != null)
            return Call.raw(1, "该名称已存在", null);
        row.put("name", name).put("time", System.currentTimeMillis());
        log(call, call.param("content"));
        return Call.raw(0, "保存成功", null);
    }

    /** A folder goes with everything below it. */
    private static Object delete(Call call) throws Exception {
        JSONObject disk = disk(call);
        JSONObject row = record(call, call.param("file_id"));
        if (!admin(call, disk) && !row.getString("user_id").equals(call.param("user_id")))
            return Call.raw(1, "无删除权限", null);
        List<JSONObject> gone = new ArrayList<JSONObject>();
        for (JSONObject other : files(call)) {
            if (other == row || below(call, other, row.getString("id")))
                gone.add(other);
        }
        call.state.table("disk_files").removeAll(gone);
        log(call, ("1".equals(row.getString("type")) ? "删除文件夹：" : "删除文件：") + row.getString("name"));
        return Call.raw(0, "", new JSONObject().put("file_id", row.getString("id")));
    }

    /** A file of a disk the user may open, saved into a folder of this disk (the same object). */
    private static Object copy(Call call) throws Exception {
        JSONObject disk = disk(call);
        folder(call, call.param("parent_id"));
        JSONObject source = call.state.find("disk_files", "id", call.param("file_id"));
        if (source == null || !"0".equals(source.getString("type")))
            return Call.raw(1, "文件不存在", null);
        if (!mayUpload(call, disk))
            return Call.raw(1, "无上传权限", null);
        full(call, source.getLong("size"));
        String name = call.param("name").isEmpty() ? source.getString("name") : call.param("name");
        JSONObject row = call.state.insert("disk_files", "id", new JSONObject()
                .put("user_id", call.param("user_id")).put("disk_type", call.param("disk_type")).put("disk_id", call.param("disk_id"))
                .put("parent_id", call.param("parent_id")).put("type", "0").put("name", name)
                .put("objectkey", source.getString("objectkey")).put("size", source.getLong("size")).put("time", System.currentTimeMillis()));
        log(call, call.param("content"));
        return Call.raw(0, "", new JSONObject().put("file_id", row.getString("id")).put("name", name)
                .put("disk_id", call.param("disk_id")).put("disk_type", call.param("disk_type")));
    }

    // ---------------- disks ----------------

    /** The disk of the call (user_id, disk_type, disk_id) if the user may open it, else the refusal. */
    private static JSONObject disk(Call call) throws Exception {
        JSONObject disk = member(call.state, call.param("user_id"), call.param("disk_type"), call.param("disk_id"));
        if (disk == null)
            throw new Call.Reply(Call.raw(1, "无权访问该盯盘", null));
        return disk;
    }

    /** The user's record for the own disk, the node of a company's or team's disk the user is a member of, or null. */
    private static JSONObject member(State state, String uid, String type, String diskId) {
        JSONObject user = state.find("users", "uid", uid);
        if (user == null)
            return null;
        if ("0".equals(type))
            return uid.equals(diskId) ? user : null;
        JSONObject node = state.find("nodes", "id", diskId);
        String kind = "1".equals(type) ? "company" : "2".equals(type) ? "team" : "";
        return node != null && kind.equals(node.optString("type")) && State.list(node, "members").contains(uid) ? node : null;
    }

    private static boolean admin(Call call, JSONObject disk) {
        return "0".equals(call.param("disk_type")) || State.list(disk, "admins").contains(call.param("user_id"));
    }

    private static String power(Call call) {
        JSONObject row = call.state.find("disk_powers", "disk_id", call.param("disk_id"));
        return row == null ? "0" : row.optString("power", "0");
    }

    private static boolean mayUpload(Call call, JSONObject disk) {
        return admin(call, disk) || "1".equals(power(call));
    }

    /** capacity, used, expiration (days left of the expansion when 30 or fewer, "0" once it lapsed) and end_date. */
    private static JSONObject space(State state, String type, String diskId) throws Exception {
        long capacity = "1".equals(type) ? 10 * GB : "2".equals(type) ? 5 * GB : 2 * GB;
        long used = 0;
        for (JSONObject row : state.table("disk_files")) {
            if (type.equals(row.optString("disk_type")) && diskId.equals(row.optString("disk_id")))
                used += row.optLong("size");
        }
        long end = 0;
        boolean bought = false;
        for (JSONObject order : state.table("disk_orders")) {
            if (type.equals(order.optString("disk_type")) && diskId.equals(order.optString("disk_id"))
                    && state.paid.contains("disk:" + order.optString("id"))) {
                bought = true;
                if (end(order) > System.currentTimeMillis()) {
                    capacity += order.optLong("capacity") * GB;
                    end = Math.max(end, end(order));
                }
            }
        }
        return new JSONObject().put("capacity", capacity).put("used", used)
                .put("expiration", bought ? expiration(end) : "").put("end_date", end == 0 ? "" : date(end));
    }

    private static void full(Call call, long size) throws Exception {
        JSONObject space = space(call.state, call.param("disk_type"), call.param("disk_id"));
        if (space.getLong("used") + size > space.getLong("capacity"))
            throw new Call.Reply(Call.raw(1, "盯盘已满", null));
    }

    private static List<JSONObject> paidOrders(Call call) {
        List<JSONObject> orders = new ArrayList<JSONObject>();
        for (JSONObject order : call.state.table("disk_orders")) {
            if (ofDisk(order, call) && call.state.paid.contains("disk:" + order.optString("id")))
                orders.add(order);
        }
        return orders;
    }

    private static long end(JSONObject order) {
        return order.optLong("create_time") + order.optLong("years") * 365 * DAY;
    }

    /** "" while more than 30 days are left, then the days left, "0" once over. */
    private static String expiration(long end) {
        long left = end - System.currentTimeMillis();
        return left <= 0 ? "0" : left > 30 * DAY ? "" : String.valueOf((left + DAY - 1) / DAY);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    // ---------------- files ----------------

    private static boolean ofDisk(JSONObject row, Call call) {
        return call.param("disk_type").equals(row.optString("disk_type")) && call.param("disk_id").equals(row.optString("disk_id"));
    }

    private static List<JSONObject> files(Call call) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : call.state.table("disk_files")) {
            if (ofDisk(row, call))
                rows.add(row);
        }
        return rows;
    }

    /** A file or folder of the call's disk, else the refusal. */
    private static JSONObject record(Call call, String id) throws Exception {
        for (JSONObject row : files(call)) {
            if (row.getString("id").equals(id))
                return row;
        }
        throw new Call.Reply(Call.raw(1, "文件不存在", null));
    }

    /** The top ("0") or a folder of the call's disk, else the refusal. */
    private static void folder(Call call, String id) throws Exception {
        if (!"0".equals(id) && !"1".equals(record(call, id).getString("type")))
            throw new Call.Reply(Call.raw(1, "文件夹不存在", null));
    }

    /** Whether a row lies somewhere below the folder (every row lies below the top "0"). */
    private static boolean below(Call call, JSONObject row, String folderId) {
        for (String parent = row.optString("parent_id"); !"0".equals(parent); ) {
            if (parent.equals(folderId))
                return true;
            JSONObject up = call.state.find("disk_files", "id", parent);
            if (up == null)
                return false;
            parent = up.optString("parent_id");
        }
        return "0".equals(folderId);
    }

    private static JSONObject sibling(Call call, String parentId, String type, String name, JSONObject except) {
        for (JSONObject row : files(call)) {
            if (row != except && row.optString("parent_id").equals(parentId) && row.optString("type").equals(type)
                    && row.optString("name").equals(name))
                return row;
        }
        return null;
    }

    private static void log(Call call, String content) throws Exception {
        JSONObject user = call.state.find("users", "uid", call.param("user_id"));
        call.state.table("disk_logs").add(new JSONObject().put("disk_type", call.param("disk_type"))
                .put("disk_id", call.param("disk_id")).put("nickname", user.optString("nickname"))
                .put("content", content).put("time", String.valueOf(System.currentTimeMillis())));
    }
}
