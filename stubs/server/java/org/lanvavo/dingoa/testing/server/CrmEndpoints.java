// Part of the backend stand-in (see BackendServer): the CRM service (crmv3.service.example) for the
// calls the app's Java code makes; the CRM pages themselves are H5 and call it on their own.
package org.lanvavo.dingoa.testing.server;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Customers (table "customers": id, uid the user who keeps it, company_id "0" while it is only
 * the user's own, name, mobile) are the data file's or a test's. Only a member of the company may
 * see its count or import into it. Answers are {errcode, msg, data}; the signature is not checked.
 */
final class CrmEndpoints {

    static void register(BackendServer server) {
        server.route("enterprise/customer/num", call -> {
            if (!member(call))
                return Call.raw(1, "不是该企业的成员", null);
            int company = 0;
            for (JSONObject customer : call.state.table("customers")) {
                if (call.param("company_id").equals(customer.optString("company_id")))
                    company++;
            }
            return Call.raw(0, "", new JSONObject().put("company", String.valueOf(company)));
        });
        // the user's own customers (ids joined by commas) become the company's
        server.route("personal/customer/import_to_company", call -> {
            if (!member(call))
                return Call.raw(1, "不是该企业的成员", null);
            List<String> ids = Arrays.asList(call.param("customer_id").split(","));
            int moved = 0;
            for (JSONObject customer : call.state.table("customers")) {
                if (ids.contains(customer.optString("id")) && call.param("user_id").equals(customer.optString("uid"))
                        && "0".equals(customer.optString("company_id", "0"))) {
                    customer.put("company_id", call.param("company_id"));
                    moved++;
                }
            }
            if (moved == 0)
                return Call.raw(1, "没有可导入的客户", null);
            return Call.raw(0, "导入成功", null);
        });
    }

    private static boolean member(Call call) {
        JSONObject company = call.state.find("nodes", "id", call.param("company_id"));
        return company != null && State.list(company, "members").contains(call.param("user_id"));
    }
}
