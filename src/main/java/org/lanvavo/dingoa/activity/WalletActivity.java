/*
 * Shows the user's coin balance, first from a per-user cached string and then from the server.
 * onCreate fills the balance from preferences and starts request 378. The success callback parses
 * the first returned DingCoin, formats it, shows it and writes it back to the same preference key,
 * so the next visit starts with the latest value. The request runs with no progress dialog, since
 * both data-back hooks are empty, and the cached value stays on screen meanwhile.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.DingCoin;
import org.lanvavo.dingoa.messagearrive.TradeLogsActivity;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 我的盯点：盯点余额（get_my_wallet，请求 378），右上角进入交易记录。
 * 代码里没有购买盯点的接口，这里没有充值。
 */
public class WalletActivity extends BaseActivity {
    private ImageButton back;
    private TextView title;
    private Button right;
    private TextView balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wallet);
        super.onCreate(savedInstanceState);
        if (checkLoginStatus())
            return;
        // The key includes the user id, so each account on the device keeps its own cached
        // balance. With nothing cached, the field shows ——.
        String cached = PrefsUtil.getString2(mContext, "coin_num_" + getUser_2().getId());
        balance.setText(isNull(cached) ? "——" : cached);
        get_my_wallet();
    }

    private void get_my_wallet() {
        String url = addSysWebService("system_service.php?action=get_my_wallet");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("v", getVersionString());
        getDataFromServer(new NetRequest(378, url, map) {
            @Override
            public Object parse(JSONObject obj) throws WrappedException {
                return new MResult<DingCoin>(obj) {
                    @Override
                    public DingCoin parse(JSONObject obj) throws WrappedException {
                        return new DingCoin(obj);
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerSucess(NetRequest req, BaseResult result) {
        // Only request 378 is handled. A reply with no objects leaves the cached text in place.
        if (req.getId() != 378) {
            return;
        }
        List<DingCoin> coins = ((MResult<DingCoin>) result).getObjects();
        if (coins == null || coins.size() == 0) {
            return;
        }
        try {
            // Double.parseDouble throws NumberFormatException for text that is not a number and
            // NullPointerException for null. Both are caught below, so a bad value leaves the
            // displayed balance unchanged and is not cached.
            double coin_num = Double.parseDouble(coins.get(0).getCoin_num());
            // Zero is written as 0.00 directly, so coin_num 0 or 0.0 both show 0.00. Any other
            // value goes through BaseUtil.formatDouble3.
            String text = coin_num == 0 ? "0.00" : BaseUtil.formatDouble3(coin_num);
            balance.setText(text);
            // The formatted text, not the raw server value, is cached, so onCreate can show it as
            // it is.
            PrefsUtil.putString2(mContext, "coin_num_" + getUser_2().getId(), text);
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest req, BaseResult result) {
        // On failure, the cached or placeholder balance stays on screen.
        ToastUtil.showLongToast(mappContext, result.getMsg());
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        right = (Button) findViewById(R.id.button_title_right);
        balance = (TextView) findViewById(R.id.wallet_balance);
    }

    @Override
    protected void setListener() {
        title.setText("我的盯点");
        right.setText("交易记录");
        right.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, TradeLogsActivity.class));
            }
        });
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
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }
}
