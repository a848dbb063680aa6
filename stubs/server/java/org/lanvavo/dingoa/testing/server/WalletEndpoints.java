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
 * "arrive:<id>"), so every balance starts at 0; coins spent on a disk capacity order are gone once
 * that order is paid (DiskEndpoints). "voucher_offers" are the coupons on offer (id,
 * name, money, minmoney, keytype 0 college / 1 subject / 3 category, keyid, allnum, starttime,
 * endtime, may_buy); claiming one adds a record to "vouchers", a user's coupons (id, vid, uid,
 * status 1 usable, 2 used; past its endtime it shows as 3 expired). The real-name check needs an
 * identity service that is not here: nobody is verified.
 */
final class WalletEndpoints {

    static void register(BackendServer server) {
        // DingCoin
        server.route("system_service.php?action=get_my_wallet", call -> {
            String myId = call.user().getString("uid");
            long coins = coins(call.state, myId);
            int vouchers = 0;
            for (JSONObject voucher : call.state.table("vouchers")) {
                if (myId.equals(voucher.optString("uid")) && "1".equals(voucherStatus(call.state, voucher)))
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
        // Conpon_All: the offers (of one subject or category when keyid and kettype are sent)
        server.route("system_service.php?action=vouchers_list", call -> {
            String myId = call.user().getString("uid");
            JSONArray list = new JSONArray();
            for (JSONObject offer : call.state.table("voucher_offers")) {
                if (!matches(call, offer, "kettype"))
                    continue;
                JSONObject mine = held(call.state, myId, offer.optString("id"));
                int claimed = claimed(call.state, offer.optString("id"));
                list.put(new JSONObject(offer.toString())
                        .put("getednum", String.valueOf(claimed))
                        .put("lastnum", String.valueOf(Math.max(0, offer.optInt("allnum") - claimed)))
                        .put("status", claimed < offer.optInt("allnum") ? "1" : "2")
                        .put("has_get", mine == null ? 0 : 1)
                        .put("user_vouchers_status", mine == null ? "" : voucherStatus(call.state, mine)));
            }
            return Call.ok(new JSONObject().put("total", String.valueOf(list.length())).put("list", list));
        });
        server.route("system_service.php?action=get_vouchers", call -> {
            String myId = call.user().getString("uid");
            JSONObject offer = call.state.find("voucher_offers", "id", call.param("vid"));
            if (offer == null)
                return Call.fail("优惠券不存在");
            if (held(call.state, myId, offer.optString("id")) != null)
                return Call.fail("已经领取过了");
            if (claimed(call.state, offer.optString("id")) >= offer.optInt("allnum"))
                return Call.fail("优惠券已领完");
            call.state.insert("vouchers", "id", new JSONObject().put("vid", offer.optString("id"))
                    .put("uid", myId).put("status", "1").put("regdate", State.now()));
            return Call.ok(null).put("msg", "领取成功");
        });
        // Coupon: the caller's coupons (of one subject or category when keyid and keytype are sent)
        server.route("system_service.php?action=user_vouchers_list", call -> {
            String myId = call.user().getString("uid");
            JSONArray list = new JSONArray();
            for (JSONObject voucher : call.state.table("vouchers")) {
                JSONObject offer = call.state.find("voucher_offers", "id", voucher.optString("vid"));
                if (!myId.equals(voucher.optString("uid")) || offer == null || !matches(call, offer, "keytype"))
                    continue;
                list.put(LoginEndpoints.pick(offer, "name", "money", "minmoney", "starttime", "endtime",
                        "keytype", "keyid", "may_buy").put("id", voucher.optString("id"))
                        .put("vid", offer.optString("id")).put("ddid", myId).put("regdate", voucher.optString("regdate"))
                        .put("status", voucherStatus(call.state, voucher)));
            }
            return Call.ok(new JSONObject().put("total", String.valueOf(list.length())).put("list", list));
        });
        server.route("service.example/check.php", call -> {
            JSONObject json = new JSONObject();
            boolean known = call.state.find("users", "uid", call.param("uid")) != null;
            json.put("code", known ? 1 : 2).put("errcode", known ? 1 : 2)
                    .put("msg", known ? "未实名认证" : "用户不存在").put("data", JSONObject.NULL);
            return json;
        });
    }

    /** The user's coins: those of the recharges paid, less those of the disk orders paid with coins. */
    static long coins(State state, String uid) {
        long coins = 0;
        for (JSONObject order : paidOrders(state, "coin", uid))
            coins += order.optInt("coin_num");
        for (JSONObject order : state.table("disk_orders")) {
            if (uid.equals(order.optString("user_id")) && state.paid.contains("disk:" + order.optString("id")))
                coins -= order.optLong("coins");
        }
        return coins;
    }

    /** Whether an offer is for the keyid and type (sent under typeName) asked, or nothing was asked. */
    private static boolean matches(Call call, JSONObject offer, String typeName) {
        return call.param("keyid").isEmpty() || call.param(typeName).isEmpty()
                || (call.param("keyid").equals(offer.optString("keyid")) && call.param(typeName).equals(offer.optString("keytype")));
    }

    private static JSONObject held(State state, String uid, String vid) {
        for (JSONObject voucher : state.table("vouchers")) {
            if (uid.equals(voucher.optString("uid")) && vid.equals(voucher.optString("vid")))
                return voucher;
        }
        return null;
    }

    private static int claimed(State state, String vid) {
        int n = 0;
        for (JSONObject voucher : state.table("vouchers")) {
            if (vid.equals(voucher.optString("vid")))
                n++;
        }
        return n;
    }

    /** A user's coupon: "2" used, "3" past the offer's endtime, else "1" usable. */
    private static String voucherStatus(State state, JSONObject voucher) {
        JSONObject offer = state.find("voucher_offers", "id", voucher.optString("vid"));
        if ("2".equals(voucher.optString("status")))
            return "2";
        if (offer != null && offer.optString("endtime").compareTo(State.now().substring(0, 10)) < 0)
            return "3";
        return "1";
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
