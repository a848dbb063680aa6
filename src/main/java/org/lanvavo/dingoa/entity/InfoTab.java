/*
 * Models a tab entry with a channel id, a name and an editable flag. It can be built from JSON,
 * passed between Android components as a Parcelable, and saved through LitePal because it extends
 * LitePalSupport. The JSON constructor reads values with the class's own get helper, so JSON nulls
 * and missing keys become null rather than errors. Only channelid, name and editable cross a
 * parcel, so userid and isSeclectd come back at their defaults (null and 0).
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

import xtom.frame.error.WrappedException;

public class InfoTab extends LitePalSupport implements Parcelable {
	private String channelid;
	
	/**
	 * Not written to the parcel, so an unparceled copy always reports 0 here.
	 */
	protected int isSeclectd;
	
	private String userid;
	
	/**
	 * 栏目名称
	 */
	private String name;
	
	/**
	 * 0不可编辑 1可编辑
	 */
	private int editable;
    public InfoTab(String userid,String channelid ) {
        this.userid =userid;
        this.channelid=channelid;
	}

    public InfoTab() {

    }

    /**
     * The channel id comes from the "id" key. editable is 1 only when "is_delete" is exactly the
     * string "1"; a missing, null or any other value gives 0. A null obj leaves every field at its
     * default.
     */
    public InfoTab(JSONObject obj) throws WrappedException {
        try {
            if (null != obj) {
                channelid = get(obj, "id");
                name = get(obj, "name");
                String is_delete=get(obj,"is_delete");
                if ("1".equals(is_delete)){
                    editable=1;
                }else {
                    editable=0;
                }
            }
        } catch (JSONException e) {
            throw new WrappedException (e);
        }
    }

    public InfoTab(String channelid, String name, int editable) {
		this.channelid = channelid;
		this.name = name;
		this.editable = editable;
	}


	public  InfoTab(String name){

        this.name=name;
    }

	
	/**
	 * Reads the three values in the same order writeToParcel writes them; changing the order on
	 * one side only would put values into the wrong fields.
	 */
	protected InfoTab(Parcel in) {
		channelid = in.readString();
		name =  in.readString();
		editable = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(channelid);
		dest.writeString(name);
		dest.writeInt(editable);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public int getEditable() {
		return editable;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}
	/**
	 * JSONObject.isNull is true for an absent key as well as for JSON null, so both cases return
	 * null instead of throwing; any other value is read with getString.
	 */
	protected String get(JSONObject json,String key) throws JSONException{
		
		if (json.isNull(key)){
			
			return null;
		}else {
			
			return json.getString(key);
		}
	}

	public int getIsSeclectd() {
		return isSeclectd;
	}

	public void setIsSeclectd(int isSeclectd) {
		this.isSeclectd = isSeclectd;
	}


	public static final Creator<InfoTab> CREATOR = new Creator<InfoTab>() {
		@Override
		public InfoTab createFromParcel(Parcel in) {
			return new InfoTab(in);
		}

		@Override
		public InfoTab[] newArray(int size) {
			return new InfoTab[size];
		}
	};

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
