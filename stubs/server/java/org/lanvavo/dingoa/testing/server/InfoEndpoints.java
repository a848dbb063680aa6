// Part of the backend stand-in (see BackendServer): the news flow beside the recommendations
// (StartEndpoints): the followed authors' list, hot and recommended search words, search,
// "not interested" and the clicks and shares the readers report.
package org.lanvavo.dingoa.testing.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * News records (table "news": id, channel, title, type article/video, source_type, author,
 * author_id, tags [], pic [], createtime) are the data file's or a test's. "news_follows" (uid,
 * author_id) are the authors a user follows (the follow pages are H5); "news_searches" (uid,
 * keywords) every search sent; "news_dislikes" (uid, item_id, author 1 when the author was
 * refused) every "not interested"; "news_clicks" (uid, item_id, type, share_type, share_result)
 * every click or share reported. Answers are {errcode, msg, data}.
 */
final class InfoEndpoints {

    static void register(BackendServer server) {
        // InfoNews {top, data}: the news of the authors the user follows, newest first, pages from 1
        server.route("flow/index/followInfoListsV2", call -> {
            List<String> authors = new ArrayList<String>();
            for (JSONObject follow : call.state.table("news_follows")) {
                if (call.param("user_id").equals(follow.optString("uid")))
                    authors.add(follow.optString("author_id"));
            }
            List<JSONObject> news = new ArrayList<JSONObject>();
            for (JSONObject item : newest(call.state)) {
                if (authors.contains(item.optString("author_id")))
                    news.add(item);
            }
            return Call.raw(0, "", new JSONObject().put("top", new JSONArray()).put("data", new JSONArray(page(call, news))));
        });
        // the search hints: the tags of the news, newest news first (the app always asks channel 2)
        server.route("flow/index/hotWords", call -> {
            Set<String> words = new LinkedHashSet<String>();
            for (JSONObject item : newest(call.state))
                words.addAll(State.list(item, "tags"));
            return Call.raw(0, "", new JSONArray(words));
        });
        // the most searched keywords, most often first, at most ten
        server.route("flow/index/machineWords", call -> {
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (JSONObject search : call.state.table("news_searches"))
                counts.merge(search.optString("keywords"), 1, Integer::sum);
            List<String> words = new ArrayList<String>(counts.keySet());
            words.sort((a, b) -> counts.get(b) - counts.get(a));
            return Call.raw(0, "", new JSONArray(words.subList(0, Math.min(10, words.size()))));
        });
        // InfoNews {data}: the news whose title or tags hold the keywords, newest first, pages from
        // 1; title_tags are the keywords found in the title
        server.route("flow/search/indexV2", call -> {
            String keywords = call.param("keywords").trim();
            if (keywords.isEmpty())
                return Call.raw(1, "请输入搜索内容", null);
            call.state.table("news_searches").add(new JSONObject().put("uid", call.param("user_id")).put("keywords", keywords));
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject item : newest(call.state)) {
                boolean inTitle = item.optString("title").contains(keywords);
                if (inTitle || State.list(item, "tags").contains(keywords))
                    found.add(new JSONObject(item.toString()).put("title_tags", new JSONArray(inTitle ? new String[] {keywords} : new String[0])));
            }
            return Call.raw(0, "", new JSONObject().put("data", new JSONArray(page(call, found))));
        });
        server.route("flow/index/dislike", call -> {
            JSONObject item = call.state.find("news", "id", call.param("item_id"));
            if (item == null)
                return Call.raw(1, "内容不存在", null);
            call.state.table("news_dislikes").add(LoginEndpoints.pick(new JSONObject(call.params),
                    "item_id", "clickbait", "junk", "author", "keywords1", "keywords2", "keywords3")
                    .put("uid", call.param("user_id")).put("author_id", item.optString("author_id")));
            return Call.raw(0, "", null);
        });
        server.route("flow/system/click", call -> {
            JSONObject item = call.state.find("news", "id", call.param("item_id"));
            if (item == null)
                return Call.raw(1, "内容不存在", null);
            call.state.table("news_clicks").add(LoginEndpoints.pick(new JSONObject(call.params),
                    "item_id", "type", "share_type", "share_result").put("uid", call.param("user_id")));
            return Call.raw(0, "", null);
        });
    }

    /** Whether the user said "not interested" in the item, or in its author. */
    static boolean disliked(State state, String uid, JSONObject item) {
        for (JSONObject dislike : state.table("news_dislikes")) {
            if (uid.equals(dislike.optString("uid")) && (item.optString("id").equals(dislike.optString("item_id"))
                    || ("1".equals(dislike.optString("author")) && item.optString("author_id").equals(dislike.optString("author_id")))))
                return true;
        }
        return false;
    }

    private static List<JSONObject> newest(State state) {
        List<JSONObject> news = new ArrayList<JSONObject>(state.table("news"));
        news.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        return news;
    }

    private static List<JSONObject> page(Call call, List<JSONObject> rows) {
        int size = 20;
        int page = 1;
        try {
            size = Integer.parseInt(call.param("page_size"));
            page = Integer.parseInt(call.param("page"));
        } catch (NumberFormatException e) {
        }
        int from = Math.min(rows.size(), Math.max(0, page - 1) * Math.max(1, size));
        return rows.subList(from, Math.min(rows.size(), from + Math.max(1, size)));
    }
}
