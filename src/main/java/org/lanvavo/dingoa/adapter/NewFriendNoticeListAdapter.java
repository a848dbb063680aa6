/*
 * Adapts a list of Notice records to a ListView of new-friend notifications. getItemViewType sorts
 * each notice into one of three kinds by its notice_type and status: pending friend requests with
 * an agree button, handled requests showing agreed or rejected, and contact entries (types 4 and
 * 5) offering add or invite. getView inflates one shared layout for each new row and caches its
 * views in a TextHolder under R.id.TAG, and setDataText fills those views for the row's kind. The
 * hosting activity supplies click listeners and note names through setters; buttons carry their
 * Notice as tag so a listener can tell which notice was tapped.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.HomePageActivity2;
import org.lanvavo.dingoa.activity.MyNewFriendActivity;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.Notice;

import xtom.frame.BaseContextAdapter;

/**
 * 通知列表的适配器
 */
public class NewFriendNoticeListAdapter extends BaseContextAdapter {
	private ArrayList<Notice> noticeList;
	/**
	 * Hold the values last parsed by getItemViewType. setDataText reads keytype and depends on
	 * getView having called getItemViewType for the same position just before it.
	 */
	private int keytype, checktype;
	/**
	 * Row kinds: VIEWTYPE1 pending request, VIEWTYPE2 handled request, VIEWTYPE3 contact entry;
	 * getViewTypeCount returns 3 to match.
	 */
	private static final int VIEWTYPE1 = 0,VIEWTYPE2 = 1,VIEWTYPE3 = 2;
	private MyNewFriendActivity mActivity;
	private ListView mListView;
	private View.OnClickListener agresslistener, refuselistener, addfriendlistener, invitelistener, itemClickListener;
	private ArrayList<NoteName> note_names;



	/**
	 * The context must be a MyNewFriendActivity, or the cast throws ClassCastException; that
	 * activity supplies resources and round image loading.
	 */
	public NewFriendNoticeListAdapter(Context context, ArrayList<Notice> list, ListView listView) {
		super(context);
		this.noticeList = list;
		this.mActivity = (MyNewFriendActivity) context;
		mListView = listView;
	}

	/**
	 * Swaps the list without notifying; the caller refreshes the ListView itself.
	 */
	public void setList(ArrayList<Notice> list) {
		this.noticeList = list;
	}

	public void setAgreeListener(View.OnClickListener listener) {
		this.agresslistener = listener;
	}

	public void setRefuseListener(View.OnClickListener listener) {
		this.refuselistener = listener;
	}

    public void setAddfriendlistener(View.OnClickListener addfriendlistener) {
        this.addfriendlistener = addfriendlistener;
    }

	public void setInvitelistener(View.OnClickListener listener) {
		this.invitelistener = listener;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return noticeList == null?0:noticeList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		int type = VIEWTYPE2;
		// notice_type, and status for types other than 4 and 5, must be integer text or parseInt
		// throws NumberFormatException. Example: type "4" gives VIEWTYPE3; type "1" with status
		// "0" gives VIEWTYPE1; type "1" with status "1" gives VIEWTYPE2.
		keytype = Integer.parseInt(noticeList.get(position).getnotice_type());
		if (keytype == 4 || keytype == 5) {
			type = VIEWTYPE3;
		} else {
			checktype = Integer.parseInt(noticeList.get(position).getstatus());
			if (checktype == 0) {
				type = VIEWTYPE1;
			} else {
				type = VIEWTYPE2;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		// ListView hands back only convertviews of the same type, and every type uses the same
		// layout, so the holder cached on a reused view always fits.
		int type = getItemViewType(position);
		View view = null;
		if (convertview == null){
			view = get(type);
		} else{
			view = convertview;
		}
		Notice notice = noticeList.get(position);
		setData(type, view, notice);
		// The row keeps the Notice as its default tag and the holder under R.id.TAG, two separate
		// keys on the same view.
		view.setTag(notice);
		return view;
	}

	private View get(int viewtype) {
		View view = null;
		view=LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_newfriend_item,null);
		TextHolder holder = new TextHolder();
		findViewText(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void setData(int viewtype, View v, Notice notice) {
		TextHolder holder = (TextHolder) v.getTag(R.id.TAG);
		setDataText(holder, notice, viewtype);
	}

    public void setnote_names(ArrayList<NoteName> note_names){
        this.note_names=note_names;
    }

	private void setDataText(TextHolder holder, Notice notice, int viewtype) {
		// Button, status and name icon are reset on each bind because rows are recycled and only
		// some kinds set them again.
		holder.action_status.setVisibility(View.GONE);
		holder.action_btn.setVisibility(View.GONE);
		// is_read "0" marks an unread notice and shows the red dot.
		holder.user_red_img.setVisibility(notice.getis_read().equals("0") ? View.VISIBLE : View.GONE);
		holder.user_nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		String nickName;
		if (viewtype == VIEWTYPE1 || viewtype == VIEWTYPE2) {
            nickName = notice.getnickname();
            String userid=notice.getfrom_uid();
            // The first NoteName whose uid equals the sender's uid replaces the nickname with that
            // note name.
            if(note_names!=null&&note_names.size()>0){
                for (NoteName friends : note_names){
                    if(friends.getuid().equals(userid)){
                        nickName=friends.getnote_name();
                        break;
                    }
                }
            }
			// 昵称
			holder.user_nickname.setText(nickName);

			// 消息正文
			holder.msg_content.setText(notice.getcontent());
			// Empty content hides the line, so no blank row takes space.
			holder.msg_content.setVisibility(isNull(notice.getcontent()) ? View.GONE : View.VISIBLE);
			// 设置用户头像
			holder.user_avatar.setTag(notice.getavatar());

			// 1 已同意、2 已拒绝
			if (viewtype == VIEWTYPE2) {
				// Status "1" shows agreed and "2" rejected; any other status leaves the status
				// text hidden.
				if (notice.getstatus().equals("1")) {
					holder.action_status.setText(R.string.agreed);
					holder.action_status.setVisibility(View.VISIBLE);
				} else if (notice.getstatus().equals("2")) {
					holder.action_status.setText(R.string.rejected);
					holder.action_status.setVisibility(View.VISIBLE);
				}
			}

			// 同意按钮
			if (viewtype == VIEWTYPE1) {
				// Only pending requests get the agree button, tagged with the notice for the agree
				// listener.
				holder.action_btn.setVisibility(View.VISIBLE);
				holder.action_btn.setTag(notice);
				holder.action_btn.setText(R.string.agree);
				holder.action_btn.setBackgroundResource(R.drawable.bg_green);
				holder.action_btn.setTextColor(mActivity.getResources().getColor(R.color.white));
				holder.action_btn.setOnClickListener(agresslistener);
			}

			// 获取附言
			String ping = notice.getattachment();
			// With no attachment the line is filled with the prefix plus the none text but hidden.
			if (isNull(ping)) {
				holder.notice_attachment.setText(mContext.getString(R.string.msg_additional) + mContext.getString(R.string.text_none));
				holder.notice_attachment.setVisibility(View.GONE);
			} else {
				holder.notice_attachment.setText(mContext.getString(R.string.msg_additional) + ping);
				holder.notice_attachment.setVisibility(View.VISIBLE);
			}
		} else {
			// 非朋友通知，如：添加好友、邀请好友
			nickName = notice.getPhone_nickname();
			// Contact entries show the phone-book nickname in the content line after the contact
			// label.
			holder.msg_content.setText(mContext.getString(R.string.contact) + "：" + nickName);

			// Add and invite both use this gray button style and the notice tag.
			holder.action_btn.setTag(notice);
			holder.action_btn.setBackgroundResource(R.drawable.bg_gray);
			holder.action_btn.setTextColor(mActivity.getResources().getColor(R.color.gray6F));

			// keytype was set by getItemViewType for this position. Type 4 shows the user's
			// nickname with the app icon; status "2" shows a waiting text, and any other status
			// shows the add button.
			if (keytype == 4) {

				holder.user_nickname.setText(notice.getnickname());
				holder.user_nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dingicon, 0);
				if (notice.getstatus().equals("2")) {// 已经添加好
					holder.action_status.setText(R.string.waiting);
					holder.action_status.setVisibility(View.VISIBLE);
				} else {
					holder.action_btn.setText(R.string.add);
					holder.action_btn.setOnClickListener(addfriendlistener);
					holder.action_btn.setVisibility(View.VISIBLE);
				}
			}

			// Type 5 shows the phone-book name with an invite button.
			if (keytype == 5) {
				holder.user_nickname.setText(notice.getPhone_nickname());
				holder.action_btn.setText(R.string.invite);
				holder.action_btn.setOnClickListener(invitelistener);
				holder.action_btn.setVisibility(View.VISIBLE);
			}
		}

		// With an avatar URL the activity loads a round image over a placeholder; without one a
		// coloured oval showing part of the name takes its place.
		if (!isNull(notice.getavatar())) {
			mActivity.loadImageround(notice.getavatar(), R.drawable.headtest, holder.user_avatar);
			holder.user_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.user_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String colorTxt = notice.getusercode();
			if (isNull(colorTxt)) {
				colorTxt = notice.getfrom_uid();
			}
			if (isNull(colorTxt)) {
				colorTxt = notice.getPhone_mobile();
			}
			if (isNull(colorTxt)) {
				colorTxt = "0";
			}
			// The last character of the usercode, sender id or phone number, checked in that order
			// with "0" as fallback, picks one of ten oval colours; a non-digit final character
			// picks the first.
			colorTxt = colorTxt.substring(colorTxt.length() - 1);
			switch (Math.max(0, Character.digit(colorTxt.charAt(0), 10))) {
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
			// The oval's text is the last two characters of the nickname, falling back to the
			// phone nickname. Example: "张小明" has length 3, so midIdex is 1 and "小明" is shown;
			// names of two characters or fewer are shown whole because midIdex is not above 0.
			colorTxt = notice.getnickname();
			if (isNull(colorTxt)) {
				colorTxt = notice.getPhone_nickname();
			}
			int midIdex = colorTxt.length() - 2;
			if (midIdex > 0) {
				colorTxt = colorTxt.substring(midIdex);
			}
			holder.avatar_name.setText(colorTxt);
		}

		// 设置item的点击监听
		holder.item_layout.setTag(R.id.TAG, notice);
		// The item listener is attached only once one has been set; it reads the notice from
		// R.id.TAG.
		if (itemClickListener != null) {
			holder.item_layout.setOnClickListener(itemClickListener);
		}
	}

	/**
	 * Caches one row's views so getView avoids repeated findViewById calls.
	 */
	private static class TextHolder {
		ImageView user_avatar, color_img, user_red_img;
		TextView user_nickname, avatar_name, msg_content, notice_attachment, action_status;
		Button action_btn;
		View color_avatar, item_layout;
	}

	/**
	 * 点击头像进入主页
	 */
	private View.OnClickListener avatarclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Notice notice = (Notice) v.getTag(R.id.TAG);
			int type = Integer.parseInt(notice.getnotice_type());
			int origin = notice.getorigin();
			Intent userinfointent = new Intent(mActivity.getApplicationContext(), HomePageActivity2.class);
			userinfointent.putExtra("useravatorstr", notice.getavatar());
			if (isNull(notice.getnickname())) {
				userinfointent.putExtra("usernamestr", notice.getPhone_nickname());
			} else {
				userinfointent.putExtra("usernamestr", notice.getnickname());
			}
			userinfointent.putExtra("useridstr", notice.getfrom_uid());
			userinfointent.putExtra("usermobile", notice.getPhone_mobile());
			userinfointent.putExtra("usercode", notice.getusercode());
			userinfointent.putExtra("fromstr", getFromType(origin));
			userinfointent.putExtra("fromtype", type == 5 ? 1 : 0);
			userinfointent.putExtra("ishidemessageinvite",true);
			mActivity.startActivity(userinfointent);

			if (notice.getis_read().equals("0")) {
				notice.setis_read("1");
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Maps origin codes 1–7 to the matching source strings; 0 and any other value give an empty
	 * string.
	 */
	private String getFromType(int origin) {
		String fromStr = "";
		if (origin == 0) {
			fromStr = "";
		} else if (origin == 1) {
			fromStr = mContext.getString(R.string.search);
		} else if (origin == 2) {
			fromStr = mContext.getString(R.string.near_dy);
		} else if (origin == 3) {
			fromStr = mContext.getString(R.string.contact);
		} else if (origin == 4) {
			fromStr = mContext.getString(R.string.cap_qrcode2);
		} else if (origin == 5) {
			fromStr = mContext.getString(R.string.near_group);
		} else if (origin == 6) {
			fromStr = mContext.getString(R.string.invite_by_friend);
		} else if (origin == 7) {
			fromStr = mContext.getString(R.string.share_cards);
		}
		return fromStr;
	}

	/**
	 * Fills the holder from the shared row layout; get calls it once for each newly inflated view.
	 */
	private void findViewText(TextHolder holder, View v) {
		holder.user_nickname = (TextView) v.findViewById(R.id.user_name);
		holder.msg_content = (TextView) v.findViewById(R.id.msg_content);
		holder.user_avatar = (ImageView) v.findViewById(R.id.user_avatar);
		holder.action_btn = (Button) v.findViewById(R.id.action_btn);
		holder.action_status = (TextView) v.findViewById(R.id.action_status);
		holder.notice_attachment = (TextView) v.findViewById(R.id.notice_attachment);
		holder.color_avatar = v.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) v.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
		holder.user_red_img = (ImageView) v.findViewById(R.id.friend_new);
		holder.item_layout = v.findViewById(R.id.item_layout);
	}
}
