/*
 * Holds a user profile that is parsed from JSON or built directly, and can be passed between
 * Android components as a Parcelable. The JSON constructor may swap the nickname for a masked
 * mobile number. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class Ccpersion extends BaseManager implements Parcelable{
	private String id;	//用户id
	private String usercode;
	private String avatar;	
	private String avatar_large;
	private String nickname;//昵称
    private int is_activated;
	
	public Ccpersion(JSONObject items) throws WrappedException{
		if(items!=null){
			try{
				id = get(items,"uid");
				usercode = get(items,"usercode");
				avatar = get(items,"avatar");
				avatar_large = get(items,"avatar_large");
				nickname = get(items,"nickname");
                is_activated = getInt(items,"is_activated");
                // When is_activated equals 100, the nickname is replaced by the mobile field. An
                // 11-character value is masked, e.g. 12345678901 becomes 123 + **** + 8901 =
                // 123****8901, while null or any other length passes through unchanged.
                if(is_activated ==100)
                {
                    nickname = get(items,"mobile");
                    if(nickname != null  && nickname.length() == 11 )
                        nickname = nickname.subSequence(0,3) + "****" + nickname.substring(7);
                }
			}catch(JSONException e){
				throw new WrappedException(e);
			}
		}
	}
	
	/**
	 * Direct construction leaves is_activated at 0, so the masking rule never applies to objects
	 * built here.
	 */
	public Ccpersion(String id,String usercode,String avatar,String avatar_large,String nickname){
		this.id = id;
		this.usercode = usercode;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.nickname = nickname;
	}
	
	/**
	 * Must read the same types in the same order that writeToParcel writes them; changing one side
	 * alone shifts every later field.
	 */
	protected Ccpersion(Parcel in) {
        id = in.readString();
        usercode = in.readString();
        avatar = in.readString();
	    avatar_large = in.readString();
		nickname = in.readString();
        is_activated = in.readInt();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
        dest.writeString(usercode);
        dest.writeString(avatar);
        dest.writeString(avatar_large);
		dest.writeString(nickname);
        dest.writeInt(is_activated);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Ccpersion> CREATOR = new Parcelable.Creator<Ccpersion>() {
		@Override
		public Ccpersion createFromParcel(Parcel in) {
			return new Ccpersion(in);
		}

		@Override
		public Ccpersion[] newArray(int size) {
			return new Ccpersion[size];
		}
	};

	public String getAvatar() {
		return avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getusercode() {
		return usercode;
	}
    public int getis_activated() {
        return is_activated;
    }
}
