/*
 * Pages through images stored as app assets, one page per path in the given array, so the page
 * count equals the array length. Each page is a new full-size `ImageView` with a white background
 * that fits the decoded bitmap inside it. A destroyed page drops its bitmap and is removed from
 * the pager.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.io.IOException;
import java.io.InputStream;

import xtom.frame.XtomFragmentActivity;

public class ShowAdapter extends PagerAdapter
{
    private String[] imgs;
    private XtomFragmentActivity mContext;
    private RadioGroup mIndicator;

    public ShowAdapter(Context context, String[] imgs)
    {
        mContext = (XtomFragmentActivity) context;
        this.imgs = imgs;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
            Object object)
    {
        ImageView iv = (ImageView) object;
        // Dropping the bitmap before removal stops the detached view from keeping the decoded
        // image.
        iv.setImageBitmap(null);
        container.removeView((View) object);
        Log.w("mlp", "destroyItem position=" + position);
    }

    public void destroyAllItem()
    {
    	
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView iv = new ImageView(mContext);
        iv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setBackgroundColor(Color.WHITE);
        InputStream is = null;
        try
        {
            // The asset path at this position is opened and decoded with default options. On an
            // `IOException` the trace is printed and the page stays blank white.
            BitmapFactory.Options options = new BitmapFactory.Options();
            is = mContext.getAssets().open(imgs[position]);
            Bitmap bm = BitmapFactory.decodeStream(is, null, options);
            iv.setImageBitmap(bm);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        container.addView(iv, 0);
        Log.w("mlp", "new view position=" + position);
        return iv;
    }

    
    @Override
    public int getCount()
    {
        return imgs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The page key returned by `instantiateItem` is the `ImageView` itself, so an identity
        // check is enough to match a view to its page.
        return (view == object);
    }

    public ViewGroup getIndicator()
    {
        return mIndicator;
    }

}
