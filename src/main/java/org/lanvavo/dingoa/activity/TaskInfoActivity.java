/*
 * Shows one task's detail screen and lets the current user act on it according to their role and
 * the task's status string. The detail comes either from the server by work_id or, while the task
 * exists only as a locally sent record, from the local databases keyed by its creation time.
 * check_filllist builds the two list headers and the progress list once the detail-loaded flag and
 * reply flag are both set. Accept, ignore, remind, finish and delete each send a NetRequest whose
 * numeric id is dispatched in callBackForServerSucess, which updates views and local state and
 * announces the change through LocalBroadcastManager. Incoming local broadcasts trigger reloads,
 * and the task's voice note is downloaded from OSS for playback.
 */
package org.lanvavo.dingoa.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.commonview.dialog.CommonDialog;
import com.brirobex.photopicker.entity.ImageInfos;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.OKRProgressAdapter;
import org.lanvavo.dingoa.adapter.PictureAdapter3;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.db.WorkNoticeDBClient;
import org.lanvavo.dingoa.entity.Ccpersion;
import org.lanvavo.dingoa.entity.NewWorkParam;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.OKRInfoProgress;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.TaskId;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.entity.Warning;
import org.lanvavo.dingoa.entity.WorkDetail;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.entity.WorkReply;
import org.lanvavo.dingoa.entity.WorkSendingInfo;
import org.lanvavo.dingoa.util.AudioPlayerUtil;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.lanvavo.dingoa.view.DDPopupMenu_Accept;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;
import org.lanvavo.dingoa.view.RefreshLoadmoreLayout;
import org.lanvavo.dingoa.view.SpanablePopupMenu;
import org.lanvavo.dingoa.view.SpannableTextView;

import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.HttpUtil;
import xtom.frame.net.NetRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Implements OnClickListener so that one onClick handles the title buttons, header views, bottom
 * buttons and also the popup menu options, which are registered with this activity as their
 * listener.
 */
public class TaskInfoActivity extends BaseActivity implements OnClickListener {
    @Override
    public void noNetWork() {
        // Marks the pull-to-refresh as failed so its spinner stops when there is no network;
        // layout must already have been found by findView.
        super.noNetWork();
        layout.refreshFailed();
    }

    private ImageButton back, right;
    private TextView title;
    private ImageButton statusimg;

    private RefreshLoadmoreLayout layout;
    private XtomListView listview;

    private Button toggle_play;
    private ProgressBar progressbar;

    private ImageView sendstatusimg;
    private TextView sendstatustxt;

    private Button finishbtn;

    /**
     * Each bottom button is paired with a key string that bottom_func dispatches on;
     * set_bottom_status_view sets label and key together, and an empty key makes a click do
     * nothing.
     */
    private Button bittom_btn_1;
    private String bittom_btn_1_func;
    private Button bittom_btn_2;
    private String bittom_btn_2_func;
    private View devideline_1, devideline_2;

    private DisplayImageOptions options, newoptions;

    private DDPopupMenu_Accept mPopupMenuAccept;

    private OptionPopupMenu_New mPopupMenu;

    private Handler mHandler;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private int sendindex;

    /**
     * In the code, 1 shows the title-right menu button, while 2 and 4 both show finishbtn instead;
     * a click on finishbtn finishes the task for 2 and deletes it for 4, and 0 hides both.
     */
    private int right_type;// 0为不显示；1表示发布者；2表示接收人

    String post_nickname;
    private TextView moreSettingText;

    private ArrayList<SimpleUser> exeuserList;
    private ArrayList<SimpleUser> ccuserList;

    private ArrayList<NoteName> note_names;

    /**
     * Edit permissions computed in SetHeadinfo from role and status; can_changeother is also
     * turned on after a successful accept.
     */
    boolean can_changeexe, can_changeother;
    private LocalBroadcastManager broadcastManager;


    private BroadcastReceiver mReceiver;

    private IntentFilter mFilter;

    private ArrayList<String> dataList;

    /**
     * Null until the first successful load from the server or the local database; most header,
     * dialog and click code reads it without a null check.
     */
    private WorkDetail work_detail;

    private AudioPlayerUtil playerUtil;

    private ImageView addpicimg;
    private TextView repeattype, reporttype;
    private TextView detial_remind;
    private com.brirobex.audio.AudioPlayerView audioplayerview;

    /**
     * 拍照后返回的图片路径
     */
    private String imagePathByCamera;

    private View messagebtn;
    private TextView message_number;

    private OKRProgressAdapter mScheduleAdapter;
    private ArrayList<OKRInfoProgress> scheduleArrayList = new ArrayList<OKRInfoProgress>();

    /**
     * work_id is null or empty while the task is only a locally pending send; gettaskinfo chooses
     * the local or server path on this, and it is replaced by the server id in onSendSuccess or
     * when the local record already has one.
     */
    private String work_id, myuid, do_uid, do_nickname;

    /**
     * Local creation timestamp used as the key into local records (WorkDBClient rows,
     * NewWorkParam, WorkSendingInfo) and to match send-success broadcasts; 0 means none was
     * passed, and send-success events are then ignored.
     */
    private long work_creattime;
    private boolean from_widget;
    private boolean from_notification;
    private boolean from_message_list;
    private boolean from_today;

    /**
     * Set while recode_down looks for or downloads the voice file, and cleared once the local path
     * is known or the download fails.
     */
    private boolean mloadrecode;
    private String voiceFilePath = "";
    private MediaPlayer mPlayer = new MediaPlayer();

    private ImageView audio_play_icon, audio_play_img;
    private TextView audio_duration;
    private View iv_voice_lay;

    private AnimationDrawable audioanimationdrawable;

    private ArrayList<String> mPics;
    private PictureAdapter3 mpicAdapter;
    private View posterlay;
    private TextView postname, postdate, posttime;
    private View delaylay, delaylay2;
    private View newredlay;
    private TextView yqjlnum;

    private ArrayList<UpImages> upimgs;

    private String tempPath;
    /**
     * 录音实现类
     */
    private AudioController audioRecordUtil;

    private int recode_state = 1;
    private static final int RECODE_STATE_INIT = 1;// 初始状态
    private static final int RECODE_STATE_RECING = 2;// 录音中
    private static final int RECODE_STATE_STOPED = 3;// 录音完毕
    private static final int RECODE_STATE_PLAY = 4;// 录音播放中

    private View input_bottom, input_bottom2;
    private View sendstatuslay;
    private TextView topStatusTips;

    private static final String IMAGE_TYPE = ".jpg";
    private EditText contentedit;
    private SpannableTextView contentText;
    private TextView owerNameText;
    private RecyclerView picRecyclerView;
    private View topHeadView;
    private View topView;

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.activity_taskinfo);
        super.onCreate(arg0);
        // All setup in this block runs only when checkLoginStatus() returns false; otherwise
        // broadcastManager, mHandler, myuid and the image options stay null.
        if (!checkLoginStatus()) {
            note_names = getApplicationContext().getnote_names();
            // Seven local actions are registered, each routed to handleEvent; registering with
            // LocalBroadcastManager limits delivery to broadcasts sent inside this app process,
            // and onDestroy unregisters the receiver.
            mFilter = new IntentFilter("org.lanvavo.dingoa.work.send.sucess");
            mFilter.addAction("org.lanvavo.dingoa.work.msg.change");
            mFilter.addAction("org.lanvavo.dingoa.easemob.newtask");
            mFilter.addAction("org.lanvavo.dingoa.work.change");
            mFilter.addAction("org.lanvavo.dingoa.newworksend");
            mFilter.addAction("org.lanvavo.dingoa.changedworks");
            mFilter.addAction("org.lanvavo.dingoa.h5SendTaskDelayApprove");

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };

            broadcastManager = LocalBroadcastManager.getInstance(this);

            broadcastManager.registerReceiver(mReceiver, mFilter);

            // newoptions caches only on disk; options adds the placeholder head image for loading,
            // empty and failed states and rounds corners with a 6 px radius.
            newoptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();

            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
                    .showImageOnFail(R.drawable.headtest).cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(6)).build();

            // Starts with the detail not loaded and the reply flag already set, so check_filllist
            // waits only for the detail before building the headers.
            bdetail_geted = false;
            breply_geted = true;

            // When restored after process death, the camera path, temp path and HTTP session
            // cookie saved in onSaveInstanceState are put back, so network calls keep using the
            // same session.
            if (arg0 != null) {
                imagePathByCamera = arg0.getString("imagePathByCamera");
                tempPath = arg0.getString("tempPath");
                log_w("onCreate" + "  imagePathByCamera = " + imagePathByCamera);
                String session_id = arg0.getString("sessionID");
                if (!isNull(session_id)) {
                    HttpUtil.cookie = session_id;
                }
                // Both branches defer the first load to onResume, which clears this flag and calls
                // gettaskinfo exactly once.
                needget_taskinfo = true;
            } else {
                needget_taskinfo = true;//在onResume方法里gettaskinfo()
            }

            // Repeat option labels in a fixed order; the first label is the same text SetHeadinfo
            // compares repeat_name with to hide the repeat tag.
            dataList = new ArrayList<String>();
            dataList.add("不重复");
            dataList.add("每天");
            dataList.add("工作日");
            dataList.add("每周");
            dataList.add("每两周");
            dataList.add("每月");
            dataList.add("每年");
            dataList.add("自定义");

            myuid = getUser_2().getId();

            mHandler = new Handler();

            // Clears the per-task unread-reminder flag stored under the key "remindnoread_"
            // followed by the task id.
            String key = "remindnoread_" + work_id;
            PrefsUtil.putBoolean2(getApplicationContext(), key, false);

            // Converts 10 dp to pixels with rounding; with density 3.0 this gives 30.5 truncated
            // to 30, used by showPopupMenu as the upward offset of the drop-down.
            op_y = (int) (getResources().getDisplayMetrics().density * 10 + 0.5f);
        }
    }

    /**
     * One-shot flag consumed by onResume so the detail is requested after the activity is visible
     * rather than during onCreate.
     */
    private boolean needget_taskinfo = false;//在onResume方法里gettaskinfo()

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the pending camera path, temp path and session cookie so onCreate can restore
        // them if the process is killed while another activity, such as the camera, is in front.
        log_w("onSaveInstanceState" + "  imagePathByCamera = " + imagePathByCamera);
        if (!isNull(imagePathByCamera)) {
            outState.putString("imagePathByCamera", imagePathByCamera);
        }
        if (!isNull(tempPath)) {
            outState.putString("tempPath", tempPath);
        }
        outState.putString("sessionID", HttpUtil.cookie);
        super.onSaveInstanceState(outState);
    }

    /**
     * Decides, per broadcast action, whether the broadcast concerns this task and, if so, reloads
     * the detail through gettaskinfo.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();

        // A new-task broadcast reloads unconditionally, without checking which task it is about.
        if ("org.lanvavo.dingoa.easemob.newtask".equals(action)) {
            gettaskinfo();
        } else if ("org.lanvavo.dingoa.work.msg.change".equals(action)) {
            // onStop sends this same action with mysendworkbroadcast set, so the first receipt
            // afterwards is consumed without a reload; other senders reload only when their
            // work_id extra equals this task's id.
            if (mysendworkbroadcast) {
                mysendworkbroadcast = false;
            } else {
                String changedwork_id = intent.getStringExtra("work_id");
                if (!isNull(changedwork_id) && changedwork_id.equals(work_id)) {
                    gettaskinfo();
                }
            }
        } else if ("org.lanvavo.dingoa.work.send.sucess".equals(action)) {
            log_w("taskinfo org.lanvavo.dingoa.work.send.sucess work_creattime ");
            // Only a task opened by local creation time can be waiting for its send to complete,
            // so with no creation time there is nothing to match.
            if (work_creattime == 0) {
                return;
            }

            ArrayList<WorkList> changedworks = intent.getParcelableArrayListExtra("changedworks");
            if (changedworks != null && changedworks.size() > 0) {
                for (WorkList workList : changedworks) {
                    log_w("taskinfo work_creattime = " + work_creattime + ", local_create_time =" + workList.local_create_time);
                    // One send can produce several works sharing the same local_create_time, one
                    // per executor; a single match is taken directly, otherwise the executor must
                    // match too. Example: two works with do_uid "12" and "34" and a detail whose
                    // do_uid is "34" pick the second.
                    if (work_creattime == workList.local_create_time) {
                        if (changedworks.size() == 1) {
                            onSendSuccess(workList);
                            return;
                        }
                        String do_uid = workList.do_uid;
                        // Executors without a user id (empty or "0") are told apart by nickname
                        // instead of uid.
                        if (isNull(do_uid) || "0".equals(do_uid)) {
                            if (workList.do_nickname.equals(work_detail.getdo_nickname())) {
                                onSendSuccess(workList);
                                return;
                            }
                        } else {
                            if (do_uid.equals(work_detail.getdo_uid())) {
                                onSendSuccess(workList);
                                return;
                            }
                        }
                    }
                }
            }
        } else if ("org.lanvavo.dingoa.work.change".equals(action)) {
            WorkDetail workDetail = intent.getParcelableExtra("work_detail");
            // A changed-detail broadcast for this task id resets to the first page and reloads,
            // showing the progress bar until callAfterDataBack hides it.
            if (workDetail != null && !isNull(work_id) && work_id.equals(workDetail.getId())) {
                bdetail_geted = false;
                breply_geted = true;
                page = 0;
                gettaskinfo();

                progressbar.setVisibility(View.VISIBLE);
            }
        } else if ("org.lanvavo.dingoa.newworksend".equals(action) || "org.lanvavo.dingoa.changedworks".equals(action)) {
            // work_id is checked before it is compared, so these actions are ignored until the
            // task has an id.
            String task_id = intent.getStringExtra("task_id");
            if (!isNull(work_id) && work_id.equals(task_id)) {
                bdetail_geted = false;
                breply_geted = true;
                page = 0;
                gettaskinfo();

                progressbar.setVisibility(View.VISIBLE);
            }
        } else if ("org.lanvavo.dingoa.h5SendTaskDelayApprove".equals(action)) {
            String task_id = intent.getStringExtra("task_id");
            // Like the branches above, this one guards against a null work_id before comparing.
            if (!isNull(work_id) && work_id.equals(task_id)) {
                // Reloads without resetting the loaded flags or page, unlike the two branches
                // above.
                gettaskinfo();
            }
        }
    }

    private void onSendSuccess(WorkList workList) {
        // Adopting the server id switches gettaskinfo to the server path; the success banner then
        // hides itself two seconds later through runnable4.
        work_id = String.valueOf(workList.id);
        gettaskinfo();
        setSendingStatus("success");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Consumes the one-shot flag so returning from other activities does not reload again.
        if (needget_taskinfo) {
            needget_taskinfo = false;
            gettaskinfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean onKeyBack() {
        // Back press closes things in priority order: the span popup, then any audio that stopall
        // reports it stopped, then the accept popup, and only then leaves the screen; returning
        // true keeps the base class from handling back as well.
        if ((mSpanPopupMenu != null) && (mSpanPopupMenu.isShowing())) {
            mSpanPopupMenu.dimiss();
        } else if (playerUtil != null && playerUtil.stopall()) {

        } else if ((mPopupMenuAccept != null) && (mPopupMenuAccept.isShowing())) {
            mPopupMenuAccept.dimiss();
        } else {
            checkfinish();
            finish();
        }
        return true;
    }

    /**
     * When the screen was opened from the widget or a notification and FirstPageActivity is not on
     * the activity stack, starts it so that finishing this screen leaves the first page beneath.
     */
    private void checkfinish() {
        if (from_widget || from_notification) {
            if (ActivityStack.getTopActivityOf(FirstPageActivity.class) == null) {
                Intent firstpageIntent = new Intent(mContext, FirstPageActivity.class);
                startActivity(firstpageIntent);
            }
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onStop() {
        // Stops voice playback shown in audioplayerview when the screen is no longer visible,
        // creating the controller first if playback was never started here.
        if (audioplayerview.getVisibility() == View.VISIBLE) {
            if (audioRecordUtil == null) {
                audioRecordUtil = AudioController.getInstance(this);
            }
            audioRecordUtil.stopPlayback();
            audioplayerview.setVisibility(View.GONE);
        }

        super.onStop();

        // Only after IM messages were deleted by del_msgs; mysendworkbroadcast is set before
        // sending so this activity's own receiver ignores the echo of this broadcast.
        if (msgcleaned) {
            mysendworkbroadcast = true;
            Intent localIntent = new Intent();
            localIntent.setAction("org.lanvavo.dingoa.work.msg.change");
            localIntent.putExtra("changedwork_id", work_id);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
    }

    private AlertDialog dlg;

    @Override
    protected void onDestroy() {
        // Cleared first so a late network callback that checks progressbar sees null after
        // destruction.
        progressbar = null;
        try {
            if (playerUtil != null) {
                playerUtil.stopall();
                playerUtil.destroyService();
            }

            // Pending dialog and status runnables are removed so they do not run against a
            // destroyed activity; mHandler is then nulled, which setSendingStatus checks before
            // posting.
            if (mHandler != null && runnable2 != null) {
                mHandler.removeCallbacks(runnable2);
            }
            if (mHandler != null && runnable3 != null) {
                mHandler.removeCallbacks(runnable3);
            }
            if (mHandler != null && runnable4 != null) {
                mHandler.removeCallbacks(runnable4);
            }
            mHandler = null;
            runnable2 = null;
            runnable3 = null;
            runnable4 = null;

            // Any exception here, including one from a receiver that was never registered when
            // onCreate skipped setup, is swallowed so super.onDestroy still runs.
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        dlg = null;
        super.onDestroy();
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);

        finishbtn = (Button) findViewById(R.id.button_finish);

        sendstatuslay = findViewById(R.id.sendstatuslay);
        sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
        sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        input_bottom = findViewById(R.id.input_bottom);
        input_bottom2 = findViewById(R.id.input_bottom2);

        devideline_1 = findViewById(R.id.devideline_1);
        devideline_2 = findViewById(R.id.devideline_2);

        bittom_btn_1 = (Button) findViewById(R.id.bittom_btn_1);
        bittom_btn_2 = (Button) findViewById(R.id.bittom_btn_2);
        messagebtn = findViewById(R.id.add_message);
        message_number = (TextView) findViewById(R.id.message_number);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listview = (XtomListView) findViewById(R.id.listview);
        topView = findViewById(R.id.topview);

        audioplayerview = (AudioPlayerView) findViewById(R.id.audioplayerview);
    }

    @Override
    protected void getExras() {
        // The id may arrive as an int or a string extra; a positive int wins. Example: int 57
        // gives "57"; with no int extra (0) the string extra is used, which is null for a task
        // still being sent.
        int work_id_int = mIntent.getIntExtra("work_id", 0);
        if (work_id_int > 0) {
            work_id = String.valueOf(work_id_int);
        } else {
            work_id = mIntent.getStringExtra("work_id");
        }

        do_uid = mIntent.getStringExtra("do_uid");
        do_nickname = mIntent.getStringExtra("do_nickname");

        // 0 when the caller did not pass a creation time; handleEvent and the local load path rely
        // on that value.
        work_creattime = mIntent.getLongExtra("work_creattime", 0);

        from_widget = mIntent.getBooleanExtra("from_widget", false);
        from_notification = mIntent.getBooleanExtra("from_notification", false);
        from_message_list = mIntent.getBooleanExtra("from_message_list", false);
        from_today = mIntent.getBooleanExtra("from_today", false);
    }

    @Override
    protected void setListener() {
        title.setText("详情");
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        right.setVisibility(View.GONE);
        finishbtn.setOnClickListener(this);

        bittom_btn_1.setOnClickListener(this);
        bittom_btn_2.setOnClickListener(this);
        messagebtn.setOnClickListener(this);

        // Pull-to-refresh resets the loaded flag and page and reloads the detail; the layout's own
        // load-more is switched off just below.
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
                bdetail_geted = false;
                breply_geted = true;
                page = 0;
                gettaskinfo();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
            }
        });
        layout.setLoadmoreable(false);

        listview.setOnStartLoadListener(new XtomListView.OnLoadmoreListener() {
            @Override
            public void onStartLoadmore() {
                // Only advances the page counter that getreplylist sends; no request is issued
                // from here.
                page++;
            }
        });
    }

    private View mheadview_0;
    private View mheadview;

    /**
     * 追加列表头部（标题行）
     */
    private void addHeadView_0() {
        // Inflated and added once; the first header must exist before addHeadView because
        // SetHeadinfo writes into contentedit, statusimg, owerNameText and other views found here.
        if (mheadview_0 == null) {
            LayoutInflater inflater2 = LayoutInflater.from(mContext);
            mheadview_0 = inflater2.inflate(R.layout.head_taskinfo_0, null);

            findHeadView_0(mheadview_0);

            listview.addHeaderView(mheadview_0);
        }
    }

    private void addHeadView() {
        // The first call inflates, binds and adds the header; later calls only refill it from the
        // current work_detail.
        if (mheadview == null) {
            LayoutInflater inflater2 = LayoutInflater.from(mContext);
            mheadview = inflater2.inflate(R.layout.head_taskinfo, null);

            findHeadView(mheadview);

            SetHeadinfo();
            listview.addHeaderView(mheadview);
        } else {
            SetHeadinfo();
        }

    }

    private void findHeadView_0(View pView) {
        contentText = (SpannableTextView) pView.findViewById(R.id.contenttext);
        // Clicks on recognised spans inside the task content are passed as text to
        // handlerSpanable.
        contentText.setmSpannableListener(new SpannableTextView.MySpannableListener() {
            @Override
            public void onSpannableClick(CharSequence text) {
                String spanText = text.toString();
                handlerSpanable(spanText);
            }
        });
        contentedit = (EditText) pView.findViewById(R.id.contentedit);
        contentedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors every change into the read-only contentText, so setting contentedit in
                // SetHeadinfo also updates the visible span-aware text.
                contentText.setText(s);
            }
        });

        statusimg = (ImageButton) pView.findViewById(R.id.statusimg);
        owerNameText = (TextView) pView.findViewById(R.id.task_owner_title);
        moreSettingText = (TextView) pView.findViewById(R.id.task_setting_more);
        topStatusTips = (TextView) pView.findViewById(R.id.task_status_tips);
        topHeadView = pView.findViewById(R.id.top_status_layout);
    }

    private void findHeadView(View pView) {
        addpicimg = (ImageView) pView.findViewById(R.id.addpicimg);
        picRecyclerView = (RecyclerView) pView.findViewById(R.id.id_recyclerview);

        posterlay = pView.findViewById(R.id.posterlay);
        postname = (TextView) pView.findViewById(R.id.postname);
        postdate = (TextView) pView.findViewById(R.id.postdate);
        posttime = (TextView) pView.findViewById(R.id.posttime);
        repeattype = (TextView) pView.findViewById(R.id.repeattype);
        reporttype = (TextView) pView.findViewById(R.id.reporttype);
        detial_remind = (TextView) pView.findViewById(R.id.detial_remind);

        iv_voice_lay = pView.findViewById(R.id.iv_voice_lay);
        toggle_play = (Button) pView.findViewById(R.id.toggle_play);
        audio_play_icon = (ImageView) pView.findViewById(R.id.audio_play_icon);
        audio_play_img = (ImageView) pView.findViewById(R.id.audio_play_img);
        audio_duration = (TextView) pView.findViewById(R.id.audio_duration);

        delaylay = pView.findViewById(R.id.delaylay);
        delaylay2 = pView.findViewById(R.id.delaylay2);
        newredlay = pView.findViewById(R.id.newredlay);
        yqjlnum = (TextView) pView.findViewById(R.id.yqjlnum);

        // The add-picture and play buttons both report to onClick; the delay-record row gets its
        // listener later, only when there are delay records.
        addpicimg.setOnClickListener(this);
        toggle_play.setOnClickListener(this);
    }

    private boolean bdoer = false;
    private String dousername;

    /**
     * Fills both headers from work_detail and derives the role flags, right_type and edit
     * permissions that onClick and the dialogs depend on.
     */
    private void SetHeadinfo() {
        String post_uid, do_uid, task_status, note_name_tmp;
        post_uid = work_detail.getpost_uid();
        do_uid = work_detail.getdo_uid();
        task_status = work_detail.gettask_status();

        // myuid is refetched if it was lost, so the role comparisons below have a value to compare
        // with.
        if (isNull(myuid)) {
            myuid = getUser_2().getId();
        }

        // A null post_uid or do_uid simply makes the comparison false, so the user then counts as
        // neither poster nor doer.
        bposter = myuid.equals(post_uid);

        bdoer = myuid.equals(do_uid);

        // 自己发布且自己执行时，视为已接受
        if (bposter && bdoer && "2".equals(task_status)) {
            // The status is changed in work_detail as well as locally, so set_bottom_status_view,
            // freshReportType and later reads all see "1".
            task_status = "1";
            work_detail.settask_status("1");
        }

        // Poster: "2" or "9" gives 1, "3" gives 4, any other status gives 2 when also the doer,
        // else 1 only for "1". Non-poster: 2 only for the doer with "1". Example: poster-and-doer
        // with "2" was turned into "1" above and lands on 2, showing finishbtn.
        right_type = 0;

        if (bposter) {
            right.setImageResource(R.drawable.more_option);
            right.setVisibility(View.VISIBLE);

            if ("2".equals(task_status)) {
                right_type = 1;
            } else if ("3".equals(task_status)) {
                right_type = 4;
            } else if ("9".equals(task_status)) {
                right_type = 1;
            } else {
                if (bdoer) {
                    right_type = 2;
                } else {
                    if ("1".equals(task_status)) {
                        right_type = 1;
                    }
                }
            }
        } else {
            if (bdoer && "1".equals(task_status)) {
                right_type = 2;
            }
        }

        if (right_type == 1) {
            right.setVisibility(View.VISIBLE);
            finishbtn.setVisibility(View.GONE);
        } else if (right_type == 2) {
            right.setVisibility(View.GONE);
            finishbtn.setVisibility(View.VISIBLE);
        } else if (right_type == 4) {
            right.setVisibility(View.GONE);
            finishbtn.setVisibility(View.VISIBLE);
            finishbtn.setText("删除");
        } else {
            right.setVisibility(View.GONE);
            finishbtn.setVisibility(View.GONE);
        }

        if (bposter) {
            // The poster may edit executor and other fields except in statuses "3", "9" and "8"; a
            // doer who is not the poster may edit other fields only while the status is "1".
            if ("3".equals(task_status) || "9".equals(task_status) || "8".equals(task_status)) {
                can_changeexe = false;
                can_changeother = false;
            } else {
                can_changeexe = true;
                can_changeother = true;
            }
        } else {
            if (bdoer) {
                can_changeexe = false;
                if ("1".equals(task_status)) {
                    can_changeother = true;
                } else {
                    can_changeother = false;
                }
            } else {
                can_changeexe = false;
                can_changeother = false;
            }
        }

        // For a doer who is not the poster, once the status is no longer "2" the stored accept
        // notice for this task is deleted, and alarms are reloaded only when such a record
        // existed.
        if (!bposter && bdoer) {
            if (!"2".equals(task_status)) {
                boolean has = WorkNoticeDBClient.get(mContext, myuid).delete_accept(myuid, work_id);
                log_w("has= " + has);
                if (has) {
                    getApplicationContext().loadandsetAlarm();
                }
            }
        }

        topStatusTips.setVisibility(View.GONE);

        set_bottom_status_view(task_status);

        // 任务内容
        String content1 = work_detail.getContent();
        // The content goes into the disabled edit box and freshEditTextStauts(false) shows the
        // span-aware text view instead.
        contentedit.setText(content1);
        contentedit.setEnabled(false);
        freshEditTextStauts(false);
        // 图片列表
        upimgs = work_detail.getimages_list();
        if (upimgs != null && upimgs.size() > 0) {
            // mPics is cleared and refilled in place, not replaced, because the picture adapter
            // was built on this same list object.
            if (mPics == null) {
                mPics = new ArrayList<String>();
            } else {
                mPics.clear();
            }
            for (int i = 0; i < upimgs.size(); i++) {
                mPics.add(upimgs.get(i).getimgurl());
            }
        }

        // po of -1 requests a full adapter refresh rather than an insert or remove.
        fill_piclist(false, -1);

        addpicimg.setVisibility(View.GONE);

        String postUid = work_detail.getpost_uid();
        note_name_tmp = getApplicationContext().getnote_name(postUid);
        // A locally stored note name takes priority over the server nickname, for the poster here
        // and for the executor below.
        if (isNull(note_name_tmp)) {
            note_name_tmp = work_detail.getpost_nickname();
        }
        posterlay.setVisibility(View.VISIBLE);

        postname.setText(note_name_tmp);

        String create_time = work_detail.getcreate_time();
        // Expects create_time in a "yyyy-MM-dd HH:mm..." layout: characters 0 to 10 become the
        // date with dots, 11 to 16 the time. Example: "yyyy-MM-dd HH:mm:ss" shows "yyyy.MM.dd" and
        // "HH:mm"; a shorter string throws.
        String date = create_time.substring(0, 10);
        postdate.setText(date.replace("-", "."));
        posttime.setText(create_time.subSequence(11, 16));
        String do_uid_tmp = work_detail.getdo_uid();
        note_name_tmp = getApplicationContext().getnote_name(do_uid_tmp);
        if (isNull(note_name_tmp)) {
            note_name_tmp = work_detail.getdo_nickname();
        }
        dousername = note_name_tmp;
        StringBuilder ownername = new StringBuilder();
        ownername.append("执行人：");
        ownername.append(note_name_tmp);

        owerNameText.setText(ownername.toString());

        // The executor list holds exactly the single executor of this task, rebuilt on each
        // refill.
        if (exeuserList == null) {
            exeuserList = new ArrayList<SimpleUser>();
        } else {
            exeuserList.clear();
        }

        SimpleUser model = new SimpleUser(work_detail.getdo_uid(), work_detail.getdo_usercode(), work_detail.getdo_nickname(),
                work_detail.getdo_avatar(), work_detail.getdo_avatar_large(), work_detail.getdo_is_activated());
        exeuserList.add(model);

        ArrayList<Ccpersion> cc_arr = work_detail.getcc_arr();
        // The cc user list is rebuilt only when the detail has cc persons; otherwise it keeps its
        // earlier contents.
        if (cc_arr != null && cc_arr.size() > 0) {
            Ccpersion ccpersion = cc_arr.get(0);
            String do_uid1 = ccpersion.getId();
            String noteName = getApplicationContext().getnote_name(do_uid1);
            if (isNull(noteName)) {
                noteName = ccpersion.getNickname();
            }

            if (ccuserList == null) {
                ccuserList = new ArrayList<SimpleUser>();
            } else {
                ccuserList.clear();
            }
            for (Ccpersion ccpersion1 : cc_arr) {
                SimpleUser simpleUser1 = new SimpleUser(ccpersion1);
                ccuserList.add(simpleUser1);
            }
        }

        String end_time = work_detail.getend_time();
        // An empty end time, or one starting with "0", is shown as never ending; otherwise it is
        // formatted and suffixed with the deadline word.
        if (isNull(end_time) || end_time.startsWith("0")) {
            moreSettingText.setText("永不结束");
        } else {
            String jiezhitime = BaseUtil.TransDateTime2(end_time);
            moreSettingText.setText(jiezhitime + " 截止");
        }

        showmessage_number();

        voiceFilePath = work_detail.getAudio();
        if (!isNull(work_detail.getAudio())) {
            iv_voice_lay.setVisibility(View.VISIBLE);
            toggle_play.setVisibility(View.VISIBLE);

            String duration = work_detail.getDuration();
            // duration must be a decimal string of seconds; it is shown as m:ss. Example: "75"
            // gives 1 and 15, displayed as "1:15".
            int dr = Integer.parseInt(duration);
            String strduration = String.format("%d:%02d", dr / 60, dr % 60);

            audio_duration.setText(strduration);
            // Starts finding or downloading the voice file so voiceFilePath points to a local copy
            // before playback.
            recode_down(work_detail.getAudio());
        } else {
            iv_voice_lay.setVisibility(View.GONE);
        }

        int delay_num = work_detail.getDelay_num();
        // The delay-record row and its click listener are only set up when there is at least one
        // delay record; the red dot depends on a separate notice count.
        if (delay_num > 0) {
            delaylay.setVisibility(View.VISIBLE);
            yqjlnum.setText("(" + delay_num + ")");
            delaylay2.setOnClickListener(this);
        } else {
            delaylay.setVisibility(View.GONE);
        }

        if (work_detail.getDelay_notice_num() > 0) {
            newredlay.setVisibility(View.VISIBLE);
        } else {
            newredlay.setVisibility(View.GONE);
        }

        String repeat_name = work_detail.getrepeat_name();
        if ("不重复".equals(repeat_name)) {
            repeattype.setVisibility(View.GONE);
        } else {
            repeattype.setVisibility(View.VISIBLE);
            repeattype.setText(repeat_name + "重复");
        }

        // A schedule value of "-1" hides the report tag; any other value, null included, shows the
        // server's schedule name.
        if ("-1".equals(work_detail.getPeriod_schedule_val())) {
            reporttype.setVisibility(View.GONE);
        } else {
            reporttype.setVisibility(View.VISIBLE);
            reporttype.setText(work_detail.getPeriod_schedule_name());
        }
    }

    /**
     * Chooses status icon and bottom buttons from the status string and the role flags; statuses
     * not handled here leave the buttons as they were before.
     */
    private void set_bottom_status_view(String status) {
        input_bottom.setVisibility(View.VISIBLE);

        if ("2".equals(status)) {
            statusimg.setImageResource(R.drawable.task_waitaccept_n);
            statusimg.setVisibility(View.VISIBLE);

            // For "2" the poster can remind the executor, the doer can ignore or accept, and
            // anyone else gets no bottom bar.
            if (bposter) {
                bittom_btn_1.setText("提醒接受任务");
                bittom_btn_1_func = "tx_accept";
                bittom_btn_1.setVisibility(View.VISIBLE);
                devideline_1.setVisibility(View.GONE);
                devideline_2.setVisibility(View.GONE);
                bittom_btn_2.setVisibility(View.GONE);
                messagebtn.setVisibility(View.GONE);
            } else if (bdoer) {
                bittom_btn_1.setText("忽略");
                bittom_btn_1_func = "reject_task";
                bittom_btn_1.setVisibility(View.VISIBLE);
                bittom_btn_2.setText("接受任务");
                bittom_btn_2_func = "accept_task";
                bittom_btn_2.setVisibility(View.VISIBLE);
                devideline_1.setVisibility(View.VISIBLE);
                devideline_2.setVisibility(View.GONE);
                messagebtn.setVisibility(View.GONE);
            } else {
                input_bottom.setVisibility(View.GONE);
            }
        } else if ("3".equals(status)) {
            statusimg.setImageResource(R.drawable.task_rejected);
            statusimg.setVisibility(View.VISIBLE);
            input_bottom.setVisibility(View.GONE);
        } else if ("9".equals(status)) {
            statusimg.setImageResource(R.drawable.task_finished);
            statusimg.setVisibility(View.VISIBLE);
            bittom_btn_1.setVisibility(View.GONE);
            devideline_1.setVisibility(View.GONE);
            // Finished, waiting-check and other branches keep a blank second button with an empty
            // key so only the message button is usable.
            bittom_btn_2.setText("");
            bittom_btn_2_func = "";
            bittom_btn_2.setVisibility(View.VISIBLE);
            devideline_2.setVisibility(View.VISIBLE);
            messagebtn.setVisibility(View.VISIBLE);
        } else if ("8".equals(status)) {
            statusimg.setImageResource(R.drawable.task_status_waitcheck);
            statusimg.setVisibility(View.VISIBLE);
            bittom_btn_1.setVisibility(View.GONE);
            devideline_1.setVisibility(View.GONE);

            if (bposter) {
                // Only the poster gets the check action while status is "8"; it opens the summary
                // screen with type 200.
                bittom_btn_2.setText("验收");
                bittom_btn_2_func = "checktask";
                bittom_btn_2.setVisibility(View.VISIBLE);
            } else {
                bittom_btn_2.setText("");
                bittom_btn_2_func = "";
                bittom_btn_2.setVisibility(View.VISIBLE);
            }

            devideline_2.setVisibility(View.VISIBLE);
            messagebtn.setVisibility(View.VISIBLE);
        } else if ("1".equals(status)) {
            String stop_time;
            // The deadline is the repeat stop time unless that is empty or starts with "0000", in
            // which case the task's end time is used.
            if (TextUtils.isEmpty(work_detail.getRepeat_stop_time()) || work_detail.getRepeat_stop_time().startsWith("0000")) {
                stop_time = work_detail.getend_time();
            } else {
                stop_time = work_detail.getRepeat_stop_time();
            }

            String now_time = BaseUtil.getnowdaytimestr();

            if (isNull(stop_time) || stop_time.startsWith("0")) {
                yuqitask = false;
            } else {
                // Overdue is decided by string comparison, which is correct only when both strings
                // share the same fixed-width layout. Example: now "...14:00" against stop
                // "...13:00" compares as greater, so the task counts as overdue.
                if (now_time.compareTo(stop_time) >= 0) {
                    yuqitask = true;
                } else {
                    yuqitask = false;
                }
            }

            if (yuqitask) {
                statusimg.setImageResource(R.drawable.task_status_yuqi);
                statusimg.setVisibility(View.VISIBLE);

                // An overdue task offers the poster a direct delay and the doer a delay
                // application; others get the blank button.
                if (bposter) {
                    bittom_btn_1.setVisibility(View.GONE);
                    devideline_1.setVisibility(View.GONE);
                    bittom_btn_2.setText("延期");
                    bittom_btn_2_func = "delaytask";
                    bittom_btn_2.setVisibility(View.VISIBLE);
                    devideline_2.setVisibility(View.VISIBLE);
                    messagebtn.setVisibility(View.VISIBLE);
                } else if (bdoer) {
                    bittom_btn_1.setVisibility(View.GONE);
                    devideline_1.setVisibility(View.GONE);
                    bittom_btn_2.setText("申请延期");
                    bittom_btn_2_func = "apply_delaytask";
                    bittom_btn_2.setVisibility(View.VISIBLE);
                    devideline_2.setVisibility(View.VISIBLE);
                    messagebtn.setVisibility(View.VISIBLE);
                } else {
                    bittom_btn_1.setVisibility(View.GONE);
                    devideline_1.setVisibility(View.GONE);
                    bittom_btn_2.setText("");
                    bittom_btn_2_func = "";
                    bittom_btn_2.setVisibility(View.VISIBLE);
                    devideline_2.setVisibility(View.VISIBLE);
                    messagebtn.setVisibility(View.VISIBLE);
                }
            } else {
                statusimg.setImageResource(R.drawable.task_status_goingon);
                statusimg.setVisibility(View.VISIBLE);

                // Must run after yuqitask has been computed above, because freshReportType shows
                // the remind toggle only for tasks that are not overdue.
                freshReportType();

                if (bdoer) {
                    bittom_btn_1.setVisibility(View.GONE);
                    devideline_1.setVisibility(View.GONE);
                    // The doer's report button is labelled from the schedule value, such as daily
                    // or weekly reports.
                    bittom_btn_2.setText(getPeriod_schedule_name());
                    bittom_btn_2_func = "add_summery";
                    bittom_btn_2.setVisibility(View.VISIBLE);
                    devideline_2.setVisibility(View.VISIBLE);
                    messagebtn.setVisibility(View.VISIBLE);
                } else {
                    bittom_btn_1.setVisibility(View.GONE);
                    devideline_1.setVisibility(View.GONE);
                    bittom_btn_2.setText("");
                    bittom_btn_2_func = "";
                    bittom_btn_2.setVisibility(View.VISIBLE);
                    devideline_2.setVisibility(View.VISIBLE);
                    messagebtn.setVisibility(View.VISIBLE);
                }
            }
        } else if ("7".equals(status)) {
            statusimg.setImageResource(R.drawable.task_wait_approve);
            statusimg.setVisibility(View.VISIBLE);
            bittom_btn_1.setVisibility(View.GONE);
            devideline_1.setVisibility(View.GONE);
            bittom_btn_2.setText("");
            bittom_btn_2_func = "";
            bittom_btn_2.setVisibility(View.VISIBLE);
            devideline_2.setVisibility(View.VISIBLE);
            messagebtn.setVisibility(View.VISIBLE);
        }

        // The second input bar is hidden for every status.
        input_bottom2.setVisibility(View.GONE);
    }

    // 展示汇报周期信息
    private void freshReportType() {
        detial_remind.setVisibility(View.GONE);
        String period_schedule_val = work_detail.getPeriod_schedule_val();
        NewWorkParam param = null;
        if (isNull(period_schedule_val)) {
            List<NewWorkParam> params = LitePal.where("local_create_time=?", String.valueOf(work_creattime)).find(NewWorkParam.class);
            if (params != null && !params.isEmpty()) {
                param = params.get(0);
                period_schedule_val = param.getPeriod_schedule_val();
            }
        }
        if ("1".equals(period_schedule_val) && bdoer && !yuqitask && "1".equals(work_detail.gettask_status())) {
            detial_remind.setVisibility(View.VISIBLE);

            String is_remind = work_detail.getis_remind();// 1表示开启，0表示关闭
            // A missing server flag falls back to the locally saved parameter; any exception while
            // reading it leaves is_remind null, which shows the toggle as off.
            if (isNull(is_remind)) {
                List<NewWorkParam> params = LitePal.where("local_create_time=?", String.valueOf(work_creattime)).find(NewWorkParam.class);
                if (params != null && !params.isEmpty()) {
                    param = params.get(0);
                }
                if (param != null) {
                    try {
                        is_remind = String.valueOf(param.getIs_remind());
                    } catch (Exception e) {

                    }
                }
            }

            if ("1".equals(is_remind)) {
                detial_remind.setSelected(true);
                detial_remind.setText("已开启汇报提醒，如果不需要，点击对勾关闭");
            } else {
                detial_remind.setSelected(false);
                detial_remind.setText("已关闭汇报提醒，如果需要，点击对勾开启");
            }

            // A tap flips the selected state and text immediately, then tells the server; the
            // request sends only the token and task id, not the new state.
            detial_remind.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    detial_remind.setSelected(!detial_remind.isSelected());
                    if (detial_remind.isSelected()) {
                        detial_remind.setText("已开启汇报提醒，如果不需要，点击对勾关闭");
                    } else {
                        detial_remind.setText("已关闭汇报提醒，如果需要，点击对勾开启");
                    }
                    sendRemindChangeToServer();
                }
            });
        }
    }

    private void sendRemindChangeToServer() {
        String url = addSysWebService("system_service.php?action=task_remind");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("task_id", work_id);

        // No case in the success or failure handlers acts on this request's result.
        NetRequest request = new NetRequest(org.lanvavo.NetTaskType.T_TASK_REMIND, url, params) {
            @Override
            public Object parse(JSONObject jobj) throws WrappedException {
                BaseResult baseResult = new BaseResult(jobj);
                return baseResult;
            }
        };
        getDataFromServer(request);
    }

    private void freshEditTextStauts(boolean openEdit) {
        // Exactly one of the two content views is visible: the edit box when editing, the
        // span-aware text otherwise.
        contentText.setVisibility(openEdit ? View.GONE : View.VISIBLE);
        contentedit.setVisibility(openEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * Stays false in this screen, so the picture adapter is built and refreshed without delete
     * controls.
     */
    private boolean bedit_status = false;
    private boolean expand = false;
    private boolean sended_broadcast = false;
    private OnClickListener delpiclistener = new OnClickListener() {
        public void onClick(View view) {
            // Each picture view carries its path as tag; the first entry equal to it is removed
            // and the adapter is told only about that position.
            String path = (String) view.getTag();
            int pathindex = -1;
            int index = 0;
            for (String p : mPics) {
                if (p.equals(path)) {
                    pathindex = index;
                    break;
                }
                index++;
            }

            if (pathindex >= 0) {
                mPics.remove(pathindex);
                fill_piclist(false, pathindex);
            }
        }
    };
    /**
     * 图片查看
     **/
    private OnClickListener showpiclistener = new OnClickListener() {
        public void onClick(View view) {
            // Opens the picture viewer at the tapped image, building one entry per picture in the
            // same order as the adapter's image views.
            if (mPics == null || mPics.size() == 0) {
                return;
            }
            String path = (String) view.getTag();
            int pathindex = -1;
            boolean contains = false;
            int index = 0;
            for (String p : mPics) {
                if (p.equals(path)) {
                    contains = true;
                    pathindex = index;
                    break;
                }
                index++;
            }
            if(contains){
                ArrayList<String> imagePathList = new ArrayList<>();
                ArrayList<ImageInfos> imageInfoList = new ArrayList<>();
                ArrayList<ImageView> imageViews = mpicAdapter.getAllImageView();

                int imageViewIndex =0;
                for (String p : mPics) {
                    String imageUrl=p;
                    if (!isUploadedOssFile(path)&&!path.startsWith("http")) {
                        imageUrl="file://"+imageUrl;
                    }else{
                        if (upimgs != null && upimgs.size() > 0) {
                            for (UpImages upImages : upimgs) {
                                if (upImages.getimgurl().equals(p)) {
                                    imageUrl= upImages.getimgurlbig();
                                }
                            }
                        }
                    }
                    // Assumes the adapter returns one image view per entry of mPics in the same
                    // order, since both lists are walked with the same index.
                    imageInfoList.add(getImageInfos(imageViews.get(imageViewIndex),imageUrl,p));
                    imagePathList.add(imageUrl);
                    imageViewIndex++;
                }
                startToShowPicAnimationActivity(pathindex,imageInfoList);
            }
        }
    };

    /**
     * With po below 0 the whole grid is refreshed; otherwise a new item at po is announced when
     * fromexit is true and a removed one when false. A null list hides the grid, and so does an
     * empty one.
     */
    private void fill_piclist(boolean fromexit, int po) {
        if (mPics == null) {
            picRecyclerView.setVisibility(View.GONE);
        } else {
            picRecyclerView.setVisibility(View.VISIBLE);
            if (mpicAdapter == null) {
                // The adapter keeps a reference to mPics, which is why the list is cleared and
                // refilled rather than replaced elsewhere.
                mpicAdapter = new PictureAdapter3(this, mPics, bedit_status);
                mpicAdapter.setOnItemDelLitener(delpiclistener);
                mpicAdapter.setOnItemDelLitener2(showpiclistener);
                picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
                picRecyclerView.setAdapter(mpicAdapter);
                picRecyclerView.setItemAnimator(new DefaultItemAnimator());
            } else {
                if (po < 0) {
                    mpicAdapter.setdel_able(bedit_status);
                    mpicAdapter.notifyDataSetChanged();
                } else {
                    if (fromexit) {
                        mpicAdapter.notifyItemInserted(po);
                        picRecyclerView.smoothScrollToPosition(po);
                    } else {
                        mpicAdapter.notifyItemRemoved(po);
                    }
                }
            }
            if (mPics.size() == 0) {
                picRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    private Runnable runnable4 = new Runnable() {
        @Override
        public void run() {
            // Hides the status bar; posted two seconds after a success message.
            setSendingStatus("");
        }
    };

    /**
     * 发送状态条：sending 发送中，fail 发送失败，success 发送成功（两秒后由 runnable4 收起），其他隐藏。
     */
    private void setSendingStatus(String status) {
        if ("sending".equals(status) || "fail".equals(status) || "success".equals(status)) {
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setVisibility("fail".equals(status) ? View.VISIBLE : View.GONE);
            // The fail icon is always set but only made visible for the failure state.
            sendstatusimg.setImageResource(R.drawable.send_fail_icon);
            sendstatustxt.setText("sending".equals(status) ? "正在发送..." : "fail".equals(status) ? "发送失败" : "发送成功");
            if ("success".equals(status) && mHandler != null && runnable4 != null) {
                mHandler.postDelayed(runnable4, 2000);
            }
        } else {
            sendstatuslay.setVisibility(View.GONE);
        }
    }

    /**
     * 获取任务详细信息
     */
    private void gettaskinfo() {
        if (isNull(work_id)) {
            String userid = getUser_2().getId();
            WorkDBClient workDBClient = WorkDBClient.get(this, userid);
            // A record still in the sending table sets the status bar to fail or sending;
            // otherwise an already sent record is matched by creation time and executor uid and
            // nickname.
            WorkList sending_work = workDBClient.select_sending(work_creattime, userid);
            if (sending_work != null) {
                if ("fail".equals(sending_work.sendsuccess)) {
                    setSendingStatus("fail");
                } else {
                    setSendingStatus("sending");
                }
            }

            WorkList sent_work = sending_work != null ? sending_work : workDBClient.select_bytime(userid, work_creattime, do_uid, do_nickname);

            // When neither local lookup finds anything, nothing is shown and the progress bar
            // stays visible.
            if (sent_work != null) {
                work_detail = trans_detail(sent_work);
                // ---------查找 WorkSendingInfo 中存储的抄送人---------
                WorkSendingInfo sendingInfo = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(WorkSendingInfo
                        .class);

                if (sendingInfo != null) {
                    log_w("TaskInfo gettaskinfo " + " sendingInfo !=null");
                    String ccUsers = sendingInfo.getCcUsers();

                    ArrayList<Ccpersion> ccpersions = changeJsonToArray(ccUsers);
                    work_detail.setcc_arr(ccpersions);
                    // ---------遗留图片处理--------

                    String sendContent = sendingInfo.getLocalpath();
                    String uploadedUrl = sendingInfo.getUpimages();
                    // Uploaded urls are preferred over local paths; both are joined with the
                    // "a12b@" separator. Example: "a.jpg" + "a12b@" + "b.jpg" gives two entries,
                    // each used as both thumbnail and large url with size "100".
                    if (!isNull(uploadedUrl)) {
                        String[] split = uploadedUrl.split("a12b@");
                        ArrayList<UpImages> upImages = new ArrayList<>();
                        for (String str : split) {
                            upImages.add(new UpImages(str, str, "100", "100"));
                        }
                        if (upImages != null && upImages.size() > 0) {
                            work_detail.setimages_list(upImages);
                        }
                    } else if (!isNull(sendContent)) {
                        String[] split = sendContent.split("a12b@");
                        ArrayList<UpImages> upImages = new ArrayList<>();
                        for (String str : split) {
                            upImages.add(new UpImages(str, str, "100", "100"));
                        }
                        if (upImages != null && upImages.size() > 0) {
                            work_detail.setimages_list(upImages);
                        }
                    }
                }

                String id = work_detail.getId();
                // If the local record already carries a server id, it is adopted so later actions
                // and reloads go to the server.
                if (!isNull(id)) {
                    work_id = work_detail.getId();
                }

                replynum_n = work_detail.getreply_num();

                // Both flags are set together so check_filllist builds the headers immediately,
                // with load-more off since there are no server pages.
                bdetail_geted = true;
                breply_geted = true;
                check_filllist();
                listview.finishLoadmore();
                listview.setLoadmoreable(false);
                progressbar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
            }
        } else {
            String url = addSysWebService("system_service.php?action=get_task_detail");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", getToken());
            params.put("task_id", work_id);

            // Request id 55 is what callBeforeDataBack, callAfterDataBack and both result handlers
            // switch on for the detail load.
            NetRequest request = new NetRequest(55, url, params) {
                @Override
                public Object parse(JSONObject jobj) throws WrappedException {
                    MResult<WorkDetail> result = new MResult<WorkDetail>(jobj) {
                        @Override
                        public WorkDetail parse(JSONObject js) throws WrappedException {
                            return new WorkDetail(js);
                        }
                    };
                    return result;
                }
            };
            getDataFromServer(request);
        }
    }

    /**
     * Builds a WorkDetail from a local list record; a record without a positive server id gets an
     * empty id and status "2", which set_bottom_status_view treats as waiting for acceptance.
     */
    private WorkDetail trans_detail(WorkList tmp2) {
        WorkDetail work;
        if (tmp2.id > 0) {
            work = new WorkDetail(String.valueOf(tmp2.id), tmp2.task_status, 2, tmp2.do_uid, "", tmp2.do_nickname, tmp2.do_uid, "", 1, tmp2
                    .workgroup_id, tmp2.start_time, tmp2.end_time, tmp2.content, tmp2.post_nickname, tmp2.create_time, tmp2.post_uid, "", tmp2
                    .repeat_name, tmp2.remind_time, 0, tmp2.ccnum, tmp2.ccname, tmp2.audio, tmp2.duration, tmp2.period_schedule_val, tmp2
                    .period_schedule_name, tmp2.repeat_stop_time);
        } else {
            work = new WorkDetail("", "2", 2, tmp2.do_uid, "", tmp2.do_nickname, tmp2.do_uid, "", 1, tmp2.workgroup_id, tmp2.start_time, tmp2
                    .end_time, tmp2.content, tmp2.post_nickname, tmp2.create_time, tmp2.post_uid, "", tmp2.repeat_name, tmp2.remind_time, 0,
                    tmp2.ccnum, tmp2.ccname, tmp2.audio, tmp2.duration, tmp2.period_schedule_val, tmp2.period_schedule_name, tmp2
                    .repeat_stop_time);
        }
        return work;
    }

    private ArrayList<WorkReply> workreplys = new ArrayList<WorkReply>();
    private int replynum_n = 0;
    /**
     * Page index sent with the reply list request; reset to 0 on refresh and advanced by the
     * list's load-more callback.
     */
    private int page = 0;

    private boolean bposter = false;
    private boolean bdetail_geted;
    private boolean breply_geted;

    private boolean msgcleaned = false;

    private boolean bfirstload = true;

    /**
     * The description travels with the request and comes back in the success handler, where
     * "refresh" replaces the reply list and anything else appends to it.
     */
    public void getreplylist(String description) {
        if (!isNull(work_id)) {
            String url = addSysWebService("system_service.php?action=get_task_news_list");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", getToken());
            params.put("task_id", work_id);
            params.put("page", String.valueOf(page));

            NetRequest request = new NetRequest(57, url, params, description) {
                @Override
                public Object parse(JSONObject jobj) throws WrappedException {
                    MResult<WorkReply> result = new MResult<WorkReply>(jobj) {
                        @Override
                        public WorkReply parse(JSONObject js) throws WrappedException {
                            return new WorkReply(js);
                        }
                    };
                    return result;
                }
            };
            getDataFromServer(request);
        }
    }

    public void getwarnlist() {
        String url = addSysWebService("system_service.php?action=get_task_warning_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("task_id", work_id);

        // Request id 137; the success handler reads the parsed warnings but does nothing with
        // them.
        NetRequest request = new NetRequest(137, url, params) {
            @Override
            public Object parse(JSONObject jobj) throws WrappedException {
                MResult<Warning> result = new MResult<Warning>(jobj) {
                    @Override
                    public Warning parse(JSONObject js) throws WrappedException {
                        return new Warning(js);
                    }
                };
                return result;
            }
        };
        getDataFromServer(request);
    }

    public void confirm_accept() {
        // Sends is_receipt "1" under request id 201; the success case updates status, buttons and
        // alarms to "1".
        if(getUser_2()!=null)
        {
            String url1 = addSysWebService("system_service.php?action=receipt_task");
            HashMap<String, String> params1 = new HashMap<String, String>();
            params1.put("token", getUser_2().getToken());
            params1.put("task_id", work_id);
            params1.put("is_receipt", "1");

            NetRequest request1 = new NetRequest(201, url1, params1) {
                @Override
                public Object parse(JSONObject jobj) throws WrappedException {
                    MResult<BaseResult> result = new MResult<BaseResult>(jobj) {
                        @Override
                        public BaseResult parse(JSONObject js) throws WrappedException {
                            BaseResult mresult = new BaseResult(js);
                            return mresult;
                        }
                    };
                    return result;
                }
            };
            getDataFromServer(request1);
        }

    }

    public void reject_accept() {
        // Same endpoint as accepting but with is_receipt "3" and request id 202, handled as an
        // ignore.
        if(getUser_2()!=null)
        {
            String url1 = addSysWebService("system_service.php?action=receipt_task");
            HashMap<String, String> params1 = new HashMap<String, String>();
            params1.put("token", getUser_2().getToken());
            params1.put("task_id", work_id);
            params1.put("is_receipt", "3");

            NetRequest request1 = new NetRequest(202, url1, params1) {
                @Override
                public Object parse(JSONObject jobj) throws WrappedException {
                    MResult<BaseResult> result = new MResult<BaseResult>(jobj) {
                        @Override
                        public BaseResult parse(JSONObject js)
                                throws WrappedException {
                            BaseResult mresult = new BaseResult(js);
                            return mresult;
                        }
                    };
                    return result;
                }
            };
            getDataFromServer(request1);
        }

    }

    /**
     * Request id 136; the server returns the task id, which the success case passes to the
     * application for its follow-up.
     */
    private void finishwork() {
        if(getUser_2()!=null)
        {
            String url = addSysWebService("system_service.php?action=finish_task");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", getUser_2().getToken());
            params.put("task_id", work_id);

            NetRequest request = new NetRequest(136, url, params) {
                @Override
                public Object parse(JSONObject jobj) throws WrappedException {
                    MResult<TaskId> result = new MResult<TaskId>(jobj) {
                        @Override
                        public TaskId parse(JSONObject js)
                                throws WrappedException {
                            TaskId mresult = new TaskId(js);
                            return mresult;
                        }
                    };
                    return result;
                }
            };
            getDataFromServer(request);
        }

    }

    public void confirmtx() {
        if(getUser_2()!=null)
        {
            String url = addSysWebService("system_service.php?action=do_task_remind");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", getUser_2().getToken());
            params.put("task_id", work_id);
            // Request id 195 asks the server to remind the executor; entry is sent as "2" with the
            // task id.
            params.put("entry", "2");

            NetRequest request = new NetRequest(195, url, params) {
                @Override
                public Object parse(JSONObject jobj) throws WrappedException {
                    MResult<BaseResult> result = new MResult<BaseResult>(jobj) {
                        @Override
                        public BaseResult parse(JSONObject js)
                                throws WrappedException {
                            BaseResult mresult = new BaseResult(js);
                            return mresult;
                        }

                    };
                    return result;
                }
            };
            getDataFromServer(request);
        }

    }

    /**
     * Request id 154; on success local rows, alarms and the caller's result are updated before the
     * screen closes.
     */
    private void deletework() {
        if(getUser_2()!=null)
        {
            String url = addSysWebService("system_service.php?action=remove_task");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", getUser_2().getToken());
            params.put("task_id", work_id);

            NetRequest request = new NetRequest(154, url, params) {
                @Override
                public Object parse(JSONObject jobj) throws WrappedException {
                    MResult<BaseResult> result = new MResult<BaseResult>(jobj) {
                        @Override
                        public BaseResult parse(JSONObject js) throws WrappedException {
                            BaseResult mresult = new BaseResult(js);
                            return mresult;
                        }
                    };
                    return result;
                }
            };
            getDataFromServer(request);
        }

    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {

        // Blocking progress dialogs are shown for user actions; the detail (55) and reply (57)
        // loads use the in-page progress bar instead.
        switch (request.getId()) {
            case 9:
                showProgressDialog("正在上传...");
                break;
            case 56:
            case 136:
            case 154:
            case 195:
            case 197:
            case 201:
            case 202:
                showProgressDialog("请稍后");
                break;
            case 137:
            case 249:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

        switch (request.getId()) {
            case 9:
                cancelProgressDialog();
                break;
            case 55:
            case 57:
                // The in-page progress bar hides only after every outstanding network task has
                // finished, so a detail and a reply load running together end with one reveal.
                if (isNetTasksFinished()) {
                    progressbar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                }
                break;
            case 56:
            case 136:
            case 154:
            case 197:
            case 249:
                cancelProgressDialog();
                break;
            case 137:
            case 195:
            case 201:
            case 202:
                cancelProgressDialog();
                break;
            default:
                break;
        }

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        String current_time;
        switch (request.getId()) {
            case 53:
                ToastUtil.showLongToast(mappContext, result.getMsg());
                break;
            case 55:
                // The server wraps the detail in a list and only the first element is used;
                // schedule value "0" gets the end-of-task report label.
                ArrayList<WorkDetail> workdetails = ((MResult<WorkDetail>) result).getObjects();
                work_detail = workdetails.get(0);

                if ("0".equals(work_detail.getPeriod_schedule_val())) {
                    work_detail.setPeriod_schedule_name("结束时汇报");
                }

                replynum_n = work_detail.getreply_num();

                // breply_geted is still true from the reset, so setting the detail flag lets
                // check_filllist rebuild the headers now.
                bdetail_geted = true;

                check_filllist();

                listview.finishLoadmore();
                listview.setLoadmoreable(false);

                post_nickname = work_detail.getpost_nickname();
                break;
            case 57:
                ArrayList<WorkReply> replys = ((MResult<WorkReply>) result).getObjects();
                // A "refresh" response replaces all replies; other responses append, and an empty
                // page adds nothing.
                if ("refresh".equals(request.getDescription())) {
                    workreplys.clear();
                    workreplys.addAll(replys);
                } else {
                    if (replys.size() > 0) {
                        workreplys.addAll(replys);
                    }
                }

                breply_geted = true;

                check_filllist();

                // A full page means there may be more, so load-more is enabled; a short page ends
                // paging. Example: page size 20 with 20 replies shows the footer, 7 replies does
                // not.
                if (replys.size() >= getSysInitInfo().getSys_pagesize()) {
                    listview.showFooter();
                    listview.setLoadmoreable(true);
                } else {
                    listview.finishLoadmore();
                    listview.setLoadmoreable(false);
                }
                break;
            case 136:
                // Stores a per-version preference flag recording that a task has been finished.
                PrefsUtil.putBoolean2(mContext, "taskFinish" + getVersionString(), true);
                ArrayList<TaskId> tasks = ((MResult<TaskId>) result).getObjects();
                TaskId taskId = tasks.get(0);
                if (taskId != null) {
                    getApplicationContext().finish_work_after(taskId.task_id);
                }

                // The poster broadcasts a finished change; others broadcast status "8" with the
                // server time, since their finish still waits for the poster's check.
                if (bposter) {
                    send_change_brodcast(work_id, null, true, false, null);
                } else {
                    current_time = result.getCurrent_time();
                    send_change_brodcast2(work_id, current_time, "8");
                }
                if (!bposter && bdoer) {
                    ToastUtil.showLongToast(getApplicationContext(), "成功提交任务，等待验收!");
                }

                // Poster-and-doer goes straight to "9"; anyone else goes to "8", with the
                // waiting-check icon and tip shown.
                getApplicationContext().saveworkstatus(work_id, ((bposter && bdoer) ? "9" : "8"));

                if (bposter && bdoer) {
                    work_detail.settask_status("9");
                    statusimg.setImageResource(R.drawable.task_finished);
                    statusimg.setVisibility(View.VISIBLE);
                } else {
                    work_detail.settask_status("8");
                    statusimg.setImageResource(R.drawable.task_status_waitcheck);
                    statusimg.setVisibility(View.VISIBLE);
                    topStatusTips.setVisibility(View.VISIBLE);
                }

                finishbtn.setVisibility(View.GONE);

                if (right_type == 2) {
                    right.setVisibility(View.GONE);
                }

                // The message count is raised locally by one instead of reloading the detail.
                replynum_n++;
                showmessage_number();

                // The bottom bar is chosen by the poster flag alone: "9" for a poster, "8"
                // otherwise.
                if (bposter) {
                    set_bottom_status_view("9");
                } else {
                    set_bottom_status_view("8");
                }

                freshReportType();
                break;
            case 137:
                ((MResult<Warning>) result).getObjects();
                break;
            case 154:
                current_time = result.getCurrent_time();

                // Deletes the local copy and, for a server id above 0, the sent record, then
                // broadcasts the deletion with the server time.
                WorkDBClient db = WorkDBClient.get(this, getUser_2().getId());
                db.delete(work_id, getUser_2().getId());

                int workid = Integer.parseInt(work_id);
                if (workid > 0) {
                    db.delete_sent(workid, "2", myuid);
                }

                send_change_brodcast(work_id, current_time, false, true, null);

                // The caller receives RESULT_OK with delete and workid extras, so a list screen
                // can drop the row.
                mIntent.putExtra("delete", true);
                mIntent.putExtra("workid", work_id);
                setResult(RESULT_OK, mIntent);

                getApplicationContext().removetaskafter(work_id);

                getApplicationContext().canceloneAlarm(work_id, "-1");

                // With back set, runnable2 closes the dialog and finishes this screen two seconds
                // later.
                success_dialog("删除成功!", true);

                break;
            case 195:
                success_dialog("提醒发送成功", false);
                break;
            case 201:
                current_time = result.getCurrent_time();
                // Broadcasts status "1" and turns the executor's view into the running state with
                // finishbtn shown and right_type 2.
                send_change_brodcast2(work_id, current_time, "1");

                statusimg.setVisibility(View.VISIBLE);
                statusimg.setImageResource(R.drawable.task_status_goingon);
                freshReportType();

                work_detail.settask_status("1");
                set_bottom_status_view("1");

                right.setVisibility(View.GONE);
                finishbtn.setVisibility(View.VISIBLE);

                right_type = 2;

                replynum_n++;
                showmessage_number();
                getApplicationContext().saveworkstatus(work_id, "1");

                success_dialog("接受成功", false);
                can_changeother = true;

                // Cancels the alarm registered under type "10" for this task.
                getApplicationContext().canceloneAlarm(work_id, "10");

                break;
            case 202:
                current_time = result.getCurrent_time();
                // An ignored task switches to status "3", shows the rejected icon, hides the
                // bottom bar and cancels every alarm of the task.
                send_change_brodcast2(work_id, current_time, "3");
                success_dialog("已忽略", false);

                work_detail.settask_status("3");
                set_bottom_status_view("3");

                statusimg.setImageResource(R.drawable.task_rejected);
                statusimg.setVisibility(View.VISIBLE);

                replynum_n++;
                showmessage_number();
                getApplicationContext().saveworkstatus(work_id, "3");

                getApplicationContext().canceloneAlarm(work_id, "-1");
                break;
            default:
                break;
        }
    }

    /**
     * Starts from the server's schedule name and overrides it with a fixed label for the values
     * "0", "1", "7" and "30"; other values keep the server name, and the result is empty if both
     * are missing.
     */
    private String getPeriod_schedule_name() {
        String name = "";
        if (!isNull(work_detail.getPeriod_schedule_name())) {
            name = work_detail.getPeriod_schedule_name();
        }
        if (!isNull(work_detail.getPeriod_schedule_val())) {
            switch (work_detail.getPeriod_schedule_val()) {
                case "0":
                    name = "添加小结";
                    break;
                case "1":
                    name = "日汇报";
                    break;
                case "7":
                    name = "周汇报";
                    break;
                case "30":
                    name = "月汇报";
                    break;
            }
        }
        return name;
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

        // Action requests only show the server's message and leave the screen open.
        switch (request.getId()) {
            case 9:
            case 56:
            case 136:
            case 137:
            case 154:
            case 195:
            case 197:
            case 201:
            case 202:
            case 249:
                ToastUtil.showLongToast(mappContext, result.getMsg());
                break;
            case 53:
                ToastUtil.showLongToast(mappContext, result.getMsg());
                break;
            case 55:
            case 57:
                // These two error codes take the not-found path: a centred toast shown only when
                // the app is in the foreground, alarm cancellation, a work.deleted broadcast so
                // lists drop the task, and finishing the screen.
                if (result.getError_code() == 175 || result.getError_code() == 124) {
                    if (getApplicationContext().getisonforground()) {
                        Toast mToast = Toast.makeText(getApplication(), "任务不存在或已删除!",
                                Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                    }
                    getApplicationContext().canceloneAlarm(work_id, "-1");
                    Intent intent = new Intent("org.lanvavo.dingoa.work.deleted");
                    intent.putExtra("workid", work_id);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    finish();
                } else {
                    // Any other failure of the detail or reply load also closes the screen after
                    // showing the server message.
                    Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
                break;
        }
    }

    /**
     * Runs only when both the detail and reply flags are set; the first header is added before the
     * second because SetHeadinfo uses views found by findHeadView_0.
     */
    private void check_filllist() {
        if (bdetail_geted && breply_geted) {
            layout.refreshSuccess();
            listview.finishLoadmore();
            addHeadView_0();
            addHeadView();
            filllist_task();
            // Each completed load also looks for task messages in IM and deletes those for this
            // task.
            clearunreadnum_all();
        }
    }

    private void filllist_task() {
        log_w("filllist_task  ");
        // The adapter is created on the first fill and afterwards only given the new schedule
        // list, keeping the list's scroll state.
        if (mScheduleAdapter == null) {
            mScheduleAdapter = new OKRProgressAdapter(this, work_detail.getAllScheduleLists(), listview, work_detail);
            mScheduleAdapter.setnote_names(note_names);
            listview.setAdapter(mScheduleAdapter);
        } else {
            mScheduleAdapter.setOrkList(work_detail.getAllScheduleLists());
            mScheduleAdapter.notifyDataSetChanged();
        }
    }

    private void showPopupMenu() {
        // The menu is built once, so its first option label follows the status at the first
        // opening: resend for "9", edit otherwise.
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 2);
            String task_status = work_detail.gettask_status();
            if (!task_status.equals("9")) {
                mPopupMenu.setoptiontxt_1("编辑");
            } else {
                mPopupMenu.setoptiontxt_1("重发");
            }
            mPopupMenu.setoptiontxt_2("删除");
            mPopupMenu.setop1lisner(this);
            mPopupMenu.setop2lisner(this);
        }

        PopupWindow mmpop = mPopupMenu.getpopwindow();

        // op_y is 0 when onCreate skipped setup; the fallback lifts the menu by 30 px.
        if (op_y == 0) {
            mmpop.showAsDropDown(right, 0, -30);
        } else {
            mmpop.showAsDropDown(right, 0, 0 - op_y);
        }
    }

    private int op_y;

    @Override
    public void onClick(View v) {
        // Without a real server id (null, empty or "-1") only back, arrowlay and voice play
        // respond, so a task still being sent cannot be edited, finished or deleted.
        boolean btask = !isNull(work_id) && !"-1".equals(work_id);
        if (btask || (v.getId() == R.id.button_title_left) || (v.getId() == R.id.arrowlay)
                || (v.getId() == R.id.toggle_play)) {
            switch (v.getId()) {
                case R.id.button_title_left:
                    checkfinish();
                    finish();
                    break;
                case R.id.button_title_right:
                    showPopupMenu();
                    break;
                // Opens the message list and waits for REPLAY_RESULT, which brings back the
                // current reply count.
                case R.id.add_message:
                    Intent intent_msg = new Intent(this, TaskInfoMessageListsActivity.class);
                    intent_msg.putExtra("work_id", work_id);
                    intent_msg.putExtra("work_detail", work_detail);
                    intent_msg.putExtra("do_uid", do_uid);
                    intent_msg.putExtra("do_nickname", do_nickname);

                    intent_msg.putExtra("from_message_list", from_message_list);
                    startActivityForResult(intent_msg, REPLAY_RESULT);
                    break;
                case R.id.toggle_play:
                    setAudioPlayImg("play");
                    onAudioImageSpanClick();
                    break;
                case R.id.delaylay2:
                    Intent intent = new Intent(mContext, ApproveDetailNewActivity.class);
                    String url = H5UrlFactory.getH5ApproveFullHttpUrl("delay_record.html") + "?relation_id=" + this.work_id;
                    intent.putExtra("weburl", url);
                    startActivity(intent);
                    // Opening the delay record page clears the unread-delay red dot locally
                    // without a server call.
                    work_detail.setDelay_notice_num("0");
                    newredlay.setVisibility(View.GONE);
                    break;
                case R.id.bittom_btn_1:
                    bottom_func(bittom_btn_1_func);
                    break;
                case R.id.bittom_btn_2:
                    bottom_func(bittom_btn_2_func);
                    break;
                case R.id.option1_1:
                    if (mPopupMenu != null) {
                        mPopupMenu.dimiss();
                    }
                    // Mode 1 edits the task; mode 2, chosen for status "9", resends it as a copy,
                    // each with its own analytics event.
                    String task_status = work_detail.gettask_status();
                    if (!task_status.equals("9")) {
                        change_or_resendtask(1);
                        MobclickAgent.onEvent(mappContext, "task_edit_content");
                    } else {
                        change_or_resendtask(2);
                        MobclickAgent.onEvent(mappContext, "task_copy_and_repeat");
                    }
                    break;
                case R.id.option1_2:
                    if (mPopupMenu != null) {
                        mPopupMenu.dimiss();
                    }
                    deletedialog();
                    break;
                case R.id.option1_4:
                    if (mPopupMenu != null) {
                        mPopupMenu.dimiss();
                    }
                    // The executor may first be required to write a summary before finishing;
                    // right_type 4 turns the same option into a delete.
                    if (right_type == 2) {
                        if (need_add_schedule_dialog()) {
                            add_schedule_dialog();
                        } else {
                            finishdialog();
                        }
                    } else if (right_type == 4) {
                        deletedialog();
                    }
                    break;
                case R.id.accept_win:
                    if (mPopupMenuAccept != null) {
                        mPopupMenuAccept.dimiss();
                    }
                    confirm_accept();
                    break;
                case R.id.reject_win:
                    if (mPopupMenuAccept != null) {
                        mPopupMenuAccept.dimiss();
                    }
                    reject_accept();
                    break;

                case R.id.button_finish:
                    if (right_type == 2) {
                        if (need_add_schedule_dialog()) {
                            add_schedule_dialog();
                        } else {
                            finishdialog();
                        }
                    } else if (right_type == 4) {
                        deletedialog();
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches the key set by set_bottom_status_view; unknown or empty keys do nothing.
     */
    private void bottom_func(String bottom_btn_func) {
        if ("tx_accept".equals(bottom_btn_func)) {
            txacceptdialog();
        } else if ("reject_task".equals(bottom_btn_func)) {
            reject_accept();
        } else if ("accept_task".equals(bottom_btn_func)) {
            confirm_accept();
        } else if ("add_summery".equals(bottom_btn_func)) {
            Intent intent_sum = new Intent(this, TaskInfoSummaryActivity.class);
            intent_sum.putExtra("work_id", work_id);
            // Type 100 opens the summary screen addressed to the poster; type 200 below opens the
            // check screen addressed to the executor. Both reload the detail on return.
            intent_sum.putExtra("type", 100);
            intent_sum.putExtra("targetname", post_nickname);
            startActivityForResult(intent_sum, ADD_SCHEDULE_RESULT);
        } else if ("apply_delaytask".equals(bottom_btn_func)) {
            apply_delaytask();
        } else if ("delaytask".equals(bottom_btn_func)) {
            delayTask();
        } else if ("checktask".equals(bottom_btn_func)) {
            Intent intent_sum = new Intent(this, TaskInfoSummaryActivity.class);
            intent_sum.putExtra("work_id", work_id);
            intent_sum.putExtra("type", 200);
            intent_sum.putExtra("targetname", do_nickname);
            startActivityForResult(intent_sum, ADD_SCHEDULE_RESULT);
        }
    }

    /**
     * Passes the current detail, cc persons and picture list to the send screen; mode tells it
     * whether to edit or resend.
     */
    private void change_or_resendtask(int mode) {
        Intent intent = new Intent(TaskInfoActivity.this, SendTaskActivityNew.class);
        if (work_detail != null) {
            ArrayList<Ccpersion> cc_arr = work_detail.getcc_arr();
            if (cc_arr != null && cc_arr.size() > 0) {
                intent.putParcelableArrayListExtra("ccpersions", cc_arr);
            }
        }
        intent.putExtra("work_detail", work_detail);
        intent.putStringArrayListExtra("mPics", mPics);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    /**
     * Request codes matched in onActivityResult.
     */
    final int REPAET_RESULT = 20, REPLAY_RESULT = 21, ADD_SCHEDULE_RESULT = 22;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REPLAY_RESULT:
                    // The message screen returns the current reply count, which replaces the local
                    // counter; a missing extra shows no badge.
                    replynum_n = data.getIntExtra("replay_num", 0);
                    showmessage_number();
                    break;
                case ADD_SCHEDULE_RESULT:
                    gettaskinfo();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showmessage_number() {
        // The badge is hidden for zero or fewer replies.
        if (replynum_n > 0) {
            message_number.setText(String.valueOf(replynum_n));
            message_number.setVisibility(View.VISIBLE);
        } else {
            message_number.setVisibility(View.GONE);
        }
    }

    /**
     * Set in onStop just before broadcasting msg.change, so handleEvent skips the echo of that
     * broadcast once.
     */
    private boolean mysendworkbroadcast;

    /**
     * A non-poster on a task with schedule value "0" must add a summary before finishing when the
     * task has no schedule entries yet.
     */
    private boolean need_add_schedule_dialog() {
        boolean needshow = false;
        if (!bposter) {
            String work_period_schedule = work_detail.getPeriod_schedule_val();
            if ("0".equals(work_period_schedule)) {
                ArrayList<OKRInfoProgress> tmps = work_detail.getAllScheduleLists();
                if (tmps == null || tmps.size() == 0) {
                    needshow = true;
                }
            }
        }
        return needshow;
    }

    private void add_schedule_dialog() {
        new CommonDialog(this,
                "请先添加小结", null,
                "取消", "确定",
                -7697782,
                -13777735,
                false,
                commonDialogInterface).show();
    }

    /**
     * The first button only closes the dialog; the second opens the summary screen addressed to
     * the poster and reloads the detail on return.
     */
    private CommonDialog.OnSelectListener commonDialogInterface = new CommonDialog.OnSelectListener() {
        @Override
        public void sel_button_1() {
        }
        @Override
        public void sel_button_2() {
            Intent intent = new Intent(mContext, TaskInfoSummaryActivity.class);
            intent.putExtra("work_id", work_id);
            intent.putExtra("type", 100);
            intent.putExtra("targetname", post_nickname);
            startActivityForResult(intent, ADD_SCHEDULE_RESULT);
        }
    };

    /**
     * Asks for confirmation before finishing; the extra tip is shown unless the user is both
     * poster and executor.
     */
    private void finishdialog() {
        // dlg is shared by every dialog in this screen, and runnable2 and runnable3 dismiss
        // whichever dialog it holds when they run.
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window2 = dlg.getWindow();
        window2.setWindowAnimations(R.style.dialog_style_top); // 添加动画
        window2.setContentView(R.layout.dialog_my4);
        TextView content = (TextView) window2.findViewById(R.id.msg);
        TextView msg_tips = (TextView) window2.findViewById(R.id.msg_tips);
        content.setText("确定结束任务 ？");
        if (bposter && bdoer) {
            msg_tips.setVisibility(View.GONE);
        } else {
            msg_tips.setVisibility(View.VISIBLE);
        }
        TextView cancel = (TextView) window2.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window2.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finishwork();
            }
        });
    }

    private void deletedialog() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window2 = dlg.getWindow();
        window2.setWindowAnimations(R.style.dialog_style); // 添加动画
        window2.setContentView(R.layout.dialog_my4);
        TextView content = (TextView) window2.findViewById(R.id.msg);
        content.setText("确定删除任务 ？");
        TextView cancel = (TextView) window2.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window2.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                deletework();
            }
        });
    }

    private void txacceptdialog() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window2 = dlg.getWindow();
        window2.setWindowAnimations(R.style.dialog_style); // 添加动画
        window2.setContentView(R.layout.dialog_my4);

        TextView content = (TextView) window2.findViewById(R.id.msg);
        content.setText("确定提醒该执行人");
        content.append("\n");
        // dousername is set by SetHeadinfo, so this dialog depends on the header having been
        // filled.
        String message = this.dousername;
        SpannableString spannableString = new SpannableString(message);
        int len = spannableString.length();
        // The colour span covers the whole executor name, from 0 to its length.
        spannableString.setSpan(new ForegroundColorSpan(-14895971), 0, len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.append(spannableString);
        content.append("去接受任务吗？");

        TextView cancel = (TextView) window2.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window2.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                confirmtx();
            }
        });
    }

    /**
     * Expects a JSON object whose "ccUsers" value is an array of cc persons. Returns null for
     * empty input, an empty list when the key is absent, and the persons parsed so far if parsing
     * fails part-way. Example: {"ccUsers":[{...},{...}]} gives two entries.
     */
    public ArrayList<Ccpersion> changeJsonToArray(String json) {
        ArrayList<Ccpersion> ccpersions = null;
        log_w("TaskInfo changeJsonToArray " + " Json = " + json);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ccpersions = new ArrayList<>();
        try {
            JSONObject jsonObject1 = new JSONObject(json);
            if (!jsonObject1.isNull("ccUsers")) {
                // Reading the array as a string and parsing it again also accepts the array stored
                // as an escaped string.
                String ccUsers = jsonObject1.getString("ccUsers");
                JSONArray jsonArr = new JSONArray(ccUsers);
                int len = jsonArr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject2 = jsonArr.getJSONObject(i);
                    Ccpersion ccpersion = new Ccpersion(jsonObject2);
                    ccpersions.add(ccpersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ccpersions;
    }
    /**
     * Broadcasts a task change for list screens; the start time sent is the task's begin time, or
     * its creation time when no begin time is set.
     */
    private void send_change_brodcast(String changedwork_id, String deal_time, boolean bfinish, boolean bdelete, String workcontent) {
        Intent localIntent = new Intent();
        localIntent.setAction("org.lanvavo.dingoa.work.change");
        localIntent.putExtra("changedwork_id", changedwork_id);
        if (deal_time != null) {
            localIntent.putExtra("deal_time", deal_time);
        }
        localIntent.putExtra("finish", bfinish);
        localIntent.putExtra("delete", bdelete);
        localIntent.putExtra("multi_task_id", work_detail.getmulti_task_id());
        localIntent.putExtra("from_today", from_today);
        if (workcontent != null) {
            localIntent.putExtra("workcontent", workcontent);
        }

        String begin_time = work_detail.getBegin_time();
        String create_time = work_detail.getcreate_time();
        if (!isNull(begin_time)) {
            localIntent.putExtra("start_time", begin_time);
        } else {
            localIntent.putExtra("start_time", create_time);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
    /**
     * Lighter broadcast carrying only the id, server time, new status and the from_today flag.
     */
    private void send_change_brodcast2(String changedwork_id, String deal_time, String task_status) {
        Intent localIntent = new Intent();
        localIntent.setAction("org.lanvavo.dingoa.work.change");
        localIntent.putExtra("changedwork_id", changedwork_id);
        localIntent.putExtra("deal_time", deal_time);
        localIntent.putExtra("task_status", task_status);

        localIntent.putExtra("from_today", from_today);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            // Dismisses the shared dialog and finishes the screen; used after a successful delete.
            if (dlg != null) {
                dlg.dismiss();
            }
            finish();
        }
    };
    private Runnable runnable3 = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    };

    /**
     * Shows a message dialog that cannot be dismissed by touching outside and disappears after two
     * seconds; with back set the screen also finishes, through runnable2. Needs mHandler, which
     * exists only when onCreate ran its setup.
     */
    protected void success_dialog(String msg, boolean back) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window2 = dlg.getWindow();
        window2.setWindowAnimations(R.style.dialog_style); // 添加动画

        window2.setContentView(R.layout.dialog_delete_success);
        window2.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView title = (TextView) window2.findViewById(R.id.title);
        title.setText(msg);
        if (back) {
            mHandler.postDelayed(runnable2, 2000);
        } else {
            mHandler.postDelayed(runnable3, 2000);
        }
    }

    private void clearunreadnum_all() {
        if (!isNull(work_id)) {
            // Looks through the latest 200 messages of the SYSTEM conversation "task_message" and
            // deletes those whose text extra is JSON with category 2 and a workid equal to this
            // task.
            RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> msgs) {
                    if (msgs != null && msgs.size() > 0) {
                        ArrayList<Integer> mesids = new ArrayList<Integer>();
                        for (Message msg : msgs) {
                            MessageContent content = msg.getContent();

                            String extra = null;
                            JSONObject jsonObject = null;
                            if (content instanceof TextMessage) {
                                extra = ((TextMessage) content).getExtra();
                                try {
                                    jsonObject = new JSONObject(extra);
                                } catch (Exception e) {

                                }
                            }

                            if (jsonObject != null) {
                                String category;
                                // category may be stored as a number or a string; 0 from the
                                // numeric read falls back to the string read. Example:
                                // {"category":2,"workid":"57"} with work_id "57" is selected.
                                int categoryInt = BaseUtil.jsonget_int(jsonObject, "category");
                                if (categoryInt != 0) {
                                    category = String.valueOf(categoryInt);
                                } else {
                                    category = BaseUtil.jsonget_str(jsonObject, "category");
                                }
                                if ("2".equals(category)) {
                                    String workid = BaseUtil.jsonget_str(jsonObject, "workid");

                                    if (work_id.equals(workid)) {
                                        mesids.add(msg.getMessageId());
                                    }
                                }
                            }
                        }

                        if (mesids.size() > 0) {
                            // The collected message ids are copied into the int array form the IM
                            // delete call takes.
                            int[] msgid = new int[mesids.size()];
                            int xx = 0;
                            for (Integer mid : mesids) {
                                msgid[xx] = mid;
                                xx++;
                            }
                            del_msgs(msgid);
                            // After deleting, a read broadcast lets other screens clear this
                            // task's unread marker.
                            send_change_brodcast3();
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            };

            RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, callback);
        }
    }

    private void del_msgs(int[] ids) {
        RongIM.getInstance().deleteMessages(ids, null);
        // Records the deletion so onStop broadcasts a message change when the screen stops.
        msgcleaned = true;
    }

    private void send_change_brodcast3() {
        Intent localIntent = new Intent();
        localIntent.setAction("org.lanvavo.dingoa.work.read");
        // The task id is sent as an int, so work_id must be a decimal number here.
        localIntent.putExtra("work_id", Integer.parseInt(work_id));

        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * 语音相关
     **/
    public void recode_down(String path) {// 录音下载
        mloadrecode = true;
        String recodename = path.substring(path.lastIndexOf("/") + 1);
        String dirPath = FileUtil.getMyFilesDirPath(mappContext);
        File temp = new File(dirPath);
        if (!temp.exists()) {
            temp.mkdir();
        }
        final File file = new File(dirPath, recodename);
        if (file.exists()) {
            if (mloadrecode) {
                mloadrecode = false;
                voiceFilePath = file.getPath();
                toggle_play.setVisibility(View.VISIBLE);
            }
        } else {
            OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback = new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

                @Override
                public void onSuccess(GetObjectRequest arg0, GetObjectResult arg1) {
                    InputStream inputStream = arg1.getObjectContent();
                    byte[] buffer = new byte[4096];
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        int len = 0;
                        // Copies the stream in 4 KB chunks; on IOException the partial file is
                        // deleted so a later call downloads it again.
                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        voiceFilePath = file.getAbsolutePath();
                        mloadrecode = false;
                        // The play button change is posted to the UI thread with runOnUiThread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mloadrecode) {
                                    mloadrecode = false;
                                    voiceFilePath = file.getPath();
                                    toggle_play.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    } catch (IOException e) {
                        file.delete();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException,
                                      ServiceException serviceException) {

                    if (clientException != null) {
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                    if (mloadrecode) {
                        mloadrecode = false;
                    }
                    // Any download failure, client or service side, ends the loading state and
                    // shows the download-error toast.
                    ToastUtil.showLongToastRes(mappContext, R.string.downloaderr);

                }
            };
            getFileFromOss(path, callback);
        }
    }

    /**
     * Computed in set_bottom_status_view for status "1" and read by freshReportType.
     */
    private boolean yuqitask = false;

    private void handlerSpanable(String spanType) {
        // Five or more digits not starting with 0 are treated as a phone or account number, and 0
        // plus two or three digits, a dash and three or more digits as a landline. Anything else
        // is opened as a web link, with an http scheme added unless it already starts with
        // "http:" or "https:".
        if (spanType.matches("[1-9][0-9]{4,}")) {
            showSpanPopupMenu(spanType, 1);
        } else if (spanType.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) {
            showSpanPopupMenu(spanType, 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK starts the browser in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (spanType.startsWith("http:") || spanType.startsWith("https:")) {
                intent.setData(Uri.parse(spanType));
            } else {
                intent.setData(Uri.parse("http://" + spanType));
            }
            startActivity(intent);

        }
    }

    private SpanablePopupMenu mSpanPopupMenu;

    /**
     * Creates the span menu once and reconfigures it for each tap. Type 1 shows all actions and
     * picks mobile wording for numbers starting with 1 and longer than 10 digits, such as an
     * 11-digit one; type 2 hides the first two actions and keeps the rest.
     */
    private void showSpanPopupMenu(String spanType, int ptype) {
        if (mSpanPopupMenu == null) {
            mSpanPopupMenu = new SpanablePopupMenu(this);
        }
        if (ptype == 1) {
            mSpanPopupMenu.setSpantext(spanType);
            if (spanType.startsWith("1") && spanType.length() > 10) {
                mSpanPopupMenu.setMaybetext("可能是一个手机号或云帆号，您可以:");
            } else {
                mSpanPopupMenu.setMaybetext("可能是一个电话号码或云帆号，您可以:");
            }
            mSpanPopupMenu.setbt1visable(View.VISIBLE);
            mSpanPopupMenu.setbt2visable(View.VISIBLE);
            mSpanPopupMenu.setbt1type(1);
            mSpanPopupMenu.setbt2type(2);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        } else if (ptype == 2) {
            mSpanPopupMenu.setSpantext(spanType);
            mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
            mSpanPopupMenu.setbt1visable(View.GONE);
            mSpanPopupMenu.setbt2visable(View.GONE);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        }
        mSpanPopupMenu.show();
    }

    private void doWhenMoreSettingClick() {
        Intent intent = new Intent(this, TaskSettingActivity.class);
        intent.putExtra("work_detail", work_detail);
        if (mPics != null && mPics.size() > 0) {
            intent.putStringArrayListExtra("mPics", mPics);
        }
        ArrayList<Ccpersion> ccpersions = work_detail.getcc_arr();
        if (ccpersions != null && ccpersions.size() > 0) {
            intent.putParcelableArrayListExtra("ccpersions", ccpersions);
        }
        intent.putExtra("mode", 1);
        startActivity(intent);
    }

    /**
     * 发布人主动去延期
     */
    private void delayTask(){
        // Mode 3 opens the settings screen for the poster to extend the deadline directly, passing
        // pictures and cc persons only when there are any.
        Intent intent = new Intent(this, TaskSettingActivity.class);
        intent.putExtra("work_detail", work_detail);
        if (mPics != null && mPics.size() > 0) {
            intent.putStringArrayListExtra("mPics", mPics);
        }
        ArrayList<Ccpersion> ccpersions = work_detail.getcc_arr();
        if (ccpersions != null && ccpersions.size() > 0) {
            intent.putParcelableArrayListExtra("ccpersions", ccpersions);
        }
        intent.putExtra("mode", 3);
        startActivity(intent);
    }

    /**
     * 执行人申请延期
     */
    private void apply_delaytask() {
        // Opens a delay application with approve_type 10 addressed to the poster, who becomes the
        // approver, with the current end time attached.
        Intent intent = new Intent(mContext, SendApproveNewActivity.class);
        intent.putExtra("approve_type", 10);
        intent.putExtra("title", "延期申请");
        intent.putExtra("task_id", work_id);
        intent.putExtra("end_time", work_detail.getend_time());

        String approve_uid = work_detail.getpost_uid();
        String note_name = getApplicationContext().getnote_name(approve_uid);
        if (isNull(note_name)) {
            note_name = work_detail.getpost_nickname();
        }
        intent.putExtra("approve_uid", approve_uid);
        intent.putExtra("approve_name", note_name);
        int toremove = -1;
        int index = 0;
        ArrayList<Ccpersion> ccpersions = work_detail.getcc_arr();
        // The approver is removed from the cc persons, at the first matching id, so they are not
        // also copied on their own application.
        if (ccpersions != null && ccpersions.size() > 0) {
            for (Ccpersion ccpersion : ccpersions) {
                if (approve_uid.equals(ccpersion.getId())) {
                    toremove = index;
                    break;
                }
                index++;
            }
        }
        if (toremove >= 0) {
            ccpersions.remove(toremove);
        }
        if (ccpersions != null && ccpersions.size() > 0) {
            intent.putParcelableArrayListExtra("ccpersions", ccpersions);
        }
        startActivity(intent);
    }

    private void onAudioImageSpanClick() {
        startplayvoice();
    }

    private void startplayvoice() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(this);
        }

        // The recorded duration in seconds is handed to the player together with the local voice
        // path found by recode_down.
        String duration = work_detail.getDuration();
        int dr = Integer.parseInt(duration);

        audioRecordUtil.setPlayStatusListener(audioPlayListener);
        audioRecordUtil.playSingle(audioplayerview, voiceFilePath, "", 0, dr, "task");
    }

    private AudioController.PlayStatusListener audioPlayListener = new AudioController.PlayStatusListener() {
        @Override
        public void updateMediaPlayTime(int time) {
        }

        @Override
        public void onPlayComplete() {
            setAudioPlayImg("idle");
        }

        @Override
        public void updatePlayStatus(String state) {
            // Maps player states to the icon: play animates, pause freezes on the first frame, and
            // finish, stop and close return to idle.
            if (state.equals("play")) {
                setAudioPlayImg("play");
            } else if (state.equals("pause")) {
                setAudioPlayImg("pause");
            } else if (state.equals("finish")) {
                setAudioPlayImg("idle");
            } else if (state.equals("stop")) {
                setAudioPlayImg("idle");
            } else if (state.equals("close")) {
                setAudioPlayImg("idle");
            }
        }
    };

    private void setAudioPlayImg(String state) {
        switch (state) {
            // Stopping before starting restarts the looping animation from its first frame when
            // play is shown again.
            case "play":
                audio_play_icon.setVisibility(View.GONE);
                audio_play_img.setBackgroundResource(R.drawable.audio_playing);
                audioanimationdrawable = (AnimationDrawable) audio_play_img.getBackground();
                audioanimationdrawable.setOneShot(false);
                audioanimationdrawable.stop();
                audioanimationdrawable.start();
                break;
            case "pause":
                audio_play_icon.setVisibility(View.GONE);
                audio_play_img.setBackgroundResource(R.drawable.audio_playing_1);
                if (audioanimationdrawable != null) {
                    audioanimationdrawable.stop();
                    audioanimationdrawable = null;
                }
                break;
            case "idle":
                // Idle also shows the play icon again; pause keeps it hidden.
                audio_play_icon.setVisibility(View.VISIBLE);
                audio_play_img.setBackgroundResource(R.drawable.audio_playing_1);
                if (audioanimationdrawable != null) {
                    audioanimationdrawable.stop();
                    audioanimationdrawable = null;
                }
                break;
        }
    }
}
