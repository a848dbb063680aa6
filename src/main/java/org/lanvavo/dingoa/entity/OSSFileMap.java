package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

/**
 * 文件对应 (LitePal): a chat file sent (type 0) or received (type 1) and where it is: its local
 * path, its OSS object, md5, sender, upload time, size and name.
 */
public class OSSFileMap extends LitePalSupport {
	/**
	 * Setter-only: rows are read back through LitePal queries by column name, so renaming a field
	 * renames its column.
	 */
	private String local_path;
	private String oss_path;
	private String file_md5;
	/**
	 * Only 0 and 1 have a meaning here, and the int default 0 reads as sent.
	 */
	private int type; // 0 发送 1 接收
	private String sender_name;
	private long upload_time;
	private long file_size;
	private String file_name;

	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}

	public void setOss_path(String oss_path) {
		this.oss_path = oss_path;
	}

	public void setFile_md5(String file_md5) {
		this.file_md5 = file_md5;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public void setUpload_time(long upload_time) {
		this.upload_time = upload_time;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
}
