/*
 * Lets the user reorder their channel tabs in a four-column grid and saves the new order when the
 * screen closes. At start it reads the user's own channel list and the full channel list from the
 * local database. If either list is missing, it requests both from the server. Each reply replaces
 * its cached copy and calls doNext, which builds the grid only once both lists are set. doNext
 * removes the "关注" tab, counts the tabs that cannot be edited and drops already-chosen channels
 * from the full list. finish compares the current id order with the order recorded in doNext, then
 * saves and broadcasts the order when it has changed.
 */
package org.lanvavo.dingoa.infostream.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.InfoTabDbClient;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.infostream.adapter.ChannelAdapter;
import org.lanvavo.dingoa.infostream.helper.ItemDragHelperCallback;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;

/**
 * 频道管理
 */

public class ChannelActivity extends BaseActivity {

    /**
     * Grid that shows both channel lists through ChannelAdapter.
     */
    private RecyclerView mRecy;
    /**
     * The user's chosen channels. The adapter receives this same list instance, so finish and the
     * click handler read whatever order the list holds when they run.
     */
    private List<InfoTab> items;
    /**
     * Set only by the server reply for the user's channels, so it stays null when the lists come
     * from the local cache.
     */
    private List<InfoTab> myItems;
    /**
     * Set only by the server reply for the full list, so it stays null on the cache path.
     */
    private List<InfoTab> allItems;
    /**
     * Comma-terminated channel ids in the order they had when the grid was built, for example
     * "3,7,12,". It is compared against the current order to detect a reorder.
     */
    private String initIds = "";
    /**
     * Index of the selected tab. It comes from the intent and is set to -1 when it falls outside
     * the chosen list.
     */
    private int selindex = -1;
    /**
     * Name of the selected tab, used to find that tab's new index after a reorder.
     */
    private String seltabName;
    private View close_img;
    /**
     * Number of chosen tabs whose editable flag is 0.
     */
    private int cannot_drag_num=0;
    /**
     * Id of the "关注" tab removed from the chosen list. It is appended to the global channel string
     * on save.
     */
    private String guzhu_id;
    /**
     * The removed "关注" tab itself, re-added to the rows written to the database on save.
     */
    private InfoTab guzhu_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.infostream_activity_channel);
        super.onCreate(savedInstanceState);

        mRecy = (RecyclerView) findViewById(R.id.recy);
        close_img = findViewById(R.id.close_img);
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the finish override below, which persists a changed order.
                finish();
            }
        });
        // Runs after mRecy is found, because doNext may attach the adapter straight away on the
        // cache path.
        init();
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
    protected void findView() {

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getExras() {
        // A missing extra selects the first tab.
        selindex = mIntent.getIntExtra("selTabIndex", 0);

    }

    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            int option = setStatusBarDarkFont(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE,
                    true);
            getWindow().getDecorView().setSystemUiVisibility(
                    option);
        }
    }

    private void init() {

        String userId = PrefsUtil.getString2(mContext, "userId");
        InfoTabDbClient tabDb = InfoTabDbClient.get(mappContext, userId);

        // true selects the user's own channel table and false the full table, matching how the
        // parse methods clear and insert them.
        items = tabDb.select(userId, true);
        ArrayList<InfoTab> allTabs = tabDb.select(userId, false);

        // If either cached list is null, both requests are sent, even when the other list was
        // cached.
        if (items == null || allTabs == null) {

            // The two requests are independent. Whichever reply arrives second is the one that
            // builds the grid, through the null guard in doNext.
            getMychannel();
            getAllchannel();


        } else {

            doNext(items, allTabs);
        }
    }

    private void getMychannel() {

        String userId = PrefsUtil.getString2(mContext, "userId");

        // With no stored user id no request is made, and the screen stays empty.
        if (!isNull(userId)) {

            String url = this.addWebInfoService("app/userchannel/get");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);

            // The id 475 routes the raw reply to parseInfoChannelData_My in callBackForServerData.
            this.getDataFromServer(new NetRequest(475, url, params) {

                @Override
                public Object parse(JSONObject json) throws WrappedException {
                    return new BaseResult(json);
                }
            });

        }
    }

    private void getAllchannel() {

        String userId = PrefsUtil.getString2(mContext, "userId");

        if (!isNull(userId)) {

            String url = this.addWebInfoService("flow/index/channelLists");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);

            // The id 414 routes the raw reply to parseInfoChannelData_All.
            this.getDataFromServer(new NetRequest(414, url, params) {

                @Override
                public Object parse(JSONObject json) throws WrappedException {
                    return new BaseResult(json);
                }
            });

        }
    }

    @Override
    public void callBackForServerData(NetRequest request, String json) {

        // Replies are handled here as raw JSON. The BaseResult success callback above does
        // nothing.
        switch (request.getId()) {
            case 414:
                parseInfoChannelData_All(json, request);
                break;
            case 475:
                parseInfoChannelData_My(json, request);
                break;
        }
    }

    private void parseInfoChannelData_All(String json, NetRequest netRequest) {

        try {
            JSONObject jsonObj = new JSONObject(json);

            // A missing errcode throws a JSONException. It is caught below and nothing is shown.
            int errcode = jsonObj.getInt("errcode");

            if (errcode == 0) {
                // 返回成功解析数据data
                if (jsonObj.has("data") && (jsonObj.get("data") instanceof JSONArray)) {

                    JSONArray data = jsonObj.getJSONArray("data");
                    ArrayList<InfoTab> l = new ArrayList<InfoTab>();

                    // Entries that the InfoTab constructor rejects are skipped, and the rest are
                    // kept.
                    for (int i = 0; i < data.length(); i++) {
                        try {
                            l.add(new InfoTab(data.getJSONObject(i)));
                        } catch (WrappedException e) {
                            e.printStackTrace();
                        }
                    }

                    String userId = PrefsUtil.getString2(mContext, "userId");
                    InfoTabDbClient tabDb = InfoTabDbClient.get(mappContext, userId);

                    // Replaces the cached full list with this reply.
                    tabDb.clear(userId, false);
                    tabDb.insert(l, userId, false);

                    allItems = l;

                    // If the other reply has not arrived, myItems is still null, so doNext returns
                    // and the later reply builds the grid.
                    doNext(myItems, allItems);
                }

            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void parseInfoChannelData_My(String json, NetRequest netRequest) {

        try {
            JSONObject jsonObj = new JSONObject(json);

            int errcode = jsonObj.getInt("errcode");

            if (errcode == 0) {
                // 返回成功解析数据data
                if (jsonObj.has("data") && (jsonObj.get("data") instanceof JSONArray)) {

                    JSONArray data = jsonObj.getJSONArray("data");
                    ArrayList<InfoTab> l = new ArrayList<InfoTab>();

                    for (int i = 0; i < data.length(); i++) {
                        try {
                            l.add(new InfoTab(data.getJSONObject(i)));
                        } catch (WrappedException e) {
                            e.printStackTrace();
                        }
                    }

                    String userId = PrefsUtil.getString2(mContext, "userId");
                    InfoTabDbClient tabDb = InfoTabDbClient.get(mappContext, userId);

                    tabDb.clear(userId, true);
                    tabDb.insert(l, userId, true);

                    // items is set as well, so finish and the click handler work on the server
                    // list.
                    items = l;
                    myItems = l;

                    doNext(myItems, allItems);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void doNext(List<InfoTab> items, List<InfoTab> allItems) {

        // Waits until both lists are present.
        if (items == null || allItems == null) {
            return;
        }
        log_d("mlp init  size=" + items.size());
        //去掉关注频道这个tab
        for (Iterator<InfoTab> iterator = items.iterator(); iterator.hasNext(); ) {
            InfoTab infoTab = iterator.next();
            if (infoTab.getName().equals("关注")) {
                iterator.remove();
                guzhu_id = infoTab.getChannelid();
                guzhu_tab = infoTab;
                break;
            }
        }

        // The count is taken afresh from the chosen list, after the "关注" tab has been removed.
        cannot_drag_num=0;

        for (InfoTab tab : items) {
            if (tab.getEditable() == 0) {
                cannot_drag_num++;
            }
            // The rename changes the shared object, so the new name is saved too if the order
            // changes.
            if ("学院".equals(tab.getName())) {
                tab.setName("精品课");
            }
            // Builds initIds in the current order, which finish later compares against.
            initIds = initIds + tab.getChannelid() + ",";
        }

        // Removes every channel already chosen, so the full list only offers channels not yet
        // chosen. Each full-list item is checked against every chosen item.
        for (Iterator<InfoTab> iterator = allItems.iterator(); iterator.hasNext(); ) {

            InfoTab tab = iterator.next();
            for (InfoTab tab2 : items) {
                if (tab2.getChannelid().equals(tab.getChannelid())) {
                    iterator.remove();
                    break;
                }
            }
        }

        //第二个列表去掉关注
        for (Iterator<InfoTab> iterator = allItems.iterator(); iterator.hasNext(); ) {

            InfoTab tab = iterator.next();
            if (tab.getName().equals("关注")) {
                iterator.remove();
                break;
            }
        }


        // The adapter gets its own list, separate from the allItems instance.
        List<InfoTab> copy_allitelm = new ArrayList<>();

        if (allItems != null && allItems.size() > 0) {
            for (InfoTab info : allItems) {
                copy_allitelm.add(info);
            }
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mRecy.setLayoutManager(gridLayoutManager);
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        // The callback gets one more than the fixed count. For example, 2 non-editable tabs give
        // 3.
        callback.setCanNotDropNumber(cannot_drag_num+1);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecy);
        final ChannelAdapter adapter = new ChannelAdapter(ChannelActivity.this, itemTouchHelper, items, copy_allitelm, mRecy);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 类型1和3占1个span，其余占满一行
                int viewType = adapter.getItemViewType(position);
                // Types 1 and 3 take one of four columns, so four fit in a row. Every other type
                // spans the full row.
                return (viewType == 1 || viewType == 3) ? 1 : 4;
            }
        });
        // For example, selindex 5 with only 4 chosen tabs clears the name and sets the index to
        // -1.
        if (selindex < items.size()) {
            seltabName = items.get(selindex).getName();
        } else {

            seltabName = "";
            selindex = -1;
        }
        adapter.setSelTabName(seltabName);
        adapter.setCannot_drag_num(cannot_drag_num);
        mRecy.setAdapter(adapter);

        adapter.setOnMyChannelItemClickListener(new ChannelAdapter.OnMyChannelItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //定制完的频道排序和原来完全一样
                String temp = "";
                for (InfoTab infoTab : items) {
                    temp = temp + infoTab.getChannelid() + ",";
                }

                // The "only selection" broadcast is sent only when the order is unchanged. A
                // changed order gets its own broadcast from finish.
                if (temp.equals(initIds)) {
                    LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(mappContext);
                    Intent intent = new Intent("org.lanvavo.dingoa.infostream.channel.change");
                    intent.putExtra("selindex", position);
                    intent.putExtra("onlysel", true);
                    lbManager.sendBroadcast(intent);
                }
                // Recorded before finish, which looks up this name to compute the index it
                // broadcasts after a reorder.
                selindex = position;
                seltabName = items.get(selindex).getName();
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // items is null when no list was loaded, so there is nothing to save.
        if (items == null) {
            super.finish();
        } else {

            String temp = "";
            for (InfoTab infoTab : items) {
                temp = temp + infoTab.getChannelid() + ",";
            }
            if (!temp.equals(initIds)) {//如果频道排序有变,保存
                String userId = PrefsUtil.getString2(mContext, "userId");
                InfoTabDbClient tabDb = InfoTabDbClient.get(mappContext, userId);
                tabDb.clear(userId, true);
                // A copy, so appending the "关注" tab does not put it back into items.
                ArrayList<InfoTab> toSave = new ArrayList<InfoTab>(items);
                if (guzhu_tab != null) {
                    toSave.add(guzhu_tab);
                }
                // The saved order is the chosen tabs followed by the "关注" tab last.
                tabDb.insert(toSave, userId, true);

                //保存到全局
                temp = "";
                for (InfoTab infoTab : items) {
                    temp = temp + infoTab.getChannelid() + ",";
                }
                if (temp.length() > 0) {
                    // Drops the trailing comma. For example, "3,7,12," becomes "3,7,12", and the
                    // 关注 id is appended as ",5".
                    temp = temp.substring(0, temp.length() - 1);
                }
                if (!isNull(guzhu_id)) {
                    temp = temp + "," + guzhu_id;
                }
                getApplicationContext().setMyInfoChannel(temp);
                //还原选中tab索引
                boolean isjudge = false;
                int index = 0;
                for (InfoTab infoTab : items) {
                    if (infoTab.getName().equals(seltabName)) {
                        isjudge = true;
                        break;
                    }
                    index++;
                }
                if (isjudge) {
                    selindex = index;
                }
                //通知频道变化
                LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(mappContext);
                Intent intent = new Intent("org.lanvavo.dingoa.infostream.channel.change");
                // No "onlysel" extra is sent here, unlike the broadcast from the click handler.
                intent.putExtra("selindex", selindex);
                lbManager.sendBroadcast(intent);

                super.finish();
                // Plays the bottom slide-out animation after closing, on both the save and
                // no-change paths.
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
            } else {
                super.finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
            }

        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest netRequest) {

    }

    @Override
    protected void callAfterDataBack(NetRequest netRequest) {

    }
}
