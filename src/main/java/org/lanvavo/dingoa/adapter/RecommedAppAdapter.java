/*
 * Fills a ListView of recommended apps, each row showing an app's name, its introduction and an
 * image loaded with Universal Image Loader. getView reuses convertView when one is passed and
 * otherwise inflates a row through get, which stores a ViewHolder under R.id.TAG. setData then
 * binds the Apps entry at that position and toggles the separator lines by whether the row is
 * first or last.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Apps;

import xtom.frame.BaseContextAdapter;
import xtom.frame.view.XtomListView;

public class RecommedAppAdapter extends BaseContextAdapter {

    private List<Apps> apps;
    private BaseActivity mActivity;
    DisplayImageOptions options;
    private XtomListView listView;

    public RecommedAppAdapter(Context context, List<Apps> apps,
                              XtomListView listView) {
        super(context);
        this.apps = apps;
        mActivity = (BaseActivity) context;
        this.listView = listView;
        // Images are cached on disk only, decoded as RGB_565, and drawn with corners rounded by 6.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(6)).build();
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so rows change only when
     * the list is next redrawn.
     */
    public void setListData(List<Apps> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = get(0);
        }
        setData(convertView, position);
        return convertView;
    }

    private void setData(View v, int p) {
        ViewHolder v_h = (ViewHolder) v.getTag(R.id.TAG);
        // The top line shows only on the first row, and the last row swaps the bottom separator
        // for lastline; a one-item list therefore shows both topline and lastline.
        if (p == 0) {
            v_h.topline.setVisibility(View.VISIBLE);
        } else {
            v_h.topline.setVisibility(View.GONE);
        }
        if (p == apps.size() - 1) {
            v_h.bottomline.setVisibility(View.GONE);
            v_h.lastline.setVisibility(View.VISIBLE);
        } else {
            v_h.bottomline.setVisibility(View.VISIBLE);
            v_h.lastline.setVisibility(View.GONE);
        }
        Apps info = apps.get(p);
        v_h.appname.setText(info.getappname());
        v_h.appcontent.setText(info.getintroduction());
        ImageLoader.getInstance().displayImage(info.getimage(), v_h.appimg, options,
                null);
        // The plain tag holds the Apps entry, separate from the holder stored under R.id.TAG.
        v.setTag(info);
    }

    private static class ViewHolder {
        ImageView topline;
        LinearLayout bottomline;
        ImageView lastline;
        ImageView appimg;
        TextView appname;
        TextView appcontent;
    }

    private View get(int index) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_app, null);
        ViewHolder v_h = new ViewHolder();
        findView(v_h, v);
        v.setTag(R.id.TAG, v_h);
        return v;
    }

    private void findView(ViewHolder v_h, View v) {
        v_h.topline = (ImageView) v.findViewById(R.id.topline);
        v_h.bottomline = (LinearLayout) v.findViewById(R.id.bottomline);
        v_h.lastline = (ImageView) v.findViewById(R.id.lastline);
        v_h.appimg = (ImageView) v.findViewById(R.id.appimg);
        v_h.appname = (TextView) v.findViewById(R.id.appname);
        v_h.appcontent = (TextView) v.findViewById(R.id.appcontent);
    }
}
