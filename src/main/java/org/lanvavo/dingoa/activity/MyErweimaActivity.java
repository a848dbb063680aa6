/*
 * Shows the current user's card: nickname, user code, an avatar and a QR code encoding the site
 * URL with the user code appended as a query. The avatar comes from the "avapath" extra when
 * given, else from the user's own record. Everything is filled in onCreate after super.onCreate,
 * so by then the view fields and avapath must already be set by findView and getExras.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.encoding.EncodingHandler;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.User;

/**
 * 我的二维码名片：头像（avapath，未给时用当前用户的）、名字、盯盯号和二维码。
 * 二维码内容为网站地址加 ?usercode=盯盯号，扫码页据此识别出用户。
 */
public class MyErweimaActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private ImageView avatar;
    private TextView name;
    private TextView usercode;
    private ImageView qrcode;
    private String avapath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be in place before super.onCreate, because the views are then looked up
        // by id in it.
        setContentView(R.layout.activity_myerweima);
        super.onCreate(savedInstanceState);
        // When checkLoginStatus returns true, the rest is skipped and nothing on the card is
        // filled in.
        if (checkLoginStatus())
            return;
        User me = getCurrentUser();
        name.setText(me.getNickname());
        usercode.setText("盯盯号：" + me.getusercode());
        // A null or empty extra falls back to the user's avatar; with neither, the image view
        // keeps its layout default.
        String path = isNull(avapath) ? me.getAvatar() : avapath;
        if (!isNull(path)) {
            ImageLoader.getInstance().displayImage(path, avatar);
        }
        // For user code 12345, the encoded text is the site URL followed by ?usercode=12345.
        String url = getSysInitInfo().getsys_website_url() + "?usercode=" + me.getusercode();
        try {
            qrcode.setImageBitmap(EncodingHandler.createQRCode(url, 165, 37));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void getExras() {
        avapath = mIntent.getStringExtra("avapath");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        avatar = (ImageView) findViewById(R.id.erweima_avatar);
        name = (TextView) findViewById(R.id.erweima_name);
        usercode = (TextView) findViewById(R.id.erweima_usercode);
        qrcode = (ImageView) findViewById(R.id.erweima_qrcode);
    }

    @Override
    protected void setListener() {
        title.setText("我的二维码");
        finishOnClick(back);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
