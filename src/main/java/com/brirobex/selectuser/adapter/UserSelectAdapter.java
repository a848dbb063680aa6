/*
 * Fills a RecyclerView for picking people: the first groupCount positions show groups and the rest
 * show users, offset by groupCount. In mode 1, rows only pass clicks to outside listeners, and
 * group rows show member counts. In other modes, user rows toggle a tick box by editing the
 * caller's selectedUsers list in place and report each change through SelectCallback. filterIds,
 * excludeIds, onlyMembers and maxSelect decide which taps may change the selection. Avatars load
 * from a URL with Universal Image Loader; without one, they fall back to a coloured oval chosen
 * from the last character of an id, with two letters of the name on top.
 */
package com.brirobex.selectuser.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.selectuser.R;
import com.brirobex.selectuser.callback.SelectCallback;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class UserSelectAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Cached size of groups, set only inside setGroups; onBindViewHolder and getItemCount split
     * positions with it, so swapping the groups list must go through setGroups.
     */
    private int groupCount = 0;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, stored by reference: the click handler adds and removes entries directly,
     * so the caller sees the selection without copying it back.
     */
    private ArrayList<DdUser> selectedUsers;
    private ArrayList<DdUser> users;
    private ArrayList<DdGroup> groups;
    /**
     * Ids shown with the sel_filter image that a tap cannot toggle.
     */
    private ArrayList<String> filterIds;
    /**
     * Ids a tap cannot toggle; their count is also added to the selection size when checking
     * maxSelect.
     */
    private ArrayList<String> excludeIds;
    private int counter = 0;
    private int maxSelect;
    private SelectCallback selectListener;
    private View.OnClickListener headClickListener;
    private DisplayImageOptions hdOpts;
    private String query;
    private String currentUserId;
    private Activity activity;
    private boolean enabled = true;
    private boolean hideRight;
    /**
     * 1 means view-only rows; any other value makes user rows selectable, while group rows show
     * counts only for 1 and 2.
     */
    private int mode;
    /**
     * Toast text shown when the limit is reached; when null or empty, a default message built from
     * maxSelect is used.
     */
    private String limitMessage;
    /**
     * When true, users whose member flag is "0" cannot be toggled.
     */
    private boolean onlyMembers;

    /**
     * context must be an Activity, because it is cast to one for the window manager.
     */
    public UserSelectAdapter(Context context, ArrayList<DdUser> users, ArrayList<DdGroup> groups, int mode)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Reads the string stored under "userId" through PrefsUtil.
        currentUserId = PrefsUtil.getString2(context, "userId");
        this.users = users;
        // Goes through setGroups so that groupCount matches the list, or is 0 for null.
        this.setGroups(groups);
        activity = (Activity) context;
        this.mode = mode;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);

        // The three option sets differ only in the placeholder drawable used while loading, for an
        // empty URI and on failure. All use RGB_565 bitmaps, memory and disk caching, and corners
        // rounded with radius 6.
        hdOpts = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6)).build();

        teamOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image)
                .showImageForEmptyUri(R.drawable.team_image)
                .showImageOnFail(R.drawable.team_image)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6)).build();
        companyOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.creat_company)
                .showImageForEmptyUri(R.drawable.creat_company)
                .showImageOnFail(R.drawable.creat_company)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6)).build();

        // Default cap of 100 selected users, which setMaxSelect can change.
        maxSelect = 100;
    }

    public void setHeadClickListener(View.OnClickListener headClickListener)
    {
        this.headClickListener = headClickListener;
    }

    public void setHideRight(boolean hideRight)
    {
        this.hideRight = hideRight;
    }

    private View.OnClickListener userClickListener;

    public void setUserClickListener(View.OnClickListener onClickListener)
    {
        this.userClickListener = onClickListener;
    }

    public void setSelectedUsers(ArrayList<DdUser> selectedUsers)
    {
        this.selectedUsers = selectedUsers;
    }

    public void setSelectListener(SelectCallback selectListener)
    {
        this.selectListener = selectListener;
    }

    private View.OnClickListener groupClickListener;

    /**
     * A null list is treated as zero groups, so the adapter then shows users only.
     */
    public void setGroups(ArrayList<DdGroup> groups)
    {
        this.groups = groups;
        if (this.groups != null)
        {
            groupCount = this.groups.size();
        } else
        {
            groupCount = 0;
        }
    }

    public void setUsers(ArrayList<DdUser> users)
    {
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new SelectViewHolder(inflater.inflate(R.layout.listitem_usersel, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SelectViewHolder viewHolder = (SelectViewHolder) holder;

        // Groups come first. With groupCount 3, position 3 binds users.get(0) and position 5 binds
        // users.get(2).
        if (position < groupCount)
        {
            DdGroup group = this.groups.get(position);
            bindGroup(viewHolder, group, position);
        } else
        {
            int userPos = position - groupCount;
            DdUser user = this.users.get(userPos);
            bindUser(viewHolder, user, position);
        }
    }

    private void bindGroup(SelectViewHolder holder, DdGroup group, int position)
    {
        // A gap (topView) opens only where a group's type differs from the previous group's type.
        // The divider shows only when the next group has the same type. For types [0,0,2], row 0
        // has no gap and a divider, row 1 has no gap and no divider, and row 2 has a gap and no
        // divider.
        if (position == 0)
        {
            holder.topView.setVisibility(View.GONE);
        } else
        {
            DdGroup pg = this.groups.get(position - 1);
            int pk = pg.getType();
            int nk = group.getType();
            if (nk != pk)
            {
                holder.topView.setVisibility(View.VISIBLE);
            } else
            {
                holder.topView.setVisibility(View.GONE);
            }
        }
        boolean showlast = false;
        if (position + 1 == groupCount)
        {
            showlast = false;
        } else
        {
            DdGroup next = this.groups.get(position + 1);
            int pk = next.getType();
            int nk = group.getType();
            if (nk != pk)
            {
                showlast = false;
            } else
            {
                showlast = true;
            }
        }
        if (showlast)
        {
            holder.dividerLine.setVisibility(View.VISIBLE);
        } else
        {
            holder.dividerLine.setVisibility(View.GONE);
        }

        // Group rows never show a tick box; the left pad takes its place. A tap hands the group,
        // stored as the view tag, to groupClickListener.
        holder.selectImage.setVisibility(View.GONE);
        holder.leftPad.setVisibility(View.VISIBLE);
        holder.showLayout.setTag(group);
        holder.showLayout.setOnClickListener(this.groupClickListener);

        ImageView cImage = holder.colorImage;
        TextView aText = holder.avatarName;
        View colo = holder.colorAvatar;
        ImageView aImage = holder.avatarImage;

        // RecyclerView reuses holders, so both avatar views are reset here before the
        // type-specific branch picks one.
        colo.setVisibility(View.GONE);
        aImage.setVisibility(View.VISIBLE);

        // Type 2 loads with the company placeholder and type 0 with the team placeholder. Other
        // types use their own avatar with the team placeholder, or else a coloured oval keyed by
        // groupId with the first two characters of the alias or name.
        if (group.getType() == 2)
        {
            aImage.setVisibility(View.VISIBLE);
            colo.setVisibility(View.GONE);
            //company
            ImageLoader.getInstance().displayImage(group.getAvatar(), aImage, companyOptions, null);
        } else if (group.getType() == 0)
        {
            // team
            aImage.setVisibility(View.VISIBLE);
            colo.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(group.getAvatar(), aImage, teamOptions, null);

        } else
        {
            if (!TextUtils.isEmpty(group.getAvatar()))
            {
                // other group with its own avatar
                aImage.setVisibility(View.VISIBLE);
                colo.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(group.getAvatar(), aImage, teamOptions, null);

            } else
            {
                aImage.setVisibility(View.INVISIBLE);
                colo.setVisibility(View.VISIBLE);
                String id = group.getGroupId();
                String text = group.getAlias();
                if (isBlank(text))
                {
                    text = group.getGroupName();
                }
                bindAvatar(id, cImage, aText, text, true);
            }
        }

        // In mode 1, the right side shows the member count followed by 人. In mode 2, it shows
        // selected over total, so 3 of 10 members selected reads "3/10". A null id set counts as
        // 0.
        if (hideRight)
        {
            View layout = holder.rightLayout;
            layout.setVisibility(View.GONE);
        } else
        {
            if (mode == 1)
            {

                HashSet<String> set = group.getMemberIds();
                int count = 0;
                if (set != null)
                {
                    count = set.size();
                }
                TextView right = holder.rightText;
                View layout = holder.rightLayout;
                right.setText(count + "人");
                right.setVisibility(View.VISIBLE);
                layout.setVisibility(View.VISIBLE);
                ImageView next = holder.nextArrow;
                next.setVisibility(View.VISIBLE);
            } else if (mode == 2)
            {
                HashSet<String> set = group.getMemberIds();
                HashSet<String> set2 = group.getSelectedIds();
                int count = 0;
                int count2 = 0;
                if (set != null)
                {
                    count = set.size();
                }
                if (set2 != null)
                {
                    count2 = set2.size();
                }
                TextView right = holder.rightText;
                View layout = holder.rightLayout;
                right.setText(count2 + "/" + count);
                right.setVisibility(View.VISIBLE);
                layout.setVisibility(View.VISIBLE);
                ImageView next = holder.nextArrow;
                next.setVisibility(View.VISIBLE);
            }
        }

        // The alias wins over the group name unless it is null or empty.
        TextView aNameText = holder.nameText;
        if (!isBlank(group.getAlias()))
        {
            aNameText.setText(group.getAlias());
        } else
        {
            aNameText.setText(group.getGroupName());
        }
    }

    private void bindUser(SelectViewHolder holder, DdUser user, int position)
    {

        // For users, the gap shows only on the first user row after at least one group, where
        // position equals groupCount. User rows always show a divider.
        if (position == 0)
        {
            holder.topView.setVisibility(View.GONE);
        } else
        {
            if (groupCount > 0)
            {
                if (position == groupCount)
                {
                    holder.topView.setVisibility(View.VISIBLE);
                } else
                {
                    holder.topView.setVisibility(View.GONE);
                }
            } else
            {
                holder.topView.setVisibility(View.GONE);
            }
        }
        holder.dividerLine.setVisibility(View.VISIBLE);

        final TextView right = holder.rightText;
        right.setVisibility(View.GONE);

        String id = user.getId();
        // View mode: no tick box, and the tapped row hands the user, stored as the view tag, to
        // userClickListener.
        if (mode == 1)
        {
            // see mode
            final ImageView selectImage = holder.selectImage;
            View box = holder.leftPad;
            selectImage.setVisibility(View.GONE);
            box.setVisibility(View.VISIBLE);
            View line = holder.showLayout;
            line.setTag(user);
            line.setOnClickListener(this.userClickListener);
        } else
        {
            // choose mode
            final ImageView selectImage = holder.selectImage;
            View box = holder.leftPad;
            selectImage.setVisibility(View.VISIBLE);
            box.setVisibility(View.GONE);

            // The tick image has priority: a filtered id shows sel_filter even if that user is
            // also in selectedUsers, then selected, then unselected.
            boolean disable = false;
            if (filterIds != null && filterIds.size() > 0)
            {
                for (String tid : filterIds)
                {
                    if (id.equals(tid))
                    {
                        disable = true;
                        break;
                    }
                }
            }
            if (disable)
            {
                selectImage.setImageResource(R.drawable.sel_filter);
            } else if (containsUser(selectedUsers, user))
            {
                selectImage.setImageResource(R.drawable.selbox_y);
            } else
            {
                selectImage.setImageResource(R.drawable.selbox_n);
            }
            // Keeps the image from taking the tap, so the touch reaches showLayout and
            // userSelectListener.
            selectImage.setClickable(false);
            View line = holder.showLayout;
            line.setTag(user);
            line.setOnClickListener(this.userSelectListener);
        }

        // The display name is the alias, or the name when the alias is null or empty. It is reused
        // below for the avatar letters.
        String txt = user.getAlias();
        if (isBlank(txt))
        {
            txt = user.getName();
        }
        TextView aNameText = holder.nameText;
        aNameText.setText(txt);
        // avatar
        String uname = user.getCode();
        String head = user.getAvatar();
        if (!isBlank(head))
        {
            ImageView aImage = holder.avatarImage;
            View colo = holder.colorAvatar;
            ImageLoader.getInstance().displayImage(head, aImage, hdOpts, null);
            aImage.setVisibility(View.VISIBLE);
            colo.setVisibility(View.GONE);
        } else
        {
            ImageView aImage = holder.avatarImage;
            View colo = holder.colorAvatar;
            aImage.setVisibility(View.INVISIBLE);
            colo.setVisibility(View.VISIBLE);
            // The avatar key falls back from code to mobile to id. Its last character picks
            // bg_oval_0 to bg_oval_9: a digit by its value, any other character by its char code
            // modulo 10.
            String cname = null;

            if (isBlank(uname))
            {
                cname = user.getMobile();
            } else
            {
                cname = uname;
            }
            if (isBlank(cname))
            {
                cname = user.getId();
            }
            // A code ending in '4' gives oval 4. A mobile ending in 'x' (char code 120) gives 120
            // % 10 = 0, so bg_oval_0.
            String lastChar = cname.substring(cname.length() - 1);
            int scode = Character.isDigit(lastChar.charAt(0)) ? Character.digit(lastChar.charAt(0), 10) : lastChar.charAt(0) % 10;

            ImageView cImage = holder.colorImage;
            switch (scode)
            {
                case 0:
                    cImage.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    cImage.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    cImage.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    cImage.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    cImage.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    cImage.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    cImage.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    cImage.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    cImage.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    cImage.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            // User ovals show the last two characters of the display name, so "Alice" shows "ce".
            // Group ovals show the first two.
            String tmp = txt;
            int len = tmp.length();
            if (len > 2)
            {
                tmp = tmp.substring(len - 2);
            }
            TextView aText = holder.avatarName;
            aText.setText(tmp);
        }


        // A non-empty label fills the right side as plain text with the arrow hidden. An empty or
        // null label hides the whole right side.
        if (TextUtils.isEmpty(user.getLabel()))
        {
            holder.rightLayout.setVisibility(View.GONE);
        } else
        {
            final View layout = holder.rightLayout;
            layout.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            right.setText(user.getLabel());
            final ImageView next = holder.nextArrow;
            next.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles one user's selection when a row is tapped outside mode 1. It stops early for
     * excluded ids, filtered ids, and non-members when onlyMembers is set. Otherwise it removes a
     * found user or adds a new one, subject to the limit.
     */
    private View.OnClickListener userSelectListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            DdUser user = (DdUser) v.getTag();

            String id = user.getId();
            // The id is parsed as an int to choose how to match. A positive id matches
            // selectedUsers by id, id 0 matches by mobile, and a negative id matches nothing, so
            // it is always treated as unselected.
            int type = Integer.parseInt(id);

            // exclude user
            if (excludeIds != null && excludeIds.size() > 0)
            {
                for (String iid : excludeIds)
                {
                    if (id.equals(iid))
                    {
                        return;
                    }
                }
            }
            // filter user
            if (filterIds != null && filterIds.size() > 0)
            {
                for (String iid : filterIds)
                {
                    if (id.equals(iid))
                    {
                        return;
                    }
                }
            }

            if (onlyMembers && "0".equals(user.getMemberFlag()))
            {
                return;
            }
            String tid = user.getMobile();
            int index = 0;
            int isSelected = 0;
            // index counts entries skipped before the match, so on a hit it is the match's
            // position in selectedUsers. selectedUsers must be non-null here, because it is
            // iterated without a check.
            for (DdUser tuser : selectedUsers)
            {
                String uid = tuser.getId();
                if (type > 0)
                {
                    if (id.equals(uid))
                    {
                        isSelected = 1;
                        break;
                    }
                } else if (type == 0)
                {
                    if (tid.equals(tuser.getMobile()))
                    {
                        isSelected = 1;
                        break;
                    }
                }
                index++;
            }

            // v is the showLayout that was tapped; its tick image is updated directly, without
            // notifying the adapter.
            ImageView box = (ImageView) v.findViewById(R.id.selimg);

            int cindex = selectedUsers.size();
            if (isSelected == 1)
            {
                box.setImageResource(R.drawable.selbox_n);
                selectedUsers.remove(index);
            } else
            {
                // Excluded ids count toward the cap. With maxSelect 100, 2 excluded and 98
                // selected, 98 + 2 = 100 is not below 100, so the add is refused.
                int excSize = excludeIds == null ? 0 : excludeIds.size();
                if (cindex + excSize < maxSelect)
                {
                    box.setImageResource(R.drawable.selbox_y);
                    selectedUsers.add(user);
                    index = selectedUsers.size() - 1;
                } else
                {
                    // -1 marks a refused add, so the callback below is skipped and only the toast
                    // appears.
                    index = -1;
                    if (isBlank(limitMessage))
                    {
                        ToastUtil.showLongToast(context, "最多只能选择" + maxSelect + "个成员");
                    } else
                    {
                        ToastUtil.showLongToast(context, limitMessage);
                    }
                }
            }
            // The callback gets true for an add or false for a removal, then the index the user
            // was removed from or added at, and the user.
            if (selectListener != null && index >= 0)
            {
                selectListener.oneUserSel(isSelected == 1 ? false : true,
                        index, user);
            }
        }
    };

    /**
     * Looks up each child view of listitem_usersel once, when the row is inflated, so binding
     * needs no repeated findViewById calls.
     */
    private static class SelectViewHolder extends
            RecyclerView.ViewHolder
    {
        View topView;
        View showLayout;
        ImageView selectImage;

        View leftPad;
        ImageView avatarImage;

        TextView rightText;
        ImageView nextArrow;
        TextView nameText;
        ImageView dividerLine;
        ImageView colorImage;
        TextView avatarName;
        View colorAvatar;
        View rightLayout;

        public SelectViewHolder(View itemView)
        {
            super(itemView);
            topView = itemView.findViewById(R.id.topview);
            showLayout = itemView.findViewById(R.id.showlay);
            selectImage = (ImageView) itemView.findViewById(R.id.selimg);


            leftPad = itemView.findViewById(R.id.leftpad);
            avatarImage = (ImageView) itemView
                    .findViewById(R.id.avatar_img);

            rightText = (TextView) itemView.findViewById(R.id.righttxt);
            nextArrow = (ImageView) itemView.findViewById(R.id.nextarrow);
            rightLayout = itemView.findViewById(R.id.rightlay);

            nameText = (TextView) itemView.findViewById(R.id.nametxt);
            colorAvatar = itemView.findViewById(R.id.color_avatar);
            colorImage = (ImageView) itemView.findViewById(R.id.color_img);
            avatarName = (TextView) itemView.findViewById(R.id.avatar_name);

            dividerLine = (ImageView) itemView
                    .findViewById(R.id.devideline);
        }
    }

    /**
     * Uses the same matching rule as the click handler: by id when the parsed id is positive, by
     * mobile when it is 0. A null or empty list returns false.
     */
    private boolean containsUser(ArrayList<DdUser> users, DdUser user)
    {
        if (users == null || users.size() == 0)
        {
            return false;
        }
        String uid = user.getId();
        int type = Integer.parseInt(uid);
        String tid = user.getMobile();

        for (DdUser tuser : users)
        {
            if (type > 0)
            {
                if (uid.equals(tuser.getId()))
                {
                    return true;
                }
            } else if (type == 0)
            {
                if (tid.equals(tuser.getMobile()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount()
    {
        // Groups plus users, where a null users list counts as none.
        return groupCount + (users == null ? 0 : users.size());
    }


    public void setFilterIds(ArrayList<String> filterIds)
    {
        this.filterIds = filterIds;
    }

    /**
     * Only null and "" count as blank, so a string of spaces is shown as the name.
     */
    protected boolean isBlank(String txt)
    {
        return txt == null || "".equals(txt);
    }

    public void setQuery(String txt)
    {
        this.query = txt;
    }

    public void setExcludeIds(ArrayList<String> ids)
    {
        this.excludeIds = ids;
    }

    public void setMaxSelect(int maxSelect)
    {
        this.maxSelect = maxSelect;
    }

    public void setLimitMessage(String limitMessage)
    {
        this.limitMessage = limitMessage;
    }

    public void setOnlyMembers(boolean onlyMembers)
    {
        this.onlyMembers = onlyMembers;
    }

    public void setGroupClickListener(View.OnClickListener onClickListener)
    {
        this.groupClickListener = onClickListener;

    }


    private DisplayImageOptions companyOptions;
    private DisplayImageOptions teamOptions;

    /**
     * Joined with a digit 0 to 9 to name an R.drawable field that bindAvatar looks up by
     * reflection.
     */
    private final static String COLOR_BG_PRE = "bg_oval_";

    // picks the background drawable from the last digit of uid and shows two characters of text
    public static void bindAvatar(String uid, ImageView imageView,
                                  TextView textView, String text, boolean showPre)
    {
        // An empty uid keeps code 0. Otherwise a last digit is used as is, and any other character
        // gives its char code modulo 10, so 'a' (97) gives 7. uid must be non-null.
        int code = 0;
        if (!uid.isEmpty())
        {
            String lastChar = uid.substring(uid.length() - 1);
            code = Character.isDigit(lastChar.charAt(0)) ? Character.digit(lastChar.charAt(0), 10) : lastChar.charAt(0) % 10;
        }

        int colo = R.drawable.bg_oval_0;

        // Reads the static int of the R.drawable field named bg_oval_<code>. If the lookup fails,
        // the stack trace is printed and colo stays bg_oval_0.
        try
        {
            Field field = R.drawable.class.getDeclaredField(COLOR_BG_PRE + code);
            colo = Integer.parseInt(field.get(null).toString());
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
        imageView.setImageResource(colo);

        // Text of two characters or fewer is shown whole. Longer text keeps its first two
        // characters when showPre is true, otherwise its last two, so "Design" gives "De" or "gn".
        String tmp = text;
        int len = tmp.length();
        if (len > 2)
        {
            if (showPre)
            {
                tmp = tmp.substring(0, 2);
            } else
            {
                tmp = tmp.substring(len - 2);
            }

        }
        textView.setText(tmp);
    }
}
