/*
 * Shows the pause notice as HTML in a WebView, adding a service-phone line when the init info has
 * a phone. The screen issues no network requests, so the data callbacks are empty. The title bar's
 * right button is hidden and the left one finishes the activity.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.SysInitInfo;

import xtom.frame.net.NetRequest;

/**
 * 暂停服务：初始化信息 sys_pause_service 为 1 时由启动页打开，显示暂停服务的通知（附客服电话），
 * 返回即退出。
 */
public class PauseServiceActivity extends BaseActivity {
    private TextView title;
    private ImageButton left;
    private Button right;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, since findView looks the views up in it.
        setContentView(R.layout.activity_pauseservice);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        left = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        title.setText(R.string.pause_service_title);
        right.setVisibility(View.GONE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The notice is treated as HTML: the phone line is joined with a <br/> and the whole text
        // is wrapped in a paragraph, so markup inside the string resources renders.
        String notice = getString(R.string.pause_service_notice);
        SysInitInfo sysinit = getSysInitInfo();
        // Missing init info or an empty phone leaves just the notice.
        if (sysinit != null && !isNull(sysinit.getSys_service_phone())) {
            notice = notice + "<br/>" + getString(R.string.pause_service_phone, sysinit.getSys_service_phone());
        }
        // The page is loaded straight from this string as UTF-8 HTML, with no base or history URL.
        webView.loadDataWithBaseURL(null, "<p>" + notice + "</p>", "text/html", "utf-8", null);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Left empty because this screen sends no requests.
     */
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
}
