/*
 * Backs a list for choosing company leaders, where a user's role is the `admin_flag` value on each
 * `SimpleUser`. A value of 2 draws a creator badge and cannot be changed. A value of 1 marks a
 * leader and shows as selected. A tap switches a user between 1 and 0 in place, so the caller
 * reads the outcome from the same list it passed in. Each row stores its view holder under the
 * `R.id.TAG` tag and its position under `R.id.index`. `clickindex` uses both tags to find the user
 * and update the visible row without rebinding it.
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

import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.BaseContextAdapter;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class SetCompanyleaderAdapter extends BaseContextAdapter
{
	
	/**
	 * This is the caller's own list, not a copy: note names and leader toggles are written into
	 * its `SimpleUser` objects. A null list gives zero rows.
	 */
	private ArrayList<SimpleUser> userList;
    private BaseCompatActivity mActivity;
    private XtomListView mListView;
    /**
     * This is an optional alias list. An entry applies to a user when its uid equals the user's
     * client id.
     */
    private ArrayList<NoteName> note_names;

    /**
     * Avatars show the headtest drawable while loading, for an empty URI and on failure. They are
     * decoded as RGB_565, cached in memory and on disk, and drawn with a corner radius of 6.
     */
    DisplayImageOptions options;
    public SetCompanyleaderAdapter(Context context, ArrayList<SimpleUser> userList,XtomListView listview)
    {
	    super(context);
	    this.userList = userList;
	    mActivity = (BaseCompatActivity) context;
	    this.mListView = listview;
	    DisplayMetrics dm = new DisplayMetrics();
	    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
	            .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
	            .displayer(new RoundedBitmapDisplayer(6)).build();
    }
	
    /**
     * This setter does not redraw anything itself. New names appear only when rows are next bound.
     */
    public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}
    
	public void setList(ArrayList<SimpleUser> userList)
	{
		this.userList = userList;
	}
	
	@Override
    public int getCount()
    {
	    return userList == null ? 0 : userList.size();
    }

	/**
	 * Rows are reached through `userList` and the row tags. `getItem` returns null and `getItemId`
	 * returns 0 for every position.
	 */
	@Override
    public Object getItem(int position)
    {
	    return null;
    }

	@Override
    public long getItemId(int position)
    {
	    return 0;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		// Recycled rows keep the holder they were inflated with, so only brand-new rows go through
		// `get()`.
		if (convertView == null) {
            convertView = get();
        }
        SimpleUser user = userList.get(position);
        setData_2(convertView, user,position);
        // The unkeyed tag holds the bound user. It is a separate slot from the keyed holder and
        // index tags, so setting it does not disturb them.
        convertView.setTag(user);
        return convertView;
    }
	
	private View get()
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_companymember_sel, null);
        ViewHolder2 viewHolder = new ViewHolder2();
        findViewText2(viewHolder, v);
        v.setTag(R.id.TAG, viewHolder);
        return v;
    }
    
    private void setData_2(View v, SimpleUser simpleUser,int index)
    {
        ViewHolder2 holder = (ViewHolder2) v.getTag(R.id.TAG);
        setDataText(holder, simpleUser,index);
        // The position is stored on every bind because a recycled row may now stand for a
        // different user, and `clickindex` depends on this tag being current.
        v.setTag(R.id.index, index);
        v.setOnClickListener(clicklistener);
    }
    
    private void setDataText(ViewHolder2 holder, SimpleUser user,int index)
    {
        String name = user.getNickname();
        // The first note name whose uid matches is used. It is also stored on the user as its note
        // nickname and written back into the list at the same index.
        if (note_names != null && note_names.size() > 0) {
			for (NoteName note_name : note_names) {
				if(note_name.getuid().equals(user.getClient_id())){
					name = note_name.getnote_name();
					user.setnote_nickname(name);
					this.userList.set(index, user);
					break;
				}
			}
		}
        holder.name.setText(name);
        holder.view_emp.setVisibility(View.GONE);
        
        // Only the last row shows the closing image and bottom view in place of the divider line.
        if (index == getCount() - 1)
        {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
            holder.bottomview.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
            holder.bottomview.setVisibility(View.GONE);
        }

        if(user.getadmin_flag() == 2){
        	holder.guanli_img.setVisibility(View.VISIBLE);
        	holder.guanli_img.setImageResource(R.drawable.company_creater);
        	}else{
        		holder.guanli_img.setVisibility(View.GONE);
        }
        // Selection is recomputed from `admin_flag` on every bind, so `sel` always follows the
        // flag and is never kept separately.
        if(user.getadmin_flag() == 1){
        	user.setSel(true);
            holder.sel_img.setVisibility(View.VISIBLE);
            holder.leader_img.setImageResource(R.drawable.company_lead);
            holder.leader_img.setVisibility(View.VISIBLE);
        }else{
        	user.setSel(false);
        	holder.sel_img.setVisibility(View.INVISIBLE);
        	holder.leader_img.setVisibility(View.GONE);
        }
        
        String code = user.getusercode();
       
        // A user whose activation value is 0 gets a notice text in the id line. Otherwise the id
        // line is hidden.
        if (user.getis_activated() == 0){
        	holder.user_id.setText("该用户还未下载注册盯盯 ");
        	holder.user_id.setVisibility(View.VISIBLE);
        }else{
        	holder.user_id.setVisibility(View.GONE);
        }
        
        //设置头像
        holder.avator.setTag(user.getAvatar());
        // With an avatar URL the image is loaded into the rounded view. Without one, a colored
        // oval with short text is shown instead.
        if(!isNull(user.getAvatar())){
        	ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options, null);
        	holder.avator.setVisibility(View.VISIBLE);
        	holder.color_avatar.setVisibility(View.GONE);
        }else{
        	holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The fallback runs usercode, then mobile, then client id; its last character picks
			// the color, e.g. "10086" gives 6, bg_oval_6. A last character that is not a digit
			// sets no color.
			if(isNull(code)){code = user.getmobile();}
			if(isNull(code)){code = user.getClient_id();}
			int color = Character.digit(code.charAt(code.length()-1), 10);
			switch (color) {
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
			// The oval shows at most the last two characters of the nickname, so "abcd" shows "cd"
			// and a name of two characters or fewer is shown whole.
			String n = user.getNickname();
			String sub_nick = n;
			if(n.length()>2){
				int length = n.length();
				sub_nick = n.substring(length-2);
			}
			holder.avatar_name.setText(sub_nick);
        }
        // The keyed tag on the avatar keeps the bound user alongside the plain tag, which holds
        // the avatar URL.
        holder.avator.setTag(R.id.TAG, user);
    }
	private void findViewText2(ViewHolder2 holder, View v)
	{
		holder.name = (TextView) v.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) v.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) v.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView)v.findViewById(R.id.sel_img);
		holder.view_emp = v.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) v.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) v.findViewById(R.id.lastimg);
		holder.guanli_img = (ImageView)v.findViewById(R.id.guanli_img);
		holder.leader_img = (ImageView)v.findViewById(R.id.leader_img);
		holder.bottomview = v.findViewById(R.id.bottomview);
        holder.color_avatar = v.findViewById(R.id.color_avatar);
        holder.color_img = (ImageView) v.findViewById(R.id.color_img);
        holder.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
	}
    private static class ViewHolder2
    {
        TextView name;
        TextView user_id;
        ImageView avator;
        ImageView sel_img;
        View view_emp;
        ImageView lineimg,lastimg;
        ImageView guanli_img;
        ImageView leader_img;
        View bottomview,color_avatar;
        ImageView color_img;
        TextView avatar_name;
    }
    
    /**
     * A single listener instance is shared by all rows. It hands the tapped row view on to
     * `clickindex`.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			clickindex(v);
		}
	};
    /**
     * This method reads the position and holder from the row's tags, then changes the user's flag
     * and that row's icons directly. A flag of 2 only shows a long toast and changes nothing. A
     * flag of 1 becomes 0 and is deselected. Any other value becomes 1 and is selected, so a user
     * at 0 turns into a leader and both icons appear.
     */
    public void clickindex(View v){
		int index = (Integer) v.getTag(R.id.index);
		ViewHolder2 holder = (ViewHolder2) v.getTag(R.id.TAG);
		SimpleUser user = userList.get(index);
    	if(user.getadmin_flag() == 2){
    		ToastUtil.showLongToast(mContext, "管理员不能设置成企业领导");
    	}else if(user.getadmin_flag() == 1){
    		user.setadmin_flag(0);
    		user.setSel(false);
    		holder.leader_img.setVisibility(View.GONE);
    		holder.sel_img.setVisibility(View.INVISIBLE);
    	}else{
    		user.setadmin_flag(1);
    		user.setSel(true);
    		holder.leader_img.setVisibility(View.VISIBLE);
    		holder.sel_img.setVisibility(View.VISIBLE);
    	}
    }
}
