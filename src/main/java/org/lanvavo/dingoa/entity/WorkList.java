/*
 * Builds one flat row of a work list from one of four sources: a server JSON object, database
 * columns passed through positional constructors, a Vote, or a Parcel. The two shorter positional
 * constructors delegate to the longest one and fill the columns they lack with 0 or null, so every
 * positional path ends in the same assignment block. Every constructor except the Parcel one
 * finishes by calling setSort_time, which reads is_filed, filed_time and create_time, so those
 * must be set before it runs. writeToParcel and the Parcel constructor share one field order that
 * both must keep.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;

/**
 * 工作列表项: one row of the work lists (tasks, reports, approvals, votes, notes, location groups),
 * read from the server (get_interact_task_list), from the local tables of WorkDBClient or built
 * from a Vote. Fields are public because the adapters and WorkDBClient read them directly.
 * Sent in broadcasts and intents (lists of works), so Parcelable.
 */
public class WorkList extends Work_Common implements Parcelable {
	public String workgroup_id; // 团队id
	public String post_uid; // 发送者id
	public String post_nickname; // 发送者姓名
	public String task_status; // 状态
	public String start_time;
	public String end_time;
	public String second_line; // 第二行内容
	public String repeat_name; // 重复
	public String content; // 内容
	public String repeat_end_time;
	public String do_uid; // 执行人id
	public String do_nickname; // 执行人姓名
	public String create_time; // 创建时间
	public String finish_time; // 完成时间
	public int attachment_type; // 附件类型 1 图片 2 声音 3 附件
	public String sendsuccess; // 发送状态, "fail" 发送失败
	public String is_ignore;
	public String deal_time; // 处理时间
	public String is_read;
	public String is_delete;
	public int multi_do_user_num; // 执行人数
	public int multi_task_id; // 多人任务的父任务id
	public int multi_finish_num; // 已完成人数
	public String attachment_url;
	public String remind_time; // 提醒时间
	public String current_time; // 服务器时间
	public String filed_time; // 归档时间
	public int ccnum; // 抄送人数
	public String ccname; // 抄送人
	public String period_summary_name; // 标题/总结名称
	public String period_summary_val;
	public String period_schedule_name;
	public String period_schedule_val;
	public String repeat_stop_time;
	public String audio; // 语音
	public String duration; // 语音时长
	public int toptime; // 置顶时间, 大于0 表示置顶
	/**
	 * No constructor except the Parcel one sets ids, name or member_name, so they stay null unless
	 * assigned directly or unparcelled.
	 */
	public String ids; // 定位组成员ids
	public String name; // 定位组名称
	public String member_name; // 定位组成员名称

	/**
	 * Reads one item of get_interact_task_list; keys are the column names of the works table. A
	 * null object leaves every field unset.
	 */
	public WorkList(JSONObject json) throws WrappedException {
		// A null object returns at once, with every String null and every int 0. A non-null object
		// never sets sendsuccess, local_create_time, toptime, ids, name or member_name, which keep
		// their defaults.
		if (json != null) {
			try {
				id = getInt(json, "id");
				workgroup_id = get(json, "workgroup_id");
				post_uid = get(json, "post_uid");
				post_nickname = get(json, "post_nickname");
				task_status = get(json, "task_status");
				start_time = get(json, "start_time");
				end_time = get(json, "end_time");
				second_line = get(json, "second_line");
				repeat_name = get(json, "repeat_name");
				content = get(json, "content");
				repeat_end_time = get(json, "repeat_end_time");
				do_uid = get(json, "do_uid");
				do_nickname = get(json, "do_nickname");
				create_time = get(json, "create_time");
				finish_time = get(json, "finish_time");
				attachment_type = getInt(json, "attachment_type");
				is_ignore = get(json, "is_ignore");
				deal_time = get(json, "deal_time");
				is_read = get(json, "is_read");
				is_delete = get(json, "is_delete");
				multi_do_user_num = getInt(json, "multi_do_user_num");
				multi_task_id = getInt(json, "multi_task_id");
				multi_finish_num = getInt(json, "multi_finish_num");
				attachment_url = get(json, "attachment_url");
				remind_time = get(json, "remind_time");
				current_time = get(json, "current_time");
				filed_time = get(json, "filed_time");
				is_filed = getInt(json, "is_filed");
				ccnum = getInt(json, "ccnum");
				ccname = get(json, "ccname");
				period_summary_name = get(json, "period_summary_name");
				period_summary_val = get(json, "period_summary_val");
				period_schedule_name = get(json, "period_schedule_name");
				period_schedule_val = get(json, "period_schedule_val");
				repeat_stop_time = get(json, "repeat_stop_time");
				audio = get(json, "audio");
				duration = get(json, "duration");
				category = get(json, "category");
				// This must come after the is_filed, filed_time and create_time assignments above.
				// Called earlier, it would copy the still-null values into sort_time. For example,
				// is_filed 1 makes sort_time equal the "filed_time" value.
				setSort_time();
				log_i(toString());
			} catch (JSONException e) {
				// A JSONException from any get or getInt aborts the constructor, so the caller
				// gets no object at all rather than a partly filled one.
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * Row of the works table (WorkDBClient CREATETABLE); c_time and the spare columns are not read.
	 */
	public WorkList(int id, String workgroup_id, String post_uid, String post_nickname,
			String task_status, String start_time, String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid, String do_nickname, String create_time,
			String finish_time, int attachment_type, String sendsuccess, String is_ignore, String deal_time,
			String is_read, String is_delete, int multi_do_user_num, String category, int multi_task_id,
			int multi_finish_num, String attachment_url, String remind_time, int is_filed,
			String filed_time, String audio, String duration, String period_schedule_val) {
		// Passes 0 for local_create_time, ccnum and toptime and null for ccname,
		// period_summary_name and repeat_stop_time, because the works-table row has no such
		// columns.
		this(id, workgroup_id, post_uid, post_nickname, task_status, start_time, end_time, second_line,
				repeat_name, content, repeat_end_time, do_uid, do_nickname, create_time, finish_time, attachment_type,
				sendsuccess, is_ignore, deal_time, is_read, is_delete, multi_do_user_num, category, multi_task_id,
				multi_finish_num, attachment_url, remind_time, 0, is_filed, filed_time, 0, null, null, audio,
				duration, period_schedule_val, null, 0);
	}

	/**
	 * Row of the sending/sent tables (CREATETABLE_SENDING) without back14; c_time is the local creation time,
	 * back12/back13 hold the cc count and names and title the summary name.
	 */
	public WorkList(int id, String workgroup_id, String post_uid, String post_nickname,
			String task_status, String start_time, String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid, String do_nickname, String create_time,
			String finish_time, int attachment_type, String sendsuccess, String is_ignore, String deal_time,
			String is_read, String is_delete, int multi_do_user_num, String category, int multi_task_id,
			int multi_finish_num, String attachment_url, String remind_time, long local_create_time,
			int is_filed, String filed_time, int ccnum, String ccname, String period_summary_name,
			String audio, String duration, String period_schedule_val) {
		// Only repeat_stop_time (null) and toptime (0) are added here; the other arguments pass
		// through in the same order.
		this(id, workgroup_id, post_uid, post_nickname, task_status, start_time, end_time, second_line,
				repeat_name, content, repeat_end_time, do_uid, do_nickname, create_time, finish_time, attachment_type,
				sendsuccess, is_ignore, deal_time, is_read, is_delete, multi_do_user_num, category, multi_task_id,
				multi_finish_num, attachment_url, remind_time, local_create_time, is_filed, filed_time, ccnum, ccname,
				period_summary_name, audio, duration, period_schedule_val, null, 0);
	}

	/**
	 * Row of the sending/sent tables with back14 (repeat_stop_time) and the top time.
	 */
	public WorkList(int id, String workgroup_id, String post_uid, String post_nickname,
			String task_status, String start_time, String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid, String do_nickname, String create_time,
			String finish_time, int attachment_type, String sendsuccess, String is_ignore, String deal_time,
			String is_read, String is_delete, int multi_do_user_num, String category, int multi_task_id,
			int multi_finish_num, String attachment_url, String remind_time, long local_create_time,
			int is_filed, String filed_time, int ccnum, String ccname, String period_summary_name,
			String audio, String duration, String period_schedule_val, String repeat_stop_time,
			int toptime) {
		// current_time, period_summary_val, period_schedule_name, ids, name and member_name have
		// no parameter here, so every positional constructor leaves them null.
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.post_uid = post_uid;
		this.post_nickname = post_nickname;
		this.task_status = task_status;
		this.start_time = start_time;
		this.end_time = end_time;
		this.second_line = second_line;
		this.repeat_name = repeat_name;
		this.content = content;
		this.repeat_end_time = repeat_end_time;
		this.do_uid = do_uid;
		this.do_nickname = do_nickname;
		this.create_time = create_time;
		this.finish_time = finish_time;
		this.attachment_type = attachment_type;
		this.sendsuccess = sendsuccess;
		this.is_ignore = is_ignore;
		this.deal_time = deal_time;
		this.is_read = is_read;
		this.is_delete = is_delete;
		this.multi_do_user_num = multi_do_user_num;
		this.category = category;
		this.multi_task_id = multi_task_id;
		this.multi_finish_num = multi_finish_num;
		this.attachment_url = attachment_url;
		this.remind_time = remind_time;
		this.local_create_time = local_create_time;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.ccnum = ccnum;
		this.ccname = ccname;
		this.period_summary_name = period_summary_name;
		this.audio = audio;
		this.duration = duration;
		this.period_schedule_val = period_schedule_val;
		this.repeat_stop_time = repeat_stop_time;
		this.toptime = toptime;
		// Runs last so that it sees the is_filed, filed_time and create_time just assigned.
		setSort_time();
	}

	/**
	 * Wraps a vote of the local vote table as a vote item (category "12") of the list uid sees:
	 * the sender is the poster, the vote title the shown content and the vote status the status.
	 */
	public WorkList(Vote vote, String uid) {
		// Fields the vote does not supply, such as workgroup_id, start_time and the attachment
		// fields, stay null or 0.
		this.id = vote.getId();
		this.post_uid = vote.getSender_uid();
		this.post_nickname = vote.getSender_name();
		this.do_uid = uid;
		this.task_status = vote.getVote_status();
		// The vote title goes into both content and period_summary_name, so either field shows it.
		// The vote text goes into second_line.
		this.content = vote.getVote_title();
		this.second_line = vote.getVote_content();
		this.period_summary_name = vote.getVote_title();
		this.create_time = vote.getCreate_time();
		this.deal_time = vote.getDeal_time();
		this.end_time = vote.getEnd_time();
		this.is_filed = vote.getis_filed();
		this.filed_time = vote.getFiled_time();
		// local_create_time is copied from the vote's field directly, not through a getter.
		this.local_create_time = vote.local_create_time;
		// A vote always counts as having one executor here, whatever the vote holds.
		this.multi_do_user_num = 1;
		this.category = "12";
		setSort_time();
	}

	/**
	 * An archived item sorts by its archive time, any other by its creation time.
	 */
	private void setSort_time() {
		// Only the value 1 picks filed_time. With is_filed 0, or any other value such as 2,
		// sort_time becomes create_time. If the chosen field is null, sort_time is null too.
		sort_time = is_filed == 1 ? filed_time : create_time;
	}

	@Override
	public String toString() {
		// Lists only id, category, task_status and content; the JSON constructor logs this string
		// after parsing.
		return "WorkList [id=" + id + ", category=" + category + ", task_status=" + task_status
				+ ", content=" + content + "]";
	}

	@Override
	public int describeContents() {
		// The parcel holds only ints, longs and strings, with no file descriptors, so there are no
		// special content flags.
		return 0;
	}

	/**
	 * Field order here is the parcel format; the Parcel constructor reads the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Work_Common fields go first. sort_time is written as it stands, not recomputed, so
		// the receiver gets the sender's value even if is_filed or the times were changed after
		// construction.
		dest.writeInt(id);
		dest.writeString(category);
		dest.writeLong(local_create_time);
		dest.writeInt(is_filed);
		dest.writeString(sort_time);
		dest.writeString(workgroup_id);
		dest.writeString(post_uid);
		dest.writeString(post_nickname);
		dest.writeString(task_status);
		dest.writeString(start_time);
		dest.writeString(end_time);
		dest.writeString(second_line);
		dest.writeString(repeat_name);
		dest.writeString(content);
		dest.writeString(repeat_end_time);
		dest.writeString(do_uid);
		dest.writeString(do_nickname);
		dest.writeString(create_time);
		dest.writeString(finish_time);
		dest.writeInt(attachment_type);
		dest.writeString(sendsuccess);
		dest.writeString(is_ignore);
		dest.writeString(deal_time);
		dest.writeString(is_read);
		dest.writeString(is_delete);
		dest.writeInt(multi_do_user_num);
		dest.writeInt(multi_task_id);
		dest.writeInt(multi_finish_num);
		dest.writeString(attachment_url);
		dest.writeString(remind_time);
		dest.writeString(current_time);
		dest.writeString(filed_time);
		dest.writeInt(ccnum);
		dest.writeString(ccname);
		dest.writeString(period_summary_name);
		dest.writeString(period_summary_val);
		dest.writeString(period_schedule_name);
		dest.writeString(period_schedule_val);
		dest.writeString(repeat_stop_time);
		dest.writeString(audio);
		dest.writeString(duration);
		// toptime is the only int near the end. Swapping it with a neighbouring string here,
		// without the same swap in the Parcel constructor, would shift every later value.
		dest.writeInt(toptime);
		dest.writeString(ids);
		dest.writeString(name);
		dest.writeString(member_name);
	}

	/**
	 * Reads back in exactly the writeToParcel order and does not call setSort_time, so sort_time
	 * is restored from the parcel, not rebuilt. Adding a field means inserting a write and a read
	 * at the same position in both methods.
	 */
	protected WorkList(Parcel in) {
		id = in.readInt();
		category = in.readString();
		local_create_time = in.readLong();
		is_filed = in.readInt();
		sort_time = in.readString();
		workgroup_id = in.readString();
		post_uid = in.readString();
		post_nickname = in.readString();
		task_status = in.readString();
		start_time = in.readString();
		end_time = in.readString();
		second_line = in.readString();
		repeat_name = in.readString();
		content = in.readString();
		repeat_end_time = in.readString();
		do_uid = in.readString();
		do_nickname = in.readString();
		create_time = in.readString();
		finish_time = in.readString();
		attachment_type = in.readInt();
		sendsuccess = in.readString();
		is_ignore = in.readString();
		deal_time = in.readString();
		is_read = in.readString();
		is_delete = in.readString();
		multi_do_user_num = in.readInt();
		multi_task_id = in.readInt();
		multi_finish_num = in.readInt();
		attachment_url = in.readString();
		remind_time = in.readString();
		current_time = in.readString();
		filed_time = in.readString();
		ccnum = in.readInt();
		ccname = in.readString();
		period_summary_name = in.readString();
		period_summary_val = in.readString();
		period_schedule_name = in.readString();
		period_schedule_val = in.readString();
		repeat_stop_time = in.readString();
		audio = in.readString();
		duration = in.readString();
		toptime = in.readInt();
		ids = in.readString();
		name = in.readString();
		member_name = in.readString();
	}

	/**
	 * Android's unmarshalling looks up this static CREATOR field to rebuild WorkList objects and
	 * arrays of them, for example from a list put into an intent.
	 */
	public static final Creator<WorkList> CREATOR = new Creator<WorkList>() {
		@Override
		public WorkList createFromParcel(Parcel in) {
			return new WorkList(in);
		}

		@Override
		public WorkList[] newArray(int size) {
			return new WorkList[size];
		}
	};

	/**
	 * toptime is set only by the longest positional constructor or from a parcel. Any other
	 * constructor leaves it 0, which the field's comment treats as not on top.
	 */
	public int gettoptime() {
		return toptime;
	}

	public String getIds() {
		return ids;
	}

	public String getName() {
		return name;
	}

	public String getMember_name() {
		return member_name;
	}
}
