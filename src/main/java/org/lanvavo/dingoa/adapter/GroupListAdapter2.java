/*
 * Lists groups by name only, one listitem_text row per entry, with getView reusing rows and
 * setData filling the single TextView. Type-2 entries show short_name, or nickname when it is null
 * or empty, and every other type shows nickname. Clicks go to the listener from
 * setseloneclicklistener, which can read the Group from R.id.TAG.
 */
package org.lanvavo.dingoa.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;

import xtom.frame.BaseContextAdapter;

public class GroupListAdapter2 extends BaseContextAdapter {

	private Context mContext;
	private ArrayList<Group> groupList;
	private View.OnClickListener seloneclicklistener;
	private LayoutInflater inflater;
	private Activity mActivity;
	private int groupsize = 0;
	private int list_type;

	public GroupListAdapter2(Context context,
			ArrayList<Group> groupList) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		setgroupList(groupList);
		// The cast requires an Activity as context; any other Context throws ClassCastException.
		mActivity = (Activity) context;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public void setseloneclicklistener(View.OnClickListener lis) {
		this.seloneclicklistener = lis;
	}
	
	public void setgroupList(ArrayList<Group> groups) {
		// Kept by reference, so getCount and getView read the caller's list directly.
		this.groupList = groups;		
		if (groupList != null) {
			groupsize = groupList.size();
		} else {
			groupsize = 0;
		}
	}

	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = 0;
		if (convertView == null) {
			convertView = get(type);
		}
		setData(convertView, position);
		return convertView;
	}

	private View get(int type) {
		View view;
		view = inflater.inflate(R.layout.listitem_text, null);
		ViewHolder holder = new ViewHolder();
		findViewText0(holder, view);
		view.setTag(holder);
		return view;
	}

	private void setData(View convertView, int position) {
		ViewHolder holder = null;
		// The plain tag holds the ViewHolder from get, so the Group is stored under R.id.TAG.
		holder = (ViewHolder) convertView.getTag();
		Group group = null;
		group = groupList.get(position);
		String name = group.getNickname();
		String showname = name;
		if (group.getGroup_type() == 2) {
			showname = group.getShort_name();
			if (isNull(showname)) {
				showname = name;
			}
		}
		holder.name.setText(showname);
		convertView.setOnClickListener(this.seloneclicklistener);
		convertView.setTag(R.id.TAG, group);
	}

	
	
	private void findViewText0(ViewHolder holder, View view) {
		holder.name = (TextView) view
				.findViewById(R.id.text);
		
	}



	@Override
	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}
	
	private static class ViewHolder {
		TextView name;
	}

}
