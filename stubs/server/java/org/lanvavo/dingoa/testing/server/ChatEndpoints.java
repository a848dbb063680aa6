// Part of the backend stand-in (see BackendServer): the calls only the conversation screen makes.
package org.lanvavo.dingoa.testing.server;

import org.json.JSONObject;

/**
 * The files a team's chat uploaded are kept in the table "workgroup_files" (workgroup_id, size in
 * bytes, as the object store's upload callback reports them); get_all_objects_size answers their
 * total for one team.
 */
final class ChatEndpoints {

    static void register(BackendServer server) {
        server.route("system_service.php?action=get_all_objects_size", call -> {
            call.user();
            long size = 0;
            for (JSONObject file : call.state.table("workgroup_files")) {
                if (call.param("workgroup_id").equals(file.optString("workgroup_id")))
                    size += file.optLong("size");
            }
            return Call.ok(new JSONObject().put("size", String.valueOf(size)));
        });
    }
}
