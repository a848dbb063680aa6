/*
 * Displays a fixed help page in a WebView, with its address built from the system web root in the
 * init info. Back and the left title button close the screen. The right button is hidden, and the
 * network callbacks are empty because no requests are made.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;

import xtom.frame.net.NetRequest;

public class MijiActivity extends BaseActivity {
    private TextView title;
    private ImageButton left;
    private Button right;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pauseservice);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean onKeyBack() {
        // The back key closes the screen and returns true to report that it was handled.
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
        right = (Button) findViewById(R.id.button_title_right);

        webView = (WebView) findViewById(R.id.webview);
        // The page address joins the configured web root with a fixed relative path, so the root
        // must end with a slash.
        webView.loadUrl(getSysInitInfo().getSys_web_root() + "web/weblinks/webview/cheats.html");
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        title.setText("盯盯秘籍");
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button has no use on this screen, so it is hidden.
        right.setVisibility(View.GONE);
    }

    @Override
    protected void callBeforeDataBack(NetRequest req) {
    }

    @Override
    protected void callAfterDataBack(NetRequest req) {
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }
}
