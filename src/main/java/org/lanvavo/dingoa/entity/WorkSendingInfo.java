package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

/**
 * 发送中工作的附加信息 (LitePal): for a work item still being sent (keyed by its local creation
 * time), the cc users as JSON text, the local image paths and the image urls already uploaded,
 * each list joined with "a12b@".
 */
public class WorkSendingInfo extends LitePalSupport {
	/**
	 * Links this row to the sending item; it holds the same value as
	 * Work_Common.local_create_time.
	 */
	private long local_create_time;
	private String ccUsers; // 抄送人(JSON)
	private String localpath; // 本地图片
	private String upimages; // 已上传图片

	public String getCcUsers() {
		return ccUsers;
	}

	public String getLocalpath() {
		return localpath;
	}

	public String getUpimages() {
		return upimages;
	}

	public void setLocal_create_time(long local_create_time) {
		this.local_create_time = local_create_time;
	}

	public void setCcUsers(String ccUsers) {
		this.ccUsers = ccUsers;
	}

	/**
	 * Paths are stored as one string and split again on "a12b@".
	 */
	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}
}
