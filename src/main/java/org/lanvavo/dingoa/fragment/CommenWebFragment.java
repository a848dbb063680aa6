/*
 * Hosts a DWebView that loads the weburl argument and exposes a JsApi to the page, forwarding
 * bridge calls to the activity when it implements JsApi.JsAndroidBridge. The notitlelay argument
 * decides two things: whether setListener hides the title bar, and whether onPageFinished copies
 * the page title into it. Arguments are read before super.onCreate, and the web view is set up
 * after it, because the code below uses webView and title, which findView fills. onDestroy
 * destroys the web view before the base class tears down.
 */
package org.lanvavo.dingoa.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.lanvavo.dingoa.BaseSimpleFragment;
import org.lanvavo.dingoa.JsApi;
import org.lanvavo.dingoa.R;

import wendu.dsbridge.DWebView;

/**
 * 网页片段（网页页面的左右抽屉）：载入 weburl；网页调用的本地方法交给宿主页面（JsApi.JsAndroidBridge）处理。
 * notitlelay 为 true 时不显示标题栏，否则标题栏显示网页标题。
 */
public class CommenWebFragment extends BaseSimpleFragment {
    private View titlelay;
    private TextView title;
    private DWebView webView;
    private String weburl;
    private boolean notitlelay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_commenweb);
        Bundle args = getArguments();
        if (args != null) {
            weburl = args.getString("weburl");
            notitlelay = args.getBoolean("notitlelay", false);
        }
        // Everything after this uses webView and title, so it relies on findView having run by
        // this point.
        super.onCreate(savedInstanceState);
        JsApi jsApi = new JsApi(getActivity());
        // With an activity that does not implement the bridge interface, the JsApi is still
        // attached but has no bridge to forward to.
        if (getActivity() instanceof JsApi.JsAndroidBridge) {
            jsApi.setJsAndroidBridge((JsApi.JsAndroidBridge) getActivity());
        }
        webView.setJavascriptInterface(jsApi);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Skipped when the title bar is hidden, and when the page has no title, so the
                // previous text stays.
                if (!notitlelay && view.getTitle() != null) {
                    title.setText(view.getTitle());
                }
            }
        });
        // When weburl is missing or empty, nothing is loaded and the web view stays blank.
        if (!isNull(weburl)) {
            webView.loadUrl(weburl);
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Guards against a view that was never found. The web view is destroyed before
            // super.onDestroy.
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void findView() {
        titlelay = rootView.findViewById(R.id.commenweb_titlelay);
        title = (TextView) rootView.findViewById(R.id.commenweb_title);
        webView = (DWebView) rootView.findViewById(R.id.commenweb_webview);
    }

    @Override
    protected void setListener() {
        titlelay.setVisibility(notitlelay ? View.GONE : View.VISIBLE);
    }
}
