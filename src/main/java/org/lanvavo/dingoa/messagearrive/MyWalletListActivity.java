/*
 * Shows a wallet screen as a three-row list: two value rows with their own button, and a
 * coupon-count row, each opening a different screen when tapped. The rows start with placeholders,
 * and the list stays hidden behind a progress bar until a response fills it. get_my_wallet sends
 * request 378 on every onStart, callBackForServerSucess writes the values into the rows by index,
 * and check() then reveals the list. Values are also cached in preferences under keys that include
 * the current user id. A second path, request 468 through callBackForServerData and
 * parseArriveTimesData, can update the second row from a raw JSON body.
 */
package org.lanvavo.dingoa.messagearrive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.TradeListActivity;
import org.lanvavo.dingoa.activity.WalletActivity;
import org.lanvavo.dingoa.coupon.activity.MyCouponActivity;
import org.lanvavo.dingoa.entity.DingCoin;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class MyWalletListActivity extends BaseActivity {
    private RecyclerView walletList;
    private WalletAdapter adapter;
    /**
     * The row order built in onCreate is fixed: index 0 and 1 are the value rows and index 2 is
     * the coupon row. The response handlers write by these indexes, so reordering rows means
     * changing them too.
     */
    private List<WalletItem> walletContentList = new ArrayList<>();
    private ProgressBar progressbar;
    /**
     * These are layout type ids for the adapter and must match the itemtype passed to each
     * WalletItem: value rows use 1 and the coupon row uses 2.
     */
    public int TYPE_1 = 1;
    public int TYPE_2 = 2;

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
        walletList = (RecyclerView) findViewById(R.id.wallet_list);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void callBeforeDataBack(NetRequest req) {
    }

    @Override
    protected void callAfterDataBack(NetRequest req) {
    }

    @Override
    public void callBackForServerSucess(NetRequest req, BaseResult result) {
        switch (req.getId()) {
            case 378: {
                // Only the first record is used, so the response is expected to hold at least one.
                MResult<DingCoin> walletResult = (MResult<DingCoin>) result;
                List<DingCoin> moneys = walletResult.getObjects();
                DingCoin dingCoin = moneys.get(0);
                try {
                    // A balance of exactly zero is shown as "0.00"; any other value goes through
                    // BaseUtil.formatDouble3. A non-numeric value throws here and skips all three
                    // row updates and the caching below, leaving the placeholders in place.
                    double coin_num = Double.parseDouble(dingCoin.getCoin_num());
                    String coin_init_num;
                    if (coin_num == 0) {
                        coin_init_num = "0.00";
                    } else {
                        coin_init_num = BaseUtil.formatDouble3(coin_num);
                    }
                    walletContentList.get(0).setContent(coin_init_num);
                    adapter.notifyDataSetChanged();
                    // The cache key carries the user id; for a user with id 42 the key is
                    // "coin_num_42", and it stores the formatted text.
                    String pref_my_coin_balance = "coin_num_" + getUser_2().getId();
                    PrefsUtil.putString2(mContext, pref_my_coin_balance, coin_init_num);
                    // The second row takes ma_num as sent, without number formatting, and caches
                    // it under a key of the same per-user form.
                    walletContentList.get(1).setContent(dingCoin.getMa_num());
                    adapter.notifyDataSetChanged();
                    String pref_my_arrive_msg_balance = "arrive_msg_num_" + getUser_2().getId();
                    PrefsUtil.putString2(mContext, pref_my_arrive_msg_balance, dingCoin.getMa_num());
                    walletContentList.get(2).setCouponcount(dingCoin.getVouchers_num());
                    adapter.notifyDataSetChanged();
                } catch (NumberFormatException e) {
                }
                // Set whatever the parse outcome, so the list is revealed even when the values
                // could not be read.
                getted_money = true;
                check();
                break;
            }
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest req, BaseResult result) {
        // Only the spinner is hidden; the list stays invisible because check() is not reached.
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. walletList is assigned only in findView, so
        // using it below depends on findView having run by this point.
        setContentView(R.layout.activity_my_wallet_list);
        super.onCreate(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MyWalletListActivity.this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        walletList.setLayoutManager(layoutManager);
        walletContentList.clear();
        // The first argument is the row type used by rechargeListener to choose the screen to
        // open; "——" is the placeholder shown until data arrives.
        walletContentList.add(new WalletItem(0, "我的盯点", "盯点", "可用盯点", "——", 1));
        walletContentList.add(new WalletItem(1, "必达次数", "次数", "可用次数", "——", 1));
        // The coupon row starts with an empty count, which the adapter shows as "无".
        walletContentList.add(new WalletItem(2, 2, ""));
        adapter = new WalletAdapter(walletContentList);
        adapter.setRechargeListener(rechargeListener);
        walletList.setAdapter(adapter);
        // The list stays hidden until check() sees getted_money.
        progressbar.setVisibility(View.VISIBLE);
        walletList.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate refreshes the values each time the screen
        // becomes visible, for example after returning from a recharge screen.
        get_my_wallet();
    }


    /**
     * The left title button closes this screen and the right one opens the trade log.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                this.finish();
                break;
            case R.id.button_title_right:
                startActivity(new Intent(this, TradeLogsActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Set true by the 378 handler or by parseArriveTimesData and never reset, so later refreshes
     * do not hide the list again.
     */
    private boolean getted_money;

    private void check() {
        if (getted_money) {
            progressbar.setVisibility(View.GONE);
            walletList.setVisibility(View.VISIBLE);
        }
    }

    private void get_my_wallet() {
        // Sends the token and version. The response is parsed into an MResult of DingCoin and
        // arrives in callBackForServerSucess under id 378.
        String url = addSysWebService("system_service.php?action=get_my_wallet");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("v", getVersionString());
        NetRequest req = new NetRequest(378, url, map) {
            @Override
            public Object parse(JSONObject obj) throws xtom.frame.error.WrappedException {
                return new MResult<DingCoin>(obj) {
                    @Override
                    public DingCoin parse(JSONObject obj) throws xtom.frame.error.WrappedException {
                        return new DingCoin(obj);
                    }
                };
            }
        };
        getDataFromServer(req);
    }

    /**
     * Chooses each row's layout by its item type and binds the matching fields.
     */
    class WalletAdapter extends BaseMultiItemQuickAdapter<WalletItem, BaseViewHolder> {
        private View.OnClickListener listener;

        public WalletAdapter(@Nullable List<WalletItem> data) {
            super(data);
            addItemType(TYPE_1, R.layout.listitem_wallet_list);
            addItemType(TYPE_2, R.layout.listitem_conpon);
        }

        public void setRechargeListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        protected void convert(BaseViewHolder helper, WalletItem item) {
            if (helper.getItemViewType() == TYPE_1) {
                TextView title = helper.getView(R.id.title);
                TextView unit_txt = helper.getView(R.id.unit_txt);
                TextView content_tips = helper.getView(R.id.content_tips);
                TextView content = helper.getView(R.id.content);
                Button charge = helper.getView(R.id.charge);
                View contentLayout = helper.getView(R.id.content_layout);

                title.setText(item.getTitle());
                unit_txt.setText("单位：" + item.getUnit());
                content_tips.setText(item.getContentTips());
                content.setText(item.getContent());
                // Both the button and the content area carry the row item as a tag, so the one
                // shared listener can tell which row was tapped. With no listener set, neither is
                // clickable.
                if (listener != null) {
                    charge.setTag(item);
                    charge.setOnClickListener(listener);
                    contentLayout.setTag(item);
                    contentLayout.setOnClickListener(listener);
                }
            } else if (helper.getItemViewType() == TYPE_2) {
                TextView tv_count = helper.getView(R.id.tv_count);
                // A non-empty count above zero is shown in gold with the 张 suffix, so "3" becomes
                // "3张"; an empty or zero count shows a grey "无".
                if (!TextUtils.isEmpty(item.getCouponcount()) && Integer.valueOf(item.getCouponcount()) > 0) {
                    tv_count.setTextColor(Color.parseColor("#EAB757"));
                    tv_count.setText(item.getCouponcount() + "张");
                } else {
                    tv_count.setTextColor(Color.parseColor("#999999"));
                    tv_count.setText("无");
                }
                // The whole coupon row is the tap target, tagged with its item like the value
                // rows.
                helper.itemView.setTag(item);
                helper.itemView.setOnClickListener(listener);
            }
        }
    }


    /**
     * A row model: type identifies the row for navigation, itemtype selects the layout, and
     * couponcount is used only by the coupon row.
     */
    class WalletItem implements MultiItemEntity {

        /**
         * 钱包类型
         */
        private int type;
        /**
         * item中的类型
         */
        private int itemtype;
        /**
         * 钱包类型标题
         */
        private String title;

        /**
         * 单位
         */
        private String unit;

        /**
         * 提示
         */
        private String contentTips;

        /**
         * 类型金额
         */
        private String content;

        /**
         * 优惠卷数量
         */
        private String couponcount;


        public WalletItem(int type, String title, String unit, String contentTips, String content, int itemtype) {
            this.itemtype = itemtype;
            this.type = type;
            this.title = title;
            this.unit = unit;
            this.contentTips = contentTips;
            this.content = content;
        }

        /**
         * Used for the coupon row; title, unit, tips and content stay null.
         */
        public WalletItem(int type, int itemtype, String couponcount) {
            this.type = type;
            this.itemtype = itemtype;
            this.couponcount = couponcount;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getContentTips() {
            return contentTips;
        }

        public void setContentTips(String contentTips) {
            this.contentTips = contentTips;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public int getItemType() {
            return itemtype;
        }

        public void setItemtype(int itemtype) {
            this.itemtype = itemtype;
        }

        public String getCouponcount() {
            return couponcount;
        }

        public void setCouponcount(String couponcount) {
            this.couponcount = couponcount;
        }
    }


    /**
     * Expects a body such as {"errcode":0,"data":{"times":"5"}}, which writes "5" into the second
     * row, caches it and reveals the list. A nonzero errcode shows the data text, or a fallback
     * message, as a toast. An errcode of 0 with no data does nothing.
     */
    private void parseArriveTimesData(String result) {
        try {
            JSONObject rootObj = new JSONObject(result);
            int errcode = rootObj.getInt("errcode");
            if (errcode == 0) {
                if (rootObj.has("data")) {
                    JSONObject obj = rootObj.getJSONObject("data");
                    String times = obj.getString("times");
                    walletContentList.get(1).setContent(times);
                    adapter.notifyDataSetChanged();
                    String pref_my_arrive_msg_balance = "arrive_msg_num_" + getUser_2().getId();
                    PrefsUtil.putString2(mContext, pref_my_arrive_msg_balance, times);
                    getted_money = true;
                    check();
                }
            } else {
                ToastUtil.showLongToast(this, rootObj.has("data") ? rootObj.getString("data") : "请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user id and version under id 468; the raw body is handled in
     * callBackForServerData, not through the parsed MResult.
     */
    private void getMyArriveTimes() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", getUser_2().getId());
        map.put("v", getVersionString());
        NetRequest netRequest = new NetRequest(468, "http://arrive.example/mustarriveorder/phone", map) {
            @Override
            public Object parse(JSONObject obj) throws xtom.frame.error.WrappedException {
                return new MResult<DingCoin>(obj) {
                    @Override
                    public DingCoin parse(JSONObject obj) throws xtom.frame.error.WrappedException {
                        return new DingCoin(obj);
                    }
                };
            }
        };
        getDataFromServer(netRequest);
    }


    @Override
    public void callBackForServerData(NetRequest req, String result) {
        // Only request 468 is handled here; request 378 goes through callBackForServerSucess
        // instead.
        switch (req.getId()) {
            case 468: {
                parseArriveTimesData(result);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shared by every row; it reads the WalletItem stored as the tag in convert and chooses the
     * target screen from the row type, not from the layout type.
     */
    private View.OnClickListener rechargeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WalletItem walletItem = (WalletItem) v.getTag();
            switch (walletItem.getType()) {
                case 0: {
                    MyWalletListActivity.this.startActivity(new Intent(MyWalletListActivity.this, WalletActivity.class));
                    break;
                }
                case 1:
                    MyWalletListActivity.this.startActivity(new Intent(MyWalletListActivity.this, ArriveMessageRechargeActivity.class));
                    break;
                case 2:
                    MyWalletListActivity.this.startActivity(new Intent(MyWalletListActivity.this, MyCouponActivity.class));
                    break;
                default:
                    break;
            }
        }
    };
}
