/*
 * Runs the launch screen. It decides whether to show itself at all, then shows either a cached
 * video or a remote image advert with a countdown. Meanwhile it fetches system settings, logs the
 * user in again when automatic login is on, and loads channel lists. It then moves on to the home
 * page, a profile page or the login flow. Network replies arrive through the BaseActivity
 * callbacks, dispatched by request id (1 init, 5/275/276 login, 477 advert, 414 and 475 channels),
 * and each reply updates shared boolean flags. checkAllForGoNext reads those flags and is called
 * again whenever a timer, a tap or a reply changes them; a two-second fallback timer shows the
 * plain logo page when no advert reply arrives, and a MobLink scene can redirect the launch to a
 * web page.
 */
package org.lanvavo.dingoa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brirobex.filemanager.OssClientManager;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GlideApp;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.UpGrade;
import org.lanvavo.dingoa.db.InfoTabDbClient;
import org.lanvavo.dingoa.entity.Advertisement;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.entity.PeriodInfo;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingoa.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingoa.service.AppPreLoadService;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.InfoTabUtils;
import org.lanvavo.dingoa.view.CustomVideoView;

import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class StartActivity extends BaseActivity implements SceneRestorable {
    private TextView merrortxt;
    private Button retrybtn;
    private TextView wifiload;
    private ImageView mImageview,iv_voice;
    private View mTemp0;
    private ImageView mStartBottom, iv;
    private LinearLayout mSchoolTabLay;

    private View school_tab_lay;
    /**
     * Set once the splash display time is over: by the 1.5 s delay in startDefaultPage, by the end
     * of the advert countdown, or by a tap on the skip area. checkAllForGoNext never navigates
     * before it is set.
     */
    private boolean mAnimationEnd = false;
    /**
     * Means a successful init or login reply has arrived; an advert tap opens its target at once
     * only when this and isAutomaticLogin are both true.
     */
    private boolean mDataGetted = false;
    /**
     * True only after a successful init (without auto-login) or a successful login;
     * checkAllForGoNext requires it.
     */
    private boolean mDataright = false;
    /**
     * Set by checkupgrade; while true the init handler skips the rest of the startup sequence, so
     * the forced-update dialog stays in charge.
     */
    private boolean mustupdate = false;
    private boolean needup = false;
    private boolean isAutomaticLogin;    /*上次是自动登陆*/
    /**
     * isShowed chooses LoginActivity over ShowActivity; isAdsDataGet stops the fallback timer from
     * opening the default page once the advert reply has come.
     */
    private boolean isShowed, isAdsDataGet;
    private boolean notifyac = false;
    private boolean mbroadcastshow = false;
    /**
     * Both channel flags must be true before an auto-login user is sent on; each is set on
     * success, on failure, or when no userId is stored.
     */
    private boolean getted_infochannel_my = false;
    private boolean getted_infochannel_all = false;
    private boolean wait_to_loginactivity = false;
    private boolean wait_to_firstpage = false;
    //回流数据跳转标识
    private boolean toDDOpenWebView = false;
    //打开网页的url
    private String openWebUrl = null;
    private String paramsjosn = null;
    /**
     * Set when onCreate takes a deep-link re-entry branch; it lets onReturnSceneData open the web
     * page at once instead of waiting for the login flow.
     */
    private boolean inactive = false;
    /**
     * firstshow makes onResume run init once, and only for a full start, since the early-return
     * branches leave it false; isAdsclick remembers an advert tap made before login finished.
     */
    private boolean firstshow, isLogin, isAdsclick;
    /**
     * Set by the fallback timer; an advert reply arriving after it is not shown.
     */
    private boolean istimeout;
    private RelativeLayout mAdvertisementLayout,rl_djs;
    private TextView tv_djs;
    private ImageView mIv;
    private RelativeLayout mBottomlayout, mOriginLayout;
    private CustomVideoView mVideoView;
    private MediaPlayer mediaPlayer;
    private Button mRetrybtn;
    private TextView mErrortxt;
    private Advertisement advertisement;
    /**
     * Remaining seconds of the advert countdown and of the fallback timer.
     */
    private int djsTime;
    private int backtime;
    private Handler handler1 = new Handler();
    private Handler handler2 = new Handler();
    /**
     * False while this activity has launched another page for an advert; onResume sets it back to
     * true, so navigation waits until the user returns.
     */
    private boolean isBack = true;
    /**
     * Fallback timer trace: with backtime 2, the run at 1 s lowers it to 1 and reposts. The run at
     * 2 s sets istimeout and, when no advert reply has come, starts the default page, so the logo
     * alone shows about 3.5 s before the gate can pass.
     */
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if (backtime > 1) {
                backtime--;
                handler2.postDelayed(this, 1000);
            } else {
                istimeout = true;
                handler2.removeCallbacks(this);
                if (!isAdsDataGet) {
                    startDefaultPage();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //如果是自动登陆，并且应用被带到前台，不是回流链接时直接关闭此页面
        isAutomaticLogin = "on".equals(PrefsUtil.getString2(mContext,
                "automaticlogin"));
        // A launch that only brings an existing task to the front while auto-login is on closes
        // itself, unless it carries a MobLink deep link; in that case it shows the layout and
        // waits for or uses the scene data.
        if (isAutomaticLogin && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Uri uri = getIntent().getData();
            Log.w("mlp", "StartActivity data=" + uri);
            if (uri != null) {
                String datastr = uri.toString();
                Log.w("mlp", "StartActivity datastr=" + datastr);
                if (!isNull(datastr) && datastr.startsWith("mlink://org.lanvavo.dingoa/?params=")) {
                    setContentView(R.layout.activity_start);
                    getExras2();
                    findView2();
                    inactive = true;
                    // The scene data may already have arrived; if not, onReturnSceneData performs
                    // the jump later because inactive is now true.
                    if (toDDOpenWebView) {
                        gotoDDOpenWebView();
                    }
                    return;
                }
            }
            // A plain bring-to-front launch has nothing to do, so the activity closes.
            finish();
            return;
        } else {
            // When FirstPageActivity is already on the activity stack the same deep-link check
            // applies; otherwise a new-task launch is closed, and any other launch falls through
            // to a full start.
            if (ActivityStack.getTopActivityOf(FirstPageActivity.class) != null) {
                Uri uri = getIntent().getData();
                Log.w("mlp", "StartActivity 121 data=" + uri);
                if (uri != null) {
                    String datastr = uri.toString();
                    Log.w("mlp", "StartActivity 125 datastr=" + datastr);
                    if (!isNull(datastr) && datastr.startsWith("mlink://org.lanvavo.dingoa/?params=")) {
                        setContentView(R.layout.activity_start);
                        getExras2();
                        findView2();
                        inactive = true;
                        if (toDDOpenWebView) {
                            gotoDDOpenWebView();
                        }
                        return;
                    }
                }
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                    finish();
                    return;
                }
            }
        }
        // Full start: views, listeners and the preload service are set up before any request is
        // sent, because the reply handlers touch these views.
        setContentView(R.layout.activity_start);
        getExras2();
        findView2();
        setListener2();
        startService(new Intent(this, AppPreLoadService.class));
        // Until gotoLoginPage has stored this flag once, the saved password is cleared and
        // automatic login is switched off. isAutomaticLogin was already read above, so this launch
        // keeps its value, but the account branch of login() now finds no password and returns
        // false.
        if (!PrefsUtil.getBoolean2(mContext, "first_481_autologin0ff")) {
            PrefsUtil.putString2(mContext, "password", "");
            PrefsUtil.putString2(mContext, "automaticlogin", "off");
        }
        isShowed = "true".equals(PrefsUtil.getString2(mContext, "isShowed"));
        log_w("onCreate ");
        mStartBottom = (ImageView) findViewById(R.id.start_bottom);
        iv = (ImageView) findViewById(R.id.imageview);

        // The logo is decoded from assets as RGB_565, which takes two bytes per pixel instead of
        // four; a failed read leaves the image empty and startup continues.
        try {
            // 获取资源图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bmp = BitmapFactory.decodeStream(mContext.getAssets().open("logo_start.png"), null, options);
            iv.setImageBitmap(bmp);

        } catch (IOException e) {
            e.printStackTrace();
        }
        mStartBottom.setVisibility(View.VISIBLE);

        // Lets the next onResume send the init request.
        firstshow = true;
        donotgetloc = true;
        // Retry sends the init request again; its reply or failure goes through the same callbacks
        // as the first one.
        retrybtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                merrortxt.setText("重新连接中...");
                retrybtn.setVisibility(View.GONE);
                getSysInit();
            }
        });
        // These playback flags are reset for the new session.
        PrefsUtil.putBoolean2(this, "audio_isPlaying", false);
        PrefsUtil.putBoolean2(StartActivity.this, "show_school_play_float", false);

        // Channel lists are only needed when auto-login will lead to the home page; otherwise
        // their flags are never checked.
        if (isAutomaticLogin) {
            getMyInfoStreamChannel();
            getAllInfoStreamChannel();
        }
        // The advert request and the fallback timer start together; whichever finishes first
        // decides whether the advert or the default page is shown.
        getAds();
        //默认进入页面的倒计时
        startBackGroudDjs();
    }

    //默认进入页面的倒计时
    private void startBackGroudDjs() {
        backtime = 2;
        // The new Handler replaces the field; onDestroy removes runnable2 from whichever handler
        // is current.
        handler2 = new Handler();
        handler2.postDelayed(runnable2, 1000);
    }

    //跳转到其他应用
    private void openApp1(String app_packageus, String app_specific) {
        // Opens the advertised app, at a named activity class when one is given, or its store page
        // when the package is not installed. isBack turns false only after a launch succeeds, and
        // launch errors are ignored.
        String packageName = app_packageus;
        if (checkAppInstalled(packageName)) {
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                try {
                    if (!TextUtils.isEmpty(app_specific)) {
                        intent.setClassName(packageName,
                                app_specific);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    isBack = false;
                } catch (Exception e) {
                }
            }
        } else {
            //跳转应用市场
            launchAppDetail(packageName, "");
        }
    }

    /**
     * 获取广告请求
     */
    private void getAds() {
        Map<String, String> paramsmap = new HashMap<String, String>();
        // The reply is parsed into Advertisement objects and arrives in callBackForServerSucess
        // under id 477.
        paramsmap.put("device_type", "2");
        NetRequest request = new NetRequest(477, "https://api.service.example/webservice.php?m=Webservice&c=Public&a=upAdvertInfo", paramsmap) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<Advertisement>(json) {
                    @Override
                    public Advertisement parse(JSONObject json) throws WrappedException {
                        return Advertisement.objectFromData(json.toString());
                    }
                };

            }
        };
        getDataFromServer(request);
    }

    //广告倒计时
    private void startDjs(int countdown) {
        // Countdown trace: with countdown 3, the tick at 1 s shows the skip area with 2, the next
        // tick shows 1, and the tick at 3 s ends the splash time.
        djsTime = countdown;
        Log.d("splash", "倒计时" + djsTime);
        handler1 = new Handler();
        handler1.postDelayed(runnable1, 1000);
    }

    private void startDefaultPage() {
        Log.d("splash", "显示默认页面");
        // Marks the splash as finished 1.5 s later. It can be scheduled by the fallback timer, by
        // an empty advert reply or by an uncached video; a repeated run only calls
        // checkAllForGoNext again.
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimationEnd = true;
                MobclickAgent.openActivityDurationTrack(false); // 禁止默认的页面统计方式
                checkAllForGoNext();
                String s = "mAnimationEnd info_tab_lay_height = ";
                log_w(s);
            }
        }, 1500);
    }

    //根据接口数据初始化视屏页面
    private void initVideoAds(final Advertisement advertisement) {
        // The file name after the last slash of the video URL is the preference key that holds a
        // local copy's path; for example, a URL ending in /ad/v1.mp4 is looked up as v1.mp4.
        String videoUrl = OssClientManager.getFileUrl(advertisement.getFile());
        String substring = videoUrl.trim().substring(videoUrl.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(PrefsUtil.getString2(this, substring))) {
            // With no local copy yet, the advert is posted on EventBus for its subscribers and the
            // default page is shown instead.
            EventBus.getDefault().post(advertisement);
            if (!istimeout) {
                startDefaultPage();
            }
        } else {
            // A reply that comes after the fallback timer is ignored, so the default page already
            // scheduled is not replaced.
            if (!istimeout) {
                String path = PrefsUtil.getString2(this, substring);
                mVideoView.setVideoPath(path);
                mVideoView.start();
                // The countdown is parsed from the advert's text field; a non-numeric value throws
                // NumberFormatException.
                startDjs(Integer.valueOf(advertisement.getCountdown()));
                mAdvertisementLayout.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.VISIBLE);
                mOriginLayout.setVisibility(View.GONE);
                iv_voice.setVisibility(View.VISIBLE);
                wifiload.setVisibility(View.VISIBLE);

                // Style 1 keeps the bottom layout visible and places the video above it; any other
                // style fills the screen with the video.
                if (advertisement.getStyle().equals("1")) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomlayout);
                    mBottomlayout.setVisibility(View.VISIBLE);
                    mVideoView.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mBottomlayout.setVisibility(View.GONE);
                    mVideoView.setLayoutParams(layoutParams);
                }
                // Only adverts with jump_link 1 react to touches. Type 0 opens an external app;
                // other types open now when login data is ready, or else set isAdsclick so the
                // login reply opens them. Every touch also reports a click.
                if ("1".equals(advertisement.getJump_link())) {
                    mVideoView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if ("0".equals(advertisement.getType())) {
                                openApp1(advertisement.getAndroid_package(), advertisement.getAndroid_package_url());
                            } else {
                                if (mDataGetted && isAutomaticLogin) {
                                    stepNextPage(advertisement);//跳转详情页
                                } else {
                                    isAdsclick = true;
                                }
                            }
                            adsclick();
                            return false;
                        }
                    });
                }
            }
        }
    }

    //根据接口数据初始化图片页面
    private void initImageAds(final Advertisement advertisement) {
        // The image is requested even after the timer has expired, but it is only made visible
        // before that.
        GlideApp.with(this).load(OssClientManager.getFileUrl(advertisement.getFile())).centerCrop().into(mIv);
        if (!istimeout) {
            mAdvertisementLayout.setVisibility(View.VISIBLE);
            mIv.setVisibility(View.VISIBLE);
            mOriginLayout.setVisibility(View.GONE);
            wifiload.setVisibility(View.GONE);

            // Style 1 shows the bottom layout; other styles stretch the image to full size and
            // hide the bottom layout.
            if (advertisement.getStyle().equals("1")) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomlayout);
                mBottomlayout.setVisibility(View.VISIBLE);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mIv.setLayoutParams(layoutParams);
                mBottomlayout.setVisibility(View.GONE);
            }
            // Tap handling is the same as for the video advert, here through a click listener.
            if ("1".equals(advertisement.getJump_link())) {
                mIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("0".equals(advertisement.getType())) {
                            openApp1(advertisement.getAndroid_package(), advertisement.getAndroid_package_url());
                        } else {
                            Log.d("splash", "点击内联图片");
                            if (mDataGetted && isAutomaticLogin) {
                                Log.d("splash", "登录跳转内链");
                                stepNextPage(advertisement);//跳转详情页
                            } else {
                                isAdsclick = true;
                            }

                        }
                        adsclick();
                    }
                });
            }
            startDjs(Integer.valueOf(advertisement.getCountdown()));
        }
    }

    //广告点击请求
    private void adsclick() {
        // Reports an advert tap to the server.
        Map<String, String> paramsmap = new HashMap<String, String>();
        paramsmap.put("device_type", "2");
        NetRequest request = new NetRequest(477, "https://api.service.example/webservice.php?m=Webservice&c=Public&a=clickUpAdvert"
                , paramsmap) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * Opens the advert target by type: 1 opens a school web page; 2 and 3 open an info-stream
     * video page (info_type 2) or web page (info_type 1) with source_type 0 or 1; 4 opens a common
     * web page. isBack is cleared first, even for other type values, so the splash does not
     * navigate away behind the opened page.
     */
    private void stepNextPage(Advertisement advertisement) {
        if ("1".equals(advertisement.getJump_link())) {
            isBack = false;
            if ("1".equals(advertisement.getType())) {
                Intent intent = new Intent(this, SchoolWebActivity.class);
                intent.putExtra("weburl", advertisement.getUrl());
                startActivity(intent);
            } else if ("2".equals(advertisement.getType())) {
                if ("2".equals(advertisement.getInfo_type())) {
                    Intent intent = new Intent(this, InfoStreamVideoActivity.class);
                    intent.putExtra("weburl", advertisement.getUrl());
                    intent.putExtra("source_type", "0");
                    startActivity(intent);
                } else if ("1".equals(advertisement.getInfo_type())) {
                    Intent intent = new Intent(this, InfoStreamWebActivity.class);
                    intent.putExtra("weburl", advertisement.getUrl());
                    intent.putExtra("source_type", "0");
                    startActivity(intent);
                }
            } else if ("3".equals(advertisement.getType())) {
                if ("2".equals(advertisement.getInfo_type())) {
                    Intent intent = new Intent(this, InfoStreamVideoActivity.class);
                    intent.putExtra("weburl", advertisement.getUrl());
                    intent.putExtra("source_type", "1");
                    startActivity(intent);
                } else if ("1".equals(advertisement.getInfo_type())) {
                    Intent intent = new Intent(this, InfoStreamWebActivity.class);
                    intent.putExtra("weburl", advertisement.getUrl());
                    intent.putExtra("source_type", "1");
                    startActivity(intent);
                }
            } else if ("4".equals(advertisement.getType())) {
                Intent intent = new Intent(this, CommonWebActivity.class);
                intent.putExtra("weburl", advertisement.getUrl());
                startActivity(intent);
            }
        }
    }

    /**
     * An installed package is detected by a successful PackageManager lookup; a missing one throws
     * NameNotFoundException, which is logged and reported as false.
     */
    private boolean checkAppInstalled(String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return false;
        }
        return true;
    }

    //打开应用市场
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                // 如果指定了包名
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            isBack = false;
        } catch (Exception anfe) {
            anfe.printStackTrace();
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops when the screen is hidden and the logo layout is restored, so a return
        // from an advert target shows the plain splash until navigation.
        mVideoView.stopPlayback();
        mAdvertisementLayout.setVisibility(View.GONE);
        mOriginLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("splash", "onresume");
        // Init and the reports call run only on the first resume of a full start.
        if (firstshow) {
            firstshow = false;
            getSysInit();
            getApplicationContext().startgetreports();
        }
        // After 200 ms the tab bar height is measured and cached for other screens. When it is
        // still 0, an already stored value is kept, or 21 dp is stored if none exists.
        school_tab_lay.postDelayed(new Runnable() {
            @Override
            public void run() {
                int info_tab_lay_height = school_tab_lay.getHeight();
                String s = "info_tab_lay_height =";
                s = s + info_tab_lay_height;
                log_w(s);
                if (info_tab_lay_height > 0) {
                    PrefsUtil.putInt2(mappContext, "info_tab_lay_height", info_tab_lay_height);
                } else {
                    int temp = PrefsUtil.getInt2(mappContext, "info_tab_lay_height");
                    if (temp == 0) {
                        temp = BaseUtil.dip2px(mappContext, 21.0f);
                        PrefsUtil.putInt2(mappContext, "info_tab_lay_height", temp);
                    }
                }
            }
        }, 200);
        // Returning from an advert target re-enables navigation and checks the gate again, so a
        // countdown that ended meanwhile takes effect now.
        isBack = true;
        checkAllForGoNext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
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
     * Left empty; lookups happen in findView2, which onCreate calls after setContentView.
     */
    @Override
    protected void findView() {
    }

    private void findView2() {
        merrortxt = (TextView) findViewById(R.id.errortxt);
        retrybtn = (Button) findViewById(R.id.retrybtn);
        wifiload = findViewById(R.id.wifiload);
        school_tab_lay = findViewById(R.id.school_tab_lay);
        mIv = (ImageView) findViewById(R.id.iv_advertisement);
        mVideoView = (CustomVideoView) findViewById(R.id.vv_advertisement);
        mBottomlayout = (RelativeLayout) findViewById(R.id.bottomlayout);
        mAdvertisementLayout = (RelativeLayout) findViewById(R.id.startlayout_advertisement);
        mImageview = (ImageView) findViewById(R.id.imageview);
        mTemp0 = findViewById(R.id.temp0);

        mStartBottom = (ImageView) findViewById(R.id.start_bottom);
        tv_djs = (TextView) findViewById(R.id.tv_djstime);
        mOriginLayout = (RelativeLayout) findViewById(R.id.startlayout_origin);
        iv_voice = findViewById(R.id.iv_voice);
        rl_djs = findViewById(R.id.rl_djs);
    }

    /**
     * Left empty; intent extras are read in getExras2, called from onCreate.
     */
    @Override
    protected void getExras() {

    }

    private void getExras2() {
        // Both extras default to false when absent.
        notifyac = mIntent.getBooleanExtra("notifyac", false);
        mbroadcastshow = mIntent.getBooleanExtra("broadcast", false);
    }

    private void setListener2() {
        //设置视频音乐监听
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (!PrefsUtil.getBoolean2(StartActivity.this, "isVoiceClose")) {
                    mediaPlayer.setVolume(1, 1);
                    iv_voice.setImageResource(R.drawable.voice_open);
                } else {
                    mediaPlayer.setVolume(0, 0);
                    iv_voice.setImageResource(R.drawable.voice_close);
                }
            }
        });
        /**
         * 设置视频完成与出错的监听
         */
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

        // Returning false leaves error handling to VideoView's default behaviour.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        // Toggles the stored sound preference and applies it to the player if one has been
        // prepared.
        iv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PrefsUtil.getBoolean2(StartActivity.this, "isVoiceClose")) {
                    iv_voice.setImageResource(R.drawable.voice_close);
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0, 0);
                    }
                    PrefsUtil.putBoolean2(StartActivity.this, "isVoiceClose", true);
                } else {
                    iv_voice.setImageResource(R.drawable.voice_open);
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(1, 1);
                    }
                    PrefsUtil.putBoolean2(StartActivity.this, "isVoiceClose", false);
                }
            }
        });

        // Tapping the countdown area skips the rest of the advert; the countdown runnable keeps
        // ticking and calls the gate again when it ends.
        rl_djs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnimationEnd = true;
                checkAllForGoNext();
            }
        });
    }

    /**
     * Left empty; listeners are attached in setListener2 during a full start.
     */
    @Override
    protected void setListener() {
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    protected void onDestroy() {
        System.out.println(this.getResources().getString(R.string.dpi));
        println(DeviceUtil.getScreenInfo(mContext));
        println(DeviceUtil.getDeviceId(mContext));
        System.gc();
        // Pending timer runs are removed so they cannot call the gate or change views after
        // destruction.
        handler1.removeCallbacks(runnable1);
        handler2.removeCallbacks(runnable2);
        super.onDestroy();
    }

    /**
     * Starts a re-login from stored credentials, with the reply handled by the login cases of the
     * callbacks. It returns false when required values are missing, so the caller can open the
     * login page.
     */
    private boolean login() {
        if (!PrefsUtil.getBoolean2(mContext, "isthirdtypelogin")) {
            String username = PrefsUtil.getString2(mContext, "username");
            String password = PrefsUtil.getString2(mContext,
                    "password");

            // The last name typed on the login page takes precedence over the stored username.
            String last_edit_username = PrefsUtil.getString2(mContext, "last_edit_username");
            if (isNull(last_edit_username))
                last_edit_username = username;
            if (isNull(last_edit_username) || isNull(password)) {
                return false;
            }
            login(last_edit_username, password);

        } else {
            // For third-party accounts, type 360 logs in with the username and the temporary
            // password saved from the previous login reply. Other types use the stored openid with
            // the QQ or WeChat login type, and WeChat also passes the union id.
            int dinglogintype = PrefsUtil.getInt2(this, "dinglogintype");
            if (dinglogintype == 360) {
                String username = PrefsUtil.getString2(mContext, "username");
                String temppwd = PrefsUtil.getString2(mContext,
                        "temppwd");
                login(username, temppwd);
            } else {

                String lastlogintype = PrefsUtil.getString2(mContext,
                        "lastlogintype");
                String openId = PrefsUtil.getString2(mContext,
                        "openid");
                String wx_uid = PrefsUtil.getString2(mContext, "wx_unionid");
                if (isNull(lastlogintype) || isNull(openId)) {
                    return false;
                }
                if (lastlogintype.equals(QQ.NAME)) {
                    login(openId, "", BaseActivity.LoginType.QQLOGIN, null);

                } else if (lastlogintype.equals(Wechat.NAME)) {
                    login(openId, "", BaseActivity.LoginType.WECHATLOGIN, wx_uid);
                }
            }
        }
        return true;
    }

    private void gotoMyFirstPage() {
        Log.w("mlp", "gotoMyFirstPage toDDOpenWebView=" + toDDOpenWebView);
        // 回流请求
        if (toDDOpenWebView) {
            gotoDDOpenWebView();
        } else {
            Log.d("splash", "进入首页");
            /**完善资料页面*/
            if (isNull(getUser_2().getNickname())) {
                startActivity(new Intent(mContext, PersonalInfoActivity.class));
                finish();
            } else {
                startActivity(new Intent(mContext, FirstPageActivity.class));
                finish();
                this.overridePendingTransition(R.anim.alpah_in_2,
                        R.anim.alpha_out_2);
            }
        }
    }

    private void gotoLoginPage() {
        // Users who have not seen the intro and have no auto-login see ShowActivity; others go
        // straight to LoginActivity. The flag stored afterwards ends the one-time credential reset
        // in onCreate.
        if (isShowed || isAutomaticLogin) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        } else {
            startActivity(new Intent(mContext, ShowActivity.class));
            finish();
        }
        PrefsUtil.putBoolean2(mContext, "first_481_autologin0ff", true);
    }

    /**
     * 倒计时结束且数据已获取时，进入首页或登陆界面
     */
    protected void checkAllForGoNext() {
        Log.d("splash", "尝试一下跳转");
        // All three must hold: no advert target in front, splash time over, and init or login
        // succeeded. Calls that arrive too early simply return, and the next flag change calls
        // this again.
        if (isBack && mAnimationEnd) {
            if (mDataright) {
                if (isAutomaticLogin) {
                    // Auto-login users also wait for both channel requests, so the home page opens
                    // with stored channels.
                    if (getted_infochannel_all && getted_infochannel_my) {
                        gotoMyFirstPage();
                    }

                } else {
                    Log.d("splash", "进入登陆界面1");
                    gotoLoginPage();
                }
            } else {
                Log.d("splash", "还没有获取数据");
            }

        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 1: {
                Log.d("splash", "初始化成功");
                // Init reply: the first SysInitInfo is stored in the application context together
                // with its period lists, options and tips.
                SysInitInfo sysinit = ((MResult<SysInitInfo>) result).getObjects()
                        .get(0);
                if (sysinit != null)
                    getApplicationContext().setSysInitInfo(sysinit);
                PeriodInfo periodInfo = sysinit.getsys_period_list();

                getApplicationContext().setPeriodlist(periodInfo.getdo_period_list());
                getApplicationContext().setSumPeriodlist(periodInfo.getsummary_period_list());
                getApplicationContext().setPeriodop(periodInfo.getdo_period_op());
                getApplicationContext().setsumPeriodop(periodInfo.getsummary_period_op());
                getApplicationContext().setdoPeriotip(periodInfo.getdo_period_tip());
                getApplicationContext().setsumPeriotip(periodInfo.getsummary_period_tip());

                // checkupgrade sets mustupdate; when it is true the rest of this case is skipped
                // and the update dialog decides what happens next.
                checkupgrade();

                if (!mustupdate) {
                    String sts_url = this.addSysWebService("system_service.php?action=get_sts_detail");
                    PrefsUtil.putString2(mContext, "sts_url", sts_url);
                    // A service pause sends the user to PauseServiceActivity and ends the launch.
                    if ("1".equals(sysinit.getsys_pause_service())) {
                        startActivity(new Intent(mContext, PauseServiceActivity.class));
                        finish();
                        break;
                    }
                    String today = BaseUtil.TransData(Calendar
                            .getInstance());
                    PrefsUtil.putString2(mContext, "lastinitday", today);

                    // With auto-login, the data flags wait for the login reply; when login()
                    // cannot even start, the login page opens at once without waiting for the
                    // splash time.
                    if (isAutomaticLogin) {
                        if (!login()) {
                            isAutomaticLogin = false;
                            if (mAnimationEnd) {
                                Log.d("splash", "进入登陆界面2");
                            }
                            gotoLoginPage();
                        }
                    } else {
                        // Without auto-login, init alone satisfies the gate: the login page opens
                        // now if the splash time is over, and otherwise the gate opens it later.
                        mDataGetted = true;
                        mDataright = true;
                        if (mAnimationEnd) {
                            Log.d("splash", "进入登陆界面3");
                            gotoLoginPage();
                        }
                    }

                    //上传回调地址
                    String upload_callbackstr = this.addSysWebService("system_service.php?action=upload_callback");
                    PrefsUtil.putString2(mappContext, "upload_callbackstr", upload_callbackstr);

                    //活动跳转地址
                    String yyactivity_url = sysinit.getActivity_url();
                    PrefsUtil.putString2(mappContext, "yy_activity_url", yyactivity_url);

                    //签到有礼活动页跳转
                    String attendance_card_activity = sysinit.getAttendance_card_activity();
                    PrefsUtil.putString2(mappContext, "attendance_card_activity", attendance_card_activity);
                    String dd_yearreport_show = sysinit.getDd_yearreport_show();
                    PrefsUtil.putString2(mappContext, "dd_yearreport_show", dd_yearreport_show);
                    String dd_yearreport_url = sysinit.getDd_yearreport_url();
                    PrefsUtil.putString2(mappContext, "dd_yearreport_url", dd_yearreport_url);
                }
                break;
            }
            case 5:
            case 275:
            case 276: {
                //登陆
                User user = ((MResult<User>) result).getObjects().get(0);
                PrefsUtil.putString2(mContext, "userId", user.getId());
                PrefsUtil.putString2(mContext, "userAvatar", user.getAvatar());
                PrefsUtil.putString2(mContext, "nickName", user.getNickname());
                PrefsUtil.putString2(mContext, "userJob", user.getUserjob());
                PrefsUtil.putString2(mContext, "teamName", user.getTeamname());
                PrefsUtil.putString2(mContext, "teamId", user.getTeamid());
                PrefsUtil.putString2(mContext, "temppwd",
                        user.getRand_password());
                /**用户密钥**/
                String user_secret = user.getUser_secret();
                PrefsUtil.putString2(mContext, "user_secret", user_secret);
                mDataGetted = true;
                mDataright = true;
                Log.d("splash", "登陆成功");
                // An advert tap made before login completed is served now; stepNextPage clears
                // isBack, so the gate call below waits until the user returns.
                if (isAdsclick && advertisement != null) {
                    stepNextPage(advertisement);
                }
                checkAllForGoNext();
                break;
            }
            case 477: {
                Log.d("splash", "请求广告数据成功");
                // Marking the reply as received stops the fallback timer from opening the default
                // page; an empty list falls back to the default page directly.
                isAdsDataGet = true;
                MResult<Advertisement> advertisementMResult = (MResult<Advertisement>) result;
                if (advertisementMResult.getObjects().size() > 0) {
                    advertisement = advertisementMResult.getObjects().get(0);
                    if ("1".equals(advertisement.getAdvert_type())) {//视频广告
                        initVideoAds(advertisement);
                    } else {//图片广告
                        initImageAds(advertisement);
                    }
                } else {
                    startDefaultPage();
                }

                break;
            }
        }
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, NetRequest request) {
        switch (request.getId()) {
            // An init failure leaves mDataright false, so the gate never passes and the error text
            // stays for the retry button.
            case 1:
                mDataGetted = true;
                mDataright = false;
                merrortxt.setText(R.string.failed_get_init);
                break;
            // Channel failures still mark their request done, so the auto-login path is not
            // blocked.
            case 414:
                getted_infochannel_all = true;
                checkAllForGoNext();
                break;
            case 475:
                getted_infochannel_my = true;
                checkAllForGoNext();
                break;
            // A login failure goes straight to the login page.
            case 5:
            case 275:
            case 276: {
                mDataGetted = true;
                mDataright = false;
                this.gotoLoginPage();
                break;
            }
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // Server-side errors get the same handling as transport failures, and a login error also
        // shows the server message.
        switch (request.getId()) {
            case 1:
                mDataGetted = true;
                mDataright = false;
                merrortxt.setText(R.string.failed_get_init);
                break;
            case 5:
            case 275:
            case 276: {
                mDataGetted = true;
                mDataright = false;
                ToastUtil.showLongToast(mappContext, result.getMsg());
                this.gotoLoginPage();
                break;
            }
        }
    }

    @Override
    protected void noNetWork(NetRequest request) {
        // Only the init request reacts here; the base class then handles the missing network for
        // every request.
        switch (request.getId()) {
            case 1:
                mDataGetted = true;
                mDataright = false;
                merrortxt.setText(R.string.failed_get_init);
                break;

            default:
                break;
        }
        super.noNetWork(request);
    }

    private void checkupgrade() {
        SysInitInfo sysinit = getSysInitInfo();
        String lastv = sysinit.getSys_last_version();
        // The fixed current version is compared by BaseUtil.isNeedUpDate with the server's latest
        // version; a dialog appears only when an update is needed and flagged as mandatory.
        String curversion = "7.4.1";
        if (isNull(curversion)) {
            curversion = "1.0.0";
        }
        needup = BaseUtil.isNeedUpDate(curversion, lastv);
        mustupdate = false;
        if (needup) {
            if ("1".equals(sysinit.getSys_must_update()) && needup) {
                mustupdate = true;
            }
            if (mustupdate) {
                UpGrade upgrade = new UpGrade(this);
                String loadversion = PrefsUtil.getString2(mappContext, "loadversion");
                // When the latest version was already downloaded and its saved file exists,
                // alertmust_2 is shown without a download URL. A missing directory, name or file
                // resets loadversion to 1.0.0 so it no longer matches, and alertmust then offers
                // the download URL.
                if (lastv.equals(loadversion)) {
                    String saveappdir = PrefsUtil.getString2(mappContext, "saveappdir");
                    String saveappname = PrefsUtil.getString2(mappContext, "saveappname");
                    if (isNull(saveappdir) || isNull(saveappname)) {
                        PrefsUtil.putString2(mappContext, "loadversion", "1.0.0");
                    } else {
                        File dir = new File(saveappdir, saveappname);
                        if (dir.exists()) {
                            upgrade.alertmust_2(sysinit.getupdate_log(), sysinit.getpackage_filesize());
                            return;
                        } else {
                            // 已下载的安装包不存在时重置下载版本
                            PrefsUtil.putString2(mappContext, "loadversion", "1.0.0");
                        }
                    }
                }
                upgrade.alertmust(sysinit.getupdate_log(), sysinit.getpackage_filesize(), sysinit.getandroid_update_url());
            }
        }

    }

    /*
     * 获取场景还原数据
     */
    @Override
    public void onReturnSceneData(Scene scene) {
        // MobLink scene restore: a matching path flags the web jump, but a String url parameter is
        // required, and without it the jump is cancelled.
        if (scene != null) {
            if (isNull(scene.toString())) {
                Log.w("mlp", "onReturnSceneData isNull");
                return;
            }

            //获取自定义的路径
            if ("/DDOpenWebView".contains(scene.getPath())) {
                toDDOpenWebView = true;
            }
            //获取自定义的数据
            HashMap<String, Object> params = scene.getParams();
            if (params != null && params.containsKey("url")) {
                Object url = params.get("url");
                if (url instanceof String) {
                    openWebUrl = (String) url;
                }
            }
            Log.w("mlp", "onReturnSceneData path=" + scene.getPath() + ", openWebUrl=" + openWebUrl);
            if (openWebUrl == null) {
                toDDOpenWebView = false;
                return;
            }
            // All scene parameters are copied into a JSON string that the web page receives as
            // mobLinkParams; a put failure leaves paramsjosn unchanged.
            try {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
                paramsjosn = object.toString();
            } catch (JSONException e) {
            }

            // During a deep-link re-entry the jump happens now; on a full start it waits for
            // gotoMyFirstPage after login.
            if (inactive) {
                if (toDDOpenWebView) {
                    gotoDDOpenWebView();
                    return;
                }
            }
        }
    }

    private void gotoDDOpenWebView() {
        // Replaces the splash with CommonWebActivity showing openWebUrl.
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("weburl", openWebUrl);
        intent.putExtra("mobLinkParams", paramsjosn);
        startActivity(intent);
        finish();
    }

    /**
     * 所有栏目请求
     */
    private void getAllInfoStreamChannel() {
        String userId = PrefsUtil.getString2(mContext, "userId");
        // Without a stored userId there is nothing to fetch, so the flag is set immediately and
        // the gate does not wait; otherwise the reply arrives in callBackForServerData under id
        // 414.
        if (isNull(userId)) {
            getted_infochannel_all = true;
            return;
        }
        String url = addWebInfoService("flow/index/channelLists");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        NetRequest request = new NetRequest(414, url, params) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(request);
    }

    /*
   * 我的栏目
   */
    private void getMyInfoStreamChannel() {

        String userId = PrefsUtil.getString2(mContext, "userId");
        // Same early completion as the full channel list; the reply arrives under id 475.
        if (isNull(userId)) {
            getted_infochannel_my = true;
            return;
        }
        String url = addWebInfoService("app/userchannel/get");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        NetRequest request = new NetRequest(475, url, params) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(request);
    }

    private Runnable runnable1 = new Runnable() {
        public void run() {
            // Each tick makes the skip area visible; counting stops when the value reaches 1,
            // which is when the splash time ends.
            rl_djs.setVisibility(View.VISIBLE);
            if (djsTime > 1) {
                djsTime--;
                tv_djs.setText(djsTime + "");
                handler1.postDelayed(this, 1000);
            } else {
                mAnimationEnd = true;
                checkAllForGoNext();
                handler1.removeCallbacks(this);
            }
        }
    };

    /*直接安装安装包*/
    private DialogInterface.OnClickListener installisener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Opens the saved package file from saveappdir and saveappname with the
            // package-archive MIME type, so the system installer handles it.
            String appdir = PrefsUtil.getString2(mappContext, "saveappdir");
            String appname = PrefsUtil.getString2(mappContext, "saveappname");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(appdir, appname)),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };
    private DialogInterface.OnClickListener finishlisener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closing the dialog also ends this activity.
            dialog.dismiss();
            finish();
        }
    };

    /**
     * 栏目请求返回结果
     */
    @Override
    public void callBackForServerData(NetRequest request, String resultstr) {
        // Channel replies are handled from the raw response text; other ids are ignored here.
        switch (request.getId()) {
            case 414: {
                parseInfoChannelData_All(resultstr, request);
                break;
            }
            case 475: {
                parseInfoChannelData_My(resultstr, request);
                break;
            }
        }
    }

    private void parseInfoChannelData_My(String resultstr,
                                         NetRequest request) {
        try {
            // Only errcode 0 with a data array replaces the stored list; elements that InfoTab
            // rejects are skipped, and a JSON error keeps the old rows.
            JSONObject jobj = new JSONObject(resultstr);
            int errcode = jobj.getInt("errcode");
            if (errcode == 0) {
                if (jobj.has("data") && jobj.get("data") instanceof JSONArray) {
                    JSONArray infoarray = jobj.getJSONArray("data");
                    ArrayList<InfoTab> infotablist = new ArrayList<InfoTab>();
                    for (int i = 0; i < infoarray.length(); i++) {
                        try {
                            infotablist.add(new InfoTab(infoarray
                                    .getJSONObject(i)));
                        } catch (WrappedException e) {
                            e.printStackTrace();
                        }
                    }
                    String userId = PrefsUtil.getString2(mContext, "userId");
                    InfoTabDbClient infodb = InfoTabDbClient.get(mappContext, userId);
                    // true marks these rows as the user's own channel list, as opposed to false
                    // for the full list.
                    infodb.clear(userId, true);
                    infodb.insert(infotablist, userId, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flag is set whatever the outcome, so a malformed reply does not block the gate.
        getted_infochannel_my = true;
        checkAllForGoNext();

    }

    private void parseInfoChannelData_All(String resultstr,
                                          NetRequest request) {
        try {
            JSONObject jobj = new JSONObject(resultstr);
            int errcode = jobj.getInt("errcode");
            if (errcode == 0) {
                if (jobj.has("data") && jobj.get("data") instanceof JSONArray) {
                    JSONArray infoarray = jobj.getJSONArray("data");
                    ArrayList<InfoTab> infotablist = new ArrayList<InfoTab>();
                    for (int i = 0; i < infoarray.length(); i++) {
                        try {
                            infotablist.add(new InfoTab(infoarray
                                    .getJSONObject(i)));
                        } catch (WrappedException e) {
                            e.printStackTrace();
                        }
                    }
                    String userId = PrefsUtil.getString2(mContext, "userId");
                    InfoTabDbClient infodb = InfoTabDbClient.get(mappContext, userId);
                    //是否有更新
                    ArrayList<InfoTab> old_infoTabs = (ArrayList<InfoTab>) LitePal.where("userid=?", userId).find(InfoTab.class);
                    Log.d("mmyy", old_infoTabs.size() + "");
                    ArrayList<InfoTab> infoTabs = infotablist;
                    Log.d("mmyy", infoTabs.size() + "");
                    if (InfoTabUtils.hasNewInfoTab(old_infoTabs, infoTabs)) {
                        FirstPageActivity.isshowinfoTabRedPoint = true;
                    }
                    infodb.clear(userId, false);
                    infodb.insert(infotablist, userId, false);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set even after a parse error, matching the behaviour of the user's own channel list.
        getted_infochannel_all = true;
        checkAllForGoNext();

    }
}
