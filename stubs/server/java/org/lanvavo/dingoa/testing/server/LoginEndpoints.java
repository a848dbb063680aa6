// Part of the backend stand-in (see BackendServer): accounts and tokens, as BaseActivity,
// LoginActivity and DingdingApplication call them.
package org.lanvavo.dingoa.testing.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS codes and temp tokens: send_code keeps a 6-digit code per mobile (tests read it through
 * Backend.smsCode), verify_code trades the right code for a temp_token standing for that mobile,
 * which then logs in (a=login with temp_token) or registers (reg_sms). Logins hand out a new
 * session token each time; rand_password (the app's temppwd) works wherever the password does.
 * A device is new when the account already logged in from another device_sn.
 */
final class LoginEndpoints {

    private static final int ACCESS_SECONDS = 7200;

    static void register(BackendServer server) {
        server.route("webservice.php?c=Public&a=send_code", LoginEndpoints::sendCode);
        server.route("webservice.php?c=Public&a=verify_code", LoginEndpoints::verifyCode);
        server.route("webservice.php?c=Public&a=get_user_by_mobile", call -> {
            JSONObject user = call.state.find("users", "mobile", call.param("mobile"));
            if (user == null)
                return Call.fail("该手机号还没有注册");
            return Call.ok(pick(user, "uid", "nickname", "avatar"));
        });
        server.route("webservice.php?c=Public&a=verify_device", call -> {
            JSONObject user = call.state.find("users", "uid", call.param("uid"));
            if (user == null)
                return Call.fail("用户不存在");
            String known = user.optString("device_sn");
            if (!known.isEmpty() && !known.equals(call.param("device_sn")))
                return Call.fail("在新设备上登录，需要验证身份");
            return Call.ok(null);
        });
        server.route("webservice.php?c=Public&a=login", LoginEndpoints::login);
        server.route("webservice.php?c=Public&a=login_qq", call -> loginByOpenid(call, "qq_openid"));
        server.route("webservice.php?c=Public&a=login_weixin", call -> loginByOpenid(call, "wx_openid"));
        server.route("webservice.php?c=Public&a=reg_sms", LoginEndpoints::registerBySms);
        server.route("webservice.php?c=Public&a=get_token", call -> {
            JSONObject user = passwordUser(call);
            return Call.ok(new JSONObject().put("token", call.state.newSession(user.getString("uid"))));
        });
        server.route("system_service.php?action=get_rc_token", call -> {
            JSONObject user = passwordUser(call);
            return Call.ok(pick(user, "rc_token"));
        });
        server.route("system_service.php?action=get_workmate_data", LoginEndpoints::workmates);
        server.route("oauth/token", LoginEndpoints::oauthToken);
    }

    private static Object sendCode(Call call) throws Exception {
        String mobile = call.param("mobile");
        if (!mobile.matches("1\\d{10}"))
            return Call.fail("请输入正确的手机号");
        call.state.smsCodes.put(mobile, call.state.randomDigits(6));
        return Call.ok(null).put("msg", "验证码已发送");
    }

    private static Object verifyCode(Call call) throws Exception {
        String mobile = call.param("mobile");
        String code = call.state.smsCodes.get(mobile);
        if (code == null || !code.equals(call.param("code")))
            return Call.fail("验证码错误");
        call.state.smsCodes.remove(mobile);
        String tempToken = call.state.randomHex(16);
        call.state.tempTokens.put(tempToken, mobile);
        return Call.ok(new JSONObject().put("temp_token", tempToken));
    }

    /** a=login: username+password, or the temp_token of a verified SMS code. */
    private static Object login(Call call) throws Exception {
        if (!call.param("temp_token").isEmpty()) {
            String mobile = call.state.tempTokens.get(call.param("temp_token"));
            if (mobile == null)
                return Call.fail("验证已失效，请重新获取验证码");
            JSONObject user = call.state.find("users", "mobile", mobile);
            if (user == null)
                return Call.fail("该手机号还没有注册");
            return Call.ok(signIn(call, user, 0));
        }
        JSONObject user = call.state.account(call.param("username"));
        if (user == null)
            return Call.fail("账号不存在");
        if (!State.passwordMatches(user, call.param("password")))
            return Call.fail("密码错误");
        return Call.ok(signIn(call, user, 0));
    }

    /** QQ by openid; WeChat by openid, else by unionid (the same person in another WeChat app). */
    private static Object loginByOpenid(Call call, String field) throws Exception {
        JSONObject user = call.state.find("users", field, call.param("openid"));
        if (user == null && "wx_openid".equals(field))
            user = call.state.find("users", "wx_unionid", call.param("unionid"));
        if (user == null)
            return Call.fail("该账号还没有绑定手机号");
        return Call.ok(signIn(call, user, 0));
    }

    private static Object registerBySms(Call call) throws Exception {
        String mobile = call.state.tempTokens.get(call.param("temp_token"));
        if (mobile == null)
            return Call.fail("验证已失效，请重新获取验证码");
        if (call.state.find("users", "mobile", mobile) != null)
            return Call.fail("该手机号已注册");
        JSONObject user = call.state.insert("users", "uid", new JSONObject().put("mobile", mobile).put("nickname", ""));
        call.state.prepareUser(user);
        return Call.ok(signIn(call, user, 1));
    }

    /** The account named by username with its password (or rand_password), else the failure answer. */
    private static JSONObject passwordUser(Call call) throws Exception {
        JSONObject user = call.state.account(call.param("username"));
        if (user == null || !State.passwordMatches(user, call.param("password")))
            throw new Call.Reply(Call.fail("账号或密码错误"));
        return user;
    }

    /**
     * The User object of a login: a new session token, the device it was last used on (then this
     * one), and the first company (else team) as the current team.
     */
    private static JSONObject signIn(Call call, JSONObject user, int isNewUser) throws JSONException {
        String uid = user.getString("uid");
        JSONObject json = pick(user, "uid", "username", "nickname", "usercode", "mobile", "avatar", "avatar_large",
                "job", "corporation", "rand_password", "user_secret", "rc_token");
        String sn = call.param("device_sn");
        json.put("device_sn", user.optString("device_sn").isEmpty() ? sn : user.optString("device_sn"));
        if (!sn.isEmpty())
            user.put("device_sn", sn);
        JSONObject team = null;
        for (JSONObject node : call.state.nodesOf(uid)) {
            if ("company".equals(node.optString("type"))) {
                team = node;
                break;
            }
            if (team == null && "team".equals(node.optString("type")))
                team = node;
        }
        json.put("teamid", team == null ? "" : team.optString("id"));
        json.put("teamname", team == null ? "" : team.optString("name"));
        if (json.optString("corporation").isEmpty() && team != null && "company".equals(team.optString("type")))
            json.put("corporation", team.optString("name"));
        json.put("token", call.state.newSession(uid));
        json.put("workmate_time", String.valueOf(call.state.workmateTime));
        json.put("is_new_user", isNewUser);
        return json;
    }

    /**
     * Contacts of the signed-in user: every member of each node the user belongs to (the user too,
     * whose own row a profile change updates), once per node (workgroup_id = node id), then friends
     * (workgroup_id 0); workmate_time at the top.
     */
    private static Object workmates(Call call) throws Exception {
        JSONObject me = call.user();
        String myId = me.getString("uid");
        JSONArray list = new JSONArray();
        for (JSONObject node : call.state.nodesOf(myId)) {
            List<String> admins = State.list(node, "admins");
            List<String> leaders = State.list(node, "leaders");
            for (String uid : State.list(node, "members")) {
                JSONObject user = call.state.find("users", "uid", uid);
                if (user == null)
                    continue;
                JSONObject contact = contact(user);
                contact.put("workgroup_id", Integer.parseInt(node.getString("id")));
                contact.put("is_workmate", 1);
                contact.put("admin_flag", admins.contains(uid) ? 2 : 0);
                contact.put("leader_flag", leaders.contains(uid) ? 1 : 0);
                list.put(contact);
            }
        }
        Map<String, JSONObject> friends = new LinkedHashMap<String, JSONObject>();
        for (JSONObject user : call.state.table("users")) {
            String uid = user.getString("uid");
            if (State.list(me, "friends").contains(uid) || State.list(user, "friends").contains(myId))
                friends.put(uid, user);
        }
        friends.remove(myId);
        for (JSONObject user : friends.values()) {
            JSONObject contact = contact(user);
            contact.put("workgroup_id", 0);
            contact.put("is_added", 1);
            list.put(contact);
        }
        return Call.ok(list).put("workmate_time", String.valueOf(call.state.workmateTime));
    }

    private static JSONObject contact(JSONObject user) throws JSONException {
        JSONObject contact = pick(user, "uid", "nickname", "avatar", "avatar_large", "mobile", "usercode", "job",
                "corporation");
        contact.put("is_activated", user.optInt("activated", 1));
        return contact;
    }

    /**
     * The organization gateway's token: grant_type password (username, password) or refresh_token.
     * Answers {access_token, token_type, expires_in, refresh_token}; a refused grant has no
     * access_token.
     */
    private static Object oauthToken(Call call) throws Exception {
        JSONObject user;
        if ("refresh_token".equals(call.param("grant_type"))) {
            user = call.state.find("users", "uid", call.state.refreshTokens.remove(call.param("refresh_token")));
        } else {
            user = call.state.account(call.param("username"));
            if (user != null && !State.passwordMatches(user, call.param("password")))
                user = null;
        }
        if (user == null)
            return new JSONObject().put("error", "invalid_grant").put("error_description", "账号或密码错误");
        String uid = user.getString("uid");
        String access = call.state.randomHex(20);
        String refresh = call.state.randomHex(20);
        call.state.accessTokens.put(access, uid);
        call.state.refreshTokens.put(refresh, uid);
        return new JSONObject().put("access_token", access).put("token_type", "Bearer")
                .put("expires_in", ACCESS_SECONDS).put("refresh_token", refresh);
    }

    /** A copy of the named fields that the record has. */
    static JSONObject pick(JSONObject row, String... fields) throws JSONException {
        JSONObject json = new JSONObject();
        for (String field : fields) {
            if (row.has(field))
                json.put(field, row.get(field));
        }
        return json;
    }
}
