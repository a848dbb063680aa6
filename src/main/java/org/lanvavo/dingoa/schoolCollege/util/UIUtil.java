/*
 * Formatting helper for college screens that shortens price strings.
 */
package org.lanvavo.dingoa.schoolCollege.util;

import java.math.BigDecimal;

/**
 * 学院页显示用的小工具。
 */
public class UIUtil {
    /**
     * 价格去掉末尾的 0，例如 "199.00" → "199"，"19.90" → "19.9"；不是数字时原样返回，null 为 "0"。
     */
    public static String getPriceNo0(String price) {
        // Null, empty or all-blank input prints as "0".
        if (price == null || price.trim().length() == 0) {
            return "0";
        }
        try {
            BigDecimal value = new BigDecimal(price.trim()).stripTrailingZeros();
            // Zero such as "0.00" returns "0" directly. toPlainString avoids exponent form:
            // "100.00" strips to 1E+2 but prints as "100".
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            // Non-numeric text is returned untouched, including any surrounding spaces.
            return price;
        }
    }
}
