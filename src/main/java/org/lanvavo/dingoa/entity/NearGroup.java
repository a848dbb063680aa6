/*
 * Parses one nearby entry from JSON in one of two layouts: a company record, recognised by a
 * "code" key, or a group record otherwise. Both layouts fill the same fields, so callers read a
 * single shape. The company layout maps its keys onto group fields and derives group_type,
 * is_added and attestation_status from other values. Parsing logs a summary and rethrows any
 * JSONException as WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;
import xtom.frame.BaseManager;

public class NearGroup extends BaseManager{
	private String id;
	private String uid;
	private String group_avatar;
	private String group_avatar_large;
	private String group_name;
	private String group_pinyin;
	private String is_added;//0为未加入 1为已加入
	private String group_code;
	private String location;
	private String distance;

	private String easemob_groupid;
	private int group_type;
	private int attestation_status;
	
	public NearGroup(JSONObject obj) throws WrappedException {
		try {
			if (null != obj){
				// obj.has is true even when "code" holds JSON null, so such an object still takes
				// the company path.
				if (obj.has("code")){
//					附近的公司
					id = String.valueOf(getInt(obj,"id"));
					group_avatar = get(obj, "avatar_thumb");
					group_avatar_large = get(obj, "avatar");
					group_name = get(obj, "fullname");
					group_code = get(obj, "code");
					location = get(obj, "location");
					distance = get(obj, "distance");
					// Only a "type" of exactly "company" gives group_type 2; any other or missing
					// type gives 0.
					if ("company".equals(get(obj, "type"))){
						group_type = 2;
					}else {
						group_type = 0;
					}
					String joinedAt = get(obj, "joined_at");//加入时间，以"0"开头表示未加入

					// When isNull reports joinedAt as missing, or the value starts with "0",
					// is_added is "0"; any other value gives "1".
					if (isNull(joinedAt) || joinedAt.startsWith("0")){//没加入
						is_added = "0";
					}else {
						is_added = "1";
					}

//					有该字段时1为认证公司
					if (!obj.isNull("is_verified")){
						// attestation_status becomes 1 only when "is_verified" is present and
						// true. A value that getBoolean cannot read as a boolean throws
						// JSONException, which the outer catch wraps.
						if (obj.getBoolean("is_verified")){
							attestation_status = 1;
						}else {
							attestation_status = 0;
						}
					}else {
						attestation_status = 0;
					}

				}else {
//					附近的群
					id = get(obj, "id");
					// In the group layout, is_added, group_type and attestation_status are read
					// straight from the JSON rather than derived.
					uid = get(obj, "uid");
					group_avatar = get(obj, "group_avatar");
					group_avatar_large = get(obj, "group_avatar_large");
					group_name = get(obj, "group_name");
					group_pinyin = get(obj, "group_pinyin");
					group_code = get(obj, "group_code");
					is_added = get(obj, "is_added");
					location = get(obj, "location");
					distance = get(obj, "distance");
					easemob_groupid = get(obj, "easemob_groupid");
					group_type = getInt(obj,"group_type");//0为普通群，2为企业群
					attestation_status = getInt(obj, "attestation_status");//1为认证
				}
				log_i(this.toString());
			}
		} catch (JSONException e) {
			throw new WrappedException(e);
		}
	
	}

	public int getAttestation_status() {
		return attestation_status;
	}

	public void setAttestation_status(int attestation_status) {
		this.attestation_status = attestation_status;
	}

	@Override
	public String toString() {
		return "NearGroup [id=" + id + ", group_name=" + group_name + "]";
	}
	public String getid(){
		return id;
	}
	public String getuid(){
		return uid;
	}
	public String getgroup_avatar(){
		return group_avatar;
	}
	public String getgroup_avatar_large(){
		return group_avatar_large;
	}
	public String getgroup_pinyin(){
		return group_pinyin;
	}
	public String getgroup_name(){
		return group_name;
	}
	public String getgroup_code(){
		return group_code;
	}
	public String getdistance(){
		return distance;
	}
	public String geteasemob_groupid(){
		return easemob_groupid;
	}
	
	public String getis_added(){
		return is_added;
	}
	public String getlocation(){
		return location;
	}
	public int getGroup_type() {
		return group_type;
	}
}
