/*
 * Shows and edits the signed-in user's profile: avatar, nickname, company, user code, assigned
 * jobs and an authentication status row. On start it restores saved state and asks the server for
 * authentication status (request 452, read raw in callBackForServerData). It also either takes
 * jobs from TempDataUtil or fetches them (request 512). Other screens report edits through local
 * broadcasts that handleEvent applies to the views and fields, marking the profile as changed. A
 * new avatar goes from picker, album or camera through the system crop into a temp JPEG (request
 * code 3), and nextBtnClick uploads it to OSS before saveuserinfo posts request 96. The success of
 * that request updates the cached User, the local databases and RongIM, and then either finishes
 * with RESULT_OK (formset) or opens InviteMemberActivity for the registration flow.
 */
package org.lanvavo.dingoa.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.google.zxing.WriterException;
import com.zxing.encoding.QrCodeEncoder;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.entity.Avatarpath;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.util.FileUtils;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.lanvavo.dingoa.view.DDPopupMenu;

import xtom.frame.error.WrappedException;
import xtom.frame.net.HttpUtil;
import xtom.frame.net.NetRequest;
import xtom.frame.util.CommonUtils;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

public class MyInfoActivity extends BaseCompatActivity {

    private ImageButton back;
    private TextView title;
    private View color_avatar;
    private ImageView color_img;
    private TextView avatar_name;

    private ImageView headimg;
    private TextView name;
    private TextView companytxt;
    private TextView ddcodetxt;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    private View companylay;
    private LinearLayout joblay;

    private RelativeLayout authenticationLayRl;
    private TextView authenticationNameTv;
    private ImageView authenticationIconIv;
    private ImageView authenticationArrow;


    private Button next;
    private DDPopupMenu mPopupMenu;
    private RelativeLayout qrcodelay;
    private RelativeLayout namelay;
    private RelativeLayout headlay;

    /**
     * Camera photo path restored from saved state; camera() hands it to the crop step.
     */
    private String imagePathByCamera;
    private PersionDBClient mDdClient;
    private String avatar_large;
    private String avatar;

    private AlertDialog dlg;

    /**
     * onActivityResult switches on the literal values 1 and 2, so these codes must keep those
     * values for album and camera results to be routed.
     */
    private int albumRequestCode = 1;
    private int cameraRequestCode = 2;
    /**
     * Path of the current crop output file. getTempFile sets it each time a crop starts,
     * onActivityResult may move it to a copy, and nextBtnClick uploads it.
     */
    private String tempPath;
    /**
     * Avatar address taken from the cached user in formset mode; setListener draws it as the
     * initial head picture.
     */
    private String oldavatorPath;

    private String nickName;
    private String jobstr;
    private String companystr;
    /**
     * Set to true once addHeadPic shows a real image (old avatar or new crop); together with a
     * non-empty tempPath it decides whether nextBtnClick uploads a file.
     */
    private boolean imgFlag = false;

    private String ddcode;
    private String ddcodestr;
    private String mobile;
    /**
     * True when the screen edits an existing profile rather than completing registration; it
     * changes the button label, the is_reg parameter and what happens after a successful save.
     */
    private boolean formset = false;
    /**
     * True when the caller has already placed the job list in TempDataUtil, so no jobs request is
     * sent.
     */
    private boolean setted_jobs;

    /**
     * Set by any handled broadcast or a finished crop; leaving the screen saves only when it is
     * true.
     */
    private boolean isPersonInfoChange = false;

    private ArrayList<CompanyJob> companyJobs;

    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        // Each key is written in onSaveInstanceState only when its value is non-empty, so a
        // missing key leaves the field null here.
        if (savedInstanceState != null) {
            imagePathByCamera = savedInstanceState
                    .getString("imagePathByCamera");
        }

        if (savedInstanceState != null) {
            tempPath = savedInstanceState.getString("tempPath");
        }

        if (savedInstanceState != null) {
            oldavatorPath = savedInstanceState.getString("oldavatorPath");
        }

        // Restores the nickname typed before the activity was recreated; name, like next and
        // progressbar below, is a view bound in findView.
        if (savedInstanceState != null) {
            nickName = savedInstanceState.getString("nickName");
            imgFlag = savedInstanceState.getBoolean("imgFlag", false);

            formset = savedInstanceState.getBoolean("formset", false);

            if (!isNull(nickName)) {
                name.setText(nickName);
            }

            // Puts the saved session cookie back into HttpUtil so later requests keep the same
            // server session after the process is recreated.
            String sessionID = savedInstanceState.getString("sessionID");
            if (!isNull(sessionID)) {
                HttpUtil.cookie = sessionID;
            }

            log_w("savedInstanceState != null");
        }
        // In formset mode the button is relabelled to mark finishing an edit rather than
        // continuing registration.
        if (formset)
            next.setText("完成");

        checkAuthentication();


        // The four action strings must match exactly what the edit screens send; handleEvent
        // compares against the same literals.
        mFilter = new IntentFilter("org.lanvavo.dingoa.change.myname");
        mFilter.addAction("org.lanvavo.dingoa.change.company");
        mFilter.addAction("org.lanvavo.dingoa.change.job");
        mFilter.addAction("org.lanvavo.dingoa.change.anthenticaiton");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };

        // Registered on the application context's LocalBroadcastManager and removed in onDestroy,
        // so updates from edit screens arrive while this activity exists.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);


        mDdClient = PersionDBClient.get(mappContext);


        // With preloaded jobs the spinner is hidden here; otherwise callAfterDataBack hides it
        // when request 512 returns.
        if (setted_jobs) {
            companyJobs = TempDataUtil.getInstance().getCompanyJobs();
            setJoblay();
            progressbar.setVisibility(View.GONE);
        } else {
            getUserJobs();
        }

    }

    /**
     * Inflates one row per job and appends it to joblay, numbering from 1: three jobs get labels
     * 岗位1, 岗位2 and 岗位3. Rows are added to whatever joblay already holds. A null or empty list
     * hides joblay.
     */
    private void setJoblay() {

        if (companyJobs != null && companyJobs.size() > 0) {

            int jobid = 1;
            for (CompanyJob companyjob : companyJobs) {

                View v = LayoutInflater.from(this).inflate(
                        R.layout.company_job_inner, null);
                TextView jobidtxt = (TextView) v.findViewById(R.id.jobid);
                TextView jobnametxt = (TextView) v.findViewById(R.id.jobname);

                jobidtxt.setText("岗位" + jobid);
                jobnametxt.setText(companyjob.getName());
                // The tag carries the CompanyJob so jobclickListener can recover it without a
                // lookup.
                v.setTag(companyjob);

                v.setOnClickListener(jobclickListener);

                joblay.addView(v);
                jobid++;
            }

        } else {
            joblay.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the template detail for the CompanyJob stored as the row's tag; fromuserInfo tells
     * that screen it was reached from the profile.
     */
    private OnClickListener jobclickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CompanyJob companyJob = (CompanyJob) v.getTag();
            Intent intent = new Intent(mContext,
                    CompanyJobTemplatInfoActivity.class);
            intent.putExtra("selTemplate", companyJob);
            intent.putExtra("fromuserInfo", true);
            startActivity(intent);
        }

    };

    /**
     * Every handled action, including an authentication change, sets isPersonInfoChange, so
     * leaving afterwards triggers a save.
     */
    private void handleEvent(Intent intent) {
        String event = intent.getAction();

        isPersonInfoChange = true;
        if ("org.lanvavo.dingoa.change.myname".equals(event)) {
            String answer = intent.getStringExtra("newname");
            if (!isNull(answer)) {

                this.name.setText(answer);
                nickName = answer;

                // With neither a cropped file nor an old avatar the text avatar is shown, and it
                // is redrawn so its initials follow the new name.
                if (isNull(tempPath) && isNull(oldavatorPath)) {
                    String str = null;
                    addHeadPic(str);
                }
            }

        } else if ("org.lanvavo.dingoa.change.company".equals(event)) {
            String answer = intent.getStringExtra("newname");

            // saveuserinfo reads the company from this view, while companystr feeds the cached
            // user and the local database after the save.
            this.companytxt.setText(answer);

            this.companystr = answer;

        } else if ("org.lanvavo.dingoa.change.job".equals(event)) {
            String answer = intent.getStringExtra("newname");

            // The job is only kept in jobstr for the cached user and database record; no view on
            // this screen shows it.
            jobstr = answer;

        } else if ("org.lanvavo.dingoa.change.anthenticaiton".equals(event)) {

            checkAuthentication();
        }
    }

    @Override
    protected void onDestroy() {

        // Unregisters before the base teardown so no broadcast reaches a destroyed activity.
        broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();

        // Clears the job list shared through TempDataUtil so a later screen does not pick up this
        // one's data.
        TempDataUtil.getInstance().setCompanyJobs(null);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (!isNull(imagePathByCamera)) {
            outState.putString("imagePathByCamera", imagePathByCamera);
        }

        if (!isNull(tempPath)) {
            outState.putString("tempPath", tempPath);
        }

        if (!isNull(oldavatorPath)) {
            outState.putString("oldavatorPath", oldavatorPath);
        }

        // Re-reads the nickname from the view so a name shown but not yet saved survives
        // recreation.
        nickName = name.getText().toString();

        if (!isNull(nickName)) {
            outState.putString("nickName", nickName);
        }
        outState.putBoolean("imgFlag", imgFlag);
        // Saves the session cookie so onCreate can restore it into HttpUtil.
        outState.putString("sessionID", HttpUtil.cookie);

        outState.putBoolean("formset", formset);

        log_w("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }


    /**
     * 查询用户是否认证
     */
    private void checkAuthentication() {

        // uid is null when no user is cached. The reply is read in callBackForServerData under id
        // 452, not through the BaseResult returned by parse.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", getUser_2() == null ? null : getUser_2().getId());


        NetRequest request = new NetRequest(452, "https://service.example/aliauth/check.php", params) {
            public Object parse(org.json.JSONObject t) throws WrappedException {
                return new BaseResult(t);
            }
        };

        getDataFromServer(request);

    }


    private void getUserJobs() {

        // Uses the OAuth request path. The reply is parsed into a GResult of CompanyJob and
        // consumed under id 512 in callBackForServerSucess, which requires getUser_2() to be
        // non-null here.
        String sendString = addCompanyWebService("positions/user");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", getUser_2().getId());
        params.put("dx_get", "1");
        NetRequest request = new NetRequest(
                512, sendString,
                params) {
            public Object parse(org.json.JSONObject t)
                    throws WrappedException {
                return new GResult<CompanyJob>(t) {

                    @Override
                    public CompanyJob parse(org.json.JSONObject jsonObject)
                            throws WrappedException {

                        return new CompanyJob(jsonObject);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);

    }


    @Override
    public void callBackForServerData(NetRequest request, String backString) {

        switch (request.getId()) {


            case 452:
                try {

                    JSONObject jsonObject = new JSONObject(backString);

                    if (jsonObject != null) {

                        // The code defaults to -1 when absent or null, so only an explicit code 0
                        // counts as authenticated.
                        int code = -1;
                        if (!jsonObject.isNull("code")) {
                            code = jsonObject.getInt("code");
                        }
                        log_i("--------------------------------------code:" + code);

                        // Authenticated: highlighted icon, the verified name if present, and a
                        // click opening AuthenticationActivity with type "1". Any other code shows
                        // the normal icon and opens it with type "0".
                        if (code == 0) {

                            authenticationIconIv.setImageResource(R.drawable.authentication_icon);

                            if (!jsonObject.isNull("data")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                if (!dataObject.isNull("name")) {
                                    String name = dataObject.getString("name");
                                    authenticationNameTv.setText(name);
                                }
                            }

                            authenticationLayRl.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    gotoAuthentication("1");

                                }
                            });

                        } else {

                            authenticationIconIv.setImageResource(R.drawable.authentication_icon_normal);

                            authenticationLayRl.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    gotoAuthentication("0");

                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, so the row keeps its previous icon and click
                    // listener.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 512:

                // Stores the fetched jobs and builds their rows. Because rows are appended, this
                // runs once per screen, from getUserJobs.
                companyJobs = ((GResult<CompanyJob>) result).getObjects();
                setJoblay();
                break;
            case 96:

                MResult<Avatarpath> result_1 = (MResult<Avatarpath>) result;
                ArrayList<Avatarpath> pathlist = result_1.getObjects();
                // Only the first returned path is read, so the reply is expected to hold at least
                // one entry.
                Avatarpath path = pathlist.get(0);
                this.avatar = path.getAvatar();

                String nic = name.getText().toString();
                User user = getUser_2();
                user.setNickname(nic);
                user.setUserjob(jobstr);
                user.setcompany(companystr);
                // The cached avatar changes only when both the server avatar and the uploaded key
                // are non-empty. A save without a new image (avatar_large null) keeps the old
                // avatar.
                if (!isNull(avatar) && !isNull(avatar_large)) {
                    user.setAvatar(avatar);
                    user.setAvatarbig(avatar_large);
                }

                String uid = getUser_2().getId();

                // The local contact row is updated only if the user already exists in
                // PersionDBClient, and the all-users table then gets the same record.
                if (mDdClient != null) {
                    SimpleUser from = mDdClient.getuserbyuid(uid);
                    if (from != null) {

                        from.setNickname(nic);
                        if (!isNull(avatar) && !isNull(avatar_large)) {
                            from.setAvatar(avatar);
                        }
                        from.setjob(jobstr);
                        from.setcompany(companystr);
                        mDdClient.update(from);

                        AllUserDBClient.get(mappContext, uid).updataMyInfo(uid,
                                from);
                    }

                }

                this.getApplicationContext().setUser(user);
                this.getApplicationContext().setnote_name(nic, uid);

                // RongIM gets a null portrait URI when the user has no avatar, and the name comes
                // from the view as saved.
                Uri uri = null;
                String avatorpath = user.getAvatar();
                if (!isNull(avatorpath)) {
                    uri = Uri.parse(avatorpath);
                }

                UserInfo userd = null;
                userd = new UserInfo(uid, nic, uri);
                RongIM.getInstance().setCurrentUserInfo(userd);


                // Notifies other screens listening for this action that the profile changed.
                LocalBroadcastManager manager = LocalBroadcastManager
                        .getInstance(mappContext);
                Intent intent = new Intent();
                intent.setAction("org.lanvavo.dingoa.changemyinfo");
                manager.sendBroadcast(intent);
                // Editing: returns changed=true with RESULT_OK and closes. Registration: continues
                // to the invite screen, with this screen left in the back stack.
                if (formset) {

                    mIntent.putExtra("changed", true);
                    setResult(RESULT_OK, mIntent);
                    finish();// 保存数据OK之后
                } else {
                    Intent intent_newdd = new Intent(mContext, InviteMemberActivity.class);
                    intent_newdd.putExtra("fromreg", true);
                    startActivity(intent_newdd);
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 9:
                // Shows the server's message for failed requests 9 and 96.
                ToastUtil.showLongToast(mappContext, result.getMsg());
                break;
            case 96:
                ToastUtil.showLongToast(mappContext, result.getMsg());
                break;
            default:
                break;
        }
    }

    private void saveuserinfo() {

        // The nickname and company come from the views, not the fields. avatar_large is sent only
        // after an upload has set it to the OSS object key. is_reg is "0" when editing and "1"
        // during registration.
        String s = addSysWebService("webservice.php?m=Webservice&c=User&a=save_user");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("nickname", name.getText().toString());
        params.put("corporation", companytxt.getText().toString());
        if (!isNull(avatar_large)) {
            params.put("avatar_large", avatar_large);
        }

        if (formset) {
            params.put("is_reg", "0");
        } else {
            params.put("is_reg", "1");
        }

        params.put("v", getVersionString());

        // Id 96 ties this request to the progress dialog in callBeforeDataBack/callAfterDataBack
        // and to the handling in callBackForServerSucess.
        NetRequest request = new NetRequest(96, s,
                params) {

            public Object parse(org.json.JSONObject t) throws WrappedException {
                return new MResult<Avatarpath>(t) {

                    @Override
                    public Avatarpath parse(JSONObject jsonObject)
                            throws WrappedException {

                        return new Avatarpath(jsonObject);
                    }

                };
            }
        };

        getDataFromServer(request);

    }

    @Override
    protected boolean onKeyBack() {
        // The back key first closes an open popup; otherwise it behaves like the title back
        // button. Returning true consumes the key.
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dimiss();
        } else {
            exitAndSaveInfo();
        }

        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Binds every view used by onCreate, setListener and the callbacks.
     */
    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        headimg = (ImageView) findViewById(R.id.headimg);
        name = (TextView) findViewById(R.id.nickname);
        next = (Button) findViewById(R.id.okbtn);
        qrcodelay = (RelativeLayout) findViewById(R.id.qrcodelay);
        headlay = (RelativeLayout) findViewById(R.id.headlay);
        namelay = (RelativeLayout) findViewById(R.id.namelay);
        color_avatar = findViewById(R.id.color_avatar);
        color_img = (ImageView) findViewById(R.id.color_img);
        avatar_name = (TextView) findViewById(R.id.avatar_name);
        companylay = findViewById(R.id.companylay);
        joblay = (LinearLayout) findViewById(R.id.joblay);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        companytxt = (TextView) findViewById(R.id.companytxt);
        ddcodetxt = (TextView) findViewById(R.id.ddcode);
        authenticationArrow = (ImageView) findViewById(R.id.authenticationArrow);
        authenticationIconIv = (ImageView) findViewById(R.id.authenticationIconIv);
        authenticationNameTv = (TextView) findViewById(R.id.authenticationNameTv);
        authenticationLayRl = (RelativeLayout) findViewById(R.id.authenticationLayRl);
    }

    @Override
    protected void getExras() {
        // In formset mode the fields are seeded from the cached user; otherwise they stay null
        // until edits or broadcasts fill them.
        formset = mIntent.getBooleanExtra("formset", false);

        setted_jobs = mIntent.getBooleanExtra("setted_jobs", false);
        if (formset) {
            User user = getUser_2();
            nickName = user.getNickname();
            jobstr = user.getUserjob();
            companystr = user.getcompany();
            ddcodestr = user.getusercode();
            oldavatorPath = user.getAvatar();
            // ddcode starts as the user code but addHeadPic may replace it with the mobile number
            // when it is empty.
            ddcode = user.getusercode();
            mobile = user.getMobile();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and super.onActivityResult is called only in this
        // branch.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // The album and camera results both lead to the crop screen under request code 3.
                case 1:
                    album(data);
                    break;
                case 2:
                    camera();
                    break;
                case 3:
                    File file = new File(tempPath);
                    file.setReadable(true);
                    // When the crop output file is empty, its bytes are copied to a fresh
                    // timestamped file and tempPath is moved to that copy, which nextBtnClick then
                    // checks for a non-zero size.
                    if (file.length() == 0) {
                        File copyfile = getCopyTempFile();
                        FileUtils.copyFile(file, copyfile, false);
                        long length = copyfile.length();
                        tempPath = copyfile.getAbsolutePath();
                        log_w("send file 611 tempPath=" + tempPath + ",size=" + length);
                    }
                    isPersonInfoChange = true;
                    // Wraps the path in the image loader's file scheme before display; addHeadPic
                    // also sets imgFlag so the file is uploaded on save.
                    addHeadPic(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(tempPath));
                    break;
                case PIC_SEL_REQUEST_CODE:
                    // The picker returns its selection under this extra key; only the first entry
                    // is used by dealImages.
                    ArrayList<Uri> uuris = data
                            .getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                    dealImages(uuris);
                    break;

                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    protected void setListener() {
        title.setText("我的资料");
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitAndSaveInfo();
            }
        });
        // Fills the views from the fields seeded in getExras, then draws either the old avatar or
        // the coloured text avatar.
        if (!isNull(nickName)) {
            name.setText(nickName);
        }
        if (!isNull(companystr)) {
            companytxt.setText(companystr);
        }

        ddcodetxt.setText(ddcodestr);
        addHeadPic(oldavatorPath);

        headlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Avatar editing needs a network connection and is refused with a toast without
                // one.
                if (!hasNetWork()) {
                    ToastUtil.showLongToast(mappContext, "无网络连接，不能编辑头像。");
                    return;
                }

                showPopupMenu();
            }
        });
        qrcodelay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String usercode = getUser_2().getusercode();
                String url = getUser_2().getAvatar();


                String dd_down_website = getSysInitInfo().getsys_website_url();
                // The QR text is the site URL followed by the user code: site S and code 10237
                // give S?usercode=10237.
                String qr_url = dd_down_website + "?usercode=" + usercode;

                creatteamdialog(qr_url, url);
            }
        });

        namelay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoEditname();
            }
        });

        companylay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoEditCompany();
            }
        });
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nextBtnClick();
            }
        });

    }

    private void nextBtnClick() {

        // The trimmed view text is used, so a name of only spaces is rejected as empty.
        nickName = name.getText().toString().trim();

        if (isNull(nickName)) {
            ToastUtil.showLongToastRes(mappContext, R.string.nonickname);
        } else {

            log_w("send file imgFlag=" + imgFlag + ", tempPath="
                    + tempPath);

            // Upload happens only for a shown image with a cropped file that exists and is
            // non-empty. An old avatar alone (tempPath empty) or a missing or empty file falls
            // through to a plain save.
            if (imgFlag && !isNull(tempPath)) {
                File file = new File(tempPath);
                boolean isexists = file.exists();
                long size = file.length();

                log_w("send file isexists=" + isexists + ",size=" + size);
                if (isexists && size != 0) {

                    showProgressDialog(R.string.uploading);

                    log_w("send file sendFileToOss");
                    // The file goes under the avatar/ prefix. On success the OSS object key
                    // becomes avatar_large and the profile is saved. On failure nothing is saved.
                    sendFileToOss("avatar/", tempPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                            cancelProgressDialog();
                            String objectKey = putObjectRequest.getObjectKey();
                            avatar_large = objectKey;
                            saveuserinfo();
                            log_w("send file ok");
                        }


                        @Override
                        public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                            cancelProgressDialog();
                            // The toast is posted to the UI thread from the OSS callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showLongToast(mContext, "无网络连接，请检查网络设置");
                                }
                            });

                            if (e != null) {
                                log_w("clientExcepion =" + e.getMessage());
                            }
                            if (e1 != null) {
                                log_w("serviceException =" + e1.getMessage());
                            }

                            log_w("send file error");
                        }
                    });

                } else {

                    saveuserinfo();
                }
            } else {//以原先的头像直接进行改名

                saveuserinfo();
            }
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {
            case 9:
                // Progress dialogs cover ids 9 and 96; the matching cancel is in
                // callAfterDataBack.
                showProgressDialog(R.string.uploading);
                break;
            case 96:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 4:
                cancelProgressDialog();
                break;
            case 9:
                cancelProgressDialog();
                break;
            case 96:
                cancelProgressDialog();
                break;
            // The jobs request only hides the inline spinner, whether it succeeded or not.
            case 512:

                progressbar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Opens the system image chooser on external images; the result arrives under albumRequestCode
     * and is handled by album().
     */
    private void gotoalbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent wrapperIntent = Intent.createChooser(intent, getResources()
                .getString(R.string.select_pic));
        mContext.startActivityForResult(wrapperIntent, albumRequestCode);

        overridePendingTransition(R.anim.bottom_in, R.anim.none);

    }

    /**
     * Request code for the in-app picture selector, matched in onActivityResult.
     */
    private final int PIC_SEL_REQUEST_CODE = 100;

    /**
     * Launches the in-app picture selector limited to one image; the selection comes back under
     * PIC_SEL_REQUEST_CODE and is handled by dealImages.
     */
    private void showPopupMenu() {

        Intent picintentd = new Intent(mappContext, PictureSelActivity.class);
        // 最大可选择图片数量
        picintentd.putExtra("maxselnum", 1);
        startActivityForResult(picintentd, PIC_SEL_REQUEST_CODE);

        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * No size is known for a camera photo, so the crop uses the default 640 output.
     */
    private void camera() {
        editImage(imagePathByCamera, 3, 0, 0);
    }

    private void editImage(String path, int requestcode, int width, int height) {
        Uri uri = Uri.fromFile(new File(path));
        startPhotoZoom(uri, requestcode, width, height);
    }

    /**
     * The crop is always square (aspect 1:1), and the output side is the smaller source side
     * capped at 640. A 1080x720 source gives 640, 480x600 gives 480, and an unknown size (0) gives
     * 640.
     */
    private void startPhotoZoom(Uri uri, int requestcode, int width, int height) {
        Intent it = new Intent("com.android.camera.action.CROP");
        // getTempUri creates a new temp file and sets tempPath, so the cropped image is found
        // there when request 3 returns.
        it.putExtra("output", getTempUri());
        it.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        it.putExtra("noFaceDetection", true); // no face detection
        it.setDataAndType(uri, "image/*");
        it.putExtra("crop", "true");
        it.putExtra("aspectX", 1);
        it.putExtra("aspectY", 1);
        if (width != 0 && height != 0) {
            int min = width > height ? height : width;
            if (min < 640) {
                it.putExtra("outputX", min);
                it.putExtra("outputY", min);
            } else {

                it.putExtra("outputX", 640);
                it.putExtra("outputY", 640);
            }
        } else {
            it.putExtra("outputX", 640);
            it.putExtra("outputY", 640);
        }

        it.putExtra("scale", true);
        it.putExtra("scaleUpIfNeeded", true);
        // return-data is false, so the crop result comes back only through the output file, never
        // in the Intent.
        it.putExtra("return-data", false);
        startActivityForResult(it, requestcode);
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Creates the app directory if needed and a timestamped .jpg in it. As a side effect tempPath
     * is set to that file, and a failed createNewFile is ignored.
     */
    private File getTempFile() {
        String path = FileUtil.getAppDir(mContext);
        File mfile = new File(path);
        if (!mfile.exists()) {
            mfile.mkdirs();
        }

        tempPath = path + CommonUtils.getTimestamp() + ".jpg";

        File temp = new File(tempPath);
        try {
            temp.createNewFile();
        } catch (IOException e) {
        }
        log_w("send file 973 tempPath=" + tempPath);
        return temp;
    }

    /**
     * Builds a file like getTempFile but leaves tempPath unchanged, so the caller decides whether
     * to switch to it.
     */
    private File getCopyTempFile() {
        String path = FileUtil.getAppDir(mContext);
        File mfile = new File(path);
        if (!mfile.exists()) {
            mfile.mkdirs();
        }

        String cpyPath = path + CommonUtils.getTimestamp() + ".jpg";

        File temp = new File(cpyPath);
        try {
            temp.createNewFile();
        } catch (IOException e) {
        }

        return temp;
    }

    private void album(Intent data) {
        if (data != null) {
            // 得到图片的全路径
            Uri uri = data.getData();
            // A file URI is cropped directly. Content URIs are resolved to a file path through
            // MediaStore's DATA column.
            if (uri.getScheme().startsWith("file")) {
                editImage(uri.getPath(), 3, 0, 0);
            } else {
                // On API 16 and later the image width and height are also read so the crop can
                // size its output from the smaller side.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    String[] proj = {MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.WIDTH,
                            MediaStore.Images.Media.HEIGHT};
                    Cursor cursor = getContentResolver().query(uri, proj, null,
                            null, null);

                    if (cursor != null) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        int width_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
                        int height_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
                        cursor.moveToFirst();

                        String localPath = cursor.getString(column_index);
                        int width = cursor.getInt(width_index);
                        int height = cursor.getInt(height_index);
                        editImage(localPath, 3, width, height);
                    } else {
                        String[] proj2 = {MediaStore.Images.Media.DATA};
                        Cursor cursor2 = getContentResolver().query(uri, proj2,
                                null, null, null);
                        int column_index = cursor2
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor2.moveToFirst();
                        String img_path = cursor2.getString(column_index);
                        editImage(img_path, 3, 0, 0);
                    }
                } else {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, proj, null,
                            null, null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    String localPath = cursor.getString(column_index);
                    editImage(localPath, 3, 0, 0);
                }
            }

        }
    }

    private void dealImages(List<Uri> list) {
        // A null or empty selection does nothing, and only the first URI is cropped.
        if (list == null || list.size() == 0) {
            return;
        }
        Uri uri = list.get(0);
        if (uri.getScheme().startsWith("file")) {

            editImage(uri.getPath(), 3, 0, 0);
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null,
                    null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            String localPath = cursor.getString(column_index);
            editImage(localPath, 3, 0, 0);
        }
    }


    /**
     * A non-empty path loads a rounded image and sets imgFlag. Otherwise a coloured circle with
     * text initials is shown, and imgFlag keeps its previous value.
     */
    private void addHeadPic(String path) {
        if (!isNull(path)) {
            loadImageround_all(path, R.drawable.avator_up_img, headimg);
            headimg.setVisibility(View.VISIBLE);
            color_avatar.setVisibility(View.GONE);
            imgFlag = true;
        } else {
            headimg.setVisibility(View.INVISIBLE);
            color_avatar.setVisibility(View.VISIBLE);

            // When there is no user code, the mobile number stands in. With neither, the colour
            // is left as it is.
            if (isNull(ddcode)) {
                ddcode = mobile;
            }

            // the last digit of the code picks the background colour
            // A last character that is not a digit picks bg_oval_0. For example, code "10237"
            // ends in 7 and picks bg_oval_7.
            switch (isNull(ddcode) ? -1 : Math.max(0, Character.digit(ddcode.charAt(ddcode.length() - 1), 10))) {
                case 0:
                    color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }

            // The text avatar shows the last two characters of the nickname: "Zhang Wei" shows
            // "ei", and names of two characters or fewer are shown whole.
            String name;
            if (nickName.length() > 2) {
                name = nickName.substring(nickName.length() - 2);
            } else {
                name = nickName;
            }
            avatar_name.setText(name);
        }
    }

    /**
     * type is "1" for an authenticated user and "0" otherwise, as set by callBackForServerData.
     */
    private void gotoAuthentication(String type) {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Opens the user's QR code screen with type 0 and the cached avatar address.
     */
    private void gotoqrcodeactivity() {
        Intent it = new Intent(this, MyErweimaActivity.class);

        it.putExtra("type", 0);
        it.putExtra("avapath", getUser_2().getAvatar());

        startActivity(it);
    }

    /**
     * Name, company and job all use EditNameActivity. They differ by extra key and type: none for
     * the name, 1 for the company, 2 for the job.
     */
    private void gotoEditname() {

        Intent intent = new Intent(this, EditNameActivity.class);
        intent.putExtra("name", nickName);
        startActivity(intent);
    }

    private void gotoEditCompany() {

        Intent intent = new Intent(this, EditNameActivity.class);
        intent.putExtra("company", companystr);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void gotoEditJob() {

        Intent intent = new Intent(this, EditNameActivity.class);
        intent.putExtra("job", jobstr);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * Leaving with changes runs the same save path as the button, which finishes the screen only
     * after a successful save in formset mode. Without changes the screen closes at once.
     */
    private void exitAndSaveInfo() {
        if (isPersonInfoChange) {
            nextBtnClick();
        } else {
            finish();
        }
    }


    private void creatteamdialog(String qr_url, String url) {

        // The dialog is shown before its window content is set. Touching outside dismisses it.
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_teamqrcode);

        ImageView iv_qr_code = (ImageView) window
                .findViewById(R.id.iv_qr_image);
        ImageView avatar = (ImageView) window.findViewById(R.id.avatar);
        TextView title = (TextView) window.findViewById(R.id.temptxt);
        title.setText("扫一扫，加我为盯友");

        // The QR bitmap is built from the URL text; encoding errors are only logged, leaving the
        // dialog without a code image.
        try {
            iv_qr_code.setImageBitmap(QrCodeEncoder.createQrCode(
                    new String(qr_url.getBytes(), "utf-8"), 165, 37));
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The avatar is loaded into the dialog only when the user has one; otherwise the layout's
        // own image stays.
        if (!isNull(url)) {
            loadImageround(url, R.drawable.small_launcher, avatar);
        }

    }

}
