/*
 * Turns relative page paths and ids into absolute URLs for the H5 pages the app opens. Each method
 * picks a fixed base address and subpath for one feature and appends its argument as given.
 * Several methods first check whether the argument already starts with a scheme and return it
 * unchanged if so. The report share URL also builds a query string with a random nonce and an MD5
 * signature over the parameters. No method keeps any state between calls.
 */
package org.lanvavo.dingoa.util;

import android.text.TextUtils;

public class H5UrlFactory {

    /**
     * Picks the company page path when customer_type is "company" and the person page path in
     * every other case, then appends customer_id after the "#/" so it lands in the fragment.
     */
    public static String getH5CRMFullHttpUrl(String customer_type, String customer_id) {
        String url = "crm/v5/person/#/";
        // A null type is replaced by "" so that the equals call below cannot throw, and null is
        // then treated as a person.
        customer_type = (customer_type == null) ? "" : customer_type;
        if (customer_type.equals("company")) {
            url = "crm/v6/company/#/";
        }
        String full_httpurl = new StringBuilder("https://web.example/").append(url).append(customer_id).toString();
        return full_httpurl;
    }

    public static String getH5AttendanceFullHttpUrl(String raw_url) {
        String full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/").append(raw_url).toString();
        return full_httpurl;
    }

    public static String getH5FulHttpUrl(String raw_url) {
        // Only a non-empty value that starts with "http:" or "https:" is taken as already
        // absolute; anything else, including null or "", gets the base prefixed, so an empty path
        // yields the bare base address.
        if (TextUtils.isEmpty(raw_url) || (!raw_url.startsWith("http:") && !raw_url.startsWith("https:"))) {
            String full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/").append(raw_url).toString();
            return full_httpurl;
        } else {
            return raw_url;
        }
    }

    public static String getH5ApproveFullHttpUrl(String raw_url) {
        // Same absolute-or-relative test as getH5FulHttpUrl, but relative paths go under the
        // approval base instead.
        if (TextUtils.isEmpty(raw_url) || (!raw_url.startsWith("http:") && !raw_url.startsWith("https:"))) {
            String full_httpurl = new StringBuilder("https://web.example/approval/v8/ordinary/").append(raw_url).toString();
            return full_httpurl;
        } else {
            return raw_url;
        }
    }

    public static String getH5DignSignFullHttpUrl(String raw_url) {
        // The test here is the looser startsWith("http"), which accepts both schemes and any other
        // value that begins with those four letters.
        if (TextUtils.isEmpty(raw_url) || !raw_url.startsWith("http")) {
            String full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/attendance/v4/").append(raw_url).toString();
            return full_httpurl;
        } else {
            return raw_url;
        }
    }

    public static String getH5ApproveGuideFullHttpUrl(String raw_url) {
        String full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/").append("approve/").append(raw_url).toString();
        return full_httpurl;
    }


    /**
     * Prefixes the file host to a stored object path; a value that is already absolute would be
     * prefixed again.
     */
    public static String getH5FulOSSUrl(String raw_url) {
        String oss_url = new StringBuilder("https://files.example/").append(raw_url).toString();
        return oss_url;
    }


    /**
     * 生成评论审批的H5 URL
     *
     * @param url
     * @return
     */
    public static String createApproveUrlString(String url) {
        // The fixed relative path has no scheme, so getH5ApproveFullHttpUrl always prefixes the
        // approval base.
        String full_httpurl = getH5ApproveFullHttpUrl("comm/commhtml");
        return new StringBuilder(full_httpurl).toString();
    }

    public static String getReportDetailFromList() {
        String full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/").append("workreport/v6/details.html").toString();
        return full_httpurl;
    }

    /**
     * Assembles the share page URL as base?params&sign=signature, with the parameters written as
     * key=value pairs joined by "&".
     */
    public static String getH5ReportShareUrl(String shareto, String workreport_id, String version, String uid, String timestamp) {
        StringBuilder sb = new StringBuilder();
        // Keys are appended in alphabetical order (nonce, shareto, timestamp, uid, v,
        // workreport_id), so the signed string has a fixed key order, and the 8-character random
        // nonce makes each generated URL differ.
        sb.append("nonce=");
        sb.append(BaseUtil.getRandomString(8));
        sb.append("&");
        sb.append("shareto=");
        sb.append(shareto);
        sb.append("&");
        sb.append("timestamp=");
        sb.append(timestamp);
        sb.append("&");
        sb.append("uid=");
        sb.append(uid);
        sb.append("&");
        sb.append("v=");
        sb.append(version);
        sb.append("&");
        sb.append("workreport_id=");
        sb.append(workreport_id);
        String params = sb.toString();
        // 参数串拼接密钥后取MD5作为签名
        String sign = new MD5().getMD5Str(params + "&key=YOUR_SIGN_KEY");
        String full_httpurl = new StringBuilder("https://h5.example/dingdinghtml/").append("workreport/v6/share.html").toString();
        // The query is added as a new StringBuilder on the base path.
        return new StringBuilder(full_httpurl).append("?").append(params).append("&sign=").append(sign).toString();
    }

    public static String getH5AttendanceShareUrl(String type) {
        String full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/").append("attendance/attendancecollcard/attendanceShare.html?type=").append(type).toString();
        return full_httpurl;
    }

    public static String getH5AttendanceCardUrl(String token) {
        String full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/").append("attendance/attendancecollcard/").append(token).toString();
        return full_httpurl;
    }

    public static String getH5ReportDetailFullHttpUrl(String raw_url) {
        String full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/").append(raw_url).toString();
        return full_httpurl;
    }

    public static String getH5ReportFullHttpUrl(String raw_url) {
        String full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/workreport/v6/").append(raw_url).toString();
        return full_httpurl;
    }


    public static String getH5SchoolFullHttpUrl(String raw_url) {
        String full_httpurl;
        // Exact matches choose the route: the share page goes to academy/v17 over https, the login
        // confirm page goes to academy/v1, and every other path goes to academy/v17 over http.
        if ("ddshare/ddshare.html?".equals(raw_url)) {
            full_httpurl = new StringBuilder("https://h5.example/dingdinghtml/").append("academy/v17/").append(raw_url).toString();
        } else if ("author/loginconfirm.html".equals(raw_url)) {
            full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/").append("academy/v1/").append(raw_url).toString();
        } else {
            full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/").append("academy/v17/").append(raw_url).toString();
        }
        return full_httpurl;
    }


    public static String getH5QyxyFullHttpUrl(String raw_url) {
        String full_httpurl = new StringBuilder("http://h5.example/dingdinghtml/").append("company_college/qyxy/v1/").append(raw_url).toString();
        return full_httpurl;
    }


    public static String getH5InfoStreamFullHttpUrl(String raw_url) {
        String full_httpurl = new StringBuilder("http://web.example/inforflow/informationFlow/v7/").append(raw_url).toString();
        return full_httpurl;
    }

    public static String getH5MediaHttpUrl(String raw_url) {
        String full_httpurl = new StringBuilder("http://web.example/mediaNumber/v4/").append(raw_url).toString();
        return full_httpurl;
    }



    /**
     * Sends the verification code as the token query parameter of a fixed academy page.
     */
    public static String getH5dyamics(String verificationCode) {

        return new StringBuilder("http://h5.example/dingdinghtml/academy/v17/xxzlhy/xxzlhy.html?").append("token=").append(verificationCode).toString();

    }




}
