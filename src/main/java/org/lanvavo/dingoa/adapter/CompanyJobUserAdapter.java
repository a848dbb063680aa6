/*
 * Binds a list of SimpleUser rows into company_job_user_item views for a RecyclerView and decides
 * what a tap on a row does. onBindViewHolder hands each row to setData_2. setData_2 fills the
 * name, avatar and selection mark through setDataText, tags the row view with its position, and
 * attaches one of four click listeners chosen by list_type. The listeners read the row's tags
 * back, so a row behaves according to the list_type in force when it was last bound. Callers
 * configure the adapter through setters before binding. The multi-select listener edits the list
 * given to setSeledList in place and reports each change to the MyChangeSelListener.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.HomePageActivity;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.interface2.MyChangeSelListener;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class CompanyJobUserAdapter extends RecyclerView.Adapter<CompanyJobUserAdapter.ViewHolder1> {
	private LayoutInflater mInflater;
	protected Context mContext;
	/**
	 * Rows shown; setDataText may write a user back into this list after setting its note
	 * nickname.
	 */
	private ArrayList<SimpleUser> userList;
	/**
	 * Users picked so far, held by reference from setSeledList; read to draw the tick and added to
	 * or removed from on each multi-select tap.
	 */
	private ArrayList<SimpleUser> userselList;
	private ArrayList<NoteName> note_names;

	/**
	 * Ids already present in the target, drawn with the sel_have_new mark and ignored on tap;
	 * their count also uses up part of maxnum.
	 */
	private ArrayList<String> haved_ids;
	/**
	 * Ids that cannot be picked; a tap on one may show a toast instead of selecting.
	 */
	private ArrayList<String> filterUidList;
	/**
	 * Toast text for a tap on a filtered id other than the preference user id; nothing is shown
	 * when it is null or empty.
	 */
	private String filter_sel_str;

	/**
	 * Only compared when creat_team is true, to stop this id from being picked.
	 */
	private String myuserid;// 当前用户id

	/**
	 * Only the value 2 makes the selection mark visible at the start of binding.
	 */
	private int choiceType;
	private int list_type = 0;// list的展示类型 0是打开主页 2是多选 3是聊天 4是单选
	private int maxnum;// 选择的最大个数
	/**
	 * When true, users whose is_activated value is 0 cannot be picked in multi-select.
	 */
	private boolean hide_noactive = false;
	private boolean creat_team = false;

	private boolean showbottomview = true;
	DisplayImageOptions options;
	DisplayImageOptions options2;
	/**
	 * Read from preferences under "userId" in the constructor; a filtered row with this id gets
	 * the "cannot choose yourself" toast.
	 */
	private String myuid;
	private MyChangeSelListener mylistener;
	/**
	 * Click listener attached unchanged when list_type is 4.
	 */
	private View.OnClickListener seloneclicklistener;

	public CompanyJobUserAdapter(Context context, ArrayList<SimpleUser> list,
			int list_type, int choicetype) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		userList = list;
		this.list_type = list_type;
		this.choiceType = choicetype;
		myuid = PrefsUtil.getString2(mContext, "userId");
		// Head placeholder for loading, empty URL and failure, RGB_565 bitmaps, memory and disk
		// caching, and corners rounded with radius 6; options2 below uses the same settings with
		// the team image.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		// Default cap on already-present plus picked users until setMaxNum changes it.
		maxnum = 100;
	}

	public void setList_type(int list_type) {
		this.list_type = list_type;
	}

	public boolean isShowbottomview() {
		return showbottomview;
	}

	public void setShowbottomview(boolean showbottomview) {
		this.showbottomview = showbottomview;
	}

	public void setChoiceType(int choicetype) {
		this.choiceType = choicetype;
	}

	public void setfilterUserid(ArrayList<String> filterUidList) {
		this.filterUidList = filterUidList;
	}

	public void setfilter_sel_str(String str) {
		this.filter_sel_str = str;
	}

	public void setHavedUserId(ArrayList<String> haved_ids) {
		this.haved_ids = haved_ids;
	}

	public void sethide_noactive(boolean isHide) {
		this.hide_noactive = isHide;
	}

	/**
	 * Replaces the reference only; no notify call is made here.
	 */
	public void setList(ArrayList<SimpleUser> list) {
		this.userList = list;
	}

	public void setSeledList(ArrayList<SimpleUser> list) {
		this.userselList = list;
	}

	public void setSeledListener(MyChangeSelListener listener) {
		this.mylistener = listener;
	}

	public void setmyuserid(String _userid) {
		this.myuserid = _userid;
	}

	public void setcreat_team(boolean value) {
		this.creat_team = value;
	}

	public void setnote_names(ArrayList<NoteName> list) {
		this.note_names = list;
	}

	public void setseloneclicklistener(View.OnClickListener clickitem) {
		this.seloneclicklistener = clickitem;
	}

	// 设置能选择的最大个数
	public void setMaxNum(int num) {
		// Zero or negative values are ignored, keeping the previous limit.
		if (num > 0) {
			maxnum = num;
		}
	}

	@Override
	public CompanyJobUserAdapter.ViewHolder1 onCreateViewHolder(ViewGroup parent,
			int viewType) {
		CompanyJobUserAdapter.ViewHolder1 holder = new CompanyJobUserAdapter.ViewHolder1(
				mInflater.inflate(R.layout.company_job_user_item, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(CompanyJobUserAdapter.ViewHolder1 holder, int position) {
		// Position must lie within userList, whose size getItemCount reports.
		SimpleUser user = userList.get(position);
		setData_2(holder, user, position);
		holder.itemView.setTag(R.id.TAG, user);
	}

	private void setData_2(CompanyJobUserAdapter.ViewHolder1 holder,
			SimpleUser user, int position) {
		setDataText(holder, user, position);
		// The row carries its position under R.id.index and the user under R.id.TAG (set in
		// onBindViewHolder), which the click listeners read back.
		holder.itemView.setTag(R.id.index, Integer.valueOf(position));
		// Any other list_type, such as 1, attaches nothing, so a recycled view keeps the listener
		// it last had.
		if (list_type == 0) {
			holder.itemView.setOnClickListener(homeclicklistener);
		} else if (list_type == 2) {
			holder.itemView.setOnClickListener(mulsellistener);
		} else if (list_type == 3) {
			holder.itemView.setOnClickListener(chatclicklistener);
		} else if (list_type == 4) {
			holder.itemView.setOnClickListener(seloneclicklistener);
		}

	}

	private void setDataText(CompanyJobUserAdapter.ViewHolder1 holder,
			SimpleUser user, int position) {
		String nickname = user.getNickname();
		// The first note name whose uid matches the client id overrides the nickname; it is also
		// stored on the user, and the user is written back into userList at this position.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note_name : note_names) {
				if (note_name.getuid().equals(user.getClient_id())) {
					nickname = note_name.getnote_name();
					user.setnote_nickname(nickname);
					userList.set(position, user);
					break;
				}
			}
		}
		holder.name.setText(nickname);
		String showid = user.getusercode();
		int active = user.getis_activated();

		holder.avator.setTag(user.getAvatar());
		holder.avator.setTag(R.id.TAG, user);
		// With an avatar URL the image loader draws it; otherwise a coloured circle with text
		// takes its place, and the ImageView is set INVISIBLE so it still occupies its space.
		if (!isNull(user.getAvatar())) {
			ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The colour key falls back from user code to mobile to client id, each time the value
			// is null or empty.
			String lastuid = showid;
			if (isNull(lastuid)) {
				lastuid = user.getmobile();
			}
			if (isNull(lastuid)) {
				lastuid = user.getClient_id();
			}
			// The last character is parsed as a digit that picks one of ten oval backgrounds, e.g.
			// code "10385" gives 5 and bg_oval_5.
			String num = lastuid.substring(lastuid.length() - 1);
			int color_int = Integer.parseInt(num);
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

			// Circle text is the last two characters of the raw nickname, not the note name, e.g.
			// "ABCD" shows "CD"; names of two characters or fewer show in full.
			String showastr = user.getNickname();
			int allsize = showastr.length();
			if (allsize > 2) {
				showastr = showastr.substring(allsize - 2);
			}
			holder.avatar_name.setText(showastr);
		}

		// This visibility can be overridden below: a row that is neither already present nor
		// selected hides the mark again unless list_type is 2.
		if (choiceType == 2) {
			holder.sel_img.setVisibility(View.VISIBLE);
		} else {
			holder.sel_img.setVisibility(View.GONE);
		}

		// Both lookups below match by client id.
		String user_id = user.getClient_id();
		boolean iscur_sel = false;
		if (userselList != null && userselList.size() > 0) {
			for (SimpleUser simpser : userselList) {
				if (user_id.equals(simpser.getClient_id())) {
					iscur_sel = true;
					break;
				}
			}
		}
		boolean isshowhaved = false;
		if (haved_ids != null && haved_ids.size() > 0) {
			for (String value_uid : haved_ids) {
				if (user_id.equals(value_uid)) {
					isshowhaved = true;
					break;
				}
			}
		}

		// Already present wins over selected when an id appears in both lists.
		if (isshowhaved) {
			holder.sel_img.setImageResource(R.drawable.sel_have_new);
		} else if (iscur_sel) {
			holder.sel_img.setImageResource(R.drawable.sel_yes_new);
		} else {
			if (list_type == 2) {
				holder.sel_img.setImageResource(R.drawable.sel_no_new);
			} else {
				holder.sel_img.setVisibility(View.GONE);
			}

		}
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
	 * Treats null and the empty string alike.
	 */
	protected boolean isNull(String data) {
		return data == null || "".equals(data);
	}

	/**
	 * Holds the six views of company_job_user_item, looked up once per inflated row.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {
		TextView name;
		ImageView avator;
		ImageView sel_img;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

		public ViewHolder1(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.list_member_name);
			avator = (ImageView) itemView.findViewById(R.id.list_member_img);
			sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
			color_avatar = itemView.findViewById(R.id.color_avatar);
			color_img = (ImageView) itemView.findViewById(R.id.color_img);
			avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
		}
	}

	/**
	 * 打开个人主页
	 */
	private View.OnClickListener homeclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser suser = (SimpleUser) v.getTag(R.id.TAG);
			// Index is the adapter position at the row's last bind and is passed on as the "index"
			// extra.
			int index = Integer.valueOf((int) v.getTag(R.id.index));
			// Opens the home page with the user's avatar, large avatar, nickname, id, code,
			// mobile, job and company as extras.
			Intent intent = new Intent(mContext, HomePageActivity.class);
			intent.putExtra("useravatorstr", suser.getAvatar());
			intent.putExtra("useravatar_large", suser.getAvatar_large());
			intent.putExtra("usernamestr", suser.getNickname());
			intent.putExtra("useridstr", suser.getClient_id());
			intent.putExtra("usercode", suser.getusercode());
			intent.putExtra("usermobile", suser.getmobile());
			intent.putExtra("userjob", suser.getjob());
			intent.putExtra("usercompany", suser.getcompany());
			intent.putExtra("index", index);
			mContext.startActivity(intent);
		}
	};

	/**
	 * 打开个人聊天
	 */
	private View.OnClickListener chatclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser suser = (SimpleUser) v.getTag(R.id.TAG);
			// Opens a private chat using the client id and the raw nickname.
			DingdingApplication.startPrivateChat(mContext, suser.getClient_id(), suser.getNickname());
		}
	};

	/**
	 * 多选选择用户
	 */
	private View.OnClickListener mulsellistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser suser = (SimpleUser) v.getTag(R.id.TAG);
			String user_id = suser.getClient_id();
			// The checks run in this order, and each can end the tap without changes: filtered ids
			// (with an optional toast), ids already present, inactive users when hide_noactive is
			// set, and the setmyuserid id when creat_team is set.
			if (filterUidList != null && filterUidList.size() > 0) {
				for (String value_uid : filterUidList) {
					if (user_id.equals(value_uid)) {
						// The self toast takes priority over filter_sel_str when the filtered id
						// is the preference user id.
						if (user_id.equals(myuid)) {
							ToastUtil.showLongToast(mContext, "不能选择自己!");
						} else {
							if (!isNull(filter_sel_str)) {
								ToastUtil.showLongToast(mContext, filter_sel_str);
							}
						}
						return;
					}
				}
			}

			if (haved_ids != null && haved_ids.size() > 0) {
				for (String value_uid : haved_ids) {
					if (user_id.equals(value_uid)) {
						return;
					}
				}
			}

			if (hide_noactive) {
				int actionflag = suser.getis_activated();
				if (actionflag == 0) {
					return;
				}
			}

			if (creat_team) {
				if (user_id.equals(myuserid)) {
					return;
				}
			}

			boolean iscur_sel = false;
			// Counts the entries before the match, so after the loop it holds the matched user's
			// index in userselList; a match at the third entry leaves 2.
			int isel_len = 0;
			if (userselList != null && userselList.size() > 0) {
				for (SimpleUser simpser : userselList) {
					if (user_id.equals(simpser.getClient_id())) {
						iscur_sel = true;
						break;
					}
					isel_len++;
				}
			}
			// Only this row's mark is updated directly; other rows keep their drawing until they
			// are rebound.
			ImageView img = (ImageView) v.findViewById(R.id.sel_img);
			if (iscur_sel) {
				img.setImageResource(R.drawable.sel_no_new);
				userselList.remove(isel_len);
			} else {
				// userselList must have been set through setSeledList before this point. With
				// maxnum 100, 3 ids already present and 97 picked, the sum is 100 and the tap is
				// ignored.
				int allnum = 0;
				if (haved_ids != null) {
					allnum = haved_ids.size();
				}
				allnum += userselList.size();
				// At the limit the click is ignored: nothing is added and the listener is not told.
				if (allnum < maxnum) {
					img.setImageResource(R.drawable.sel_yes_new);
				} else {
					return;
				}
				userselList.add(suser);
				// For an addition, the reported index is the new last position.
				isel_len = userselList.size() - 1;
			}
			if (mylistener != null) {
				// The first argument is true for a pick and false for an unpick; the second is the
				// index in userselList where the user was added, or from which it was removed.
				mylistener.oneUserSel(!iscur_sel, isel_len);
			}
		}
	};
}
