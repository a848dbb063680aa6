/*
 * Binds announcement entries into rows of a classic Android list, one listitem_gonggao row per
 * entry, and reuses rows through convertView. getView inflates a row with its ViewHolder when none
 * is recycled. setDataText then fills the title, content, sender, read counter, date header and
 * badges, and looks back at the previous entry to decide the date header. Note names given through
 * setnote_names can replace sender nicknames, and clicks go to the one listener from
 * setitemlistener.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.GongGao;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.BaseContextAdapter;

public class GongGaoListAdapter extends BaseContextAdapter {

	/**
	 * Backing list read directly by getCount and getView; setList only swaps the reference, so
	 * rows change once the list view asks again, for example after notifyDataSetChanged.
	 */
	private ArrayList<GongGao> gongList;
	private ArrayList<NoteName> note_names;
	private View.OnClickListener itemclicklistener;
	/**
	 * Member total used as the denominator of every row's read counter.
	 */
	private int groupusernum;

	public GongGaoListAdapter(Context context,
			ArrayList<GongGao> gongList,int groupusernum) {
		super(context);
		this.gongList = gongList;
		this.groupusernum = groupusernum;
	}

	public void setitemlistener(View.OnClickListener itemclicklistener) {
		this.itemclicklistener = itemclicklistener;
	}

	public void setList(ArrayList<GongGao> gongList) {
		this.gongList = gongList;
	}

	public void setnote_names(ArrayList<NoteName> list) {
		this.note_names = list;
	}

	@Override
	public int getCount() {
		return gongList == null ? 0 : gongList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so a click listener reaches a row's entry through the plain tag set in
		// getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		if (convertView == null) {
			convertView = get(type);
		}
		GongGao item = gongList.get(position);
		setData(type, convertView, item, position);
		// The plain tag carries the entry for the click listener, while the holder and position
		// sit in the separate keyed slots R.id.TAG and R.id.index, so this does not overwrite
		// them.
		convertView.setTag(item);
		convertView.setOnClickListener(this.itemclicklistener);
		return convertView;
	}

	private View get(int type) {
		 final View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_gonggao,
					null);
			 final ViewHolder holder = new ViewHolder();
			 findViewText(holder, view);
			 view.setTag(R.id.TAG,  holder);
		 return view;
	}
	
	private void setData(int type, View view, GongGao info,
			int position) {
		final ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
		setDataText(holder, info, type, position);
		view.setTag(R.id.index, Integer.valueOf(position));
	}
	
	private  void setDataText(ViewHolder holder, GongGao itemInfo,
			 int type, int position) {
		holder.titletxt.setText(itemInfo.gettitle());
		holder.content.setText(itemInfo.getcontent());
		String receive_userid = itemInfo.getcreate_nickname();
		String uid = itemInfo.getcreate_uid();
		// The first note name whose uid equals the creator's uid replaces the nickname; with no
		// list or no match the nickname stays.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName notename : note_names) {
				if (notename.getuid().equals(uid)) {
					receive_userid = notename.getnote_name();
					break;
				}
			}
		}
		holder.sendname.setText(receive_userid);
		String readnum = itemInfo.getread_num();
			// Both visibilities are set on every bind so a recycled row never keeps an old state;
			// read_num "3" with 10 members shows 已阅 3/10.
			holder.readall.setVisibility(View.GONE);
			holder.readnum.setVisibility(View.VISIBLE);
			holder.readnum.setText("已阅 " + readnum + "/" + groupusernum);
		boolean showdate = true;
		// Only the first row shows the top spacer and always shows its date; later rows hide the
		// date header when BaseUtil.equal_str, given the previous entry's create_time, this one's
		// and 10, returns true.
		if(position == 0){
			showdate = true;
			holder.topview.setVisibility(View.VISIBLE);
		}else{
			holder.topview.setVisibility(View.GONE);
			GongGao item = gongList.get(position - 1);
			if (BaseUtil.equal_str(
					item.getcreate_time(),
					itemInfo.getcreate_time(), 10)) {
				showdate = false;
			} else {
				showdate = true;
			}
		}
		if (showdate) {
			// create_time must be at least 10 characters long, or substring throws
			// StringIndexOutOfBoundsException.
			String showtime = itemInfo.getcreate_time().substring(0, 10);
			holder.sendtime.setText(showtime);
			holder.dateview.setVisibility(View.VISIBLE);
		} else {
			holder.dateview.setVisibility(View.GONE);
		}
		// The literal is the receiver of equals, so a null flag hides the badge instead of
		// throwing.
		if("1".equals(itemInfo.getis_image())){
			holder.attachmentimg.setVisibility(View.VISIBLE);
		}else{
			holder.attachmentimg.setVisibility(View.GONE);
		}
		String str = itemInfo.getis_read();
		if("0".equals(str)){
			holder.noread.setVisibility(View.VISIBLE);
		}else{
			holder.noread.setVisibility(View.GONE);
		}
	}
	
	
	private void findViewText(ViewHolder holder, View view) {
		holder.topview = view.findViewById(R.id.topview);
		holder.dateview = view.findViewById(R.id.dateview);
		holder.attachmentimg = (ImageView) view
				.findViewById(R.id.attachmentimg);
		holder.noread = (ImageView) view.findViewById(R.id.noread);
		holder.titletxt = (TextView) view
				.findViewById(R.id.titletxt);
		holder.sendname = (TextView) view
				.findViewById(R.id.sendname);
		holder.sendtime = (TextView) view.findViewById(R.id.sendtime);
		holder.readnum = (TextView) view
				.findViewById(R.id.readnum);
		holder.readall = (TextView) view
				.findViewById(R.id.readall);
		holder.content = (TextView) view.findViewById(R.id.content);
		
	}
	
	
	private static class ViewHolder {
		View topview;
		View dateview;
		ImageView attachmentimg;
		ImageView noread;
		TextView titletxt;
		TextView sendname;
		TextView sendtime;
		TextView readnum;
		TextView readall;
		TextView content;
	}
}
