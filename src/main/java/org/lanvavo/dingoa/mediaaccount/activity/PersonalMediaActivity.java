/*
 * Web profile page that builds its own URL from the userid and type extras unless a weburl is
 * already given, then lets the common web base load it. A refresh result code from a child page
 * reloads it.
 */
package org.lanvavo.dingoa.mediaaccount.activity;

import android.content.Intent;
import android.os.Bundle;

import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 自媒体个人主页（网页）：userid 的主页，type 为 TYPE_OWN（自己的）或 TYPE_OTHWERS（别人的）。
 * 从这里打开的文章页答复 RESULTCODE_REFRESH 时（网页通知数据有变）重新载入本页。
 */
public class PersonalMediaActivity extends FansAttentionWebActivity {
    public static final int TYPE_OWN = 1;
    public static final int TYPE_OTHWERS = 2;
    public static final int RESULTCODE_REFRESH = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // weburl is written into the launching intent before super.onCreate so the base reads it
        // like any web page; type defaults to TYPE_OTHWERS, and userid u1 with type 1 appends
        // ?userid=u1&type=1.
        if (!intent.hasExtra("weburl")) {
            intent.putExtra("weburl", H5UrlFactory.getH5MediaHttpUrl("personal/personal.html")
                    + "?userid=" + intent.getStringExtra("userid")
                    + "&type=" + intent.getIntExtra("type", TYPE_OTHWERS));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The refresh code is handled here and not passed to the parent.
        if (resultCode == RESULTCODE_REFRESH) {
            reloadUrl();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
