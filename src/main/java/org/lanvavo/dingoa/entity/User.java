/*
 * Reads the login and register responses into one account object that can also be parceled.
 * Several JSON keys differ from the field names (uid, avatar_large, job, corporation), so a new
 * field needs its key checked in the constructor. The setters change nickname, avatar, avatarbig,
 * userjob, company and token in place; the other values change only when a new response is read.
 * Any change to the field list must be made in writeToParcel and in the Parcel constructor at the
 * same position, or the values read back shift into the wrong fields.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 登录用户: the account returned by the login and register calls (login, login_qq, login_weixin,
 * reg_sms, reg_qq, reg_weixin). Kept by the application as the current user and travels as a
 * Parcelable in the selection broadcasts.
 */
public class User extends BaseManager implements Parcelable {
	private String id; // 用户id
	private String username; // 登录账号
	private String nickname; // 昵称
	private String usercode; // 叮叮号
	private String mobile; // 手机号
	private String avatar; // 头像
	private String avatarbig; // 大头像
	private String userjob; // 职位
	private String company; // 单位
	private String teamname; // 当前团队名称
	private String teamid; // 当前团队id
	private String rand_password; // 短信/第三方登录后换取token用的临时密码
	private String user_secret; // 用户密钥
	private String token; // 会话token
	private String rc_token; // 融云token
	private String device_sn; // 服务器记录的设备号
	private String workmate_time; // 同事数据最后更新时间
	private int is_new_user; // 1 新用户

	/**
	 * Reads the login response. A null object leaves every field unset; any JSON error is
	 * rethrown wrapped.
	 */
	public User(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				// The server's key is uid, not id; getId returns this value.
				id = get(json, "uid");
				username = get(json, "username");
				nickname = get(json, "nickname");
				usercode = get(json, "usercode");
				mobile = get(json, "mobile");
				avatar = get(json, "avatar");
				// avatarbig, userjob and company are filled from avatar_large, job and
				// corporation, keys whose names do not match the fields.
				avatarbig = get(json, "avatar_large");
				userjob = get(json, "job");
				company = get(json, "corporation");
				teamname = get(json, "teamname");
				teamid = get(json, "teamid");
				rand_password = get(json, "rand_password");
				user_secret = get(json, "user_secret");
				token = get(json, "token");
				rc_token = get(json, "rc_token");
				device_sn = get(json, "device_sn");
				workmate_time = get(json, "workmate_time");
				// Read as an int so that isNewUser can compare it with 1.
				is_new_user = getInt(json, "is_new_user");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "User [id=" + id + ", username=" + username + ", nickname=" + nickname + "]";
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * Changes only this instance; copies already sent through a Parcel keep the old nickname.
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getusercode() {
		return usercode;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarbig() {
		return avatarbig;
	}

	public void setAvatarbig(String avatarbig) {
		this.avatarbig = avatarbig;
	}

	public String getUserjob() {
		return userjob;
	}

	public void setUserjob(String userjob) {
		this.userjob = userjob;
	}

	public String getcompany() {
		return company;
	}

	public void setcompany(String company) {
		this.company = company;
	}

	public String getTeamname() {
		return teamname;
	}

	public String getTeamid() {
		return teamid;
	}

	public String getRand_password() {
		return rand_password;
	}

	public String getUser_secret() {
		return user_secret;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Replaces the session token in this object only; rc_token and user_secret are left as they
	 * were.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getRc_token() {
		return rc_token;
	}

	public String getDevice_sn() {
		return device_sn;
	}

	public String getworkmate_time() {
		return workmate_time;
	}

	/**
	 * True only when the server marks the account with is_new_user 1.
	 */
	public boolean isNewUser() {
		// Any other value gives false: for example 2, or 0, which is also the value when the
		// constructor got a null object.
		return is_new_user == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the parcel format; the Parcel constructor reads the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(username);
		dest.writeString(nickname);
		dest.writeString(usercode);
		dest.writeString(mobile);
		dest.writeString(avatar);
		dest.writeString(avatarbig);
		dest.writeString(userjob);
		dest.writeString(company);
		dest.writeString(teamname);
		dest.writeString(teamid);
		dest.writeString(rand_password);
		dest.writeString(user_secret);
		dest.writeString(token);
		dest.writeString(rc_token);
		dest.writeString(device_sn);
		dest.writeString(workmate_time);
		// The only int in the format, written last; it must also stay last in the constructor
		// below.
		dest.writeInt(is_new_user);
	}

	/**
	 * Reads back in writeToParcel's order: seventeen strings, then is_new_user as an int.
	 */
	protected User(Parcel in) {
		id = in.readString();
		username = in.readString();
		nickname = in.readString();
		usercode = in.readString();
		mobile = in.readString();
		avatar = in.readString();
		avatarbig = in.readString();
		userjob = in.readString();
		company = in.readString();
		teamname = in.readString();
		teamid = in.readString();
		rand_password = in.readString();
		user_secret = in.readString();
		token = in.readString();
		rc_token = in.readString();
		device_sn = in.readString();
		workmate_time = in.readString();
		is_new_user = in.readInt();
	}

	/**
	 * Android calls createFromParcel to rebuild each User, which runs the Parcel constructor, and
	 * calls newArray when a typed array of users is unparceled.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
