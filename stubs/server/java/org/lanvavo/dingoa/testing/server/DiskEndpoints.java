// Part of the backend stand-in (see BackendServer): the cloud disk service (/app/dingpan/*, one
// service under several host names): capacity orders.
package org.lanvavo.dingoa.testing.server;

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
    }
}
