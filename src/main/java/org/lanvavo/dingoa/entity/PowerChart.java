/*
 * Holds one person's task counts as parsed from a JSON object: tasks in progress, overdue and
 * finished. Each state is split by whether the user started the task or it was sent to them for
 * approval, and by warning state. It also holds a ranking and a comment template string. The JSON
 * constructor reads the raw counters and derives the three per-state totals. The Parcelable
 * methods move every field across a Parcel in one fixed order, so instances can pass between
 * Android components.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class PowerChart extends BaseManager implements Parcelable{
	public int doing_my_sum;//正在进行-我发起-未警告的 数量
	public int doing_my_warning_sum;//正在进行-我发起-已警告
	public int doing_been_sum;//正在进行-审批给我的-未警告
	public int doing_been_warning_sum;//正在进行-审批给我的-已警告
	/**
	 * The overdue and finish counters follow the same my/been and warning split as the doing
	 * counters above, and the finish group adds an overdue split on each side.
	 */
	public int overdue_my_sum;
	public int overdue_my_warning_sum;
	public int overdue_been_sum;
	public int overdue_been_warning_sum;
	public int finish_my_sum;
	public int finish_my_warning_sum;
	public int finish_my_overdue_sum;
	public int finish_been_sum;
	public int finish_been_warning_sum;
	public int finish_been_overdue_sum;
	/**
	 * These totals are derived in the JSON constructor, not read from JSON; a parceled copy
	 * carries them as stored and does not recompute them.
	 */
	public int doing_nums;
	public int overdue_nums;
	public int finish_nums;
	public String comment_tpl;
	public int ranking;

	public PowerChart(JSONObject item) throws WrappedException {
		super();
		// A null item leaves every count at 0 and comment_tpl null.
		if(item != null){
			try{
				ranking = getInt(item,"ranking");
				doing_my_sum = getInt(item,"doing_my_sum");
				doing_my_warning_sum = getInt(item,"doing_my_warning_sum");
				doing_been_sum = getInt(item,"doing_been_sum");
				doing_been_warning_sum = getInt(item,"doing_been_warning_sum");
				overdue_my_sum = getInt(item,"overdue_my_sum");
				overdue_my_warning_sum = getInt(item,"overdue_my_warning_sum");
				overdue_been_sum = getInt(item,"overdue_been_sum");
				overdue_been_warning_sum = getInt(item,"overdue_been_warning_sum");
				finish_my_sum = getInt(item,"finish_my_sum");
				finish_my_warning_sum = getInt(item,"finish_my_warning_sum");
				finish_my_overdue_sum = getInt(item,"finish_my_overdue_sum");
				finish_been_sum = getInt(item,"finish_been_sum");
				finish_been_warning_sum = getInt(item,"finish_been_warning_sum");
				finish_been_overdue_sum = getInt(item,"finish_been_overdue_sum");
				// Each total adds that state's counters: doing counters of 2, 1, 3 and 0 give
				// doing_nums 6. finish_nums also takes in both finish overdue counters, so it sums
				// six values rather than four.
				doing_nums = doing_my_sum+doing_my_warning_sum+doing_been_sum+doing_been_warning_sum;
				overdue_nums = overdue_my_sum+overdue_my_warning_sum+overdue_been_sum+overdue_been_warning_sum;
				finish_nums= finish_my_sum+finish_my_warning_sum+finish_my_overdue_sum+finish_been_sum+finish_been_warning_sum+finish_been_overdue_sum;
				comment_tpl = get(item,"comment_tpl");
				
				
				
			}catch(JSONException e){
				// Any JSONException from the reads leaves as a WrappedException carrying it, so no
				// partly filled object is returned to the caller.
				throw new WrappedException(e);
			}

		}
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the exact read order of the Parcel constructor: ranking first, then
		// the fourteen counters, the three totals and comment_tpl last. Adding or moving a field
		// means changing both places.
		dest.writeInt(this.ranking);
		dest.writeInt(this.doing_my_sum);
		dest.writeInt(this.doing_my_warning_sum);
		dest.writeInt(this.doing_been_sum);
		dest.writeInt(this.doing_been_warning_sum);
		dest.writeInt(this.overdue_my_sum);
		dest.writeInt(this.overdue_my_warning_sum);
		dest.writeInt(this.overdue_been_sum);
		dest.writeInt(this.overdue_been_warning_sum);
		dest.writeInt(this.finish_my_sum);
		dest.writeInt(this.finish_my_warning_sum);
		dest.writeInt(this.finish_my_overdue_sum);
		dest.writeInt(this.finish_been_sum);
		dest.writeInt(this.finish_been_warning_sum);
		dest.writeInt(this.finish_been_overdue_sum);
		dest.writeInt(this.doing_nums);
		dest.writeInt(this.overdue_nums);
		dest.writeInt(this.finish_nums);
		dest.writeString(this.comment_tpl);
	}

	/**
	 * Rebuilds an instance by reading values in the order writeToParcel wrote them; no JSON
	 * parsing happens, so the totals come back exactly as stored.
	 */
	private PowerChart(Parcel in) {
		this.ranking = in.readInt();
		this.doing_my_sum = in.readInt();
		this.doing_my_warning_sum = in.readInt();
		this.doing_been_sum = in.readInt();
		this.doing_been_warning_sum = in.readInt();
		this.overdue_my_sum = in.readInt();
		this.overdue_my_warning_sum = in.readInt();
		this.overdue_been_sum = in.readInt();
		this.overdue_been_warning_sum = in.readInt();
		this.finish_my_sum = in.readInt();
		this.finish_my_warning_sum = in.readInt();
		this.finish_my_overdue_sum = in.readInt();
		this.finish_been_sum = in.readInt();
		this.finish_been_warning_sum = in.readInt();
		this.finish_been_overdue_sum = in.readInt();
		this.doing_nums = in.readInt();
		this.overdue_nums = in.readInt();
		this.finish_nums = in.readInt();
		this.comment_tpl = in.readString();
	}

	/**
	 * Android uses this creator to rebuild instances and arrays from a Parcel; newArray only
	 * allocates an array of nulls.
	 */
	public static final Parcelable.Creator<PowerChart> CREATOR = new Parcelable.Creator<PowerChart>() {
		public PowerChart createFromParcel(Parcel source) {
			return new PowerChart(source);
		}

		public PowerChart[] newArray(int size) {
			return new PowerChart[size];
		}
	};
}
