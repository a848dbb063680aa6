/*
 * Feeds a RecyclerView of nearby teams: when the list holds groups, each row shows a group's name,
 * distance, avatar and an add control, and when the list is null or empty a single status cell is
 * shown instead. getItemCount and getItemViewType both test the list in the same way, so they
 * always agree on whether the empty cell or the team rows appear, and onCreateViewHolder and
 * onBindViewHolder branch on that type. The screen supplies click listeners through the setters
 * before rows are bound. setType switches the empty cell between its no-teams, no-location and
 * loading texts. Bound rows carry their NearGroup as view tags so those listeners can read it.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.RoundCenterDisplayer;
import org.lanvavo.dingoa.activity.MyContactsTeamActivity;
import org.lanvavo.dingoa.entity.NearGroup;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.util.BaseUtil;

public class NearbyTeamRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<NoteName> note_names;
    protected Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<NearGroup> userList;
    // 判断是否显示首图
    private boolean isShowNearby = true;

    // Item_View
    private static final int VIEWTYPE_0 = 0;// 附近的人empty
    /**
     * Public so other code can compare against the team-row type; the empty cell uses type 0.
     */
    public static final int VIEWTYPE_1 = 1;// 普通item

    // 附近的人空白类型
    private int emptyType = 2;// 0 附近暂无人、1 未定位、2 加载中

    /**
     * These listeners are only stored here; setData_0 and setDataText attach them to row views
     * during binding, so rows bound before a setter is called keep whatever listener was attached
     * then until they are rebound.
     */
    private View.OnClickListener addclicklistener;
    private View.OnClickListener itemclicklistener;
    private View.OnClickListener qrcodeclicklistener;
    /**
     * Ordinary groups use a team placeholder, disk-only caching and a RoundCenterDisplayer.
     * Company groups (type 2) use a company placeholder, RGB_565 decoding, memory and disk
     * caching, and a rounded-corner displayer.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions options_company;
    private int companyNum;
    public NearbyTeamRecyclerAdapter(Context context, ArrayList<NearGroup> userList, int companyNum) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.userList = userList;
        this.companyNum = companyNum;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image)
                .showImageForEmptyUri(R.drawable.team_image)
                .showImageOnFail(R.drawable.team_image)
                .cacheInMemory(false).cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10)).build();

        options_company = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.creat_company)
                .showImageForEmptyUri(R.drawable.creat_company)
                .showImageOnFail(R.drawable.creat_company)
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }
    /**
     * Replaces the list without notifying the RecyclerView; a notifyDataSetChanged call (setType
     * makes one) is needed before the change shows.
     */
    public void setList(ArrayList<NearGroup> userList) {
        this.userList = userList;
    }
    // 判断是否第一个item显示形状图片
    public void isShowFirstHead(boolean isShowNearby) {
        this.isShowNearby = isShowNearby;
    }
    public void setaddlisener(View.OnClickListener  getaddlisener){
        this.addclicklistener=getaddlisener;
    }

    public void setitemlisener(View.OnClickListener itemclicklistener) {
        this.itemclicklistener = itemclicklistener;

    }
    public void setqrlisener(View.OnClickListener qrcodeclicklistener){
        this.qrcodeclicklistener=qrcodeclicklistener;
    }
    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than 0 or 1, but getItemViewType only ever returns
        // those two.
        RecyclerView.ViewHolder vh = null;

            if (viewType == VIEWTYPE_0) {
                vh = new ViewHolder0(mInflater.inflate(
                        R.layout.activity_addlianxi_empty, parent,
                        false));

            } else if (viewType == VIEWTYPE_1) {
                vh = new ViewHolder1(mInflater.inflate(
                        R.layout.listitem_addteam, parent,
                        false));

            }


        return vh;
    }

    /**
     * Every position gets the same type: team rows when the list has entries, otherwise the empty
     * cell, matching the single position getItemCount reports for an empty list.
     */
    @Override
    public int getItemViewType(int position) {
        // 空cell的判断
        if ((null != userList) && !userList.isEmpty()) {
            return VIEWTYPE_1;
        }
        return VIEWTYPE_0;
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder,
            int position) {

        if (viewHolder instanceof ViewHolder0) {
            ViewHolder0 emptyHolder = (ViewHolder0) viewHolder;
            setData_0(emptyHolder, position);
        } else if (viewHolder instanceof ViewHolder1) {
            ViewHolder1 holder = (ViewHolder1) viewHolder;
            // Only reached when the list is non-empty, so position is within userList because
            // getItemCount returned its size.
            NearGroup user = userList.get(position);
            setData_1(holder, user, position);
            // The row root is tagged with its group so an item-level handler can read which group
            // it shows.
            holder.itemView.setTag(user);
        }
    }

    /**
     * Selects the empty-cell variant (0 no teams nearby, 1 not located, 2 loading) and rebinds
     * every row; the choice is only visible while the list is empty.
     */
    public void setType(int type) {
        emptyType = type;
        notifyDataSetChanged();
    }

    public int getEmptyType() {
        return emptyType;
    }

    // 附近的人 cell 0
    private void setData_0(ViewHolder0 emptyHolder, int position) {
        // A value outside 0–2 matches no case, so the texts and loading state from the previous
        // binding remain; the click listener below is still attached.
        switch (emptyType) {
            case 0:
                setTextViewTopDrawable(mContext, emptyHolder.list_contact_lay,
                        R.drawable.nearby_empty_head1);
                emptyHolder.list_contact_lay
                        .setText(R.string.tips_nearby_empty);
                emptyHolder.list_qrcode_lay.setText("您来创建第一个！");
                emptyHolder.loadingView.setVisibility(View.GONE);
                break;
            case 1:
                setTextViewTopDrawable(mContext, emptyHolder.list_contact_lay,
                        R.drawable.nearby_head_empty);
                emptyHolder.list_contact_lay
                        .setText(R.string.tips_nearby_no_location);
                emptyHolder.list_qrcode_lay.setText("点击这里重新定位 ＞");
                emptyHolder.loadingView.setVisibility(View.GONE);
                break;
            case 2:
                setTextViewTopDrawable(mContext, emptyHolder.list_contact_lay,
                        R.drawable.nearby_head_empty);
                emptyHolder.list_contact_lay
                        .setText(R.string.tips_nearby_no_location);
                emptyHolder.list_qrcode_lay.setText("加载中");
                emptyHolder.loadingView.setVisibility(View.VISIBLE);
                break;
        }
        // The second text doubles as the action link (create the first team, relocate) and passes
        // taps to the listener set through setqrlisener.
        emptyHolder.list_qrcode_lay.setOnClickListener(qrcodeclicklistener);
    }

    // 附近的人 cell 1
    protected void setData_1(ViewHolder1 holder, NearGroup user, int position) {
        setDataText(holder, user,position);
        // Stores the adapter position under R.id.index, next to the group tag that
        // onBindViewHolder puts on the same view.
        holder.itemView.setTag(R.id.index, position);

    }

    private void setDataText(ViewHolder1 holder, NearGroup user,int position) {

            holder.name.setText(user.getgroup_name());


            try {
                // The distance arrives as metres in text and is turned into kilometres. Example:
                // "3500" gives 3.5, formatted by "#.00" as "3.50" and shown as "3.50km"; "500"
                // gives 0.5, which is below 1, so the text is rebuilt as (int)(0.5 * 1000) = 500
                // and shown as "500m".
                double distance = Double.parseDouble(user.getdistance());
                distance = distance / 1000;
                DecimalFormat df = new DecimalFormat("#.00");
                String distanceStr = df.format(distance);
                distanceStr = "" + distanceStr;
                if (distance < 1) {
                    distanceStr = (int) (distance * 1000) + "m";
                } else {
                    distanceStr += "km";
                }
                holder.user_id.setText(distanceStr);
            } catch (NumberFormatException e) {
                // Distance text that is not a number shows the no-location string instead.
                holder.user_id.setText(R.string.nolocation);
            }
            holder.view_emp.setVisibility(View.GONE);
            // Only the final row shows the end image; every other row shows the divider line.
            if (position == getItemCount() - 1) {// 判断什么显示线
                holder.lastimg.setVisibility(View.VISIBLE);
                holder.lineimg.setVisibility(View.GONE);
            } else {
                holder.lastimg.setVisibility(View.GONE);
                holder.lineimg.setVisibility(View.VISIBLE);
            }
            // is_added "1" means the team is already joined, so a label replaces the add button.
            // Otherwise the button gets the add listener and the group as its tag so the handler
            // knows which group to add.
            if ("1".equals(user.getis_added())) {
                holder.havetxt.setVisibility(View.VISIBLE);
                holder.addbtn.setVisibility(View.GONE);
            } else {
                holder.havetxt.setVisibility(View.GONE);
                holder.addbtn.setVisibility(View.VISIBLE);
                holder.addbtn.setOnClickListener(addclicklistener);
                holder.addbtn.setTag(user);
            }

            // The avatar view keeps the URL as its plain tag, while R.id.TAG below holds the whole
            // group.
            holder.avator.setTag(user.getgroup_avatar());
            // Group type 2 loads with the company image options; among those, only attestation
            // status 1 puts the company icon right of the name. Every other case clears the name's
            // compound drawables, because a recycled row may still carry the icon.
            if(user.getGroup_type()==2){
                if(user.getAttestation_status()==1) {
                    BaseUtil.setTextViewRightDrawable(mContext, holder.name, R.drawable.ico_company);
                }else{
                    BaseUtil.setTextViewNullDrawable(mContext, holder.name);
                }
                ImageLoader.getInstance().displayImage(user.getgroup_avatar(), holder.avator, options_company, null);
            }else {
                BaseUtil.setTextViewNullDrawable(mContext, holder.name);
                ImageLoader.getInstance().displayImage(user.getgroup_avatar(), holder.avator, options, null);


            }
         holder.avator.setTag(R.id.TAG, user);
            // Taps on the info area go to the item listener, which reads the group from this tag.
            holder.userinfolay.setOnClickListener(itemclicklistener);
            holder.userinfolay.setTag(user);
    }


    @Override
    public int getItemCount() {
        // 空处理：附近的人
        if (null != userList && !userList.isEmpty()) {
            return userList.size();
        }
        // One position for the single empty-state cell.
        return 1;
    }

    protected boolean isNull(String str) {
        if (null == str || "".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Views of a team row, looked up once when the holder is created and reused on every bind.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {

        TextView name;
        TextView user_id;
        ImageView avator;
        ImageButton addbtn;
        View view_emp;
        TextView havetxt;
        View userinfolay;
        View lineimg;
        ImageView lastimg;

        public ViewHolder1(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_member_name);
            user_id = (TextView) view.findViewById(R.id.list_member_id);
            avator = (ImageView) view.findViewById(R.id.list_member_img);
            addbtn =  (ImageButton) view.findViewById(R.id.addbtn);
            havetxt =  (TextView) view.findViewById(R.id.havetxt);
            view_emp = view.findViewById(R.id.view_emp);
            userinfolay= view.findViewById(R.id.userinfolay);
            lineimg = view.findViewById(R.id.lineimg);
            lastimg = (ImageView) view.findViewById(R.id.lastimg);

        }
    }

    /**
     * Views of the empty-state cell: the tips text with its top image, the action text, and a
     * loading indicator that is only visible in state 2.
     */
    class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView list_contact_lay;
        TextView list_qrcode_lay;
        View loadingView;

        public ViewHolder0(View view) {
            super(view);
            list_contact_lay = (TextView) view.findViewById(R.id.texttips);
            list_qrcode_lay = (TextView) view.findViewById(R.id.content);
            loadingView = view.findViewById(R.id.loading);
        }
    }
    /**
     * setCompoundDrawables draws a drawable within its own bounds, so they are first set to the
     * drawable's minimum size; the other three sides are cleared.
     */
    public static void setTextViewTopDrawable(Context context, TextView mTV, int drawable) {
        Drawable lightDra = context.getResources().getDrawable(drawable);
        lightDra.setBounds(0, 0, lightDra.getMinimumWidth(), lightDra.getMinimumHeight());
        mTV.setCompoundDrawables(null, lightDra, null, null);
    }
    private View.OnClickListener mycontactconclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext,
                    MyContactsTeamActivity.class);
            mContext.startActivity(intent);
            HashMap<String, String> map = new HashMap<>();
            map.put("entry", "phone_address_book");
            MobclickAgent.onEvent(mContext, "linkman_join_workgroup", map);
        }
    };
}
