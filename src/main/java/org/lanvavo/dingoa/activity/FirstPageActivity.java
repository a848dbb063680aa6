/*
 * Hosts the main screen's six tabs as fragments in one container, found by tag, each created on
 * its first visit and hidden rather than removed when another tab is chosen. switchTab is the one
 * path for tab changes, from clicks, launch extras and local broadcasts; it also shows the channel
 * strip and starts or stops the info fragment's viewing. loadInfoTabs builds the strip from the
 * local channel table. selectInfoTab and markInfoTab keep the strip and the info pager in step
 * through the shared selInfoTab. The pull listener slides the bottom bar with a pull gesture.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.InfoTabDbClient;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.fragment.LianxirenFragment2;
import org.lanvavo.dingoa.fragment.MessageFragment2;
import org.lanvavo.dingoa.fragment.MineFragment;
import org.lanvavo.dingoa.fragment.WorkFragment;
import org.lanvavo.dingoa.infostream.activity.ChannelActivity;
import org.lanvavo.dingoa.infostream.fragment.InfoStreamFragment;
import org.lanvavo.dingoa.interface2.CollegeShowPointListener;
import org.lanvavo.dingoa.schoolCollege.fragment.CollegeFragment;
import org.lanvavo.dingoa.view.PullRefreshView;

import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;

/**
 * 首页：底部六个标签（消息、工作、通讯录、学院、资讯、我的），每个标签一个 Fragment，切换时隐藏/显示。
 * 资讯标签上方是频道条，频道来自登录/启动时存下的“我的频道”（InfoTabDbClient），“频道”打开编辑频道页，
 * 编辑后（channel.change 广播）按新的我的频道重建。
 * 额外参数：toCollege 打开学院，toInfo 打开资讯，fromRegister / fromreg_creatteam 打开通讯录；
 * 已打开时由本地广播 org.lanvavo.dingoa.school.toCollege、org.lanvavo.dingoa.school.h5goRecommendInfo 切换。
 * 学院有新课程或好友动态时（CollegeFragment 通知 doCheck）学院标签显示红点。
 */
public class FirstPageActivity extends BaseActivity implements View.OnClickListener, CollegeShowPointListener {

    /** 有新的资讯频道（启动、登录取频道时比较得出），资讯标签显示红点，看过后清除 */
    public static boolean isshowinfoTabRedPoint = false;

    /**
     * These indexes are also positions in TAGS and in tabs, so all three must keep the same order.
     */
    private static final int TAB_MESSAGE = 0;
    private static final int TAB_WORK = 1;
    private static final int TAB_LIANXIREN = 2;
    private static final int TAB_COLLEGE = 3;
    private static final int TAB_INFO = 4;
    private static final int TAB_MINE = 5;

    /**
     * Fragments are looked up only by these tags, so the tag at each index must belong to the
     * fragment newTabFragment creates for that index.
     */
    private static final String[] TAGS = {"MessageFragment2", "WorkFragment", "LianxirenFragment2",
            "CollegeFragment", "InfoStreamFragment", "MineFragment"};

    private View tabbar;
    private TextView[] tabs = new TextView[6];
    private View infoRedPoint, collegeRedPoint;
    private View infoTabScroll;
    private LinearLayout infoTabLay;

    /**
     * Stays -1 until the first switchTab, so no tab counts as current before then.
     */
    private int currentTab = -1;
    private int startTab = TAB_MESSAGE;
    private boolean fromreg;
    private ArrayList<InfoTab> infoTabs;
    /**
     * Index of the highlighted channel. It is reset to -1 after a rebuild so markInfoTab does not
     * skip repainting.
     */
    private int selInfoTab = -1;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("org.lanvavo.dingoa.school.toCollege".equals(intent.getAction())) {
                switchTab(TAB_COLLEGE);
            } else if ("org.lanvavo.dingoa.school.h5goRecommendInfo".equals(intent.getAction())) {
                // switchTab loads the channels when needed before selectInfoTab runs, so a freshly
                // created info tab already has a strip to select in.
                switchTab(TAB_INFO);
                // 回到第一个频道（推荐）；已在该频道时不再刷新
                if (selInfoTab != 0)
                    selectInfoTab(0);
            } else if ("org.lanvavo.dingoa.infostream.channel.change".equals(intent.getAction())) {
                // 编辑频道后按新的我的频道重建频道条，选中编辑时的频道
                if (getSupportFragmentManager().findFragmentByTag(TAGS[TAB_INFO]) != null) {
                    loadInfoTabs();
                    selectInfoTab(Math.max(0, intent.getIntExtra("selindex", 0)));
                }
            }
        }
    };

    /** 下拉的标签页（通讯录、学院）拉动时底部标签栏随之移出，松手后回到原位 */
    private PullRefreshView.OnMoveListener onMoveListener = new PullRefreshView.OnMoveListener() {
        @Override
        public void onMove(int offset) {
            // Only downward offsets move the bar: an offset of -30 leaves it in place, while 40
            // moves it 40 px down.
            tabbar.setTranslationY(Math.max(0, offset));
        }

        @Override
        public void onDown() {
            tabbar.setTranslationY(0);
            // 页面内容让出的位置后面没有别的页面，内容直接回来
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGS[currentTab]);
            if (fragment != null && fragment.getView() != null) {
                View content = fragment.getView().findViewById(R.id.contentView);
                if (content != null)
                    content.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRefreshFinish() {
            tabbar.setTranslationY(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_firstpage);
        super.onCreate(savedInstanceState);
        // When checkLoginStatus returns true, nothing below runs and no receiver is registered.
        // That is the case onDestroy's null check on broadcastManager covers.
        if (checkLoginStatus())
            return;
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        IntentFilter filter = new IntentFilter("org.lanvavo.dingoa.school.toCollege");
        filter.addAction("org.lanvavo.dingoa.school.h5goRecommendInfo");
        filter.addAction("org.lanvavo.dingoa.infostream.channel.change");
        // The receiver listens on the local broadcast manager for the three actions handled in
        // mReceiver, and onDestroy unregisters it.
        broadcastManager.registerReceiver(mReceiver, filter);
        // 公司、团队及其成员由应用取（组织网关 nodes、nodes/members），通讯录页等它的广播
        getApplicationContext().get_workgroup_list();
        getApplicationContext().get_alluser();
        // startTab was chosen by getExras from the launch extras, and the message tab is the
        // default.
        switchTab(startTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static and other screens can change it, so it is read again on every resume.
        infoRedPoint.setVisibility(isshowinfoTabRedPoint ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    public PullRefreshView.OnMoveListener getOnMoveListener() {
        return onMoveListener;
    }

    /** 手机通讯录里新加入的联系人数（同事通知累加，见 RongCloudEvent） */
    public int getnewcontact_num() {
        // The count is stored per user, under a key made of a fixed prefix and the user id.
        return PrefsUtil.getInt2(mappContext, "last_friend_contact_number_" + getUser_2().getId());
    }

    /** 学院页的新课程、好友动态有变化 */
    @Override
    public void doCheck() {
        // The red point shows if either the new-course flag or the new-activity flag is set, and
        // hides only when both are clear.
        boolean hasnew = CollegeFragment.COLLEGEHASNEWCOURSE || CollegeFragment.COLLEGEHASNEWDYAMICS;
        collegeRedPoint.setVisibility(hasnew ? View.VISIBLE : View.GONE);
    }

    /** 资讯页左右滑动时频道条跟着选中 */
    public void onInfoPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A partial swipe selects the nearer page: at position 2, an offset of 0.6 marks channel
        // 3, while 0.4 keeps channel 2.
        markInfoTab(positionOffset > 0.5f ? position + 1 : position);
    }

    public void switchTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        boolean created = false;
        // One transaction adds or shows the target and hides every other visible fragment. Hidden
        // fragments keep their state for the next visit.
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    fragment = newTabFragment(i);
                    ft.add(R.id.firstpage_content, fragment, TAGS[i]);
                    created = true;
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null && !fragment.isHidden()) {
                ft.hide(fragment);
            }
        }
        // commitNow applies the transaction at once, so the lookup below already finds an info
        // fragment added in this call.
        ft.commitNow();

        InfoStreamFragment info = (InfoStreamFragment) fm.findFragmentByTag(TAGS[TAB_INFO]);
        if (index == TAB_INFO) {
            // Channels load when the info fragment is new, since it has none yet, or when they
            // were never loaded. Later visits keep the current strip and selection.
            if (created || infoTabs == null)
                loadInfoTabs();
            // 浏览时长按频道记，没有频道时不计时
            if (infoTabs.size() > 0)
                info.onShow();
            // Opening the info tab clears the static flag as well as the view, so onResume will
            // not show the red point again.
            isshowinfoTabRedPoint = false;
            infoRedPoint.setVisibility(View.GONE);
        } else if (currentTab == TAB_INFO && info != null) {
            info.onMyHide();
        }
        infoTabScroll.setVisibility(index == TAB_INFO ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        // This resets the bar in case a pull was under way on the previous tab.
        tabbar.setTranslationY(0);
        currentTab = index;
    }

    private Fragment newTabFragment(int index) {
        // Any index without its own case, including TAB_MESSAGE, yields the message fragment.
        switch (index) {
        case TAB_WORK:
            return new WorkFragment();
        case TAB_LIANXIREN:
            LianxirenFragment2 lianxiren = new LianxirenFragment2();
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromreg", fromreg);
            lianxiren.setArguments(bundle);
            return lianxiren;
        case TAB_COLLEGE:
            return new CollegeFragment();
        case TAB_INFO:
            return new InfoStreamFragment();
        case TAB_MINE:
            return new MineFragment();
        default:
            return new MessageFragment2();
        }
    }

    /** 资讯频道：我的频道，没有时用全部频道 */
    private void loadInfoTabs() {
        String userId = getUser_2().getId();
        InfoTabDbClient tabDb = InfoTabDbClient.get(mappContext, userId);
        // Per the field's own comment, true selects the user's channels and false selects all
        // channels. After the two fallbacks, infoTabs is never null.
        infoTabs = tabDb.select(userId, true);
        if (infoTabs == null || infoTabs.size() == 0)
            infoTabs = tabDb.select(userId, false);
        if (infoTabs == null)
            infoTabs = new ArrayList<InfoTab>();
        infoTabLay.removeAllViews();
        // This converts 10 dp to pixels; for example, a density of 3 gives 30 px of padding on
        // each side.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < infoTabs.size(); i++) {
            TextView tab = new TextView(mContext);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(getResources().getColorStateList(R.color.res_text_selected));
            tab.setText(infoTabs.get(i).getName());
            // The tag stores the channel's index, which infoTabClickListener reads back to select
            // it.
            tab.setTag(i);
            tab.setOnClickListener(infoTabClickListener);
            infoTabLay.addView(tab);
        }
        // Without this reset, markInfoTab(0) would return early when channel 0 was already
        // selected before the rebuild, and the new views would stay unselected.
        selInfoTab = -1;
        InfoStreamFragment info = (InfoStreamFragment) getSupportFragmentManager().findFragmentByTag(TAGS[TAB_INFO]);
        // Callers reach this only once the info fragment exists, either right after commitNow in
        // switchTab or after the receiver's check.
        info.setInfoTabs(infoTabs, 0);
        markInfoTab(0);
    }

    private View.OnClickListener infoTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectInfoTab((Integer) v.getTag());
        }
    };

    private void selectInfoTab(int index) {
        // Out-of-range indexes are ignored, for example a request for channel 0 when the strip is
        // empty.
        if (infoTabs == null || index >= infoTabs.size())
            return;
        InfoStreamFragment info = (InfoStreamFragment) getSupportFragmentManager().findFragmentByTag(TAGS[TAB_INFO]);
        info.setCurrentItem(index);
        markInfoTab(index);
    }

    private void markInfoTab(int index) {
        // An index equal to the current one is skipped, so repeated scroll callbacks do not
        // repaint the strip.
        if (index == selInfoTab)
            return;
        for (int i = 0; i < infoTabLay.getChildCount(); i++) {
            infoTabLay.getChildAt(i).setSelected(i == index);
        }
        selInfoTab = index;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Tapping the tab that is already current does nothing.
            if (tabs[i] == v && i != currentTab) {
                switchTab(i);
                break;
            }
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
    protected void getExras() {
        // Either registration extra counts, and fromreg also reaches the contacts fragment through
        // its arguments.
        fromreg = mIntent.getBooleanExtra("fromRegister", false)
                || mIntent.getBooleanExtra("fromreg_creatteam", false);
        // toCollege wins over toInfo, and both win over fromreg.
        if (mIntent.getBooleanExtra("toCollege", false)) {
            startTab = TAB_COLLEGE;
        } else if (mIntent.getBooleanExtra("toInfo", false)) {
            startTab = TAB_INFO;
        } else if (fromreg) {
            startTab = TAB_LIANXIREN;
        }
    }

    @Override
    protected void findView() {
        tabbar = findViewById(R.id.firstpage_tabbar);
        tabs[TAB_MESSAGE] = (TextView) findViewById(R.id.tab_message);
        tabs[TAB_WORK] = (TextView) findViewById(R.id.tab_work);
        tabs[TAB_LIANXIREN] = (TextView) findViewById(R.id.tab_lianxiren);
        tabs[TAB_COLLEGE] = (TextView) findViewById(R.id.tab_college);
        tabs[TAB_INFO] = (TextView) findViewById(R.id.tab_info);
        tabs[TAB_MINE] = (TextView) findViewById(R.id.tab_mine);
        infoRedPoint = findViewById(R.id.info_red_point);
        collegeRedPoint = findViewById(R.id.college_red_point);
        infoTabScroll = findViewById(R.id.info_tab_scroll);
        infoTabLay = (LinearLayout) findViewById(R.id.info_tab_lay);
    }

    @Override
    protected void setListener() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.info_tab_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChannelActivity.class);
                // The current channel goes to the editor, clamped to at least 0, and it comes back
                // later as selindex in the channel.change broadcast.
                intent.putExtra("selTabIndex", Math.max(0, selInfoTab));
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.none);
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
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }
}
