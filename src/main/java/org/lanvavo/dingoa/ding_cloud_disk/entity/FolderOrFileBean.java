package org.lanvavo.dingoa.ding_cloud_disk.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 盯盘文件: a folder (type "1") or file (type "0") of a cloud disk: its id, owner, parent
 * folder, name, stored object, size and time.
 */
public class FolderOrFileBean extends BaseManager {
	private String id;
	private String uid; // 上传人id
	private String parent_id; // 上级文件夹id
	private int disk_type; // 盘类型
	/**
	 * type is a string: compare with "0" and "1", not numbers.
	 */
	private String type; // 0 文件 1 文件夹
	private String name;
	private String objectkey; // 文件对象
	private String time; // 修改时间(毫秒)
	private long size; // 大小(字节)

	public FolderOrFileBean(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				id = get(json, "id");
				// The JSON key user_id is read into uid.
				uid = get(json, "user_id");
				parent_id = get(json, "parent_id");
				disk_type = getInt(json, "disk_type");
				type = get(json, "type");
				name = get(json, "name");
				objectkey = get(json, "objectkey");
				time = get(json, "time");
				// optLong gives 0 for a missing or non-numeric size instead of throwing.
				size = json.optLong("size");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * A row built on the device, e.g. the "待上传文件" folder put first in the own disk.
	 */
	public FolderOrFileBean(String id, String uid, String parent_id, int disk_type, String type,
			String name, String objectkey, String time, int size) {
		this.id = id;
		this.uid = uid;
		this.parent_id = parent_id;
		this.disk_type = disk_type;
		this.type = type;
		this.name = name;
		this.objectkey = objectkey;
		this.time = time;
		this.size = size;
	}

	@Override
	public String toString() {
		return "FolderOrFileBean [id=" + id + ", type=" + type + ", name=" + name + "]";
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getParent_id() {
		return parent_id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getObjectkey() {
		return objectkey;
	}

	public long getSizeLong() {
		return size;
	}

	/**
	 * The modification time as a number; 0 when it is missing or not a number.
	 */
	public long getTimeLong() {
		try {
			// A null time also throws NumberFormatException here and gives 0.
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
