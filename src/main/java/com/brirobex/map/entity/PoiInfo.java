package com.brirobex.map.entity;

import com.amap.api.services.core.LatLonPoint;

/**
 * 定位项: the current location shown as the first row of the place list (PoiAdapter).
 */
public class PoiInfo {
	private String name;
	/**
	 * PoiInfo is not Parcelable, so unlike MapPoi it cannot be put into an intent extra.
	 */
	private LatLonPoint point;

	public PoiInfo(String name, LatLonPoint point) {
		this.name = name;
		this.point = point;
	}

	public String getName() {
		return name;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
