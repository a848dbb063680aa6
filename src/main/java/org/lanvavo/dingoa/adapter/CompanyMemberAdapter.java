/*
 * Binds SimpleUser rows into listitem_companymember views for a RecyclerView. Each row shows the
 * member's display name, creator and leader badges, a divider or closing image, and either a
 * loaded avatar or a coloured circle with initials. onBindViewHolder passes each row through
 * setData_2, which calls setDataText, tags the row with its position and user, and attaches the
 * home page listener. That listener reads the tags back and opens HomePageActivity, sending the
 * adapter's type as "from" and the group id as "group_id".
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.HomePageActivity;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;


public class CompanyMemberAdapter extends RecyclerView.Adapter<CompanyMemberAdapter.ViewHolder> {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<SimpleUser> userList;
	private ArrayList<NoteName> note_names;
	private final int LEADER_COM = 4;
	private final int LEADER_DEP = 2;
	private final int LEADER_CHILD = 1;
	/**
	 * Set by the constructor and sent as the "from" extra on home-page taps.
	 */
	int type=2;
	/**
	 * Group id from setgroupId, sent as the "group_id" extra; null until set.
	 */
	String groupid;
	private DisplayImageOptions options;

	public CompanyMemberAdapter(Context context, ArrayList<SimpleUser> list,int type) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		userList = list;
		this.type=type;
		// Head placeholder for loading, empty URL and failure, RGB_565 bitmaps, memory and disk
		// caching, and corners rounded with radius 6.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	/**
	 * Replaces the reference only; no notify call is made here.
	 */
	public void setList(ArrayList<SimpleUser> list) {
		this.userList = list;
	}
	
	public void setnote_names(ArrayList<NoteName> list) {
		this.note_names = list;
	}
	
	public void setgroupId(String groupid) {
		this.groupid = groupid;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(mInflater.inflate(R.layout.listitem_companymember, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Position must lie within userList, whose size getItemCount reports.
		SimpleUser user = userList.get(position);
		setData_2(holder, user, position);
		holder.itemView.setTag(R.id.TAG, user);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		if (userList == null) {
			return 0;
		} else {
			return userList.size();
		}
	}

	/**
	 * Holds the views of listitem_companymember, looked up once per inflated row.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView user_id;
		ImageView avator; // 头像
		ImageButton call_btn;
		ImageView sel_img;// 是否选择
		ImageView leader_img;// 领导
		ImageView guanli_img;// 管理员
		View view_emp;
		LinearLayout callandmsglay;
		ImageButton chat_btn;
		ImageView lineimg;
		ImageView lastimg;
		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

		public ViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.list_member_name);
			user_id = (TextView) view.findViewById(R.id.list_member_id);
			avator = (ImageView) view.findViewById(R.id.list_member_img);
			call_btn = (ImageButton) view.findViewById(R.id.call_btn);
			sel_img = (ImageView) view.findViewById(R.id.sel_img);
			view_emp = view.findViewById(R.id.view_emp);
			callandmsglay = (LinearLayout) view.findViewById(R.id.callandmsglay);
			chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
			lineimg = (ImageView) view.findViewById(R.id.lineimg);
			lastimg = (ImageView) view.findViewById(R.id.lastimg);
			leader_img = (ImageView) view.findViewById(R.id.laeder_img);
			guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
			bottomview = view.findViewById(R.id.bottomview);
			color_avatar = view.findViewById(R.id.color_avatar);
			color_img = (ImageView) view.findViewById(R.id.color_img);
			avatar_name = (TextView) view.findViewById(R.id.avatar_name);
		}
	}
	
	private void setData_2(ViewHolder holder, SimpleUser user, int position) {
		setDataText(holder, user, position);
			// The row carries its position under R.id.index and the user under R.id.TAG, which
			// homeclicklistener reads back.
			holder.itemView.setTag(R.id.index, Integer.valueOf(position));
			holder.itemView.setTag(R.id.TAG, user);
			holder.itemView.setOnClickListener(homeclicklistener);
	}
	
	private View.OnClickListener homeclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				SimpleUser suser = (SimpleUser) v.getTag(R.id.TAG);
				// Index is the adapter position at the row's last bind.
				int index = Integer.valueOf((int) v.getTag(R.id.index));
				// Sends the user's avatar, large avatar, nickname, id, code, mobile, job and
				// company, plus this adapter's type and group id.
				Intent intent = new Intent(mContext,HomePageActivity.class);
				intent.putExtra("useravatorstr", suser.getAvatar());
				intent.putExtra("useravatar_large", suser.getAvatar_large());
				intent.putExtra("usernamestr", suser.getNickname());
				intent.putExtra("useridstr", suser.getClient_id());
				intent.putExtra("usercode", suser.getusercode());
				intent.putExtra("usermobile", suser.getmobile());
				intent.putExtra("userjob", suser.getjob());
				intent.putExtra("usercompany", suser.getcompany());
				intent.putExtra("index", index);
				intent.putExtra("from", type);
				intent.putExtra("group_id", groupid);
				mContext.startActivity(intent);
		}
	};

	private View.OnClickListener chatclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens a private chat with the row's user and records the "linkman_user_chat"
			// analytics event.
			SimpleUser suser = (SimpleUser) v.getTag(R.id.TAG);
			DingdingApplication.startPrivateChat(mContext, suser.getClient_id(), suser.getNickname());
			MobclickAgent.onEvent(mContext, "linkman_user_chat");
		}
	};
	
	private void setDataText(ViewHolder holder, SimpleUser user, int position) {
		if (position == 0) {
			holder.view_emp.setVisibility(View.GONE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}
		// Only the final row shows lastimg in place of the lineimg divider; with 5 rows, position
		// 4 is the last.
		if(position==getItemCount()-1){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		}
		else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}
		// realname keeps the raw nickname for the avatar initials, while nickname may be replaced
		// by a note name for the title.
		String realname = user.getNickname();
		String nickname = user.getNickname();
		String user_id = user.getClient_id();
		// The first note name whose uid equals the client id wins; the user object and userList
		// are left unchanged.
		if(note_names != null && note_names.size()>0){
			for(NoteName note_name : note_names){
				if(note_name.getuid().equals(user_id)){
					nickname = note_name.getnote_name();
					break;
				}
			}
		}
		holder.name.setText(nickname);
		int groupleader = user.getadmin_flag();
		// An admin_flag of 2 shows the company_creater badge; any other value hides it.
		if (groupleader == 2) {
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
		} else {
			holder.guanli_img.setVisibility(View.GONE);
		}
		int leaderflag_group = user.getLeader_flag();
		// The leader badge starts visible and is hidden when the leader flag is 0 or less; the
		// selection mark is hidden on every bind.
		holder.leader_img.setVisibility(View.VISIBLE);
		holder.sel_img.setVisibility(View.GONE);
		if (type == 1) {
			if (leaderflag_group > 0) {
				holder.leader_img.setImageResource(R.drawable.company_lead);
			} else {
				holder.leader_img.setVisibility(View.GONE);
			}
		} else {
			if (leaderflag_group > 0) {
				holder.leader_img.setImageResource(R.drawable.company_lead);
			} else {
				holder.leader_img.setVisibility(View.GONE);
			}
		}
		String showid = user.getusercode();
		int active = user.getis_activated();
		if (active == 0) {
		}

		holder.avator.setTag(user.getAvatar());
		holder.avator.setTag(R.id.TAG, user);
		// With an avatar URL the image loader fills the view; otherwise the view is GONE and the
		// coloured circle is shown instead.
		if(!isNull(user.getAvatar())){
			ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else{
			holder.avator.setVisibility(View.GONE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The colour key falls back from user code to mobile to client id, each time the value
			// is null or empty.
			String lastuid = showid;
			if(isNull(lastuid)){
				lastuid = user.getmobile();
			}
			if(isNull(lastuid)){
				lastuid = user.getClient_id();
			}
			// The last character picks the colour when it is a digit (for example "...5" picks
			// bg_oval_5); anything else, or an empty id, uses bg_oval_0.
			int color_int = isNull(lastuid) ? 0 : Character.digit(lastuid.charAt(lastuid.length()-1), 10);
			if (color_int < 0) {
				color_int = 0;
			}
			switch (color_int) {
			case 0:
				holder.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				holder.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				holder.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				holder.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				holder.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				holder.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				holder.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				holder.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				holder.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				holder.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			}
			
			// Initials are the last two characters of the raw nickname, e.g. "ABCD" shows "CD";
			// names of two characters or fewer show in full.
			String showastr = realname;
			int allsize = showastr.length();
			int endsize = allsize-2;
			if(allsize>2){
				showastr = showastr.substring(endsize);
			}
			holder.avatar_name.setText(showastr);
		}
	}

	/**
	 * Treats null and the empty string alike.
	 */
	protected boolean isNull(String data) {
		return data == null || "".equals(data);
	}
}
