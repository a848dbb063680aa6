/*
 * Describes one work-circle group, which by group_type is a user-created group, a company
 * department or a company, and carries it between server JSON, explicit values and Android
 * Parcels. The JSON constructor accepts two response layouts and maps both onto the same fields,
 * turning the second layout's text type into the numeric group_type. group_type then drives
 * getRealCompany_id, while getShort_nameOrNick_name picks the name to show. writeToParcel and the
 * Parcel constructor must list fields in the same order, and CREATOR relies on that pairing.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 描述 工作圈组群
 */
public class Group extends BaseManager implements Parcelable {
	/**
	 * Only set through its setter; no constructor fills it and it is not written to a Parcel.
	 */
	private String company_name;

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	/**
	 * Rebuilds groups through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<Group> CREATOR = new Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};
	protected String nickname;
	protected String group_id;
	protected String group_usercode;
	protected String group_avatar;
	protected String group_avatar_large;
	protected String lng;// 经度
	protected String lat;// 纬度
	protected String location;// 位置
	protected String pinyin;
	/**
	 * back1 and back2 are filled from the JSON keys uid and easemob_groupid in both layouts;
	 * geteasemob_groupid returns back2.
	 */
	protected String back1;
	protected String back2;
	protected String notice_title;
	protected String task_num;
	protected String add_workmate_uids;
	protected String phone_usernames;
	protected String is_create_avatar;
	protected int is_added; // 是否已添加该公司
	protected int group_type;// 0 组群创建，1公司部门，2公司创建
	private String short_name;// 群短名称
	private String parent_id;// 上级组群id
	private String company_id;// 公司组群id
	private int order_num;// 排序号
	private String sort_time;
	/**
	 * created_at and add_at come from the second JSON layout or the constructor that takes them;
	 * avatar_updated_at comes only from that layout or its setter.
	 */
	private String created_at;
	private String add_at;
	private String avatar_updated_at;

	public String getAdd_at() {
		return add_at;
	}

	public void setAdd_at(String add_at) {
		this.add_at = add_at;
	}

	// 是否认证
	protected int is_verified;

	// 部门信息
	protected int admin_flag;// 是否管理员
	protected String group_scale;// 组群规模
	protected String industry_name;// 行业类型
	protected int member_status;// 用户加入组群状态

	/**
	 * Presence of the group_name key selects the first layout, otherwise the second is read. A
	 * null object leaves strings null and ints 0, and a JSONException from any read is rethrown
	 * wrapped in WrappedException.
	 */
	public Group(JSONObject o) throws WrappedException {
		try {
			if (o != null) {
				if (o.has("group_name")) {
					// First layout: keys such as group_code, group_pinyin and order_num map
					// directly; created_at, add_at and avatar_updated_at are not read here and
					// stay null.
					this.nickname = get(o, "group_name");
					this.group_id = get(o, "id");
					this.group_usercode = get(o, "group_code");
					this.group_avatar = get(o, "group_avatar");
					this.group_avatar_large = get(o, "group_avatar_large");
					this.lng = get(o, "lng");
					this.lat = get(o, "lat");
					this.location = get(o, "location");
					this.pinyin = get(o, "group_pinyin");
					this.back1 = get(o, "uid");
					this.back2 = get(o, "easemob_groupid");
					this.notice_title = get(o, "notice_title");
					this.task_num = get(o, "task_num");
					this.add_workmate_uids = get(o, "add_workmate_uids");
					this.phone_usernames = get(o, "phone_usernames");
					this.is_added = getInt(o, "is_added");
					this.is_create_avatar = get(o, "is_create_avatar");
					this.group_type = getInt(o, "group_type");
					this.short_name = get(o, "short_name");
					this.parent_id = get(o, "parent_id");
					this.company_id = get(o, "company_id");
					this.order_num = getInt(o, "order_num");
					this.admin_flag = getInt(o, "admin_flag");
					this.member_status = getInt(o, "member_status");
					this.is_verified = getInt(o, "is_verified");
					this.group_scale = get(o, "group_scale");
					this.industry_name = get(o, "industry_name");
				} else {
					// Second layout names the same data differently: fullname, code, avatar_thumb
					// for the small avatar, avatar for the large one, pinyin, shortname, sorting
					// and industry.
					this.nickname = get(o, "fullname");
					this.group_id = get(o, "id");
					// code is read as an int and turned into text, e.g. 2048 becomes "2048".
					this.group_usercode = String.valueOf(getInt(o, "code"));
					this.group_avatar = get(o, "avatar_thumb");
					this.group_avatar_large = get(o, "avatar");
					this.lng = get(o, "lng");
					this.lat = get(o, "lat");
					this.location = get(o, "location");
					this.pinyin = get(o, "pinyin");
					this.back1 = get(o, "uid");
					this.back2 = get(o, "easemob_groupid");
					this.notice_title = get(o, "notice_title");
					this.task_num = get(o, "task_num");
					this.add_workmate_uids = get(o, "add_workmate_uids");
					this.phone_usernames = get(o, "phone_usernames");
					this.is_added = getInt(o, "is_added");
					this.is_create_avatar = get(o, "is_create_avatar");
					// Maps the text type onto group_type: "company" gives 2, "department" gives 1,
					// and any other value, null included, gives 0.
					String typeStr = get(o, "type");
					if ("company".equals(typeStr)) {
						this.group_type = 2;
					} else if ("department".equals(typeStr)) {
						this.group_type = 1;
					} else {
						this.group_type = 0;
					}
					this.short_name = get(o, "shortname");
					this.parent_id = get(o, "parent_id");
					this.company_id = get(o, "company_id");
					this.order_num = getInt(o, "sorting");
					this.admin_flag = getInt(o, "admin_flag");
					this.member_status = getInt(o, "member_status");
					this.is_verified = getInt(o, "is_verified");
					this.group_scale = get(o, "group_scale");
					this.industry_name = get(o, "industry");
					this.created_at = get(o, "created_at");
					this.add_at = get(o, "joined_at");
					this.avatar_updated_at = get(o, "avatar_updated_at");
				}
				// Logs group_id and nickname through toString.
				log_i(toString());
			}
		} catch (JSONException err) {
			throw new WrappedException(err);
		}
	}

	/**
	 * Fills identity, avatar, location and back fields only; ints stay 0, so group_type is 0 and
	 * getRealCompany_id returns the still-null company_id.
	 */
	public Group(String group_id, String nickname, String group_usercode, String pinyin, String group_avatar,
			String group_avatar_large, String lng, String lat, String location, String back1, String back2) {
		super();
		this.group_id = group_id;
		this.nickname = nickname;
		this.group_usercode = group_usercode;
		this.pinyin = pinyin;
		this.group_avatar = group_avatar;
		this.group_avatar_large = group_avatar_large;
		this.lng = lng;
		this.lat = lat;
		this.location = location;
		this.back1 = back1;
		this.back2 = back2;
	}

	/**
	 * Adds hierarchy and membership values to the eleven basic ones; admin_flag, is_verified and
	 * is_added stay 0.
	 */
	public Group(String group_id, String nickname, String group_usercode, String pinyin, String group_avatar,
			String group_avatar_large, String lng, String lat, String location, String back1, String back2,
			int group_type, String short_name, String parent_id, String company_id, int order_num, int member_status,
			String group_scale) {
		super();
		this.group_id = group_id;
		this.nickname = nickname;
		this.group_usercode = group_usercode;
		this.pinyin = pinyin;
		this.group_avatar = group_avatar;
		this.group_avatar_large = group_avatar_large;
		this.lng = lng;
		this.lat = lat;
		this.location = location;
		this.back1 = back1;
		this.back2 = back2;
		this.group_type = group_type;
		this.short_name = short_name;
		this.parent_id = parent_id;
		this.company_id = company_id;
		this.order_num = order_num;
		this.member_status = member_status;
		this.group_scale = group_scale;
	}

	/**
	 * type and sort are stored as group_type and order_num; back1 and back2 are not among its
	 * parameters and stay null.
	 */
	public Group(String group_id, String nickname, String group_usercode, String pinyin, String group_avatar,
			String group_avatar_large, String lng, String lat, String location, int type, String short_name,
			String parent_id, String created_at, String add_at, int sort, String industry, String company_id,
			String sort_time) {
		super();
		this.group_id = group_id;
		this.nickname = nickname;
		this.group_usercode = group_usercode;
		this.pinyin = pinyin;
		this.group_avatar = group_avatar;
		this.group_avatar_large = group_avatar_large;
		this.lng = lng;
		this.lat = lat;
		this.location = location;
		this.created_at = created_at;
		this.add_at = add_at;
		this.group_type = type;
		this.short_name = short_name;
		this.parent_id = parent_id;
		this.order_num = sort;
		this.industry_name = industry;
		this.company_id = company_id;
	}

	/**
	 * Every field not passed here keeps its default, null for strings and 0 for ints.
	 */
	public Group(String group_id, String nickname, String group_usercode, String group_avatar, String short_name,
			int group_type) {
		super();
		this.group_id = group_id;
		this.nickname = nickname;
		this.group_usercode = group_usercode;
		this.group_avatar = group_avatar;
		this.short_name = short_name;
		this.group_type = group_type;
	}

	@Override
	public String toString() {
		return "Group group_id=" + group_id + ", nickname=" + nickname + "]";
	}

	/**
	 * Returns the same pinyin value as getPinyin.
	 */
	public String getCharindex() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getGroup_usercode() {
		return group_usercode;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setgroup_avatar(String group_avatar) {
		this.group_avatar = group_avatar;
	}

	public void setgroup_avatar_large(String group_avatar_large) {
		this.group_avatar_large = group_avatar_large;
	}

	public String getNickname() {
		return nickname;
	}

	public String getgroup_avatar() {
		return group_avatar;
	}

	public String getgroup_avatar_large() {
		return group_avatar_large;
	}

	public String getlng() {
		return lng;
	}

	public String getlat() {
		return lat;
	}

	public String getlocation() {
		return location;
	}

	public void setlat(String lat) {
		this.lat = lat;
	}

	public void setlng(String lng) {
		this.lng = lng;
	}

	public void setlocation(String location) {
		this.location = location;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getback1() {
		return back1;
	}

	public String getback2() {
		return back2;
	}

	/**
	 * Same value as getback2.
	 */
	public String geteasemob_groupid() {
		return back2;
	}

	public String getnotice_title() {
		return notice_title;
	}

	public String gettask_num() {
		return task_num;
	}

	public String getadd_workmate_uids() {
		return add_workmate_uids;
	}

	public String getphone_usernames() {
		return phone_usernames;
	}

	public int getis_added() {
		return is_added;
	}

	public String getIs_create_avatar() {
		return is_create_avatar;
	}

	public String getCompany_id() {
		return company_id;
	}

	/**
	 * For group_type 2 the group's own id is returned, for any other type company_id. E.g. a
	 * company with group_id "15" gives "15", and a department whose company_id is "15" also gives
	 * "15".
	 */
	public String getRealCompany_id() {
		return group_type == 2 ? group_id : company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public int getOrder_num() {
		return order_num;
	}

	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getShort_name() {
		return short_name;
	}

	public String getShort_nameOrNick_name() {
		// Falls back to nickname when short_name is null or empty, e.g. short_name "" with
		// nickname "Sales" returns "Sales"; a null nickname can still come back.
		return short_name == null || short_name.isEmpty() ? nickname : short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public int getGroup_type() {
		return group_type;
	}

	public void setGroup_type(int group_type) {
		this.group_type = group_type;
	}

	public void setIs_create_avatar(String isCreateAvatar) {
		this.is_create_avatar = isCreateAvatar;
	}

	public int getIs_verified() {
		return is_verified;
	}

	public void setIs_verified(int is_verified) {
		this.is_verified = is_verified;
	}

	public int getAdmin_flag() {
		return admin_flag;
	}

	public void setAdmin_flag(int admin_flag) {
		this.admin_flag = admin_flag;
	}

	public String getGroup_scale() {
		return group_scale;
	}

	public void setGroup_scale(String group_scale) {
		this.group_scale = group_scale;
	}

	public String getIndustry_name() {
		return industry_name;
	}

	public void setIndustry_name(String industry_name) {
		this.industry_name = industry_name;
	}

	public int getMember_status() {
		return member_status;
	}

	public void setMember_status(int member_status) {
		this.member_status = member_status;
	}

	public String getSort_time() {
		return sort_time;
	}

	public void setSort_time(String sort_time) {
		this.sort_time = sort_time;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getGroup_avatar() {
		return group_avatar;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getAvatar_updated_at() {
		return avatar_updated_at;
	}

	public void setAvatar_updated_at(String avatar_updated_at) {
		this.avatar_updated_at = avatar_updated_at;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor field by field; company_name, sort_time,
		// created_at, add_at and avatar_updated_at are not written, so they are null in a copy
		// rebuilt from a Parcel.
		dest.writeString(this.nickname);
		dest.writeString(this.group_id);
		dest.writeString(this.group_usercode);
		dest.writeString(this.group_avatar);
		dest.writeString(this.group_avatar_large);
		dest.writeString(this.lng);
		dest.writeString(this.lat);
		dest.writeString(this.location);
		dest.writeString(this.pinyin);
		dest.writeString(this.back1);
		dest.writeString(this.back2);
		dest.writeString(this.notice_title);
		dest.writeString(this.task_num);
		dest.writeString(this.add_workmate_uids);
		dest.writeString(this.phone_usernames);
		dest.writeInt(this.is_added);
		dest.writeString(this.is_create_avatar);
		dest.writeInt(this.group_type);
		dest.writeString(this.short_name);
		dest.writeString(this.parent_id);
		dest.writeString(this.company_id);
		dest.writeInt(this.order_num);
		dest.writeInt(this.is_verified);
		dest.writeInt(this.admin_flag);
		dest.writeString(this.group_scale);
		dest.writeString(this.industry_name);
		dest.writeInt(this.member_status);
	}

	protected Group(Parcel in) {
		// Reads in writeToParcel's order; changing one side without the other shifts every later
		// value.
		this.nickname = in.readString();
		this.group_id = in.readString();
		this.group_usercode = in.readString();
		this.group_avatar = in.readString();
		this.group_avatar_large = in.readString();
		this.lng = in.readString();
		this.lat = in.readString();
		this.location = in.readString();
		this.pinyin = in.readString();
		this.back1 = in.readString();
		this.back2 = in.readString();
		this.notice_title = in.readString();
		this.task_num = in.readString();
		this.add_workmate_uids = in.readString();
		this.phone_usernames = in.readString();
		this.is_added = in.readInt();
		this.is_create_avatar = in.readString();
		this.group_type = in.readInt();
		this.short_name = in.readString();
		this.parent_id = in.readString();
		this.company_id = in.readString();
		this.order_num = in.readInt();
		this.is_verified = in.readInt();
		this.admin_flag = in.readInt();
		this.group_scale = in.readString();
		this.industry_name = in.readString();
		this.member_status = in.readInt();
	}
}
