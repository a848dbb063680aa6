// Part of the backend stand-in (see BackendServer): what the start screen and the first pages
// fetch: init info, start-screen adverts, news-stream channels and recommendations (the OSS STS
// credentials are the object store's, OssEndpoints).
package org.lanvavo.dingoa.testing.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartEndpoints {

    static void register(BackendServer server) {
        // SysInitInfo: the data file's init (service addresses on the hosts stubs/hosts maps)
        server.route("index.php?action=get_init", call -> Call.ok(call.state.setting("init")));
        // Advertisement: the adverts for the device type asked (a record without device_type shows on all)
        server.route("webservice.php?c=Public&a=upAdvertInfo", call -> {
            JSONArray adverts = new JSONArray();
            for (JSONObject advert : call.state.table("adverts")) {
                String type = advert.optString("device_type");
                if (type.isEmpty() || type.equals(call.param("device_type")))
                    adverts.put(advert);
            }
            return Call.ok(adverts);
        });
        server.route("webservice.php?c=Public&a=clickUpAdvert", call -> {
            for (JSONObject advert : call.state.table("adverts"))
                advert.put("clicks", advert.optInt("clicks") + 1);
            return Call.ok(null);
        });
        // news-stream channels (InfoTab: id, name, is_delete "1" = the user may remove it)
        server.route("flow/index/channelLists", call -> Call.raw(0, "", new JSONArray(call.state.table("channels"))));
        server.route("app/userchannel/get", call -> {
            JSONObject user = call.state.find("users", "uid", call.param("user_id"));
            if (user == null)
                return Call.raw(1, "用户不存在", null);
            List<String> mine = State.list(user, "channels");
            JSONArray channels = new JSONArray();
            for (JSONObject channel : call.state.table("channels")) {
                if (mine.isEmpty() || mine.contains(channel.optString("id")))
                    channels.put(channel);
            }
            return Call.raw(0, "", channels);
        });
        // news-stream recommendations (InfoNews {top, data}): a record of the table "news" (id,
        // channel, title, type article/video, source_type, pic [], createtime...) is recommended to
        // a user once, newest first, at most page_size a call; pinned records ("top": true) head
        // every newest-items call (flag 0); what the user said "not interested" in is left out
        server.route("flow/index/recommendV2", call -> {
            String uid = call.param("user_id");
            int size = call.param("page_size").isEmpty() ? 20 : Integer.parseInt(call.param("page_size"));
            List<JSONObject> news = new ArrayList<JSONObject>(call.state.table("news"));
            news.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
            JSONArray top = new JSONArray();
            JSONArray data = new JSONArray();
            for (JSONObject item : news) {
                if (!item.optString("channel").equals(call.param("channel")))
                    continue;
                if (item.optBoolean("top")) {
                    if ("0".equals(call.param("flag")))
                        top.put(item);
                } else if (data.length() < size && !State.list(item, "given").contains(uid)
                        && !InfoEndpoints.disliked(call.state, uid, item)) {
                    if (!item.has("given"))
                        item.put("given", new JSONArray());
                    item.getJSONArray("given").put(uid);
                    data.put(item);
                }
            }
            return Call.raw(0, "", new JSONObject().put("top", top).put("data", data));
        });
    }
}
