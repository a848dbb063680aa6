/*
 * Shows one pager page per InfoTab and records how long each channel is viewed. When the tabs are
 * set again it reuses earlier pages where it can. setInfoTabs rebuilds the pages and adapter
 * through initFragment, which uses viewPager, so findView must already have bound it. onShow
 * starts the clock. Each real page change, and also onMyHide, calls addTime, which adds the
 * elapsed milliseconds to the previous page's channel and restarts the clock. Totals are kept in
 * one preference string holding JSON keyed by day, then by channel id.
 */
package org.lanvavo.dingoa.infostream.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseFragment;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.adapter.MyFragmentStatePagerAdapter;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.fragment.SchoolInfoFragment;
import org.lanvavo.dingoa.util.CountInfoUtil;

import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;

public class InfoStreamFragment extends BaseFragment {

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Cached so page scroll events can be passed to the host activity; it is reloaded lazily if it
     * is still null when a scroll arrives.
     */
    private FirstPageActivity activity;
    private List<InfoTab> infoTabs;

    private int selTabIndex = 0; //选中的tab页的索引
    private long startTime = 0; //每个tab页面开始显示的时间，则上开始显示时间滚动切换页面是不改变
    /**
     * The starting value of 1 only holds until onShow copies the pager's current item.
     */
    private int lastIndex = 1; //上一个页面的索引，用以保存上一个页面的浏览记录

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.infostream_fragment);
        super.onCreate(savedInstanceState);
        activity = (FirstPageActivity) getActivity();

    }

    /**
     * Replaces the tab list and rebuilds every page; selTabIndex becomes the page shown right
     * after the rebuild.
     */
    public void setInfoTabs(List<InfoTab> infoTabs, int selTabIndex) {
        this.infoTabs = infoTabs;
        this.selTabIndex = selTabIndex;
        initFragment();
    }

    public void setCurrentItem(int index) {
        // Selecting the page that is already showing scrolls an InfoListFragment to the top and
        // refreshes it. Any other index switches pages with no animation. The index must lie
        // within fragments, or get throws.
        if (fragments.get(index) != null && index == viewPager.getCurrentItem()) {
            if (fragments.get(index) instanceof InfoListFragment) {
                ((InfoListFragment) fragments.get(index)).setListToTop();
                ((InfoListFragment) fragments.get(index)).autoRefreshData();
            }
        } else {
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Returns an existing page to reuse for the tab, or null. The two named tabs match any
     * SchoolInfoFragment not already reused, so each keeps its own page; other tabs match an
     * InfoListFragment by equal, non-null channel id.
     */
    private Fragment findFragment(InfoTab infoTab, ArrayList<Fragment> oldFragments) {
        // With no earlier pages, for example on the first setInfoTabs call, every tab gets a new
        // fragment.
        if (oldFragments == null || oldFragments.size() == 0) {
            return null;
        } else {
            Fragment f = null;
            String name = infoTab.getName();
            for (Fragment fragment : oldFragments) {
                if ("学院".equals(name) || "精品课".equals(name)) {
                    if (fragment instanceof SchoolInfoFragment && !fragments.contains(fragment)) {
                        f = fragment;
                        break;
                    }
                } else {
                    if (fragment instanceof InfoListFragment) {
                        InfoTab tab = ((InfoListFragment) fragment).getInfoTab();
                        if (tab != null && tab.getChannelid() != null
                                && tab.getChannelid().equals(infoTab.getChannelid())) {
                            f = fragment;
                            break;
                        }
                    }
                }
            }
            return f;
        }
    }

    private void initFragment() {
        // The old pages are copied before fragments is cleared. findFragment then searches the
        // copy, while its contains check on the growing fragments list stops one
        // SchoolInfoFragment from being reused for both named tabs.
        ArrayList<Fragment> oldFragments = null;
        if (fragments.size() > 0) {
            oldFragments = new ArrayList<>();
            oldFragments.addAll(fragments);
        }
        fragments.clear();

        for (InfoTab infoTab : infoTabs) {
            Fragment fragment = findFragment(infoTab, oldFragments);
            if (fragment != null) {
                fragments.add(fragment);
                continue;
            }

            // No reusable page was found. The two named tabs get a SchoolInfoFragment with display
            // flags, and every other tab gets an InfoListFragment carrying its InfoTab.
            if ("学院".equals(infoTab.getName()) || "精品课".equals(infoTab.getName())) {
                SchoolInfoFragment sif2 = new SchoolInfoFragment();
                Bundle b2 = new Bundle();
                b2.putBoolean("notitlelay", true);
                b2.putBoolean("refreshable", true);
                b2.putBoolean("inViewPager", true);
                sif2.setArguments(b2);
                fragments.add(sif2);
            } else {
                InfoListFragment fragment2 = new InfoListFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("infoTab", infoTab);
                fragment2.setArguments(bundle);
                fragments.add(fragment2);
            }
        }
        // Old pages that matched no tab are left out of the new list, and clearing the copy drops
        // the last local reference to them.
        if (oldFragments != null) {
            oldFragments.clear();
        }

        // A new adapter is built over the same fragments list on every rebuild, so the pager
        // recreates its pages from the new order.
        MyFragmentStatePagerAdapter fda = new MyFragmentStatePagerAdapter(
                getChildFragmentManager(), fragments);
        viewPager.setAdapter(fda);
        viewPager.setCurrentItem(selTabIndex, false);

        // Setting this listener replaces any earlier one, so repeated rebuilds do not stack
        // listeners.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (activity == null) {
                    activity = (FirstPageActivity) getActivity();
                }
                activity.onInfoPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int arg0) {
                // Only a real change of page is timed. Reselecting the same page neither charges
                // time nor moves lastIndex.
                if (arg0 != lastIndex) {
                    addTime();
                    lastIndex = arg0;
                }
            }
        });
    }

    /**
     * Example: startTime 10000, now 25000 gives spacetime 15000. If today's entry for that channel
     * already holds 5000, it becomes 20000. A gap under 100 ms only restarts the clock. With
     * startTime 0, meaning hidden or not yet shown, nothing is recorded.
     */
    private void addTime() {
        if (startTime != 0) {
            long endTime = System.currentTimeMillis();
            long spacetime = endTime - startTime;
            if (spacetime < 100) { //少于0.1秒忽略
                startTime = endTime;
                return;
            }
            // Time is charged to the page being left. This works because pages were built in the
            // same order as infoTabs, so page index and tab index match.
            String channelid = infoTabs.get(lastIndex).getChannelid();
            String todayStr = CountInfoUtil.getTodayStr();

            String timeHistoryJsonStr = PrefsUtil.getString2(mappContext, "infoTimeJsonStr");
            try {
                // With no stored history, a new object is written that holds only today's entry.
                if (isNull(timeHistoryJsonStr)) {
                    JSONObject timeHistoryjson = new JSONObject();
                    JSONObject todayjson = new JSONObject();
                    todayjson.put(channelid, spacetime);
                    timeHistoryjson.put(todayStr, todayjson);

                    String timeStr = timeHistoryjson.toString();
                    PrefsUtil.putString2(mappContext, "infoTimeJsonStr", timeStr);

                } else {
                    JSONObject timeHistoryjson = new JSONObject(timeHistoryJsonStr);
                    if (timeHistoryjson != null && timeHistoryjson.has(todayStr)) {
                        JSONObject todayjson = timeHistoryjson.getJSONObject(todayStr);
                        // When the channel already has time today, the new time is added to it;
                        // otherwise a new entry is created.
                        if (todayjson.has(channelid)) {
                            todayjson.put(channelid, todayjson.getLong(channelid) + spacetime);
                        } else {
                            todayjson.put(channelid, spacetime);
                        }

                        String timeStr = timeHistoryjson.toString();
                        PrefsUtil.putString2(mappContext, "infoTimeJsonStr", timeStr);

                    } else {
                        // The stored object has no entry for today, so it is replaced by a fresh
                        // object holding only today. Entries from earlier days are not carried
                        // over.
                        JSONObject timeHistoryjson2 = new JSONObject();
                        JSONObject todayjson = new JSONObject();
                        todayjson.put(channelid, spacetime);
                        timeHistoryjson2.put(todayStr, todayjson);

                        String timeStr = timeHistoryjson2.toString();
                        PrefsUtil.putString2(mappContext, "infoTimeJsonStr", timeStr);
                    }
                }
            } catch (JSONException e) {
                // A parse or put failure is only printed, and the clock still moves on below, so
                // that interval is lost.
                e.printStackTrace();
            }
            // Restarting the clock here means each interval is counted once.
            startTime = endTime;

        }
    }

    @Override
    protected void findView() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult baseResult) {

    }


    /**
     * Starts timing the page that is showing. lastIndex is synced so the first later change
     * charges time to the right channel.
     */
    public void onShow() {
        startTime = System.currentTimeMillis();
        if (viewPager != null) {
            lastIndex = viewPager.getCurrentItem();
        }
    }

    /**
     * Stores the time for the current page, then sets startTime to 0 so later page changes record
     * nothing until onShow runs again.
     */
    public void onMyHide() {
        addTime();
        startTime = 0;
    }
}
