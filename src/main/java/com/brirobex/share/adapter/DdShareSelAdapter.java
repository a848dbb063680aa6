/*
 * Builds one flat RecyclerView list from three consecutive sections: non-type-0 groups (companies)
 * in a hierarchical order, then type-0 groups, then SimpleUser entries, all in the
 * ddshare_item_user layout. setGroupList splits the groups by type and caches the two section
 * lengths in companysize and groupsize, which onBindViewHolder uses to turn an adapter position
 * into an index in the right list. The company order comes from findChilds, which gives each
 * company reachable from root id "0" a sort_time key built from its parent's key, a zero-padded
 * order number and its add_at, so a string sort places children right after their parent. A
 * topview separator marks section starts and type 2 companies, and every row reports clicks to one
 * listener with its Group or SimpleUser as the view tag.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.R;

public class DdShareSelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SimpleUser> dd_userList;
    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * Same three option sets as for the recent list: headtest for people, team_image for groups,
     * creat_company for group type 2.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions options2;
    private DisplayImageOptions options_company;

    /**
     * groupList holds type 0 groups and companies holds all other types; both are rebuilt only
     * when setGroupList receives a non-null list.
     */
    private ArrayList<Group> groupList;
    private ArrayList<Group> companies;

    private View.OnClickListener seluserClickListener;
    private int dduser_number;
    private ArrayList<NoteName> note_names;
    /**
     * Cached section lengths that onBindViewHolder and setData_0/setData_1 use to find section
     * boundaries.
     */
    private int groupsize;
    private int companysize;

    public DdShareSelAdapter(Context context, ArrayList<Group> grouptList, ArrayList<SimpleUser> dd_usersList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        setGroupList(grouptList);
        this.dd_userList = dd_usersList;

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        options_company = new DisplayImageOptions.Builder().showImageOnLoading(org.lanvavo.dingoa.R.drawable.creat_company).showImageForEmptyUri(org.lanvavo.dingoa.R.drawable.creat_company).showImageOnFail(org.lanvavo.dingoa.R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

    }

    public void setSeluserClickListener(View.OnClickListener listener) {
        this.seluserClickListener = listener;
    }

    /**
     * A null argument keeps the previous lists and only recomputes the cached sizes from them.
     */
    public void setGroupList(ArrayList<Group> grouptList) {
        if (grouptList != null) {
            this.groupList = new ArrayList<Group>();
            this.companies = new ArrayList<Group>();
            int companysize = 0;
            for (Group g : grouptList) {
                if (g.getGroup_type() == 0) {
                    groupList.add(g);
                } else {
                    companies.add(g);
                    if (g.getGroup_type() == 2) companysize++;
                }
            }

            // Runs after the split so only non-type-0 groups get keys and are ordered.
            sortCompany();

        }

        if (groupList != null) {
            groupsize = groupList.size();
        } else {
            groupsize = 0;
        }

        if (companies != null) {
            companysize = companies.size();
        } else {
            companysize = 0;
        }

    }

    // 处理时间字符串
    private void sortCompany() {

        // 初始化一个根节点
        Group c = new Group("0", "", "", "", "", 2);
        // Root key "0", so every derived key starts with "0" and top-level companies are those
        // whose parent_id is "0".
        c.setSort_time("0");
        // 初始化 子节点
        findChilds(c, companies);

        if (companies != null && companies.size() > 0) {
            Iterator<Group> it = companies.iterator();
            while (it.hasNext()) {
                // Entries the walk never reached keep a null sort_time and are removed here before
                // sorting.
                if (it.next().getSort_time() == null) {
                    it.remove();
                }
            }
        }
        // Sorted ascending by the sort_time keys built above.
        Collections.sort(companies, comparator_company_time);

    }

    /**
     * Depth-first walk over companies, assigning each child's key before recursing into that
     * child.
     */
    private void findChilds(Group rootG, ArrayList<Group> companies) {
        String group_id = rootG.getGroup_id();
        for (Group g : companies) {
            if (g.getParent_id().equals(group_id)) {
                // Pads the order number to three digits: 7 becomes "007", 12 becomes "012", 150
                // stays "150". With root key "0", a child with order 7 gets "0007" plus its
                // add_at, and its own child with order 12 gets that key plus "012" plus its
                // add_at; a parent's key is a prefix of its children's and so sorts before them,
                // and siblings order by number first, then add_at.
                String num = "" + g.getOrder_num();
                if (g.getOrder_num() < 10) {
                    num = "00" + g.getOrder_num();
                } else if (g.getOrder_num() >= 10 && g.getOrder_num() < 100) {
                    num = "0" + g.getOrder_num();
                }
                g.setSort_time(rootG.getSort_time() + num + g.getAdd_at());
                findChilds(g, companies);
            }
        }
    }

    // 按时间排序
    private Comparator<Group> comparator_company_time = new Comparator<Group>() {
        // Ascending string order of sort_time; equal keys compare as 0.
        public int compare(Group o1, Group o2) {
            String a = o1.getSort_time();
            String b = o2.getSort_time();
            return b.compareTo(a) > 0 ? -1 : b.compareTo(a) == 0 ? 0 : 1;
        }
    };

    // 按首字母排序
    private Comparator<Group> comparator_company_pin_order = new Comparator<Group>() {
        public int compare(Group o1, Group o2) {
            String a, b;

            if (o1.getGroup_type() == 2) {
                a = o1.getPinyin();
            } else {
                a = o1.getPinyin() + o1.getOrder_num();
            }

            if (o2.getGroup_type() == 2) {
                b = o2.getPinyin();
            } else {
                b = o2.getPinyin() + o1.getOrder_num();
            }
            return b.compareTo(a) > 0 ? -1 : b.compareTo(a) == 0 ? 0 : 1;
        }
    };


    // 按序号排序
    private Comparator<Group> comparator_company_order = new Comparator<Group>() {
        // Ascending by order number; equal numbers compare as 0.
        public int compare(Group o1, Group o2) {
            int a = o1.getOrder_num();
            int b = o2.getOrder_num();

            return b > a ? -1 : b == a ? 0 : 1;
        }
    };

    /**
     * The user count is not cached, so getItemCount picks up the new length; the caller must still
     * notify the RecyclerView.
     */
    public void setUserList(ArrayList<SimpleUser> dd_usersList) {
        this.dd_userList = dd_usersList;
    }

    /**
     * Optional; used only for SimpleUser rows, matched on client id.
     */
    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A single view type: groups and users share ViewHolder1 and differ only in how they are
        // bound.
        return new ViewHolder1(mInflater.inflate(org.lanvavo.dingoa.R.layout.ddshare_item_user, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // With companysize 2 and groupsize 3, positions 0–1 read companies, 2–4 read groupList at
        // position − 2, and 5 onward read dd_userList at position − 5.
        ViewHolder1 holder = (ViewHolder1) viewHolder;

        if (!(position < companysize)) {
            if (!(position < companysize + groupsize)) {
                int p = position - companysize - groupsize;
                SimpleUser user = dd_userList.get(p);
                setData_1(holder, user, position);
            } else {
                Group group = groupList.get(position - companysize);
                setData_0(holder, group, position);
            }

        } else {
            Group company = companies.get(position);
            setData_0(holder, company, position);
        }

    }

    protected void setData_0(ViewHolder1 holder, Group group, int position) {

        // Row 0 never gets a separator; the first type-0 group (position == companysize) always
        // gets one, later type-0 groups do not, and within companies only type 2 entries show it.
        // With no companies, the first group is at position 0 and the first branch hides its
        // separator.
        if (position == 0) {
            holder.topview.setVisibility(View.GONE);
        } else if (position == companysize) {
            holder.topview.setVisibility(View.VISIBLE);
        } else if (group.getGroup_type() != 2) {
            holder.topview.setVisibility(View.GONE);
        } else {
            holder.topview.setVisibility(View.VISIBLE);
        }

        String name = "";
        // Type-0 groups show their nickname; other types prefer a non-empty short name.
        if (group.getGroup_type() == 0) {
            name = group.getNickname();
        } else {
            if (isNull(group.getShort_name())) {
                name = group.getNickname();

            } else {
                name = group.getShort_name();
            }
        }
        holder.name.setText(name);

        // Group rows always show the image view and hide the coloured oval; only the placeholder
        // drawable differs by type.
        if (group.getGroup_type() == 2) {
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.avator, options_company, null);
        } else {
            holder.avator.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.avator, options2, null);
            holder.color_avatar.setVisibility(View.GONE);
        }

        // The plain tag is the Group and the keyed tag the displayed name, so one click listener
        // can handle group and user rows alike.
        holder.userinfolay.setOnClickListener(seluserClickListener);
        holder.userinfolay.setTag(group);
        holder.userinfolay.setTag(io.rong.sight.R.id.name, name);

    }

    protected void setData_1(ViewHolder1 holder, SimpleUser user, int position) {
        // Only the first user row gets a separator, and not when users start the list at position
        // 0.
        if (position == companysize + groupsize && position > 0) {
            holder.topview.setVisibility(View.VISIBLE);
        } else {
            holder.topview.setVisibility(View.GONE);
        }
        holder.lineimg.setVisibility(View.VISIBLE);

        String name = user.getNickname();
        String uid = user.getClient_id();
        // Linear scan; the first note name whose uid equals the client id replaces the nickname.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName n : note_names) {
                if (n.getuid().equals(uid)) {
                    name = n.getnote_name();
                    break;
                }
            }
        }

        holder.name.setText(name);

        holder.userinfolay.setTag(io.rong.sight.R.id.name, name);

        // A non-empty avatar URL loads through options; otherwise the coloured oval with initials
        // is shown.
        if (!isNull(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the image's layout space while the oval overlay is shown.
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);

            // Falls back from usercode to mobile to client id, taking the first non-empty value.
            String usercode = user.getusercode();
            if (isNull(usercode)) usercode = user.getmobile();
            if (isNull(usercode)) usercode = user.getClient_id();
            // The last character, read as a digit 0–9 (any other character by its char code
            // modulo 10), picks one of ten oval backgrounds. For
            // example, "13912345678" ends in 8 and gives bg_oval_8.
            String color = usercode.substring(usercode.length() - 1);

            switch (Character.isDigit(color.charAt(0)) ? Character.digit(color.charAt(0), 10) : color.charAt(0) % 10) {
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

            // Shows the nickname's last two characters: "abcd" gives "cd", shorter nicknames are
            // shown whole.
            String nickname = user.getNickname();
            int l = nickname.length();
            if (l > 2) {
                l = l - 2;
                nickname = nickname.substring(l);
            }
            holder.avatar_name.setText(nickname);

        }

        holder.userinfolay.setOnClickListener(seluserClickListener);
        holder.userinfolay.setTag(user);

    }

    @Override
    public int getItemCount() {
        // Sum of the three list sizes with null counted as 0, which matches the section mapping in
        // onBindViewHolder.
        int size = companies == null ? 0 : companies.size();
        size = size + (groupList == null ? 0 : groupList.size());
        size = size + (dd_userList == null ? 0 : dd_userList.size());

        return size;
    }

    /**
     * Caches the child views of ddshare_item_user, including the section separator and divider
     * line.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {

        TextView name;
        ImageView avator;

        View userinfolay;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        View topview;
        View lineimg;

        public ViewHolder1(View view) {
            super(view);

            name = (TextView) view.findViewById(org.lanvavo.dingoa.R.id.list_member_name);
            avator = (ImageView) view.findViewById(org.lanvavo.dingoa.R.id.list_member_img);

            color_avatar = view.findViewById(org.lanvavo.dingoa.R.id.color_avatar);
            color_img = (ImageView) view.findViewById(org.lanvavo.dingoa.R.id.color_img);

            avatar_name = (TextView) view.findViewById(org.lanvavo.dingoa.R.id.avatar_name);

            userinfolay = view.findViewById(org.lanvavo.dingoa.R.id.userinfolay);
            topview = view.findViewById(org.lanvavo.dingoa.R.id.topview);
            lineimg = view.findViewById(org.lanvavo.dingoa.R.id.lineimg);

        }
    }

    /**
     * Only null and "" count as empty; a whitespace-only string does not.
     */
    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }


}
