/*
 * Supplies rows for a ListView-style list of cloud disks, one per DiskListBean. Each row shows the
 * disk name and an icon chosen by group type. An optional usage block shows used/capacity and
 * either a countdown, an expired label or a validity date. Rows are recycled through a ViewHolder
 * kept in the view's tag. Every visibility is set on both branches because a reused view carries
 * the state of the row it last showed.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileUtils2;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.entity.DingDiskList;

import xtom.frame.BaseContextAdapter;

public class CompanyCloudDiskLvAdapter extends BaseContextAdapter {
    Context context;
    ArrayList<DingDiskList.DiskListBean> datas;
    /**
     * Decides whether the usage block is shown; the two-argument constructor leaves it true.
     */
    boolean isShowMemory = true;

    public CompanyCloudDiskLvAdapter(Context context, ArrayList<DingDiskList.DiskListBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
        this.isShowMemory = true;
    }

    /**
     * Lets a caller hide the usage block, for example in a list where only names and icons matter.
     */
    public CompanyCloudDiskLvAdapter(Context context, ArrayList<DingDiskList.DiskListBean> datas, boolean isShowMemory) {
        super(context);
        this.context = context;
        this.datas = datas;
        this.isShowMemory = isShowMemory;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are not asked for positions.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the item itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        DingDiskList.DiskListBean bean = datas.get(position);
        // Inflates only when the ListView has no view to reuse; the holder is stored in the tag so
        // later calls skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_company_cloud_disk_lv, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hides the divider above the first row. The else branch is needed because a recycled
        // first-row view would otherwise keep its divider hidden.
        if (position == 0) {
            holder.cloudDiskLine.setVisibility(View.GONE);
        } else {
            holder.cloudDiskLine.setVisibility(View.VISIBLE);
        }

        holder.diskName.setText(bean.getGroup_name());
        // Group type "1" and "2" pick their own icons. Any other value sets no image, so a reused
        // row keeps the icon it last had.
        if ("1".equals(bean.getGroup_type())) {
            holder.cloudDiskImg.setImageResource(R.drawable.disk_company_icon);
        } else if ("2".equals(bean.getGroup_type())) {
            holder.cloudDiskImg.setImageResource(R.drawable.disk_team_icon);
        }
        if (isShowMemory) {
            holder.memoryLl.setVisibility(View.VISIBLE);
            // Both sizes go through formatFileSize and are joined with a slash, giving used/total.
            holder.memoryTv.setText(FileUtils2.formatFileSize(bean.getUsed()) + "/" + FileUtils2.formatFileSize(bean.getCapacity()));
            // With no expiration, the countdown is hidden and the end date is shown as a validity
            // line only when one is present.
            if (TextUtils.isEmpty(bean.getExpiration())) {
                holder.memoryEndTimeTv.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bean.getEnd_date())) {
                    holder.memoryValidityTimeTv.setVisibility(View.VISIBLE);
                    holder.memoryValidityTimeTv.setText("有效期" + bean.getEnd_date());
                } else {
                    holder.memoryValidityTimeTv.setVisibility(View.GONE);
                }
            } else {
                // "0" marks an expired expansion. Any other value is shown as a day count, for
                // example "3" gives "3天后到期", and the validity line is hidden.
                if ("0".equals(bean.getExpiration())) {
                    holder.memoryEndTimeTv.setVisibility(View.VISIBLE);
                    holder.memoryEndTimeTv.setText("扩容已过期");
                    holder.memoryValidityTimeTv.setVisibility(View.GONE);
                } else {
                    holder.memoryEndTimeTv.setVisibility(View.VISIBLE);
                    holder.memoryEndTimeTv.setText(bean.getExpiration() + "天后到期");
                    holder.memoryValidityTimeTv.setVisibility(View.GONE);
                }
            }
        } else {
            // Hiding the whole block is enough; its inner views keep whatever they last showed but
            // are not visible.
            holder.memoryLl.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public ImageView cloudDiskLine;
        public ImageView cloudDiskImg;
        public TextView diskName;
        public TextView memoryTv;
        public TextView memoryEndTimeTv;
        public TextView memoryValidityTimeTv;
        public LinearLayout memoryLl;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.cloudDiskLine = (ImageView) rootView.findViewById(R.id.cloudDiskLine);
            this.cloudDiskImg = (ImageView) rootView.findViewById(R.id.cloudDiskImg);
            this.diskName = (TextView) rootView.findViewById(R.id.diskName);
            this.memoryTv = (TextView) rootView.findViewById(R.id.memoryTv);
            this.memoryEndTimeTv = (TextView) rootView.findViewById(R.id.memoryEndTimeTv);
            this.memoryValidityTimeTv = (TextView) rootView.findViewById(R.id.memoryValidityTimeTv);
            this.memoryLl = (LinearLayout) rootView.findViewById(R.id.memoryLl);
        }
    }
}
