package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 定位信息: a location fix as LocationManager saves it ("last_position", as toJson text) and the
 * application hands it out: coordinates, province/city/district, the address (sitename) and the
 * name of the place found there (locationName).
 */
public class Position extends BaseManager {
	private String lng; // 经度
	private String lat; // 纬度
	private String province;
	private String city;
	private String cityCode;
	private String district;
	private String sitename; // 地址
	private float accuracy; // 精度(米)
	private String locationName; // 地点名称

	/**
	 * Reads the text toJson wrote.
	 */
	public Position(JSONObject json) throws WrappedException {
		// A null object leaves every text field null and accuracy 0.
		if (json != null) {
			try {
				lng = get(json, "lng");
				lat = get(json, "lat");
				province = get(json, "province");
				city = get(json, "city");
				cityCode = get(json, "cityCode");
				district = get(json, "district");
				sitename = get(json, "sitename");
				// accuracy is written as a double and narrowed back to float here, so a toJson
				// round trip gives back the same float.
				accuracy = (float) getdouble(json, "accuracy");
				locationName = get(json, "locationName");
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * Leaves locationName null, so toJson leaves it out.
	 */
	public Position(String lng, String lat, String province, String city, String cityCode,
			String district, String sitename, float accuracy) {
		this(lng, lat, province, city, cityCode, district, sitename, accuracy, null);
	}

	public Position(String lng, String lat, String province, String city, String cityCode,
			String district, String sitename, float accuracy, String locationName) {
		this.lng = lng;
		this.lat = lat;
		this.province = province;
		this.city = city;
		this.cityCode = cityCode;
		this.district = district;
		this.sitename = sitename;
		this.accuracy = accuracy;
		this.locationName = locationName;
	}

	/**
	 * The fix as JSON text; unset values are left out.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("lng", lng);
			json.put("lat", lat);
			json.put("province", province);
			json.put("city", city);
			json.put("cityCode", cityCode);
			json.put("district", district);
			json.put("sitename", sitename);
			// The cast picks put(String, double). A NaN or infinite accuracy makes that throw, so
			// locationName is then left out as well, and only the log shows it.
			json.put("accuracy", (double) accuracy);
			json.put("locationName", locationName);
		} catch (JSONException e) {
			log_e(e.toString());
		}
		return json.toString();
	}

	@Override
	public String toString() {
		return "Position [lng=" + lng + ", lat=" + lat + ", sitename=" + sitename + "]";
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getDistrict() {
		return district;
	}

	public String getSitename() {
		return sitename;
	}

	public String getLocationName() {
		return locationName;
	}
}
