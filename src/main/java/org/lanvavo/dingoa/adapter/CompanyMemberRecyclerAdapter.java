/*
 * Feeds a RecyclerView with one flat list built from up to four kinds of row: a header row, a
 * single ungrouped row, one row per Group and one row per SimpleUser. getItemCount,
 * getItemViewType and onBindViewHolder all work out row offsets the same way, from getHomesize(),
 * whether nosortnum is above zero, the cached groupsize and the live size of bottomuserList. These
 * must agree for each position to reach the right list entry. The setters supply the lists, flags
 * and click listeners but do not notify the RecyclerView themselves. Group and member rows get a
 * coloured name avatar or an image loaded through ImageLoader, and tapping a member row opens
 * HomePageActivity using tags stored on the row view.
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

import org.lanvavo.dingoa.BaseFragment;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.CompanyJobListActivity;
import org.lanvavo.dingoa.activity.HomePageActivity;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * Row order for homesize 1, nosortnum 5, three groups and four users: position 0 is the header, 1
 * is the ungrouped row, 2 to 4 are groups 0 to 2, and 5 to 8 are users 0 to 3, giving nine rows in
 * all.
 */
public class CompanyMemberRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; they only need
     * to be distinct from each other.
     */
    private static final int VIEWTYPE_HOME = 0;
    private static final int VIEWTYPE_DEP = 2;
    private static final int VIEWTYPE_MEMBER = 3;
    private static final int VIEWTYPE_NODEP = 1;
    private static final int LEADER_CHILD = 1;
    private static final int LEADER_DEP = 2;
    private static final int LEADER_COM = 4;
    /**
     * Shared listener for group rows, and for member rows when itemCanClick is set; the row view
     * carries the bound Group or SimpleUser under R.id.TAG.
     */
    private View.OnClickListener grouphomeclicklistener;
    /**
     * When true, the header row shows its hometxt entry and its divider.
     */
    private boolean inGroup;
    /**
     * Reads groupinfo at the moment of the tap, so setGroupinfo must have been called before the
     * header's job text is tapped.
     */
    private View.OnClickListener jobclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(mContext, CompanyJobListActivity.class);
            intent.putExtra("groupid", groupinfo.getGroup_id());
            mContext.startActivity(intent);

        }
    };
    /**
     * Set through setfromcrm; together with inSearch it suppresses the header row, as tested in
     * getHomesize and getItemViewType.
     */
    private boolean fromCrm;
    /**
     * Count shown in the ungrouped row. Any value above zero adds that one row right after the
     * header; zero or less removes it.
     */
    private int nosortnum = 0;
    private SimpleUser userme;
    private View.OnClickListener myhomeclicklistener;
    /**
     * Cached size of groupList, refreshed only by setgroupList. A list changed in place without
     * calling setgroupList again leaves row offsets computed from the old size.
     */
    private int groupsize = 0;
    private ArrayList<Group> groupList;
    private ArrayList<SimpleUser> bottomuserList;
    /**
     * Optional per-user display names, matched against a user's client id in setDataText.
     */
    private ArrayList<NoteName> note_names;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private Context mContext;
    /**
     * Values 0 and 1 are the ones tested. With 0 the header row and index-tagged group clicks are
     * allowed; with 0 or 1, member rows open the home page.
     */
    private int list_type;
    /**
     * Hides the arrow on group rows and, with list_type 0, keeps group rows out of the branch that
     * sets the index tag and listener.
     */
    private boolean hideArrow = false;
    private boolean inSearch;
    private BaseFragment fragment;
    /**
     * Expects the row view to carry a SimpleUser under R.id.TAG and its user-list index under
     * R.id.index, both set in setData_2.
     */
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);

            int index = Integer.valueOf((Integer) v.getTag(R.id.index));
            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", user.getAvatar());
            intent.putExtra("useravatar_large", user.getAvatar_large());
            intent.putExtra("usernamestr", user.getNickname());
            intent.putExtra("useridstr", user.getClient_id());
            intent.putExtra("usercode", user.getusercode());
            intent.putExtra("usermobile", user.getmobile());
            intent.putExtra("userjob", user.getjob());
            intent.putExtra("usercompany", user.getcompany());

            intent.putExtra("index", index);
            intent.putExtra("from", 1);
            // Prefixed with an empty string so the workgroup id travels as a String extra.
            intent.putExtra("group_id", "" + user.getworkgroup_id());
            // Starts through the fragment when setuseFragment supplied one, otherwise through the
            // adapter's context.
            if (fragment != null){
                fragment.startActivity(intent);
            }else{
                mContext.startActivity(intent);
            }

        }
    };
    /**
     * When true, group and member rows get grouphomeclicklistener even where list_type alone would
     * not give them one.
     */
    private boolean itemCanClick;
    private View.OnClickListener ungroupedListener;

    /**
     * viewType is stored as list_type and is not a RecyclerView view type; the lists are kept by
     * reference, and groupsize is taken from mList at once.
     */
    public CompanyMemberRecyclerAdapter(Context context, ArrayList<Group> mList, ArrayList<SimpleUser> mUserList, int nosortnum, int viewType) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        setgroupList(mList);
        this.bottomuserList = mUserList;
        this.nosortnum = nosortnum;
        list_type = viewType;

        // Uses the headtest placeholder while loading, for an empty URI and on failure, with
        // memory and disk caching and corners rounded by 6 pixels.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }

    public void setInGroup(boolean isIn) {
        inGroup = isIn;
    }


    public void setuseFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setgroupclicklistener(View.OnClickListener listener) {
        this.grouphomeclicklistener = listener;
    }

    public void setInSearch(boolean inSearch) {
        this.inSearch = inSearch;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * Only place groupsize is updated; a null list counts as zero groups.
     */
    public void setgroupList(ArrayList<Group> mList) {
        this.groupList = mList;
        if (null != groupList) {
            groupsize = groupList.size();
        } else {
            groupsize = 0;
        }
    }


    private Group groupinfo;

    public void setGroupinfo(Group group) {
        this.groupinfo = group;
    }

    public void setNosortnum(int nosortnum) {
        this.nosortnum = nosortnum;
    }

    public void setMyhomeclicklistener(View.OnClickListener listener) {
        this.myhomeclicklistener = listener;
    }

    public void setUngroupedListener(View.OnClickListener ungroupedListener) {
        this.ungroupedListener = ungroupedListener;
    }

    /**
     * No cached size needs refreshing, because getItemCount reads bottomuserList directly.
     */
    public void setList(ArrayList<SimpleUser> userList2) {

        this.bottomuserList = userList2;

    }

    private View.OnClickListener itemClickListener;

    @Override
    public int getItemCount() {

        // Header (0 or 1) plus ungrouped row (0 or 1) plus groups plus users; a null user list
        // counts as empty.
        int extraSize = 0;
        if (nosortnum > 0) {
            extraSize += 1;
        }
        extraSize += getHomesize();

        int bottomsize = 0;
        if (bottomuserList != null) {
            bottomsize = bottomuserList.size();
        }
        return extraSize + groupsize + bottomsize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int viewType) {
        // Stays null for an unknown view type; getItemViewType only yields the four defined ones.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEWTYPE_HOME) {
            View itemview = mInflater.inflate(R.layout.company_item_dep_home, arg0, false);
            holder = new ViewHolder_Home(itemview);
        } else if (viewType == VIEWTYPE_DEP) {
            View itemview = mInflater.inflate(R.layout.listitem_department, arg0, false);
            holder = new ViewHolder_Dep(itemview);
        }
        else if (viewType == VIEWTYPE_NODEP) {
            View itemview = mInflater.inflate(R.layout.listitem_nodepartment, arg0, false);
            holder = new ViewHolder_Nodep(itemview);
        } else if (viewType == VIEWTYPE_MEMBER) {
            View itemview = mInflater.inflate(R.layout.listitem_departuser, arg0, false);
            holder = new ViewHolder_Member(itemview);

        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        /**
         * 只有在通讯录里的顶部才有home、未分组两个置顶
         */
        if (list_type == 0 && position == 0 && !fromCrm && !inSearch) {

            return VIEWTYPE_HOME;
        } else {

            // Without the header, position 0 can still be the ungrouped row; with the header, the
            // ungrouped row sits at position 1.
            int homesize = getHomesize();
            if (position == homesize && nosortnum > 0) {
                return VIEWTYPE_NODEP;
            }

            int extranum = 0;
            if (nosortnum > 0) {
                extranum = 1;
            }
            // Everything after the header, the ungrouped row and the groups is a member. For
            // example, homesize 1, extranum 1 and groupsize 3 make positions 2 to 4 groups and 5
            // onward members.
            return position >= groupsize + extranum + homesize ? VIEWTYPE_MEMBER : VIEWTYPE_DEP;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Dispatches on the holder class rather than the view type. Each branch recomputes the
        // same offsets as getItemViewType to turn the adapter position into a list index.
        if (holder instanceof ViewHolder_Home) {
            ViewHolder_Home viewHolder_home = (ViewHolder_Home) holder;
            // The group name is shown only when groupinfo is set, but jobtxt always gets
            // jobclicklistener, which itself reads groupinfo.
            if (groupinfo != null)
                viewHolder_home.group_name.setText(groupinfo.getNickname());// 圈子名称
            if (inGroup) {
                viewHolder_home.hometxt.setVisibility(View.VISIBLE);// 进入个人主页
                viewHolder_home.devide.setVisibility(View.VISIBLE);
            } else {
                viewHolder_home.hometxt.setVisibility(View.GONE);// 进入个人主页
                viewHolder_home.devide.setVisibility(View.GONE);
            }

            viewHolder_home.jobtxt.setOnClickListener(jobclicklistener);
            viewHolder_home.hometxt.setOnClickListener(myhomeclicklistener);
        } else if (holder instanceof ViewHolder_Nodep) {
            ViewHolder_Nodep dep = (ViewHolder_Nodep) holder;
            // Shows the count in parentheses, for example "(5)" when nosortnum is 5.
            dep.nodepnumber.setText("(" + nosortnum + ")");
            dep.itemView.setOnClickListener(ungroupedListener);
        } else if (holder instanceof ViewHolder_Dep) {
            ViewHolder_Dep dep = (ViewHolder_Dep) holder;
            int extranum = 0;

            if (nosortnum > 0) {
                extranum = 1;
            }

            int homesize = getHomesize();
            // The group index subtracts the header and ungrouped rows; with both present, position
            // 3 is group 1.
            Group group = groupList.get(position - extranum - homesize);
            setData_1(dep, group, position);
            holder.itemView.setTag(R.id.TAG, group);
            // Only this branch stores the group index under R.id.index; the list_type 1 and
            // itemCanClick branches attach the listener without it.
            if (list_type == 0 && !hideArrow) {
                holder.itemView.setTag(R.id.index, (position - extranum - homesize));
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            } else if (list_type == 1) {
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            } else if (itemCanClick) {
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            }

        } else if (holder instanceof ViewHolder_Member) {
            ViewHolder_Member member = (ViewHolder_Member) holder;

            int extranum = 0;

            if (nosortnum > 0) {
                extranum = 1;
            }

            int homesize = getHomesize();
            // The user index also subtracts the groups; with a header, an ungrouped row and three
            // groups, position 5 is user 0.
            SimpleUser user = bottomuserList.get(position - extranum - groupsize - homesize);
            setData_2(member, user, position);
            member.itemView.setTag(R.id.TAG, user);
            // Runs after setData_2, so it replaces any homeclicklistener that setData_2 attached;
            // with itemCanClick set, a member tap goes to grouphomeclicklistener.
            if (itemCanClick) {
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            }

        }
    }

    /**
     * The header row exists only for list_type 0 outside CRM and search mode; getItemViewType's
     * first test uses the same three conditions plus position 0.
     */
    private int getHomesize() {
        int homesize = 0;
        if (list_type == 0 && !fromCrm && !inSearch) {
            homesize = 1;
        }
        return homesize;
    }

    /**
     * Fills one group row; pos is the adapter position, not the group index.
     */
    private void setData_1(ViewHolder_Dep holder, Group group, final int pos) {
        int extranum = 0;
        if (nosortnum > 0) {
            extranum = 1;
        }
        int homesize = getHomesize();

        holder.topline.setVisibility(View.GONE);
        holder.arrow_next.setVisibility(hideArrow ? View.GONE : View.VISIBLE);

        holder.name.setText(group.getNickname());

        // The last group row, for example position 4 when homesize 1, extranum 1 and groupsize 3,
        // shows lastimg instead of the separator line.
        if (pos == extranum + groupsize + homesize - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }

        // The colour comes from the last character of the group id parsed as an integer, so an id
        // ending in 7 uses bg_oval_7. The id must be non-empty and end in a digit, or substring or
        // parseInt throws.
        String group_id = group.getGroup_id();

        String group_idlastnum = group_id.substring(group_id.length() - 1);
        int groupidint = Integer.parseInt(group_idlastnum);

        switch (groupidint) {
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

        // Avatar text keeps the last two characters of the name, so "abcd" shows "cd"; names of
        // two or fewer characters are shown whole.
        String gname = group.getNickname();
        int namelength = gname.length();
        if (namelength > 2) {
            gname = gname.substring(namelength - 2);
        }
        holder.avatar_name.setText(gname);
    }

    /**
     * Fills one member row: text and avatar first, then the tags homeclicklistener reads, then the
     * badges and the click listener.
     */
    private void setData_2(ViewHolder_Member holder, SimpleUser user, final int pos) {

        setDataText(holder, user, pos);

        int extranum = 0;
        if (nosortnum > 0) {
            extranum = 1;
        }
        int homesize = getHomesize();
        // Stores the user-list index; homeclicklistener forwards it as the "index" extra.
        holder.itemView.setTag(R.id.index, (pos - extranum - groupsize - homesize));
        holder.itemView.setTag(R.id.TAG, user);

        // The creator badge shows only for admin_flag 2. Any other value hides it, which also
        // clears a badge left over from a recycled row.
        if (user.getadmin_flag() == 2) {// 2，用户为创建者
            holder.manager_layout.setVisibility(View.VISIBLE);
            holder.manager_layout.setImageResource(R.drawable.company_creater);
        } else
            holder.manager_layout.setVisibility(View.GONE);

        int leader_flag = user.getLeader_flag();
        // Any positive leader flag shows the same leader image; zero or negative hides it.
        if (leader_flag > 0) {

            holder.leader_layout.setVisibility(View.VISIBLE);
            holder.leader_layout.setImageResource(R.drawable.company_lead);
        } else
            holder.leader_layout.setVisibility(View.GONE);


        // No listener is set here for other list_type values.
        if (list_type == 0 || list_type == 1) {
            holder.itemView.setOnClickListener(homeclicklistener);
        }
    }

    /**
     * Sets the separator lines, display name, activation notice and avatar for one member row.
     */
    private void setDataText(ViewHolder_Member holder, SimpleUser user, final int pos) {

        int extranum = 0;
        if (nosortnum > 0) {
            extranum = 1;
        }
        int homesize = getHomesize();

        // The top line shows only above the first member, and only when a header, ungrouped row or
        // group comes before it. When members start the list, no top line is drawn.
        if (pos - extranum - groupsize - homesize == 0 && (extranum > 0 || groupsize > 0 || homesize > 0)) {
            holder.topline.setVisibility(View.VISIBLE);
        } else {
            holder.topline.setVisibility(View.GONE);
        }

        String originalname = user.getNickname();//原来昵称
        String noteName = originalname;  // 备注昵称
        String client_id = user.getClient_id();

        // The first NoteName whose uid equals the user's client id supplies the name; without a
        // match the nickname stays.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName noteName1 : note_names) {
                if (noteName1.getuid().equals(client_id)) {
                    noteName = noteName1.getnote_name();
                    break;
                }
            }
        }

        holder.name.setText(noteName);

        // Member rows come last, so the final adapter position gets lastimg instead of the
        // separator whenever users exist.
        if (pos == getItemCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }

        String uid = user.getusercode();
        int is_activated = user.getis_activated();
        // is_activated 0 shows a fixed notice that the user has not registered; any other value
        // hides the id text.
        if (is_activated == 0) {
            holder.user_id.setText("该用户还未下载注册盯盯 ");

            holder.user_id.setVisibility(View.VISIBLE);
        } else {
            holder.user_id.setVisibility(View.GONE);
        }


        // The untagged setTag stores the avatar URL, while the keyed tag stores the user.
        holder.avator.setTag(user.getAvatar());
        holder.avator.setTag(R.id.TAG, user);
        // A null or empty avatar URL swaps the image for a coloured circle showing the name's last
        // two characters.
        if (isNull(user.getAvatar())) {
            holder.avator.setVisibility(View.GONE);
            holder.color_avatar.setVisibility(View.VISIBLE);

            // The colour is taken from the usercode, then the mobile, then client_id, whichever is
            // first non-empty. If all three are empty, substring on "" throws. A last character
            // that is not a digit picks bg_oval_0.
            if (isNull(uid))
                uid = user.getmobile();
            if (isNull(uid))
                uid = user.getClient_id();

            String uidlastnum = uid.substring(uid.length() - 1);
            int uidint = Math.max(0, Character.digit(uidlastnum.charAt(0), 10));
            switch (uidint) {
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

            String nickname = user.getNickname();
            int namelength = nickname.length();
            if (namelength > 2) {
                nickname = nickname.substring(namelength - 2);
            }
            holder.avatar_name.setText(nickname);


        } else {
            // Both views are set back explicitly because a recycled row may have shown the
            // coloured circle before.
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options, null);
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * True for null or empty; a string of only spaces counts as present.
     */
    protected boolean isNull(String value) {
        if (value == null || "".equals(value)) {
            return true;
        }
        return false;
    }

    public void setHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
    }

    public void setItemCanClick(boolean canClick) {
        itemCanClick = canClick;
    }

    public void setfromcrm(boolean fromcrm) {
        this.fromCrm = fromcrm;
    }

    /**
     * Views of the header row; devide is the view with id temp0, shown or hidden together with
     * hometxt.
     */
    private static class ViewHolder_Home extends RecyclerView.ViewHolder {
        TextView group_name;

        TextView jobtxt;
        TextView hometxt;

        View devide;

        public ViewHolder_Home(View view) {
            super(view);
            jobtxt = (TextView) view.findViewById(R.id.jobtxt);
            hometxt = (TextView) view.findViewById(R.id.hometxt);

            group_name = (TextView) view.findViewById(R.id.group_name);

            devide = view.findViewById(R.id.temp0);

        }
    }

    private static class ViewHolder_Nodep extends RecyclerView.ViewHolder {

        TextView nodepnumber;

        public ViewHolder_Nodep(View view) {
            super(view);

            nodepnumber = (TextView) view.findViewById(R.id.nodepnumber);

        }
    }

    private static class ViewHolder_Dep extends RecyclerView.ViewHolder {

        ImageView topline, lineimg, lastimg, arrow_next, sel_img, color_img;

        TextView name;
        TextView avatar_name;
        View bottomview;

        public ViewHolder_Dep(View view) {
            super(view);

            topline = (ImageView) view.findViewById(R.id.topline);

            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
            color_img = (ImageView) view.findViewById(R.id.color_img);

            name = (TextView) view.findViewById(R.id.list_member_name);

            arrow_next = (ImageView) view.findViewById(R.id.arrow_next);

            sel_img = (ImageView) view.findViewById(R.id.sel_img);
            lineimg = (ImageView) view.findViewById(R.id.lineimg);
            lastimg = (ImageView) view.findViewById(R.id.lastimg);

            bottomview = (View) view.findViewById(R.id.bottomview);

        }
    }

    class ViewHolder_Member extends RecyclerView.ViewHolder {

        ImageView topline, avator, sel_img, manager_layout, leader_layout, lineimg, lastimg, color_img;

        TextView name;
        TextView avatar_name;
        TextView user_id;

        View color_avatar;

        public ViewHolder_Member(View view) {
            super(view);

            topline = (ImageView) view.findViewById(R.id.topline);

            name = (TextView) view.findViewById(R.id.list_member_name);
            avator = (ImageView) view.findViewById(R.id.list_member_img);
            sel_img = (ImageView) view.findViewById(R.id.sel_img);
            manager_layout = (ImageView) view.findViewById(R.id.manager_layout);
            leader_layout = (ImageView) view.findViewById(R.id.leader_layout);
            user_id = (TextView) view.findViewById(R.id.list_member_id);
            lineimg = (ImageView) view.findViewById(R.id.lineimg);
            lastimg = (ImageView) view.findViewById(R.id.lastimg);

            color_avatar = view.findViewById(R.id.color_avatar);

            color_img = (ImageView) view.findViewById(R.id.color_img);

            avatar_name = (TextView) view.findViewById(R.id.avatar_name);

        }
    }
}
