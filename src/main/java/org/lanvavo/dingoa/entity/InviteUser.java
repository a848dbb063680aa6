/*
 * Represents a user entry parsed from JSON, with string fields for identity, contact details,
 * workgroup, pinyin, activation state and avatars, plus a mutable public int sortid. The JSON
 * constructor fills all fields and logs a summary, while the five-argument constructor fills only
 * uid, nickname, mobile, workgroup_id and group_name. Instances cross Android component boundaries
 * as Parcelables, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;
import xtom.frame.BaseManager;

public class InviteUser extends BaseManager implements Parcelable {
	private String uid;
	private String nickname;
	private String mobile;
    private String user_nickname;
	private String usercode;
	private String city_name;
    private String workgroup_id;
    private String group_name;
    private String is_workmate;
    /**
     * Public and mutable, so callers can change it after construction; the JSON constructor sets
     * it to 0, and its value survives parceling.
     */
    public int sortid ;
    private String pinyin;
    private String is_activated;//账户状态
    private String avatar;
    private String avatar_large;

	/**
	 * A null json leaves every field null and sortid at 0. Each value is read under a key with the
	 * same name as its field. A JSONException from any read is rethrown as WrappedException, so no
	 * half-filled object is returned.
	 */
	public InviteUser(JSONObject json) throws WrappedException{
		if (null != json){
			try {
                uid = get(json, "uid");
                nickname = get(json, "nickname");
                mobile = get(json, "mobile");
                workgroup_id=get(json,"workgroup_id");
                group_name=get(json,"group_name");
                is_workmate=get(json,"is_workmate");
                pinyin=get(json,"pinyin");
                is_activated=get(json,"is_activated");
                avatar=get(json,"avatar");
                avatar_large=get(json,"avatar_large");
                user_nickname = get(json, "user_nickname");
                usercode = get(json,"usercode");
                city_name = get(json,"city_name");
                sortid=0;
				log_i(this.toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	   
	}

	/**
	 * Leaves user_nickname, usercode, city_name, is_workmate, pinyin, is_activated, avatar and
	 * avatar_large null, so their getters return null on objects built this way.
	 */
	public InviteUser(String uid, String nickname, String mobile,
					  String workgroup_id, String group_name) {
		super();
		this.uid = uid;
		this.nickname = nickname;
		this.mobile = mobile;
        this.workgroup_id=workgroup_id;
        this.group_name=group_name;
	}
	@Override
	public String toString() {
		return "InviteUser [uid=" + uid + ", nickname=" + nickname + "]";
	}
	public String getuid(){
		return uid;
	}
	public String getnickname(){
		return nickname;
	}
	public String getmobile(){
		return mobile;
	}
    public String getworkgroup_id() {return workgroup_id;}
    public String getgroup_name(){return group_name;}
    public String getis_workmate(){return is_workmate;}
    public String getpinyin(){return pinyin;}
    public String getis_activated(){return is_activated;};
    public String getavatar(){return avatar;}
    public String getavatar_large(){return avatar_large;}
    public String getuser_nickname(){return user_nickname;}
    public String getusercode(){return usercode;}
    public String getcity_name(){return city_name;}

    @Override
    public int describeContents() {
        return 0;
    }

	

    /**
     * Writes thirteen strings and then sortid. The Parcel constructor reads them back in exactly
     * this order, so a new field must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(mobile);
        dest.writeString(user_nickname);
        dest.writeString(usercode);
        dest.writeString(city_name);
        dest.writeString(workgroup_id);
        dest.writeString(group_name);
        dest.writeString(is_workmate);
        dest.writeString(pinyin);
        dest.writeString(is_activated);
        dest.writeString(avatar);
        dest.writeString(avatar_large);
        dest.writeInt(sortid);
    }

    /**
     * Mirrors writeToParcel field for field; a null string written on one side comes back as null
     * here.
     */
    protected InviteUser(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        mobile = in.readString();
        user_nickname = in.readString();
        usercode = in.readString();
        city_name = in.readString();
        workgroup_id = in.readString();
        group_name = in.readString();
        is_workmate = in.readString();
        pinyin = in.readString();
        is_activated = in.readString();
        avatar = in.readString();
        avatar_large = in.readString();
        sortid = in.readInt();
    }

    public static final Creator<InviteUser> CREATOR = new Creator<InviteUser>() {
        @Override
        public InviteUser createFromParcel(Parcel in) {
            return new InviteUser(in);
        }

        @Override
        public InviteUser[] newArray(int size) {
            return new InviteUser[size];
        }
    };
}
