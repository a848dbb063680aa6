// Part of the backend stand-in (see BackendServer): the cloud disk service (/app/dingpan/*, one
// service under several host names): capacity orders.
package org.lanvavo.dingoa.testing.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A capacity order is kept unpaid in the table "disk_orders" and handed to the payment SDK the
 * app chose (paytype 1 Alipay: order_string, 2 WeChat: the PayReq fields); those SDKs answer
 * unpaid here, so no order ever becomes paid. Paying from the wallet (3) is not served.
 */
final class DiskEndpoints {

    static void register(BackendServer server) {
        server.route("app/dingpan/pay", call -> {
            String paytype = call.param("paytype");
            if (!"1".equals(paytype) && !"2".equals(paytype))
                return Call.raw(1, "暂不支持该支付方式", null);
            JSONObject order = call.state.insert("disk_orders", "id", new JSONObject()
                    .put("user_id", call.param("user_id"))
                    .put("disk_id", call.param("disk_id"))
                    .put("disk_type", call.param("disk_type"))
                    .put("capacity", call.param("capacity"))
                    .put("years", call.param("years"))
                    .put("paytype", paytype)
                    .put("status", "unpaid"));
            if ("1".equals(paytype))
                return Call.raw(0, "", new JSONObject().put("order_string", "out_trade_no=" + order.getString("id")
                        + "&subject=capacity" + order.getString("capacity") + "&nonce=" + call.state.randomHex(8)));
            return Call.raw(0, "", new JSONObject()
                    .put("appid", "wx-disk")
                    .put("partnerid", "disk")
                    .put("prepayid", "prepay" + order.getString("id"))
                    .put("package", "Sign=WXPay")
                    .put("noncestr", call.state.randomHex(8))
                    .put("timestamp", String.valueOf(State.seconds()))
                    .put("sign", call.state.randomHex(16)));
        });
        registerWorkRoutes(server);
    }

    /** Free capacity of each disk: 1 GB (no order is ever paid here). */
    private static final long FREE_CAPACITY = 1L << 30;

    /**
     * The routes the work store calls: app/dingpan/list (the user's personal disk, and one disk for
     * each company and team the user is a member of, with the size of the files kept in the table
     * "disk_files": disk_id, disk_type, size) and app/agreement/agreementDetail (consent 1 once the
     * table "agreements" holds a record for the user_id).
     */
    static void registerWorkRoutes(BackendServer server) {
        server.route("app/dingpan/list", call -> {
            String uid = call.param("user_id");
            if (call.state.find("users", "uid", uid) == null)
                return Call.raw(1, "用户不存在", null);
            JSONArray company = new JSONArray(), team = new JSONArray();
            for (JSONObject node : call.state.nodesOf(uid)) {
                String type = node.optString("type");
                if (!"company".equals(type) && !"team".equals(type))
                    continue;
                String groupType = "company".equals(type) ? "2" : "0";
                ("company".equals(type) ? company : team).put(new JSONObject()
                        .put("id", node.getString("id"))
                        .put("group_name", node.optString("name"))
                        .put("group_type", groupType)
                        .put("admin_flag", State.list(node, "admins").contains(uid) ? "1" : "0")
                        .put("capacity", FREE_CAPACITY)
                        .put("used", used(call.state, node.getString("id"), groupType))
                        .put("expiration", "").put("end_date", ""));
            }
            JSONObject personal = new JSONObject().put("group_type", "3").put("capacity", FREE_CAPACITY)
                    .put("used", used(call.state, uid, "3")).put("frozen", 0).put("expiration", "").put("end_date", "");
            return Call.raw(0, "", new JSONObject().put("personal", personal).put("company", company).put("team", team));
        });
        server.route("app/agreement/agreementDetail", call -> Call.raw(0, "", new JSONObject()
                .put("consent", call.state.find("agreements", "user_id", call.param("user_id")) == null ? "0" : "1")));
    }

    private static long used(State state, String diskId, String diskType) {
        long used = 0;
        for (JSONObject file : state.table("disk_files")) {
            if (diskId.equals(file.optString("disk_id")) && diskType.equals(file.optString("disk_type")))
                used += file.optLong("size");
        }
        return used;
    }
}
