/*
 * Reads resultStatus from the map returned by the Alipay payment call. It stays null when the map
 * is null or lacks that key.
 */
package org.lanvavo.dingoa.alipay;

import java.util.Map;

/**
 * 支付宝支付结果：PayTask.payV2 返回的 map 中的 resultStatus（9000 成功）。
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
