/*
 * Fills qrcode and type from the launching intent in getExras, then hands both to the web page as
 * its start parameters in onH5StartGiveParams. getExras has to run first, or the page receives
 * empty values.
 */
package org.lanvavo.dingoa.activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码登录确认：电脑端扫码后 IM 指令（login_qrcode）打开，网页（weburl，author/loginconfirm.html）
 * 启动时取得二维码（qrcode）与类型（type），由网页确认或取消登录。
 */
public class LoginQRActivity extends CommonWebActivity {
    private String qrcode, type;

    @Override
    protected void getExras() {
        // The base class reads its own extras first; either of these two may be null when the
        // intent lacks it.
        super.getExras();
        qrcode = getIntent().getStringExtra("qrcode");
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void onH5StartGiveParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("qrcode", qrcode);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setH5StartParams(params);
    }
}
