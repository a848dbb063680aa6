/*
 * Shows group members as selectable rows for removing them from a group, keeping the chosen
 * members in selIndexList rather than on the users. Rows are inflated once with a holder under
 * R.id.TAG and rebound with their position under R.id.index. The click listener reads that
 * position, applies the self and leader checks, then toggles the tick on the visible row and adds
 * the user to or removes them from selIndexList. Binding redraws ticks from selIndexList by client
 * id, so selection survives recycling. Callers read the chosen members with getSelIndexList and
 * reset them with clearSelIndexList.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.GroupAuth;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.BaseContextAdapter;
import xtom.frame.view.XtomListView;

/**
 * 
 * 群组删除群成员的Adapter
 */
public class DelGroupMemberAdapter extends BaseContextAdapter{
	private ArrayList<SimpleUser> userList;// 用户列表
	/**
	 * The context must be a BaseCompatActivity; its current user and dialog are used when a row is
	 * tapped.
	 */
	private BaseCompatActivity mActivity;
	/**
	 * A row whose position equals this index shows a tick, in addition to the members held in
	 * selIndexList.
	 */
	private int sel_index = -1;
	private XtomListView mListView;
	DisplayImageOptions options;
	/**
	 * Only stored by setGroupAuth; the removal checks compare role instead.
	 */
	private GroupAuth myGroupAuth;
	private String role;
	private ArrayList<NoteName> note_names;
	
	/**
	 * Holds the chosen users in tap order; removal uses List.remove(Object), which matches through
	 * SimpleUser.equals.
	 */
	private ArrayList<SimpleUser> selIndexList=new ArrayList<SimpleUser>();
	
	public void setRole(String role){
		this.role=role;
	}
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names=note_names;
	}
	public DelGroupMemberAdapter(Context context,
			ArrayList<SimpleUser> userList, XtomListView mListView) {
		super(context);
		this.userList = userList;
		this.mActivity = (BaseCompatActivity) context;
		this.mListView = mListView;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}


	/**
	 * Replaces the list without clearing selIndexList, so chosen users stay chosen.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	public int getselindex() {
		return sel_index;
	}

	public void setselindex(int sel_index) {
		this.sel_index = sel_index;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup canentview) {
		if (view == null) {
			view = get();
		}
		SimpleUser user = userList.get(i);
		setData_2(view, user, i);
		view.setTag(user);
		return view;
	}

	private View get() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.listitem_groupmember_sel,
				null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void setData_2(View view, SimpleUser user, int i) {
		ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
		setDataText(holder, user, i);
		// Refreshed on each bind because recycled rows move to new positions, and the click
		// listener reads it.
		view.setTag(R.id.index, i);
		view.setOnClickListener(clicklistener);
	}

	private static class ViewHolder2 {
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;// 选择
		View view_emp;// 字母栏
		ImageView lineimg;// 底线
		ImageView lastimg;
		ImageView guanli_img;// 管理员

		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	private void setDataText(ViewHolder2 holder, SimpleUser user, int i) {
		String name=user.getNickname();
		// A matching note name changes only the displayed name; the user object is left as it is.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note : note_names) {
				if (note.getuid().equals(user.getClient_id())) {
					name=note.getnote_name();
					break;
				}
			}
		}
		// 姓名
		holder.name.setText(name);
		// 字母分栏
		if (i == 0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}
		// 底线
		if (i == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		// The manager check runs first, so a user with admin_flag 2 but role "leader" gets the
		// manager badge; the creator badge needs admin_flag 2 or role "admin".
		int admin_flag=user.getadmin_flag();
		if (admin_flag==1 ||"leader".equals(user.getRole())) {//管理员
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_gunali);
		} else if (admin_flag==2||"admin".equals(user.getRole())) {//拥有者
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
				
		} else {//普通成员
			holder.guanli_img.setVisibility(View.GONE);
		}
		// 设置用户ID
		String user_id = user.getusercode();
		// Users whose is_activated is 0 see a prompt that they have not yet registered; for the
		// others the ID text is filled but the line stays hidden.
		if (user.getis_activated() == 0) {
			holder.user_id.setText("该用户还未下载注册盯盯 ");
			holder.user_id.setVisibility(View.VISIBLE);
		} else {
			String id = "盯盯号: " + user_id;
			holder.user_id.setText(id);
			holder.user_id.setVisibility(View.GONE);
		}
		// 选择情况
		if (sel_index == i) {
			holder.sel_img.setVisibility(View.VISIBLE);
		} else {
			holder.sel_img.setVisibility(View.INVISIBLE);
		}
		// Matching by client id means a different SimpleUser object with the same id still shows
		// as ticked.
		for(SimpleUser su:selIndexList)
		{
			if(user.getClient_id().equals(su.getClient_id()))
			{
				holder.sel_img.setVisibility(View.VISIBLE);
				break;
			}
		}
		// 头像
		holder.avator.setTag(user.getAvatar());
		if (!isNull(user.getAvatar())) {
			ImageLoader.getInstance().displayImage(
					user.getAvatar(), holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			if(isNull(user_id)){
				user_id=user.getmobile();
			}
			if (isNull(user_id)) {
				user_id=user.getClient_id();
			}
			
			// The colour comes from the last digit of the user code, mobile number or client id:
			// "123" gives bg_oval_3, and a non-digit gives bg_oval_0.
			int index = Math.max(0, Character.digit(user_id.charAt(user_id.length() - 1), 10));
			switch (index) {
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
			default:
				break;
			}
				// The circle shows the last two characters of the nickname: "ABCD" shows "CD".
				String text = user.getNickname();
				int num=text.length();
				if (num>2) {
					num=num-2;
					text=text.substring(num);
				}
				holder.avatar_name.setText(text);
		}

		holder.avator.setTag(R.id.TAG, user);
	}

	private void findViewText2(ViewHolder2 holder, View view) {
		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.view_emp = view.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
		holder.bottomview=view.findViewById(R.id.bottomview);
		holder.color_avatar=view.findViewById(R.id.color_avatar);
		holder.color_img=(ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The position stored while binding tells which member was tapped.
			int index = (Integer) view.getTag(R.id.index);
			clickindex(index);
		}

	};

	/**
	 * 点击第几个
	 * 
	 * @param index
	 */
	private void clickindex(int index) {
		
		// Tapping one's own entry is refused; under role "leader", members with admin_flag 1 are
		// refused too, while other roles pass this check.
		if (userList.get(index).getClient_id()
				.equals(mActivity.getUser_2().getId()))
		{
			mActivity.showAskDialog("不能移除自己！");
		}else if("leader".equals(role)&&userList.get(index).getadmin_flag()==1){
			mActivity.showAskDialog("不能移除其他管理员!");
		}
		else
		{
			// Converts the list position to a child index among visible rows: with the first
			// visible row at 10, position 12 is child 2.
			int firstIndex = mListView.getFirstVisiblePosition();
			int lastIndex = mListView.getLastVisiblePosition();
			View view = mListView.getChildAt(index - firstIndex);
			ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
			SimpleUser user = this.userList.get(index);
			// The tick's visibility is the toggle state here; it is hidden with GONE, while
			// binding uses INVISIBLE.
			if (holder.sel_img.getVisibility() == View.VISIBLE) {
				holder.sel_img.setVisibility(View.GONE);
				selIndexList.remove(user);
			} else {
				selIndexList.add(user);
				holder.sel_img.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setGroupAuth(GroupAuth myGroupAuth){
		this.myGroupAuth=myGroupAuth;
	}
	
	/**
	 * Returns the adapter's own list, so changes made by the caller also change which rows show
	 * ticks.
	 */
	public ArrayList<SimpleUser> getSelIndexList() {
		return selIndexList;
	}
	
	/**
	 * Rows already drawn keep their ticks until they are bound again.
	 */
	public void clearSelIndexList()
	{
		selIndexList.clear();
	}
}
