package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 上传的图片: an image of a note, task or notice, with its small and large url and its size; also
 * the answer of an upload (request 9).
 */
public class UpImages extends BaseManager implements Parcelable {
	private String imgurl; // 小图
	private String imgurlbig; // 大图
	private String width; // 宽
	private String height; // 高

	/**
	 * Width and height stay as the text that was sent. A null object leaves all four values null.
	 */
	public UpImages(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				imgurl = get(json, "imgurl");
				imgurlbig = get(json, "imgurlbig");
				width = get(json, "width");
				height = get(json, "height");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	public UpImages(String imgurl, String imgurlbig, String width, String height) {
		this.imgurl = imgurl;
		this.imgurlbig = imgurlbig;
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return "UpImages [imgurl=" + imgurl + ", width=" + width + ", height=" + height + "]";
	}

	public String getimgurl() {
		return imgurl;
	}

	public String getimgurlbig() {
		return imgurlbig;
	}

	public String getwidth() {
		return width;
	}

	public String getheight() {
		return height;
	}

	/**
	 * The image as the JSON text the constructor reads back, e.g.
	 * {"imgurl":"a.jpg","imgurlbig":"a.jpg","width":"100","height":"100"}.
	 */
	public String getJsonString() {
		// JSONObject.put with a null value drops the key, so an unset url is missing from the text
		// rather than written as null.
		JSONObject json = new JSONObject();
		try {
			json.put("imgurl", imgurl);
			json.put("imgurlbig", imgurlbig);
			json.put("width", width);
			json.put("height", height);
		} catch (JSONException e) {
			log_e(e.toString());
		}
		return json.toString();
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
		dest.writeString(imgurl);
		dest.writeString(imgurlbig);
		dest.writeString(width);
		dest.writeString(height);
	}

	/**
	 * Reads in writeToParcel's order. Swapping two reads would silently swap their values, for
	 * example width and height.
	 */
	protected UpImages(Parcel in) {
		imgurl = in.readString();
		imgurlbig = in.readString();
		width = in.readString();
		height = in.readString();
	}

	public static final Creator<UpImages> CREATOR = new Creator<UpImages>() {
		@Override
		public UpImages createFromParcel(Parcel in) {
			return new UpImages(in);
		}

		@Override
		public UpImages[] newArray(int size) {
			return new UpImages[size];
		}
	};
}
