/*
 * Represents an image record with an id, two image URL strings and a regdate string. It is built
 * from JSON and passed between components as a Parcelable. The JSON constructor reads each field
 * under the key of the same name, logs the result through log_i, and rethrows JSONException as
 * WrappedException. The private Parcel constructor is reached only through CREATOR.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;
import xtom.frame.BaseManager;

public class MyImages extends BaseManager implements Parcelable {
	private String id;
	private String imgurlbig;
	private String imgurl;
	private String regdate;

	public MyImages(JSONObject obj) throws WrappedException{
		if (null != obj){
			try {
				id = get(obj, "id");
				imgurlbig = get(obj, "imgurlbig");
				imgurl = get(obj, "imgurl");
				regdate = get(obj, "regdate");
				log_i(this.toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "MyImages [id=" + id + ", imgurlbig=" + imgurlbig + ", imgurl=" + imgurl;
	}
	
	public String getId(){return id;}
	public String getimgurlbig(){
		return imgurlbig;
	}
	public String getimgurl(){
		return imgurl;
	}
	public String getregdate(){
		return regdate;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(imgurlbig);
		dest.writeString(imgurl);
		dest.writeString(regdate);

	}


	/**
	 * Reads the four strings in the order writeToParcel writes them (id, imgurlbig, imgurl,
	 * regdate); both methods must change together.
	 */
	private MyImages(Parcel in) {
		id=in.readString();
		imgurlbig = in.readString();
		imgurl = in.readString();
		regdate = in.readString();

	}

	public static final Creator<MyImages> CREATOR = new Creator<MyImages>() {
		@Override
		public MyImages createFromParcel(Parcel source) {
			return new MyImages(source);
		}

		@Override
		public MyImages[] newArray(int size) {
			return new MyImages[size];
		}
	};
}
