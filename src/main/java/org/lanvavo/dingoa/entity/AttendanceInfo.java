package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 考勤打卡点: a punch point of a team's attendance schedule (statistics/team/hasSchedule,
 * request 386) and the reminder set for it: its time, sign type, how many minutes before it to
 * remind (min) and the page the reminder opens (entrance). Kept by AttendanceClockDBClient.
 */
public class AttendanceInfo extends BaseManager {
	private String id;
	private String team_id;
	private String caption; // 考勤组名称
	private int sign_type; // 1 上班 2 下班
	/**
	 * The reminder fires min minutes before time: "08:30" with min "10" gives 08:20.
	 */
	private String time; // 打卡时间 HH:mm
	private String min; // 提前提醒分钟
	private String entrance;

	public AttendanceInfo(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				id = get(json, "id");
				team_id = get(json, "team_id");
				caption = get(json, "caption");
				// sign_type is read as an int: 1 for the start of work, 2 for the end.
				sign_type = getInt(json, "sign_type");
				time = get(json, "time");
				min = get(json, "min");
				entrance = get(json, "entrance");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * Rebuilds a punch point from stored values, in the order of the fields.
	 */
	public AttendanceInfo(String id, String team_id, String caption, int sign_type, String time,
			String min, String entrance) {
		this.id = id;
		this.team_id = team_id;
		this.caption = caption;
		this.sign_type = sign_type;
		this.time = time;
		this.min = min;
		this.entrance = entrance;
	}

	@Override
	public String toString() {
		// caption, sign_type and entrance are left out of the log line.
		return "AttendanceInfo [id=" + id + ", team_id=" + team_id + ", time=" + time + ", min=" + min + "]";
	}

	public String getId() {
		return id;
	}

	public String getTeam_id() {
		return team_id;
	}

	public String getCaption() {
		return caption;
	}

	public int getSign_type() {
		return sign_type;
	}

	public String getTime() {
		return time;
	}

	public String getMin() {
		return min;
	}

	public String getEntrance() {
		return entrance;
	}
}
