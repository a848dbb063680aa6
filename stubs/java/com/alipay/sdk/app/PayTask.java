// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a billing service: no payment
// can be made here, so every payV2 answers unpaid (resultStatus "4000", payment failed).
package com.alipay.sdk.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Context context) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "payment service unavailable");
        return result;
    }
}
