/*
 * Feeds a RecyclerView with a list of Recent entries, optionally preceded by one header row that
 * uses the ddshare_item_selall layout. The has_type0 flag decides whether that header exists, and
 * getItemCount, getItemViewType and onBindViewHolder all shift positions by one while it is true,
 * so the three must stay consistent. Each entry row shows a display name and either a loaded
 * avatar image or a coloured oval with the nickname's last two characters. Clicks go to listeners
 * supplied by the caller, and the clicked view carries the bound Recent as its tag. None of the
 * setters calls notifyDataSetChanged, so the caller must refresh the list after changing data or
 * the header flag.
 */
package com.brirobex.share.adapter;

import android.content.Context;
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
import com.brirobex.share.entity.Recent;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.NoteName;

import xtom.frame.R;

public class DdShareRecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getItemCount then counts no entry rows.
     */
    private ArrayList<Recent> userList;
    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * The three option sets share RGB_565 decoding, memory and disk caching and rounded corners of
     * radius 6, and differ only in the placeholder drawable: headtest for people, team_image for
     * groups and creat_company for group type 2.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions options2;
    private DisplayImageOptions options_company;

    private static final int VIEWTYPE_0 = 0;
    private static final int VIEWTYPE_1 = 1;

    /**
     * True by default, so position 0 is the header row unless the caller turns it off.
     */
    private boolean has_type0 = true;

    private View.OnClickListener seluserClickListener;
    private View.OnClickListener toselClickListener;
    /**
     * Optional; when null or empty, people are shown by nickname unchanged.
     */
    private ArrayList<NoteName> note_names;

    public DdShareRecentAdapter(Context context, ArrayList<Recent> userstList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.userList = userstList;

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

        options_company = new DisplayImageOptions.Builder().showImageOnLoading(org.lanvavo.dingoa.R.drawable.creat_company).showImageForEmptyUri(org.lanvavo.dingoa.R.drawable.creat_company).showImageOnFail(org.lanvavo.dingoa.R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

    }

    public void setSeluserClickListener(View.OnClickListener listener) {
        this.seluserClickListener = listener;
    }

    public void setToselClickListener(View.OnClickListener toselClickListener) {
        this.toselClickListener = toselClickListener;
    }

    /**
     * Changes both the item count and the position-to-index mapping.
     */
    public void setHas_type0(boolean has_type0) {
        this.has_type0 = has_type0;
    }

    /**
     * Only swaps the reference; the RecyclerView sees the new list after the caller notifies it.
     */
    public void setList(ArrayList<Recent> userstList) {
        this.userList = userstList;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder view = null;
        // getItemViewType only yields these two values, so each row gets one of the two layouts.
        if (viewType == VIEWTYPE_0) {
            view = new ViewHolder0(mInflater.inflate(org.lanvavo.dingoa.R.layout.ddshare_item_selall, viewGroup, false));
        } else if (viewType == VIEWTYPE_1) {
            view = new ViewHolder1(mInflater.inflate(org.lanvavo.dingoa.R.layout.ddshare_item_user, viewGroup, false));
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        if (has_type0) {
            if (position == 0) {
                return VIEWTYPE_0;
            } else {
                return VIEWTYPE_1;
            }
        } else {
            return VIEWTYPE_1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof ViewHolder0) {
            setData_0((ViewHolder0) viewHolder, position);
        } else if (viewHolder instanceof ViewHolder1) {
            ViewHolder1 holder = (ViewHolder1) viewHolder;

            // With the header on, adapter position 3 reads userList index 2; with it off, index 3.
            int p = 0;
            if (has_type0) {
                p = position - 1;
            } else {
                p = position;
            }

            Recent user = userList.get(p);
            setData_1(holder, user);
            holder.itemView.setTag(user);
        }

    }

    /**
     * The header binds only its click listener; position is not used.
     */
    private void setData_0(ViewHolder0 holder, int position) {
        holder.sel_lay1.setOnClickListener(toselClickListener);
    }

    protected void setData_1(ViewHolder1 holder, Recent user) {

        String name = "";
        if (!user.isBgroup()) {
            name = user.getNickname();
            String uid = user.getId();
            // Linear scan by uid; the first matching note name wins, and with no match the
            // nickname stays.
            if (note_names != null && note_names.size() > 0) {
                for (NoteName n : note_names) {
                    if (n.getuid().equals(uid)) {
                        name = n.getnote_name();
                        break;
                    }
                }
            }

            holder.name.setText(name);
        } else {
            // Groups ignore note names and use the short name when it is non-empty, otherwise the
            // nickname.
            if (isNull(user.getShort_name())) {
                name = user.getNickname();
                holder.name.setText(name);
            } else {
                name = user.getShort_name();
                holder.name.setText(name);
            }

        }

        // The displayed name goes under a keyed tag, separate from the plain tag set below to the
        // Recent, so a click handler can read both.
        holder.userinfolay.setTag(io.rong.sight.R.id.name, name);

        // Checked in this order, so a group of type 2 gets the company placeholder rather than the
        // group one; only people without an avatar URL fall through to the coloured oval.
        if (user.getGroup_type() == 2) {
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options_company, null);
        } else if (user.isBgroup()) {
            holder.avator.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options2, null);
            holder.color_avatar.setVisibility(View.GONE);
        } else if (!isNull(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the image's layout space while the oval overlay is shown.
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);

            // Falls back from usercode to mobile to id, taking the first non-empty value.
            String usercode = user.getUsercode();
            if (isNull(usercode)) usercode = user.getMobile();
            if (isNull(usercode)) usercode = user.getId();
            // The final character, read as a digit 0–9, selects one of ten oval colours. For
            // example, an id ending in "4" gives bg_oval_4. Other characters use their code
            // modulo ten.
            String color = usercode.substring(usercode.length() - 1);
            // Character.digit returns -1 for a non-digit, which selects the modulo branch; for
            // example a trailing 'a' (code 97) gives case 7.
            int digit = Character.digit(color.charAt(0), 10);

            switch (digit < 0 ? color.charAt(0) % 10 : digit) {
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

            // Only the last two characters are kept: "abcd" shows "cd", while a one- or
            // two-character nickname is shown whole.
            String nickname = user.getNickname();
            int l = nickname.length();
            if (l > 2) {
                l = l - 2;
                nickname = nickname.substring(l);
            }
            holder.avatar_name.setText(nickname);

        }

        // Set on every bind so a recycled view always points at its current entry.
        holder.userinfolay.setOnClickListener(seluserClickListener);
        holder.userinfolay.setTag(user);

    }

    @Override
    public int getItemCount() {
        // With the header on, a null or empty list still yields one row.
        int size = userList == null ? 0 : userList.size();
        if (has_type0) {
            size = size + 1;
        }

        return size;
    }

    /**
     * Caches the child views of ddshare_item_user once per holder so binding does no lookups.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {

        TextView name;
        ImageView avator;

        View userinfolay;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder1(View view) {
            super(view);

            name = (TextView) view.findViewById(org.lanvavo.dingoa.R.id.list_member_name);
            avator = (ImageView) view.findViewById(org.lanvavo.dingoa.R.id.list_member_img);

            color_avatar = view.findViewById(org.lanvavo.dingoa.R.id.color_avatar);
            color_img = (ImageView) view.findViewById(org.lanvavo.dingoa.R.id.color_img);
            avatar_name = (TextView) view.findViewById(org.lanvavo.dingoa.R.id.avatar_name);

            userinfolay = view.findViewById(org.lanvavo.dingoa.R.id.userinfolay);

        }
    }

    class ViewHolder0 extends RecyclerView.ViewHolder {
        View sel_lay1;

        public ViewHolder0(View view) {
            super(view);

            sel_lay1 = view.findViewById(org.lanvavo.dingoa.R.id.sel_lay1);
        }
    }


    /**
     * Only null and "" count as empty; a whitespace-only string does not.
     */
    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }


}
