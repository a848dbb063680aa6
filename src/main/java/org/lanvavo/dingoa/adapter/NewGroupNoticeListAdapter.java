/*
 * Binds join-request notices to rows: avatar, requester name, content, an attachment note, an
 * unread dot, and either an approved label or an agree button. getView takes the name from the
 * note-name list, then shows or hides each optional view by its data, because rows are recycled.
 * Clicks go to handlers set from outside. The agree button carries the notice as its plain tag for
 * agreeListener, and the whole row carries it under R.id.TAG for itemClickListener, so the two
 * tags don't collide.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.GroupNotice;
import org.lanvavo.dingoa.entity.NoteName;

/**
 * 团队/企业加入申请列表：申请人（有备注名时用备注名）、通知内容、附言，未读显示红点。
 * 状态 approved 显示“已同意”，否则显示同意按钮（tag 为该申请，点后走 agreeListener）。
 * 点整行走 itemClickListener，申请放在 R.id.TAG。
 */
public class NewGroupNoticeListAdapter extends xtom.frame.BaseContextAdapter {
    private ArrayList<GroupNotice> noticeList;
    private ListView mListView;
    private ArrayList<NoteName> note_names;
    private View.OnClickListener agreeListener, invitelistener, addfriendlistener, itemClickListener;
    private DisplayImageOptions options;

    public NewGroupNoticeListAdapter(Context context, ArrayList<GroupNotice> list, ListView listView) {
        super(context);
        this.noticeList = list;
        this.mListView = listView;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    public void setAgreeListener(View.OnClickListener listener) {
        this.agreeListener = listener;
    }

    /**
     * 与好友申请列表共用的监听；团队申请没有邀请按钮，只记下
     */
    public void setInvitelistener(View.OnClickListener listener) {
        this.invitelistener = listener;
    }

    /**
     * 与好友申请列表共用的监听；团队申请没有添加按钮，只记下
     */
    public void setAddfriendlistener(View.OnClickListener listener) {
        this.addfriendlistener = listener;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return noticeList == null ? 0 : noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_group_notice, parent, false);
        }
        GroupNotice notice = noticeList.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.group_notice_avatar);
        View red = convertView.findViewById(R.id.group_notice_red);
        TextView name = (TextView) convertView.findViewById(R.id.group_notice_name);
        TextView content = (TextView) convertView.findViewById(R.id.group_notice_content);
        TextView attachment = (TextView) convertView.findViewById(R.id.group_notice_attachment);
        TextView status = (TextView) convertView.findViewById(R.id.group_notice_status);
        TextView agree = (TextView) convertView.findViewById(R.id.group_notice_agree);

        // Starts from the nickname. The first note entry whose uid equals from_uid replaces it and
        // ends the search, whatever that entry's note name holds.
        String nickName = notice.getnickname();
        if (note_names != null) {
            for (NoteName n : note_names) {
                if (n.getuid() != null && n.getuid().equals(notice.getfrom_uid())) {
                    nickName = n.getnote_name();
                    break;
                }
            }
        }
        name.setText(nickName);
        content.setText(notice.getcontent());
        // The content view is hidden when isNull reports the content empty.
        content.setVisibility(isNull(notice.getcontent()) ? View.GONE : View.VISIBLE);
        // The R.string.msg_additional prefix is put in front of the attachment. The text is set
        // even when the view is then hidden.
        attachment.setText(mContext.getString(R.string.msg_additional) + notice.getattachment());
        attachment.setVisibility(isNull(notice.getattachment()) ? View.GONE : View.VISIBLE);
        // Only an is_read value of exactly "0" shows the dot; null or any other value hides it.
        red.setVisibility("0".equals(notice.getis_read()) ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().displayImage(notice.getavatar(), avatar, options, null);

        // Only the status "approved" shows the label. Any other value, including null, shows the
        // agree button.
        if ("approved".equals(notice.getStatus())) {
            status.setVisibility(View.VISIBLE);
            agree.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.GONE);
            agree.setVisibility(View.VISIBLE);
            // The notice is set on the button each time it is shown, so agreeListener gets the
            // notice of the current row.
            agree.setTag(notice);
            agree.setOnClickListener(agreeListener);
        }

        // A keyed tag is used because the row's plain tag is not set here, and the agree button
        // carries its own plain tag.
        convertView.setTag(R.id.TAG, notice);
        convertView.setOnClickListener(itemClickListener);
        return convertView;
    }
}
