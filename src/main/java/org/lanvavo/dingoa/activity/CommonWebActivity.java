/*
 * Hosts a web page in a bridged DWebView and lets the page drive the native screen around it.
 * Launch extras set up the title bar, status bar, search box, pull-to-refresh and side drawers
 * before the page loads. Later, the page reshapes that same state through otherMothdForH5, which
 * dispatches named bridge calls to handler methods. Many handlers answer the page asynchronously:
 * they fetch a pending CompletionHandler from jsApi and complete it with a JSON string, as the
 * payment, share, picker and contact-selection flows do. Local broadcasts let one instance ask
 * other instances to reload or close by URL. onCreate must read the extras before it picks a
 * layout, because the drawer flags choose the layout and the stored flags drive every later setup
 * step.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.commonview.pictimeview.DistrictPicker;
import com.brirobex.share.DdShareCallBack;
import com.brirobex.share.DdShareManager;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.Alipay;
import org.lanvavo.dingoa.BaseWebActivity;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.WxPay;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.dialog.ShareCommomFragment;
import org.lanvavo.dingoa.dialog.ShareDialogFragment;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.OneUser;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.WxPayOrderInfo;
import org.lanvavo.dingoa.fragment.CommenWebFragment;
import org.lanvavo.dingoa.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingoa.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingoa.infostream.activity.SearchInfoActivity;
import org.lanvavo.dingoa.interface2.PayListener;
import org.lanvavo.dingoa.mediaaccount.entity.MediaContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingoa.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingoa.util.AppUtil;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.lanvavo.dingoa.view.DdDrawerLayout;
import org.lanvavo.dingoa.view.RefreshSearchWebLayout;
import org.lanvavo.dingoa.view.SharePopWindowView;
import org.lanvavo.dingoa.view.SharePopWindowView_infostream;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

import xtom.frame.ActivityStack;
import xtom.frame.NetConfig;
import xtom.frame.util.LogUtil;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * Subclasses customise the screen through the empty hooks addParamsToIntent, onSearchDone and
 * shareToMedia, and by overriding methods such as h5SetTitleRight or reloadUrl(String). When the
 * page asks for another web screen without naming a target, h5openWebView passes getClass(), so a
 * subclass opens more instances of itself.
 */
public class CommonWebActivity extends BaseWebActivity {

    /**
     * left runs the back logic wired in setListener; close broadcasts close_web_urls and finishes,
     * and is shown only when has_close is set.
     */
    protected ImageButton left, close;
    protected TextView right1;
    protected TextView right2;
    protected TextView title;
    protected boolean has_statuslay;
    /**
     * A non-zero value that is in place before onCreate reaches setContentView replaces both
     * default layouts, so the drawer flags no longer choose the layout.
     */
    protected int layoutResID;
    /**
     * Put into the intent of every screen that h5openWebView starts through a class;
     * intentBuyWebView and the result for request code 1 replace it with a fresh database lookup.
     */
    protected Group groupinfo;
    protected String author_id;

    /**
     * Holds the last object passed to h5SetTitleRight, so subclasses can read what the page asked
     * for.
     */
    protected JSONObject righttitle_jsonObject;
    protected JSONObject rightinfo_jsonObject;
    protected LocalBroadcastManager broadcastManager;
    protected IntentFilter mFilter;
    /**
     * Registered in registerReloadRecevier for the reload and close actions; onDestroy unregisters
     * it when broadcastManager has been set.
     */
    protected BroadcastReceiver mReceiver;
    /**
     * mobLinkParams is returned unchanged to the page by h5getMobLinkParams; entranceType "1"
     * makes setEntranceStyle and setOutStyle use the bottom-in and bottom-out transitions.
     */
    protected String mobLinkParams, entranceType;
    /**
     * When true and not in searching mode, initwebparame hides the title bar and clears the
     * container's top margin; drawer fragments are created with this flag.
     */
    protected boolean notitlelay;
    /**
     * 使浏览器界面处于顶端
     */
    private boolean web_intop, statusbar_icon_white, has_bottom_line, has_search_view, refreshable, searching, has_close, has_left_drawer, has_right_drawer, has_back, has_back_action;
    /**
     * setWeb_intop sets its top margin: zero when the page runs under the status bar, otherwise
     * title height plus status bar height.
     */
    protected FrameLayout container;
    /**
     * A spacer behind the status bar, sized from the stored "statusBarHeight" preference and
     * tinted together with the title background.
     */
    private View top_status_layout, titlelay, search_lay, framlay;
    /**
     * Inflated at most once, by initSearchLay, and only when a search box is needed.
     */
    private ViewStub viewStub_search_lay;
    /**
     * Overlay that holds the search web view and any load-error view. onKeyBack checks whether it
     * is visible to decide if a back press should close search.
     */
    private FrameLayout search_web_lay;
    /**
     * close_web_urls is a comma-separated list that closewebs broadcasts. search_url is the prefix
     * that the typed keyword is appended to.
     */
    private String close_web_urls, title_bg_color, title_txt_color, statusbar_bg_color, search_url, search_hint, left_btn_color, right_icon_1;
    /**
     * keyword holds the latest submitted search text; h5SearchDataCompleted compares the page's
     * reply against it.
     */
    private String right_icon_2, right_btn_color, right_text_1, right_text_2, keyword, redpoint, left_drawer_weburl, right_drawer_weburl;
    /**
     * Read from the max_searchlength extra; 0 or less adds no length filter to the search box.
     */
    private int max_searchlength;
    /**
     * Looked up only when a drawer flag is set, so each use sits behind a check of has_left_drawer
     * or has_right_drawer.
     */
    private DdDrawerLayout drawer_layout;

    private EditText edit_txt;
    private ImageView del_search;
    private TextView cancel_search;
    private ProgressBar progressbar;
    private RefreshSearchWebLayout refreshSearchWebLayout;

    /**
     * Dots over the right-hand buttons. setRightTitleInfo decides their visibility from redpoint
     * and the right_reddot values.
     */
    private ImageView red_point_right1;
    private ImageView red_point_right2;
    /**
     * Set by h5SetTitleInfo; 1 shows the dot over the matching icon, and any other value hides it.
     * The value goes back to 0 when a later call leaves the key out.
     */
    private int right_reddot_1;
    private int right_reddot_2;
    private ImageView title_bottom_line;
    /**
     * Icon buttons on the right. Their image comes from setRightImabtn, and a tap reports
     * right_icon_1 or right_icon_2 back to the page.
     */
    protected ImageView imgbtn_right1;
    protected ImageView imgbtn_right2;
    /**
     * titleBreakMode "0", "1" or "2" picks where set_title_txt puts the ellipsis in a title that
     * is too long.
     */
    protected String titlestr, titleBreakMode;
    /**
     * Created lazily, either when search starts or on the first submitted query. close_search
     * removes it from the overlay.
     */
    protected DWebView searchwebView;
    /**
     * Reset when a search page starts loading and set by either error callback; onPageFinished
     * reads it to choose between showing the page and the error view.
     */
    protected boolean loadError_search;
    /**
     * h5KeyBackEnable is set by the page's h5StopLeftDefalt call and is not cleared here
     * afterwards, so both back paths then defer to the page. isClose is set by changeUrlAndReload
     * and makes the next back press finish the screen.
     */
    private boolean h5KeyBackEnable = false, isClose = false;
    /**
     * Comes from the group_id extra or from h5GetGroupInfor; intentBuyWebView uses it to look up
     * the group.
     */
    private String mGroupId;
    /**
     * One slot shared by the success dialogs and universalPopup; runnable dismisses whichever
     * dialog is stored here when it fires.
     */
    private AlertDialog dlg;
    /**
     * Reports the outcome of an Alipay payment back to the page. Each callback completes the
     * pending h5PayforAli handler with {"result": n}: success gives 1, failure 0, the logout-click
     * case 2 and the still-paying case 3. When no handler is pending, nothing is sent.
     */
    private PayListener payListener_ali = new PayListener() {
        @Override
        public void doWhenPaySuccess() {
            CompletionHandler ch = jsApi.getCompleteHandler_h5PayforAli();
            if (ch != null) {
                try {
                    JSONObject PayAliResult = new JSONObject();
                    PayAliResult.put("result", 1);
                    ch.complete(PayAliResult.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void doWhenPayFailed() {
            CompletionHandler ch = jsApi.getCompleteHandler_h5PayforAli();
            if (ch != null) {
                try {
                    JSONObject PayAliResult = new JSONObject();
                    PayAliResult.put("result", 0);
                    ch.complete(PayAliResult.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void dealWithLogoutClick() {
            CompletionHandler ch = jsApi.getCompleteHandler_h5PayforAli();
            if (ch != null) {
                try {
                    JSONObject PayAliResult = new JSONObject();
                    PayAliResult.put("result", 2);
                    ch.complete(PayAliResult.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void doWhenPaying() {
            CompletionHandler ch = jsApi.getCompleteHandler_h5PayforAli();
            if (ch != null) {
                try {
                    JSONObject PayAliResult = new JSONObject();
                    PayAliResult.put("result", 3);
                    ch.complete(PayAliResult.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void showPayProgressDialog(String text) {
            showProgressDialog(text);
        }

        @Override
        public void cancelPayProgressDialog() {
            cancelProgressDialog();
        }
    };
    /**
     * Same result codes as payListener_ali, but completes the handler saved for h5PayforWx, so the
     * two payment flows report to separate pending calls.
     */
    private PayListener payListener_wx = new PayListener() {
        @Override
        public void doWhenPaySuccess() {
            CompletionHandler ch = jsApi.getCompleteHandler_h5PayforWx();
            if (ch != null) {
                try {
                    JSONObject PayAliResult = new JSONObject();
                    PayAliResult.put("result", 1);
                    ch.complete(PayAliResult.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void doWhenPayFailed() {
            CompletionHandler ch = jsApi.getCompleteHandler_h5PayforWx();
            if (ch != null) {
                try {
                    JSONObject PayAliResult = new JSONObject();
                    PayAliResult.put("result", 0);
                    ch.complete(PayAliResult.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void dealWithLogoutClick() {
            CompletionHandler ch = jsApi.getCompleteHandler_h5PayforWx();
            if (ch != null) {
                try {
                    JSONObject PayAliResult = new JSONObject();
                    PayAliResult.put("result", 2);
                    ch.complete(PayAliResult.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void doWhenPaying() {
            CompletionHandler ch = jsApi.getCompleteHandler_h5PayforWx();
            if (ch != null) {
                try {
                    JSONObject PayAliResult = new JSONObject();
                    PayAliResult.put("result", 3);
                    ch.complete(PayAliResult.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void showPayProgressDialog(String text) {
            showProgressDialog(text);
        }

        @Override
        public void cancelPayProgressDialog() {
            cancelProgressDialog();
        }
    };
    /**
     * Created on the first payment request of each kind and reused for later requests with the
     * same listener.
     */
    private Alipay alipay;
    private WxPay wxPay;
    /**
     * Runs when the user picks in-app sharing in a lesson share dialog. It packs the lesson fields
     * saved by h5share_lesson into an ExMessageContent and starts the share flow.
     */
    private View.OnClickListener ddshreonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            JSONObject dd_content = new JSONObject();

            try {
                // Category follows lesson_type: empty or "课程" gives "15", "专题" gives "21", "频道"
                // gives "22". Any other type leaves category out of the JSON.
                if (isNull(lesson_type)) {
                    dd_content.put("category", "15");
                } else {
                    if ("课程".equals(lesson_type)) {
                        dd_content.put("category", "15");
                    } else if ("专题".equals(lesson_type)) {
                        dd_content.put("category", "21");
                    } else if ("频道".equals(lesson_type)) {
                        dd_content.put("category", "22");
                    }
                }
                dd_content.put("lesson_id", lesson_id);
                dd_content.put("lesson_title", lesson_name);
                dd_content.put("lesson_img", lesson_img);
                dd_content.put("lesson_subtitle", lesson_subtitle);
                dd_content.put("lesson_buyed", lesson_buyed);
                dd_content.put("lesson_type", lesson_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The display text puts brackets around the type, so lesson_type "专题" gives "[专题]".
            ExMessageContent m = ExMessageContent.obtain("[" + lesson_type + "]", dd_content.toString());
            DdShareManager.startShare(mContext,
                    m,
                    getUser_2().getId(),
                    39,
                    "分享",
                    "分享");
        }
    };
    /**
     * Shared by both share menus. It turns a platform callback into {"share_type", "share_result"}
     * for the page's pending h5ShowShareView handler.
     */
    protected PlatformActionListener mplatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            shareResult(platform, true);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            shareResult(platform, false);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            shareResult(platform, false);
        }

        private void shareResult(Platform platform, boolean sucess) {
            CompletionHandler ch = jsApi.getCompleteHandler_h5ShowShareView();
            if (ch != null) {
                String platformname = platform.getName();
                int type = 0;
                // Platform name maps to a type: QQ gives 4, Wechat 3, WechatMoments 2, anything
                // else 0. Errors and cancels both report share_result 0, so the page cannot tell
                // them apart.
                if ("QQ".equals(platformname)) {
                    type = 4;
                } else if ("Wechat".equals(platformname)) {
                    type = 3;
                } else if ("WechatMoments".equals(platformname)) {
                    type = 2;
                }

                int result = 0;
                if (sucess) {
                    result = 1;
                }
                JSONObject shareResult = new JSONObject();
                try {
                    shareResult.put("share_type", type);
                    shareResult.put("share_result", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ch.complete(shareResult.toString());
            }
        }
    };
    /**
     * Set from the frompush extra; finish() uses it to reopen FirstPageActivity when that screen
     * is not in the stack.
     */
    private boolean frompush;
    private Handler handler = new Handler();
    /**
     * Posted 2500 ms after a success dialog to dismiss whatever dlg holds by then; onDestroy
     * removes it so it does not fire after the screen is gone.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    };
    /**
     * typeMessage is echoed back in the universalPopup reply; agree holds the button choice, "1"
     * for the left button and "0" for the right.
     */
    private String agree, typeMessage;
    /**
     * Filled by the share-view handlers and read later, at click time, by the reused share menus
     * and by shareToDd, so they always hold the values of the latest share request.
     */
    protected String shareContent = "", shareTitle = "", shareUrl = "", shareImageurl = "", shareId = "";
    private SharePopWindowView mShareMenu;
    private SharePopWindowView_infostream mShareMenu_infostream;
    /**
     * Completes the pending h5ShowShareView handler with share_type 1 and share_result 1 when the
     * in-app share sends its message.
     */
    private DdShareCallBack ddSharedCallBack = new DdShareCallBack() {
        @Override
        public void onSendMessage() {
            CompletionHandler ch = jsApi.getCompleteHandler_h5ShowShareView();
            if (ch != null) {
                JSONObject shareResult = new JSONObject();
                try {
                    shareResult.put("share_type", 1);
                    shareResult.put("share_result", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ch.complete(shareResult.toString());
            }
        }
    };
    /**
     * Saved by h5share_lesson and read later by ddshreonClickListener and by the result for
     * request code 10001. A share therefore uses the lesson from the most recent h5share_lesson
     * call.
     */
    private String lesson_name;
    private String myname;
    private String lesson_id;
    private String lesson_type;
    private String lesson_buyed;
    private String lesson_img;
    private String lesson_subtitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read first because the drawer flags, and any preset layoutResID, decide which
        // content view is set.
        getWebExtras();
        if (layoutResID != 0) {
            setContentView(layoutResID);
        } else {
            if (!has_left_drawer && !has_right_drawer) {
                setContentView(R.layout.activity_dswebview);
            } else {
                setContentView(R.layout.activity_dswebview_drawer);
            }
        }
        needRecord = false;
        // The setup below uses view fields assigned in findView, so it comes after super.onCreate.
        super.onCreate(savedInstanceState);
        // The search bar must exist before initwebparame, which sets its hint and shows it in
        // searching mode.
        initSearchLay();
        initwebparame();
        // The page loads only when a weburl extra was given; without one, the view stays empty
        // until something calls loadUrl.
        if (!isNull(url)) {
            loadUrl(url);
        }
        registerReloadRecevier();
        // Drawers start locked closed so an edge swipe cannot open them. The listener unlocks a
        // drawer while it is open so it can be swiped shut, and locks it again when it closes.
        if (has_left_drawer || has_right_drawer) {
            drawer_layout.setDrawerElevation(0);
            drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
            addDrawerFragment();
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Each enabled drawer gets its own CommenWebFragment, loaded with that drawer's URL and
     * notitlelay set. Both fragments are added under fixed tags in one transaction that is
     * committed once.
     */
    private void addDrawerFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (has_left_drawer) {
            CommenWebFragment fragment = new CommenWebFragment();
            Bundle args = new Bundle();
            args.putString("weburl", left_drawer_weburl);
            args.putBoolean("notitlelay", true);
            fragment.setArguments(args);
            ft.add(R.id.leftdrawerlay, fragment, "leftdrawerlay");
        }
        if (has_right_drawer) {
            CommenWebFragment fragment = new CommenWebFragment();
            Bundle args = new Bundle();
            args.putString("weburl", right_drawer_weburl);
            args.putBoolean("notitlelay", true);
            fragment.setArguments(args);
            ft.add(R.id.rightdrawerlay, fragment, "rightdrawerlay");
        }
        ft.commit();
    }

    /**
     * Opening unlocks the drawer and closing locks it again, matching the lock rule set in
     * onCreate; toggleRightSliding does the same for the END edge.
     */
    private void toggleLeftSliding() {
        if (drawer_layout.isDrawerOpen(Gravity.START)) {
            drawer_layout.closeDrawer(Gravity.START);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawer_layout.openDrawer(Gravity.START);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void toggleRightSliding() {
        if (drawer_layout.isDrawerOpen(Gravity.END)) {
            drawer_layout.closeDrawer(Gravity.END);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawer_layout.openDrawer(Gravity.END);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    protected void showProgressBar() {
        progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onWebPageStarted(final WebView view, String url) {
        progressbar.setVisibility(View.VISIBLE);
    }

    /**
     * The web view was made invisible in initwebparame and is shown on every finish, error or not.
     * The search header, touch handling and pull-to-refresh are enabled only after a load without
     * errors.
     */
    @Override
    protected void onWebPageFinished(WebView webview, String url) {
        progressbar.setVisibility(View.GONE);
        boolean loadError = isLoadError();

        if (!loadError) {
            if (has_search_view) {
                refreshSearchWebLayout.setSearchVisable();
            }
            refreshSearchWebLayout.setCantouch(true);
        }
        webView.setVisibility(View.VISIBLE);
        if (refreshable && !loadError) {
            refreshSearchWebLayout.setRefreshable(refreshable);
        }
    }

    /**
     * Only acts on API 23 and above. With web_intop, the status bar becomes transparent and the
     * layout extends under it with dark icons. Otherwise, the bar takes statusbar_bg_color, and
     * statusbar_icon_white chooses light or dark icons.
     */
    @Override
    protected void setStatusBar() {

        if (web_intop) {//浏览器顶头
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                int newUiVisibility = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
                getWindow().getDecorView().setSystemUiVisibility(newUiVisibility);
            }
        } else {//浏览器不在顶部
            // 0 stays when no colour is given; a colour that parseColor rejects falls back to
            // white instead.
            int statusBg_Color = 0;
            if (!isNull(statusbar_bg_color)) {
                try {
                    statusBg_Color = parseColor(statusbar_bg_color);
                } catch (Exception E) {
                    statusBg_Color = Color.WHITE;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(statusBg_Color);
                int newUiVisibility;
                if (statusbar_icon_white) {
                    newUiVisibility = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, false);
                } else {
                    newUiVisibility = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
                }
                getWindow().getDecorView().setSystemUiVisibility(newUiVisibility);
            }
        }
    }

    /**
     * Applies the extras to the views in a fixed order. Search and refresh listeners come first,
     * then the progress bar and layout margins, and last one of three title modes: searching,
     * notitlelay, or the normal title bar.
     */
    protected void initwebparame() {

        webView.setVisibility(View.INVISIBLE);
        if (has_search_view) {
            refreshSearchWebLayout.setHas_sreachview();
            // Each time the user starts a search, this shows the overlay, swaps the title bar for
            // the search bar, and adds a new hidden search web view. Focus and the keyboard are
            // requested 100 ms later, after the bar has been laid out.
            refreshSearchWebLayout.setOnSearchListener(new RefreshSearchWebLayout.OnSearchListener() {

                @Override
                public void onStartSearch() {
                    search_web_lay.setVisibility(View.VISIBLE);
                    search_web_lay.setBackgroundColor(0x80000000);
                    titlelay.setVisibility(View.GONE);
                    search_lay.setVisibility(View.VISIBLE);
                    refreshSearchWebLayout.hideSearch(true);
                    edit_txt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            edit_txt.requestFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(edit_txt, 0);
                        }
                    }, 100);
                    searchwebView = new DWebView(mContext);
                    searchwebView.setVisibility(View.GONE);
                    search_web_lay.addView(searchwebView);
                }
            });
            edit_txt.setHint(search_hint);
            refreshSearchWebLayout.setSearchHint(search_hint);
        }

        refreshSearchWebLayout.setVisibility(View.VISIBLE);
        // Pull-to-refresh stays off here even when refreshable is set; onWebPageFinished turns it
        // on only after a load without errors.
        refreshSearchWebLayout.setRefreshable(false);
        if (refreshable) {
            refreshSearchWebLayout.setOnStartListener(new RefreshSearchWebLayout.OnStartListener() {

                @Override
                public void onStartRefresh(RefreshSearchWebLayout arg0) {
                    // A pull asks the page to reload its own data; the page ends the spinner by
                    // calling h5RefreshCompleted.
                    webView.callHandler("h5RefreshData", null);
                }

                @Override
                public void onStartLoadmore(RefreshSearchWebLayout arg0) {
                }
            });
        }
        if (!searching) {
            progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.GONE);
        }

        // Margins and the title background are set before the title branch, so set_title_bg_color
        // can then override the background set in setWeb_intop.
        setWeb_intop();
        // Searching mode opens straight into the search bar over a tinted frame with a transparent
        // container. The keyboard is raised 300 ms later, after the bar is visible.
        if (searching) {
            titlelay.setVisibility(View.GONE);
            search_lay.setVisibility(View.VISIBLE);
            edit_txt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edit_txt.requestFocus();
                    mInputMethodManager.showSoftInput(edit_txt, 0);
                }
            }, 300);
            framlay.setBackgroundColor(0x80000000);
            container.setBackgroundColor(0x00000000);
        } else if (notitlelay) {
            titlelay.setVisibility(View.GONE);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) container.getLayoutParams();
            p.setMargins(0, 0, 0, 0);
            container.setLayoutParams(p);
        } else {
            set_title_left();
            set_title_bg_color();
            set_title_txt(true);
            setBottomLine();
        }
    }

    /**
     * Places the content for one of two modes. With web_intop, content starts at the top and, on
     * API 23 and above, a status-height spacer shows above the transparent title. Otherwise, with
     * has_statuslay, the container and search overlay start at margin_90 + status height, and the
     * progress bar at 67 dp + status height. Example: a stored height of 0 leaves the spacer at
     * its layout height, while the margins use the statusbarheight dimension.
     */
    private void setWeb_intop() {
        if (web_intop) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) container.getLayoutParams();
            p.setMargins(0, 0, 0, 0);
            container.setLayoutParams(p);
            // Uses the same API level as setStatusBar, where the window is drawn under the status
            // bar, so the spacer is needed only there.
            if (Build.VERSION.SDK_INT >= 23) {
                android.view.ViewGroup.LayoutParams params = top_status_layout.getLayoutParams();
                int statusheight = PrefsUtil.getInt2(mappContext, "statusBarHeight");
                if (statusheight > 0) {
                    params.height = statusheight;
                    top_status_layout.setLayoutParams(params);
                }
                top_status_layout.setVisibility(View.VISIBLE);
            } else {
                top_status_layout.setVisibility(View.GONE);
            }
            titlelay.setBackgroundColor(0);
        } else {
            if (has_statuslay) {
                android.view.ViewGroup.LayoutParams params = top_status_layout.getLayoutParams();
                int statusheight = PrefsUtil.getInt2(mappContext, "statusBarHeight");
                if (statusheight > 0) {
                    params.height = statusheight;
                    top_status_layout.setLayoutParams(params);
                }
                top_status_layout.setVisibility(View.VISIBLE);

                int margin_90 = Math.round(getResources().getDimension(R.dimen.margin_90));
                if (statusheight == 0) {
                    statusheight = Math.round(getResources().getDimension(R.dimen.statusbarheight));
                }

                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) container.getLayoutParams();
                p.setMargins(0, margin_90 + statusheight, 0, 0);
                container.setLayoutParams(p);

                FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) search_web_lay.getLayoutParams();
                p1.setMargins(0, margin_90 + statusheight, 0, 0);
                search_web_lay.setLayoutParams(p1);

                int margin_67 = BaseUtil.dip2px(mappContext, 67);

                FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) progressbar.getLayoutParams();
                p2.setMargins(0, margin_67 + statusheight, 0, 0);
                progressbar.setLayoutParams(p2);
            } else {
                top_status_layout.setVisibility(View.GONE);
            }
            titlelay.setBackgroundColor(0xffffffff);
        }
    }

    /**
     * Tints the title bar and the status spacer together; an empty or unparsable colour leaves
     * both unchanged.
     */
    private void set_title_bg_color() {
        if (!isNull(title_bg_color)) {
            try {
                int back_color = parseColor(title_bg_color);
                titlelay.setBackgroundColor(back_color);
                top_status_layout.setBackgroundColor(back_color);
            } catch (Exception e) {
            }
        }
    }

    /**
     * uselocaldata true (startup) keeps any text already shown when titlestr is empty. false (the
     * page's h5SetTitleInfo) blanks the title in that case.
     */
    private void set_title_txt(boolean uselocaldata) {
        if (!isNull(title_txt_color)) {
            try {
                int txt_color = parseColor(title_txt_color);
                title.setTextColor(txt_color);
            } catch (Exception e) {
            }
        }
        if (!isNull(titlestr)) {
            title.setText(titlestr);
        } else if (!uselocaldata) {
            title.setText("");
        }

        // "0" puts the ellipsis at the end, "1" in the middle and "2" at the start; other values
        // keep the current setting.
        if (!isNull(titleBreakMode)) {
            if (titleBreakMode.equals("0")) {
                title.setEllipsize(TextUtils.TruncateAt.valueOf("END")); // 点点点在末尾
            } else if (titleBreakMode.equals("2")) {
                title.setEllipsize(TextUtils.TruncateAt.valueOf("START")); // 点点点在开头
            } else if (titleBreakMode.equals("1")) {
                title.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE")); // 点点点在中间
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on each resume so the back and close buttons match the latest has_back,
        // has_close and left_btn_color, including values changed by h5SetTitleInfo.
        set_title_left();
    }

    private void set_title_left() {
        if (has_back) {
            left.setVisibility(View.VISIBLE);
            if (!isNull(left_btn_color)) {
                try {
                    int back_color = parseColor(left_btn_color);

                    // Tints the button's current drawable; tintDrawable mutates it first, so the
                    // tint does not spread to other users of the same image resource.
                    Drawable orignialDraw = left.getDrawable();
                    left.setImageDrawable(tintDrawable(orignialDraw, back_color));
                    left.invalidate();
                } catch (Exception e) {

                }
            }
        } else {
            left.setVisibility(View.GONE);
        }

        if (has_close) {
            close.setVisibility(View.VISIBLE);
            if (!isNull(left_btn_color)) {
                try {
                    int back_color = parseColor(left_btn_color);
                    Drawable orignialDraw = close.getDrawable();
                    close.setImageDrawable(tintDrawable(orignialDraw, back_color));
                } catch (Exception e) {

                }
            }
            // The close listener is registered again on each call; a new listener replaces the
            // previous one.
            close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    closewebs();
                }
            });
        } else {
            // close is checked for null only here, where it is hidden.
            if (close != null) {
                close.setVisibility(View.GONE);
            }
        }
    }

    private void setBottomLine() {
        if (has_bottom_line) {
            title_bottom_line.setVisibility(View.VISIBLE);
        } else {
            title_bottom_line.setVisibility(View.GONE);
        }
    }

    /**
     * Text takes precedence over icons: the icon slots are filled only when both right texts are
     * empty. Example: right_text_1 "Save" with right_icon_1 "share" shows the text and hides both
     * icons. right_btn_color tints both texts, and an unparsable colour keeps the current text
     * colour.
     */
    private void setRightTitleInfo() {
        if (!isNull(right_text_1)) {
            right1.setText(right_text_1);
            right1.setVisibility(View.VISIBLE);
            if (!isNull(right_btn_color)) {
                try {
                    int right_color = parseColor(right_btn_color);
                    right1.setTextColor(right_color);
                } catch (Exception e) {

                }
            }
            imgbtn_right1.setVisibility(View.GONE);
            imgbtn_right2.setVisibility(View.GONE);
        } else {
            right1.setVisibility(View.GONE);
            right2.setVisibility(View.GONE);
        }

        if (!isNull(right_text_2)) {
            if (!isNull(right_btn_color)) {
                try {
                    int right_color = parseColor(right_btn_color);
                    right2.setTextColor(right_color);
                } catch (Exception e) {

                }
            }
            right2.setText(right_text_2);
            right2.setVisibility(View.VISIBLE);
        } else {
            right2.setVisibility(View.GONE);
        }

        //没有文字时，才会有右图标
        if (isNull(right_text_1) && isNull(right_text_2)) {
            if (!isNull(right_icon_1)) {
                setRightImabtn(imgbtn_right1, right_icon_1);
                imgbtn_right1.setVisibility(View.VISIBLE);
            } else {
                imgbtn_right1.setVisibility(View.GONE);
                imgbtn_right2.setVisibility(View.GONE);
            }

            if (!isNull(right_icon_2)) {
                setRightImabtn(imgbtn_right2, right_icon_2);
                imgbtn_right2.setVisibility(View.VISIBLE);
            } else {
                imgbtn_right2.setVisibility(View.GONE);
            }
        }

        // redpoint sets the first dot, but when icon 1 is visible, right_reddot_1 overrides it.
        // Example: redpoint "1" with right_reddot_1 0 and the icon showing hides the dot.
        if (!isNull(redpoint)) {
            if (red_point_right1 != null) {
                red_point_right1.setVisibility(View.VISIBLE);
            }

        } else {
            if (red_point_right1 != null) {
                red_point_right1.setVisibility(View.GONE);
            }
        }
        if (imgbtn_right1.getVisibility() == View.VISIBLE) {
            if (red_point_right1 != null) {
                red_point_right1.setVisibility(right_reddot_1 == 1 ? View.VISIBLE : View.GONE);
            }
        }
        if (imgbtn_right2.getVisibility() == View.VISIBLE) {
            if (red_point_right1 != null) {
                red_point_right2.setVisibility(right_reddot_2 == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * A known icon name selects a bundled drawable at wrap-content width. A value starting with
     * "http" is loaded as a remote image into a 46 dp-wide button. Any other value hides the
     * button. The "http" test sits after the fixed names, so only those names are checked before
     * it.
     */
    private void setRightImabtn(ImageView imageBtn, String icon_txt) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageBtn.getLayoutParams();
        if ("share".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.share_title);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("setting".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.more_set);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("xyshare_arrow".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.xyshare_arrow);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("xyshare_gift".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.xyshare_gift);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("xyshare_assign".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.xyshare_assign);
            imageBtn.setVisibility(View.VISIBLE);
        } else if (icon_txt.startsWith("http")) {
            p.width = BaseUtil.dip2px(mContext, 46);
            imageBtn.setLayoutParams(p);
            loadImage(icon_txt, imageBtn);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("crm_addcustomer".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.add_customer);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("crm_setting".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.crm_more_setting);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("normal_more_navi_icon".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.more_set);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("crm_scan_card".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.crm_scan_card);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("crm_change_type".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.crm_change_type);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("crm_customer_homepage".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.crm_customer_homepage);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("inforflow_attention".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.infostream_addcare);
            imageBtn.setVisibility(View.VISIBLE);
        } else if ("inforflow_detail_more_white".equals(icon_txt)) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBtn.setLayoutParams(p);
            imageBtn.setImageResource(R.drawable.infostream_more_white);
            imageBtn.setVisibility(View.VISIBLE);
        } else {
            imageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a partial title update from the page: only keys present change stored state, and
     * each group is redrawn right after its keys are read. right_reddot_1 and right_reddot_2 go
     * back to 0 when absent. A right_text_1 clears both icons and a right_icon_1 clears both
     * texts. Example: {"right_icon_1":"share"} drops both texts and keeps the old right_icon_2. A
     * JSON type error stops the update at that key and skips the steps after it.
     */
    protected void h5SetTitleInfo(JSONObject object) {
        try {
            if (object.has("web_intop")) {
                web_intop = object.getBoolean("web_intop");
                setWeb_intop();
            }

            if (object.has("title_bg_color")) {
                title_bg_color = object.getString("title_bg_color");
                set_title_bg_color();
            }

            if (object.has("left_btn_color")) {
                left_btn_color = object.getString("left_btn_color");
            }

            if (object.has("has_back")) {
                has_back = object.getBoolean("has_back");
            }
            if (object.has("close_web_urls")) {
                close_web_urls = object.getString("close_web_urls");
            }

            // has_close is taken only when close_web_urls is non-empty, either from earlier or
            // from this same object, which is read just above; closewebs needs that list.
            if (!isNull(close_web_urls)) {
                if (object.has("has_close")) {
                    has_close = object.getBoolean("has_close");
                }
            }
            set_title_left();

            if (object.has("title_txt_color")) {
                title_txt_color = object.getString("title_txt_color");
            }
            if (object.has("title")) {
                titlestr = object.getString("title");
            }

            if (object.has("title_break_mode")) {
                titleBreakMode = object.getString("title_break_mode");
            }

            set_title_txt(false);

            if (object.has("has_bottom_line")) {
                has_bottom_line = object.getBoolean("has_bottom_line");
            }

            setBottomLine();
            if (object.has("right_btn_color")) {
                right_btn_color = object.getString("right_btn_color");
            }

            if (object.has("right_text_1")) {
                right_text_1 = object.getString("right_text_1");
                right_icon_1 = null;
                right_icon_2 = null;
            }
            if (object.has("right_text_2")) {
                right_text_2 = object.getString("right_text_2");
            }

            if (object.has("right_icon_1")) {
                right_icon_1 = object.getString("right_icon_1");
                right_text_1 = null;
                right_text_2 = null;
            }
            if (object.has("right_icon_2")) {
                right_icon_2 = object.getString("right_icon_2");
            }

            if (object.has("right_reddot_1")) {
                right_reddot_1 = object.getInt("right_reddot_1");
            } else {
                right_reddot_1 = 0;
            }
            if (object.has("right_reddot_2")) {
                right_reddot_2 = object.getInt("right_reddot_2");
            } else {
                right_reddot_2 = 0;
            }
            if (object.has("redpoint")) {
                redpoint = object.getString("redpoint");
            }
            setRightTitleInfo();

            if (object.has("statusbar_bg_color")) {
                statusbar_bg_color = object.getString("statusbar_bg_color");
            }
            if (object.has("statusbar_icon_white")) {
                statusbar_icon_white = object.getBoolean("statusbar_icon_white");
            }
            setStatusBar();

        } catch (JSONException e) {
        }
    }

    /**
     * Tells every open instance which URLs to close, then finishes this one. Example:
     * "a.html,b.html" splits into two entries, and each instance whose url equals one of them
     * finishes.
     */
    private void closewebs() {
        Intent intent = new Intent("org.lanvavo.dingoa.closeweb");
        String[] close_urls = close_web_urls.split(",");
        if (close_urls != null && close_urls.length > 0) {
            intent.putExtra("close_urls", close_urls);
            broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Listens for two local actions. A reload is applied when this screen's url contains the given
     * reloadurl, so a partial path is enough. A close is applied when an entry equals the url
     * exactly.
     */
    private void registerReloadRecevier() {
        mFilter = new IntentFilter("org.lanvavo.dingoa.approve.h5.reload");
        mFilter.addAction("org.lanvavo.dingoa.closeweb");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("org.lanvavo.dingoa.approve.h5.reload".equals(action)) {
                    String reloadurl = intent.getStringExtra("reloadurl");
                    // Example: reloadurl "list.html" matches a url of "…/list.html?id=3", and
                    // reloadUrl then reloads the full current url.
                    if (!isNull(reloadurl) && url.contains(reloadurl)) {
                        reloadUrl(reloadurl);
                    }
                } else if ("org.lanvavo.dingoa.closeweb".equals(action)) {
                    String[] close_urls = intent.getStringArrayExtra("close_urls");
                    if (close_urls != null && close_urls.length > 0) {
                        for (String closeurl : close_urls) {
                            if (closeurl.equals(url)) {
                                finish();
                                return;
                            }
                        }

                    }
                }
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    /**
     * "towhere":"academy" opens SchoolWebActivity. Anything else, a missing key or a JSON error
     * opens the class of this instance, so subclasses keep their own type.
     */
    @Override
    protected void h5openWebView(JSONObject object) {
        try {
            if (object != null && object.has("towhere")) {
                String whichActivity = object.getString("towhere");
                if ("academy".equals(whichActivity)) {
                    h5openWebView(object, SchoolWebActivity.class, null);
                    return;
                }
            }
        } catch (JSONException e) {
        }
        h5openWebView(object, getClass(), null);
    }

    /**
     * Starts a caller-built intent with page parameters added. isfinish defaults to "1". "0"
     * starts the new screen without finishing anything. A number n first finishes the last n
     * activities in ActivityStack's list. A non-numeric value finishes none.
     */
    protected void h5openWebView(JSONObject object, Intent intent) {
        try {
            String isfinish = "1";
            if (object.has("isfinish")) {
                isfinish = object.getString("isfinish");
            }
            entranceType = "0";
            if (object.has("instyle")) {
                entranceType = object.getString("instyle");
            }
            setH5openWebViewParam(object, intent, "");
            if (isfinish.equals("0")) {
                startActivity(intent);
                setEntranceStyle();
            } else {
                try {
                    int isfinishnum = Integer.parseInt(isfinish);

                    ArrayList<Activity> listActivity = new ArrayList<Activity>();
                    for (int i = 0; i < isfinishnum; i++) {
                        // Example: isfinish "2" with a stack of 5 collects indexes 4 and 3. All
                        // are collected before any finish call, so every index comes from the same
                        // list state.
                        listActivity.add((Activity) ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 1 - i));
                    }
                    for (Activity activityf : listActivity) {
                        activityf.finish();
                    }
                } catch (NumberFormatException e) {
                }

                startActivity(intent);
                setEntranceStyle();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reading "url" here makes a missing key throw before any intent is built, so the call does
     * nothing in that case. Extras are added in order: the subclass hook, groupinfo and instyle,
     * then the page parameters. Later puts replace earlier ones with the same key.
     */
    protected void h5openWebView(JSONObject object, Class<?> cls,
                                 String weburl) {
        try {
            String url1 = object.getString("url");
            String isfinish = "1";
            if (object.has("isfinish")) {
                isfinish = object.getString("isfinish");
            }
            entranceType = "0";
            if (object.has("instyle")) {
                entranceType = object.getString("instyle");
            }
            Intent intent = new Intent(CommonWebActivity.this,
                    cls);
            addParamsToIntent(intent);
            intent.putExtra("groupinfo", groupinfo);
            intent.putExtra("instyle", entranceType);
            setH5openWebViewParam(object, intent, weburl);

            if (isfinish.equals("0")) {
                startActivity(intent);
                setEntranceStyle();
            } else {
                // "1" finishes this screen with the matching exit transition. Other numbers finish
                // that many activities from the end of the stack and use no transition.
                if (isfinish.equals("1")) {
                    startActivity(intent);
                    finish();
                    setOutStyle();
                } else {
                    try {
                        int isfinishnum = Integer.parseInt(isfinish);

                        ArrayList<Activity> listActivity = new ArrayList<Activity>();
                        for (int i = 0; i < isfinishnum; i++) {
                            listActivity.add((Activity) ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 1 - i));
                        }
                        for (Activity activityf : listActivity) {
                            activityf.finish();
                        }
                    } catch (NumberFormatException e) {
                    }
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument version, plus a category extra, and it leaves out
     * addParamsToIntent. "2" finishes the activity just below the top, and "3" the two below it,
     * before starting. These two branches and any other number put the raw url back as weburl,
     * replacing the full URL built by setH5openWebViewParam.
     */
    protected void h5openWebView(JSONObject object, Class<?> cls, String weburl, String category) {
        try {
            String url1 = object.getString("url");
            String isfinish = "1";
            if (object.has("isfinish")) {
                isfinish = object.getString("isfinish");
            }
            entranceType = "0";
            if (object.has("instyle")) {
                entranceType = object.getString("instyle");
            }
            Intent intent = new Intent(CommonWebActivity.this,
                    cls);
            intent.putExtra("groupinfo", groupinfo);
            intent.putExtra("category", category);
            intent.putExtra("instyle", entranceType);
            setH5openWebViewParam(object, intent, weburl);

            if (isfinish.equals("0")) {
                startActivity(intent);
                setEntranceStyle();
            } else if (isfinish.equals("1")) {
                startActivity(intent);
                finish();
                setOutStyle();
            } else if (isfinish.equals("2")) {
                ((Activity) ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 2)).finish();
                intent.putExtra("weburl", url1);
                startActivity(intent);
                // In the "2" and "3" branches this screen finishes 500 ms after the new one
                // starts, not at once.
                title.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                        setOutStyle();
                    }
                }, 500);
            } else if (isfinish.equals("3")) {
                ((Activity) ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 2)).finish();
                Activity activity = (Activity) ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 3);
                if (activity != null) {
                    activity.finish();
                }
                intent.putExtra("weburl", url1);
                startActivity(intent);
                title.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            } else {
                try {
                    int isfinishnum = Integer.parseInt(isfinish);

                    ArrayList<Activity> listActivity = new ArrayList<Activity>();
                    for (int i = 0; i < isfinishnum; i++) {
                        listActivity.add((Activity) ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 1 - i));
                    }
                    for (Activity activityf : listActivity) {
                        activityf.finish();
                    }
                } catch (NumberFormatException e) {
                }
                intent.putExtra("weburl", url1);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses to add their own extras to screens opened by h5openWebView(object, cls,
     * weburl); it runs before the page parameters are copied.
     */
    protected void addParamsToIntent(Intent intent) {

    }

    /**
     * entranceType must be set before this is called; h5openWebView sets it to "0" unless the page
     * sends instyle.
     */
    protected void setEntranceStyle() {
        if (entranceType.equals("1"))
        {
            bottomIn();
        }
    }

    protected void setOutStyle() {
        if (entranceType.equals("1"))
        {
            bottomOut();
        }
    }

    /**
     * Copies only the title and layout keys that the page sent, so the new screen uses its own
     * defaults for the rest. An explicit weburl wins. Otherwise the page's "url" is expanded by
     * H5UrlFactory; if that key is missing, the JSONException stops the copy before any other key.
     */
    protected void setH5openWebViewParam(JSONObject object, Intent intent,
                                          String weburl) {
        try {
            if (!isNull(weburl)) {
                intent.putExtra("weburl", weburl);
            } else {
                intent.putExtra("weburl", H5UrlFactory.getH5FulHttpUrl(object.getString("url")));
            }
            if (object.has("title")) {
                intent.putExtra("title",
                        object.getString("title"));
            }
            if (object.has("title_bg_color")) {
                intent.putExtra("title_bg_color",
                        object.getString("title_bg_color"));
            }
            if (object.has("left_btn_color")) {
                intent.putExtra("left_btn_color",
                        object.getString("left_btn_color"));
            }
            if (object.has("right_btn_color")) {
                intent.putExtra("right_btn_color",
                        object.getString("right_btn_color"));
            }
            if (object.has("has_back")) {
                intent.putExtra("has_back", object.getBoolean("has_back"));
            }
            if (object.has("has_close")) {
                intent.putExtra("has_close", object.getBoolean("has_close"));
            }
            if (object.has("has_back_action")) {
                intent.putExtra("has_back_action", object.getBoolean("has_back_action"));
            }

            if (object.has("close_web_urls")) {
                intent.putExtra("close_web_urls",
                        object.getString("close_web_urls"));
            }

            if (object.has("title_txt_color")) {
                intent.putExtra("title_txt_color",
                        object.getString("title_txt_color"));
            }
            if (object.has("has_bottom_line")) {
                intent.putExtra("has_bottom_line",
                        object.getBoolean("has_bottom_line"));
            }
            if (object.has("web_intop")) {
                intent.putExtra("web_intop", object.getBoolean("web_intop"));
            }

            if (object.has("statusbar_bg_color")) {
                intent.putExtra("statusbar_bg_color",
                        object.getString("statusbar_bg_color"));
            }
            if (object.has("statusbar_icon_white")) {
                intent.putExtra("statusbar_icon_white",
                        object.getBoolean("statusbar_icon_white"));
            }

            if (object.has("has_search_view")) {
                intent.putExtra("has_search_view",
                        object.getBoolean("has_search_view"));
            }

            if (object.has("search_url")) {
                intent.putExtra("search_url",
                        object.getString("search_url"));
            }

            if (object.has("search_hint")) {
                intent.putExtra("search_hint",
                        object.getString("search_hint"));
            }

            if (object.has("refreshable")) {
                intent.putExtra("refreshable",
                        object.getBoolean("refreshable"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every open instance whose url contains reloadUrlStr reloads, this one included, since it
     * registers for the same action.
     */
    protected void sendReloadUrlBroadcast(String reloadUrlStr) {
        Intent intent = new Intent("org.lanvavo.dingoa.approve.h5.reload");
        intent.putExtra("reloadurl", reloadUrlStr);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Back press priority: close an open search, then let the page handle it after
     * h5StopLeftDefalt, then close an open drawer. Returning false leaves the default handling to
     * the caller. With isClose set, finish() is called first, and the checks still run.
     */
    @Override
    protected boolean onKeyBack() {
        if (isClose)
        {
            finish();
        }
        if (search_web_lay.getVisibility() == View.VISIBLE) {
            close_search();
            return true;
        } else if (h5KeyBackEnable) {
            webView.callHandler("h5clickLeft", null);
            return true;
        } else {
            if (has_left_drawer || has_right_drawer) {
                if (drawer_layout.isDrawerOpen(Gravity.START)) {
                    drawer_layout.closeDrawer(Gravity.START);
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    return true;
                } else if (drawer_layout.isDrawerOpen(Gravity.END)) {
                    drawer_layout.closeDrawer(Gravity.END);
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    protected void getExras() {
        if (getIntent().hasExtra("group_id")) {
            mGroupId = getIntent().getStringExtra("group_id");
        }

    }

    /**
     * Reads every launch option and fills in defaults. has_back defaults to true. has_close needs
     * close_web_urls. has_search_view needs search_url. The bottom line defaults off when search
     * is shown or web_intop is set.
     */
    private void getWebExtras() {
        url = getIntent().getStringExtra("weburl");
        frompush = getIntent().getBooleanExtra("frompush", false);
        titlestr = getIntent().getStringExtra("title");

        has_statuslay = getIntent().getBooleanExtra("has_statuslay", false);
        mobLinkParams = getIntent().getStringExtra("mobLinkParams");
        has_back_action = getIntent().getBooleanExtra("has_back_action", false);
        web_intop = getIntent().getBooleanExtra("web_intop", false);
        if (getIntent().hasExtra("instyle")) {
            entranceType = getIntent().getStringExtra("instyle");
        }
        // When no colour is passed, the default title background depends on web_intop.
        title_bg_color = getIntent().getStringExtra("title_bg_color");
        if (web_intop) {
            if (isNull(title_bg_color)) {
                title_bg_color = "0x00000000";
            }
        } else {
            if (isNull(title_bg_color)) {
                title_bg_color = "0xFFFFFFFF";
            }
        }
        left_btn_color = getIntent().getStringExtra("left_btn_color");
        right_btn_color = getIntent().getStringExtra("right_btn_color");
        if (isNull(right_btn_color)) {
            right_btn_color = "0xFF666666";
        }
        has_back = getIntent().getBooleanExtra("has_back", true);
        // Forced off without close_web_urls because closewebs splits that list.
        has_close = getIntent().getBooleanExtra("has_close", false);

        close_web_urls = getIntent().getStringExtra("close_web_urls");
        if (isNull(close_web_urls)) {
            has_close = false;
        }

        title_txt_color = getIntent().getStringExtra("title_txt_color");
        if (isNull(title_txt_color)) {
            title_txt_color = "0xFF333333";
        }

        notitlelay = getIntent().getBooleanExtra("notitlelay", false);
        web_intop = getIntent().getBooleanExtra("web_intop", false);

        statusbar_bg_color = getIntent().getStringExtra("statusbar_bg_color");
        // Falls back to the title colour only when the extra is absent; an empty string is kept
        // and setStatusBar then uses 0.
        if (statusbar_bg_color == null) {
            statusbar_bg_color = title_bg_color;
        }

        statusbar_icon_white = getIntent().getBooleanExtra("statusbar_icon_white", false);

        search_url = getIntent().getStringExtra("search_url");
        // Search needs a URL because queries load search_url followed by the typed keyword.
        if (isNull(search_url)) {
            has_search_view = false;
        } else {
            has_search_view = getIntent().getBooleanExtra("has_search_view", false);
        }

        if (has_search_view) {//有搜索时，默认无下划线，值由h5传值决定
            has_bottom_line = getIntent().getBooleanExtra("has_bottom_line", false);
        } else if (web_intop) {//浏览器在顶时，默认无下划线，值由h5传值决定
            has_bottom_line = getIntent().getBooleanExtra("has_bottom_line", false);
        } else {//默认有下划线
            has_bottom_line = getIntent().getBooleanExtra("has_bottom_line", true);
        }

        search_hint = getIntent().getStringExtra("search_hint");
        if (isNull(search_hint)) {
            search_hint = "搜索";
        }
        refreshable = getIntent().getBooleanExtra("refreshable", false);
        searching = getIntent().getBooleanExtra("searching", false);
        max_searchlength = getIntent().getIntExtra("max_searchlength", 0);

        has_left_drawer = getIntent().getBooleanExtra("has_left_drawer", false);
        has_right_drawer = getIntent().getBooleanExtra("has_right_drawer", false);
        left_drawer_weburl = getIntent().getStringExtra("left_drawer_weburl");
        right_drawer_weburl = getIntent().getStringExtra("right_drawer_weburl");
    }

    /**
     * drawer_layout exists only in the drawer layout, so it is looked up only when a drawer flag
     * is set. The search bar's views come later from the stub.
     */
    @Override
    protected void findView() {
        super.findView();
        title = (TextView) findViewById(R.id.text_title);
        titlelay = findViewById(R.id.layout_include);
        framlay = findViewById(R.id.framlay);
        viewStub_search_lay = (ViewStub) findViewById(R.id.viewstub_search_lay);

        left = (ImageButton) findViewById(R.id.button_title_left);
        close = (ImageButton) findViewById(R.id.button_title_close);
        right1 = (TextView) findViewById(R.id.txt_title_right1);
        right2 = (TextView) findViewById(R.id.txt_title_right2);
        imgbtn_right1 = (ImageView) findViewById(R.id.button_title_right1);
        imgbtn_right2 = (ImageView) findViewById(R.id.button_title_right2);
        red_point_right1 = (ImageView) findViewById(R.id.button_right1_redimg);
        red_point_right2 = (ImageView) findViewById(R.id.button_right2_redimg);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        container = (FrameLayout) findViewById(R.id.container_layout);
        top_status_layout = findViewById(R.id.top_status_layout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        refreshSearchWebLayout = (RefreshSearchWebLayout) findViewById(R.id.refreshLoadmoreLayout);
        search_web_lay = (FrameLayout) findViewById(R.id.search_web_lay);

        if (has_left_drawer || has_right_drawer) {
            drawer_layout = (DdDrawerLayout) findViewById(R.id.drawer_layout);
        }
    }

    @Override
    protected void setTitleFromH5(String title_) {
        title.setText(title_);
        titlestr = title_;
    }

    @Override
    protected void onH5StartGiveParams() {

    }

    /**
     * Dispatches the page's named bridge calls. Handlers that change views are posted with
     * runOnUiThread, and the rest run on whichever thread delivers the call. Unknown names are
     * ignored.
     */
    @Override
    public void otherMothdForH5(String mothdName, final JSONObject jsonObject) {
        if ("h5SaveSelectedSubtype".equals(mothdName)) {
            // Returns the page's whole object as subtypeinfo to the screen that started this one,
            // then closes.
            Intent intent = new Intent();
            intent.putExtra("subtypeinfo", jsonObject.toString());
            setResult(RESULT_OK, intent);
            finish();
        } else if ("h5SetTitleRight".equals(mothdName)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    h5SetTitleRight(jsonObject);
                }
            });

        } else if ("h5share_lesson".equals(mothdName)) {
            h5share_lesson(jsonObject);
        } else if ("chooseManyPersons".equals(mothdName)) {//h5有调用
            chooseManyPersons(jsonObject);
        } else if ("h5SetTitleInfo".equals(mothdName)) {//h5有调用
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5SetTitleInfo(jsonObject);
                }
            });
        } else if ("h5RefreshCompleted".equals(mothdName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5RefreshCompleted(jsonObject);
                }
            });
        } else if ("h5SearchDataCompleted".equals(mothdName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5SearchDataCompleted(jsonObject);
                }
            });
        } else if ("h5FinishActivity".equals(mothdName)) {
            checkfinish();
        } else if ("h5UniversalPopup".equals(mothdName)) {
            universalPopup(jsonObject);
        } else if ("h5StopLeftDefalt".equals(mothdName)) {
            // From now on both the title back button and the hardware back key call the page's
            // h5clickLeft and skip the native back logic.
            h5KeyBackEnable = true;
        } else if ("h5GetDefaultInfo".equals(mothdName)) {
            h5GetDefaultInfo(jsonObject);
        } else if ("h5ShowShareView".equals(mothdName)) {//h5有调用
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    h5ShowShareView(jsonObject);
                }
            });
        } else if ("h5ShowinforFlowShareView".equals(mothdName)) {
            //infostream
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    h5ShowinforFlowShareView(jsonObject);
                }
            });
        } else if ("h5OpenMoreAttentionVC".equals(mothdName)) {
            //infostream
            h5OpenMoreAttentionVC();
        } else if ("h5OpenArticleDetailVC".equals(mothdName)) {
            //infostream
            h5OpenArticleDetailVC(jsonObject);
        } else if ("h5OpenVideoDetailVC".equals(mothdName)) {
            //infostream
            h5OpenVideoDetailVC(jsonObject);
        } else if ("h5ShowAddressPicker".equals(mothdName)) {
            h5ShowAddressPicker(jsonObject);
        } else if ("h5getMobLinkParams".equals(mothdName)) {
            h5getMobLinkParams(jsonObject);
        } else if ("h5GreetingCardOpenSelectPersonVC".equals(mothdName)) {
            openSelect();
        } else if ("h5GreetingCardSystemMessageOpenSelectPersonVC".equals(mothdName)) {
            openSelect();
        } else if ("h5SetLocationFunction".equals(mothdName)) {
            h5SetLocationFunction();
        } else if ("h5OpenSearchVC".equals(mothdName)) {
            h5OpenSearchVC(jsonObject);
        } else if ("h5JudgeHasTeam".equals(mothdName)) {
            intentBuyWebView(jsonObject);
        } else if ("h5GetAutoApprovalTeam".equals(mothdName)) {
            getAutoApprovalTeam();
        } else if ("h5PayforAli".equals(mothdName)) {
            h5PayforAli(jsonObject);
        } else if ("h5PayforWx".equals(mothdName)) {
            h5PayforWx(jsonObject);
        } else if ("h5ChatWithDingding".equals(mothdName)) {//h5有调用
            chatWithDingding(jsonObject);
        }
    }

    /**
     * Chooses by the query in the current url. fromtype=0 opens the group chooser. fromtype=1
     * looks up mGroupId and opens the auto-buy page in a new CommonWebActivity, passing the group
     * extras that getAutoApprovalTeam reads there. With neither, nothing happens.
     */
    private void intentBuyWebView(JSONObject jsonObject) {
        if (url.contains("fromtype=0")) {
            AppUtil.chooseApproveGroup(mContext, getUser_2().getId(),
                    8, "自动化审批");
        } else if (url.contains("fromtype=1")) {
            groupinfo = GroupListDBClient.get(mContext).select(mGroupId, getUser_2().getId());
            Intent intent = new Intent(CommonWebActivity.this,
                    CommonWebActivity.class);
            intent.putExtra("nick_name", groupinfo.getNickname());
            intent.putExtra("short_name", groupinfo.getShort_name());
            intent.putExtra("group_id", groupinfo.getGroup_id());
            String url = "https://h5.app.example/approval/v8/auto/autoBuy.html?fromtype=1&group_id=" + mGroupId;
            intent.putExtra("weburl", url);
            startActivity(intent);
        }
    }

    @Override
    protected void h5GetGroupInfor(JSONObject jsonObject) {
        super.h5GetGroupInfor(jsonObject);
        try {
            // Keeps the page's workgroup_id for intentBuyWebView; a missing key leaves the
            // previous id.
            mGroupId = jsonObject.getString("workgroup_id");
        } catch (Exception e) {
        }
    }

    @Override
    protected void changeUrlAndReload(JSONObject jsonObject) {
        try {
            url = jsonObject.getString("url");
            reloadUrl();
            // After the page swaps its URL, the next back press finishes this screen.
            isClose = true;
        } catch (JSONException e) {
        }
    }

    private void chatWithDingding(JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("type");
            String targetId = jsonObject.getString("targetId");
            String title = jsonObject.getString("title");
            DingdingApplication.startPrivateChat(mContext, targetId, title, String.valueOf(3));
            // type "1" also finishes every CommonWebActivity in the stack after the chat is
            // opened.
            if (type.equals("1")) {
                ActivityStack.finishActivitiesOf(CommonWebActivity.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the screen opened by intentBuyWebView or by the request-code-1 result, and reads the
     * extras those set. The local mGroupId hides the field, so the extra is used, not the id from
     * h5GetGroupInfor.
     */
    private void getAutoApprovalTeam() {
        CompletionHandler ch = jsApi.getCompleteHandler_h5GetAutoApprovalTeam();
        JSONObject infoData = new JSONObject();
        try {
            String nick_name = getIntent().getStringExtra("nick_name");
            String short_name = getIntent().getStringExtra("short_name");
            String mGroupId = getIntent().getStringExtra("group_id");
            int num = allUserDBClient.getGroupUers_num(getUser_2().getId(), mGroupId);
            infoData.put("name", nick_name);
            infoData.put("shortName", short_name);
            infoData.put("num", num);
            infoData.put("teamid", mGroupId);
            infoData.put("uid", getUser_2().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ch.complete(infoData.toString());
    }

    private void h5PayforAli(JSONObject peramObj) {
        try {
            // get returns null for a missing or null key; any exception is swallowed, and the page
            // then gets no result.
            String orderInfo = get(peramObj, "orderInfo");
            if (alipay == null) {
                alipay = new Alipay(mContext, payListener_ali);
            }
            alipay.pay(orderInfo);
        } catch (Exception e) {
        }
    }

    private void h5PayforWx(JSONObject peramObj) {
        // WxPayOrderInfo is built straight from the page's object; the result reaches the page
        // through payListener_wx.
        WxPayOrderInfo wxPayOrderInfo = new WxPayOrderInfo(peramObj);
        if (wxPay == null) {
            wxPay = new WxPay(CommonWebActivity.this, payListener_wx);
        }
        wxPay.pay(wxPayOrderInfo);
    }

    private void h5OpenSearchVC(JSONObject jsonObject) {
        try {
            String searchStr = jsonObject.getString("searchWord");
            Intent intent = new Intent(CommonWebActivity.this, SearchInfoActivity.class);
            intent.putExtra("searchStringfromOutSide", searchStr);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the member picker in its location mode; any result is handled by that screen, not by
     * onActivityResult here.
     */
    private void h5SetLocationFunction() {
        Intent intent = new Intent(CommonWebActivity.this, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 2);
        intent.putExtra("selme", false);
        intent.putExtra("first_me", false);
        intent.putExtra("titlestr", "选择");
        intent.putExtra("entry", "10");
        intent.putExtra("for_location", true);
        intent.putExtra("addtype", "0");
        startActivity(intent);
    }

    public void openSelect() {
        Intent intent = new Intent(CommonWebActivity.this,
                SelOneActivity.class);
        intent.putExtra("fromgreetingcard", true);
        startActivity(intent);
    }

    private void checkfinish() {
        finish();
    }

    /**
     * Besides click wiring, this shows the launch title once the views exist.
     */
    @Override
    protected void setListener() {
        if (!isNull(titlestr)) {
            title.setText(titlestr);
        }
        search_web_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                close_search();
            }
        });
        // Closes search when the finger lifts on the overlay; returning false lets the click
        // listener run as well.
        search_web_lay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    close_search();
                }
                return false;
            }
        });
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With has_back_action, audio stops and the page gets h5BackAction, and the normal
                // back logic below still runs.
                if (has_back_action)
                {
                    stopAudioPlayonPause();
                    try
                    {
                        webView.callHandler("h5BackAction", null);
                    }
                    catch (Exception localException)
                    {
                    }
                }
                // Order: page handler, then the left drawer, then the right drawer, then finish.
                // When a drawer is configured, the back button toggles it and never finishes the
                // screen.
                if (h5KeyBackEnable) {
                    webView.callHandler("h5clickLeft", null);
                } else {
                    if (has_left_drawer) {
                        toggleLeftSliding();
                    } else if (has_right_drawer) {
                        toggleRightSliding();
                    } else {
                        finish();
                    }
                }
            }
        });

        // Every right-side control goes through clickTitleRight, which tells the page which slot
        // was tapped.
        right1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });

        right2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });

        imgbtn_right1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });
        imgbtn_right2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });
    }

    private void initSearchLay() {
        // Inflated once, and only when a search box is shown or the screen opens in searching
        // mode; otherwise the search fields stay null.
        if (search_lay == null && (has_search_view || searching)) {
            search_lay = viewStub_search_lay.inflate();
            cancel_search = (TextView) search_lay.findViewById(R.id.cancel_search);
            del_search = (ImageView) search_lay.findViewById(R.id.del_search);
            edit_txt = (EditText) search_lay.findViewById(R.id.edit_txt);
            cancel_search.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    close_search();
                }
            });

            del_search.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    edit_txt.setText("");
                }
            });
            edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    try {
                        // 3 and 2 are the search and go editor action ids; other actions return
                        // false so the keyboard handles them.
                        if ((actionId == 3) || (actionId == 2)) {
                            keyword = v.getText().toString();
                            if (isNull(keyword)) {
                                return true;
                            }
                            progressbar.setVisibility(View.VISIBLE);

                            // Covers the case where searching mode submits before onStartSearch
                            // has created a search view.
                            if (searchwebView == null) {
                                searchwebView = new DWebView(mContext);
                                searchwebView.setVisibility(View.GONE);
                                search_web_lay.addView(searchwebView);
                                search_web_lay.setVisibility(View.VISIBLE);
                            }
                            // The first query loads search_url + keyword. Later queries on a
                            // finished page send {"search_content": keyword} to h5SearchData
                            // without a reload, and the page answers through
                            // h5SearchDataCompleted. If loading has not finished, the URL is
                            // loaded again.
                            if (searchwebView.getVisibility() != View.VISIBLE) {
                                searchwebView.setVisibility(View.VISIBLE);
                                loadUrl_search(search_url + keyword);
                            } else {
                                if (isFinish()) {
                                    // Hidden over a white overlay until h5SearchDataCompleted
                                    // shows the results.
                                    searchwebView.setVisibility(View.INVISIBLE);
                                    search_web_lay.setBackgroundColor(0xffffffff);
                                    JSONObject searchinfo = new JSONObject();
                                    searchinfo.put("search_content", keyword);
                                    String searchparams = searchinfo.toString();
                                    searchwebView.callHandler("h5SearchData", new Object[]{searchparams});
                                } else {
                                    loadUrl_search(search_url + keyword);
                                }
                            }
                            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // The keyboard is closed and subclasses get the keyword once the query
                            // is on its way.
                            onSearchDone(keyword);
                        } else {
                            return false;
                        }
                    } catch (JSONException e) {
                    }
                    // The action counts as handled even when building the search JSON fails.
                    return true;
                }
            });

            edit_txt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        del_search.setVisibility(View.VISIBLE);
                    } else {
                        del_search.setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Example: max_searchlength 20 caps the box at 20 characters, typed or pasted.
            if (max_searchlength > 0) {
                edit_txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_searchlength)});
            }
        }
    }

    @Override
    public void finish() {
        // A screen opened from a push opens FirstPageActivity on finish when none is in the stack,
        // so closing it does not leave the app without a home screen.
        if (frompush && ActivityStack.getTopActivityOf(FirstPageActivity.class) == null) {
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // broadcastManager is set whenever the receiver was registered, so a null check is enough.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        try {
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Ignores its argument and reloads the current url; the receiver has already checked that the
     * url contains it.
     */
    protected void reloadUrl(String reloadUrl) {
        reloadUrl();
    }

    @Override
    protected void reloadUrl() {
        if (!isNull(url)) {
            loadUrl(url);
        }
    }

    /**
     * Sets only the first right slot. A "righttext" key wins over "righticon", and an empty
     * righttext hides the text. An object with neither key hides both slot-1 controls.
     */
    protected void h5SetTitleRight(JSONObject righttitle_jsonObject_) {
        this.righttitle_jsonObject = righttitle_jsonObject_;
        try {
            if (righttitle_jsonObject.has("righttext")) {
                String righttext = righttitle_jsonObject.getString("righttext");
                if (isNull(righttext)) {
                    right1.setVisibility(View.GONE);
                } else {
                    right1.setText(righttext);
                    right1.setVisibility(View.VISIBLE);
                }
                imgbtn_right1.setVisibility(View.GONE);
            } else if (righttitle_jsonObject.has("righticon")) {
                right1.setVisibility(View.GONE);
                String righticon = righttitle_jsonObject
                        .getString("righticon");
                setRightImabtn(imgbtn_right1, righticon);
            } else {
                right1.setVisibility(View.GONE);
                imgbtn_right1.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the multi-person picker with the page's current state. "selones" gives ids already
     * chosen. "choosed" gives entries to preselect: phone contacts become placeholder users, and
     * the rest are looked up in the local user database. The picked people come back through
     * onActivityResult with request code 10002.
     */
    private void chooseManyPersons(JSONObject jsonObject) {
        try {
            String groupid = get(jsonObject, "groupid");
            ArrayList<String> list_ids = new ArrayList<String>();
            if (jsonObject.has("selones")) {
                Object selonesobj = jsonObject.get("selones");
                if (selonesobj instanceof JSONArray) {
                    JSONArray selonesarray = (JSONArray) selonesobj;
                    for (int i = 0; i < selonesarray.length(); i++) {
                        list_ids.add(selonesarray.getJSONObject(i).getString("uid"));
                    }
                }
            }

            ArrayList<SimpleUser> list = new ArrayList<SimpleUser>();
            if (jsonObject.has("choosed")) {
                Object choosedobj = jsonObject.get("choosed");
                if (choosedobj instanceof JSONArray) {
                    JSONArray userarray = (JSONArray) choosedobj;
                    AllUserDBClient allUserDBClient = AllUserDBClient.get(mappContext, getUser_2().getId());
                    for (int i = 0; i < userarray.length(); i++) {
                        String personId, personName, users_id;
                        JSONObject userobj = userarray.getJSONObject(i);
                        String isFromPhone = get(userobj, "isFromPhone");
                        // Phone contacts get id "0" and is_added 100, the same markers
                        // onActivityResult uses to send them back in phone form; isFromPhone is
                        // reused to hold the number.
                        if ("1".equals(isFromPhone)) {
                            personName = get(userobj, "personName");
                            isFromPhone = get(userobj, "phoneNumber");
                            SimpleUser simpleUser = new SimpleUser("0", "", personName);
                            simpleUser.setmobile(isFromPhone);
                            simpleUser.setuser_nickname(personName);
                            simpleUser.setis_added(100);
                            list.add(simpleUser);
                        } else {
                            personId = get(userobj, "personId");
                            OneUser onesUer = allUserDBClient.getOnesUer(getUser_2().getId(), personId);
                            // Someone not in the local database is built from the page's name and
                            // a saved "avatar_pb_" preference for that id.
                            if (onesUer == null) {
                                personName = get(userobj, "personName");
                                users_id = PrefsUtil.getString2(mappContext, "avatar_pb_" + personId);
                                onesUer = new OneUser(personId, personId, personName, users_id);
                                list.add(new SimpleUser(onesUer));
                            } else {
                                list.add(new SimpleUser(onesUer));
                            }
                        }
                    }
                }
            }
            selMany(groupid, list_ids, list);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * JSONObject.isNull is also true for a missing key, so callers get null, not an exception, for
     * absent keys.
     */
    @Override
    protected String get(JSONObject jsonObject, String key) throws JSONException {
        if (!jsonObject.isNull(key)) {
            return jsonObject.getString(key);
        } else {
            return null;
        }
    }

    /**
     * Starts the member picker for request code 10002, preselecting userslist, with havedIds
     * passed as haved_ids. The group is attached only when groupId is non-empty and found. The
     * custom title is set only for SchoolWebActivity.
     */
    private void selMany(String groupId, ArrayList<String> havedIds, ArrayList<SimpleUser> userslist) {
        Group group = null;
        if (!isNull(groupId)) {
            group = GroupListDBClient.get(mContext).select(groupId, getUser_2().getId());
        }
        Intent addIntent = new Intent(CommonWebActivity.this, SelMemberFragmentActivity.class);
        addIntent.putExtra("list_type", 2);
        addIntent.putExtra("choiceType", 2);
        if (group != null) {
            addIntent.putExtra("groupinfo", group);
        }
        addIntent.putExtra("maxnum", 100);
        addIntent.putExtra("show_number", true);
        addIntent.putExtra("confirm_btn_has_state", true);
        addIntent.putExtra("phonebook_show_dialog", true);
        if (this instanceof SchoolWebActivity) {
            addIntent.putExtra("titlestr", "选择赠送对象");
        }
        addIntent.putStringArrayListExtra("haved_ids", havedIds);

        addIntent.putExtra("userselList", userslist);
        startActivityForResult(addIntent, 10002);
    }

    /**
     * All six lesson keys are required: getString throws on a missing key, and no dialog appears.
     * An empty type or "课程" uses ShareDialogFragment, and other types use ShareCommomFragment.
     * Both get the same arguments and the same in-app share listener.
     */
    protected void h5share_lesson(JSONObject jsonObject) {
        try {
            lesson_name = jsonObject.getString("lesson_name");
            lesson_subtitle = jsonObject.getString("lesson_subtitle");
            lesson_img = jsonObject.getString("lesson_img");
            lesson_id = jsonObject.getString("lesson_id");
            lesson_buyed = jsonObject.getString("lesson_buyed");
            lesson_type = jsonObject.getString("lesson_type");
            myname = getUser_2().getNickname();
            if (isNull(lesson_type) || "课程".equals(lesson_type)) {
                ShareDialogFragment shareLesson = new ShareDialogFragment();
                Bundle args = new Bundle();
                args.putString("lesson_name", lesson_name);
                args.putString("lesson_subtitle", lesson_subtitle);
                args.putString("lesson_img", lesson_img);
                args.putString("lesson_id", lesson_id);
                args.putString("lesson_buyed", lesson_buyed);
                args.putString("lesson_type", lesson_type);
                args.putString("myname", myname);
                args.putString("myuid", getUser_2().getId());
                shareLesson.setArguments(args);
                shareLesson.setDdonClickListener(ddshreonClickListener);
                shareLesson.show(getSupportFragmentManager(), "ShareDialogFragment");
            } else {
                ShareCommomFragment shareLesson = new ShareCommomFragment();
                Bundle args = new Bundle();
                args.putString("lesson_name", lesson_name);
                args.putString("lesson_subtitle", lesson_subtitle);
                args.putString("lesson_img", lesson_img);
                args.putString("lesson_id", lesson_id);
                args.putString("lesson_buyed", lesson_buyed);
                args.putString("lesson_type", lesson_type);
                args.putString("myname", myname);
                args.putString("myuid", getUser_2().getId());
                shareLesson.setArguments(args);
                shareLesson.setDdonClickListener(ddshreonClickListener);
                shareLesson.show(getSupportFragmentManager(), "ShareCommomFragment");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK results are handled, and super is called only for them. For 10002 and 10004,
     * null data returns early and skips super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 10002: {//h5有调用
                    if (data != null) {
                        JSONArray array = new JSONArray();
                        ArrayList<SimpleUser> add_users = data.getParcelableArrayListExtra("add_users");
                        if (add_users != null && add_users.size() > 0) {
                            for (int i = 0; i < add_users.size(); i++) {
                                SimpleUser user = add_users.get(i);
                                String id = user.getClient_id();
                                String nickname = user.getNickname();
                                String note_nickname = user.getnote_nickname();
                                String user_nickname = user.getuser_nickname();
                                JSONObject o = new JSONObject();
                                try {
                                    // A phone contact goes back with id "0", its mobile and
                                    // isFromPhone "1". Others use the first non-empty of
                                    // user_nickname, note_nickname and nickname. Example: an empty
                                    // user_nickname with note "Boss" sends personName "Boss".
                                    if (user.getis_added() == 100 || user.getClient_id().equals("0")) {
                                        o.put("personId", "0");
                                        o.put("personName", user.getuser_nickname());
                                        o.put("phoneNumber", user.getmobile());
                                        o.put("isFromPhone", "1");
                                    } else {
                                        String showName = null;
                                        if (!isNull(user_nickname)) {
                                            showName = user_nickname;
                                        } else if (!isNull(note_nickname)) {
                                            showName = note_nickname;
                                        } else {
                                            showName = nickname;
                                        }
                                        o.put("personName", showName);
                                        o.put("personId", id);
                                        o.put("isFromPhone", "0");
                                    }
                                    array.put(o);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            String contacts = array.toString();
                            // Nothing is sent when the picker returns no users, so the page's call
                            // stays pending.
                            CompletionHandler completionHandler = jsApi.getCompleteHandler_chooseManyPersons();
                            completionHandler.complete(contacts);
                        }
                    } else {
                        return;
                    }
                }
                break;
                // Opens the auto-buy page for the chosen group with fromtype=0, passing the group
                // extras that getAutoApprovalTeam reads there.
                case 1: {
                    String groupid = data.getStringExtra("group_id");
                    groupinfo = GroupListDBClient.get(mContext).select(groupid, getUser_2().getId());
                    Intent intent = new Intent(CommonWebActivity.this,
                            CommonWebActivity.class);
                    intent.putExtra("nick_name", groupinfo.getNickname());
                    intent.putExtra("short_name", groupinfo.getShort_name());
                    intent.putExtra("group_id", groupinfo.getGroup_id());
                    String url = "https://h5.app.example/approval/v8/auto/autoBuy.html?fromtype=0&group_id=" + groupid;

                    intent.putExtra("weburl", url);
                    startActivity(intent);
                }
                break;
                // Sends the last shared lesson to the chosen group, user or both. Each target logs
                // one MobclickAgent event with the lesson id. The completed message is shown even
                // when neither target is present.
                case 10001: {
                    SimpleUser simpleUser = data.getParcelableExtra("seluser");
                    Group selgroup = data.getParcelableExtra("selgroup");
                    JSONObject dd_content = new JSONObject();

                    try {
                        if (isNull(lesson_type)) {
                            dd_content.put("category", "15");
                        } else {
                            if ("课程".equals(lesson_type)) {
                                dd_content.put("category", "15");
                            } else if ("专题".equals(lesson_type)) {
                                dd_content.put("category", "21");
                            } else if ("频道".equals(lesson_type)) {
                                dd_content.put("category", "22");
                            }
                        }
                        dd_content.put("lesson_id", lesson_id);
                        dd_content.put("lesson_title", lesson_name);
                        dd_content.put("lesson_img", lesson_img);
                        dd_content.put("lesson_subtitle", lesson_subtitle);
                        dd_content.put("lesson_buyed", lesson_buyed);
                        dd_content.put("lesson_type", lesson_type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ExMessageContent forwardOrShareMessagecontent = ExMessageContent.obtain("[" + lesson_type + "]", dd_content.toString());
                    ForwardOrShareMessagecontent forwardOrShareMessagecontent1 = new ForwardOrShareMessagecontent(CommonWebActivity.this);
                    if (selgroup != null) {
                        HashMap<String, String> curClickValue = new HashMap<String, String>();
                        curClickValue.put("cid", lesson_id);
                        MobclickAgent.onEvent(this, "472_share_course", curClickValue);
                        forwardOrShareMessagecontent1.onMessageForwardOrShare(forwardOrShareMessagecontent, selgroup, myname);
                    }
                    if (simpleUser != null) {
                        HashMap<String, String> curClickValue = new HashMap<String, String>();
                        curClickValue.put("cid", lesson_id);
                        MobclickAgent.onEvent(this, "472_share_course", curClickValue);
                        forwardOrShareMessagecontent1.onMessageForwardOrShare(forwardOrShareMessagecontent, simpleUser, myname);
                    }
                    success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
                }
                break;

                // Reloads only when the attention screen reports an added id.
                case 10004: {
                    if (data != null) {
                        boolean addId = data.getBooleanExtra("addId", false);
                        if (addId) {
                            reloadUrl();
                        }
                    } else {
                        return;
                    }
                }
                break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Tells the page which slot was tapped. Example: icon 1 showing "share" sends
     * {"parameter":{"right_icon_1":"share"}}. A null value is dropped by JSONObject.put, leaving
     * an empty parameter object.
     */
    protected void clickTitleRight(View v) {
        try {
            int vid = v.getId();
            JSONObject parameter = new JSONObject();
            String clickpath = null;
            switch (vid) {
                case R.id.button_title_right1:
                    parameter = parameter.put("right_icon_1", right_icon_1);
                    clickpath = parameter.toString();
                    break;

                case R.id.txt_title_right1:
                    parameter = parameter.put("right_text_1", right_text_1);
                    clickpath = parameter.toString();
                    break;

                case R.id.txt_title_right2:
                    parameter = parameter.put("right_text_2", right_text_2);
                    clickpath = parameter.toString();
                    break;

                case R.id.button_title_right2:
                    parameter = parameter.put("right_icon_2", right_icon_2);
                    clickpath = parameter.toString();
                    break;
            }
            JSONObject callback = new JSONObject();
            callback.put("parameter", parameter);
            String callBackString = callback.toString();
            webView.callHandler("h5clickTitleRight", new Object[]{callBackString});
        } catch (JSONException e) {
        }
    }

    /**
     * Ends the pull-to-refresh started by h5RefreshData; a missing or non-boolean refresh_success
     * leaves the spinner running.
     */
    protected void h5RefreshCompleted(JSONObject jsonObject) {
        try {
            boolean refresh_success = jsonObject.getBoolean("refresh_success");
            if (refresh_success) {
                refreshSearchWebLayout.refreshSuccess();
            } else {
                refreshSearchWebLayout.refreshFailed();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The progress bar is hidden only when the reply matches the latest keyword, so a late reply
     * for an older query leaves it visible. The result view is shown either way.
     */
    protected void h5SearchDataCompleted(JSONObject jsonObject) {
        try {
            String searchkeyword = jsonObject.getString("search_content");
            if (!isNull(searchkeyword)) {
                if (keyword.equals(searchkeyword)) {
                    progressbar.setVisibility(View.GONE);
                }
            }
            searchwebView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
        }
    }

    /**
     * Shows a message that closes itself after 2500 ms through runnable. dlg is replaced, so the
     * timer closes whichever dialog is current when it fires.
     */
    protected void success_dialog(String message) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        TextView msg = (TextView) window.findViewById(R.id.title);
        msg.setText(message);
        handler.postDelayed(runnable, 2500);
    }

    /**
     * Same as success_dialog, with the add-success layout.
     */
    protected void success_dialog_crm(String message) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_add_success);
        TextView msg = (TextView) window.findViewById(R.id.title);
        msg.setText(message);
        handler.postDelayed(runnable, 2500);
    }

    /**
     * colorRes is a colour value, not a resource id. wrap plus mutate gives this drawable its own
     * state, so the tint does not spread to other views that share the image.
     */
    public static Drawable tintDrawable(Drawable drawable, int colorRes) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrappedDrawable, colorRes);
        return wrappedDrawable;
    }

    /**
     * Attaches the same bridge object as the main page and clears the cache, so each search loads
     * fresh results. Error callbacks set loadError_search, and onPageFinished then shows either
     * the results or the error view.
     */
    protected void loadUrl_search(String url) {
        searchwebView.setJavascriptInterface(jsApi);
        searchwebView.clearCache(true);
        searchwebView.loadUrl(url);
        searchwebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadError_search = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressbar.setVisibility(View.GONE);
                if (loadError_search) {
                    searchwebView.setVisibility(View.INVISIBLE);
                    loadUrlFailed_search();
                } else {
                    searchwebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                loadError_search = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError_search = true;
            }

        });
        searchwebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output is logged only when NetConfig.enabled is set; returning
                // false leaves the default console handling in place.
                if (NetConfig.enabled) {
                    LogUtil.logDebug("ddjsbridge", consoleMessage.message() + " ," + "line:" + consoleMessage.lineNumber());
                }
                return false;
            }
        });
    }

    /**
     * The error view is placed at index 0 behind the hidden search view. Its reload button removes
     * it and loads search_url with the latest keyword.
     */
    protected void loadUrlFailed_search() {
        final ViewGroup mViewGroup = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.layout_loadurl_error, null);

        mViewGroup.findViewById(R.id.reload_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                search_web_lay.removeView(mViewGroup);
                searchwebView.loadUrl(search_url + keyword);
            }
        });
        search_web_lay.addView(mViewGroup, 0);
    }

    protected void onSearchDone(String keyword) {
    }

    /**
     * removeAllViews drops the search web view and any error view. onStartSearch adds a new search
     * view the next time search opens.
     */
    private void close_search() {
        search_web_lay.removeAllViews();
        search_web_lay.setVisibility(View.GONE);
        titlelay.setVisibility(View.VISIBLE);
        edit_txt.setText("");
        search_lay.setVisibility(View.GONE);
        refreshSearchWebLayout.hideSearch(false);
        progressbar.setVisibility(View.GONE);
        mInputMethodManager.hideSoftInputFromWindow(edit_txt.getWindowToken(), 0);
    }

    /**
     * Shows a two-button dialog. The reply is {"typeMessage": t, "returnedValue":
     * "{\"agree\":x}"}, with the inner object sent as a string. The left button always replies "1"
     * and dismisses. The right button replies "0" and dismisses only when extraneousInformation is
     * missing or "{}".
     */
    public void universalPopup(JSONObject peramObj) {
        String popupMessage = getJsonString(peramObj, "popupMessage");
        String leftMessage = getJsonString(peramObj, "leftMessage");
        String rightMessage = getJsonString(peramObj, "rightMessage");
        typeMessage = getJsonString(peramObj, "typeMessage");
        final JSONObject extraneousInformation = getJSONObject(peramObj, "extraneousInformation");
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        if (!isNull(popupMessage)) {
            msg.setText(popupMessage);
        }
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        // Without leftMessage, the left button and its divider are hidden, leaving a single-button
        // dialog.
        if (!isNull(leftMessage)) {
            cancel.setText(leftMessage);
        } else {
            cancel.setVisibility(View.GONE);
            window.findViewById(R.id.line_v).setVisibility(View.GONE);
        }
        TextView ok = (TextView) window.findViewById(R.id.ok);
        if (!isNull(rightMessage)) {
            ok.setText(rightMessage);
        }
        final JSONObject returnjson = new JSONObject();
        final JSONObject returnedValue = new JSONObject();
        try {
            returnjson.put("typeMessage", typeMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //不同意
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                agree = "1";
                try {
                    returnedValue.put("agree", agree);
                    returnjson.put("returnedValue", returnedValue.toString());
                    jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //同意
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                agree = "0";
                //无附加参数

                if (extraneousInformation == null || isNull(extraneousInformation.toString().replace("{", "").replace("}", ""))) {
                    dlg.dismiss();
                    try {
                        returnedValue.put("agree", agree);
                        returnjson.put("returnedValue", returnedValue.toString());
                        jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Gives the page the user and their company group. Role maps admin to 2, leader to 1 and
     * anything else to 0. group_is_leader is "1" for 1 or 2, and group_is_creater is "1" only for
     * 2. Example: a leader gets "1" and "0". Without a company, the group fields are empty and
     * both flags are "0".
     */
    protected void h5GetDefaultInfo(JSONObject peramObj) {
        JSONObject attendancedataObj = new JSONObject();
        try {
            Group group = GroupListDBClient.get(this).getCompany(getUser_2().getId());

            int role_int = 0;
            // 1 判断是否是 管理员 0：普通成员 1：管理员 2：创建者
            if (group != null) {
                String role = AllUserDBClient.get(this, getUser_2().getId())
                        .getRole(getUser_2().getId(), group.getGroup_id());

                if ("admin".equals(role)) {
                    role_int = 2;
                } else if ("leader".equals(role)) {
                    role_int = 1;
                } else {
                    role_int = 0;
                }
            }

            attendancedataObj.put("user_id", getUser_2().getId());
            attendancedataObj.put("user_name", getUser_2().getNickname());
            attendancedataObj.put("group_id", (group == null ? "" : group
                    .getGroup_id()));
            attendancedataObj.put("group_name", (group == null ? "" : group
                    .getShort_nameOrNick_name()));
            attendancedataObj.put("group_is_leader",
                    (group == null ? "0" : (role_int == 0 ? "0" : "1")));
            attendancedataObj.put("group_is_creater",
                    (group == null ? "0" : (role_int == 2 ? "1" : "0")));
            attendancedataObj.put("version", getVersionString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("attendancedata", attendancedataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String returnedValue = returnObj.toString();
        CompletionHandler ch = jsApi.getCompleteHandler_h5GetDefaultInfo();
        if (ch != null) {
            ch.complete(returnedValue);
        }
    }

    /**
     * The menu is built once and kept. Its listeners read the share fields at click time, so a
     * reused menu shares the latest values passed in. Results reach the page through
     * mplatformActionListener or ddSharedCallBack.
     */
    private void h5ShowShareView(JSONObject peramObj) {
        shareId = getJsonString(peramObj, "id");
        shareUrl = getJsonString(peramObj, "url");
        shareImageurl = getJsonString(peramObj, "imageurl");
        shareContent = getJsonString(peramObj, "content");
        shareTitle = getJsonString(peramObj, "title");

        if (mShareMenu == null) {
            mShareMenu = new SharePopWindowView(this, title);
            mShareMenu.setActionListener(mplatformActionListener);
            mShareMenu.setOnShareBtnClickListener(new SharePopWindowView.OnShareBtnClickListener() {

                @Override
                public void onShareBtnCLick(String sharepath) {
                    if ("WechatMoments".equals(sharepath)) {

                    } else if ("Wechat".equals(sharepath)) {

                    } else if ("QQ".equals(sharepath)) {

                    }
                    mShareMenu.share(shareTitle, shareUrl, shareContent, shareImageurl);
                }
            });
            mShareMenu.setOnOtherBtnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mShareMenu.dissmiss();
                    shareToDd();
                }
            });
            mShareMenu.setOtherShareView("盯盯",
                    R.drawable.share_ding);
        }
        mShareMenu.show();
    }

    /**
     * Like h5ShowShareView, but it checks the target app is installed before sharing. The media
     * button listener is set again on every call because it captures this call's zf_ values, while
     * the other listeners are set once.
     */
    private void h5ShowinforFlowShareView(JSONObject peramObj) {
        shareId = getJsonString(peramObj, "id");
        shareUrl = getJsonString(peramObj, "url");
        shareImageurl = getJsonString(peramObj, "imageurl");
        shareContent = getJsonString(peramObj, "content");
        shareTitle = getJsonString(peramObj, "title");
        author_id = getJsonString(peramObj, "author_id");


        final String media_type = getJsonString(peramObj, "zf_media_type");
        final String source_type = getJsonString(peramObj, "zf_source_type");

        final String zf_shareId = getJsonString(peramObj, "zf_id");
        final String zf_shareImageurl = getJsonString(peramObj, "zf_imageurl");
        final String zf_shareTitle = getJsonString(peramObj, "zf_title");
        final String zf_author_id = getJsonString(peramObj, "zf_author_id");

        if (mShareMenu_infostream == null) {
            mShareMenu_infostream = new SharePopWindowView_infostream(this, title);
            mShareMenu_infostream.setActionListener(mplatformActionListener);
            mShareMenu_infostream.setOnShareBtnClickListener(new SharePopWindowView_infostream.OnShareBtnClickListener() {

                @Override
                public void onShareBtnCLick(String sharepath) {
                    if ("WechatMoments".equals(sharepath)) {
                        if (!checkAppInstalled("com.tencent.mm")) {
                            ToastUtil.showLongToast(mContext, "您未安装微信");
                            return;
                        }

                    } else if ("Wechat".equals(sharepath)) {
                        if (!checkAppInstalled("com.tencent.mm")) {
                            ToastUtil.showLongToast(mContext, "您未安装微信");
                            return;
                        }
                    } else if ("QQ".equals(sharepath)) {
                        if (!checkAppInstalled("com.tencent.mobileqq")) {
                            ToastUtil.showLongToast(mContext, "您未安装QQ");
                            return;
                        }
                    }
                    mShareMenu_infostream.share(shareTitle, shareUrl, shareContent, shareImageurl);
                }
            });
            mShareMenu_infostream.setOnOtherBtnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mShareMenu_infostream.dissmiss();
                    shareToDd();
                }
            });
            mShareMenu_infostream.setOtherShareView("盯盯",
                    R.drawable.icon_ddfriend_oval);
        }

        mShareMenu_infostream.setOnMediaBtnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mShareMenu_infostream.dissmiss();
                MediaContent mediaContent = new MediaContent();
                mediaContent.setAuthor_id(zf_author_id);
                mediaContent.setId(zf_shareId);
                mediaContent.setMediaType(media_type);
                mediaContent.setSource_type(source_type);
                mediaContent.setFlowTitle(zf_shareTitle);
                mediaContent.setFlowImg(zf_shareImageurl);
                shareToMedia(mediaContent);
            }
        });
        mShareMenu_infostream.show();
    }

    /**
     * True when the package manager knows the package; an empty or null name returns false without
     * a lookup.
     */
    private boolean checkAppInstalled(String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        android.content.pm.PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager()
                    .getPackageInfo(
                            pkgName,
                            0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hook for subclasses; this class does nothing with a media share.
     */
    protected void shareToMedia(MediaContent mediaContent) {
    }

    /**
     * Sends the current share fields as an in-app message with a small attached JSON. Completion
     * is reported through ddSharedCallBack as share_type 1.
     */
    protected void shareToDd() {
        ShareMessageContent m = ShareMessageContent.obtain(shareTitle, shareUrl, shareImageurl);
        try {
            JSONObject dd_content = new JSONObject();
            dd_content.put("test", 1);
            m.setDdsendinfo(dd_content.toString());
        } catch (JSONException e) {
        }
        DdShareManager.startShare2(mContext,
                m,
                getUser_2().getId(),
                39,
                "分享",
                "分享", false,
                ddSharedCallBack);
    }

    /**
     * Its result returns as request code 10004, which reloads this page when an id was added.
     */
    private void h5OpenMoreAttentionVC() {
        AddAttentionWebActivity.startActivity(this, 10004);
    }

    /**
     * source_type "media" or "inforFlow" picks the launcher, and media_type "1" or "0" gives its
     * boolean flag. Any other combination opens nothing, and a missing key is swallowed.
     */
    private void h5OpenArticleDetailVC(JSONObject jsonObject) {
        try {
            String detailid = jsonObject.getString("detailid");
            String isFlowWeb = jsonObject.getString("source_type");
            String isWindowType = jsonObject.getString("media_type");
            String author_id = jsonObject.getString("author_id");
            if ("media".equals(isFlowWeb)) {
                if ("1".equals(isWindowType)) {
                    InfoStreamWebActivity.startMediaActivity(this, detailid, author_id, true);
                } else if ("0".equals(isWindowType)) {
                    InfoStreamWebActivity.startMediaActivity(this, detailid, author_id, false);
                }
            } else if ("inforFlow".equals(isFlowWeb)) {
                if ("1".equals(isWindowType)) {
                    InfoStreamWebActivity.startActivity(this, detailid, author_id, true);
                } else if ("0".equals(isWindowType)) {
                    InfoStreamWebActivity.startActivity(this, detailid, author_id, false);
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Same rules as h5OpenArticleDetailVC, but it opens the video screen.
     */
    private void h5OpenVideoDetailVC(JSONObject jsonObject) {
        try {
            String detailid = jsonObject.getString("detailid");
            String isFlowWeb = jsonObject.getString("source_type");
            String isWindowType = jsonObject.getString("media_type");
            String author_id = jsonObject.getString("author_id");

            if ("media".equals(isFlowWeb)) {
                if ("1".equals(isWindowType)) {
                    InfoStreamVideoActivity.startMediaActivity(this, detailid, author_id, true);
                } else if ("0".equals(isWindowType)) {
                    InfoStreamVideoActivity.startMediaActivity(this, detailid, author_id, false);
                }
            } else if ("inforFlow".equals(isFlowWeb)) {
                if ("1".equals(isWindowType)) {
                    InfoStreamVideoActivity.startActivity(this, detailid, author_id, true);
                } else if ("0".equals(isWindowType)) {
                    InfoStreamVideoActivity.startActivity(this, detailid, author_id, false);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Keys are read in order, and a missing key stops reading, leaving the later values null. The
     * picker preselects only when a code is above 0. okBtnColor is applied only when parseColor2
     * accepts it. The chosen names and codes go back as strings.
     */
    private void h5ShowAddressPicker(JSONObject jsonObject) {
        String proviceCode = null, cityCode = null, districtCode = null, okBtnColor = null;
        try {
            proviceCode = jsonObject.getString("provinceCode");
            cityCode = jsonObject.getString("cityCode");
            districtCode = jsonObject.getString("districtCode");
            okBtnColor = jsonObject.getString("okBtnColor");
        } catch (Exception e) {
        }
        DistrictPicker mDistrictPicker = new DistrictPicker(this, 0);
        int proviceCodeInt = 0, cityCodeInt = 0, districtCodeInt = 0;
        if (!TextUtils.isEmpty(proviceCode)) {
            proviceCodeInt = Integer.parseInt(proviceCode);
        }
        if (!TextUtils.isEmpty(cityCode)) {
            cityCodeInt = Integer.parseInt(cityCode);
        }
        if (!TextUtils.isEmpty(districtCode)) {
            districtCodeInt = Integer.parseInt(districtCode);
        }
        if (proviceCodeInt > 0 || cityCodeInt > 0 || districtCodeInt > 0) {
            mDistrictPicker.setSelectedDistrict(proviceCodeInt, cityCodeInt, districtCodeInt);
        }
        try {
            if (!TextUtils.isEmpty(okBtnColor)) {
                mDistrictPicker.setOkButtonColor(parseColor2(okBtnColor));
            }
        } catch (Exception e) {

        }
        mDistrictPicker.setOnDistrictPickedListener(new DistrictPicker.OnDistrictPickedListener() {
            @Override
            public void onDistrictTimePicked(String proviceName, int proviceCode, String cityName, int cityCode, String districName, int districCode) {
                CompletionHandler ch = jsApi.getCompleteHandler_h5ShowAddressPicker();
                if (ch != null) {
                    JSONObject addressInfo = new JSONObject();
                    try {
                        addressInfo.put("provinceName", proviceName);
                        addressInfo.put("provinceCode", String.valueOf(proviceCode));
                        addressInfo.put("cityName", cityName);
                        addressInfo.put("cityCode", String.valueOf(cityCode));
                        addressInfo.put("districtName", districName);
                        addressInfo.put("districtCode", String.valueOf(districCode));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ch.complete(addressInfo.toString());
                }
            }
        });
        mDistrictPicker.show();
    }

    /**
     * Turns both an empty input and a Color.parseColor failure into IllegalStateException, so
     * callers need only one catch to keep their default colour.
     */
    public int parseColor2(String colorStr) throws Exception {
        if (isNull(colorStr)) {
            throw new IllegalStateException("error");
        }
        try {
            return Color.parseColor(colorStr);
        } catch (Exception e) {
            throw new IllegalStateException("error");
        }
    }

    /**
     * Sends the mobLinkParams extra unchanged; it is null when the screen was opened without it.
     */
    private void h5getMobLinkParams(JSONObject jsonObject) {
        CompletionHandler ch = jsApi.getCompleteHandler_h5getMobLinkParams();
        if (ch != null) {
            ch.complete(mobLinkParams);
        }
    }
}
