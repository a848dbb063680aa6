/*
 * Shows the picker's items as swipeable full-screen pages and lets the user toggle a per-page
 * selection and an "original" flag, then hands the choice back to the caller. onCreate takes the
 * items and selected paths from saved state or from PictureSelActivity's static holders, wires the
 * listeners, and lets PreviewPagerAdapter build one zoomable image view per page. Selection is
 * tracked twice and kept in step: the selected flag on each item, which countSelected uses for the
 * limit and the send button, and the selectedPaths list, whose file sizes feed the origin label.
 * Back returns RESULT_OK with the path list. Send returns RESULT_SEND with URIs or a JSON map.
 */
package com.brirobex.photopicker.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brirobex.photopicker.util.MimeTypes;
import com.brirobex.photopicker.util.PhotoUtils;
import com.brirobex.photopicker.view.photoview.HackyViewPager;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import me.panpf.sketch.SketchImageView;

import org.lanvavo.dingoa.BaseFloatActivity;
import org.lanvavo.dingoa.R;

import xtom.frame.util.ToastUtil;

/**
 * 图片预览
 */
public class PicturePreviewActivity extends BaseFloatActivity {
    /**
     * Result code for the send button, kept apart from the RESULT_OK that back and
     * finishWithResult return.
     */
    public static final int RESULT_SEND = RESULT_FIRST_USER + 0;

    private View wholeLayout;
    private View toolbarTop;
    private TextView indexText;
    private ImageView backButton;
    private Button sendButton;
    private HackyViewPager viewPager;
    private View toolbarBottom;
    private CheckView originCheck;
    private CheckView selectCheck;
    private ImageView previewVideoIcon;

    /**
     * When not restored, this is the same list object as PicItemHolder.itemList, so the selected
     * and selectTime changes made here land in that shared list.
     */
    private ArrayList<PictureSelActivity.PicItem> items;
    /**
     * Paths in the order they were selected; updateSelectedPaths adds a path only when it is
     * absent, so toggles here add no duplicates.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Index of the page on screen; the check listeners and the send fallback act on this item.
     */
    private int currentIndex;
    private boolean toolbarsHidden;
    /**
     * Integer.MAX_VALUE, the default when the caller passes no limit, marks the unlimited mode and
     * switches the send label format.
     */
    private int maxSelectNum;
    private boolean unlimited = false;
    private boolean fromTakePic;
    /**
     * Page whose item the video icon opens; onPageSelected updates it together with currentIndex.
     */
    private int lastPageIndex;
    /**
     * Set only when the starting item is a video; the first instantiateItem call consumes it to
     * show the video icon once, then clears it.
     */
    private boolean containsVideo = false;
    /**
     * Caller-supplied text for the limit toast; when empty, a message formatted with maxSelectNum
     * is used.
     */
    private String toastMessage;
    /**
     * Chooses the send result format: a JSON map for chat callers, a URI list otherwise.
     */
    private boolean isFromChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform requires the window feature to be requested before content is set, so this
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picprev_activity);

        // Read first because it decides below whether a fresh selection list is used instead of
        // the shared holder.
        fromTakePic = getIntent().getBooleanExtra("takepic", false);

        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("ItemList");
            selectedPaths = savedInstanceState.getStringArrayList("SelItemList");
        } else {
            items = PictureSelActivity.PicItemHolder.itemList;

            if(fromTakePic){
                // A fresh list leaves the holder's selection untouched; the taken picture's path
                // is added further down.
                selectedPaths = new ArrayList<String>();
            } else {
                selectedPaths = PictureSelActivity.SelItemHolder.selItemList;
            }
        }

        Intent intent = getIntent();
        maxSelectNum = intent.getIntExtra("maxselnum", Integer.MAX_VALUE);
        toastMessage = intent.getStringExtra("toastmsg");
        isFromChat = intent.getBooleanExtra("isFromChat", false);
        if (maxSelectNum == Integer.MAX_VALUE) {
            unlimited = true;
        }

        // Every view field is null until this runs, so all view work below must come after it.
        initViews();

        originCheck.setChecked(getIntent().getBooleanExtra("sendOrigin", false));

        // The pager label is one-based, e.g. index 2 with 5 items shows "3/5".
        currentIndex = getIntent().getIntExtra("index", 0);
        lastPageIndex = currentIndex;
        indexText.setText(String.format("%d/%d", currentIndex + 1, items.size()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wholeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // A height of 0 means none was found, and the bottom toolbar keeps its margin;
            // otherwise the toolbar is lifted above that bar.
            int smartbarHeight = getSmartBarHeight(this);
            if (smartbarHeight > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbarBottom.getLayoutParams();
                params.setMargins(0, 0, 0, smartbarHeight);
                toolbarBottom.setLayoutParams(params);
            }
        }

        // Pushes the top toolbar below the status bar using the platform dimen; if that resource
        // is not found the margin stays 0.
        int statusBarHeight = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(toolbarTop.getLayoutParams());
        params.setMargins(0, statusBarHeight, 0, 0);
        toolbarTop.setLayoutParams(params);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                ArrayList<Uri> retuenlist = new ArrayList<Uri>();
                Iterator<PictureSelActivity.PicItem> iterator = items.iterator();

                LinkedHashMap<Uri, Integer> map = new LinkedHashMap<Uri, Integer>();
                while (iterator.hasNext()) {
                    PictureSelActivity.PicItem item = iterator.next();
                    if (item.selected) {
                        retuenlist.add(Uri.parse("file://" + item.path));
                        map.put(Uri.parse("file://" + item.path), 1);
                    }
                }

                // With nothing selected, the current page is sent on its own: e.g. viewing page 4
                // of 10 with no ticks sends just that item's URI and marks its check.
                if (map.size() == 0) {
                    selectCheck.setChecked(true);
                    map.put(Uri.parse("file://" + items.get(currentIndex).path), 1);
                    retuenlist.add(Uri.parse("file://" + items.get(currentIndex).path));
                }
                Gson gson = new Gson();
                Object obj = gson.toJson(map);
                intent.putExtra("sendOrigin", originCheck.isChecked());
                // The Gson output is a String, which is Serializable, so either branch fits this
                // extra; SelItemList is returned alongside in both cases.
                intent.putExtra("android.intent.extra.RETURN_RESULT", !isFromChat ? retuenlist : (Serializable) obj);
                intent.putStringArrayListExtra("SelItemList", selectedPaths);
                setResult(RESULT_SEND, intent);
                finish();
            }
        });

        // Turning "original" on while nothing is selected also selects the current item, since its
        // check is off in that state. Both the item's flag and selectedPaths are updated, so the
        // size label below covers it.
        originCheck.setOnCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originCheck.setChecked(!originCheck.isChecked());

                if (originCheck.isChecked() && countSelected() == 0) {
                    selectCheck.setChecked(!selectCheck.isChecked());

                    items.get(currentIndex).selected = selectCheck.isChecked();
                    items.get(currentIndex).selectTime = System.currentTimeMillis();

                    updateSelectedPaths(items.get(currentIndex).path, selectCheck.isChecked());

                    updateSendButton();
                }

                updateOriginLabel();
            }
        });

        selectCheck.setLabelRes(R.string.picprev_select);
        selectCheck.setChecked(items.get(currentIndex).selected);
        selectCheck.setOnCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only adding past the limit is blocked; unchecking is always allowed. E.g. with
                // max 9 and 9 selected, tapping an unchecked page shows the toast and changes
                // nothing.
                if (!selectCheck.isChecked() && countSelected() == maxSelectNum) {
                    if (TextUtils.isEmpty(toastMessage)) {
                        String toastText = String.format(getResources()
                                        .getString(R.string.picsel_selected_max),
                                maxSelectNum);
                        ToastUtil.showLongToast(PicturePreviewActivity.this, toastText);
                    } else {
                        ToastUtil.showLongToast(PicturePreviewActivity.this, toastMessage);
                    }
                } else {
                    // The flag, the timestamp and the path list are updated together so
                    // countSelected and selectedPaths agree.
                    selectCheck.setChecked(!selectCheck.isChecked());

                    items.get(currentIndex).selected = selectCheck.isChecked();
                    items.get(currentIndex).selectTime = System.currentTimeMillis();

                    updateSelectedPaths(items.get(currentIndex).path, selectCheck.isChecked());

                    updateSendButton();

                    updateOriginLabel();
                }
            }
        });

        // Only the starting item is checked here; later pages set the icon in onPageSelected.
        if (items.get(currentIndex).mimeType.contains("video")) {
            containsVideo = true;
        }

        viewPager.setAdapter(new PreviewPagerAdapter());
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Syncs the label, the check and the video icon to the new page's item.
                currentIndex = i;

                lastPageIndex = viewPager.getCurrentItem();

                indexText.setText(String.format("%d/%d", i + 1, items.size()));
                boolean selected = items.get(i).selected;
                selectCheck.setChecked(selected);

                if (items.get(lastPageIndex).mimeType.contains("video")) {
                    previewVideoIcon.setVisibility(View.VISIBLE);
                } else {
                    previewVideoIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Opens the item's mediaPath (the pager shows path) with ACTION_VIEW and a type from
        // MimeTypes; when no app handles it, a toast is shown.
        previewVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String strUrl = items.get(lastPageIndex).mediaPath;

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    String type = MimeTypes.getMimeType(strUrl);
                    intent.setDataAndType(Uri.fromFile(new File(strUrl)), type);
                    startActivity(intent);

                    Intent.createChooser(intent, "请选择对应的软件打开该附件！");
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PicturePreviewActivity.this, "文件错误", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sets the send button's initial state from the counted flags.
        updateSendButton();

        // For a taken picture the select control is hidden and the current item is forced selected
        // and added to the path list, so send is enabled at once.
        if (fromTakePic) {
            toolbarBottom.setBackgroundColor(getResources().getColor(R.color.picsel_toolbar));
            findViewById(io.rong.sight.R.id.select_check).setVisibility(View.GONE);

            selectCheck.setChecked(true);
            items.get(currentIndex).selected = true;
            items.get(currentIndex).selectTime = System.currentTimeMillis();
            selectedPaths.add(items.get(currentIndex).path);

            updateSendButton();
        }

        // Initial label; with the sendOrigin extra set it already shows the size of the selected
        // files.
        updateOriginLabel();
    }

    /**
     * When "original" is on, sums the lengths of the selected files that exist; missing files add
     * nothing, and a total of 0 leaves the plain label. E.g. files of 600 KB and 700 KB total
     * 1,331,200 bytes, which formats as "1.3M".
     */
    private void updateOriginLabel() {
        if (originCheck.isChecked()) {
            long originSize = 0;
            if (selectedPaths != null && selectedPaths.size() > 0) {
                for (String path : selectedPaths) {
                    File file = new File(path);
                    if (file.exists()) {
                        originSize = originSize + file.length();
                    }
                }
            }

            if (originSize > 0) {
                String sizeText = PhotoUtils.formatFileSize(originSize);
                originCheck.setLabel("原图(共" + sizeText + ")");
            } else {
                originCheck.setLabel("原图");
            }
        } else {
            originCheck.setLabel("原图");
        }
    }

    /**
     * Finds the first equal path, then adds it on select only if absent and removes it on deselect
     * only if present. Repeated toggles therefore never duplicate a path or fail on a missing one.
     */
    private void updateSelectedPaths(String path, boolean selected) {
        int selectedIndex = -1;
        boolean alreadyContains = false;
        for (int i = 0; i < selectedPaths.size(); i++) {
            if (selectedPaths.get(i).equals(path)) {
                selectedIndex = i;
                alreadyContains = true;
                break;
            }
        }

        if (selected) {
            if (!alreadyContains) {
                selectedPaths.add(path);
            }
        } else {
            if (alreadyContains) {
                selectedPaths.remove(selectedIndex);
            }
        }
    }

    /**
     * Applies the status bar setup every time content is set, after the window has its content.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        setupStatusBar();
    }

    /**
     * Runs only on API 23 and up; the false argument keeps withStatusBarDarkFlags on its non-dark
     * branch, and the result replaces the decor's system UI flags.
     */
    protected void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.picsel_toolbar));
            int ui = PhotoUtils.withStatusBarDarkFlags(this, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, false);
            getWindow().getDecorView().setSystemUiVisibility(ui);
        }
    }

    /**
     * Each CheckView wraps a container layout whose image and text children are found inside it.
     */
    private void initViews() {
        toolbarTop = findViewById(io.rong.sight.R.id.toolbar_top);
        indexText = (TextView) findViewById(io.rong.sight.R.id.index_total);
        backButton = (ImageView) findViewById(io.rong.sight.R.id.back);
        sendButton = (Button) findViewById(io.rong.sight.R.id.send);
        wholeLayout = findViewById(io.rong.sight.R.id.whole_layout);
        viewPager = (HackyViewPager) findViewById(io.rong.sight.R.id.viewpager);
        toolbarBottom = findViewById(io.rong.sight.R.id.toolbar_bottom);
        originCheck = new CheckView(findViewById(io.rong.sight.R.id.origin_check),
                R.drawable.pic_origin_check_nor,
                R.drawable.pic_origin_check_sel);

        selectCheck = new CheckView(findViewById(io.rong.sight.R.id.select_check),
                R.drawable.pic_origin_check_nor,
                R.drawable.pic_origin_check_sel);
        previewVideoIcon = (ImageView) findViewById(R.id.preview_video_iv);
        if (fromTakePic) {
            findViewById(io.rong.sight.R.id.origin_check).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Returns RESULT_OK with the origin flag. A take-picture session returns only the takepic
     * marker, since its path list was built locally; otherwise the selected paths are returned.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("sendOrigin", originCheck.isChecked());

        if (fromTakePic) {
            intent.putExtra("takepic", fromTakePic);
        } else {
            intent.putStringArrayListExtra("SelItemList", selectedPaths);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * One page per item; each page object is the view itself, so isViewFromObject compares by
     * identity.
     */
    private class PreviewPagerAdapter extends PagerAdapter {

        public PreviewPagerAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SketchImageView imageView = new SketchImageView(container.getContext());
            imageView.setZoomEnabled(true);
            // -1 for both sizes is MATCH_PARENT, so each page fills the pager.
            container.addView(imageView, -1, -1);
            String path = items.get(position).path;

            if (containsVideo) {
                previewVideoIcon.setVisibility(View.VISIBLE);
                containsVideo = false;
            }

            // Video items load their path through Glide; a path ending in "gif" (any case) loads
            // as an animated GIF with full disk caching; everything else goes to the zoomable
            // image view.
            if (items.get(position).mimeType.contains("video")) {
                Glide.with(PicturePreviewActivity.this)
                        .load(path)
                        .apply(new RequestOptions().error(R.drawable.pic_grid_image_default)).into(imageView);
            } else if(path.toLowerCase().endsWith("gif")){
                Glide.with(PicturePreviewActivity.this)
                        .asGif().load(path)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.pic_grid_image_default)).into(imageView);
            } else {
                imageView.displayImage(path);
            }

            // A tap flips toolbarsHidden, then hides or shows both toolbars together; on API 16
            // and up it also switches the system UI between fullscreen and visible.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolbarsHidden = !toolbarsHidden;
                    if (toolbarsHidden) {
                        if (Build.VERSION.SDK_INT < 16) {
                            getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                        toolbarTop.setVisibility(View.INVISIBLE);
                        toolbarBottom.setVisibility(View.INVISIBLE);
                    } else {
                        if (Build.VERSION.SDK_INT < 16) {
                            getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                        toolbarTop.setVisibility(View.VISIBLE);
                        toolbarBottom.setVisibility(View.VISIBLE);
                    }
                }
            });

            return imageView;
        }

        /**
         * Removes the page view that instantiateItem added and returned.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Wraps an icon and a label in a clickable container. The checked state lives only in this
     * object, and setChecked swaps the icon and label colour to match it.
     */
    private class CheckView {

        private View container;
        private ImageView icon;
        private TextView label;
        private boolean checked = false;
        private int uncheckedRes;
        private int checkedRes;

        public CheckView(View container, @DrawableRes int uncheckedRes, @DrawableRes int checkedRes) {
            this.container = container;
            this.icon = (ImageView) container.findViewById(xtom.frame.R.id.image);
            this.label = (TextView) container.findViewById(xtom.frame.R.id.text);
            this.uncheckedRes = uncheckedRes;
            this.checkedRes = checkedRes;
            // Only the icon starts unchecked; the label colour is set on the first setChecked
            // call.
            icon.setImageResource(this.uncheckedRes);
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
            icon.setImageResource(this.checked ? checkedRes : uncheckedRes);
            if (checked) {
                label.setTextColor(0xff2dc4b9);
            } else {
                label.setTextColor(0xff999999);
            }
        }

        public boolean isChecked() {
            return checked;
        }

        public void setLabelRes(int stringRes) {
            label.setText(stringRes);
        }

        public void setLabel(CharSequence text) {
            label.setText(text);
        }

        public void setOnCheckClickListener(@Nullable View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }

    }

    /**
     * Counts the selected flags across all items, so the limit check and the send label use item
     * state rather than selectedPaths.
     */
    private int countSelected() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                count++;
            }

        }
        return count;
    }

    /**
     * Zero selected disables the button with the plain label. From 1 up to maxSelectNum it is
     * enabled with the count, plus the limit when not unlimited. E.g. 3 of max 9 formats
     * picsel_toolbar_send_num with 3 and 9.
     */
    private void updateSendButton() {
        int count = countSelected();
        if (items.size() == 1 && count == 0) {
            sendButton.setText(R.string.picsel_toolbar_send);
            sendButton.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_disable));
            sendButton.setEnabled(false);
        } else if (count == 0) {
            sendButton.setText(R.string.picsel_toolbar_send);
            sendButton.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_disable));
            sendButton.setEnabled(false);
        } else if (count <= maxSelectNum) {
            if (unlimited) {
                sendButton.setText(String.format(
                        getResources().getString(R.string.picsel_toolbar_send_num2), count));
            } else {
                sendButton.setText(String.format(
                        getResources().getString(R.string.picsel_toolbar_send_num), count, maxSelectNum));
            }
            sendButton.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_normal));
            sendButton.setEnabled(true);
        }
    }

    /**
     * Reads a named int field from an internal dimen class by reflection and uses it as a
     * dimension resource id. Any exception is logged and 0 is returned, which the caller takes as
     * no bar.
     */
    @TargetApi(11)
    public static int getSmartBarHeight(Context context) {
        int smartBarHeight = 0;
        try {
            Class mClass = Class.forName("com.android.internal.R$dimen");
            Object mObject = mClass.newInstance();
            int height = Integer.parseInt(mClass.getField("mz_action_button_min_height").get(mObject).toString());
            smartBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smartBarHeight;
    }

    /**
     * Saves both lists under the keys onCreate reads on restore, but only when items is non-empty.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (items != null && items.size() > 0) {
            outState.putParcelableArrayList("ItemList", items);
            outState.putStringArrayList("SelItemList", selectedPaths);
        }

        super.onSaveInstanceState(outState);
    }

}
