/*
 * Builds the web address for an approval detail page when no direct address was passed.
 */
package org.lanvavo.dingoa.activity;

import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 审批详情（H5）。发起页、延期记录等直接给出页面地址（extra "weburl"）；从审批记录、今日工作、
 * 桌面小部件打开时只给审批 id（"approve_id"，int，抄送的审批另带 "copy_from_uid"），
 * 这时打开审批 H5 的详情页，与汇报详情页同名（details.html）。
 */
public class ApproveDetailNewActivity extends CommonWebActivity {

    @Override
    protected void getExras() {
        super.getExras();
        // super.getExras runs first, so a passed address wins. Example: approve_id 42 with
        // copy_from_uid "7" gives details.html?approve_id=42&copy_from_uid=7, which H5UrlFactory
        // turns into a full address. A missing approve_id gives 0.
        if (isNull(url)) {
            int approve_id = mIntent.getIntExtra("approve_id", 0);
            StringBuilder sb = new StringBuilder("details.html?approve_id=").append(approve_id);
            String copy_from_uid = mIntent.getStringExtra("copy_from_uid");
            if (!isNull(copy_from_uid)) {
                sb.append("&copy_from_uid=").append(copy_from_uid);
            }
            url = H5UrlFactory.getH5ApproveFullHttpUrl(sb.toString());
        }
    }
}
