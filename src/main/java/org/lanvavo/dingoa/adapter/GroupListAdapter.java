/*
 * Shows organisations and plain groups in one list. setgroupList splits incoming groups by
 * group_type into companies (any nonzero type) and groupList (type 0), then orders companies as a
 * tree by building a sort key for each entry. Rows index companies first, then groups, using
 * companysize and groupsize, which are kept in step with both lists. When startType is 8,
 * filterDepartment drops type-1 entries and recomputes the sizes; it runs in the constructor and
 * again in getCount and getView. Each row gets a name, divider, header and type-specific avatar,
 * and clicks reach one listener that reads the Group from R.id.TAG.
 */
package org.lanvavo.dingoa.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.util.ShowUserAvatarUtil;

import xtom.frame.BaseContextAdapter;

public class GroupListAdapter extends BaseContextAdapter {

	private Context mContext;
	private ArrayList<Group> groupList;
	private View.OnClickListener seloneclicklistener;
	private LayoutInflater inflater;
	private Activity mActivity;
	/**
	 * Cached sizes used for row indexing: companies fill rows 0 to companysize - 1, and groups
	 * follow.
	 */
	private int groupsize = 0;
	/**
	 * A value of 1 hides headers inside the company block and draws dividers between all its rows.
	 */
	private int list_type;
	private int startType;
	private int companysize = 0;
	private ArrayList<Group> companies;

	public GroupListAdapter(Context context,
							ArrayList<Group> groupList, int list_type,int startType) {
		this.mContext = context;
		this.startType = startType;
		inflater = LayoutInflater.from(mContext);
		setgroupList(groupList);
		// The cast requires an Activity as context; any other Context throws ClassCastException
		// here.
		mActivity = (Activity) context;
		this.list_type = list_type;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Corners rounded by 6 pixels, RGB_565 to halve bitmap memory against ARGB_8888, and
		// caching in memory and on disk; this set uses the team image for loading, empty URL and
		// failure, and options_company uses the company image.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		options_company = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.creat_company)
				.showImageForEmptyUri(R.drawable.creat_company)
				.showImageOnFail(R.drawable.creat_company)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		// Runs after setgroupList so the sizes match the filtered lists from the first getCount
		// on.
		filterDepartment();
	}

	//startType 为 8 时，去掉 group_type 为 1 的项
	private void filterDepartment(){
		// Removing through the iterator avoids ConcurrentModificationException, and a second pass
		// over filtered lists changes nothing; sizes are recomputed because row indexing depends
		// on them.
		if(startType == 8){
			Iterator<Group> iterator;
			Group group;
			if (groupList != null) {
				iterator = groupList.iterator();
				while (iterator.hasNext()) {
					group = iterator.next();
					if(group.getGroup_type() == 1){
						iterator.remove();
					}
				}
			}
			if (companies != null) {
				iterator = companies.iterator();
				while (iterator.hasNext()) {
					group = iterator.next();
					if(group.getGroup_type() == 1){
						iterator.remove();
					}
				}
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
	}

	public void setseloneclicklistener(View.OnClickListener lis) {
		this.seloneclicklistener = lis;
	}
	
	public void setgroupList(ArrayList<Group> groups) {
		// Null or empty input keeps the previous lists, so on construction both stay null and both
		// sizes are 0.
		if (groups != null && groups.size() > 0) {
			groupList = new ArrayList<Group>();
			companies = new ArrayList<Group>();
			int tempcount = 0;
			for (Group item : groups) {
				if (item.getGroup_type() == 0) {
					groupList.add(item);
				} else {
					companies.add(item);
					if (item.getGroup_type() == 2)
						tempcount++;
				}
			}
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

	

	private void sortCompany(){
		String id = "0";
		// A virtual root with id "0" and key "0" seeds the walk, so top-level entries are those
		// whose parent_id is "0".
		Group topItem = new Group(id, "", "", "", "", 2);
		topItem.setSort_time("0");
		findChilds(topItem,companies);
		// Entries still holding a null sort_time after the walk are removed, so the sort never
		// compares a null key.
		if(companies != null && companies.size() > 0){
			Iterator<Group> iterator = companies.iterator();
			Group group;
			while (iterator.hasNext()) {
				group = iterator.next();
				if(group.getSort_time() == null){
					iterator.remove();
				}
				
			}
		}

		// Ascending key order puts each parent before its descendants and orders siblings by
		// order_num, then by add_at.
		Collections.sort(companies, comparator_company_time);
	}

	//递归查找子节点（按 parent_id 判断），为每个子节点生成排序用的 sort_time
	private void findChilds(Group topItem, ArrayList<Group> itemContrainer) {
		String company_id = topItem.getGroup_id();
		for (Group group : itemContrainer) {
			if (group.getParent_id().equals(company_id)) {
				
				int orderNum = group.getOrder_num();
				String order;
				// Padding to three digits makes the keys compare position by position: with root
				// key "0", order_num 5 and add_at A give "0005A", and a child of that entry with
				// order_num 12 gets "0005A012" plus its own add_at; order numbers from 0 to 999
				// keep this width.
				if (orderNum < 10) {
					order = "00" + orderNum;
				} else if (orderNum < 100) {
					order = "0" + orderNum;
				} else {
					order = String.valueOf(orderNum);
				}
				group.setSort_time(topItem.getSort_time() + order + group.getAdd_at());
				// Depth-first, so each child's key extends its parent's finished key; parent links
				// must not form a loop, or the recursion never ends.
				findChilds(group, itemContrainer);
			}
		}
	}
	
	private String getCompanyPinYin(String companyid) {
		
		// Returns the pinyin of the type-2 company with this id followed by the id, or null when
		// there is no such company.
		if(companies != null && companies.size() > 0){
			for (Group group : companies) {
				if(group.getGroup_type() == 2 && group.getGroup_id().equals(companyid)){
					return group.getPinyin() + companyid;
				}
			}
		}
					
		return null;
	}

	private Comparator<Group> comparator_company_time = new Comparator<Group>() {
		public int compare(Group lhs, Group rhs) {
			String time1 = lhs.getSort_time();
			String time2 = rhs.getSort_time();
			// Ascending by sort_time: negative when lhs's key is the smaller one.
			return time2.compareTo(time1) > 0 ? -1 : (time2.compareTo(time1) == 0 ? 0 : 1);
		}
	};

	private Comparator<Group> comparator_company_pin_order = new Comparator<Group>() {
		public int compare(Group lhs, Group rhs) {
			String pin1;
			if(lhs.getGroup_type() == 2){
				pin1 = lhs.getPinyin();
			}else{
				pin1 = lhs.getPinyin() + lhs.getOrder_num();
			}
			String pin2;
			if(rhs.getGroup_type() == 2){
				pin2 = rhs.getPinyin();
			}else{
				pin2 = rhs.getPinyin() + lhs.getOrder_num();
			}
			return pin2.compareTo(pin1) > 0 ? -1 : (pin2.compareTo(pin1) == 0 ? 0 : 1);
		}
	};

	private Comparator<Group> comparator_company_order = new Comparator<Group>() {
		public int compare(Group lhs, Group rhs) {
			int order1 = lhs.getOrder_num();
			int order2 = rhs.getOrder_num();
			// Ascending by order_num.
			return order2 > order1 ? -1 : (order2 == order1 ? 0 : 1);
		}
	};

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// Filtering again here keeps the count consistent with lists swapped in through
		// setgroupList.
		filterDepartment();
		return companysize + groupsize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = 0;
		if (convertView == null) {
			convertView = get(type);
		}
		filterDepartment();
		setData(convertView, position);
		return convertView;
	}

	private View get(int type) {
		View view;
		view = inflater
				.inflate(R.layout.listitem_group, null);

		ViewHolder holder = new ViewHolder();
		findViewText0(holder, view);
		view.setTag(holder);
		return view;
	}

	DisplayImageOptions options2;
	DisplayImageOptions options_company;

	private void setData(View convertView, int position) {
		ViewHolder holder = null;
		holder = (ViewHolder) convertView.getTag();
		Group group = null;
		// With 3 companies and 2 groups, rows 0 to 2 read companies, row 3 reads groupList[0] and
		// row 4 reads groupList[1]; companies show short_name, or nickname when it is null or
		// empty.
		if (position < companysize) {
			group = companies.get(position);
			if(isNull(group.getShort_name())){
				holder.name.setText(group.getNickname());
			}else{
				holder.name.setText(group.getShort_name());
			}
		} else {
			int groupPosition = position - companysize;
			group = groupList.get(groupPosition);
			holder.name.setText(group.getNickname());
		}

		// A header opens the list and the first group row; inside the company block only type-2
		// entries get one, and none do when list_type is 1.
		if (position == 0
				|| (position == companysize && companysize > 0)) {
			holder.topview.setVisibility(View.VISIBLE);
			holder.topemptyview.setVisibility(View.VISIBLE);
		} else {
			if (position < companysize) {
				Group item = companies.get(position - 1);
				if (list_type == 1) {
					holder.topview.setVisibility(View.GONE);
				} else {
					if(group.getGroup_type() != 2){
						holder.topview.setVisibility(View.GONE);
					}else{
						holder.topview.setVisibility(View.VISIBLE);
						holder.topemptyview.setVisibility(View.VISIBLE);
					}
				}
			} else {
				holder.topview.setVisibility(View.GONE);
			}
		}

		// The last row of each block has no divider; with 3 companies and 2 groups these are rows
		// 2 and 4.
		if (position == companysize + groupsize - 1
				|| position == companysize - 1) {// 最后一个
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			// A company row gets a divider unless, outside list_type 1, the next row is a type-2
			// entry that opens its own header; group rows reach the else branch and always get
			// one.
			if (position + 1 < companies.size()) {// 中间部分
				if (list_type == 1) {
					holder.lastimg.setVisibility(View.GONE);
					holder.lineimg.setVisibility(View.VISIBLE);
				} else {
					Group item2 = companies.get(position + 1);
					if(item2.getGroup_type() != 2){
						holder.lastimg.setVisibility(View.GONE);
						holder.lineimg.setVisibility(View.VISIBLE);
					}else{
						holder.lastimg.setVisibility(View.GONE);
						holder.lineimg.setVisibility(View.GONE);
					}
				}

			} else {
				holder.lastimg.setVisibility(View.GONE);
				holder.lineimg.setVisibility(View.VISIBLE);
			}
		}
		
		// Both avatar views are reset on each bind because rows are recycled; type 1 swaps in a
		// generated avatar built from its id and its short name or nickname.
		holder.color_avatar.setVisibility(View.GONE);
		holder.group_avatar.setVisibility(View.VISIBLE);
		
		if(group.getGroup_type() == 2){
			ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.group_avatar, this.options_company, null);
		}else if(group.getGroup_type() == 1){
			holder.group_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String gid = group.getGroup_id();
			String show_name = "";
			String short_name = group.getShort_name();
			if(isNull(short_name)){
				show_name = group.getNickname();
			}else{
				show_name = short_name;
			}
			ShowUserAvatarUtil.getInstance().setAutoAvatarFromUid(gid, holder.color_img, holder.avatar_name, show_name, true);
		}else{
			ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.group_avatar, this.options2, null);
		}
		
		holder.chat_btn.setVisibility(View.GONE);
		convertView.setOnClickListener(this.seloneclicklistener);
		// The Group goes under R.id.TAG because the plain tag already holds the ViewHolder.
		convertView.setTag(R.id.TAG, group);
	}

	private void findViewText0(ViewHolder holder, View view) {
		holder.name = (TextView) view
				.findViewById(R.id.list_member_name);
		holder.group_avatar = (ImageView) view
				.findViewById(R.id.group_avatar);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.topview = view.findViewById(R.id.topview);
		holder.topemptyview = view.findViewById(R.id.topemptyview);
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
		
	}

	private String getCompanyid(Group itemInfo) {
		// Type-2 entries are companies themselves, so their own id is returned; other types return
		// their company_id.
		if(itemInfo.getGroup_type() == 2){
			return itemInfo.getGroup_id();
		}else{
			return itemInfo.getCompany_id();
		}
	}

	@Override
	protected boolean isNull(String str) {
		// Treats null and the empty string alike.
		return str == null || "".equals(str);
	}
	
	private static class ViewHolder {
		TextView name;
		ImageView group_avatar;
		ImageButton chat_btn;
		ImageView sel_img;
		ImageView lineimg;
		ImageView lastimg;
		View topview;
		View topemptyview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

}
