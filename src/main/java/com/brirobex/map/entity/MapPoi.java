package com.brirobex.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地图选点: a place picked on the map (MapPoiActivity), handed back as the "selpoi" extra.
 */
public class MapPoi implements Parcelable {
	private String name;
	private String address;
	private double latitude;
	private double longitude;

	/**
	 * No checks are made, so name and address may be null; writeString and readString carry null
	 * through the parcel unchanged.
	 */
	public MapPoi(String name, String address, double latitude, double longitude) {
		this.name = name;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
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
		dest.writeString(name);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, so a change to one side must be
	 * made on the other.
	 */
	protected MapPoi(Parcel in) {
		name = in.readString();
		address = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	/**
	 * Android unmarshals a Parcelable through a public static final field with exactly this name.
	 */
	public static final Creator<MapPoi> CREATOR = new Creator<MapPoi>() {
		@Override
		public MapPoi createFromParcel(Parcel in) {
			return new MapPoi(in);
		}

		@Override
		public MapPoi[] newArray(int size) {
			return new MapPoi[size];
		}
	};
}
