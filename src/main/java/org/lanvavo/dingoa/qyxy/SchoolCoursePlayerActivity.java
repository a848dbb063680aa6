/*
 * Plays one course's audio through the shared SchoolPlayUtil player and shows a list whose first
 * row is the player header and whose later rows are comments. On every resume it requests course
 * detail (528), the colleague list (530) and the first comment page (533). The replies come back
 * through callBackForServerSucess, which rebuilds listData; for the detail reply it calls
 * freshCourseDetail, which wires the seek bar from the header row and then starts or resumes
 * playback. Player events arrive over EventBus as RadioEventBean; each progress tick moves the
 * seek bar and applies the free-listening limit for unpaid courses. The fields cid and
 * schoolCourseInfo are shared and overwritten by request replies, player events and click handlers
 * alike.
 */
package org.lanvavo.dingoa.qyxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirobex.audio.AudioInfo2;
import com.brirobex.audio.AudioController;
import com.brirobex.share.DdShareManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.FloatPlayManager;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.activity.SchoolWebActivity;
import org.lanvavo.dingoa.dialog.ShareCommomFragment;
import org.lanvavo.dingoa.dialog.ShareDialogFragment;
import org.lanvavo.dingoa.entity.RadioEventBean;
import org.lanvavo.dingoa.network.AbsNetWorkCallBack;
import org.lanvavo.dingoa.network.BaseResult_New;
import org.lanvavo.dingoa.network.NetWorkBuilder;
import org.lanvavo.dingoa.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.lanvavo.dingoa.view.PlayerSpeedSelTextView;

import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.LogUtil;
import xtom.frame.util.PrefsUtil;

public class SchoolCoursePlayerActivity extends BaseCompatActivity {
    private RecyclerView listview;
    private ProgressBar progressBar;
    /**
     * Row 0 is the header item (type 1) and any further rows are comment items (type 2). The
     * adapter is built on this same list instance, so changing it and then notifying refreshes the
     * screen.
     */
    private List<SchoolPlayerItem> listData = new ArrayList<SchoolPlayerItem>();
    /**
     * Holds only the most recent page returned by the comment request; it is cleared and refilled
     * on each reply before being copied into listData.
     */
    private List<SchoolCourseComment> commentsListData = new ArrayList<SchoolCourseComment>();
    /**
     * Handed to the adapter once in initList as its avatar data, so replies must refill this
     * instance rather than assign a new list.
     */
    private List<SchoolCourseComment> matesListData = new ArrayList<SchoolCourseComment>();
    /**
     * Options of the stop-timer dialog, filled the first time the dialog opens; selectIndex points
     * into this list.
     */
    private List<CloseTime> times=new ArrayList<>();
    private SchoolCourseAdapter adapter;
    /**
     * Current course id. It comes from the extras, and is then overwritten by player events, by
     * freshCourseDetail and by the like, favorite and comment clicks, which copy it from
     * schoolCourseInfo.
     */
    private String cid;
    private String oldcid;
    private String titleStr;
    private TextView title;
    private ImageView rightIco;
    private View layoutTips;
    private View layoutInput;
    private TextView inputTips;
    private TextView courseZan;
    private TextView courseFav;
    private EditText inputEdit;
    private TextView inputSend;
    private SchoolCourseInfo schoolCourseInfo;
    /**
     * A comment reply with fewer items than this is taken as the last page.
     */
    private final int PAGENUM = 10;
    /**
     * In dp; converted with dip2px when the course intro is collapsed again.
     */
    private final int TEXTMAXHEIGHT = 300;
    /**
     * Comment page sent to the server. Refresh loads reset it to 0, and each load-more raises it
     * by one before the request.
     */
    private int page;
    /**
     * Forwards to the same three handlers that the EventBus path in OnAudioPlayEvent uses.
     */
    private AudioController.PlayStatusListener audioPlayListener;
    private TextView totalTimeTx;
    private TextView currentTimeTx;
    private final String COMMENTDES = "refresh";
    /**
     * Last seek bar value in seconds, read when the finger lifts to work out the seek percentage.
     */
    private int currentProgress;
    private SeekBar seekBar;
    /**
     * Shared player helper; every playback action and the saved progress go through it.
     */
    private SchoolPlayUtil audioRecordUtil;
    /**
     * Playback speed multiplier, 1.0 until onCreate loads the player's rate; the speed selector
     * updates it and freshList pushes it to the adapter.
     */
    private float audioRate = 1.0f;
    /**
     * Request code for the purchase page. onActivityResult only passes it on to super; the refetch
     * in onResume is what picks up a purchase.
     */
    private final int BUYSUBRESULT = 2657;
    /**
     * Position in audioInfos where startPlayList begins.
     */
    private int courseIndex;
    /**
     * Playlist handed to the player. startPlayCourse clears it and puts in a single entry for the
     * current course.
     */
    private ArrayList<AudioInfo2> audioInfos = new ArrayList<>();
    /**
     * True between onResume and onPause; tips_dialog only shows while it is true.
     */
    private boolean isVisible = false;
    /**
     * Set when there is no course to move to, or when playback ends under the "after current
     * audio" timer. While it is set, the play button refetches the detail instead of resuming, and
     * startPlayCourse rebuilds the playlist instead of resuming.
     */
    private boolean isFinishPlay;
    private AlertDialog dlg;
    /**
     * When both radioId and audio_type are non-empty, prev and next also step the player itself,
     * and the playlist is tagged "RadioStation" instead of "Academy".
     */
    private String radioId;
    private String audio_type;
    /**
     * When true, finish sends the user on to the college section of FirstPageActivity.
     */
    private boolean fromPush;
    /**
     * Index in times of the option matching the player's current stop timer, used to tick the
     * matching row.
     */
    private int selectIndex;
    private CloseTime selectTime;

    /**
     * Opens the screen with course id, subject id and title extras. FLAG_ACTIVITY_SINGLE_TOP makes
     * an instance already at the top receive the intent instead of a new one being stacked.
     */
    public static void startAction(Activity activity, String cId, String sId, String cTitle) {
        Intent intent = new Intent(activity, SchoolCoursePlayerActivity.class);
        intent.putExtra("cId", cId);
        intent.putExtra("sId", sId);
        intent.putExtra("cTitle", cTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; getExras reads the current play item through it when no cId
        // extra is present.
        audioRecordUtil=SchoolPlayUtil.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_course_player_activity);
        // Requires listview to be assigned already by findView. It installs a placeholder header
        // so row 0 exists before any detail arrives.
        initList();
        // This runs after initList, so the adapter was created with a rate of 1.0; freshList later
        // pushes the loaded rate to it through setAudioSpeed.
        audioRate =audioRecordUtil.getPlayRate();
        // Subscribes OnAudioPlayEvent to RadioEventBean; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void addFloatPlayView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the player the detail screen is showing; onDestroy clears the flag again.
        audioRecordUtil.setPlayerDetialShow(true);
        isVisible = true;
        // Refetches everything for cid on each resume, including the return from the purchase
        // page. This runs startPlayCourse again, which resumes rather than restarts when the same
        // course is already loaded.
        getInfoDetial(cid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioRecordUtil.setPlayerDetialShow(false);
        EventBus.getDefault().unregister(this);
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(layoutManager);
        // The placeholder header is built from fixed JSON with ids of "0" and is_pay "1".
        // freshCourseDetail ignores "0" titles and ids, and a paid status keeps handleLearnTime
        // from firing before the real detail arrives.
        SchoolPlayerItem playerItem = new SchoolPlayerItem(1);
        try {
            JSONObject jsonObject = new JSONObject("{\"cid\":\"0\",\"sid\":\"0\",\"course_title\":\"0\",\"course_slogan\":\"0\",\"course_cover\":\"0\",\"course_intro\":\"0\",\"isaudio\":\"1\",\"isvideo\":\"0\",\"video_url\":\"\",\"video_freetime\":\"5\",\"audio_url\":\"0\",\"audio_freetime\":\"5\",\"zan_num\":\"0\",\"favorite_num\":\"0\",\"keytype\":\"2\",\"subject_title\":\"0\",\"subject_name\":\"0\",\"price\":\"598.00\",\"subscribe_num\":\"0\",\"subject_cover\":\"\",\"course_list_cover\":\"\",\"posted_price\":\"\",\"is_pay\":\"1\",\"is_zan\":\"0\",\"is_favorite\":\"0\",\"prev_cid\":\"0\",\"next_cid\":\"0\",\"learn_status\":\"0\",\"play_status\":\"0\"}");
            schoolCourseInfo=new SchoolCourseInfo(jsonObject);
            playerItem.setHeadInfo(schoolCourseInfo);
        } catch (Exception e) {

        }
        // The header row is added even if the JSON failed to parse; in that case it carries no
        // head info.
        listData.add(playerItem);
        adapter = new SchoolCourseAdapter(listData, this);
        adapter.setAvatarDataList(matesListData);
        adapter.setAudioSpeed(audioRate);
        adapter.setSpeedChangeListener(speedChangeListener);
        adapter.bindToRecyclerView(listview);
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new SchoolCourseLoadMoreView());
        // Load-more waits one second, then raises page and requests with the "loadmore"
        // description. getCourseCommentsListDone keeps the existing comment rows for that
        // description.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if no course info is present, so page is not raised.
                        if (schoolCourseInfo!=null){
                            page = page + 1;
                            getCourseComments(schoolCourseInfo.getCid(), "loadmore");
                        }
                    }
                }, 1000);

            }
        }, listview);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Read for every click, but only the header-row buttons use it; the comment-like
                // case reads getCommentInfo from the same row instead.
                SchoolCourseInfo courseInfo = ((SchoolPlayerItem) (adapter.getItem(position))).getHeadInfo();
                switch (view.getId()) {
                    case R.id.video_play:
                        // Stops the audio, opens the web video page with cid, sid and the
                        // URL-encoded title, and closes this screen.
                        audioRecordUtil.stopPlayList();
                        Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                        intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo.html?id=" + courseInfo.getCid()
                                + "&sid=" + courseInfo.getSid() + "&title=" + URLEncoder.encode(courseInfo.getCourse_title())));
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.pull_all:
                        ((TextView) adapter.getViewByPosition(position, R.id.course_info)).setMaxHeight(Integer.MAX_VALUE);
                        view.setVisibility(View.GONE);
                        adapter.getViewByPosition(position, R.id.hide_all).setVisibility(View.VISIBLE);
                        adapter.getViewByPosition(position, R.id.info_follow).setVisibility(View.GONE);
                        break;
                    case R.id.hide_all:
                        ((TextView) adapter.getViewByPosition(position, R.id.course_info)).setMaxHeight(BaseUtil.dip2px(mContext, TEXTMAXHEIGHT));
                        view.setVisibility(View.GONE);
                        adapter.getViewByPosition(position, R.id.pull_all).setVisibility(View.VISIBLE);
                        adapter.getViewByPosition(position, R.id.info_follow).setVisibility(View.VISIBLE);
                        break;
                    case R.id.play_1v1:
                        // Opens a private chat with a fixed target id and display title.
                        RongIM.getInstance().startConversation(SchoolCoursePlayerActivity.this.mContext, Conversation.ConversationType.PRIVATE, "1007009", "课程助理");
                        break;
                    case R.id.mates_layout:
                        Intent intent3 = new Intent(mappContext, SchoolWebActivity.class);
                        // Opens the web page listing colleagues for this course, keyed by cid with
                        // the URL-encoded title.
                        intent3.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("sjdt/sjdt.html?cid=" + courseInfo.getCid() + "&title=" + URLEncoder.encode(courseInfo.getCourse_title())));
                        startActivity(intent3);
                        break;
                    case R.id.sub_layout:
                        bugSubCourse(courseInfo);
                        break;
                    case R.id.player_pre:
                        // Only in radio mode does the player step back by itself. In both modes
                        // the previous course's detail is then loaded, and startPlayCourse
                        // compares its cid with the playing item. If prev_cid is empty or "0",
                        // getInfoDetial pauses and marks the play as finished.
                        if (!TextUtils.isEmpty(radioId)&&!TextUtils.isEmpty(audio_type)){
                            audioRecordUtil.prePlay();
                        }
                        getInfoDetial(schoolCourseInfo.getPrev_cid());
                        break;
                    case R.id.player_play:
                        // A selected play button means paused. Pausing also closes the float view
                        // and stores false under the float preference. Unpausing after a finished
                        // play refetches the detail, so startPlayCourse sees isFinishPlay and
                        // rebuilds the playlist; otherwise it simply resumes.
                        view.setSelected(!view.isSelected());
                        if (view.isSelected()) {
                            audioRecordUtil.pausePlayList();
                            FloatPlayManager.getInstance().closeFloatView(DingdingApplication.getmAppContext());
                            PrefsUtil.putBoolean2(mContext, "show_school_play_float", false);
                        } else {
                            if (isFinishPlay){
                                getCourseDetail(cid);
                            }else {
                                audioRecordUtil.resumePlayList();
                            }
                        }
                        break;
                    case R.id.player_next:
                        // Same pattern as the previous button. If next_cid is empty or "0",
                        // getInfoDetial pauses and sets isFinishPlay instead of loading a course.
                        if (!TextUtils.isEmpty(radioId)&&!TextUtils.isEmpty(audio_type)){
                            audioRecordUtil.nextPlay();
                        }
                        getInfoDetial(schoolCourseInfo.getNext_cid());
                        break;
                    case R.id.timer_close_play:
                        showTimerChoose();
                        break;
                    case R.id.zan_layout:
                    case R.id.ico_zan:
                        // A selected like icon means the comment is already liked, so the tapped
                        // view's state picks the cancel request (id 540) or the set request (id
                        // 539).
                        String comment_id = ((SchoolPlayerItem) (adapter.getItem(position))).getCommentInfo().getComment_id();
                        final String url = view.isSelected() ? "system_service.php?action=ac_cancel_comment_like" : "system_service.php?action=ac_set_comment_like ";
                        final int wait = view.isSelected() ? 540 : 539;
                        HashMap<String, String> params = new HashMap();
                        params.put("v", getVersionString());
                        params.put("comment_id", comment_id);
                        params.put("token", getToken());
                        final String serviceUrl = addSysWebService(url);
                        NetWorkBuilder nb = NetWorkBuilder.get();
                        // Sent through NetWorkBuilder with its own callback;
                        // callBackForServerSucess has no case for ids 539 and 540.
                        nb.getDataFromServer(new NetRequest(wait, serviceUrl, params) {
                            @Override
                            public Object parse(JSONObject response) throws WrappedException {
                                return BaseResult_New.fromJsonObject(response
                                        .toString());
                            }
                        }, new AbsNetWorkCallBack() {
                            @Override
                            public void onSuccess(NetRequest request, Object resultL) {
                                // Both outcomes reload page 0 of the comments, which rebuilds the
                                // like state from the server but drops any pages loaded further
                                // down. Failures leave the icon as it was.
                                if (request.getId() == 540) {
                                    getCourseComments(cid, COMMENTDES);
                                } else if (request.getId() == 539) {
                                    getCourseComments(cid, COMMENTDES);
                                }
                            }

                            @Override
                            public void onFailure(NetRequest request, BaseResult_New result) {
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens the subject purchase page by sid with the URL-encoded subject title. Coming back
     * triggers onResume, whose refetched detail carries the new is_pay.
     */
    private void bugSubCourse(SchoolCourseInfo courseInfo) {
        Intent intent2 = new Intent(mappContext, SchoolWebActivity.class);
        intent2.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + courseInfo.getSid() + "&title=" + URLEncoder.encode(courseInfo.getSubject_title())));
        startActivityForResult(intent2, BUYSUBRESULT);
    }

    /**
     * A usable id (non-empty and not "0") fires the detail, colleague and comment requests.
     * Otherwise there is no course to move to, for example next_cid "0" on the last course, so
     * playback pauses and isFinishPlay is set. An empty cid at resume also lands in this else
     * branch.
     */
    private void getInfoDetial(String cid) {
        if (!TextUtils.isEmpty(cid) && !"0".equals(cid)) {
            getCourseDetail(cid);
            getCourseColleagueList(cid);
            getCourseComments(cid, COMMENTDES);
        } else {
            audioRecordUtil.pausePlayList();
            isFinishPlay=true;
        }
    }


    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        rightIco = (ImageView) findViewById(R.id.button_title_right1);
        listview = (RecyclerView) findViewById(R.id.content_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        layoutTips = findViewById(R.id.layout_tips);
        layoutInput = findViewById(R.id.layout_input);
        inputTips = (TextView) findViewById(R.id.input_tips);
        courseZan = (TextView) findViewById(R.id.course_zan);
        courseFav = (TextView) findViewById(R.id.course_fav);
        inputEdit = (EditText) findViewById(R.id.input_edit);
        inputSend = (TextView) findViewById(R.id.input_send);
    }

    @Override
    protected void getExras() {
        // Title, course id, radio id, audio type and push flag all come from the launching intent.
        titleStr = getIntent().getStringExtra("cTitle");
        cid = getIntent().getStringExtra("cId");
        //获取到电台id
        radioId = getIntent().getStringExtra("radioId");
        audio_type = getIntent().getStringExtra("audio_type");
        fromPush = getIntent().getBooleanExtra("fromPush", false);
        // Without a cId extra, cid and title fall back to the "cid" and "course_title" keys that
        // startPlayCourse wrote into the playing item's extraInfo. Any exception, for example when
        // nothing is playing, is swallowed and cid stays empty.
        if (TextUtils.isEmpty(cid)) {
            try {
                cid = audioRecordUtil.getCurrentPlayItem().getExtraInfo().getString("cid");
                titleStr = audioRecordUtil.getCurrentPlayItem().getExtraInfo().getString("course_title");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void finish() {
        // When opened from a push, finish routes the user to the college section. If no
        // FirstPageActivity is in the stack, a new one is started with toCollege; otherwise a
        // local broadcast asks the existing one to switch.
        if (fromPush) {
            if (ActivityStack.getTopActivityOf(FirstPageActivity.class) == null) {
                Intent intent = new Intent(mContext, FirstPageActivity.class);
                intent.putExtra("toCollege", true);
                startActivity(intent);
                log_i("fromPush----------------ac == null");
            } else {
                Intent intent = new Intent("org.lanvavo.dingoa.school.toCollege");
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
                log_i("fromPush----------------ac != null");
            }
        }
        super.finish();
    }

    @Override
    protected void setListener() {
        // Runs after the extras are read, so the header title starts with the title from the
        // intent or from the playing item.
        title.setText(titleStr);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightIco.setImageResource(R.drawable.xyshare_gift);
        rightIco.setVisibility(View.VISIBLE);
        rightIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h5share_lesson();

            }
        });
        // Tapping the hint swaps it for the input row, focuses the edit box and opens the
        // keyboard.
        inputTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutTips.setVisibility(View.GONE);
                layoutInput.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                mInputMethodManager.showSoftInput(inputEdit, 0);
            }
        });
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A finger lifting anywhere on the list collapses the input and hides the
                // keyboard. Returning false leaves scrolls and clicks to the list.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    layoutTips.setVisibility(View.VISIBLE);
                    layoutInput.setVisibility(View.GONE);
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        courseZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own selected state picks the request. Selection and count only
                // change in the success handlers, so a failed request leaves both as they were.
                if (courseZan.isSelected()) {
                    doWhenCourseZanCancelClick();
                } else {
                    doWhenCourseZanClick();
                }
            }
        });
        courseFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    doWhenCourseFavCancelClick();
                } else {
                    doWhenCourseFavClick();
                }
            }
        });
        inputSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Built here with the same three handlers that OnAudioPlayEvent dispatches to.
        audioPlayListener = new AudioController.PlayStatusListener() {
            @Override
            public void updateMediaPlayTime(int time) {
                doWhenAudioUpdatePlayTime();
            }

            @Override
            public void onPlayComplete() {
                doWhenAudioComplete();
            }

            @Override
            public void updatePlayStatus(String status) {
                doWhenAudioUpdateStatus(status);
            }
        };
    }

    /**
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnAudioPlayEvent(RadioEventBean event) {
        try {
            // First syncs cid with the item actually playing, which may have been advanced by the
            // player itself. It then re-enables the play button, which the free-time limit may
            // have disabled, and shows paused or playing. Any failure here is ignored and the
            // dispatch below still runs.
            cid=audioRecordUtil.getCurrentPlayItem().getExtraInfo().getString("cid");
            adapter.getViewByPosition(0, R.id.player_play).setEnabled(true);
            adapter.getViewByPosition(0, R.id.player_play).setSelected(!audioRecordUtil.isPlaying());
        } catch (Exception e) {
        }
        // Event ids "1", "2" and "3" map to progress tick, completion and status change; any other
        // id does nothing. Because the tick runs after the re-enable above, handleLearnTime can
        // disable the button again within the same event.
        int value = -1;
        switch (event.id) {
            case "1":
                value = 0;
                break;
            case "2":
                value = 1;
                break;
            case "3":
                value = 2;
                break;
        }
        switch (value) {
            case 0:
                doWhenAudioUpdatePlayTime();
                break;
            case 1:
                doWhenAudioComplete();
                break;
            case 2:
                doWhenAudioUpdateStatus(event.status);
                break;
            default:
                break;
        }
    }

    private void doWhenAudioUpdatePlayTime() {
        // Progress may be reported off the main thread, so the refresh is posted. From the
        // EventBus path it is already on the main thread, and runOnUiThread then runs it at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                freshPlayStatus();
            }
        });

    }

    private void doWhenAudioUpdateStatus(String type) {
        LogUtil.logDebug("schoolplay", "status" + type);
        // "start" and "play" show the button unselected, which means playing. Every other status
        // shows it selected, which means paused.
        switch (type) {
            case "start":
            case "play":
                if (adapter != null) {
                    adapter.getViewByPosition(0, R.id.player_play).setSelected(false);
                }
                break;
            case "stop":
            case "pause":
            default:
                if (adapter != null) {
                    adapter.getViewByPosition(0, R.id.player_play).setSelected(true);
                }
                break;
        }
    }

    private void doWhenAudioComplete() {
        // On completion the button shows paused. A stop timer of -1, the "after current audio"
        // option, marks the play finished and stays put. Otherwise the next course's detail is
        // loaded, which starts it, and the player's timer still applies there. A next_cid of "0"
        // makes getInfoDetial pause and mark finished.
        if (adapter != null) {
            adapter.getViewByPosition(0, R.id.player_play).setSelected(true);
        }
        if (-1==audioRecordUtil.getStopTimer()){
            isFinishPlay=true;
        }else {
            getInfoDetial(schoolCourseInfo.getNext_cid());
        }
    }

    private void freshPlayStatus() {
        try {
            // The cast applies before the integer division, so milliseconds become whole seconds
            // with truncation: 83,500 ms gives 83.
            int nowplaytime = (int) audioRecordUtil.getNowplaytime() / 1000;
            // While paused, the position comes from the progress saved for this course's cid and
            // audio url, so the bar shows where listening stopped.
            if (!audioRecordUtil.isPlaying()) {
                try {
                   nowplaytime = audioRecordUtil.getAudioProgressInfo(schoolCourseInfo.getCid(), schoolCourseInfo.getAudio_url()).getNowplaytime();
                } catch (Exception e) {
                }
            }
            int nowDuration = (int) audioRecordUtil.getNowDuration() / 1000;
            // A zero duration, when it is not known yet, keeps the previous maximum and total
            // label.
            if (nowDuration > 0) {
                seekBar.setMax(nowDuration);
                totalTimeTx.setText(BaseUtil.getAudioTimeString(nowDuration));
            }
            seekBar.setProgress(nowplaytime);
            currentTimeTx.setText(BaseUtil.getAudioTimeString(nowplaytime));
            // Every tick also checks the free-listening limit. Until handleSeekBar has run,
            // seekBar is null and the whole update is dropped by the catch.
            handleLearnTime(nowplaytime);
        } catch (Exception e) {
        }
    }

    private void handleLearnTime(int seconds) {
        if (schoolCourseInfo!=null){
            int freetime=schoolCourseInfo.getAudio_freetime();
            // The limit applies only when the free time is non-zero and is_pay is "0", and it is
            // compared in seconds. With a free time of 300, at second 300 the button is disabled,
            // playback pauses and the purchase prompt appears.
            if (freetime!=0&&"0".equals(schoolCourseInfo.getIs_pay())&&seconds>=schoolCourseInfo.getAudio_freetime()){
                if (adapter!=null){
                    adapter.getViewByPosition(0, R.id.player_play).setEnabled(false);
                }
                audioRecordUtil.pausePlayList();
                tips_dialog();
            }
        }
    }

    /**
     * Applies a newly arrived detail to the screen. The order matters: handleSeekBar must run
     * before startPlayCourse, because startPlayCourse refreshes the bar through freshPlayStatus.
     */
    public void freshCourseDetail() {
        // A placeholder title of "0" or an empty one leaves the title from the intent in place;
        // the cid check below follows the same rule.
        if (schoolCourseInfo.getCourse_title() != null && !schoolCourseInfo.getCourse_title().isEmpty() && !"0".equals(schoolCourseInfo.getCourse_title())) {
            title.setText(schoolCourseInfo.getCourse_title());
        }
        if (!TextUtils.isEmpty(schoolCourseInfo.getCid())&&!"0".equals(schoolCourseInfo.getCid())){
            cid=schoolCourseInfo.getCid();
        }
        // Like and favorite flags of "1" select their buttons, and the counts go in as text that
        // changeTextValue later parses and adjusts.
        courseZan.setSelected(TextUtils.equals("1", schoolCourseInfo.getIs_zan()));
        courseFav.setSelected(TextUtils.equals("1", schoolCourseInfo.getIs_favorite()));
        courseZan.setText(schoolCourseInfo.getZan_num());
        courseFav.setText(schoolCourseInfo.getFavorite_num());
        handleSeekBar();
        startPlayCourse();
        // Also collapses any open comment input.
        doWhenSendCommentDone();
    }

    private void startPlayCourse() {
        if ("0".equals(schoolCourseInfo.getIs_pay())&&"-1".equals(schoolCourseInfo.getAudio_freetime())){
            tips_dialog();
        }else{
            // Playback starts here unless the course is already loaded in the player.
            try {
                AudioInfo2 musicInfo = audioRecordUtil.getCurrentPlayItem();
                // If the player is already on this course and has not finished, playback is
                // resumed rather than rebuilt. This keeps the position when the screen is reopened
                // or refreshed on resume. The fresh detail's is_pay goes into the playing item,
                // which the free-time check reads, so a course bought meanwhile plays on.
                if (cid.equals(musicInfo.getExtraInfo().getString("cid"))&&!isFinishPlay) {
                    musicInfo.getExtraInfo().put("is_pay", schoolCourseInfo.getIs_pay());
                    if (adapter != null) {
                        adapter.getViewByPosition(0, R.id.player_play).setEnabled(true);
                        adapter.getViewByPosition(0, R.id.player_play).setSelected(!audioRecordUtil.isPlaying());
                    }
                    if (seekBar != null) {
                        freshPlayStatus();
                    }
                    if (!audioRecordUtil.isPlaying()) {
                        audioRecordUtil.resumePlayList();
                    }
                    return;
                }
            } catch (Exception e) {
                log_w(e.toString());
            }
            // Reached for a different course, for a finished one, or when the comparison threw,
            // for example with no current item. The player is then given a fresh single-entry list
            // for this course.
            isFinishPlay=false;
            try {
                audioInfos.clear();
                // These extraInfo keys are read back later: "cid" and "course_title" by getExras
                // and OnAudioPlayEvent, and "is_pay" is rewritten by the resume branch above.
                JSONObject albumObj =new JSONObject();
                albumObj.put("cid", schoolCourseInfo.getCid());
                albumObj.put("img", schoolCourseInfo.getCourse_cover());
                albumObj.put("sid", schoolCourseInfo.getSid());
                albumObj.put("course_title", schoolCourseInfo.getCourse_title());
                albumObj.put("isaudio", schoolCourseInfo.getIsaudio());
                albumObj.put("isvideo", schoolCourseInfo.getIsvideo());
                albumObj.put("audio_url", schoolCourseInfo.getAudio_url());
                albumObj.put("audio_freetime", schoolCourseInfo.getAudio_freetime());
                albumObj.put("is_pay", schoolCourseInfo.getIs_pay());
                albumObj.put("prev_cid", schoolCourseInfo.getPrev_cid());
                albumObj.put("next_cid", schoolCourseInfo.getNext_cid());
                albumObj.put("learn_status", schoolCourseInfo.getLearn_status());
                albumObj.put("play_status", schoolCourseInfo.getPlay_status());
                albumObj.put("audio_type", audio_type);
                JSONObject audioInfo=new JSONObject();
                audioInfo.put("url",schoolCourseInfo.getAudio_url());
                audioInfo.put("title",schoolCourseInfo.getCourse_title());
                audioInfo.put("extraInfo",albumObj);
                // The list holds one entry, so playback starts at index 0.
                courseIndex=0;
                AudioInfo2 audioInfo2 = new AudioInfo2(audioInfo);
                audioInfos.add(audioInfo2);
                // Tagged as radio playback only when both radio extras were supplied.
                if (!TextUtils.isEmpty(radioId)&&!TextUtils.isEmpty(audio_type)){
                    audioRecordUtil.startPlayList(audioInfos, courseIndex, audioRate,"RadioStation");
                }else {
                    audioRecordUtil.startPlayList(audioInfos, courseIndex, audioRate,"Academy");
                }
                // The play button is re-enabled and shown as playing, undoing any disable left by
                // the free-time limit on a previous course.
                if (adapter != null) {
                    adapter.getViewByPosition(0, R.id.player_play).setEnabled(true);
                    adapter.getViewByPosition(0, R.id.player_play).setSelected(false);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Keeps the chosen rate for the adapter and applies it to the player immediately.
     */
    private PlayerSpeedSelTextView.OnSpeedChangeListener speedChangeListener=new PlayerSpeedSelTextView.OnSpeedChangeListener(){
        @Override
        public void getSpeed(float rate) {
            audioRate =rate;
            audioRecordUtil.SetPlayRate(rate);
        }
    };

    private void handleSeekBar() {
        // Header-row views are fetched again on each detail refresh, because they belong to row 0
        // of the adapter rather than to the activity layout.
        seekBar = (SeekBar) adapter.getViewByPosition(0, R.id.listen_jindutiao_sb);
        currentTimeTx = (TextView) adapter.getViewByPosition(0, R.id.listen_current_tv);
        totalTimeTx = (TextView) adapter.getViewByPosition(0, R.id.listen_length_tv);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Records every change, including the ones freshPlayStatus makes on each tick, but
                // seeking only happens when the finger lifts.
                currentProgress = progress;
                LogUtil.logDebug("schoolplay", "progress" + progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Seconds are turned into a percentage for the player: a progress of 90 in a
                // 360-second track gives 0.25, sent as seekPercent(25). Playback resumes 500 ms
                // later.
                int nowDuration = (int) audioRecordUtil.getNowDuration() / 1000;
                float percent = (currentProgress * 1.0f) / (nowDuration * 1.0f);
                audioRecordUtil.seekPercent(percent * 100);
                seekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioRecordUtil.resumePlayList();
                    }
                }, 500);
                LogUtil.logDebug("schoolplay", "percent" + percent);
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase result is not read; the detail refetch in onResume that follows the return
        // is what updates is_pay.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void callBeforeDataBack(NetRequest netRequest) {
        // Only the course detail request (528) shows the progress bar; callAfterDataBack hides it
        // again for the same id.
        switch (netRequest.getId()) {
            case 528:
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest netRequest) {
        switch (netRequest.getId()) {
            case 528:
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest netRequest, BaseResult result) {
        // Routes replies by request id: 528 detail, 530 colleagues, 533 comments, 534 new comment,
        // 535 and 536 like and unlike, 537 and 538 favorite add and remove, 541 subject.
        switch (netRequest.getId()) {
            case 528:
                getCourseDetailDone((MResult) result);
                break;
            case 530:
                getCourseCollListDone((MResult) result);
                break;
            case 533:
                getCourseCommentsListDone((MResult<SchoolCourseComment>) result, netRequest);
                break;
            case 534:
                // After a comment is posted, the input collapses and page 0 of the comments
                // reloads so the new comment shows.
                doWhenSendCommentDone();
                getCourseComments(cid, COMMENTDES);
                break;
            case 535:
                doWhenCourseLikeDone();
                break;
            case 536:
                doWhenCourseLikeCancelDone();
                break;
            case 537:
                doWhenCourseFavAddDone();
                break;
            case 538:
                doWhenCourseFavRemoveDone();
                break;
            case 541:
                getSubjectDetailDone(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest netRequest, BaseResult result) {
    }

    /**
     * Purchase prompt shown when the free-listening limit is reached or from the play gate.
     */
    public void tips_dialog() {
        // The dialog is created once and reused; touching outside does not cancel it.
        if (dlg == null) {
            dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
            dlg.setCanceledOnTouchOutside(false);
        }
        // If the limit is hit while the screen is hidden, nothing shows. After returning, onResume
        // refetches, playback resumes, and the next tick's handleLearnTime raises the prompt.
        if (!dlg.isShowing() && isVisible) {
            dlg.show();
            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.dialog_style);
            // The content view and its listeners are set again on every show, after show() has
            // created the window.
            window.setContentView(R.layout.dialog_course_tips);
            window.findViewById(R.id.ico_punch).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            TextView tv_tips = (TextView) window.findViewById(R.id.buy_now);
            tv_tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                    // The buy button closes the prompt and opens the purchase page for the current
                    // course's subject.
                    bugSubCourse(schoolCourseInfo);
                }
            });
        }
    }

    private void submit() {
        // The text is trimmed first, so input made only of spaces counts as empty, shows a toast
        // and sends nothing.
        String evlStr = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(evlStr)) {
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        doWhenSendCommentBtnClick(evlStr);
    }

    /**
     * Stop-timer dialog, built on first use and reused afterwards.
     */
    private AlertDialog chooseDlg;


    public void showTimerChoose(){
        // The first open builds the whole bottom sheet, full-width, with the option list. Later
        // opens only re-tick the option that matches the player's current timer.
        if (chooseDlg == null) {
            chooseDlg = new AlertDialog.Builder(mContext, R.style.defdialog).create();
            chooseDlg.setCanceledOnTouchOutside(true);
            chooseDlg.setCustomTitle(null);
            chooseDlg.show();
            Window window = chooseDlg.getWindow();
            window.setGravity(Gravity.BOTTOM);
            Display display = mContext.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = chooseDlg.getWindow().getAttributes();
            lp.width = display.getWidth();
            chooseDlg.getWindow().setAttributes(lp);
            window.setWindowAnimations(R.style.dialog_style);
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.player_timer_close_choose_layout, null);
            viewGroup.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDlg.dismiss();
                }
            });
            times.clear();
            // The values go straight to setStopTimer: 0 is off, -1 stops after the current audio
            // (doWhenAudioComplete checks for it), and 10, 20 and 30 match the minute labels.
            times.add(new CloseTime("不开启",0));
            times.add(new CloseTime("播放完当前声音",-1));
            times.add(new CloseTime("10分钟后",10));
            times.add(new CloseTime("20分钟后",20));
            times.add(new CloseTime("30分钟后",30));
            getTimerIndex();
            RecyclerView recyclerView = (RecyclerView) viewGroup.findViewById(R.id.chooseList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            ChooseAdapter adapter = new ChooseAdapter(R.layout.player_time_choose_item, times);
            adapter.setSelect(selectIndex);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Picking an option ticks its row, closes the dialog and sets the player's
                    // stop timer to that option's value.
                    selectTime = (CloseTime) adapter.getItem(position);
                    selectIndex = position;
                    ChooseAdapter chooseAdapter = (ChooseAdapter) adapter;
                    chooseAdapter.setSelect(selectIndex);
                    adapter.notifyDataSetChanged();
                    chooseDlg.dismiss();
                    audioRecordUtil.setStopTimer(selectTime.getTime());
                }
            });
            window.setContentView(viewGroup);
        } else if (!chooseDlg.isShowing()) {
            getTimerIndex();
            try {
                RecyclerView chooseList = (RecyclerView) chooseDlg.getWindow().findViewById(R.id.chooseList);
                ChooseAdapter adapter = (ChooseAdapter) chooseList.getAdapter();
                adapter.setSelect(selectIndex);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            chooseDlg.show();
        }
    }

    /**
     * Linear search for the option whose value equals the player's timer; a timer of 20 gives
     * index 3. With no match, selectIndex keeps its previous value, which is 0 at first.
     */
    private void getTimerIndex(){
        for (int i=0;i<times.size();i++){
            if (times.get(i).getTime()==audioRecordUtil.getStopTimer()){
                selectIndex=i;
                break;
            }
        }
    }

    /**
     * Share data taken from the current detail by h5share_lesson and read later by
     * ddshreonClickListener when the share dialog's button is used.
     */
    private String lesson_name;
    private String lesson_id;
    private String lesson_type;
    private String lesson_img;
    private String lesson_subtitle;
    private String lesson_buyed;
    private String myname;

    /**
     * Copies the current course into the share fields and opens a share dialog with them, plus the
     * user's nickname and id, as arguments. The dialog's in-app share button calls
     * ddshreonClickListener.
     */
    protected void h5share_lesson() {
        lesson_name = schoolCourseInfo.getCourse_title();
        lesson_subtitle = schoolCourseInfo.getSubject_title();
        lesson_img = schoolCourseInfo.getCourse_cover();
        lesson_id = schoolCourseInfo.getCid();
        lesson_buyed = schoolCourseInfo.getIs_pay();
        lesson_type="课程";
        myname = getUser_2().getNickname();
        if (isNull(lesson_type)||"课程".equals(lesson_type)) {
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("lesson_name", lesson_name);
            bundle.putString("lesson_subtitle", lesson_subtitle);
            bundle.putString("lesson_img", lesson_img);
            bundle.putString("lesson_id", lesson_id);
            bundle.putString("lesson_buyed", lesson_buyed);
            bundle.putString("lesson_type", lesson_type);
            bundle.putString("myname",myname);
            bundle.putString("myuid",getUser_2().getId());
            shareDialogFragment.setArguments(bundle);
            shareDialogFragment.setDdonClickListener(ddshreonClickListener);
            shareDialogFragment.show(getSupportFragmentManager(), "ShareDialogFragment");
        } else {
            ShareCommomFragment shareDialogFragment = new ShareCommomFragment();
            Bundle bundle = new Bundle();
            bundle.putString("lesson_name", lesson_name);
            bundle.putString("lesson_subtitle", lesson_subtitle);
            bundle.putString("lesson_img", lesson_img);
            bundle.putString("lesson_id", lesson_id);
            bundle.putString("lesson_buyed", lesson_buyed);
            bundle.putString("lesson_type", lesson_type);
            bundle.putString("myname", myname);
            bundle.putString("myuid", getUser_2().getId());
            shareDialogFragment.setArguments(bundle);
            shareDialogFragment.setDdonClickListener(ddshreonClickListener);
            shareDialogFragment.show(getSupportFragmentManager(), "ShareCommomFragment");
        }
    }

    /**
     * Builds the extra JSON for an in-app share message, choosing a category code from the type
     * label and putting the lesson fields alongside it. The message name is the type label in
     * square brackets.
     */
    private View.OnClickListener ddshreonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject extra = new JSONObject();
            try {
                if (isNull(lesson_type)) {
                    extra.put("category", "15");
                } else if ("课程".equals(lesson_type)) {
                    extra.put("category", "15");
                } else if ("专题".equals(lesson_type)) {
                    extra.put("category", "21");
                } else if ("频道".equals(lesson_type)) {
                    extra.put("category", "22");
                }
                extra.put("lesson_id", lesson_id);
                extra.put("lesson_title", lesson_name);
                extra.put("lesson_img", lesson_img);
                extra.put("lesson_subtitle", lesson_subtitle);
                extra.put("lesson_buyed", lesson_buyed);
                extra.put("lesson_type", lesson_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String name = "[" + lesson_type + "]";
            ExMessageContent content = ExMessageContent.obtain(name, extra.toString());
            DdShareManager.startShare(mContext, content, getUser_2().getId(), 39, "分享", "分享");
        }
    };

    private void getCourseCommentsListDone(MResult<SchoolCourseComment> result, NetRequest netRequest) {
        // The reply's page replaces commentsListData before being appended to listData.
        commentsListData.clear();
        commentsListData.addAll(result.getObjects());
        // A refresh drops every row except the header, so page 0 rebuilds the whole list. A
        // load-more keeps the header and the comment rows and appends below them.
        if (TextUtils.equals(COMMENTDES, netRequest.getDescription())) {
            ListIterator<SchoolPlayerItem> data = listData.listIterator();
            while (data.hasNext()) {
                SchoolPlayerItem item = data.next();
                if (item.getItemType() != 1) {
                    data.remove();
                }
            }
        } else {
            ListIterator<SchoolPlayerItem> data = listData.listIterator();
            while (data.hasNext()) {
                SchoolPlayerItem item = data.next();
                if (item.getItemType() != 1 && item.getItemType() != 2) {
                    data.remove();
                }
            }
        }
        for (SchoolCourseComment comment : commentsListData) {
            SchoolPlayerItem item = new SchoolPlayerItem(2);
            item.setCommentInfo(comment);
            listData.add(item);
        }
        freshList();
        // A page shorter than PAGENUM ends paging. If any comments are listed, loading ends
        // normally; if only the header is left, the load is marked as failed. For example, a
        // refresh with 3 comments gives 4 rows and ends, while one with 0 gives 1 row and fails. A
        // full page of 10 allows another load-more.
        if (commentsListData.size() < PAGENUM) {
            if (listData.size() > 1) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreFail();
            }

        } else {
            adapter.loadMoreComplete();
        }
    }

    private void freshList() {
        // The current speed is pushed to the adapter before the redraw, so the header's speed
        // selector matches audioRate.
        if (listview.getAdapter()!=null){
            adapter.setAudioSpeed(audioRate);
            listview.getAdapter().notifyDataSetChanged();
        }
    }

    private void getCourseCollListDone(MResult<SchoolCourseComment> result) {
        // Refills the list instance the adapter holds as avatar data, then redraws.
        matesListData.clear();
        matesListData.addAll(result.getObjects());
        freshList();
    }

    private void getCourseDetailDone(MResult<SchoolCourseInfo> result) {
        // Takes the first object of the reply as the course. The player is told whether this is
        // the last course, which is the case when next_cid is empty or "0".
        schoolCourseInfo = result.getObjects().get(0);
        if ((TextUtils.isEmpty(schoolCourseInfo.getNext_cid())) || TextUtils.equals("0", schoolCourseInfo.getNext_cid())) {
            audioRecordUtil.setIsLastRadioCourse(true);
        } else {
            audioRecordUtil.setIsLastRadioCourse(false);
        }
        // Row 0 gets the new head info if it is already the header. Otherwise a header is inserted
        // at the front, or added if the list is empty.
        if (listData.size() > 0) {
            SchoolPlayerItem curItem = listData.get(0);
            if (curItem.getItemType() == 1) {
                curItem.setHeadInfo(schoolCourseInfo);
                listview.getAdapter().notifyDataSetChanged();
            } else {
                SchoolPlayerItem playerItem = new SchoolPlayerItem(1);
                playerItem.setHeadInfo(schoolCourseInfo);
                listData.add(0, playerItem);

            }
        } else {
            SchoolPlayerItem playerItem = new SchoolPlayerItem(1);
            playerItem.setHeadInfo(schoolCourseInfo);
            listData.add(playerItem);
        }
        freshList();
        // Must follow the redraw, because freshCourseDetail reads the seek bar and play button
        // from the header row.
        freshCourseDetail();
    }

    private void getSubjectDetailDone(BaseResult result){
        JSONArray course_list;
        try {
            JSONObject resultJo = new JSONObject(result.getJsonString());
            course_list=resultJo.getJSONObject("infor").getJSONArray("course_list");
            audioInfos.clear();
            // 倒序加入播放列表，索引也按倒序计算
            for (int i=course_list.length()-1;i>=0;i--){
                JSONObject course_info = course_list.getJSONObject(i);
                if (TextUtils.equals(schoolCourseInfo.getCid(),course_info.getString("cid"))){
                    courseIndex=course_list.length()-1-i;
                }
                JSONObject audioInfo=new JSONObject();
                audioInfo.put("url",course_info.getString("audio_url"));
                audioInfo.put("title",course_info.getString("course_title"));
                audioInfo.put("extraInfo",course_info);
                AudioInfo2 audioInfo2 = new AudioInfo2(audioInfo);
                audioInfos.add(audioInfo2);
            }
        }catch (Exception e){
        }finally {
            // Runs in finally, so even a malformed reply goes on to playback of the current
            // detail.
            startPlayCourse();
        }
    }




    private void getCourseComments(String cid,String description){
        // An empty cid sends nothing. The description travels with the request and comes back
        // through getDescription, telling getCourseCommentsListDone whether to replace or append.
        if (!TextUtils.isEmpty(cid)) {
            // A refresh starts again at page 0; a load-more keeps the page the listener just
            // raised.
            if (TextUtils.equals(COMMENTDES,description)){
                page=0;
            }
            String url="system_service.php?action=ac_course_comment_list";
            url=addSysWebService(url);
            HashMap<String, String> params=new HashMap();
            params.put("cid",cid);
            params.put("token",getToken());
            params.put("page",String.valueOf(page));
            getDataFromServer(new NetRequest(533, url, params,description) {
                @Override
                public Object parse(JSONObject response) throws WrappedException {
                    return new MResult<SchoolCourseComment>(response) {
                        @Override
                        public SchoolCourseComment parse(JSONObject entry) throws WrappedException {
                            return new SchoolCourseComment(entry);
                        }
                    };
                }
            });
        }
    }


    private void getCourseColleagueList(String cid) {
        // Requests the colleagues of the course; the reply (530) refills matesListData.
        if (!TextUtils.isEmpty(cid)) {
            String url = "system_service.php?action=ac_colleague_list";
            url = addSysWebService(url);
            HashMap<String, String> params = new HashMap();
            params.put("cid", cid);
            params.put("token", getToken());
            getDataFromServer(new NetRequest(530, url, params) {
                @Override
                public Object parse(JSONObject response) throws WrappedException {
                    return new MResult<SchoolCourseComment>(response) {
                        @Override
                        public SchoolCourseComment parse(JSONObject entry) throws WrappedException {
                            return new SchoolCourseComment(entry);
                        }
                    };
                }
            });
        }
    }

    /**
     * Fetches the subject's course list; getSubjectDetailDone (541) turns it into audioInfos.
     */
    private void getSubjectDetail(String sid){
        String url="system_service.php?action=ac_subject_intro";
        url=addSysWebService(url);
        HashMap<String, String> params=new HashMap();
        params.put("sid",sid);
        params.put("v", getVersionString());
        params.put("token", getToken());
        getDataFromServer(new NetRequest(541, url, params) {
            @Override
            public Object parse(JSONObject response) throws WrappedException {
                return new BaseResult(response);
            }
        });
    }

    private void getCourseDetail(String cid) {
        // Uses the same usable-id check as getInfoDetial, so a cid of "0" sends nothing. The radio
        // id goes along with it.
        if (!TextUtils.isEmpty(cid)&&!"0".equals(cid)) {
            String url = "system_service.php?action=ac_course_detail";
            url = addSysWebService(url);
            HashMap<String, String> params = new HashMap();
            params.put("cid", cid);
            params.put("radioid",radioId);
            params.put("v", getVersionString());
            params.put("token", getToken());
            getDataFromServer(new NetRequest(528, url, params) {
                @Override
                public Object parse(JSONObject response) throws WrappedException {
                    return new MResult<SchoolCourseInfo>(response) {
                        @Override
                        public SchoolCourseInfo parse(JSONObject entry) throws WrappedException {
                            return new SchoolCourseInfo(entry);
                        }
                    };
                }
            });
        }
    }

    private void doWhenCourseZanClick() {
        // Uses the id of the detail on screen, keeping cid in step with it. The button changes
        // only when reply 535 arrives.
        if (schoolCourseInfo != null) {
            cid = schoolCourseInfo.getCid();
        }
        String url = "system_service.php?action=ac_set_like";
        url = addSysWebService(url);
        HashMap<String, String> params = new HashMap();
        params.put("cid", cid);
        params.put("token", getToken());
        getDataFromServer(new NetRequest(535, url, params) {
            @Override
            public Object parse(JSONObject response) throws WrappedException {
                return new BaseResult(response);
            }
        });
    }

    private void doWhenCourseLikeDone() {
        // Selection must be set before changeTextValue, which reads it to choose the direction:
        // "12" becomes "13" here.
        courseZan.setSelected(true);
        changeTextValue(courseZan);
    }

    private void doWhenCourseZanCancelClick() {
        // Unlike request (536) for the course on screen; the button changes only on success.
        if (schoolCourseInfo != null) {
            cid = schoolCourseInfo.getCid();
        }
        String url = "system_service.php?action=ac_cancel_like";
        url = addSysWebService(url);
        HashMap<String, String> params = new HashMap();
        params.put("cid", cid);
        params.put("token", getToken());
        getDataFromServer(new NetRequest(536, url, params) {
            @Override
            public Object parse(JSONObject response) throws WrappedException {
                return new BaseResult(response);
            }
        });
    }

    private void doWhenCourseLikeCancelDone() {
        // Deselected first, so changeTextValue lowers the count by one.
        courseZan.setSelected(false);
        changeTextValue(courseZan);
    }

    private void doWhenCourseFavClick() {
        // Add-favorite request (537) for the course on screen.
        if (schoolCourseInfo != null) {
            cid = schoolCourseInfo.getCid();
        }
        String url = "system_service.php?action=ac_add_favorite ";
        url = addSysWebService(url);
        HashMap<String, String> params = new HashMap();
        params.put("cid", cid);
        params.put("token", getToken());
        getDataFromServer(new NetRequest(537, url, params) {
            @Override
            public Object parse(JSONObject response) throws WrappedException {
                return new BaseResult(response);
            }
        });
    }

    private void doWhenCourseFavAddDone() {
        courseFav.setSelected(true);
        changeTextValue(courseFav);
    }

    /**
     * Parses the current count text as an int and moves it up one when the view is selected, down
     * one otherwise. Text that is not a plain integer throws inside the try and stays unchanged.
     */
    private void changeTextValue(TextView textView) {
        if (textView != null) {
            try {
                int num = Integer.parseInt(textView.getText().toString());
                if (textView.isSelected()) {
                    num = num + 1;
                } else {
                    num = num - 1;
                }
                textView.setText(String.valueOf(num));
            } catch (Exception e) {

            }
        }
    }

    private void doWhenCourseFavCancelClick() {
        // Remove-favorite request (538); the button and count change only in
        // doWhenCourseFavRemoveDone.
        if (schoolCourseInfo != null) {
            cid = schoolCourseInfo.getCid();
        }
        String url = "system_service.php?action=ac_remove_favorite";
        url = addSysWebService(url);
        HashMap<String, String> params = new HashMap();
        params.put("cid", cid);
        params.put("token", getToken());
        getDataFromServer(new NetRequest(538, url, params) {
            @Override
            public Object parse(JSONObject response) throws WrappedException {
                return new BaseResult(response);
            }
        });
    }

    private void doWhenCourseFavRemoveDone() {
        // Deselected first, so the count drops by one.
        courseFav.setSelected(false);
        changeTextValue(courseFav);
    }

    private void doWhenSendCommentBtnClick(String content) {
        // Posts the trimmed text from submit for the course on screen; success (534) collapses the
        // input and reloads the comments.
        if (schoolCourseInfo != null) {
            cid = schoolCourseInfo.getCid();
        }
        String url = "system_service.php?action=ac_add_comment";
        url = addSysWebService(url);
        HashMap<String, String> params = new HashMap();
        params.put("cid", cid);
        params.put("token", getToken());
        params.put("content", content);
        getDataFromServer(new NetRequest(534, url, params) {
            @Override
            public Object parse(JSONObject response) throws WrappedException {
                return new BaseResult(response);
            }
        });
    }


    /**
     * Swaps the input row back to the hint and hides the keyboard. It is called both after a
     * detail refresh and after a comment is sent.
     */
    private void doWhenSendCommentDone() {
        layoutTips.setVisibility(View.VISIBLE);
        layoutInput.setVisibility(View.GONE);
        mInputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * Timer option: the label shown in the dialog and the value handed to setStopTimer and
     * compared in getTimerIndex.
     */
    class CloseTime{
        boolean select;
        String  title;
        int time;

        public CloseTime(String title, int time) {
            this.title = title;
            this.time = time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    /**
     * Option list for the timer dialog; it ticks the row whose position equals select.
     */
    class ChooseAdapter extends BaseQuickAdapter<CloseTime, BaseViewHolder> {

        int select;

        ChooseAdapter(@LayoutRes int layoutResId, @Nullable List<CloseTime> data) {
            super(layoutResId, data);
        }

        public void setSelect(int select) {
            this.select = select;
        }

        @Override
        protected void convert(BaseViewHolder helper, CloseTime item) {
            // No header views are added to this adapter, so the layout position equals the index
            // in times, and the check mark goes on the row at selectIndex.
            int index = helper.getLayoutPosition();
            TextView titleTxt=(TextView)helper.getView(R.id.itemTxt);
            titleTxt.setText(item.getTitle());
            titleTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,index==select?R.drawable.play_duihao:0, 0);
        }
    }

}
