/*
 * Runs a three-page image introduction in a ViewPager and then sends the user to LoginActivity.
 * onCreate fills the pager through ShowAdapter and, after a short delay, moves the button up on
 * screens taller than a fixed ratio. A page-change listener tracks the current page; pressing the
 * button on page index 2, or dragging at position 3, calls finish, which cancels pending
 * auto-scroll messages and starts LoginActivity with firstset set to true. onDestroy records
 * "isShowed" in preferences once the screen goes away.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.ShowAdapter;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;

public class ShowActivity extends BaseActivity {
    private Button mButton;
    private ViewPager mViewPager;
    private ShowAdapter mAdapter;
    /**
     * Page index last recorded by onPageScrolled; 2 is the last image.
     */
    private int currentPosition = 0;
    /**
     * Last scroll state from the listener; 1 is ViewPager.SCROLL_STATE_DRAGGING.
     */
    private int curstate;

    private final int SCROLL_WHAT = 100;

    /** 切换间隔 */
    private int interval = 10000;

    /**
     * Each SCROLL_WHAT message moves one page forward and schedules the next after interval,
     * stopping once currentPosition reaches 2; from page 0 that is two steps, 10 seconds apart.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL_WHAT:
                    if (currentPosition != 2) {
                        mViewPager.setCurrentItem(++currentPosition);
                        // 继续延迟发送
                        sendScrollMessage(interval);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show);
        super.onCreate(savedInstanceState);
        String[] show = {
                "show_1.png",
                "show_2.png",
                "show_3.png"
        };
        mAdapter = new ShowAdapter(mContext, show);
        mViewPager.setAdapter(mAdapter);
        // Delayed so the pager has been laid out and getWidth and getHeight return real sizes.
        mViewPager.postDelayed(new Runnable() {

            @Override
            public void run() {
                cal_next_button();
            }
        }, 100);
    }

    private void cal_next_button() {
        int cur_width = mViewPager.getWidth();
        int cur_heigth = mViewPager.getHeight();
        // Height over width. Example: 1080x2340 gives about 2.1667, above 1.7786666, so the button
        // is moved.
        float cur_rop = (float) cur_heigth / cur_width;
        float std_rop = 1.7786666F;
        if (cur_rop > std_rop) {//重新计算距离底部的距离
            // Continuing 1080x2340: cal_heigth = (int)(1080 * 1.7786666) = 1920, bottom_margin =
            // (2340 - 1920) / 2 = 210, and 43dp converted to pixels is added to that.
            int cal_heigth = (int) (cur_width * std_rop);
            int bottom_margin = (cur_heigth - cal_heigth) / 2;
            int std_add = BaseUtil.dip2px(mappContext, 43);
            int cal_margin = bottom_margin + std_add;
            // The cast needs the button's parent to be a FrameLayout; at or below the ratio the
            // layout's own margin is kept.
            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) mButton.getLayoutParams();
            ll.bottomMargin = cal_margin;
            mButton.setLayoutParams(ll);
        }
    }

    // 切换到activity
    @Override
    public void onResume() {
        super.onResume();
    }

    // 切换出activity
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Marks the introduction as seen, stored as a string, before the adapter releases its
        // pages.
        PrefsUtil.putString2(mContext, "isShowed", "true");
        mAdapter.destroyAllItem();
        super.onDestroy();
    }

    @Override
    protected void addTokenManager() {

    }

    @Override
    protected void setStatusBar() {
        // Only on API 23 (M) and later, where a white status bar with dark icons is set; older
        // versions keep the default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(Color.WHITE);
            int color = setStatusBarDarkFont(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            getWindow().getDecorView().setSystemUiVisibility(color);
        }
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void finish() {
        // Every way out goes through here: pending scroll messages are dropped and the handler
        // cleared before LoginActivity is started, so no page change fires on the closing screen.
        if (handler != null) {
            // 如果延时动作未执行，取消动作
            handler.removeMessages(SCROLL_WHAT);
            handler = null;
        }
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("firstset", true);
        startActivity(intent);
        super.finish();
    }

    @Override
    protected void findView() {
        mButton = (Button)findViewById(R.id.button);
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position 3 while dragging closes the screen; other positions are recorded for
                // the button and the auto-scroll handler.
                if (position == 3) {
                    if (curstate == 1) {
                        finish();
                    }
                } else {
                    currentPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                curstate = state;
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button only acts on the last page.
                if (currentPosition == 2) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult data) {

    }

    @Override
    protected void callBackForGetDataSuccess(NetRequest request, Object data) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

    }

    /* 开始自动滚动 */
    public void startAutoScroll() {
        // Schedules the first step; the handler then reschedules itself.
        sendScrollMessage(interval);
    }

    /* 发送滚动消息 */
    private void sendScrollMessage(long delayTimeInMills) {
        /** 先移除之前的scroll消息，然后重新发送scroll消息，保证在关闭页面时，可以移除消息 */
        handler.removeMessages(SCROLL_WHAT);
        // Fires after delayTimeInMills, which is 10000 when called from startAutoScroll or the
        // handler.
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

}
