package com.brirobex.photopicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 查看大图的图片: an image to show full screen, with its url and the thumbnail shown while it
 * loads (ShowPicAnimationActivity).
 */
public class ImageInfos implements Parcelable {
	private String url;
	private String urlThumb; // 缩略图

	/**
	 * Either value may be null or empty. ShowPicAnimationActivity falls back to urlThumb when url
	 * is empty.
	 */
	public ImageInfos(String url, String urlThumb) {
		this.url = url;
		this.urlThumb = urlThumb;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlThumb() {
		return urlThumb;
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
		dest.writeString(url);
		dest.writeString(urlThumb);
	}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	protected ImageInfos(Parcel in) {
		url = in.readString();
		urlThumb = in.readString();
	}

	public static final Creator<ImageInfos> CREATOR = new Creator<ImageInfos>() {
		@Override
		public ImageInfos createFromParcel(Parcel in) {
			return new ImageInfos(in);
		}

		@Override
		public ImageInfos[] newArray(int size) {
			return new ImageInfos[size];
		}
	};
}
