// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a billing service: no payment
// can be made here, so every payV2 answers unpaid (resultStatus "4000", payment failed). Only a
// test's own call to setNextResultForTest may make the next answer anything else.
package com.alipay.sdk.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResult;

    public PayTask(Context context) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result;
        synchronized (PayTask.class) {
            result = nextResult;
            nextResult = null;
        }
        if (result == null) {
            result = new HashMap<String, String>();
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "payment service unavailable");
        }
        return result;
    }

    /** For tests only: the answer of the next payV2 call (then back to unpaid). */
    public static synchronized void setNextResultForTest(Map<String, String> result) {
        nextResult = result == null ? null : new HashMap<String, String>(result);
    }
}
