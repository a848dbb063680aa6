/*
 * Binds announcement rows for a RecyclerView. onCreateViewHolder inflates listitem_gonggao, and
 * MyViewHolder looks up its views once per row. onBindViewHolder passes each position to setData,
 * which fills the row from gongList, compares against the previous entry for the date header and
 * wires clicks on work_lay. Note names set through setnote_names override sender nicknames, and
 * setList swaps the list without redrawing it.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class GongGaoRecyclerListAdapter extends RecyclerView.Adapter<GongGaoRecyclerListAdapter.MyViewHolder>{
	class MyViewHolder extends RecyclerView.ViewHolder
	{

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
		/**
		 * Click target: only this inner layout gets the listener and the entry tags, not the whole
		 * item view.
		 */
		View work_lay;


		public MyViewHolder(View v)
		{
			super(v);
			topview = v.findViewById(R.id.topview);
			dateview = v.findViewById(R.id.dateview);
			attachmentimg = (ImageView) v
					.findViewById(R.id.attachmentimg);
			noread = (ImageView) v.findViewById(R.id.noread);
			titletxt = (TextView) v
					.findViewById(R.id.titletxt);
			sendname = (TextView) v
					.findViewById(R.id.sendname);
			sendtime = (TextView) v.findViewById(R.id.sendtime);
			readnum = (TextView) v
					.findViewById(R.id.readnum);
			readall = (TextView) v
					.findViewById(R.id.readall);
			content = (TextView) v.findViewById(R.id.content);
			this.work_lay = v.findViewById(R.id.work_lay);
		}
	}
	private ArrayList<GongGao> gongList;
	private ArrayList<NoteName> note_names;
	private Context mContext;

	private LayoutInflater mInflater;
	private View.OnClickListener itemclicklistener;
	private int groupusernum;

	public GongGaoRecyclerListAdapter(Context context,
									  ArrayList<GongGao> gongList, int groupusernum) {
		this.mContext = context;
		// Created once here and reused by every onCreateViewHolder call.
		this.mInflater = LayoutInflater.from(mContext);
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
	public int getItemCount()
	{
		return gongList == null ? 0 : gongList.size();
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(MyViewHolder myViewHolder, int i)
	{
		setData(myViewHolder,i);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int location)
	{
		// Inflating against parent with attachToRoot false applies the parent's layout params and
		// leaves attaching to the RecyclerView.
		MyViewHolder holder=new MyViewHolder(mInflater.inflate(R.layout.listitem_gonggao, parent,false));

		return holder;
	}
	
	private void setData(MyViewHolder holder, int position){
		
		GongGao itemInfo=gongList.get(position);
		holder.titletxt.setText(itemInfo.gettitle());
		holder.content.setText(itemInfo.getcontent());
		String receive_userid = itemInfo.getcreate_nickname();
		String uid = itemInfo.getcreate_uid();
		// The first note name whose uid matches the creator's uid wins; with no list or no match
		// the nickname is kept.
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
		// Set on every bind because holders are recycled; read_num "5" with 20 members shows 已阅
		// 5/20.
		holder.readall.setVisibility(View.GONE);
		holder.readnum.setVisibility(View.VISIBLE);
		holder.readnum.setText("已阅 " + readnum + "/" + groupusernum);
		boolean showdate = true;
		// The header shows for the first row, and for later rows when BaseUtil.equal_str, given
		// the previous and current create_time and 10, returns false; the date is the first 10
		// characters, so create_time needs at least that many.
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
			String showtime = itemInfo.getcreate_time().substring(0, 10);
			holder.sendtime.setText(showtime);
			holder.dateview.setVisibility(View.VISIBLE);
		} else {
			holder.dateview.setVisibility(View.GONE);
		}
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


		// The index tag holds the position at bind time, and the plain tag carries the entry for
		// the listener.
		holder.work_lay.setTag(R.id.index,Integer.valueOf(position));
		holder.work_lay.setTag(itemInfo);
		holder.work_lay.setOnClickListener(itemclicklistener);

	}
	


	
}
