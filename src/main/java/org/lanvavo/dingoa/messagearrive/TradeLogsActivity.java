/*
 * Adds a second source of trade records (request 467) to the base trade list and merges it with
 * the base's own request (381) for the same page. getTradeList clears tempList and starts both
 * requests. Each parsed batch is added to tempList in doneWithGetTradeList. Only when both
 * doneArrive and doneDing are set is the combined list copied into tradelist, sorted by
 * create_time and handed to the base. The progress bar is hidden by whichever of the two requests
 * finishes second.
 */
package org.lanvavo.dingoa.messagearrive;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.activity.TradeListActivity;
import org.lanvavo.dingoa.entity.Trade;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 订单交易
 */
public class TradeLogsActivity extends TradeListActivity {

    /**
     * Marks request 467 as finished; doneDing, from the base class, plays the same role for
     * request 381.
     */
    private boolean doneArrive = false;
    private ArrayList<Trade> tempList = new ArrayList<>();
    /**
     * Sorts by comparing create_time strings in reverse. With lhs "100" and rhs "200", rhs
     * compares greater, so it returns 1 and lhs sorts after rhs. This gives newest first only when
     * the time strings sort in time order.
     */
    private Comparator<Trade> comparator_trade_order = new Comparator<Trade>() {
        @Override
        public int compare(Trade lhs, Trade rhs) {
            String lcreate_time = lhs.getCreate_time();
            String rcreate_time = rhs.getCreate_time();
            if (rcreate_time.compareTo(lcreate_time) > 0) {
                return 1;
            } else if (rcreate_time.compareTo(lcreate_time) == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    @Override
    protected void getTradeList(String page) {
        // Cleared before both requests start, so records from a previous page are not merged into
        // this one.
        tempList.clear();
        super.getTradeList(page);
        getArriveTradeList(page);
    }


    @Override
    protected void callAfterDataBack(NetRequest req) {
        switch (req.getId()) {
            case 467: {
                doneArrive = true;
                if (doneDing) progressbar.setVisibility(View.GONE);
            }
            break;
            case 381:
                doneDing = true;
                if (doneArrive) progressbar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    @Override
    protected void doneWithGetTradeList(ArrayList<Trade> list) {
        // Each batch is added as it arrives; earlier batches wait in tempList until both requests
        // have finished.
        tempList.addAll(list);
        // 两个请求都返回后再合并排序
        if (doneArrive && doneDing) {
            tradelist.clear();
            // tradelist is replaced outright by the combined records before sorting.
            tradelist.addAll(tempList);
            Collections.sort(tradelist, comparator_trade_order);
            super.doneWithGetTradeList(list);
        }
    }

    private void getArriveTradeList(String page) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", getUser_2().getId());
        map.put("v", getVersionString());
        NetRequest req = new NetRequest(467, "http://arrive.example/mustarriveorder/recharge", map, page) {
            @Override
            public Object parse(JSONObject obj) throws xtom.frame.error.WrappedException {
                return new MResult<Trade>(obj) {
                    @Override
                    public Trade parse(JSONObject obj) throws xtom.frame.error.WrappedException {
                        return new Trade(obj);
                    }
                };
            }
        };
        getDataFromServer(req);
    }

    @Override
    public void callBackForServerData(NetRequest req, String result) {
        JSONObject obj;
        ArrayList<Trade> list;
        switch (req.getId()) {
            case 467: {
                // Set before parsing so that doneWithGetTradeList, called below, already sees this
                // request as finished.
                doneArrive = true;
                try {
                    obj = new JSONObject(result);
                    int code = obj.getInt("errcode");
                    if (code == 0) {
                        list = new ArrayList<Trade>();
                        // When data is not a JSON array, an empty list is still passed on, so the
                        // merge can still finish.
                        if (obj.has("data") && obj.get("data") instanceof JSONArray) {
                            try {
                                JSONArray array = obj.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonArray = array.getJSONObject(i);
                                    // Each record gets a fixed label "必达充值" and type "3". A
                                    // malformed record stops the loop, and the records parsed
                                    // before it are kept.
                                    Trade trade = new Trade(jsonArray.getInt("status"), jsonArray.getString("money"),
                                            "必达充值", jsonArray.getString("regdate"), jsonArray.getString("keytype"), "3",
                                            jsonArray.getString("id"));
                                    list.add(trade);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        doneWithGetTradeList(list);
                    } else {
                        // On a nonzero errcode only a toast is shown, and doneWithGetTradeList is
                        // not called for this request.
                        String tips = obj.has("data") ? obj.getString("data") : "请求失败";
                        ToastUtil.showLongToast(this, tips);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }


}
