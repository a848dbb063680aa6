/*
 * Singleton that drives the year-report entry from two stored preference values, the show flag and
 * the URL. The entry image is visible only when the flag is "1" and the URL is non-empty.
 * goToReportDetial opens the stored URL in CommonWebActivity.
 */
package org.lanvavo.dingoa.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import org.lanvavo.dingoa.activity.CommonWebActivity;
import xtom.frame.util.PrefsUtil;

/**
 * 年度报告入口：启动时服务器下发的 dd_yearreport_show（"1" 为显示）和 dd_yearreport_url 存在偏好中。
 */
public class YearReportUtil {
    private static YearReportUtil instance;

    public static synchronized YearReportUtil getInstance() {
        if (instance == null) {
            instance = new YearReportUtil();
        }
        return instance;
    }

    private boolean canShow(Context context) {
        return "1".equals(PrefsUtil.getString2(context, "dd_yearreport_show"))
                && !TextUtils.isEmpty(PrefsUtil.getString2(context, "dd_yearreport_url"));
    }

    /** 开启且有地址时显示入口图片，否则隐藏 */
    public void showYearReportOrNot(Context context, ImageView entrance) {
        if (entrance == null) {
            return;
        }
        entrance.setVisibility(canShow(context) ? View.VISIBLE : View.GONE);
    }

    /** 打开年度报告网页 */
    public void goToReportDetial(Context context) {
        // Checks only the URL, not the show flag, so the page opens whenever a URL is stored.
        String url = PrefsUtil.getString2(context, "dd_yearreport_url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("weburl", url);
        context.startActivity(intent);
    }
}
