/*
 * Turns a JSON object into disk usage records: one personal entry and lists of company and team
 * entries, each built by its nested class from one JSON object. Each key is read only when it is
 * present, not JSON null, and its text passes the inherited isNull check. Absent keys leave
 * company and team as empty lists and personal as null. Any JSONException, such as a key holding
 * the wrong kind of value, is rethrown as a WrappedException. String fields come from the
 * inherited get helper, and their getters return an empty string for null. Numeric fields stay
 * zero when their key is missing or null.
 */
package org.lanvavo.dingoa.ding_cloud_disk.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class DingDiskList extends BaseManager {

    /**
     * Stays null when the "personal" key is absent or null, so callers of getPersonal must handle
     * null.
     */
    private PersonalBean personal;
    /**
     * Starts as an empty list, so getCompany and getTeam return an empty list rather than null
     * unless a setter passes null.
     */
    private ArrayList<DiskListBean> company = new ArrayList<DiskListBean>();
    private ArrayList<DiskListBean> team = new ArrayList<DiskListBean>();

    public PersonalBean getPersonal() {
        return personal;
    }

    public void setPersonal(PersonalBean personal) {
        this.personal = personal;
    }

    public ArrayList<DiskListBean> getCompany() {
        return company;
    }

    public void setCompany(ArrayList<DiskListBean> company) {
        this.company = company;
    }

    public ArrayList<DiskListBean> getTeam() {
        return team;
    }

    public void setTeam(ArrayList<DiskListBean> team) {
        this.team = team;
    }

    public DingDiskList(JSONObject json) throws WrappedException {
        // A null input leaves both lists empty and personal null, with no exception.
        if (null == json)
            return;
        try {
            // getString on an array value gives its JSON text, which must pass the inherited
            // isNull check before the value is read as an array.
            if (json.isNull("company") == false && !isNull(json.getString("company"))) {
                // If "company" holds a string or object instead of an array, getJSONArray throws
                // JSONException, which ends up as a WrappedException.
                JSONArray companyJson = json.getJSONArray("company");
                int length = companyJson.length();
                for (int i = 0; i < length; i++) {
                    // Each element must itself be a JSON object, or getJSONObject throws.
                    JSONObject jsonObject = companyJson.getJSONObject(i);
                    company.add(new DiskListBean(jsonObject));
                }
            }
            // Team entries follow the same rules as company entries and use the same DiskListBean
            // type.
            if (json.isNull("team") == false && !isNull(json.getString("team"))) {
                JSONArray teamJson = json.getJSONArray("team");
                int length = teamJson.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = teamJson.getJSONObject(i);
                    team.add(new DiskListBean(jsonObject));
                }
            }
            // Unlike the other two keys, "personal" is a single object rather than an array.
            if (json.isNull("personal") == false && !isNull(json.getString("personal"))) {
                JSONObject personalJson = json.getJSONObject("personal");
                personal = new PersonalBean(personalJson);
            }

        } catch (JSONException e) {
            // Wraps the parse error so callers handle one checked exception type for all three
            // keys.
            throw new WrappedException(e);
        }
    }

    /**
     * The user's own disk: the same usage numbers as DiskListBean but without an id, name or
     * access fields.
     */
    public static class PersonalBean extends BaseManager {
        private String expiration;//过期时间
        private String group_type;//组类型
        private String end_date;//群结束日期
        /**
         * capacity, frozen and used are long counts that stay 0 when their key is missing or null.
         * The code does not give their unit.
         */
        private long capacity; //总共容量
        private long frozen; //冻结
        private long used; //已使用

        public PersonalBean(JSONObject json) throws WrappedException {
            if (null == json)
                return;
            try {
                expiration = get(json, "expiration");
                group_type = get(json, "group_type");
                end_date = get(json, "end_date");
                // The isNull guard keeps the default 0. A present value that cannot be read as a
                // number makes getLong throw JSONException.
                if (json.isNull("capacity") == false) {
                    capacity = json.getLong("capacity");
                }
                if (json.isNull("frozen") == false) {
                    frozen = json.getLong("frozen");
                }
                if (json.isNull("used") == false) {
                    used = json.getLong("used");
                }
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }

        public long getCapacity() {
            return capacity;
        }

        public void setCapacity(long capacity) {
            this.capacity = capacity;
        }

        public String getExpiration() {
            // The string getters never return null, so callers can use the result directly. The
            // setters still store null as given.
            return expiration == null ? "" : expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }

        public String getGroup_type() {
            return group_type == null ? "" : group_type;
        }

        public void setGroup_type(String group_type) {
            this.group_type = group_type;
        }

        public String getEnd_date() {
            return end_date == null ? "" : end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public long getFrozen() {
            return frozen;
        }

        public void setFrozen(long frozen) {
            this.frozen = frozen;
        }

        public long getUsed() {
            return used;
        }

        public void setUsed(long used) {
            this.used = used;
        }
    }

    /**
     * One company or team disk: its id and name, the user's admin flag and access, and its usage
     * numbers.
     */
    public static class DiskListBean extends BaseManager {
        private String id; //组ID
        private String group_name;//组名称
        private String group_type;//组类型
        private String admin_flag;//管理员权限
        private String authority;//权限
        private String end_date;//群结束日期
        private String expiration;                           //过期时间
        private long capacity;
        private long frozen;
        private long used;

        public String getId() {
            return id == null ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGroup_name() {
            return group_name == null ? "" : group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_type() {
            return group_type == null ? "" : group_type;
        }

        public void setGroup_type(String group_type) {
            this.group_type = group_type;
        }

        public String getAdmin_flag() {
            return admin_flag == null ? "" : admin_flag;
        }

        public void setAdmin_flag(String admin_flag) {
            this.admin_flag = admin_flag;
        }

        public long getCapacity() {
            return capacity;
        }

        public void setCapacity(long capacity) {
            this.capacity = capacity;
        }

        public String getAuthority() {
            return authority == null ? "" : authority;
        }

        public void setAuthority(String authority) {
            this.authority = authority;
        }

        public String getEnd_date() {
            return end_date == null ? "" : end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public String getExpiration() {
            return expiration == null ? "" : expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }

        public long getFrozen() {
            return frozen;
        }

        public void setFrozen(long frozen) {
            this.frozen = frozen;
        }

        public long getUsed() {
            return used;
        }

        public void setUsed(long used) {
            this.used = used;
        }

        /**
         * Follows the same null-safe pattern as PersonalBean. A null input leaves every field null
         * or 0, and the getters then return "" or 0.
         */
        public DiskListBean(JSONObject json) throws WrappedException {
            if (null == json)
                return;
            try {
                id = get(json, "id");
                group_name = get(json, "group_name");
                group_type = get(json, "group_type");
                admin_flag = get(json, "admin_flag");
                expiration = get(json, "expiration");
                authority = get(json, "authority");
                end_date = get(json, "end_date");
                // The numeric fields read the same way as in PersonalBean: missing or null keeps
                // 0, and a non-numeric value throws.
                if (json.isNull("capacity") == false) {
                    capacity = json.getLong("capacity");
                }
                if (json.isNull("frozen") == false) {
                    frozen = json.getLong("frozen");
                }
                if (json.isNull("used") == false) {
                    used = json.getLong("used");
                }
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

}
