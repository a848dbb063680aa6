/*
 * A bottom share sheet for one lesson whose data arrives in the fragment's arguments Bundle. The
 * friend button hands the click to the caller's listener. The three platform buttons build one
 * share url from the arguments and pass it with the title, text and image to OnekeyShare. Every
 * click, cancel included, closes the sheet afterwards.
 */
package org.lanvavo.dingoa.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 分享课程（专题、频道）的底部框：盯盯好友（调用页给的 setDdonClickListener）、微信好友、朋友圈、QQ。
 * 平台分享的链接为学院分享页（ddshare/ddshare.html），带课程 lesson_id、类型 lesson_type 和分享人 myuid；
 * 标题为课程名 lesson_name，正文为副标题 lesson_subtitle，图片为 lesson_img。
 */
public class ShareCommomFragment extends DialogFragment implements View.OnClickListener {

    /**
     * When no listener has been set, the friend button only closes the sheet.
     */
    private View.OnClickListener ddonClickListener;

    public void setDdonClickListener(View.OnClickListener ddonClickListener) {
        this.ddonClickListener = ddonClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, in onCreate, because it must be in place before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_lesson, container, false);
        view.findViewById(R.id.share_lesson_dd).setOnClickListener(this);
        view.findViewById(R.id.share_lesson_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_lesson_moments).setOnClickListener(this);
        view.findViewById(R.id.share_lesson_qq).setOnClickListener(this);
        view.findViewById(R.id.share_lesson_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() can be null, so the window is looked up with a guard. It is adjusted in
        // onStart because the dialog's window exists by then.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // Bottom gravity, full width and content height give the sheet its bottom-anchored
            // look.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A missing arguments Bundle or key gives "", never null, so no field ends up as "null" in the
     * url: without lesson_type the url carries "&lesson_type=&uid=…".
     */
    private String getArg(String key) {
        String value = getArguments() == null ? null : getArguments().getString(key);
        return value == null ? "" : value;
    }

    /**
     * 分享到 platform（Wechat、WechatMoments、QQ）
     */
    protected void shareTo(String platform) {
        // With lesson_id 12, lesson_type 1 and myuid 34, the url is the school page followed by
        // "lesson_id=12&lesson_type=1&uid=34". The same url serves as both the title link and the
        // content link.
        String url = H5UrlFactory.getH5SchoolFullHttpUrl("ddshare/ddshare.html?")
                + "lesson_id=" + getArg("lesson_id") + "&lesson_type=" + getArg("lesson_type")
                + "&uid=" + getArg("myuid");
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(platform);
        oks.setTitle(getArg("lesson_name"));
        oks.setTitleUrl(url);
        oks.setText(getArg("lesson_subtitle"));
        oks.setUrl(url);
        // The image is set only when lesson_img is non-empty.
        if (getArg("lesson_img").length() > 0) {
            oks.setImageUrl(getArg("lesson_img"));
        }
        // The platform comes from the pressed button and silent mode is set, so the share goes to
        // that platform alone.
        oks.setSilent(true);
        oks.show(getActivity());
    }

    @Override
    public void onClick(View v) {
        // The cancel id matches no branch and only reaches dismiss().
        int id = v.getId();
        if (id == R.id.share_lesson_dd) {
            if (ddonClickListener != null) {
                ddonClickListener.onClick(v);
            }
        } else if (id == R.id.share_lesson_wechat) {
            shareTo("Wechat");
        } else if (id == R.id.share_lesson_moments) {
            shareTo("WechatMoments");
        } else if (id == R.id.share_lesson_qq) {
            shareTo("QQ");
        }
        dismiss();
    }
}
