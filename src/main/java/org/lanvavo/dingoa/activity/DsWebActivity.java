/*
 * Hosts a dsbridge DWebView that loads a URL read from preferences and lets page scripts trigger a
 * WeChat subscribe-message request. onCreate installs a JsApi whose bridge callback forwards the
 * method names "goAnswer" and "zwx" to startWechatAssistant, clears the web cache, starts loading
 * and registers with the WeChat SDK. The IWXAPI stored by regToWx is what startWechatAssistant
 * later uses. When a page finishes, the progress bar gives way to the content layout. The network
 * callbacks are empty because this screen sends no requests of its own.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.JsApi;
import org.lanvavo.dingoa.R;

import wendu.dsbridge.DWebView;

import xtom.frame.NetConfig;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class DsWebActivity extends BaseActivity {
    private IWXAPI api;
    private ImageButton left;
    private TextView title;
    private DWebView webView;

    private JsApi jsApi;
    /**
     * Runs for each method name the page's JavaScript sends through JsApi; any other name is
     * ignored.
     */
    private JsApi.JsAndroidBridge jsAndroidBridge = new JsApi.JsAndroidBridge() {
        @Override
        public void handler(String method, JSONObject jsonObject) {
            if ("goAnswer".equals(method) || "zwx".equals(method)) {
                startWechatAssistant();
            }
        }
    };

    /**
     * Creates the SDK handle and registers the app id; api stays null until this runs at the end
     * of onCreate.
     */
    private void regToWx() {

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dswebview);
        super.onCreate(savedInstanceState);
        jsApi = new JsApi(this);
        jsApi.setJsAndroidBridge(jsAndroidBridge);
        webView.setJavascriptInterface(jsApi);
        // Passing true drops disk-cached files too, so the page is fetched fresh each time the
        // screen opens.
        webView.clearCache(true);
        loadUrl();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading indicator is hidden and the content area shown each time a page
                // finishes loading.
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                findViewById(R.id.refreshLoadmoreLayout).setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                // Console output is logged only when NetConfig.enabled is set; returning false
                // leaves the default console handling in place.
                if (NetConfig.enabled)
                    Log.d("ddjsbridge", message.message() + " ,line:" + message.lineNumber());
                return false;
            }
        });
        regToWx();

    }

    protected void loadUrl() {
        // The URL comes from preferences under "yy_activity_url", so what loads depends on
        // whatever stored that value.
        String url = PrefsUtil.getString2(mappContext, "yy_activity_url");
        this.setWebUrl(url);
    }

    public void setWebUrl(String url) {
        webView.loadUrl(url);
    }


    @Override
    protected boolean onKeyBack() {
        finish();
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
        webView = (DWebView) findViewById(R.id.webview);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {

        setTitle();
        // Gives the included header a white background.
        findViewById(R.id.layout_include).setBackgroundColor(getResources().getColor(R.color.white));
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

    }

    /**
     * Sets the close icon on the left button and hands an empty title to setTitleWords, whose
     * isNull check decides whether the title shows.
     */
    protected void setTitle() {
        left.setImageResource(R.drawable.close_window);
        setTitleWords("");
    }

    protected void setTitleWords(String content) {
        // isNull decides between hiding the title view and showing it with the given text.
        if (isNull(content)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(content);
        }
    }

    private void startWechatAssistant() {
        // Three outcomes: WeChat not installed gives an install toast; installed but with a
        // supported API level below the threshold gives an upgrade toast; otherwise a
        // subscribe-message request with scene 1 is sent, and whether sendReq accepted it is
        // logged with the version.
        if (api.isWXAppInstalled()) {
            int wxVer = api.getWXAppSupportAPI();
            if (wxVer >= 0x25000006) {
                SubscribeMessage.Req req = new SubscribeMessage.Req();
                req.scene = 1;
                // 模板 Id
                req.templateID = "YOUR_SUBSCRIBE_TEMPLATE_ID";
                boolean b = api.sendReq(req);
                Log.w("mlp", "api.sendReq  b =" + b + ",wxver=" + wxVer);
            } else {
                ToastUtil.showLongToast(mContext, "需要升级微信到最新版本才能查看!");
            }
        } else {
            ToastUtil.showLongToast(mContext, "请先安装微信再查看!");
        }
    }
}
