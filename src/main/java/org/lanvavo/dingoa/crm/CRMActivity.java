/*
 * Hosts customer-management web pages in a WebView screen and answers the bridge calls those pages
 * make. The static starters pack extras, getExras reads them back, and onCreate builds the page
 * address from the type code, asks for a location fix, registers a receiver for location results
 * and subscribes to the event bus. otherMothdForH5 routes each named H5 call to a handler that
 * either opens a native screen or replies through a completion handler held by jsApi. Results from
 * the opened screens come back through onActivityResult or onCloseEvent and are passed to the page
 * the same way. Fields such as groupinfo, topViewStr and the customer share fields are set by one
 * call and read by a later one, and onDestroy undoes the receiver and event bus registrations.
 */
package org.lanvavo.dingoa.crm;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirobex.ddjni.JniUtils;
import com.brirobex.map.activity.MapPoiActivity;
import com.brirobex.map.entity.MapPoi;
import com.brirobex.selectuser.entity.DdUser;
import com.brirobex.share.DdShareManager;
import com.lorvonor.GuideView;
import com.lorvonor.HighlightRect;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.activity.GroupHomePageActivity;
import org.lanvavo.dingoa.activity.HomePageActivity;
import org.lanvavo.dingoa.activity.VerifyPersionActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.entity.ChatMsgInfo;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.OneUser;
import org.lanvavo.dingoa.entity.Position;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.fragment.LianxirenFragment2;
import org.lanvavo.dingoa.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.lanvavo.dingoa.view.SharePopWindowView;

import xtom.frame.util.LogUtil;
import xtom.frame.util.ToastUtil;

public class CRMActivity extends CommonWebActivity {


    /**
     * Set by h5RightShow from the popup's "type" argument and read when a menu item is clicked, so
     * a click always reports the most recently shown popup.
     */
    private String topViewStr;
    /**
     * Latest stored position, refreshed from getPosition whenever a location broadcast succeeds or
     * fails.
     */
    private Position position;
    /**
     * True after a failed location broadcast and false after a successful one.
     */
    private boolean mloc_fail = false;
    private boolean regetloc = false;
    private BroadcastReceiver mReceiver1;
    /**
     * entry, type and category come from the launch intent in getExras; type picks the page path
     * in fullCRMUrl and category is passed to every H5UrlFactory call.
     */
    private String entry;
    private String type;
    private String category;
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult; each
     * result code is handled by its own branch there.
     */
    private final int REQUEST_ADD_SHARE = 200;
    private final int REQUEST_IMPORT = 300;
    public static final String COMPANY = "company";
    public static final String PERSON = "person";
    private final int REQUEST_CUSTOMER = 215;
    /**
     * Request code for the map point picker opened by h5GetLocationInfo; its result is sent to the
     * page through getLocationDone.
     */
    private final int CODE_LOCATION = 216;
    private final int REQUEST_OCRCARD = 217;
    /**
     * Share links taken from the last h5ShareAction call: shareUrl is used by the platform share
     * buttons and shareUrlDing goes into in-app chat messages.
     */
    private String shareUrl;
    private String shareUrlDing;
    private SharePopWindowView mShareMenu;
    /**
     * Customer fields captured by showInviteMenu and read later by the share menu listener and
     * send_chat, so they hold whatever the most recent share call sent.
     */
    private String customeruid;
    private String customerName;
    private String customerMobile;
    private String companyId;
    /**
     * Filled from the "userid" extra in getExras, but showInviteMenu overwrites it with the share
     * call's "user_id".
     */
    private String userId;
    private String customerAvatar;
    /**
     * Loaded the first time h5GetDefaultInfo finds it null with a non-empty userId, then reused by
     * later calls.
     */
    private OneUser userinfo;
    /**
     * Guide overlay shown by h5ListItemPosition; onKeyBack dismisses it first when it is showing.
     */
    private com.lorvonor.GuideViewHelper guideViewHelper;
    /**
     * Read from the "list_type" extra with a default of 1 and sent to the page as list_type; a
     * value of 0 also forces department_next to 0.
     */
    private int listType;

    /**
     * Unlike startAction, this adds FLAG_ACTIVITY_NEW_TASK so it can start from a non-Activity
     * context. It puts no scan_data, list_type, count_before or userid extras, so the screen falls
     * back to list type 1, count_before 1 and a null userId. type must be non-null because equals
     * is called on it.
     */
    public static void startActionFromservie(Context context, Group groupinfo, String title, String entry, String type, String category, String customerid) {
        Intent intent = new Intent(context, CRMActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("title", title);
        intent.putExtra("entry", entry);
        intent.putExtra("type", type);
        // Type "3" is the customer details page in fullCRMUrl, which this marks with the web_intop
        // extra.
        if (type.equals("3")) {
            intent.putExtra("web_intop", true);
        }
        intent.putExtra("customerid", customerid);
        intent.putExtra("category", category);
        intent.putExtra("has_bottom_line", false);
        // A "search" entry adds a native search bar whose results page is the addsearchpage of the
        // same category, shown first.
        if (entry != null && entry.equals("search")) {
            intent.putExtra("has_search_view", true);
            intent.putExtra("search_url", H5UrlFactory.getH5CRMFullHttpUrl(category, "addsearchpage/"));
            intent.putExtra("search_hint", "搜索手机号/名字");
            intent.putExtra("search_web_show_first", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The shorter overloads all delegate to the full form, filling empty entry, customerid,
     * scanData and userid, list type 1 and count_before 1 where they take no such argument.
     */
    public static void startAction(Context context, Group groupinfo, String title, String type, String category, int listType, String userid) {
        startAction(context, groupinfo, title, "", type, category, "", "", listType, userid, 1);
    }

    public static void startAction(Context context, Group groupinfo, String title, String entry, String type, String category, String customerid) {
        startAction(context, groupinfo, title, entry, type, category, customerid, "", 1, "", 1);
    }

    public static void startAction(Context context, Group groupinfo, String title, String entry, String type, String category) {
        startAction(context, groupinfo, title, entry, type, category, "", "", 1, "", 1);
    }

    public static void startAction(Context context, Group groupinfo, String title, String entry, String type, String category, int count_before) {
        startAction(context, groupinfo, title, entry, type, category, "", "", 1, "", count_before);
    }

    public static void startAction(Context context, Group groupinfo, String title, String entry, String type, String category, String customerid, String scanData, int count_before) {
        startAction(context, groupinfo, title, entry, type, category, customerid, scanData, 1, "", count_before);
    }

    /**
     * Full starter. count_before becomes the close parameter of the manual-add page and is
     * incremented before being passed to the add-customer screens this one opens. No new-task flag
     * is added here, so callers pass an Activity context.
     */
    public static void startAction(Context context, Group groupinfo, String title, String entry, String type, String category, String customerid, String scanData, int list_type, String userid, int count_before) {
        Intent intent = new Intent(context, CRMActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("title", title);
        intent.putExtra("entry", entry);
        intent.putExtra("customerid", customerid);
        intent.putExtra("userid", userid);
        intent.putExtra("type", type);
        intent.putExtra("category", category);
        intent.putExtra("has_bottom_line", false);
        if (entry != null && entry.equals("search")) {
            intent.putExtra("has_search_view", true);
            intent.putExtra("search_url", H5UrlFactory.getH5CRMFullHttpUrl(category, "addsearchpage/"));
            intent.putExtra("search_hint", "搜索手机号/名字");
            intent.putExtra("search_web_show_first", true);
        }
        intent.putExtra("scan_data", scanData);
        intent.putExtra("list_type", list_type);
        intent.putExtra("count_before", count_before);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // fullCRMUrl reads type, entry and category, so those fields must already hold the
        // intent's values when it runs.
        super.onCreate(savedInstanceState);
        uploadFileCategory = "15";
        // The receiver is registered before the location request so the broadcast that answers
        // getLocationAttendance is not missed.
        registerReloadRecevier();
        getLocationAttendance();
        fullCRMUrl();
        // Needed for onCloseEvent to receive SimpleUser events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }


    /**
     * Marks the failure but still refreshes position, so callers see the latest stored value
     * either way.
     */
    private void locfailed() {
        mloc_fail = true;
        position = getPosition();
    }

    /**
     * Listens for the app's location broadcast and for Wi-Fi state and network changes, but
     * handleEvent acts only on the location action. The receiver is registered on the activity and
     * must be unregistered in onDestroy.
     */
    private void registerReloadRecevier() {
        IntentFilter filter1 = new IntentFilter("org.lanvavo.dingoa.location");
        filter1.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter1.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        registerReceiver(mReceiver1, filter1);

    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingoa.location".equals(action)) {
            // The "success" extra defaults to false, so a location broadcast without it is treated
            // as a failure and shows the toast.
            if (intent.getBooleanExtra("success", false)) {
                locsuccess();
            } else {
                locfailed();
                ToastUtil.showToastRes(mappContext, R.string.disable_location);
            }
        }
    }

    /**
     * Ignores the url argument and asks the page to reload itself through its h5ReloadUrl handler.
     */
    @Override
    protected void reloadUrl(String url) {
        webView.callHandler("h5ReloadUrl", new Object[]{}, null);
    }

    /**
     * Also ignores url: it closes this screen with no animation and starts a fresh one with the
     * same group, title, entry, type, category and customer id. The 7-argument starter is used, so
     * scan_data, list_type and count_before go back to their defaults.
     */
    protected void openOtherUrl(String url) {
        finish();
        overridePendingTransition(R.anim.none, R.anim.none);
        CRMActivity.startAction(this, groupinfo, titlestr, entry, type, category, getIntent().getStringExtra("customerid"));
        leftInRightOut();
    }

    /**
     * regetloc is set just before the test, so the permission branch is taken. Without fine
     * location permission it asks with request code 103, which onRequestPermissionsResult answers;
     * otherwise the application is asked for a fix now. Either path ends in the location broadcast
     * that handleEvent reads.
     */
    private void getLocationAttendance() {
        regetloc = true;
        if (regetloc) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 103);
            } else {
                getApplicationContext().nowgetlocation();
            }
        } else {
            position = getPosition();
            String lng = position.getLng();
            String lat = position.getLat();
            if (lng.startsWith("0")) {
                locfailed();
            } else {
                locsuccess();
            }
        }
    }

    private void locsuccess() {
        mloc_fail = false;
        position = getPosition();
    }

    /**
     * Maps the type code to a CRM page path, then builds the full address for the current category
     * and loads it. A null or empty type returns at once; an unknown type leaves urlpart empty, so
     * nothing loads and url keeps its earlier value. Example: type "1", count_before 2, entry
     * "scan" gives "manualadd?close=2&type=scan", while type "3" with customer id 42 gives
     * "customerdetails/42/fromapp".
     */
    private void fullCRMUrl() {
        if (isNull(type)) return;
        String urlpart = "";
        String paramsPart = "";
        switch (type) {
            case "1":
                paramsPart = "?close=" + getIntent().getIntExtra("count_before", 1);
                if (entry != null && entry.equals("scan")) {
                    // paramsPart was just given a "?", so this always joins with "&".
                    paramsPart += (paramsPart.contains("?") ? "&" : "?") + "type=scan";
                }
                urlpart = "manualadd" + paramsPart;
                break;
            case "2":
                urlpart = "customerlist";
                break;
            case "3":
                urlpart = "customerdetails/" + getIntent().getStringExtra("customerid") + "/fromapp";
                break;
            case "4":
                urlpart = "statisticsleader/date";
                break;
            case "5":
                urlpart = "statisticsleader/month";
                break;
            case "6":
                urlpart = "statistics";
                break;
            case "7":
                urlpart = "statistics";
                break;
            case "8":
                urlpart = "customerlist";
                break;
            case "9":
                // Type "9" uses the same customerid extra as type "3", placed after a fixed
                // "writefollow/3/" prefix.
                urlpart = "writefollow/3/" + getIntent().getStringExtra("customerid");
                break;
        }
        if (!isNull(urlpart)) {
            url = H5UrlFactory.getH5CRMFullHttpUrl(category, urlpart);
            loadUrl(url);
        }
        // Logs the address even when nothing was loaded, so the log may show an older value.
        LogUtil.logDebug("CRMurl", url);
    }

    @Override
    protected void getExras() {
        // The parent reads its own extras first; this then fills the CRM fields that fullCRMUrl
        // and the H5 handlers depend on.
        super.getExras();
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        entry = getIntent().getStringExtra("entry");
        type = getIntent().getStringExtra("type");
        category = getIntent().getStringExtra("category");
        // Defaults to 1 when the extra is absent, matching the starters that pass no list type.
        listType = getIntent().getIntExtra("list_type", 1);
        userId = getIntent().getStringExtra("userid");
    }

    @Override
    public void otherMothdForH5(String method, JSONObject args) {
        // The parent handles its own method names first; names not matched below are left to the
        // parent only.
        super.otherMothdForH5(method, args);
        if ("h5SetTitleName".equals(method)) {
            h5SetTitleName(args);
        } else if ("showMenuList".equals(method)) {
            h5RightShow(args);
        } else if ("h5GetUserList".equals(method)) {
            h5GetUserList(args);
        } else if ("h5ConnectCustomer".equals(method)) {
            h5ConnectCustomer(args);
        } else if ("h5AddFriend".equals(method)) {
            h5AddFriend(args);
        } else if ("h5GetLocationInfo".equals(method)) {
            h5GetLocationInfo(args);
        } else if ("h5ShareAction".equals(method)) {
            showInviteMenu(args);
        } else if ("h5SendMsgToApp".equals(method)) {
            h5SendMsgToApp(args);
        } else if ("h5GetCustomerInfo".equals(method)) {
            h5GetCustomerInfo(args);
        } else if ("h5ListItemPosition".equals(method)) {
            h5ListItemPosition(args);
        } else if ("h5AddCustomer".equals(method)) {
            // The add-customer screen gets count_before plus one, plus the page's from_search
            // value; for example count_before 1 with from_search 1 gives 3.
            AddCustomerChooseActivity.startAction(CRMActivity.this, groupinfo, category, getIntent().getIntExtra("count_before", 1) + 1 + getJsonInt(args, "from_search"));
        } else if ("h5GotoHomePage".equals(method)) {
            h5GotoHomePage(args);
        } else if ("h5SendCustomerData".equals(method)) {
            h5SendCustomerData(args);
        } else if ("h5CustomerFollowEnd".equals(method)) {
            h5CustomerFollowEnd(args);
        } else if ("h5NetReqParamsEncrypt".equals(method)) {
            h5NetReqParamsEncrypt(args);
        }
    }


    /**
     * The "args" member is itself JSON text; it is parsed and flattened into a string map of form
     * fields. A parse failure skips the whole call, so no screen opens. The department chooser
     * gets a one-item list holding the current groupinfo and count_before plus one.
     */
    private void h5SendCustomerData(JSONObject args) {
        if (args.has("args")) {
            try {
                HashMap<String, String> fields = new HashMap<>();
                JSONObject argsObj = new JSONObject(args.getString("args"));
                Iterator<String> keys = argsObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    fields.put(key, argsObj.getString(key));
                }

                ArrayList<Group> groups = new ArrayList<>();
                groups.add(groupinfo);
                AddCustomerChooseDepartmentActivity.startAction(mContext, "add_customer", fields, groups, getIntent().getIntExtra("count_before", 1) + 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The local type shadows the field, which is why the "3" branch uses this.type. "0" opens a
     * user home page, "1" and "2" open the group home page with type 2 and type 1, "3" opens the
     * member chooser, and any other value does nothing.
     */
    private void h5GotoHomePage(JSONObject args) {
        String type = getJsonString(args, "type");
        String uidOrGid = getJsonString(args, "id");
        if ("0".equals(type)) {
            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useridstr", uidOrGid);
            startActivity(intent);
        } else if ("1".equals(type)) {
            Intent intent = new Intent(mContext, GroupHomePageActivity.class);
            intent.putExtra("groupidstr", uidOrGid);
            intent.putExtra("type", 2);
            mContext.startActivity(intent);
        } else if ("2".equals(type)) {
            Intent intent = new Intent(mContext, GroupHomePageActivity.class);
            intent.putExtra("groupidstr", uidOrGid);
            intent.putExtra("type", 1);
            mContext.startActivity(intent);
        } else if ("3".equals(type)) {
            CRMChooseSomeoneActivity.startAction(mContext, groupinfo, this.type, category, 0);
        }
    }

    /**
     * Passes the page's type to local listeners of the first-page guide action; nothing is sent
     * back to the page.
     */
    private void h5CustomerFollowEnd(JSONObject args) {
        String type = getJsonString(args, "type");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingoa.firstpage.showguide").putExtra("type", type));
    }

    @Override
    protected boolean onKeyBack() {
        boolean needReturn = false;
        // A showing guide overlay consumes the back press, so it is dismissed and true is returned
        // without reaching the parent.
        if (guideViewHelper != null && guideViewHelper.isShowing()) {
            guideViewHelper.dismiss();
            needReturn = true;
        } else {
            needReturn = super.onKeyBack();
        }
        return needReturn;
    }

    /**
     * Turns a list item rectangle sent by the page in dp into screen pixels for a highlight. Only
     * top is shifted by the WebView's on-screen y, because page coordinates are relative to the
     * WebView; left is not shifted by x. Example: WebView at y 200px, top 50dp at density 2 gives
     * a highlight top of 300px.
     */
    private void h5ListItemPosition(JSONObject args) {
        String type = getJsonString(args, "type");
        int top = getJsonInt(args, "top");
        int left = getJsonInt(args, "left");
        int width = getJsonInt(args, "width");
        int height = getJsonInt(args, "height");
        int[] coordinate = new int[2];
        webView.getLocationOnScreen(coordinate);
        HighlightRect _target = new HighlightRect();
        _target.height = (BaseUtil.dip2px(CRMActivity.this, height));
        _target.width = BaseUtil.dip2px(CRMActivity.this, width);
        _target.left = BaseUtil.dip2px(CRMActivity.this, left);
        _target.top = coordinate[1] + BaseUtil.dip2px(CRMActivity.this, top);
        _target.radiusX = 5;
        _target.radiusY = 5;
        // The overlay is shown only while the shared guideType is non-zero, and a tap resets it to
        // 0 so the same guide is not shown again.
        if (LianxirenFragment2.guideType != 0) {
            // The decor view is passed only so the inflated layout gets its layout params;
            // attachToRoot is false so the overlay adds it itself.
            View componentView = LayoutInflater.from(CRMActivity.this).inflate(R.layout.guide_mode_layout, (ViewGroup) getWindow().getDecorView(), false);
            int drawableResourceId = R.drawable.guide_crm_list_customer_end;
            ((ImageView) componentView.findViewById(R.id.img)).setImageResource(drawableResourceId);
            guideViewHelper = new com.lorvonor.GuideViewHelper(CRMActivity.this)
                    .addHighlight(_target, new com.lorvonor.decor.AboveDecoration(componentView, 10))
                    .setShape(com.lorvonor.Shape.Rectangle)
                    .setDismissOnTouch().setOnGuideListener(new GuideView.OnGuideListener() {
                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void areaClick(boolean isClick) {
                            //是否点击区域
                            LianxirenFragment2.guideType = 0;
                        }
                    });
            guideViewHelper.show();
        }
    }

    /**
     * "phone" opens the contact picker for REQUEST_CUSTOMER and the answer comes back through
     * onActivityResult. "scan" parses the scan_data extra given at launch and needs a result_list
     * whose first entry has code 0; otherwise a toast is shown. When parsing throws, the exception
     * is only printed and the page's callback gets no reply.
     */
    private void h5GetCustomerInfo(JSONObject args) {
        String type = getJsonString(args, "type");
        if (type.equals("phone")) {
            org.lanvavo.dingoa.crm.AddPhoneToCustomerActivity.startActionForResult(this, 0, groupinfo, category, REQUEST_CUSTOMER);
        } else if (type.equals("scan")) {
            String scan_data = getIntent().getStringExtra("scan_data");
            JSONObject scanJson = null;
            try {
                scanJson = new JSONObject(scan_data);
                if (!scanJson.has("result_list")) {
                    ToastUtil.showLongToast(mContext, "名片识别失败");
                } else {
                    if (scanJson.getJSONArray("result_list").getJSONObject(0).getInt("code") == 0) {
                        JSONArray data = scanJson.getJSONArray("result_list").getJSONObject(0).getJSONArray("data");
                        sendCustomerInfoToWeb(data);
                    } else {
                        ToastUtil.showLongToast(mContext, "名片识别失败");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Type "1" asks local listeners to reload the given url and type "2" asks follow-up listeners
     * to refresh; any other type sends nothing.
     */
    private void h5SendMsgToApp(JSONObject args) {
        String type = getJsonString(args, "type");
        String url = getJsonString(args, "url");
        if ("1".equals(type)) {
            LocalBroadcastManager.getInstance(CRMActivity.this).sendBroadcast(new Intent("org.lanvavo.dingoa.approve.h5.reload").putExtra("reloadurl", url));
        } else if ("2".equals(type)) {
            LocalBroadcastManager.getInstance(CRMActivity.this).sendBroadcast(new Intent("org.lanvavo.dingoa.crm.followup.fresh"));
        }
    }

    /**
     * Signs a request for the page. A 16-character nonce and a seconds timestamp are added, all
     * keys are sorted by TreeMap, non-empty values are joined as key=value with "&", and the
     * joined text is hashed by the native helper. The lower-cased hash is stored as "sign" in the
     * same object, and that object is returned through the pending callback.
     */
    private void h5NetReqParamsEncrypt(JSONObject json) {
        if (json == null) return;
        LogUtil.logDebug("encryptstart", json.toString());
        String linkStr = "";

        String nonce = BaseUtil.getRandomString(16);
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Cutting the millisecond count to its first 10 digits gives whole seconds for any
        // 13-digit value.
        if (timestamp.length() > 10) {
            timestamp = timestamp.substring(0, 10);
        }

        try {
            json.put("nonce", nonce);
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Iterator<String> iterator = json.keys();
        SortedMap<String, String> params = new TreeMap<>();
        while (iterator.hasNext()) {
            // The key iterator includes nonce and timestamp, since they were added above, so both
            // are part of the signed text.
            CharSequence charSequence = iterator.next();
            String value = json.optString(charSequence.toString());
            params.put(charSequence.toString(), value);
        }
        // Example: {b:"2", a:"1", c:""} plus nonce and timestamp gives
        // "a=1&b=2&nonce=...&timestamp=..."; c is dropped because its value is empty.
        for (Map.Entry<String, String> stringEntry : params.entrySet()) {
            if (!isNull(stringEntry.getValue())) {
                linkStr = linkStr + "&" + stringEntry.getKey() + "=" + stringEntry.getValue();
            }
        }
        // Removes the "&" that the loop puts before the first pair.
        linkStr = linkStr.substring(1);
        LogUtil.logDebug("encryptfinish", linkStr);
        JniUtils jni = JniUtils.getInstance(CRMActivity.this);
        String md5String = jni.getJniMd5String(linkStr);
        md5String = md5String.toLowerCase();
        try {
            json.put("sign", md5String);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsApi holds the handler of the page's pending call; when it is null the signed object is
        // dropped.
        wendu.dsbridge.CompletionHandler callback = jsApi.getCompleteHandler_h5NetReqParamsEncrypt();
        if (callback != null) {
            callback.complete(json.toString());
        }
    }

    /**
     * isOpen "1" opens the map picker, whose choice returns through onActivityResult as
     * CODE_LOCATION. Any other value, including a missing one, replies at once with the stored
     * position, or with empty fields when there is none. The local position shadows the field.
     */
    private void h5GetLocationInfo(JSONObject args) {
        String isOpen = getJsonString(args, "isOpen");//0:是否开启选标功能
        JSONObject locationObj;
        if (!isNull(isOpen)) {
            if (isOpen.equals("1")) {
                locationObj = getJSONObject(args, "selectedLocation");
                Intent intent = new Intent(CRMActivity.this, MapPoiActivity.class);
                intent.putExtra("rightstr", "确定");
                intent.putExtra("titlestr", "位置");
                intent.putExtra("has_search", false);
                startActivityForResult(intent, CODE_LOCATION);
            } else {
                Position position = getPosition();
                if (position == null) {
                    getLocationDone("", "", "", "");
                } else {
                    getLocationDone(position.getLocationName(), position.getDistrict(), position.getLat(), position.getLng());
                }
            }
        } else {
            Position position = getPosition();
            if (position == null) {
                getLocationDone("", "", "", "");
            } else {
                getLocationDone(position.getLocationName(), position.getDistrict(), position.getLat(), position.getLng());
            }
        }
    }

    /**
     * selectedLocation is sent as a JSON string, not a nested object, and the address goes under
     * "location". When either coordinate is empty or exactly "0" it is sent as an empty string
     * instead; for example lat "0" gives selectedLocation "".
     */
    private void getLocationDone(String locationName, String address, String lat, String lng) {
        JSONObject res;
        JSONObject locationObj;
        try {
            locationObj = new JSONObject();
            locationObj.put("name", locationName);
            locationObj.put("location", address);
            locationObj.put("latitude", lat);
            locationObj.put("longitude", lng);
            res = new JSONObject();
            if (isNull(lng) || isNull(lat) || lng.equals("0") || lat.equals("0")) {
                res.put("selectedLocation", "");
            } else {
                res.put("selectedLocation", locationObj.toString());
            }
            wendu.dsbridge.CompletionHandler dsCallback = jsApi.getCompleteHandler_h5GetLocationInfo();
            if (dsCallback != null) {
                dsCallback.complete(res.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty type or "add" opens the friend verification screen for the uid in "extra". "invite"
     * texts the phone number a message built from two string resources and the user's nickname.
     * "import" and "share" open the add-customer screen in modes 1 and 2, and their results return
     * under REQUEST_IMPORT and REQUEST_ADD_SHARE.
     */
    private void h5AddFriend(JSONObject args) {
        String uid = getJsonString(args, "extra");
        String type = getJsonString(args, "type");
        if (isNull(type) || (type.equals("add"))) {
            Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
            intent.putExtra("bgroup", false);
            intent.putExtra("uid", uid);
            intent.putExtra("origin", 7);
            startActivity(intent);
        } else if (type.equals("invite")) {
            String phone = getJsonString(args, "phone");
            String shareApp = String.format(getResources().getString(R.string.share_invite_tile), getUser_2().getNickname());
            shareApp = shareApp + getResources().getString(R.string.share_invite_content);
            BaseUtil.sendMsg(mContext, phone, shareApp);
        } else if (type.equals("import")) {
            String customer_id = getJsonString(args, "customer_id");
            String entrance = getJsonString(args, "entrance");
            AddCustomerActivity.startActionForesult(CRMActivity.this, category, groupinfo, customer_id, entrance, 1, REQUEST_IMPORT);
            if (entranceType.equals("1"))
                bottomIn();
        } else if (type.equals("share")) {

            String customer_id = getJsonString(args, "customer_id");

            AddCustomerActivity.startActionForesult(CRMActivity.this, category, groupinfo, customer_id, entranceType, 2, REQUEST_ADD_SHARE);
        }
    }

    /**
     * The local user row is used only for its nickname; chat opens with an empty name when the id
     * is not found. The "call" branch goes through gotocall, which does nothing in this class, and
     * other types do nothing.
     */
    private void h5ConnectCustomer(JSONObject args) {
        String type = getJsonString(args, "type");
        String user_id = getJsonString(args, "extra");
        PersionDBClient util = PersionDBClient.get(getApplicationContext());
        SimpleUser user = util.getuserbyuid(user_id);
        switch (type) {
            case "chat":
                DingdingApplication.startPrivateChat(mContext, user_id, user != null ? user.getNickname() : "");
                break;
            case "call":
                gotocall(user_id, "3", user);
                break;
        }
    }


    /**
     * Builds the user's company and department context for the page and returns it as {"data":
     * ...}. The role in the company decides the company flags, and the joined departments of the
     * company are narrowed to those with no joined direct child. Departments the user leads then
     * decide the leader flag, and the type and list type pick which department and paging flags
     * are sent. If a JSONException occurs midway, the fields filled so far are still sent.
     */
    @Override
    protected void h5GetDefaultInfo(JSONObject args) {
        JSONObject dataObj = new JSONObject();
        Group myGroup = null;
        int noteType = 0;
        int isCreater = 0;
        try {
            myGroup = GroupListDBClient.get(this).select(groupinfo.getRealCompany_id(), getUser_2().getId());
            if (myGroup != null) {
                AllUserDBClient allUserClient = AllUserDBClient.get(this, getUser_2().getId());
                String role = allUserClient.getRole(getUser_2().getId(), myGroup.getGroup_id());
                // Role mapping: "admin" gives group_is_leader "1" and group_is_creater "1",
                // "leader" gives "1" and "0", any other role gives "0" and "0". With no local
                // company row both stay "0".
                if ("admin".equals(role)) {
                    noteType = 2;
                    isCreater = 0;
                } else if ("leader".equals(role)) {
                    noteType = 0;
                    isCreater = 1;
                } else {
                    noteType = 0;
                    isCreater = 0;
                }
            }
            dataObj.put("user_id", getUser_2().getId());
            dataObj.put("user_name", getUser_2().getNickname());
            dataObj.put("group_id", myGroup != null ? myGroup.getGroup_id() : "");
            dataObj.put("group_name", myGroup != null ? myGroup.getShort_nameOrNick_name() : "");
            dataObj.put("group_is_leader", myGroup != null ? (noteType == 0 && isCreater == 0) ? "0" : "1" : "0");
            dataObj.put("group_is_creater", myGroup != null ? noteType == 2 ? "1" : "0" : "0");
            dataObj.put("version", getVersionString());
            dataObj.put("list_type", listType);

            ArrayList<Group> realDepartmentsFromAllGroups = getRealDepartmentFromAllGroups();
            boolean categoryMulti = false;
            //是否是多部门
            ArrayList<Group> rootDepartList = new ArrayList<>();
            //是否是部门负责人
            ArrayList<Group> leaderGroups = new ArrayList<>();

            // The list starts as every joined department. For each department its direct parent is
            // removed when present, so what remains are departments with no joined direct child;
            // for example joined A and its child B leave only B. The loop breaks right after
            // remove, so the list is never changed during its own iteration.
            rootDepartList.addAll(realDepartmentsFromAllGroups);
            for (Group g : realDepartmentsFromAllGroups) {
                for (Group g1 : rootDepartList) {
                    if (g.getParent_id().equals(g1.getGroup_id())) {
                        rootDepartList.remove(g1);
                        break;
                    }
                }
                // Updated on every pass, so only the value after the last department counts, and
                // the branch below may replace it.
                categoryMulti = rootDepartList.size() > 1;
                AllUserDBClient allUserDBClient = AllUserDBClient.get(mContext, getUser_2().getId());
                // Each joined department the user leads is collected; the leader check uses the
                // user's own id for both user arguments.
                if (allUserDBClient.isUserLeaderInGroup(getUser_2().getId(), getUser_2().getId(), g.getGroup_id())) {
                    leaderGroups.add(g);
                }
            }
            // For a group of type 1, multi is recounted as the number of remaining departments at
            // or under the current group, and the count replaces the earlier value. For example
            // two remaining departments both under groupinfo give count 2 and department_multi 1.
            if (groupinfo.getGroup_type() == 1) {
//                如果当前部门与回调的department_id部门是直接平级关系，就是多部门关系
                int count = 0;
                for (Group tempGroup : rootDepartList) {
                    if (isSubGroup(tempGroup, groupinfo)) {
                        count++;
                        if (count > 1) {
                            categoryMulti = true;
                            break;
                        }
                    }
                }
                categoryMulti = count > 1;
            }

//            group_id	String	当前公司ID  department_id、department_is_leader  member_id、member_name
//            department_id   String 回调准备的当前部门ID
//            group_name	String	当前公司的简称或名称
//            group_is_leader	String	0:否 1:是
//            group_is_creater	String	0:否 1:是
//            version	String	有就传，没有约等于没有
//            list_type  int传回去
//            department_multi   int   0:否 1:是   这个是当前部门是否是多部门
//            department_is_leader int  0:否 1:是
//            member_id  String
//            member_name  String
//            department_next int 0否 1是 是否下一页
            String department_id = getJsonString(args, "department_id");
            if (!isNull(department_id)) {
                // A department_id from H5 that has a local row replaces groupinfo for the rest of
                // this call and for later calls, because the field itself is reassigned.
                Group department = GroupListDBClient.get(mContext).select(department_id, getUser_2().getId());
                if (department != null) groupinfo = department;
            }
            boolean isMyLeader = false;
            // The user counts as leader when any led department is the current group, above it, or
            // below it.
            for (Group g : leaderGroups) {
                if (isSubGroup(groupinfo, g) || isSubGroup(g, groupinfo)) {
                    isMyLeader = true;
                    break;
                }
            }
            // For type "1" the department sent is the only remaining one when not multi; the loop
            // keeps the last element, which with one element is that one, and an empty list or
            // multi sends empty strings.
            if ("1".equals(type)) {
                Group selfDepartment = null;
                if (!categoryMulti) {
                    for (Group g : rootDepartList) {
                        selfDepartment = g;
                    }
                }
                dataObj.put("department_id", selfDepartment != null ? selfDepartment.getGroup_id() : "");
                dataObj.put("department_name", selfDepartment != null ? selfDepartment.getNickname() : "");
                dataObj.put("department_is_leader", isMyLeader ? "1" : "0");
            } else {
                // For a group of type 2, leading any department is enough to set the leader flag.
                isMyLeader = groupinfo.getGroup_type() == 2 && !leaderGroups.isEmpty() ? true : isMyLeader;
                dataObj.put("department_is_leader", isMyLeader ? "1" : "0");
                dataObj.put("department_id", groupinfo != null && groupinfo.getGroup_type() == 1 ? groupinfo.getGroup_id() : "");
                dataObj.put("department_name", groupinfo != null && groupinfo.getGroup_type() == 1 ? groupinfo.getNickname() : "");
            }
            // A company-level leader or creator never gets department_multi, whatever the counts
            // said.
            categoryMulti = "1".equals(dataObj.getString("group_is_leader")) ? false : categoryMulti;
            dataObj.put("department_multi", categoryMulti ? 1 : 0);
            // Loaded once and then reused, so later calls keep the first member even if userId
            // changes.
            if (userinfo == null && !isNull(userId)) {
                userinfo = AllUserDBClient.get(mContext, getUser_2().getId()).getOnesUer(getUser_2().getId(), userId);
            }
            dataObj.put("member_id", userinfo != null ? userinfo.getUid() : "");
            dataObj.put("member_name", userinfo != null ? userinfo.getNickname() : "");
            // 0 when listType is 0; otherwise 1 when multi, a company-level leader or a department
            // leader applies. Example: listType 1, group_is_leader "0", department_is_leader "1"
            // gives 1.
            dataObj.put("department_next", listType == 0 ? 0 : (categoryMulti || "1".equals(dataObj.getString("group_is_leader")) || "1".equals(dataObj.getString("department_is_leader"))) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = resultObj.toString();
        // The reply goes to the page's pending default-info call; a null handler drops it.
        wendu.dsbridge.CompletionHandler dsCallback = jsApi.getCompleteHandler_h5GetDefaultInfo();
        if (dsCallback != null) {
            dsCallback.complete(result);
        }
    }

    //        是不是子部门（逐级向上查找上级部门）
    private boolean isSubGroup(Group child, Group group) {
        // Walks up the parent chain through the local group table, one level per call. It is true
        // when child is group or has group as direct parent. It is false when a parent id is empty
        // or "0", or a parent row is missing, so a top-level group with parent "0" is never a
        // match, even of itself. Example: C under B under A, isSubGroup(C, A) loads B, whose
        // parent is A, and returns true.
        if (child == null || isNull(child.getParent_id()) || child.getParent_id().equals("0")) {
            return false;
        } else if (child.getParent_id().equals(group.getGroup_id()) || child.getGroup_id().equals(group.getGroup_id())) {
            return true;
        } else {
            child = GroupListDBClient.get(mContext).select(child.getParent_id(), getUser_2().getId());
            return isSubGroup(child, group);
        }
    }

    /**
     * "phone" opens the contact picker in mode 0 and records an analytics event; "dingding" opens
     * it in mode 1; other types do nothing.
     */
    private void h5GetUserList(JSONObject args) {
        String type = getJsonString(args, "type");
        if (type.equals("phone")) {
            BaseUtil.setUmengEvent(mappContext, "490_add_customer", "entry", "phone_address_book");
            org.lanvavo.dingoa.crm.AddPhoneToCustomerActivity.startAction(this, 0, groupinfo, category);
        } else if (type.equals("dingding")) {
            org.lanvavo.dingoa.crm.AddPhoneToCustomerActivity.startAction(this, 1, groupinfo, category);
        }
    }

    private void h5SetTitleName(JSONObject args) {
        // Any title is shown, but the bottom line is made visible only for one exact title string
        // and is never hidden again here.
        if (args.has("title")) {
            String name = getJsonString(args, "title");
            title.setText(name);
            if (getJsonString(args, "title").equals("考勤记录")) {
                findViewById(R.id.title_bottom_line).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Recreated on each showMenuList call; item clicks dismiss the current one.
     */
    private PopupWindow mWindow;

    /**
     * Builds a popup menu from the items array, each item giving txt, color and redpoint. The list
     * stays hidden when there are no items. The anchor comes from type: "right_icon_1" and
     * "right_icon_2" pick the two right buttons, offset 10dp left and 15dp up, and any other type
     * builds the menu without showing it.
     */
    private void h5RightShow(JSONObject args) {
        mWindow = new PopupWindow(mContext);
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(true);
        ViewGroup menuView = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.options_new, null);
        mWindow.setContentView(menuView);
        LinearLayout layout = (LinearLayout) menuView.findViewById(
                R.id.option_layout);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.
                LayoutParams.WRAP_CONTENT);
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
        JSONArray items = getJSONArray(args, "items");
        if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    layout.setVisibility(View.VISIBLE);
                    layout.addView(getMenuView(getJsonString(items.getJSONObject(i), "txt"), getJsonString(items.getJSONObject(i), "color"), getJsonString(items.getJSONObject(i), "redpoint")), p);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        topViewStr = getJsonString(args, "type");
        if ("right_icon_1".equals(topViewStr)) {
            mWindow.showAsDropDown(imgbtn_right1, 0 - BaseUtil.dip2px(mappContext, 10f), 0 - BaseUtil.dip2px(mappContext, 15f));
        } else if ("right_icon_2".equals(topViewStr)) {
            mWindow.showAsDropDown(imgbtn_right2, 0 - BaseUtil.dip2px(mappContext, 10f), 0 - BaseUtil.dip2px(mappContext, 15f));
        }
    }

    /**
     * A redpoint value that is empty or "0" gives a plain centered TextView, "1" gives the
     * inflated red-point row, and any other value returns null. color must be a string
     * Color.parseColor accepts, and an empty color uses the gray resource.
     */
    private View getMenuView(String txt, String color, String isRed) {
        final TextView mView;
        View view = null;
        if (isNull(isRed) || isRed.equals("0")) {
            mView = new TextView(CRMActivity.this);
            mView.setText(txt);
            mView.setBackground(getResources().getDrawable(R.drawable.item_press_bg4));
            mView.setTextColor(isNull(color) ? getResources().getColor(R.color.gray33) : Color.parseColor(color));
            mView.setTextSize(16f);
            mView.setMinWidth(BaseUtil.dip2px(mappContext, 100f));
            mView.setGravity(Gravity.CENTER);
            mView.setPadding(BaseUtil.dip2px(mappContext, 15f), BaseUtil.dip2px(mappContext, 10f), BaseUtil.dip2px(mappContext, 15f), BaseUtil.dip2px(mappContext, 10f));
            view = mView;
            mView.setOnClickListener(new View.OnClickListener() {
                // Sends the clicked text and the popup type stored in topViewStr back to the page
                // as menuItemClick, then closes the popup.
                public void onClick(View arg0) {
                    String txt = ((TextView) arg0).getText().toString();
                    JSONObject args = new JSONObject();
                    try {
                        args.put("txt", txt);
                        args.put("type", topViewStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.callHandler("menuItemClick", new Object[]{args.toString()}, null);
                    if (mWindow != null) {
                        if (mWindow.isShowing()) {
                            mWindow.dismiss();
                        }
                    }
                }
            });
        } else if (isRed.equals("1")) {
            view = LayoutInflater.from(mappContext).inflate(R.layout.layout_red_point_menu_item, null);
            view.setBackground(getResources().getDrawable(R.drawable.item_press_bg4));
            mView = (TextView) view.findViewById(R.id.text);
            mView.setText(txt);
            mView.setTextColor(isNull(color) ? getResources().getColor(R.color.gray33) : Color.parseColor(color));
            mView.setTextSize(16f);
            mView.setPadding(0, BaseUtil.dip2px(mappContext, 10f), 0, BaseUtil.dip2px(mappContext, 10f));
            // The listener sits on the whole row, so it reads the text from the inner TextView
            // rather than from the clicked view.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    String txt = mView.getText().toString();
                    JSONObject args = new JSONObject();
                    try {
                        args.put("txt", txt);
                        args.put("type", topViewStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.callHandler("menuItemClick", new Object[]{args.toString()}, null);
                    if (mWindow != null) {
                        if (mWindow.isShowing()) {
                            mWindow.dismiss();
                        }
                    }
                }
            });
        }

        return view;
    }

    protected void gotocall(String phonenumstr, String hasphone, SimpleUser user) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens send nothing back to the page.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_LOCATION && resultCode == Activity.RESULT_OK) {
                // A chosen point of interest is preferred; otherwise the location, address and
                // saved coordinate string extras are used.
                if (data != null && data.hasExtra("selpoi")) {
                    MapPoi poi = data.getParcelableExtra("selpoi");
                    getLocationDone(poi.getName(), poi.getAddress(), String.valueOf(poi.getLatitude()), String.valueOf(poi.getLongitude()));
                } else {
                    getLocationDone(data.getStringExtra("location"), data.getStringExtra("address"), data.getStringExtra("save_lat"), data.getStringExtra("save_lng"));
                }
            }
            // Passes the share result's type, user_id and company_id to the page's
            // shareCustomerAdd handler.
            if (requestCode == REQUEST_ADD_SHARE && resultCode == Activity.RESULT_OK) {
                JSONObject args = new JSONObject();
                try {
                    args = args.put("type", data.getStringExtra("type"));
                    args = args.put("user_id", data.getStringExtra("user_id"));
                    args = args.put("company_id", data.getStringExtra("company_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.callHandler("shareCustomerAdd", new Object[]{args.toString()}, null);
            }
            if (requestCode == REQUEST_IMPORT && resultCode == RESULT_OK) {
                // The import screen can ask this screen to close with it through the "finish"
                // extra.
                if (data.getBooleanExtra("finish", false)) {
                    finish();
                }
            }
            // phone and e_mail extras hold JSON array text and become empty arrays when missing;
            // other fields become empty strings. The reply has the same shape as
            // sendCustomerInfoToWeb, so the page reads contact and scan results alike.
            if (requestCode == REQUEST_CUSTOMER && resultCode == RESULT_OK) {
                JSONObject res = new JSONObject();
                JSONObject resultObj = new JSONObject();
                try {
                    JSONArray phones = new JSONArray();
                    resultObj.put("phone", data.hasExtra("phone") ? new JSONArray(getDataString(data, "phone")) : phones);
                    JSONArray e_mail = new JSONArray();
                    resultObj.put("e_mail", data.hasExtra("e_mail") ? new JSONArray(getDataString(data, "e_mail")) : e_mail);
                    resultObj.put("name", getDataString(data, "name"));
                    resultObj.put("company", getDataString(data, "company"));
                    resultObj.put("job", getDataString(data, "job"));
                    resultObj.put("address", getDataString(data, "address"));
                    resultObj.put("birthday", getDataString(data, "birthday"));
                    resultObj.put("etc", getDataString(data, "etc"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    res.put("type", data.getStringExtra("type"));
                    res.put("info", resultObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                wendu.dsbridge.CompletionHandler dsCallback = jsApi.getCompleteHandler_h5GetCustomerInfo();
                if (dsCallback != null) {
                    dsCallback.complete(res.toString());
                }
            }
            // The "sel_users" list is sent to the page as name, uid, phoneNumber and isFromPhone
            // "0" objects; an absent or empty list sends "[]".
            if (requestCode == 32) {
                ArrayList<DdUser> selUsers = data.getParcelableArrayListExtra("sel_users");
                JSONArray jsonArray = new JSONArray();
                if (selUsers != null && !selUsers.isEmpty()) {
                    for (DdUser ddUser : selUsers) {
                        JSONObject userObj = new JSONObject();
                        try {
                            userObj.put("name", ddUser.getName());
                            userObj.put("uid", ddUser.getUid());
                            userObj.put("phoneNumber", ddUser.getPhoneNumber());
                            userObj.put("isFromPhone", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(userObj);
                    }
                }
                wendu.dsbridge.CompletionHandler dsCallback = jsApi.getCompleteHandler_h5chooseAllUsers();
                if (dsCallback != null) {
                    dsCallback.complete(jsonArray.toString());
                }
            }
            if (requestCode == 3) {
                getSelOneToShareReport(data);
            }
            // The card scan result is parsed as in h5GetCustomerInfo: only a first result_list
            // entry with code 0 is forwarded, and other cases show the same toast.
            if (requestCode == REQUEST_OCRCARD && resultCode == RESULT_OK) {
                String dataJson = data.getStringExtra("data");
                JSONObject json = null;
                try {
                    json = new JSONObject(dataJson);
                    if (!json.has("result_list")) {
                        ToastUtil.showLongToast(mContext, "名片识别失败");
                    } else {
                        if (json.getJSONArray("result_list").getJSONObject(0).getInt("code") == 0) {
                            JSONArray dataArr = json.getJSONArray("result_list").getJSONObject(0).getJSONArray("data");
                            sendCustomerInfoToWeb(dataArr);
                        } else {
                            ToastUtil.showLongToast(mContext, "名片识别失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the entry's value only when its item equals the label and the passed name is still
     * empty, so the first matching entry wins. Example: two name entries "A" then "B" give "A". A
     * missing item or value leaves the passed name unchanged.
     */
    private String getStringValue(String some, JSONObject jsonObject, String name) {
        String nameResult = name;
        try {
            String item = jsonObject.getString("item");
            if (item != null && item.equals(some) && nameResult.isEmpty()) {
                nameResult = jsonObject.getString("value");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nameResult;
    }

    private void sendCustomerInfoToWeb(JSONArray dataArr) {
        JSONObject res = new JSONObject();
        JSONObject resultObj = new JSONObject();
        JSONArray phones = new JSONArray();
        String name = "";
        String job = "";
        String company = "";
        String address = "";
        JSONArray e_mails = new JSONArray();

        // The single-value fields keep their first match, while mobile, phone and email are looked
        // up with "" each time, so every matching entry is added to its array.
        for (int i = 0; i < dataArr.length(); i++) {
            try {
                JSONObject jsonObject = dataArr.getJSONObject(i);
                name = getStringValue("姓名", jsonObject, name);
                job = getStringValue("职位", jsonObject, job);
                company = getStringValue("公司", jsonObject, company);
                address = getStringValue("地址", jsonObject, address);
                String mobile = getStringValue("手机", jsonObject, "");
                if (!mobile.isEmpty())
                    phones.put(mobile);
                String phone = getStringValue("电话", jsonObject, "");
                if (!phone.isEmpty())
                    phones.put(phone);
                String e_mail = getStringValue("邮箱", jsonObject, "");
                if (!e_mail.isEmpty())
                    e_mails.put(e_mail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            resultObj.put("phone", phones);
            resultObj.put("e_mail", e_mails);
            resultObj.put("name", name);
            resultObj.put("company", company);
            resultObj.put("job", job);
            resultObj.put("address", address);
            // Card data carries no birthday or note, so both are sent empty and the type is always
            // "scan".
            resultObj.put("birthday", "");
            resultObj.put("etc", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            res.put("type", "scan");
            res.put("info", resultObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wendu.dsbridge.CompletionHandler dsCallback = jsApi.getCompleteHandler_h5GetCustomerInfo();
        if (dsCallback != null) {
            dsCallback.complete(res.toString());
        }
    }

    private String getDataString(Intent data, String dataTag) {
        // Returns "" instead of null for a missing extra, so the JSON fields are always strings.
        return data.hasExtra(dataTag) ? data.getStringExtra(dataTag) : "";
    }

    /**
     * Stores the customer fields from the page for the listeners and send_chat. The menu is
     * created once and reused, and its listeners read the fields at click time, so they use the
     * latest call's values. Platform buttons share shareUrl with a title built from the user's
     * nickname and a body of the customer's name and mobile.
     */
    private void showInviteMenu(JSONObject args) {
        this.customeruid = getJsonString(args, "uid");
        this.customerName = getJsonString(args, "name");
        this.customerMobile = getJsonString(args, "mobile");
        this.customerAvatar = getJsonString(args, "avatar");
        this.companyId = getJsonString(args, "company_id");
        this.userId = getJsonString(args, "user_id");
        this.shareUrl = getJsonString(args, "share_url");
        this.shareUrlDing = getJsonString(args, "share_url_ding");
        if (mShareMenu == null) {
            mShareMenu = new SharePopWindowView(CRMActivity.this, title);
            mShareMenu.setTitle(getResources().getString(R.string.share_customer_title));
            mShareMenu.setOnShareBtnClickListener(new SharePopWindowView.OnShareBtnClickListener() {
                @Override
                public void onShareBtnCLick(String sharePlatformName) {
                    if ("WechatMoments".equals(sharePlatformName)) {//朋友圈
                    } else if ("Wechat".equals(sharePlatformName)) {//微信好友
                    } else if ("QQ".equals(sharePlatformName)) {//qq好友
                    }
                    String url = H5UrlFactory.getH5CRMFullHttpUrl(category, "recommended") + "/" + companyId + "/" + userId + "/" + customeruid;
                    String title = getUser_2().getNickname()+ "给你分享了客户名片";
                    String content = "客户姓名：" + customerName + "\n手机号：" + customerMobile;
                    mShareMenu.share(title, shareUrl, content);

                }
            });
            mShareMenu.setOnOtherBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The other button closes the menu and starts the app's own share flow for the
                    // current user.
                    mShareMenu.dissmiss();
                    DdShareManager.startShare(mContext, null, getUser_2().getId(), 3, "推荐", "推荐");
                }
            });
            mShareMenu.setOtherShareView("盯盯", R.drawable.share_ding);
        }
        mShareMenu.show();
    }

    /**
     * Sends the card to the chosen group, the chosen user, or both, then shows the success dialog
     * even when neither was chosen.
     */
    private void getSelOneToShareReport(Intent data) {
        Group group = data.getParcelableExtra("selgroup");
        SimpleUser user = data.getParcelableExtra("seluser");
        if (group != null) {
            send_chat(2, group.getGroup_id());
        }
        if (user != null) {
            send_chat(1, user.getClient_id());
        }
        success_dialog_crm(getResources().getString(R.string.success_share));

    }

    /**
     * chat_type 2 sends to a group and 1 to a private chat; any other value sends nothing. The
     * payload holds shareUrlDing and the customer fields set by showInviteMenu.
     */
    private void send_chat(int chat_type, String targetId) {
        Resources resources = mContext.getResources();
        String pushContent = "[" + resources.getString(R.string.customer_company) + "]";
        JSONObject contentJson = new JSONObject();
        try {
            String url = H5UrlFactory.getH5CRMFullHttpUrl(category, "recommended") + "/" + companyId + "/" + userId + "/" + customeruid;
            contentJson.put("url", shareUrlDing);
            contentJson.put("avatar", customerAvatar);
            contentJson.put("name", customerName);
            contentJson.put("mobile", customerMobile);
            contentJson.put("id", customeruid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ShareMessageContent messageContent = ShareMessageContent.obtain(pushContent, contentJson.toString());

        Conversation.ConversationType conversationType = Conversation.ConversationType.NONE;
        if (chat_type == 2) {
            conversationType = Conversation.ConversationType.GROUP;
        } else if (chat_type == 1) {
            conversationType = Conversation.ConversationType.PRIVATE;
        }
        if (conversationType != Conversation.ConversationType.NONE) {
            sendChatMessage(
                    conversationType, targetId, messageContent, pushContent, null);
        }
    }

    private void sendChatMessage(Conversation.ConversationType chatType, String chatTargetId, ShareMessageContent messageContent, String pushContent, String pushData) {
        // When the IM client is connected the message is sent at once; otherwise its content,
        // extra, chat type, target and push text are stored with save() instead of being sent.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            RongIM.getInstance().sendMessage(chatType, chatTargetId, messageContent, pushContent, pushData, null, null);
        } else {
            ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
            chatMsgInfo.setContentstr(messageContent.getContent());
            chatMsgInfo.setExtra(messageContent.getExtra());
            if (chatType == Conversation.ConversationType.GROUP) {
                chatMsgInfo.setChat_type(2);
            } else {
                chatMsgInfo.setChat_type(1);
            }
            chatMsgInfo.setChat_targetId(chatTargetId);
            chatMsgInfo.setPushcontent(pushContent);
            chatMsgInfo.setPushdata(pushData);
            chatMsgInfo.save();
            log_w("sendChatMessage  chatMsgInfo.save()");
        }
    }

    @Override
    protected void h5openWebView(JSONObject args) {
        // Pages opened from here open in another CRMActivity with the same category.
        h5openWebView(args, CRMActivity.class, null, category);
    }

    @Override
    protected void addParamsToIntent(Intent intent) {
        // When this screen has type "1" the intent it is given gets type "2"; other types add
        // nothing.
        if ("1".equals(type)) {
            intent.putExtra("type", "2");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations from onCreate are undone here, after the parent's teardown.
        unregisterReceiver(mReceiver1);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 103:
                // Request code 103 matches the location request in getLocationAttendance; only a
                // granted first result asks for a fix.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getApplicationContext().nowgetlocation();
                } else {
                    ToastUtil.showToast(mappContext, "您现在禁止了盯盯的读写手机存储权限，请在安全设置中开启!");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @NonNull
    private ArrayList<Group> getRealDepartmentFromAllGroups() {
        // Uses groupinfo's company id, so groupinfo must be set; the company's departments from
        // the local table are then passed through getJoinedGroups for the current user.
        GroupListDBClient groupListDBClient = GroupListDBClient.get(mContext);
        ArrayList<Group> realDepartmentsFromAllGroups = groupListDBClient.selectDepartments(groupinfo.getRealCompany_id(), getUser_2().getId());
        realDepartmentsFromAllGroups = AllUserDBClient.get(mappContext, getUser_2().getId()).getJoinedGroups(getUser_2().getId(), realDepartmentsFromAllGroups);
        return realDepartmentsFromAllGroups;
    }

    @Override
    protected void chooseSomeone(JSONObject args) {
        // Type "1" always uses no tips and the default title. Other types build tips from
        // "tipsmsg", and when tips exist the title becomes the page's "title" or a fixed assign
        // title. The chooser opens on the company row of groupinfo's company, and its choice
        // returns through onCloseEvent.
        String tipsmsg = "";
        String title = "选择成员";
        if (type != null && type.equals("1")) {
            tipsmsg = "";
        } else {
            if (args.has("tipsmsg")) {
                tipsmsg = "确定将客户" + getJsonString(args, "tipsmsg");
            }
            if (!isNull(tipsmsg)) {
                title = "分配给";
                if (args.has("title")) {
                    title = getJsonString(args, "title");
                }
            }
        }
        Group company = GroupListDBClient.get(this).select(groupinfo.getRealCompany_id(), getUser_2().getId());
        CRMChooseSomeoneActivity.startAction(mContext, company, type, category, 1, tipsmsg, title);
    }

    /**
     * Runs on the main thread for any SimpleUser posted on the bus while this screen is
     * registered. It answers the page's pending chooseSomeone call with a one-person array of
     * name, id and the user's company value as department_id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(SimpleUser simpleUser) {
        String personid = simpleUser.getClient_id();
        String showname = simpleUser.getNickname();
        JSONArray personArr = new JSONArray();
        JSONObject personObj = new JSONObject();
        try {
            personObj.put("personName", showname);
            personObj.put("personId", personid);
            personObj.put("department_id", simpleUser.getcompany());
            personArr.put(personObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = personArr.toString();
        wendu.dsbridge.CompletionHandler dsCallback = jsApi.getCompleteHandler_chooseSomeone();
        if (dsCallback != null) {
            dsCallback.complete(result);
        }
    }
}
