// Part of the backend stand-in (see BackendServer): the college (index, categories, search,
// cards, daily radio, friends' learning), the course detail with its likes, favourites and
// comments, and the learning records the player sends (ac_*); the company college service
// (company.college.workspace.example/m/service/v1/*).
package org.lanvavo.dingoa.testing.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course (table "courses") is bought only when a test sets "course:<cid>:<uid>" paid, or its
 * subject. Learning is kept per user and course in "course_learning" (uid, cid, learn_status 1
 * started, 0 with a play progress, 2 finished; play_status the last learn_time sent). Subjects
 * (table "subjects": id, title, img, price, keytype 2 per year, type the category 1..6) are bought
 * when a test sets "subject:<id>:<uid>" paid, a membership card of "cards" (id, uid, xy_id its
 * category, price, img, regdate, expire_time) counts once "card:<id>" is paid. The setting
 * "college" names the index's banner and its recommended groups (title, type 1 subjects / 2
 * courses, style, ids); "radio" holds the daily radio's items (radioid, date, cid, audio_type),
 * the latest date being today's programme. The company college keeps the companies and teams it
 * has certified in "attestations" (business_id) and the users who have opened it (on its own H5
 * sign-up page) in "college_access" (user_id); both start empty. Its calls carry user_id and a
 * signature instead of a session token; the signature is not checked.
 */
final class CollegeEndpoints {

    static void register(BackendServer server) {
        server.route("system_service.php?action=ac_course_detail", CollegeEndpoints::detail);
        server.route("system_service.php?action=ac_start_learn", call -> {
            JSONObject learning = learning(call);
            if (learning.optString("learn_status").isEmpty())
                learning.put("learn_status", "1");
            return Call.ok(null);
        });
        server.route("system_service.php?action=ac_learn_progress", call -> {
            JSONObject learning = learning(call);
            if (!"2".equals(learning.optString("learn_status")))
                learning.put("learn_status", "0");
            learning.put("play_status", call.param("learn_time"));
            return Call.ok(null);
        });
        server.route("system_service.php?action=ac_finish_learn", call -> {
            learning(call).put("learn_status", "2");
            return Call.ok(null);
        });
        server.route("system_service.php?action=ac_set_like", call -> mark(call, "course_likes", true));
        server.route("system_service.php?action=ac_cancel_like", call -> mark(call, "course_likes", false));
        server.route("system_service.php?action=ac_add_favorite", call -> mark(call, "course_favorites", true));
        server.route("system_service.php?action=ac_remove_favorite", call -> mark(call, "course_favorites", false));
        server.route("system_service.php?action=ac_add_comment", CollegeEndpoints::addComment);
        server.route("system_service.php?action=ac_course_comment_list", CollegeEndpoints::comments);
        server.route("system_service.php?action=ac_set_comment_like", call -> likeComment(call, true));
        server.route("system_service.php?action=ac_cancel_comment_like", call -> likeComment(call, false));
        server.route("system_service.php?action=ac_colleague_list", CollegeEndpoints::colleagues);
        server.route("system_service.php?action=college_index", CollegeEndpoints::index);
        // CollegeTypeNum: subjects per category, and is_vip: whether the caller holds a card of each
        server.route("system_service.php?action=college_sp_new", call -> {
            String myId = call.user().getString("uid");
            JSONObject counts = new JSONObject();
            StringBuilder vip = new StringBuilder();
            for (int type = 1; type <= 6; type++) {
                counts.put(String.valueOf(type), subjectsOfType(call.state, String.valueOf(type)).size());
                boolean card = false;
                for (JSONObject row : cards(call.state, myId))
                    card |= String.valueOf(type).equals(row.optString("xy_id"));
                vip.append(type > 1 ? "," : "").append(card ? "1" : "0");
            }
            return Call.ok(counts.put("is_vip", vip.toString()));
        });
        // the college's pick: every subject, then every course
        server.route("system_service.php?action=college_competitive_new", call -> {
            String myId = call.user().getString("uid");
            JSONArray list = new JSONArray();
            for (JSONObject subject : call.state.table("subjects"))
                list.put(subjectBean(call.state, subject, myId));
            for (JSONObject course : call.state.table("courses"))
                list.put(courseBean(call.state, course));
            // pages of 10, the first when no page is asked for
            int from = (Math.max(1, parse(call.param("page"), 1)) - 1) * 10;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(list.length(), from + 10); i++)
                page.put(list.get(i));
            return Call.ok(page);
        });
        server.route("system_service.php?action=college_sp_lists", call -> {
            String myId = call.user().getString("uid");
            String type = call.param("type");
            List<JSONObject> subjects = "0".equals(type) || type.isEmpty()
                    ? call.state.table("subjects") : subjectsOfType(call.state, type);
            int size = Math.max(1, parse(call.param("page_size"), 10));
            int from = Math.min(subjects.size(), (Math.max(1, parse(call.param("page"), 1)) - 1) * size);
            JSONArray list = new JSONArray();
            for (JSONObject subject : subjects.subList(from, Math.min(subjects.size(), from + size)))
                list.put(subjectBean(call.state, subject, myId));
            return Call.ok(list);
        });
        server.route("system_service.php?action=college_tags", call -> {
            call.user();
            Set<String> tags = new LinkedHashSet<String>();
            for (JSONObject course : call.state.table("courses"))
                tags.addAll(State.list(course, "tags"));
            return Call.ok(new JSONArray(tags));
        });
        server.route("system_service.php?action=college_search", CollegeEndpoints::search);
        server.route("system_service.php?action=college_search_tag", call -> {
            call.user();
            JSONArray list = new JSONArray();
            for (JSONObject course : call.state.table("courses")) {
                if (State.list(course, "tags").contains(call.param("tag")))
                    list.put(courseBean(call.state, course));
            }
            return Call.ok(list);
        });
        server.route("system_service.php?action=college_card_list", call -> {
            return Call.ok(new JSONArray(cards(call.state, call.user().getString("uid"))));
        });
        server.route("system_service.php?action=get_friend_action_last", CollegeEndpoints::friendAction);
        server.route("system_service.php?action=get_radio_station_info", CollegeEndpoints::radio);
        // a pushed broadcast message (table "broadcasts": id, clicks) opened from its notice
        server.route("system_service.php?action=click_message_broadcast", call -> {
            call.user();
            JSONObject broadcast = call.state.find("broadcasts", "id", call.param("broadcast_id"));
            if (broadcast == null)
                return Call.fail("消息不存在");
            broadcast.put("clicks", broadcast.optInt("clicks") + 1);
            return Call.ok(null);
        });
        // status 1: the company or team (business_id) is certified
        server.route("m/service/v1/attestationResult", call -> {
            if (call.state.find("nodes", "id", call.param("business_id")) == null)
                return Call.raw(1, "团队不存在", null);
            boolean attested = call.state.find("attestations", "business_id", call.param("business_id")) != null;
            return Call.raw(0, "", new JSONObject().put("status", attested ? 1 : 0));
        });
        // status 1: the user has opened the company college, 0: not yet (the app opens its sign-up page)
        server.route("m/service/v1/accessStatus", call -> {
            if (call.state.find("users", "uid", call.param("user_id")) == null)
                return Call.raw(1, "用户不存在", null);
            boolean opened = call.state.find("college_access", "user_id", call.param("user_id")) != null;
            return Call.raw(0, "", new JSONObject().put("status", opened ? 1 : 0));
        });
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The membership cards of uid that a test has set paid. */
    private static List<JSONObject> cards(State state, String uid) {
        List<JSONObject> cards = new ArrayList<JSONObject>();
        for (JSONObject card : state.table("cards")) {
            if (uid.equals(card.optString("uid")) && state.paid.contains("card:" + card.optString("id")))
                cards.add(card);
        }
        return cards;
    }

    private static boolean bought(State state, JSONObject subject, String uid) {
        return state.paid.contains("subject:" + subject.optString("id") + ":" + uid);
    }

    private static List<JSONObject> subjectsOfType(State state, String type) {
        List<JSONObject> subjects = new ArrayList<JSONObject>();
        for (JSONObject subject : state.table("subjects")) {
            if (type.equals(subject.optString("type")))
                subjects.add(subject);
        }
        return subjects;
    }

    /** A subject as the college lists it (CollegeContentBean type 1, CollegeSubjectBean). */
    private static JSONObject subjectBean(State state, JSONObject subject, String uid) throws JSONException {
        int buyers = 0;
        for (String purchase : state.paid) {
            if (purchase.startsWith("subject:" + subject.optString("id") + ":"))
                buyers++;
        }
        return LoginEndpoints.pick(subject, "id", "title", "img", "price", "keytype", "bought_area")
                .put("type", "1").put("count", buyers).put("is_bought", bought(state, subject, uid) ? 1 : 0);
    }

    /** A course as the college lists it (CollegeContentBean type 2); tags come as the text of an array. */
    private static JSONObject courseBean(State state, JSONObject course) throws JSONException {
        JSONObject subject = state.find("subjects", "id", course.optString("sid"));
        int plays = 0;
        for (JSONObject row : state.table("course_learning")) {
            if (course.optString("cid").equals(row.optString("cid")))
                plays++;
        }
        return new JSONObject().put("type", "2").put("id", course.optString("cid")).put("sid", course.optString("sid"))
                .put("title", course.optString("course_title")).put("titledesc", course.optString("course_slogan"))
                .put("img", course.optString("course_cover")).put("isvideo", course.optString("isvideo"))
                .put("price", course.optString("price")).put("sname", subject == null ? "" : subject.optString("title"))
                .put("play_num", plays).put("tags", new JSONArray(State.list(course, "tags")).toString());
    }

    /** CollegeIndex: the setting's banner, and its groups filled from the subjects and courses named. */
    private static Object index(Call call) throws Exception {
        String myId = call.user().getString("uid");
        JSONObject college = call.state.setting("college");
        JSONArray recommend = new JSONArray();
        JSONArray groups = college.optJSONArray("recommend");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray content = new JSONArray();
            for (String id : State.list(group, "ids")) {
                JSONObject subject = call.state.find("subjects", "id", id);
                JSONObject course = call.state.find("courses", "cid", id);
                if ("1".equals(group.optString("type")) && subject != null)
                    content.put(subjectBean(call.state, subject, myId));
                else if ("2".equals(group.optString("type")) && course != null)
                    content.put(courseBean(call.state, course));
            }
            recommend.put(LoginEndpoints.pick(group, "title", "type", "style").put("content", content));
        }
        JSONArray banner = college.optJSONArray("banner");
        return Call.ok(new JSONObject().put("banner", banner == null ? new JSONArray() : banner).put("recommend", recommend));
    }

    /** CollegeSearchResult: subjects (sp) and courses (item) whose title holds the key. */
    private static Object search(Call call) throws Exception {
        String myId = call.user().getString("uid");
        String key = call.param("key");
        JSONArray sp = new JSONArray();
        JSONArray item = new JSONArray();
        for (JSONObject subject : call.state.table("subjects")) {
            if (subject.optString("title").contains(key))
                sp.put(subjectBean(call.state, subject, myId));
        }
        for (JSONObject course : call.state.table("courses")) {
            if (course.optString("course_title").contains(key))
                item.put(courseBean(call.state, course));
        }
        return Call.ok(new JSONObject().put("sp", sp).put("item", item));
    }

    /** The users who share a company, department or team with uid, or are uid's friends. */
    private static Set<String> colleaguesOf(State state, String uid) {
        Set<String> others = new LinkedHashSet<String>();
        for (JSONObject node : state.nodesOf(uid))
            others.addAll(State.list(node, "members"));
        JSONObject me = state.find("users", "uid", uid);
        if (me != null)
            others.addAll(State.list(me, "friends"));
        for (JSONObject user : state.table("users")) {
            if (State.list(user, "friends").contains(uid))
                others.add(user.optString("uid"));
        }
        others.remove(uid);
        return others;
    }

    /** Dynamics: the latest course a colleague or friend began. */
    private static Object friendAction(Call call) throws Exception {
        Set<String> others = colleaguesOf(call.state, call.user().getString("uid"));
        List<JSONObject> learning = call.state.table("course_learning");
        for (int i = learning.size() - 1; i >= 0; i--) {
            JSONObject user = call.state.find("users", "uid", learning.get(i).optString("uid"));
            JSONObject course = call.state.find("courses", "cid", learning.get(i).optString("cid"));
            if (user != null && course != null && others.contains(user.optString("uid")))
                return Call.ok(new JSONObject().put("nickname", user.optString("nickname"))
                        .put("image_url", user.optString("avatar")).put("itemtitle", course.optString("course_title")));
        }
        return Call.ok(null);
    }

    /** SchoolCourseComment for the people who learn the course cid with the caller. */
    private static Object colleagues(Call call) throws Exception {
        Set<String> others = colleaguesOf(call.state, call.user().getString("uid"));
        JSONArray list = new JSONArray();
        for (JSONObject row : call.state.table("course_learning")) {
            JSONObject user = call.state.find("users", "uid", row.optString("uid"));
            if (user != null && call.param("cid").equals(row.optString("cid")) && others.contains(user.optString("uid")))
                list.put(new JSONObject().put("nickname", user.optString("nickname")).put("image_url", user.optString("avatar")));
        }
        return Call.ok(list);
    }

    /** EverydayRadio: the items of the latest date, the earlier ones as history. */
    private static Object radio(Call call) throws Exception {
        call.user();
        String today = "";
        for (JSONObject item : call.state.table("radio")) {
            if (item.optString("date").compareTo(today) > 0)
                today = item.optString("date");
        }
        JSONArray itemlist = new JSONArray();
        JSONArray history = new JSONArray();
        String radioid = "";
        for (JSONObject item : call.state.table("radio")) {
            JSONObject course = call.state.find("courses", "cid", item.optString("cid"));
            if (course == null)
                continue;
            JSONObject bean = LoginEndpoints.pick(item, "radioid", "date", "cid", "audio_type")
                    .put("sid", course.optString("sid")).put("title", course.optString("course_title"))
                    .put("titledesc", course.optString("course_slogan")).put("audio", course.optString("audio_url"))
                    .put("img", course.optString("course_cover"));
            if (today.equals(item.optString("date"))) {
                radioid = item.optString("radioid");
                itemlist.put(bean);
            } else {
                history.put(bean);
            }
        }
        if (today.isEmpty())
            return Call.ok(null);
        return Call.ok(new JSONObject().put("radioid", radioid).put("date", today)
                .put("itemlist", itemlist).put("history", history));
    }

    /** Likes and favourites: one record (uid, cid) per user and course in the table. */
    private static Object mark(Call call, String table, boolean on) throws Exception {
        String myId = call.user().getString("uid");
        if (call.state.find("courses", "cid", call.param("cid")) == null)
            return Call.fail("课程不存在");
        JSONObject mark = record(call.state, table, myId, call.param("cid"));
        if (on && mark == null)
            call.state.table(table).add(new JSONObject().put("uid", myId).put("cid", call.param("cid")));
        else if (!on && mark != null)
            call.state.table(table).remove(mark);
        return Call.ok(null);
    }

    private static int count(State state, String table, String cid) {
        int n = 0;
        for (JSONObject row : state.table(table)) {
            if (cid.equals(row.optString("cid")))
                n++;
        }
        return n;
    }

    private static Object addComment(Call call) throws Exception {
        String myId = call.user().getString("uid");
        if (call.state.find("courses", "cid", call.param("cid")) == null)
            return Call.fail("课程不存在");
        if (call.param("content").trim().isEmpty())
            return Call.fail("评论不能为空");
        call.state.insert("course_comments", "comment_id", new JSONObject().put("cid", call.param("cid"))
                .put("uid", myId).put("content", call.param("content"))
                .put("create_time", String.valueOf(State.seconds())).put("likes", new JSONArray()));
        return Call.ok(null);
    }

    /** SchoolCourseComment: the course's comments, newest first, ten a page (page from 0). */
    private static Object comments(Call call) throws Exception {
        String myId = call.user().getString("uid");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject comment : call.state.table("course_comments")) {
            if (call.param("cid").equals(comment.optString("cid")))
                mine.add(0, comment);
        }
        int from = Math.min(mine.size(), Math.max(0, parse(call.param("page"), 0)) * 10);
        JSONArray list = new JSONArray();
        for (JSONObject comment : mine.subList(from, Math.min(mine.size(), from + 10))) {
            JSONObject user = call.state.find("users", "uid", comment.optString("uid"));
            List<String> likes = State.list(comment, "likes");
            list.put(LoginEndpoints.pick(comment, "comment_id", "content", "create_time")
                    .put("nickname", user == null ? "" : user.optString("nickname"))
                    .put("image_url", user == null ? "" : user.optString("avatar"))
                    .put("zan_num", String.valueOf(likes.size())).put("is_zan", likes.contains(myId) ? "1" : "0"));
        }
        return Call.ok(list);
    }

    private static Object likeComment(Call call, boolean on) throws Exception {
        String myId = call.user().getString("uid");
        JSONObject comment = call.state.find("course_comments", "comment_id", call.param("comment_id"));
        if (comment == null)
            return Call.fail("评论不存在");
        List<String> likes = State.list(comment, "likes");
        likes.remove(myId);
        if (on)
            likes.add(myId);
        comment.put("likes", new JSONArray(likes));
        return Call.ok(null);
    }

    /** SchoolCourseInfo: the course, whether the caller bought it, its neighbours in the subject. */
    private static Object detail(Call call) throws Exception {
        String myId = call.user().getString("uid");
        JSONObject course = call.state.find("courses", "cid", call.param("cid"));
        if (course == null)
            return Call.fail("课程不存在");
        List<String> subject = new ArrayList<String>();
        for (JSONObject other : call.state.table("courses")) {
            if (other.optString("sid").equals(course.optString("sid")))
                subject.add(other.optString("cid"));
        }
        int at = subject.indexOf(course.getString("cid"));
        JSONObject info = new JSONObject(course.toString());
        info.put("is_pay", call.state.paid.contains("course:" + course.getString("cid") + ":" + myId) ? "1" : "0");
        info.put("prev_cid", at > 0 ? subject.get(at - 1) : "0");
        info.put("next_cid", at + 1 < subject.size() ? subject.get(at + 1) : "0");
        JSONObject owner = call.state.find("subjects", "id", course.optString("sid"));
        if (owner != null && bought(call.state, owner, myId))
            info.put("is_pay", "1");
        info.put("zan_num", String.valueOf(count(call.state, "course_likes", course.getString("cid"))));
        info.put("favorite_num", String.valueOf(count(call.state, "course_favorites", course.getString("cid"))));
        info.put("is_zan", record(call.state, "course_likes", myId, course.getString("cid")) == null ? "0" : "1");
        info.put("is_favorite", record(call.state, "course_favorites", myId, course.getString("cid")) == null ? "0" : "1");
        if (owner != null)
            info.put("subject_title", owner.optString("title")).put("subject_cover", owner.optString("img"))
                    .put("posted_price", owner.optString("price")).put("keytype", owner.optString("keytype"))
                    .put("subscribe_num", String.valueOf(subjectBean(call.state, owner, myId).getInt("count")));
        JSONObject learning = record(call.state, "course_learning", myId, course.getString("cid"));
        info.put("learn_status", learning == null ? "1" : learning.optString("learn_status", "1"));
        info.put("play_status", learning == null ? "0" : learning.optString("play_status", "0"));
        return Call.ok(info);
    }

    /** The caller's learning record of the course cid, made when missing; fails for an unknown course. */
    private static JSONObject learning(Call call) throws Exception {
        String myId = call.user().getString("uid");
        if (call.state.find("courses", "cid", call.param("cid")) == null)
            throw new Call.Reply(Call.fail("课程不存在"));
        JSONObject learning = record(call.state, "course_learning", myId, call.param("cid"));
        if (learning == null)
            learning = call.state.insert("course_learning", "id",
                    new JSONObject().put("uid", myId).put("cid", call.param("cid")));
        return learning;
    }

    /** The record of a table (course_learning, course_likes...) of the user uid and the course cid. */
    private static JSONObject record(State state, String table, String uid, String cid) {
        for (JSONObject row : state.table(table)) {
            if (uid.equals(row.optString("uid")) && cid.equals(row.optString("cid")))
                return row;
        }
        return null;
    }
}
