/*
 * Reads the get_init response into a holder whose values are fixed once built, since only getters
 * follow the constructor. The constructor copies each key into a field, builds the nested
 * PeriodInfo from sys_period_list, logs a short summary, and wraps any JSONException in
 * WrappedException. sys_pagesize is the only value read as an int; the switch fields such as
 * sys_must_update, sys_pause_service and dd_yearreport_show stay as the text the server sent.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 系统初始化信息: the answer of get_init (request 1): server roots, version and upgrade data,
 * service contacts, share texts, activity pages and the period settings (sys_period_list).
 */
public class SysInitInfo extends BaseManager {
	private String sys_web_root; // 网站根地址
	private String sys_web_service; // 接口根地址
	private String sys_website_url; // 分享页地址
	private int sys_pagesize; // 每页条数
	private String sys_last_version; // 最新版本
	private String sys_must_update; // 1 强制更新
	private String android_update_url; // 安装包地址
	private String package_filesize; // 安装包大小
	private String update_log; // 更新说明
	private String sys_pause_service; // 1 暂停服务
	private String sys_service_phone; // 客服电话
	private String sys_service_uid; // 客服id
	private String sys_share_content; // 分享文字
	private String activity_url; // 活动页
	private String attendance_card_activity; // 签到有礼活动页
	private String dd_yearreport_show; // 年度报告开关
	private String dd_yearreport_url; // 年度报告地址
	/**
	 * Never null after a non-null response has been read; it stays null only when the constructor
	 * got a null object.
	 */
	private PeriodInfo sys_period_list; // 周期设置

	/**
	 * A missing or null sys_period_list gives an empty PeriodInfo, so callers can read its lists
	 * without a null check.
	 */
	public SysInitInfo(JSONObject json) throws WrappedException {
		// With a null object nothing is read, so every string and sys_period_list stay null and
		// sys_pagesize stays 0; the empty-PeriodInfo rule holds only inside this branch.
		if (json != null) {
			try {
				sys_web_root = get(json, "sys_web_root");
				sys_web_service = get(json, "sys_web_service");
				sys_website_url = get(json, "sys_website_url");
				sys_pagesize = getInt(json, "sys_pagesize");
				sys_last_version = get(json, "sys_last_version");
				sys_must_update = get(json, "sys_must_update");
				android_update_url = get(json, "android_update_url");
				package_filesize = get(json, "package_filesize");
				update_log = get(json, "update_log");
				sys_pause_service = get(json, "sys_pause_service");
				sys_service_phone = get(json, "sys_service_phone");
				sys_service_uid = get(json, "sys_service_uid");
				sys_share_content = get(json, "sys_share_content");
				activity_url = get(json, "activity_url");
				attendance_card_activity = get(json, "attendance_card_activity");
				dd_yearreport_show = get(json, "dd_yearreport_show");
				dd_yearreport_url = get(json, "dd_yearreport_url");
				// isNull is true both for an absent key and for an explicit JSON null, so either
				// case takes the else branch; a value that is present but is not an object makes
				// getJSONObject throw, which the catch below wraps.
				if (!json.isNull("sys_period_list")) {
					sys_period_list = new PeriodInfo(json.getJSONObject("sys_period_list"));
				} else {
					sys_period_list = new PeriodInfo(null);
				}
				// Logged only after every field, including the period settings, has been read, so
				// a failing key produces no log line.
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "SysInitInfo [sys_web_root=" + sys_web_root + ", sys_web_service=" + sys_web_service + ", sys_last_version=" + sys_last_version + "]";
	}

	public String getSys_web_root() {
		return sys_web_root;
	}

	public String getSys_web_service() {
		return sys_web_service;
	}

	public String getsys_website_url() {
		return sys_website_url;
	}

	public int getSys_pagesize() {
		return sys_pagesize;
	}

	public String getSys_last_version() {
		return sys_last_version;
	}

	public String getSys_must_update() {
		return sys_must_update;
	}

	public String getandroid_update_url() {
		return android_update_url;
	}

	public String getpackage_filesize() {
		return package_filesize;
	}

	public String getupdate_log() {
		return update_log;
	}

	public String getsys_pause_service() {
		return sys_pause_service;
	}

	public String getSys_service_phone() {
		return sys_service_phone;
	}

	public String getsys_service_uid() {
		return sys_service_uid;
	}

	public String getsys_share_content() {
		return sys_share_content;
	}

	public String getActivity_url() {
		return activity_url;
	}

	public String getAttendance_card_activity() {
		return attendance_card_activity;
	}

	public String getDd_yearreport_show() {
		return dd_yearreport_show;
	}

	public String getDd_yearreport_url() {
		return dd_yearreport_url;
	}

	public PeriodInfo getsys_period_list() {
		return sys_period_list;
	}
}
