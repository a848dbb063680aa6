/*
 * Shows a company's members as selectable list rows and toggles a member's selected state when its
 * row is tapped. getView inflates a row only when none is recycled and caches its child views in a
 * holder under R.id.TAG. It then fills the row from the SimpleUser at that position and stores the
 * position under R.id.index, which the click handler reads back. Selection lives on each
 * SimpleUser through isSel and setSel, so it survives row recycling and callers read it from the
 * list itself. The type, role and note names set by the owning activity decide which badges show
 * and which taps are refused.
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

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ManageCompanyActivity;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.BaseContextAdapter;
import xtom.frame.view.XtomListView;

public class DelCompanyMemberAdapter extends BaseContextAdapter {

	/**
	 * Rows are read by position from this list, and binding may write a user back into it at the
	 * same index.
	 */
	private ArrayList<SimpleUser> userList;// 用户列表

	private ManageCompanyActivity mActivity;
	/**
	 * Only stored and returned here; the tick shown on a row comes from the user's isSel flag, not
	 * from this index.
	 */
	private int sel_index = -1;
	private XtomListView mListView;
	/**
	 * Set through setType; 1 turns on the removal guards in clickindex, and 7 changes how the
	 * leader badge is chosen.
	 */
	private int type;
	private final int LEADER_COM = 4;
	private final int LEADER_DEP = 2;
	private final int LEADER_CHILD = 1;
	DisplayImageOptions options;
	private String role;
	private ArrayList<NoteName> note_names;

	/**
	 * The context must be a ManageCompanyActivity, since the constructor casts it and clickindex
	 * later calls its current-user and dialog methods.
	 */
	public DelCompanyMemberAdapter(Context context,
			ArrayList<SimpleUser> userList, XtomListView mListView) {
		super(context);
		this.userList = userList;
		this.mActivity = (ManageCompanyActivity) context;
		this.mListView = mListView;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Avatars show the headtest drawable while loading, for an empty URI and on failure, are
		// cached in memory and on disk, decode as RGB_565 to use half the memory of ARGB_8888, and
		// are drawn with 6-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	public void setType(int isDelete) {
		this.type = isDelete;
	}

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
		// A null list counts as zero rows, so the list view draws nothing rather than failing.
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
		// The keyed tags R.id.TAG and R.id.index are stored apart from this plain tag, so setting
		// the user here leaves the holder and position in place.
		view.setTag(user);
		return view;
	}

	private View get() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.listitem_companymember_sel,
				null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void setData_2(View view, SimpleUser user, int i) {
		ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
		setDataText(holder, user, i);
		// Refreshed on every bind because a recycled row can come back at a different position,
		// and clickindex relies on it.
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
		ImageView leader_img;// 部门领导
		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	private void setDataText(ViewHolder2 holder, SimpleUser user, int i) {
		String name=user.getNickname();
		// The first note whose uid equals the user's client id replaces the nickname; the note
		// name is also copied into the user's note_nickname and the user is written back at index
		// i.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note : note_names) {
				if (note.getuid().equals(user.getClient_id())) {
					name=note.getnote_name();
					user.setnote_nickname(name);
					userList.set(i, user);
					break;
				}
			}
		}
		// 姓名
		holder.name.setText(name);
		// 字母分栏
		if (i == 0) {
			holder.view_emp.setVisibility(View.GONE);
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
		// Only admin_flag 2 gets the creator badge here; every other value hides it.
		if (user.getadmin_flag() == 2) {
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
		} else {
			holder.guanli_img.setVisibility(View.GONE);
		}
		int leader_flag = user.getLeader_flag();
		// With type 7 the badge shows only for leader_flag above 0; with any other type it shows
		// for every non-zero flag, negative ones included.
		if (type==7) {
			holder.leader_img.setVisibility(View.VISIBLE);	
			if (leader_flag>0) {
				holder.leader_img.setImageResource(R.drawable.company_lead);
			}else {
				holder.leader_img.setVisibility(View.GONE);
			}
		}else {
			if (leader_flag==0) {
				holder.leader_img.setVisibility(View.GONE);
			} else {
				holder.leader_img.setVisibility(View.VISIBLE);
				holder.leader_img.setImageResource(R.drawable.company_lead);
			}
		}
		// 设置用户ID
		String user_id = user.getusercode();
		// The ID line is shown only for users whose is_activated is 0, with a prompt that they
		// have not yet downloaded and registered the app.
		if (user.getis_activated() == 0) {
			holder.user_id.setText("该用户还未下载注册盯盯 ");
			holder.user_id.setVisibility(View.VISIBLE);
		} else {
			holder.user_id.setVisibility(View.GONE);
		}
		// 选择情况
		if (user.isSel()) {
			holder.sel_img.setVisibility(View.VISIBLE);
		} else {
			holder.sel_img.setVisibility(View.INVISIBLE);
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
			// With no avatar URL, the colour circle needs an id: the user code is tried first,
			// then the mobile number, then the client id.
			if(isNull(user_id)){
				user_id=user.getmobile();
			}
			if (isNull(user_id)) {
				user_id=user.getClient_id();
			}
			
			// Picks one of ten oval colours from the last character of the user code, falling back
			// to mobile, then client id. For example "10086" ends in '6' and gives bg_oval_6. A
			// non-digit last character picks bg_oval_0, and an empty or null id after both
			// fallbacks fails before parsing.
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
				// The circle shows the last two characters of the nickname, so "ABCD" shows "CD",
				// while nicknames of two characters or fewer show whole.
				String text = user.getNickname();
				int num=text.length();
				if (num>2) {
					num=num-2;
					text=text.substring(num);
				}
				holder.avatar_name.setText(text);
		}

		// This keyed tag on the avatar view is kept apart from the URL stored in its plain tag
		// above.
		holder.avator.setTag(R.id.TAG, user);
	}

	/**
	 * Runs once per inflated row, so later binds reuse these references instead of searching the
	 * view tree again.
	 */
	private void findViewText2(ViewHolder2 holder, View view) {
		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.view_emp = view.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
		holder.leader_img = (ImageView) view.findViewById(R.id.leader_img);
		holder.bottomview=view.findViewById(R.id.bottomview);
		holder.color_avatar=view.findViewById(R.id.color_avatar);
		holder.color_img=(ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
	}

	/**
	 * One listener serves all rows; which member was tapped comes only from the row's tags.
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			clickindex(view);
		}

	};

	/**
	 * 点击第几个
	 * 
	 * @param view
	 */
	public void clickindex(View view) {
		// Both tags are set during binding, so this works only on views that went through getView.
		int index = (Integer) view.getTag(R.id.index);
		ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
		// 判断是否是创建者，如果是则不能删除移除操作，
		if (type == 1) {
			if (userList.get(index).getClient_id()
					.equals(mActivity.getUser_2().getId())) {
				mActivity.showAskDialog("不能移除自己!");
				return;
			}
			if(userList.get(index).getadmin_flag()>0&&!"admin".equals(role))
			{
				mActivity.showAskDialog("不能移除创建者或其他管理员!");
				return;
			}
		}
		// The flag on the user and the visible tick are flipped together, so the row looks right
		// without redrawing the list.
		SimpleUser user = this.userList.get(index);

		if (user.isSel()) {
			user.setSel(false);
			holder.sel_img.setVisibility(View.INVISIBLE);
		} else {
			user.setSel(true);
			holder.sel_img.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 *设置用户角色 
	 */
	public void setGroupAuth(String role){
		// Stores the role that clickindex compares with "admin".
		this.role=role;
	}
	/**
	 * Read on the next bind; rows already drawn keep their old names until they are bound again.
	 */
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names=note_names;
	}
}
