/*
 * Shows a list of ImageInfos full screen in a swipeable pager, starting at a given index, with a
 * position label such as 2/5. Callers start it through startAcvity, which packs the index and the
 * list into the intent. onCreate reads them back, falling back to an empty list, and the pager
 * adapter builds one PhotoView per page from that list. A page-change listener keeps the label in
 * step with the visible page.
 */
package com.brirobex.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.brirobex.photopicker.view.photoview.HackyViewPager;
import com.brirobex.photopicker.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;

/**
 * 查看大图：左右滑动看 imageUrlList 中的图片（先显示缩略图再载入原图），从第 position 张开始，点图片关闭。
 */
public class ShowPicAnimationActivity extends Activity {

    private HackyViewPager viewPager;
    private TextView indexText;
    private ArrayList<ImageInfos> images;

    /**
     * Static launcher whose extras are the only input onCreate reads; its fade-in transition is
     * paired with the fade-out in finish.
     */
    public static void startAcvity(Activity activity, int position, ArrayList<ImageInfos> imageUrlList) {
        Intent intent = new Intent(activity, ShowPicAnimationActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("images", imageUrlList);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.none);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because a window feature must be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_showpicanimation);
        viewPager = (HackyViewPager) findViewById(R.id.showpic_pager);
        indexText = (TextView) findViewById(R.id.showpic_index);
        images = getIntent().getParcelableArrayListExtra("images");
        // A missing extra gives an empty pager instead of a null list.
        if (images == null) {
            images = new ArrayList<ImageInfos>();
        }
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setAdapter(new PicPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // An index outside the list is ignored and the pager stays on its first page; false skips
        // the scroll animation.
        if (position >= 0 && position < images.size()) {
            viewPager.setCurrentItem(position, false);
        }
        // Sets the label for the start page, which covers the case where no page change fires,
        // such as starting at index 0.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // The label is blank for zero or one image. Otherwise it is one-based, so page index 1 of
        // 5 shows 2/5.
        indexText.setText(images.size() > 1 ? (position + 1) + "/" + images.size() : "");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.alpha_out);
    }

    private class PicPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its PhotoView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageInfos info = images.get(position);
            String url = info.getUrl();
            // Without a full URL, the thumbnail is the only image shown. With both, the thumbnail
            // is requested first and the full URL second, into the same view.
            if (url == null || url.length() == 0) {
                url = info.getUrlThumb();
            } else if (info.getUrlThumb() != null && info.getUrlThumb().length() > 0) {
                ImageLoader.getInstance().displayImage(info.getUrlThumb(), photoView);
            }
            ImageLoader.getInstance().displayImage(url, photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
