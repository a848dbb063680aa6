// Part of the backend stand-in (see BackendServer): balances bought with money (the wallet's
// coins, arrive-message times, vouchers) and the real-name check.
package org.lanvavo.dingoa.testing.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orders are records a test puts: "coin_orders" (id, uid, coin_num) and "arrive_orders" (id, uid,
 * times, money, keytype, regdate); one counts only once the test has set it paid ("coin:<id>",
 * "arrive:<id>"), so every balance starts at 0. "vouchers" holds a user's vouchers (id, uid,
 * status 0 unused). The real-name check needs an identity service that is not here: nobody is
 * verified.
 */
final class WalletEndpoints {

    static void register(BackendServer server) {
        // DingCoin
        server.route("system_service.php?action=get_my_wallet", call -> {
            String myId = call.user().getString("uid");
            int coins = 0;
            for (JSONObject order : paidOrders(call.state, "coin", myId))
                coins += order.optInt("coin_num");
            int vouchers = 0;
            for (JSONObject voucher : call.state.table("vouchers")) {
                if (myId.equals(voucher.optString("uid")) && "0".equals(voucher.optString("status", "0")))
                    vouchers++;
            }
            return Call.ok(new JSONObject().put("coin_num", String.valueOf(coins))
                    .put("ma_num", String.valueOf(arriveTimes(call.state, myId)))
                    .put("vouchers_num", String.valueOf(vouchers)));
        });
        server.route("mustarriveorder/phone", call -> {
            if (call.state.find("users", "uid", call.param("uid")) == null)
                return Call.raw(1, "用户不存在", null);
            return Call.raw(0, "", new JSONObject().put("times", arriveTimes(call.state, call.param("uid"))));
        });
        // the recharges bought: status 1, money, regdate, keytype, id
        server.route("mustarriveorder/recharge", call -> {
            if (call.state.find("users", "uid", call.param("uid")) == null)
                return Call.raw(1, "用户不存在", null);
            JSONArray list = new JSONArray();
            for (JSONObject order : paidOrders(call.state, "arrive", call.param("uid")))
                list.put(LoginEndpoints.pick(order, "id", "money", "regdate", "keytype").put("status", 1));
            return Call.raw(0, "", list);
        });
        server.route("service.example/check.php", call -> {
            JSONObject json = new JSONObject();
            boolean known = call.state.find("users", "uid", call.param("uid")) != null;
            json.put("code", known ? 1 : 2).put("errcode", known ? 1 : 2)
                    .put("msg", known ? "未实名认证" : "用户不存在").put("data", JSONObject.NULL);
            return json;
        });
    }

    private static int arriveTimes(State state, String uid) {
        int times = 0;
        for (JSONObject order : paidOrders(state, "arrive", uid))
            times += order.optInt("times");
        return times;
    }

    /** The user's records of kind's orders ("coin_orders"...) that a test has set paid. */
    private static List<JSONObject> paidOrders(State state, String kind, String uid) {
        List<JSONObject> paid = new ArrayList<JSONObject>();
        for (JSONObject order : state.table(kind + "_orders")) {
            if (uid.equals(order.optString("uid")) && state.paid.contains(kind + ":" + order.optString("id")))
                paid.add(order);
        }
        return paid;
    }
}
