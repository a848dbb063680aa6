/*
 * Binds SimpleUser rows with a name, an account line and an avatar, and gives each row one of two
 * click listeners depending on list_type. In selecting mode the adapter edits the shared selected
 * list directly, calls notifyDataSetChanged so every check box is recomputed, and then tells the
 * page through MyChangeSelListener. Both the binding and the click listener use indexInSeled to
 * decide membership in the selected list, so the shown check state and the toggle agree. Users
 * without an account have client id 0 and are told apart by mobile number instead.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.HomePageActivity;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.interface2.MyChangeSelListener;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 人员列表（盯盯好友、公司成员、手机联系人）。list_type 0 点一行打开其主页（没有账号的联系人则发短信邀请）；list_type 2 为多选：点一行在已选列表
 * （setSeledList 给的，与页面共用）中加入或去掉此人，并以 MyChangeSelListener.oneUserSel(是否加入,
 * 在已选列表中的位置) 告知页面。choiceType 1 时不显示勾选框。已拥有的（setHavedUserId）不能改，
 * 过滤的（setFilterUserId）不能选。
 */
public class DdFriendRecyclerAdapter extends RecyclerView.Adapter<DdFriendRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<SimpleUser> userList;
    /**
     * Starts as an empty list, so selection works even before setSeledList is called.
     */
    private ArrayList<SimpleUser> seledList = new ArrayList<SimpleUser>();
    /**
     * Ids listed here show as checked and disabled, and clicks on them are ignored.
     */
    private ArrayList<String> haved_ids;
    private ArrayList<String> filterUidList;
    /**
     * Toast text for tapping a filtered user other than yourself. When it is null or empty, such
     * taps are silent.
     */
    private String filter_sel_str;
    private int choiceType;
    private int list_type;
    private boolean showbottomview = true;
    private MyChangeSelListener mylistener;
    private DisplayImageOptions options;

    public DdFriendRecyclerAdapter(Context context, ArrayList<SimpleUser> userList, int choiceType, int list_type) {
        this.mContext = context;
        this.userList = userList;
        this.choiceType = choiceType;
        this.list_type = list_type;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }

    public void setList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    public void setSeledList(ArrayList<SimpleUser> seledList) {
        this.seledList = seledList;
    }

    public void setHavedUserId(ArrayList<String> haved_ids) {
        this.haved_ids = haved_ids;
    }

    public void setFilterUserId(ArrayList<String> filterUidList) {
        this.filterUidList = filterUidList;
    }

    public void setChoiceType(int choiceType) {
        this.choiceType = choiceType;
    }

    public void setList_type(int list_type) {
        this.list_type = list_type;
    }

    /**
     * 列表末尾是否为页面底部栏留出空白；这里的行没有底部留白，只记下设置
     */
    public void setShowbottomview(boolean showbottomview) {
        this.showbottomview = showbottomview;
    }

    public void setSeledListener(MyChangeSelListener listener) {
        this.mylistener = listener;
    }

    public void setfilter_sel_str(String filter_sel_str) {
        this.filter_sel_str = filter_sel_str;
    }

    /**
     * 在已选列表中的位置；没有账号的联系人（id 为 "0"）按手机号比较
     */
    private int indexInSeled(SimpleUser user) {
        if (seledList == null) {
            return -1;
        }
        // For example, a contact with id 0 and mobile A matches only a selected entry that also
        // has id 0 and mobile A. A contact with a null mobile never matches, and ids other than 0
        // are compared directly.
        boolean byMobile = "0".equals(user.getClient_id());
        for (int i = 0; i < seledList.size(); i++) {
            SimpleUser sel = seledList.get(i);
            if (byMobile ? "0".equals(sel.getClient_id()) && user.getmobile() != null && user.getmobile().equals(sel.getmobile())
                    : user.getClient_id().equals(sel.getClient_id())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_member, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SimpleUser user = userList.get(position);
        String name = user.getnote_nickname();
        // The note nickname is shown unless it is null or empty.
        holder.name.setText(name == null || name.length() == 0 ? user.getNickname() : name);
        if (user.getis_activated() == 0) {
            holder.code.setText("该用户还未下载注册盯盯");
        } else {
            holder.code.setText("盯盯号: " + user.getusercode());
        }
        ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar, options, null);
        // With choiceType 1 the box is hidden, but because list_type is still 2, taps still toggle
        // selection.
        if (list_type == 2 && choiceType != 1) {
            holder.check.setVisibility(View.VISIBLE);
            boolean have = haved_ids != null && haved_ids.contains(user.getClient_id());
            // A row is checked if the user is already owned or is in the selected list.
            holder.check.setChecked(have || indexInSeled(user) >= 0);
            holder.check.setEnabled(!have);
        } else {
            holder.check.setVisibility(View.GONE);
        }
        holder.itemView.setTag(user);
        // Any list_type other than 2 opens the home page or an SMS invite.
        holder.itemView.setOnClickListener(list_type == 2 ? selClickListener : homeClickListener);
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }

    private View.OnClickListener selClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag();
            String uid = user.getClient_id();
            if (haved_ids != null && haved_ids.contains(uid)) {
                return;
            }
            if (filterUidList != null && filterUidList.contains(uid)) {
                // Filtered users are never added. Your own id, read from the userId preference,
                // gets its own message.
                if (uid.equals(PrefsUtil.getString2(mContext, "userId"))) {
                    ToastUtil.showLongToast(mContext, "不能选择自己!");
                } else if (filter_sel_str != null && filter_sel_str.length() > 0) {
                    ToastUtil.showLongToast(mContext, filter_sel_str);
                }
                return;
            }
            int index = indexInSeled(user);
            // For example, with 3 users selected, adding one appends it and reports index 3.
            // Removing the second one reports index 1, its position before removal.
            boolean add = index < 0;
            if (add) {
                seledList.add(user);
                index = seledList.size() - 1;
            } else {
                seledList.remove(index);
            }
            // Refreshes every row, so all check boxes match the updated selected list.
            notifyDataSetChanged();
            if (mylistener != null) {
                mylistener.oneUserSel(add, index);
            }
        }
    };

    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag();
            if ("0".equals(user.getClient_id())) {
                // 还没有账号的手机联系人：发短信邀请
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", user.getmobile(), null));
                smsIntent.putExtra("sms_body", mContext.getString(R.string.share_invite_content));
                mContext.startActivity(smsIntent);
                return;
            }
            // Registered users open HomePageActivity, with their profile fields passed as extras.
            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", user.getAvatar());
            intent.putExtra("useravatar_large", user.getAvatar_large());
            intent.putExtra("usernamestr", user.getNickname());
            intent.putExtra("useridstr", user.getClient_id());
            intent.putExtra("usercode", user.getusercode());
            intent.putExtra("usermobile", user.getmobile());
            intent.putExtra("userjob", user.getjob());
            intent.putExtra("usercompany", user.getcompany());
            mContext.startActivity(intent);
        }
    };

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        ImageView avatar;
        TextView name;
        TextView code;

        ViewHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.group_member_check);
            avatar = (ImageView) itemView.findViewById(R.id.group_member_avatar);
            name = (TextView) itemView.findViewById(R.id.group_member_name);
            code = (TextView) itemView.findViewById(R.id.group_member_code);
        }
    }
}
