/*
 * Holds one task in either of two shapes. It is parsed from the task-detail JSON, where scalar
 * keys go straight into fields and three arrays are turned element by element into UpImages,
 * Ccpersion and OKRInfoProgress lists. Otherwise it is assembled from local values by the long
 * constructor. Callers read it through getters and change a few values (status, period name,
 * images, cc list, unread delay count) through setters. The Parcel methods write every field and
 * then the three lists, so a received copy keeps the same values, including null lists.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 任务详情: a task as get_task_detail (request 55) returns it, or as built from a local work item
 * while it is still being sent. Carries the doer, poster, cc list, images, voice, repeat and
 * report-period settings and the progress entries. Passed between screens, so Parcelable.
 */
public class WorkDetail extends BaseManager implements Parcelable {
	private String id; // 任务id
	private String task_status; // 状态
	private int category; // 工作类型
	private String do_uid; // 执行人id
	private String do_avatar;
	private String do_nickname;
	private String do_usercode;
	private String do_avatar_large;
	private int do_is_activated;
	private String workgroup_id;
	private String start_time;
	private String end_time; // 截止时间
	private String content;
	private String post_nickname; // 发布人
	private String create_time;
	private String post_uid; // 发布人id
	private String post_avatar;
	private String repeat_name; // 重复
	private String remind_time; // 提醒时间
	private int reply_num; // 回复数
	private int ccnum; // 抄送人数
	private String ccname; // 抄送人
	private String audio; // 语音
	private String duration; // 语音时长
	private String period_schedule_val; // 汇报周期 -1 不汇报 0 结束时汇报 1 …
	private String period_schedule_name;
	private String repeat_stop_time; // 重复截止
	private int delay_num; // 延期次数
	private int delay_notice_num; // 未读延期通知
	private String is_remind; // 汇报提醒 1 开启 0 关闭
	/**
	 * Set only by the JSON constructor; an object built by the long constructor holds 0.
	 */
	private int multi_task_id; // 多人任务父id
	private String begin_time; // 开始时间
	private ArrayList<UpImages> images_list; // 图片
	private ArrayList<Ccpersion> cc_arr; // 抄送人
	private ArrayList<OKRInfoProgress> schedule_list; // 汇报进度

	/**
	 * images_list, cc_arr and schedule_list are arrays of objects; a missing one gives an empty list.
	 */
	public WorkDetail(JSONObject json) throws WrappedException {
		// With a null object every field keeps its default: strings and the three lists are null
		// and ints are 0.
		if (json != null) {
			try {
				id = get(json, "id");
				task_status = get(json, "task_status");
				category = getInt(json, "category");
				do_uid = get(json, "do_uid");
				do_avatar = get(json, "do_avatar");
				do_nickname = get(json, "do_nickname");
				do_usercode = get(json, "do_usercode");
				do_avatar_large = get(json, "do_avatar_large");
				do_is_activated = getInt(json, "do_is_activated");
				workgroup_id = get(json, "workgroup_id");
				start_time = get(json, "start_time");
				end_time = get(json, "end_time");
				content = get(json, "content");
				post_nickname = get(json, "post_nickname");
				create_time = get(json, "create_time");
				post_uid = get(json, "post_uid");
				post_avatar = get(json, "post_avatar");
				repeat_name = get(json, "repeat_name");
				remind_time = get(json, "remind_time");
				reply_num = getInt(json, "reply_num");
				ccnum = getInt(json, "ccnum");
				ccname = get(json, "ccname");
				audio = get(json, "audio");
				duration = get(json, "duration");
				period_schedule_val = get(json, "period_schedule_val");
				period_schedule_name = get(json, "period_schedule_name");
				repeat_stop_time = get(json, "repeat_stop_time");
				delay_num = getInt(json, "delay_num");
				delay_notice_num = getInt(json, "delay_notice_num");
				is_remind = get(json, "is_remind");
				multi_task_id = getInt(json, "multi_task_id");
				begin_time = get(json, "begin_time");
				images_list = new ArrayList<UpImages>();
				cc_arr = new ArrayList<Ccpersion>();
				schedule_list = new ArrayList<OKRInfoProgress>();
				if (!json.isNull("images_list")) {
					// getJSONArray throws if images_list holds something other than an array, and
					// getJSONObject(i) throws if an element is not an object; both are caught
					// below and wrapped.
					JSONArray jar = json.getJSONArray("images_list");
					for (int i = 0; i < jar.length(); i++) {
						// UpImages throws WrappedException, not JSONException, so a failure inside
						// an element passes through the catch below unchanged.
						images_list.add(new UpImages(jar.getJSONObject(i)));
					}
				}
				// cc_arr is read the same way; its element count is not compared with ccnum, which
				// is read separately.
				if (!json.isNull("cc_arr")) {
					JSONArray jar = json.getJSONArray("cc_arr");
					for (int i = 0; i < jar.length(); i++) {
						cc_arr.add(new Ccpersion(jar.getJSONObject(i)));
					}
				}
				if (!json.isNull("schedule_list")) {
					JSONArray jar = json.getJSONArray("schedule_list");
					for (int i = 0; i < jar.length(); i++) {
						// Elements keep the server's order, so index 0 of schedule_list is the
						// first progress entry in the response.
						schedule_list.add(new OKRInfoProgress(jar.getJSONObject(i)));
					}
				}
				// Logged only once all scalars and all three lists have been read.
				log_i(toString());
			} catch (JSONException e) {
				// Any exception means no WorkDetail is built, so a partly read object is never
				// returned.
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * A task built from a local work item that is still being sent (no cc list, images or progress yet).
	 */
	public WorkDetail(String id, String task_status, int category, String do_uid, String do_avatar,
			String do_nickname, String do_usercode, String do_avatar_large, int do_is_activated,
			String workgroup_id, String start_time, String end_time, String content, String post_nickname,
			String create_time, String post_uid, String post_avatar, String repeat_name, String remind_time,
			int reply_num, int ccnum, String ccname, String audio, String duration,
			String period_schedule_val, String period_schedule_name, String repeat_stop_time) {
		// Fields that are not parameters keep their defaults. delay_num, delay_notice_num and
		// multi_task_id are 0, is_remind and begin_time are null, and images_list, cc_arr and
		// schedule_list are null. The list getters therefore return null until setimages_list or
		// setcc_arr is called; schedule_list has no setter and stays null.
		this.id = id;
		this.task_status = task_status;
		this.category = category;
		this.do_uid = do_uid;
		this.do_avatar = do_avatar;
		this.do_nickname = do_nickname;
		this.do_usercode = do_usercode;
		this.do_avatar_large = do_avatar_large;
		this.do_is_activated = do_is_activated;
		this.workgroup_id = workgroup_id;
		this.start_time = start_time;
		this.end_time = end_time;
		this.content = content;
		this.post_nickname = post_nickname;
		this.create_time = create_time;
		this.post_uid = post_uid;
		this.post_avatar = post_avatar;
		this.repeat_name = repeat_name;
		this.remind_time = remind_time;
		this.reply_num = reply_num;
		this.ccnum = ccnum;
		this.ccname = ccname;
		this.audio = audio;
		this.duration = duration;
		this.period_schedule_val = period_schedule_val;
		this.period_schedule_name = period_schedule_name;
		this.repeat_stop_time = repeat_stop_time;
	}

	@Override
	public String toString() {
		return "WorkDetail [id=" + id + ", task_status=" + task_status + ", do_uid=" + do_uid + ", post_uid=" + post_uid + "]";
	}

	public String getId() {
		return id;
	}

	public String gettask_status() {
		return task_status;
	}

	public String getdo_uid() {
		return do_uid;
	}

	public String getdo_avatar() {
		return do_avatar;
	}

	public String getdo_nickname() {
		return do_nickname;
	}

	public String getdo_usercode() {
		return do_usercode;
	}

	public String getdo_avatar_large() {
		return do_avatar_large;
	}

	public int getdo_is_activated() {
		return do_is_activated;
	}

	public String getend_time() {
		return end_time;
	}

	public String getContent() {
		return content;
	}

	public String getpost_nickname() {
		return post_nickname;
	}

	public String getcreate_time() {
		return create_time;
	}

	public String getpost_uid() {
		return post_uid;
	}

	public String getrepeat_name() {
		return repeat_name;
	}

	public int getreply_num() {
		return reply_num;
	}

	public String getAudio() {
		return audio;
	}

	public String getDuration() {
		return duration;
	}

	public String getPeriod_schedule_val() {
		return period_schedule_val;
	}

	public String getPeriod_schedule_name() {
		return period_schedule_name;
	}

	public String getRepeat_stop_time() {
		return repeat_stop_time;
	}

	public int getDelay_num() {
		return delay_num;
	}

	public int getDelay_notice_num() {
		return delay_notice_num;
	}

	public String getis_remind() {
		return is_remind;
	}

	public int getmulti_task_id() {
		return multi_task_id;
	}

	public String getBegin_time() {
		return begin_time;
	}

	/**
	 * Returns the list held by this object, not a copy, so adding to it changes this task.
	 */
	public ArrayList<UpImages> getimages_list() {
		return images_list;
	}

	public ArrayList<Ccpersion> getcc_arr() {
		return cc_arr;
	}

	/**
	 * Returns null for an object built by the long constructor or from a null JSON object;
	 * otherwise it is the parsed list in server order.
	 */
	public ArrayList<OKRInfoProgress> getAllScheduleLists() {
		return schedule_list;
	}

	/**
	 * Changes only this instance; a copy already parceled to another screen keeps the old status.
	 */
	public void settask_status(String task_status) {
		this.task_status = task_status;
	}

	public void setPeriod_schedule_name(String period_schedule_name) {
		this.period_schedule_name = period_schedule_name;
	}

	/**
	 * Stores the given list itself, so later changes to the caller's list show up here; null is
	 * accepted and is parceled as null.
	 */
	public void setimages_list(ArrayList<UpImages> images_list) {
		this.images_list = images_list;
	}

	public void setcc_arr(ArrayList<Ccpersion> cc_arr) {
		this.cc_arr = cc_arr;
	}

	/**
	 * Takes the count as text, e.g. "0" once the delay notices were read.
	 */
	public void setDelay_notice_num(String delay_notice_num) {
		// parseInt accepts only a decimal integer such as "0" or "3"; null, an empty string or
		// text like "3.0" throws NumberFormatException, and the field keeps its old value.
		this.delay_notice_num = Integer.parseInt(delay_notice_num);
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
		dest.writeString(id);
		dest.writeString(task_status);
		// category, do_is_activated, reply_num, ccnum, delay_num, delay_notice_num and
		// multi_task_id are written as ints and must be read with readInt at the same position.
		dest.writeInt(category);
		dest.writeString(do_uid);
		dest.writeString(do_avatar);
		dest.writeString(do_nickname);
		dest.writeString(do_usercode);
		dest.writeString(do_avatar_large);
		dest.writeInt(do_is_activated);
		dest.writeString(workgroup_id);
		dest.writeString(start_time);
		dest.writeString(end_time);
		dest.writeString(content);
		dest.writeString(post_nickname);
		dest.writeString(create_time);
		dest.writeString(post_uid);
		dest.writeString(post_avatar);
		dest.writeString(repeat_name);
		dest.writeString(remind_time);
		dest.writeInt(reply_num);
		dest.writeInt(ccnum);
		dest.writeString(ccname);
		dest.writeString(audio);
		dest.writeString(duration);
		dest.writeString(period_schedule_val);
		dest.writeString(period_schedule_name);
		dest.writeString(repeat_stop_time);
		dest.writeInt(delay_num);
		dest.writeInt(delay_notice_num);
		dest.writeString(is_remind);
		dest.writeInt(multi_task_id);
		dest.writeString(begin_time);
		// Each list is written as its size followed by its elements through each element's
		// writeToParcel, or as -1 when the list is null; the three lists must stay last and in
		// this order.
		dest.writeTypedList(images_list);
		dest.writeTypedList(cc_arr);
		dest.writeTypedList(schedule_list);
	}

	/**
	 * Mirrors writeToParcel field by field; reading one value out of order shifts every value
	 * after it into the wrong field.
	 */
	protected WorkDetail(Parcel in) {
		id = in.readString();
		task_status = in.readString();
		category = in.readInt();
		do_uid = in.readString();
		do_avatar = in.readString();
		do_nickname = in.readString();
		do_usercode = in.readString();
		do_avatar_large = in.readString();
		do_is_activated = in.readInt();
		workgroup_id = in.readString();
		start_time = in.readString();
		end_time = in.readString();
		content = in.readString();
		post_nickname = in.readString();
		create_time = in.readString();
		post_uid = in.readString();
		post_avatar = in.readString();
		repeat_name = in.readString();
		remind_time = in.readString();
		reply_num = in.readInt();
		ccnum = in.readInt();
		ccname = in.readString();
		audio = in.readString();
		duration = in.readString();
		period_schedule_val = in.readString();
		period_schedule_name = in.readString();
		repeat_stop_time = in.readString();
		delay_num = in.readInt();
		delay_notice_num = in.readInt();
		is_remind = in.readString();
		multi_task_id = in.readInt();
		begin_time = in.readString();
		// createTypedArrayList returns null for a list written as null, and otherwise a new list
		// built with each element's CREATOR, so UpImages, Ccpersion and OKRInfoProgress must read
		// exactly what they write.
		images_list = in.createTypedArrayList(UpImages.CREATOR);
		cc_arr = in.createTypedArrayList(Ccpersion.CREATOR);
		schedule_list = in.createTypedArrayList(OKRInfoProgress.CREATOR);
	}

	/**
	 * Android calls createFromParcel to rebuild a WorkDetail through the Parcel constructor, and
	 * calls newArray for typed arrays.
	 */
	public static final Creator<WorkDetail> CREATOR = new Creator<WorkDetail>() {
		@Override
		public WorkDetail createFromParcel(Parcel in) {
			return new WorkDetail(in);
		}

		@Override
		public WorkDetail[] newArray(int size) {
			return new WorkDetail[size];
		}
	};
}
