/*
 * Shows a list of trades, with a progress bar until the first page has loaded. onCreate builds the
 * adapter over tradelist and calls getTradeList("1"). An override of getTradeList must fill
 * tradelist and then call doneWithGetTradeList, which is the only place that hides the progress
 * bar, refreshes the list and shows the empty text when tradelist is empty. In this class, the
 * fetch clears the list and finishes at once.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Trade;

/**
 * 交易记录：列出 tradelist（标题、时间、金额）。getTradeList 取一页记录，取完后 doneWithGetTradeList 刷新列表。
 * 代码里没有钱包交易记录的接口，这里的 getTradeList 不发请求，直接以空的一页结束（doneDing 置 true）；
 * 子类（TradeLogsActivity）另取必达充值记录并入 tradelist。
 */
public class TradeListActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private ListView listView;
    private TextView emptyView;
    protected ProgressBar progressbar;

    /**
     * The adapter reads this list directly; fill or clear it in place before calling
     * doneWithGetTradeList.
     */
    protected ArrayList<Trade> tradelist = new ArrayList<Trade>();
    /** 本页的钱包交易记录已取完 */
    protected boolean doneDing = false;
    private TradeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tradelist);
        super.onCreate(savedInstanceState);
        // The adapter and progress bar are set up before the first fetch, because getTradeList
        // here finishes synchronously and refreshes the adapter straight away.
        adapter = new TradeAdapter();
        listView.setAdapter(adapter);
        progressbar.setVisibility(View.VISIBLE);
        getTradeList("1");
    }

    /**
     * 取第 page 页交易记录（没有接口：以空的一页结束）
     */
    protected void getTradeList(String page) {
        tradelist.clear();
        // Marked done with nothing fetched; the page argument is not used here.
        doneDing = true;
        doneWithGetTradeList(new ArrayList<Trade>());
    }

    /**
     * 一页取完：按 tradelist 刷新列表
     */
    protected void doneWithGetTradeList(ArrayList<Trade> list) {
        // The list parameter is not read; the screen shows tradelist as it stands.
        progressbar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(tradelist.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private class TradeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tradelist.size();
        }

        @Override
        public Object getItem(int position) {
            return tradelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when there is none to reuse; the three text views are
            // looked up again on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trade, parent, false);
            }
            Trade trade = tradelist.get(position);
            ((TextView) convertView.findViewById(R.id.trade_title)).setText(trade.getTitle());
            ((TextView) convertView.findViewById(R.id.trade_time)).setText(trade.getCreate_time());
            ((TextView) convertView.findViewById(R.id.trade_money)).setText(trade.getMoney());
            return convertView;
        }
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        listView = (ListView) findViewById(R.id.trade_list);
        emptyView = (TextView) findViewById(R.id.trade_empty);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void setListener() {
        title.setText("交易记录");
        finishOnClick(back);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
