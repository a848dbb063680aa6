/*
 * Represents a user, a group or a contact entry with display and status fields. It can be built
 * from JSON, from explicit values, or from Ccpersion, OneUser and GUser objects. Each constructor
 * fills a different subset of fields and leaves the rest at Java defaults (null, 0, false), so
 * callers must not assume a field is set unless the constructor they used sets it. Instances move
 * between Android components as a Parcelable, and writeToParcel and the Parcel constructor share
 * one fixed field order.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 没有 任何多余信息的用户
 */
public class SimpleUser extends BaseManager implements Parcelable {
    /**
     * This is the identity isSame compares. Depending on the constructor, it comes from "uid",
     * from "linkManId", from an int uid turned into text, or from the caller's value.
     */
    protected String client_id; // user id
    protected String nickname; // 用户昵称
    protected String usercode; // 用户usercode
    protected String note_nickname; // 备注昵称
    protected String avatar; // 用户头像
    protected String avatar_large; // 用户大头像
    protected String role; // 用户角色
    /**
     * The JSON constructor fills this from the key "pinyin".
     */
    protected String charindex; // 拼音首字母
    protected String lng; // 经度
    protected String mobile; // 手机号
    protected String lat; // 纬度
    /**
     * Kept as a raw string from JSON or the caller; nothing here parses it as a number.
     */
    protected String distance;
    /**
     * Not written to the Parcel, so it is lost when an instance is unparcelled.
     */
    protected String sort; // 排序id
    /**
     * Not written to the Parcel either, so an unparcelled copy always starts with false.
     */
    protected boolean sel; // 是否选中
    protected boolean isgroup; // 是否是团队
    protected int workgroup_id; // 企业id
    protected int is_added; // 是否被添加
    protected int is_workmate; // 是否是同事
    protected int is_activated; // 是否被激活
    /**
     * The role constructor sets 2 for "admin" and 1 for "leader". Other constructors copy the
     * value from JSON or from the caller.
     */
    protected int admin_flag; // 是否是管理员 2 是管理员
    protected int leader_flag; // 是否是领导

    protected String job; // 工作 职位
    protected String company; // 工作 单位
    /**
     * Holds the JSON "city_name" value and is returned by getcity_name.
     */
    protected String back;
    protected String user_nickname;
    /**
     * No constructor except the Parcel one sets att_name or att_num. They are filled through their
     * setters and still carried through the Parcel.
     */
    protected String att_name;
    protected String att_num;
    protected String group_id;

    public SimpleUser() {
    }

    /**
     * Reads the user from a server JSON object through the inherited get and getInt helpers.
     * Several keys differ from the field names: "uid" fills client_id, "pinyin" fills charindex,
     * "corporation" fills company, and "city_name" fills back. role, sort, group_id, att_name and
     * att_num are not read here. A null object gives an all-default user.
     */
    public SimpleUser(JSONObject json) throws WrappedException {
        if (json == null) return;
        try {
            this.nickname = get(json, "nickname");
            this.avatar = get(json, "avatar");
            this.avatar_large = get(json, "avatar_large");
            this.client_id = get(json, "uid");
            this.lng = get(json, "lng");
            this.lat = get(json, "lat");
            this.charindex = get(json, "pinyin");
            this.distance = get(json, "distance");
            this.mobile = get(json, "mobile");
            this.usercode = get(json, "usercode");
            this.note_nickname = get(json, "note_nickname");
            this.workgroup_id = getInt(json, "workgroup_id");
            this.is_added = getInt(json, "is_added");
            this.is_workmate = getInt(json, "is_workmate");
            this.is_activated = getInt(json, "is_activated");
            this.admin_flag = getInt(json, "admin_flag");
            this.leader_flag = getInt(json, "leader_flag");
            this.job = get(json, "job");
            this.company = get(json, "corporation");
            this.back = get(json, "city_name");
            this.user_nickname = get(json, "user_nickname");
            log_i(toString());
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }

    // 联系人字段 linkMan / linkImage / linkManId
    public SimpleUser(JSONObject json, int flag) {
        // Reads only the three contact keys. A JSONException is caught inside, so fields read
        // before it keep their values, later ones stay null, and no exception reaches the caller.
        if (json == null) return;
        try {
            this.nickname = get(json, "linkMan");
            this.avatar = get(json, "linkImage");
            this.client_id = get(json, "linkManId");
        } catch (JSONException e) {
        }

    }

    // 用户
    public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile, String avatar, String avatar_large) {
        // is_activated is fixed at 1 here. The eight-argument form with the same leading
        // parameters takes it from the caller instead.
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = 1;
    }

    // 用户
    public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile, String avatar, String avatar_large, int is_activated) {
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
    }


    // 用户
    public SimpleUser(int uid, String usercode, String nickname, String mobile, String avatar, String avatar_large, int is_activated, int workgroup_id, String role, String note_nickname) {
        // uid arrives as an int and is stored as its decimal text; for example, 42 becomes "42",
        // so isSame compares it like any string id.
        this.client_id = String.valueOf(uid);
        this.usercode = usercode;
        this.nickname = nickname;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.workgroup_id = workgroup_id;
        this.role = role;
        this.note_nickname = note_nickname;
        // The flags are derived from role. "admin" gives admin_flag 2 and leader_flag 0. "leader"
        // gives leader_flag 1 and admin_flag 1. Any other role leaves both at 0. equals is called
        // on the literal, so a null role does not throw.
        if ("admin".equals(role))
            this.admin_flag = 2;
        else if ("leader".equals(role)) {
            this.leader_flag = 1;
            this.admin_flag = 1;
        }
    }

    // 用户
    public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile, String avatar, String avatar_large, int is_activated, String note_nickname) {
        // Same as the eight-argument user form plus note_nickname. role, the flags and
        // workgroup_id stay at their defaults.
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.note_nickname = note_nickname;
    }

    // 用户
    public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile, String avatar, String avatar_large, int is_activated, String note_nickname, String job, String company, String back) {
        // Adds job, company and back, the city name, to the nine-argument form.
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.note_nickname = note_nickname;
        this.job = job;
        this.company = company;
        this.back = back;

    }

    // 用户
    public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile, String avatar, String avatar_large, int is_activated, String note_nickname, String job, String company, int admin_flag, int leader_flag) {
        // Takes admin_flag and leader_flag as given instead of deriving them from a role string,
        // so role stays null.
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.note_nickname = note_nickname;
        this.job = job;
        this.company = company;
        this.admin_flag = admin_flag;
        this.leader_flag = leader_flag;
    }

    // 用户
    public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile, String avatar, String avatar_large, int is_activated, String note_nickname, String job, String company, int admin_flag, int leader_flag, String group_id) {
        // Same as the previous form plus group_id. It is the only value constructor that sets
        // group_id.
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.note_nickname = note_nickname;
        this.job = job;
        this.company = company;
        this.admin_flag = admin_flag;
        this.leader_flag = leader_flag;
        this.group_id = group_id;
    }

    // 群和企业群
    public SimpleUser(String client_id, String nickname, String avatar, boolean isgroup, int workgroup_id) {
        // Group form: isgroup comes from the caller, and only id, name, avatar and workgroup_id
        // are set, so is_activated stays 0.
        this.client_id = client_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.isgroup = isgroup;
        this.workgroup_id = workgroup_id;
    }

    // 群和企业群
    public SimpleUser(String client_id, String nickname, String avatar, boolean isgroup, int workgroup_id, int is_activated) {
        // Same group form with is_activated supplied by the caller.
        this.client_id = client_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.isgroup = isgroup;
        this.workgroup_id = workgroup_id;
        this.is_activated = is_activated;
    }

    // 群和企业群 带userCode
    public SimpleUser(String client_id, String nickname, String avatar, boolean isgroup, int workgroup_id, int is_activated, String usercode) {
        // Adds usercode to the group form.
        this.client_id = client_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.isgroup = isgroup;
        this.workgroup_id = workgroup_id;
        this.is_activated = is_activated;
        this.usercode = usercode;
    }


    /**
     * The first parameter is distance, not client_id. The parameter order differs from the field
     * order, so arguments must follow the order declared here.
     */
    public SimpleUser(String distance, String nickname, String avatar, String client_id, String lng, String lat, String sort, String charindex, String mobile, String usercode) {
        this.distance = distance;
        this.nickname = nickname;
        this.avatar = avatar;
        this.client_id = client_id;
        this.lng = lng;
        this.lat = lat;
        this.charindex = charindex;
        this.mobile = mobile;
        this.usercode = usercode;
    }

    /**
     * Leaves client_id null, so isSame must not be called on an instance built this way.
     */
    public SimpleUser(int workgroup_id, String usercode, String nickname, String avatar, String avatar_large) {
        this.workgroup_id = workgroup_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
    }

    // 用户
    public SimpleUser(Ccpersion user) {
        // Copies identity, names, avatars and activation from a Ccpersion, whose getId becomes
        // client_id.
        this.client_id = user.getId();
        this.usercode = user.getusercode();
        this.nickname = user.getNickname();
        this.avatar = user.getAvatar();
        this.avatar_large = user.getAvatar_large();
        this.is_activated = user.getis_activated();
    }

    /**
     * Sets the fields of the seven-value user form except charindex and mobile, with is_activated
     * taken from the caller.
     */
    public SimpleUser(String client_id, String usercode, String nickname, String avatar, String avatar_large, int is_activated) {
        this.client_id = client_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.usercode = usercode;
    }

    // 用户
    public SimpleUser(OneUser user) {
        // Copies from a OneUser using getUid. is_activated is not copied and stays 0.
        this.client_id = user.getUid();
        this.usercode = user.getusercode();
        this.nickname = user.getNickname();
        this.avatar = user.getAvatar();
        this.avatar_large = user.getAvatar_large();
    }

    // 用户 GUser
    public SimpleUser(GUser user) {
        // The avatar fields are mapped with a shift: GUser.avatar_thumb fills avatar and
        // GUser.avatar fills avatar_large. The int uid is stored as text.
        this.client_id = String.valueOf(user.uid);
        this.nickname = user.nickname;
        this.avatar = user.avatar_thumb;
        this.avatar_large = user.avatar;
        this.is_activated = user.is_activated;
    }

    /**
     * Minimal form: id, usercode and nickname only, with every flag at 0.
     */
    public SimpleUser(String client_id, String usercode, String nickname) {
        this.client_id = client_id;
        this.nickname = nickname;
        this.usercode = usercode;
    }

    public SimpleUser(String client_id, String usercode, String nickname, String avatar) {
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    /**
     * Thirteen-value form that also sets user_nickname and is_added. In the parameter list,
     * user_nickname comes before job and company.
     */
    public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile, String avatar, String avatar_large, int is_activated, String note_nickname, String user_nickname, String job, String company, int is_added) {
        this.client_id = client_id;
        this.usercode = usercode;
        this.nickname = nickname;
        this.charindex = charindex;
        this.mobile = mobile;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.is_activated = is_activated;
        this.note_nickname = note_nickname;
        this.user_nickname = user_nickname;
        this.job = job;
        this.company = company;
        this.is_added = is_added;
    }

    @Override
    public String toString() {
        return "User client_id=" + client_id + ", nickname=" + nickname + ", avatar="
                + avatar + ", lng=" + lng + ", lat=" + lat + ", pinyin=" + charindex
                + ", charindex= " + charindex + "]";
    }

    public String getCharindex() {
        return charindex;
    }

    public void setCharindex(String charindex) {
        this.charindex = charindex;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getDistance() {
        return distance;
    }

    public String getmobile() {
        return mobile;
    }

    public void setmobile(String mobile) {
        this.mobile = mobile;
    }

    public String getusercode() {
        return usercode;
    }

    public void setusercode(String usercode) {
        this.usercode = usercode;
    }

    public String getnote_nickname() {
        return note_nickname;
    }

    public void setnote_nickname(String note_nickname) {
        this.note_nickname = note_nickname;
    }


    public int getworkgroup_id() {
        return this.workgroup_id;
    }

    public boolean getisgroup() {
        return this.isgroup;
    }

    public int getis_added() {
        return this.is_added;
    }

    public void setis_added(int is_added) {
        this.is_added = is_added;
    }


    public int getis_workmate() {
        return this.is_workmate;
    }

    public int getis_activated() {
        return this.is_activated;
    }

    public int getadmin_flag() {
        return this.admin_flag;
    }

    public void setadmin_flag(int admin_flag) {
        this.admin_flag = admin_flag;
    }

    public int getLeader_flag() {
        return leader_flag;

    }

    public void setLeader_flag(int leader_flag) {
        this.leader_flag = leader_flag;
    }


    public String getjob() {
        return this.job;
    }

    public void setjob(String job) {
        this.job = job;
    }

    public String getcompany() {
        return this.company;
    }

    public void setcompany(String company) {
        this.company = company;
    }

    /**
     * Returns back, which holds the JSON city_name value.
     */
    public String getcity_name() {
        return this.back;
    }

    public void setback(String back) {
        this.back = back;
    }

    public void setuser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getuser_nickname() {
        return this.user_nickname;
    }


    public String getAtt_name() {
        return att_name;
    }

    public void setAtt_name(String att_name) {
        this.att_name = att_name;
    }

    public String getAtt_num() {
        return att_num;
    }

    public void setAtt_num(String att_num) {
        this.att_num = att_num;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return this.role;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    /**
     * Compares by client_id alone and ignores every other field. It throws NullPointerException if
     * this instance's client_id is null, and also if s is null, because getClient_id is called on
     * it.
     */
    public boolean isSame(SimpleUser s) {
        return client_id.equals(s.getClient_id());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twenty-six values in a fixed order: ten strings, isgroup as one byte, four ints,
        // note_nickname, two ints, then eight strings. sel and sort are not written. Any change
        // here must be mirrored at the same position in the Parcel constructor, or every later
        // field is read into the wrong slot.
        dest.writeString(this.client_id);
        dest.writeString(this.usercode);
        dest.writeString(this.nickname);
        dest.writeString(this.charindex);
        dest.writeString(this.mobile);
        dest.writeString(this.avatar);
        dest.writeString(this.avatar_large);
        dest.writeString(this.lng);
        dest.writeString(this.lat);
        dest.writeString(this.distance);
        // isgroup is stored as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isgroup ? (byte) 1 : (byte) 0);
        dest.writeInt(this.workgroup_id);
        dest.writeInt(this.is_added);
        dest.writeInt(this.is_workmate);
        dest.writeInt(this.is_activated);
        dest.writeString(this.note_nickname);
        dest.writeInt(this.admin_flag);
        dest.writeInt(this.leader_flag);
        dest.writeString(this.job);
        dest.writeString(this.company);
        dest.writeString(this.back);
        dest.writeString(this.user_nickname);
        dest.writeString(this.att_name);
        dest.writeString(this.att_num);
        dest.writeString(this.group_id);
        dest.writeString(this.role);
    }

    /**
     * Reads in exactly writeToParcel's order. It is protected, so a subclass's Parcel constructor
     * can call it first and then read its own extra values after these.
     */
    protected SimpleUser(Parcel in) {
        this.client_id = in.readString();
        this.usercode = in.readString();
        this.nickname = in.readString();
        this.charindex = in.readString();
        this.mobile = in.readString();
        this.avatar = in.readString();
        this.avatar_large = in.readString();
        this.lng = in.readString();
        this.lat = in.readString();
        this.distance = in.readString();
        this.isgroup = in.readByte() != 0;
        this.workgroup_id = in.readInt();
        this.is_added = in.readInt();
        this.is_workmate = in.readInt();
        this.is_activated = in.readInt();
        this.note_nickname = in.readString();
        this.admin_flag = in.readInt();
        this.leader_flag = in.readInt();
        this.job = in.readString();
        this.company = in.readString();
        this.back = in.readString();
        this.user_nickname = in.readString();
        this.att_name = in.readString();
        this.att_num = in.readString();
        this.group_id = in.readString();
        this.role = in.readString();
    }

    /**
     * The framework looks up CREATOR to rebuild instances, and it always produces the base
     * SimpleUser type.
     */
    public static final Creator<SimpleUser> CREATOR = new Creator<SimpleUser>() {
        @Override
        public SimpleUser createFromParcel(Parcel source) {
            return new SimpleUser(source);
        }

        @Override
        public SimpleUser[] newArray(int size) {
            return new SimpleUser[size];
        }
    };
}
