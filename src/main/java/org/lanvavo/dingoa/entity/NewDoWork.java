/*
 * Holds one work task as public fields: the poster, status, start and end times, content, creation
 * and finish times, and a read flag. Tasks are carried between Android components as Parcelables.
 * Nothing is parsed from JSON; instances are filled through the ten-argument constructor or by
 * assigning fields directly. samedata compares the leading date part of two tasks' start times.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import xtom.frame.BaseManager;

public class NewDoWork extends BaseManager implements Parcelable {
	public int id;
	public String post_uid;
	public String post_nickname;
	public String task_status;
	public String start_time;
	public String end_time;
	public String content;
	public String create_time;
	public String finish_time;
	public String is_read;
	public NewDoWork() {
		super();
	}
	public NewDoWork(int id, String post_uid,String post_nickname, String task_status,
			String start_time,String end_time, String content, String create_time,
			String finish_time,String is_read) {
		super();
		this.id = id;
		this.post_uid = post_uid;
		this.task_status = task_status;
		this.start_time = start_time;
		this.end_time=end_time;
		this.content = content;
		this.post_nickname = post_nickname;
		this.create_time = create_time;
		this.finish_time = finish_time;
		this.is_read = is_read;
	}
	@Override
	public String toString() {
		return "NewDoWork [id=" + id + "]";
	}
	/**
	 * Compares the first ten characters of both start_time values. Both must be non-null and at
	 * least ten characters long, or subSequence throws. For example, two start times that differ
	 * only after the tenth character count as the same day.
	 */
	public boolean samedata(NewDoWork s){
//		判断两个任务的开始时间日期是否相同
	CharSequence chars= s.start_time.subSequence(0, 10);
    		return this.start_time.subSequence(0, 10).equals(chars);
   		
	}


		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(post_uid);
			dest.writeString(post_nickname);
			dest.writeString(task_status);
			dest.writeString(start_time);
			dest.writeString(end_time);
			dest.writeString(content);
			dest.writeString(create_time);
			dest.writeString(finish_time);
			dest.writeString(is_read);

		}

		/**
		 * Reads id first as an int, then the nine strings in writeToParcel's order; the order in
		 * both methods must change together.
		 */
		private NewDoWork(Parcel in) {
			id = in.readInt();
			post_uid = in.readString();
			post_nickname = in.readString();
			task_status = in.readString();
			start_time = in.readString();
			end_time = in.readString();
			content = in.readString();
			create_time = in.readString();
			finish_time = in.readString();
			is_read = in.readString();
		}


		public static final Parcelable.Creator<NewDoWork> CREATOR = new Creator<NewDoWork>() {
			@Override
			public NewDoWork createFromParcel(Parcel source) {
				return new NewDoWork(source);
			}

			@Override
			public NewDoWork[] newArray(int size) {
				return new NewDoWork[size];
			}
		};

}
