/*
 * Backs a list for choosing group admins. Row 0 is the creator: it always shows the creator badge
 * and cannot be picked. Picks are kept in the `selindexs` array of row positions, where -1 marks a
 * free slot, so the array's length caps how many admins can be chosen. The caller supplies the
 * array with `setselindex` and reads it back with `getselindex`. Taps edit that same array in
 * place and update only the tapped visible row, which is found through the list's first visible
 * position.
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
import xtom.frame.view.XtomListView;

public class SetGroupMemberAdapter extends BaseContextAdapter
{

	private ArrayList<SimpleUser> userList;
    private BaseCompatActivity mActivity;
    private XtomListView mListView;
    /**
     * Each slot holds a picked row position or -1. `setDataText` loops over this array for every
     * row except the first, so it must be set before the list shows more than one row.
     */
    private int[] selindexs;
    public int[] getselindex(){
    	return selindexs;
    }
    public void setselindex(int[] selindexs){
    	this.selindexs = selindexs;
    }
    private ArrayList<NoteName> note_names;

    /**
     * Avatars show the headtest drawable while loading, for an empty URI and on failure. They are
     * decoded as RGB_565, cached in memory and on disk, and drawn with a corner radius of 6.
     */
    DisplayImageOptions options;
    public SetGroupMemberAdapter(Context context, ArrayList<SimpleUser> userList,XtomListView listview)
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
	
    public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}
	/**
	 * Replacing the list does not clear `selindexs`, whose entries are positions in whichever list
	 * is current.
	 */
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
		// Recycled rows keep the holder they were inflated with, so only brand-new rows are
		// inflated.
		if (convertView == null) {
            convertView = get();
        }
        SimpleUser user = userList.get(position);
        setData_2(convertView, user,position);
        convertView.setTag(user);
        return convertView;
    }
	
	private View get()
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_groupmember_sel, null);
        ViewHolder2 viewHolder = new ViewHolder2();
        findViewText2(viewHolder, v);
        v.setTag(R.id.TAG, viewHolder);
        return v;
    }
    
    private void setData_2(View v, SimpleUser simpleUser,int index)
    {
        ViewHolder2 holder = (ViewHolder2) v.getTag(R.id.TAG);
        setDataText(holder, simpleUser,index);
        // The position is refreshed on each bind because a recycled row may now show another user,
        // and the click listener depends on this tag.
        v.setTag(R.id.index, index);
        v.setOnClickListener(clicklistener);
    }
    
    private void setDataText(ViewHolder2 holder, SimpleUser user,int index)
    {
        String name = user.getNickname();
        // The first note name whose uid matches the user's client id is only displayed here. The
        // `SimpleUser` object is left unchanged.
        if (note_names != null && note_names.size() > 0) {
			for (NoteName note_name : note_names) {
				if(note_name.getuid().equals(user.getClient_id())){
					name = note_name.getnote_name();
					break;
				}
			}
		}
        holder.name.setText(name);
        
        // Only the creator's row at position 0 shows the spacer view above it.
        if (index == 0)
        {
            holder.view_emp.setVisibility(View.VISIBLE);
            
        }
        else
        {
            holder.view_emp.setVisibility(View.GONE);
        }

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
        
      //存在多选组件,0是指创建者
        if(index!=0){
        	boolean is_sel = false;
            for(int i : selindexs){
            	if(i == index){
            		is_sel = true;
            		break;
            	}
            }
            if (is_sel == true)
            {
                holder.sel_img.setVisibility(View.VISIBLE);
                holder.guanli_img.setImageResource(R.drawable.company_gunali);
                holder.guanli_img.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.sel_img.setVisibility(View.INVISIBLE);
                holder.guanli_img.setVisibility(View.GONE);
            }
        }else{
        	holder.guanli_img.setVisibility(View.VISIBLE);
        	holder.guanli_img.setImageResource(R.drawable.company_creater);
        }
        
        String code = user.getusercode();
       
        // For activated users the id text is filled in, but the view is still hidden.
        if (user.getis_activated() == 0){
        	holder.user_id.setText("该用户还未下载注册盯盯 ");
        	holder.user_id.setVisibility(View.VISIBLE);
        }else{
            String code_text  = "盯盯号: "+ code;
        	holder.user_id.setText(code_text);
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
			// The color key falls back from user code to mobile number to client id.
			if(isNull(code)){code = user.getmobile();}
			if(isNull(code)){code = user.getClient_id();}
			// `Character.digit` returns -1 for a non-digit, and `Math.max` lifts that to 0. So
			// "10086" picks bg_oval_6, a trailing letter picks bg_oval_0, and the default branch
			// is never reached.
			int color = Math.max(0, Character.digit(code.charAt(code.length()-1), 10));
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
			// The oval shows at most the last two characters of the nickname, so "abcd" shows
			// "cd".
			String n = user.getNickname();
			String sub_nick = n;
			if(n.length()>2){
				int length = n.length();
				sub_nick = n.substring(length-2);
			}
			holder.avatar_name.setText(sub_nick);
        }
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
        View bottomview,color_avatar;
        ImageView color_img;
        TextView avatar_name;
    }
    
    /**
     * One listener is shared by all rows. It passes along the position stored on the tapped row.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag(R.id.index);
			clickindex(index);
	    	
		}
	};

    /**
     * Row 0 only raises a dialog. For other rows, the first loop leaves `site` at the matching
     * slot if the row is already picked. If it is not picked, the second loop finds the first -1
     * slot. With slots {3, -1}, tapping row 7 gives {3, 7}, tapping row 7 again gives {3, -1}, and
     * tapping row 9 while the slots are {3, 7} shows the limit dialog.
     */
    private void clickindex(int index){
		if(index==0){ mActivity.showAskDialog("不能选择自己！");
		}else{
			boolean sel = false;//已选
	    	boolean null_site = false;//false = 没有空位置
	    	int site = 0;
	    	// `getChildAt` counts from the first visible row, so the adapter position is shifted
	    	// by this value. At first position 4, row 6 is child 2.
	    	int firstpos = mListView.getFirstVisiblePosition();
	    	if(selindexs != null){
	    		for(int i : selindexs){
	    		if(i == index){
	    			sel = true;
	    			break;
	    		}
	    		// `site` is counted only after a failed match, so when the loop breaks it equals
	    		// the slot holding the row.
	    		site++;
	    	}
	    	}
	    	if(sel == false){
	    		//未选
	    		site = 0;
	    		for(int i : selindexs){
	    			if(i == -1){
	    				null_site = true;
	    				break;
	    			}
	    			site++;
	    		}
	    		if(null_site==true){
	    			View view = mListView.getChildAt(index-firstpos);
	    			ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
	    			holder.sel_img.setVisibility(View.VISIBLE);
	    			holder.guanli_img.setImageResource(R.drawable.company_gunali);
	    			holder.guanli_img.setVisibility(View.VISIBLE);
	    			// The slot is filled after the icons are changed, so the array and the visible
	    			// row agree once the click is handled.
	    			selindexs[site] = index;
	    		}else{
	    			mActivity.showAskDialog("管理员人数达到上限！");
	    		}
	    	}else{
	    		//已选
	    		View view = mListView.getChildAt(index-firstpos);
    			ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
    			holder.sel_img.setVisibility(View.INVISIBLE);
    			holder.guanli_img.setVisibility(View.GONE);
    			// Clearing the slot to -1 frees it for the next pick, so the number of admins
    			// never exceeds the array length.
    			selindexs[site] = -1;
	    	}
		}
    }
}
