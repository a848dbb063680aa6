/*
 * Stores one piece of work waiting to be sent as a LitePal row. LitePal maps each private field to
 * a lower-cased column of the same name and saves it through the methods inherited from
 * LitePalSupport, so adding, renaming or retyping a field changes the table. Writers fill the row
 * through the setters before saving; the reader gets the values back through the getters. Several
 * columns carry other data, as their notes show, so what a column holds depends on category.
 */
package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

/**
 * 待发送工作 (LitePal): a note (category 8), note edit (category 100) or other work waiting to be
 * sent by the background sender, keyed by the local creation time of the item it belongs to.
 * stopped is 2 while a recording was stopped (kept, not sent), 0 when it may be sent.
 */
public class NewWorkParam extends LitePalSupport {
	/**
	 * The owner's uid. It has no getter, so reading it back goes through LitePal queries on the
	 * myuid column.
	 */
	private int myuid;
	private int category;
	private String entry; // 团队id
	private String workgroup_id; // 便签id (编辑)
	private String title;
	private String content;
	private String second_line; // 摘要
	private String repeat_name; // 语音时长
	private String repeat_custom_name; // 附件类型
	private String images; // 本地图片
	private String voicepath; // 本地语音
	private String file_name;
	/**
	 * A long here, while NoteInfo keeps its file_size as text, so copying between the two needs a
	 * conversion.
	 */
	private long file_size;
	private String file_path;
	private String start_time;
	/**
	 * Milliseconds stored as text; parse it with Long.parseLong before comparing or sorting by
	 * time.
	 */
	private String end_time; // 保存时刻(毫秒)
	/**
	 * A new row holds 0 until setStopped runs, so it counts as sendable unless the writer marks it
	 * 2.
	 */
	private int stopped;
	/**
	 * Links this row to its item. LitePal adds no unique constraint to a plain field, so two rows
	 * with the same time would both match a lookup by it.
	 */
	private long local_create_time;
	private int is_remind; // 汇报提醒 1 开启
	private String period_schedule_val; // 汇报周期

	public int getCategory() {
		return category;
	}

	public String getEntry() {
		return entry;
	}

	public String getWorkgroup_id() {
		return workgroup_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getSecond_line() {
		return second_line;
	}

	public String getRepeat_name() {
		return repeat_name;
	}

	public String getRepeat_custom_name() {
		return repeat_custom_name;
	}

	public String getImages() {
		return images;
	}

	public String getVoicepath() {
		return voicepath;
	}

	public String getFile_name() {
		return file_name;
	}

	public long getFile_size() {
		return file_size;
	}

	public String getFile_path() {
		return file_path;
	}

	public String getEnd_time() {
		return end_time;
	}

	public int getStopped() {
		return stopped;
	}

	public long getLocal_create_time() {
		return local_create_time;
	}

	public int getIs_remind() {
		return is_remind;
	}

	public String getPeriod_schedule_val() {
		return period_schedule_val;
	}

	public void setMyuid(int myuid) {
		this.myuid = myuid;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public void setWorkgroup_id(String workgroup_id) {
		this.workgroup_id = workgroup_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSecond_line(String second_line) {
		this.second_line = second_line;
	}

	public void setRepeat_name(String repeat_name) {
		this.repeat_name = repeat_name;
	}

	public void setRepeat_custom_name(String repeat_custom_name) {
		this.repeat_custom_name = repeat_custom_name;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setVoicepath(String voicepath) {
		this.voicepath = voicepath;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setStopped(int stopped) {
		this.stopped = stopped;
	}

	public void setLocal_create_time(long local_create_time) {
		this.local_create_time = local_create_time;
	}

	public void setIs_remind(int is_remind) {
		this.is_remind = is_remind;
	}

	public void setPeriod_schedule_val(String period_schedule_val) {
		this.period_schedule_val = period_schedule_val;
	}
}
