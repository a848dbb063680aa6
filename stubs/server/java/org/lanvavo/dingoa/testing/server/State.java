// Part of the backend stand-in (see BackendServer): what the app's servers would keep in their
// database, held in memory for the run. reset() goes back to the data file.
package org.lanvavo.dingoa.testing.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data file's top-level arrays are tables of records (users, nodes, channels, adverts,
 * courses...), its top-level objects are settings (init). Records stay JSONObjects: an endpoint
 * reads and changes them in place. Beside them live what the servers hand out during a run:
 * session and OAuth tokens, SMS codes, SMS temp tokens, and the purchases a test has set as paid.
 */
public class State {

    private final File dataFile;
    private final Random random = new Random();
    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    private final Map<String, JSONObject> settings = new HashMap<String, JSONObject>();

    /** session token -> uid; expired ones stay known so they can be told apart from valid ones */
    final Map<String, String> sessions = new HashMap<String, String>();
    final Set<String> expiredSessions = new HashSet<String>();
    /** OAuth access token -> uid, refresh token -> uid */
    final Map<String, String> accessTokens = new HashMap<String, String>();
    final Map<String, String> refreshTokens = new HashMap<String, String>();
    /** mobile -> last SMS code sent; temp_token -> mobile whose code it proved */
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, String> tempTokens = new HashMap<String, String>();
    /** purchases set as paid by a test's own call, e.g. "course:501:1001" */
    final Set<String> paid = new HashSet<String>();
    /** seconds of the last change to anyone's contacts (workmate_time) */
    int workmateTime;

    State(File dataFile) {
        this.dataFile = dataFile;
    }

    /** Drops everything and loads the data file again. */
    void reset() throws Exception {
        tables.clear();
        settings.clear();
        sessions.clear();
        expiredSessions.clear();
        accessTokens.clear();
        refreshTokens.clear();
        smsCodes.clear();
        tempTokens.clear();
        paid.clear();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String name = it.next();
            Object value = data.get(name);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (int i = 0; i < array.length(); i++)
                    rows.add(array.getJSONObject(i));
                tables.put(name, rows);
            } else if (value instanceof JSONObject) {
                settings.put(name, (JSONObject) value);
            }
        }
        for (JSONObject user : table("users"))
            prepareUser(user);
        workmateTime = seconds();
    }

    /** What the servers give each account besides the data file's fields. */
    void prepareUser(JSONObject user) throws JSONException {
        String uid = user.getString("uid");
        if (user.optString("username").isEmpty())
            user.put("username", user.optString("mobile"));
        user.put("rand_password", randomHex(8));
        user.put("user_secret", randomHex(16));
        user.put("rc_token", uid + ":" + randomHex(12));
    }

    // ---------------- tables ----------------

    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    public JSONObject setting(String name) {
        JSONObject setting = settings.get(name);
        return setting == null ? new JSONObject() : setting;
    }

    /** The first record whose field equals value (compared as text), or null. */
    public JSONObject find(String table, String field, String value) {
        if (value == null || value.isEmpty())
            return null;
        for (JSONObject row : table(table)) {
            if (value.equals(row.optString(field)))
                return row;
        }
        return null;
    }

    /** Adds a record; when it has no idField it gets the next free number. */
    public JSONObject insert(String table, String idField, JSONObject row) throws JSONException {
        if (row.optString(idField).isEmpty()) {
            long max = 0;
            for (JSONObject other : table(table)) {
                try {
                    max = Math.max(max, Long.parseLong(other.optString(idField)));
                } catch (NumberFormatException e) {
                }
            }
            row.put(idField, String.valueOf(max + 1));
        }
        table(table).add(row);
        return row;
    }

    /** The values of a record's array field as text (members, friends...). */
    public static List<String> list(JSONObject row, String field) {
        List<String> values = new ArrayList<String>();
        JSONArray array = row.optJSONArray(field);
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                values.add(array.optString(i));
        }
        return values;
    }

    // ---------------- accounts ----------------

    /** The account a login name stands for: mobile, username or usercode. */
    public JSONObject account(String name) {
        JSONObject user = find("users", "mobile", name);
        if (user == null)
            user = find("users", "username", name);
        if (user == null)
            user = find("users", "usercode", name);
        return user;
    }

    /** The password the user set, or the temporary one login handed out (rand_password). */
    public static boolean passwordMatches(JSONObject user, String password) {
        if (password == null || password.isEmpty())
            return false;
        return password.equals(user.optString("password")) || password.equals(user.optString("rand_password"));
    }

    public String newSession(String uid) {
        String token = randomHex(16);
        sessions.put(token, uid);
        return token;
    }

    /** The user of a valid session token, or null when the token is unknown or expired. */
    public JSONObject sessionUser(String token) {
        if (token == null || expiredSessions.contains(token))
            return null;
        return find("users", "uid", sessions.get(token));
    }

    /** The user of a valid OAuth access token, or null. */
    public JSONObject accessUser(String token) {
        return token == null ? null : find("users", "uid", accessTokens.get(token));
    }

    /** The nodes (companies, departments, teams) the user is a member of. */
    public List<JSONObject> nodesOf(String uid) {
        List<JSONObject> nodes = new ArrayList<JSONObject>();
        for (JSONObject node : table("nodes")) {
            if (list(node, "members").contains(uid))
                nodes.add(node);
        }
        return nodes;
    }

    // ---------------- values ----------------

    public String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++)
            sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(random.nextInt(10));
        return sb.toString();
    }

    public static int seconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Server time as the envelopes carry it: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A time as ISO 8601 UTC, e.g. for STS credentials. */
    public static String isoUtc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
