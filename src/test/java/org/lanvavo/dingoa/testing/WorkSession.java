package org.lanvavo.dingoa.testing;

import android.view.View;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.robolectric.RuntimeEnvironment;

import xtom.frame.SessionManager;
import xtom.frame.util.PrefsUtil;

/**
 * A user of the data file signed in with a session token of the backend stand-in, with the teams
 * the contacts sync would have stored, or a user with one team stored locally; and rows of a list.
 */
public final class WorkSession {

    private WorkSession() {
    }

    /** Signs in a user of stubs/server/data.json (password 123456) and keeps his nodes locally. */
    public static DingdingApplication signIn(Backend backend, String uid) throws Exception {
        // The cast needs the test run configured with DingdingApplication as its application; with
        // the plain Application it throws ClassCastException.
        DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
        JSONObject row = backend.row("users", "uid", uid);
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        // The token starts empty so the wait below can tell when getMyToken has stored a real one.
        app.setUser(new User(new JSONObject().put("uid", uid).put("nickname", row.getString("nickname"))
                .put("mobile", row.getString("mobile")).put("token", "")));
        PrefsUtil.putString2(app, "userId", uid);
        PrefsUtil.putString2(app, "username", row.getString("mobile"));
        PrefsUtil.putString2(app, "password", row.getString("password"));
        // The credentials and init settings are all set before the token is requested.
        app.getMyToken(null, null);
        backend.await("a session token", () -> !app.getUser_2().getToken().isEmpty());
        // Marks the session fresh and unexpired, so the calls a test makes next run as signed in.
        SessionManager.getInstance().setExpired(false);
        SessionManager.getInstance().setLastTime(System.currentTimeMillis());
        // the local tables outlive a test: start from the user's own nodes
        GroupListDBClient.get(app).delete(uid);
        for (JSONObject node : backend.rows("nodes")) {
            // Matches only members written as quoted strings, and only the whole uid: "1001" does
            // not match "10011", and a numeric 1001 in the array is not matched.
            if (node.getJSONArray("members").toString().contains("\"" + uid + "\"")) {
                String type = node.getString("type");
                // The node type maps to group_type as company 2, department 1 and anything else 0.
                GroupListDBClient.get(app).insert(new Group(new JSONObject().put("id", node.getString("id"))
                        .put("group_name", node.getString("name")).put("company_id", node.getString("company_id"))
                        .put("parent_id", node.getString("parent_id"))
                        .put("group_type", "company".equals(type) ? 2 : "department".equals(type) ? 1 : 0)), uid);
            }
        }
        return app;
    }

    /**
     * The user 1001 (张三), with no session token, whose local contact tables hold one team: 研发组
     * (201) of 张三 and 李四; the tables outlive a test, so they are emptied first.
     */
    public static void withOneTeamOfTwo(DingdingApplication app) throws Exception {
        // This user has no token, so nothing here can reach the backend signed in.
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        GroupListDBClient.get(app).delete("1001");
        // The group members are cleared as well as the groups, so a rerun does not hold 张三 and 李四
        // twice.
        AllUserDBClient.get(app, "1001").clearGroupUses("1001");
        GroupListDBClient.get(app).insert(new Group(new JSONObject(
                "{\"group_name\":\"研发组\",\"id\":\"201\",\"group_type\":0}")), "1001");
        ArrayList<GUser> members = new ArrayList<GUser>();
        members.add(new GUser(new JSONObject("{\"uid\":1001,\"nickname\":\"张三\",\"node_id\":201,\"is_activated\":1}")));
        members.add(new GUser(new JSONObject("{\"uid\":1002,\"nickname\":\"李四\",\"node_id\":201,\"is_activated\":1}")));
        AllUserDBClient.get(app, "1001").insert(members, "1001");
    }

    /** The item view at a position of a list, laid out on a phone-sized screen. */
    public static View row(RecyclerView list, int position) {
        SignedIn.layOut(list);
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder, so the list is laid out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The item view of a list that shows the text. */
    public static View rowWith(RecyclerView list, String text) {
        // Rows are searched in adapter order and the first match wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            View item = row(list, i);
            // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring
            // case, so a longer label also matches.
            item.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty())
                return item;
        }
        throw new AssertionError("no row shows " + text);
    }
}
