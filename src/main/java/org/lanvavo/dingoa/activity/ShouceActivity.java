/*
 * Shows a help or manual web page in a JS-bridge web view, choosing the URL and header title from
 * the integer type extra or, failing that, from the launching intent's action and data. getExras
 * reads type and urlpath, findView binds the views and loads the first page, setListener sets the
 * title and back button, and onCreate then registers the bridge handlers and a load-failure
 * broadcast receiver. Pages opened from JavaScript through openNewPage are pushed onto url_list
 * with their titles, and onKeyBack pops that list to step back before closing the screen. A
 * failure broadcast swaps the web view for loadFailedLayout, and reloadWebview swaps them back.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.CSCustomServiceInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.OneUser;

import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;

/*
 * 手册界面
 */
public class ShouceActivity extends BaseActivity {

    private TextView title;
    private ImageButton left;
    private Button right;
    private BridgeWebView webView;//加载的网页的控件

    /**
     * Read from the "type" extra, defaulting to 0; values with no branch in findView fall through
     * to the intent-action checks, and onKeyBack only walks the page stack when type is above 0.
     */
    private int type = 0;//页面类型，决定加载的网页与标题
    /**
     * Read by the Runnable posted in openNewPage, so it holds whatever URL was stored last at the
     * moment that Runnable runs.
     */
    private String npage_url;//新的url
    /**
     * History stack of pages where the last entry is the page on screen: findView seeds it with
     * the start page for most types, openNewPage pushes, onKeyBack pops.
     */
    private ArrayList<Url_Info> url_list = new ArrayList<Url_Info>();//用于存储url与页面的标题
    private BroadcastReceiver webloadStatusReceiver;

    /**
     * From the "urlpath" extra; loaded directly only when type is 18.
     */
    private String urlpath;

    private RelativeLayout loadFailedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and webView is used right after it, so the
        // views must already be bound when super.onCreate returns; findView also reads type, so
        // getExras has to run before it.
        setContentView(R.layout.activity_shouce);
        super.onCreate(savedInstanceState);

        //设置webview
        webView.setDefaultHandler(new DefaultHandler());
        // Web pages call openNewPage with a JSON string holding page_url and page_title; a given
        // URL is loaded and pushed onto url_list with its title, and a given title replaces the
        // header text even when no URL came with it.
        webView.registerHandler("openNewPage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                log_d("handler = submitFromWeb, data from web = " + data);
                try {
                    JSONObject json = new JSONObject(data);
                    // get returns null for a missing key or a JSON null, so either field may be
                    // absent.
                    String page_url = get(json, "page_url");
                    String page_title = get(json, "page_title");
                    if (!isNull(page_url)) {
                        npage_url = page_url;
                        // The load is posted to the UI thread's queue through a view, so it runs
                        // after this handler has returned.
                        left.post(new Runnable() {

                            @Override
                            public void run() {
                                webView.loadUrl(npage_url);
                            }
                        });
                        // Pushed only when a URL was given, so the stack and the loaded page stay
                        // in step.
                        Url_Info urlinfo = new Url_Info(page_url, page_title);
                        url_list.add(urlinfo);
                    }

                    if (!isNull(page_title)) {
                        title.setText(page_title);
                    }
                } catch (JSONException e) {
                    // 数据格式错误时忽略
                }

                // Sent whether or not parsing succeeded, so the web side always gets a reply.
                function.onCallBack("submitFromWeb exe, response data ok from Java");

            }

        });
        //  从js调用页面关闭
        webView.registerHandler("closeview", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies to the page before the screen closes.
                function.onCallBack("submitFromWeb exe, response data ok from Java");
                finish();
            }

        });
        //注册广播接受者，防止出现加载失败的情况
        webloadStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the failure action changes the screen: the web view is hidden and the
                // failure layout shown until reloadWebview reverses it.
                if (action.equals("com.lanvavo.ding.webview.loadfailed")) {
                    loadFailedLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }
        };
        //注册广播接收者，防止网络失败的情况
        IntentFilter dpFilter = new IntentFilter();
        dpFilter.addAction("com.lanvavo.ding.webview.loadfailed");
        dpFilter.addAction("com.lanvavo.ding.webview.success");
        // Registered here and unregistered in onDestroy.
        registerReceiver(webloadStatusReceiver, dpFilter);

    }

    @Override
    protected boolean onKeyBack() {
        // For type 0 the back key closes the screen at once; otherwise it steps back through
        // url_list. With [A, B] the size is 2, so B at index 1 is removed and A at index 0 is
        // reloaded with its title; with one entry or none, the screen closes.
        if (type > 0) {
            int stack_size = url_list.size();
            if (stack_size > 1) {
                url_list.remove(stack_size - 1);
                Url_Info cur_info = url_list.get(stack_size - 2);
                webView.loadUrl(cur_info.page_url);
                title.setText(cur_info.page_title);
            } else {
                finish();
            }
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        left = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        webView = (BridgeWebView) findViewById(R.id.webview);
        loadFailedLayout = (RelativeLayout) findViewById(R.id.load_failed_layout);

        // JavaScript is switched on before any load below so the bridge pages can run their
        // scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        // Types 1-4 and 9-12 load a fixed guide or FAQ page under the system web root and seed
        // url_list with it, giving onKeyBack a base entry; types 100 and 19 load without an entry,
        // so back from them closes the screen unless two pages were pushed.
        if (type == 1) {
            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Approve&a=guide&v=7.4.1";
            webView.loadUrl(url);
            Url_Info urlinfo = new Url_Info(url, "学习体验");
            url_list.add(urlinfo);
        } else if (type == 2) {

            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Approve&a=faq&v=7.4.1";
            webView.loadUrl(url);
            Url_Info urlinfo = new Url_Info(url, "学习体验与常见问题");
            url_list.add(urlinfo);
        } else if (type == 3) {

            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Workreport&a=guide&v=7.4.1";
            webView.loadUrl(url);
            Url_Info urlinfo = new Url_Info(url, "学习体验");
            url_list.add(urlinfo);

        } else if (type == 4) {
            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Workreport&a=faq&v=7.4.1";
            webView.loadUrl(url);
            Url_Info urlinfo = new Url_Info(url, "学习体验与常见问题");
            url_list.add(urlinfo);

        } else if (type == 9) {
            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Note&a=guide&v=7.4.1";
            webView.loadUrl(url);
            Url_Info urlinfo = new Url_Info(url, "学习体验");
            url_list.add(urlinfo);

        } else if (type == 10) {
            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Note&a=guide&v=7.4.1";
            webView.loadUrl(url);
            Url_Info urlinfo = new Url_Info(url, "学习体验与常见问题");
            url_list.add(urlinfo);

        } else if (type == 11) {
            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Task&a=guide&v=7.4.1";
            webView.loadUrl(url);
            Url_Info urlinfo = new Url_Info(url, "学习体验");
            url_list.add(urlinfo);

        } else if (type == 12) {
            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Task&a=guide&v=7.4.1";
            webView.loadUrl(url);
            Url_Info urlinfo = new Url_Info(url, "学习体验与常见问题");
            url_list.add(urlinfo);
        } else if (type == 100) {
            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Mobilesetting&a=index&v=7.4.1";
            webView.loadUrl(url);
        } else if (type == 200) {
            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Index&a=index&v=7.4.1";
            webView.loadUrl(url);
            Url_Info urlinfo = new Url_Info(url, "使用手册");
            url_list.add(urlinfo);
        }else if (type == 19) {
            String url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Index&a=emailHelp&v=7.4.1";
            webView.loadUrl(url);
        }
        else if (type==201){
            // Type 201 loads the URL passed in the "url" extra as is.
            String url = mIntent.getExtras().getString("url");
            webView.loadUrl(url);
        }
        else if (mIntent.getAction() != null
                && mIntent.getAction().equals("io.rong.imkit.intent.action.webview")) {
            String url = mIntent.getExtras().getString("url");
            webView.loadUrl(url);
        } else if (mIntent.getAction() != null
                && mIntent.getAction().equals("android.intent.action.VIEW")) {
            // A "url" extra takes priority over the intent's data URI; if both are null nothing is
            // loaded.
            String mWebSite = mIntent.getStringExtra("url");
            Uri uri = mIntent.getData();
            if (mWebSite != null) {
                webView.loadUrl(mWebSite);
            } else if (uri != null) {
                webView.loadUrl(uri.toString());
            }
        } else {

            // Reached only when type matched none of the earlier branches and the action is
            // neither of the two above: types 13-17 load their pages, 18 loads urlpath, and
            // anything else, including 0, loads the manual index without a url_list entry.
            if (type == 14) {
                String url = getSysInitInfo().getSys_web_root()
                        + "taste.php?m=LightCall&a=faq&v=7.4.1";
                webView.loadUrl(url);
                Url_Info urlinfo = new Url_Info(url, "学习体验与常见问题");
                url_list.add(urlinfo);
            } else if (type == 13) {
                String url = getSysInitInfo().getSys_web_root()
                        + "taste.php?m=LightCall&a=guide&v=7.4.1";
                webView.loadUrl(url);
                Url_Info urlinfo = new Url_Info(url, "学习体验");
                url_list.add(urlinfo);
            } else if (type == 15) {
                String url = getSysInitInfo().getSys_web_root()
                        + "taste.php?m=Plugin&a=guide&v=7.4.1";
                webView.loadUrl(url);
                Url_Info urlinfo = new Url_Info(url, "学习体验");
                url_list.add(urlinfo);
            } else if (type == 16) {
                String url = getSysInitInfo().getSys_web_root()
                        + "taste.php?m=Okr&a=guide&v=7.4.1";
                webView.loadUrl(url);
                Url_Info urlinfo = new Url_Info(url, "学习体验");
                url_list.add(urlinfo);
            } else if (type == 17) {
                String url = getSysInitInfo().getSys_web_root()
                        + "taste.php?m=Okr&a=faq&v=7.4.1";
                webView.loadUrl(url);
                Url_Info urlinfo = new Url_Info(url, "学习体验");
                url_list.add(urlinfo);
            } else if (type == 18) {
                webView.loadUrl(urlpath);
            } else {
                String url = getSysInitInfo().getSys_web_root()
                        + "taste.php?m=Index&a=index&v=7.4.1";
                webView.loadUrl(url);
            }

        }

    }

    /**
     * Opens a customer-service chat through RongIM using the service id stored in preferences
     * under "sys_service_rongId"; the nickname comes from the app's kefu user, or the fixed
     * fallback when that user is null.
     */
    public void turnToAss(View view) {
        OneUser user = getApplicationContext().getkefuUser();
        String nickName;
        if (user == null) {
            nickName = "小助萌萌哒";
        } else {
            nickName = user.getNickname();
        }
        CSCustomServiceInfo csInfo = new CSCustomServiceInfo.Builder().nickName(nickName).build();

        String id = PrefsUtil.getString2(ShouceActivity.this, "sys_service_rongId");

        // The chat is skipped when RongIM has no instance.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startCustomerServiceChat(mContext, id,
                    nickName, csInfo);
        }
    }

    @Override
    protected void getExras() {
        // 0 when the extra is missing.
        type = getIntent().getIntExtra("type", 0);
        urlpath = getIntent().getStringExtra("urlpath");
    }

    @Override
    protected void setListener() {

        // Sets the starting header for each type; openNewPage and onKeyBack change it later. Types
        // with no case here, such as 0, 17, 19 and 201, get an empty title.
        switch (type) {
            case 1:
            case 3:
            case 9:
            case 11:
            case 13:
            case 16:
                title.setText("学习体验");
                break;
            case 2:
            case 4:
            case 10:
            case 12:
            case 14:
                title.setText("学习体验与常见问题");
                break;
            case 15:
                title.setText(R.string.shouce);
                break;
            case 18:
            case 100:
                title.setText("提醒帮助");
                break;
            case 200:
                title.setText(R.string.shouce);
                break;
            default:
                title.setText("");
        }

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header's left button behaves exactly like the back key.
                onKeyBack();
            }
        });
        // The right header button is never shown on this screen.
        right.setVisibility(View.GONE);
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult data) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

    }

    /**
     * Returns null when the key is missing or maps to JSON null, otherwise the value as a string.
     */
    protected String get(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            return json.getString(key);
        } else {
            return null;
        }
    }

    /**
     * Reloads the current page, hides the view passed in and shows the web view again, undoing the
     * swap made by the failure broadcast.
     */
    public void reloadWebview(View view) {
        webView.reload();
        view.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * One entry of url_list: a loaded page and the header title to restore when returning to it.
     */
    private class Url_Info{
        String page_url;//某页面的url
        String page_title;//某页面的title

        public Url_Info(String pageurl, String pagetitle) {
            page_url = pageurl;
            page_title = pagetitle;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; skipped if it was never created.
        if (webloadStatusReceiver != null) {
            unregisterReceiver(webloadStatusReceiver);
        }
    }
}
