/*
 * Binds a list of CollegeContentBean rows to a ListView, each row showing a cover image, a title,
 * a bought label, a price and a subscriber count. getView reuses recycled row views through a
 * ViewHolder kept in the view's tag, so the child lookups run once per inflated row. The shared
 * DisplayImageOptions give every image load the same decoding and caching settings.
 */
package org.lanvavo.dingoa.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingoa.schoolCollege.util.UIUtil;
import org.lanvavo.dingoa.schoolCollege.view.RoundImageView;

import xtom.frame.BaseContextAdapter;

public class CollegeSearchSubjectLvAdapter extends BaseContextAdapter {
    Context context;
    ArrayList<CollegeContentBean> datas;
    DisplayImageOptions options;

    public CollegeSearchSubjectLvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
        // RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888, which halves
        // bitmap memory but drops the alpha channel. Images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // Assumes datas is non-null. The constructor keeps the caller's list by reference, so
        // later changes to that list are what getCount and getView read.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CollegeContentBean bean = datas.get(position);
        final ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder is
        // attached as the tag. Otherwise the tag already holds the holder built for this view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_college_search_subject_lv, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The divider is hidden above the first row only. It is set both ways because a recycled
        // row may carry the other state.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.courseTitle.setText(bean.getTitle());
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.coursePic, options, null);
        // Only an is_bought of exactly 1 shows the bought label. Setting GONE for any other value
        // resets a reused row.
        if (1 == bean.getIs_bought()) {
            holder.courseLabel.setVisibility(View.VISIBLE);
        } else {
            holder.courseLabel.setVisibility(View.GONE);
        }

        // Keytype "2" appends "/年" to the price. Any other keytype, including null, shows the bare
        // price.
        if ("2".equals(bean.getKeytype())) {
            holder.coursePrice.setText("¥" + UIUtil.getPriceNo0(bean.getPrice())+"/年");
        } else {
            holder.coursePrice.setText("¥" + UIUtil.getPriceNo0(bean.getPrice()));
        }
        holder.courseSubscribe.setText(bean.getCount() + "人订阅");

        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public RoundImageView coursePic;//课程图片
        public ImageView courseLabel;//已购标签
        public TextView courseTitle;//课程标题
        public TextView courseSubscribe;//课程订阅数量
        public TextView coursePrice;//课程价格
        public View line;//主题content线

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.line = (View) rootView.findViewById(R.id.line);
            this.coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            this.courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            this.courseTitle = (TextView) rootView.findViewById(R.id.courseTitle);
            this.courseSubscribe = (TextView) rootView.findViewById(R.id.courseSubscribe);
            this.coursePrice = (TextView) rootView.findViewById(R.id.coursePrice);
        }
    }
}
