package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.d.a.b.c_2;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.audio.AudioController;
import com.umeng.analytics.MobclickAgent;
import java.io.IOException;
import java.util.ArrayList;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.ClickableMovementMethod;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.AudioInfo;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.view.AudioPlayPopupWindow;
import org.lanvavo.dingoa.view.DDPopupMenu;
import org.lanvavo.dingoa.view.RichNoteEdit;
import org.lanvavo.dingoa.view.SpanablePopupMenu;
import org.lanvavo.dingoa.view.SpannableTextView;

import xtom.frame.ActivityStack;
import xtom.frame.BaseManager;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class NoteActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout messageLayout;
    private ScrollView allLayout;
    private int imgwidth, imgmargin;
    private ArrayList<UpImages> mUpPics, mUsePics;

    private RichNoteEdit tempEdit;
    private SpannableTextView tempText;

    private ClipboardManager cb;
    private Context mContext;
    private String oldContent;

    private TextView noteDateTx;
    private TextView recordTx;
    private TextView timedurationTx;

    private Button sendVoiceBtn;

    private ImageButton deleteVoiceBtn;

    private ImageButton leftFinishBtn;
    private ImageView recode_ani;

    private boolean bnopermission;

    private Handler handler;
    private Runnable runnable_bright;

    private c_2 options;

    private boolean isEventMove;
    private int scrollStartTouchX;
    private int scrollStartTouchY;
    private DDPopupMenu mPopupMenu;
    private SpanablePopupMenu mSpanPopupMenu;
    private boolean iskeyboardUp;

    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;

    private BroadcastReceiver mReceiver;
    private View topView;
    private RelativeLayout actionLayout;
    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener;
    private PopupWindow sharepopmenmnu;
    private BaseManager shareObject;
    private boolean isShareNote;
    private String share_time;

    private View helpRedLayout, helpRedPointImg, helpBtnImg;
    private AlertDialog dlg;

    private TextView meetingmode;
    private View redMeetingMode;

    private boolean isShareDissmissing;
    private AudioInfo tempAudioInfo;
    private AudioPlayerView audioplayerview;
    private AnimationDrawable animationdrawable;

    protected InputMethodManager mInputMethodManager;
    private EditText titleEdit;
    private View titleEditLayout;

    private View sendBtn;
    private MediaPlayer mPlayer;

    private AudioRecorderView recordLayout;
    private AudioPlayPopupWindow mPlayWindow;
    private boolean from_widget;

    private AudioController audioRecordUtil;
    private Runnable tempInsertDBRunnable;
    private String voiceLength;
    private String voiceFilePath;
    private String noteContent;
    private String shareType;
    private boolean needFinish;
    private boolean isInserImgClick;
    private boolean needdelete;
    private TextWatcher editTextChangeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, which runs findView and getExras; those look up
        // views and fill startType before the code below uses them.
        setContentView(R.layout.activity_record_message);
        mContext = this;
        mInputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Cleared before super.onCreate so the base setup sees the recorder as not needing a stop.
        isNeedStopRecorder = false;
        super.onCreate(savedInstanceState);
        // When the login check takes over, nothing below runs, so the receiver, clipboard listener
        // and sizes stay unset.
        if (checkLoginStatus()) {
            return;
        }
        int paddingValue = Math.round(mContext.getResources().getDimension(R.dimen.margin_30));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Image width is the screen width less the margin_30 padding on both sides; with a 1080 px
        // screen and 45 px padding that is 990 px.
        imgwidth = metrics.widthPixels - paddingValue * 2;
        // Ten dp rounded to pixels; at density 3.0 that is 30 px.
        imgmargin = (int) (10 * metrics.density + 0.5f);
        mUpPics = new ArrayList<UpImages>();
        mUsePics = new ArrayList<UpImages>();

        options = new c_2.a_2()
                .a(false).b(true)
                .a(Bitmap.Config.RGB_565)
                .a();
        refreshDate();
        regClipboardListener();
        // Shows the long feature hint only on the first new note; the flag is stored right away so
        // later notes keep the short hint set in findView.
        boolean bfrist_new = PrefsUtil.getBoolean2(NoteActivity.this, "action.first_new_note");
        if (!bfrist_new) {
            PrefsUtil.putBoolean2(NoteActivity.this, "action.first_new_note", true);

            setEditHint("1.创新工具重磅出击\n2.图文并茂，还可添加语音输入\n3.记录你的灵感，再也不怕没有创意了\n4.记事内容支持一键转任务、审批、汇报及公告");
        }

        // Any start type other than "0" or "2" opens the note for reading: focus moves to the send
        // button so the keyboard stays hidden and the content is not editable.
        if (!startType.equals("0") && !startType.equals("2")) {
            sendBtn.requestFocus();
            hideSoftInput();
            freshContentEdit(false);
        }

        if (startType.equals("2")) {
            showSoftInput();
        }


        if (startType.equals("3")) {
            MobclickAgent.onEvent(mappContext, "view_note");
        }

        getShareContent();
        // All three actions go through one local receiver and must be unregistered in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.dingoa.note.send.sucess");
        mFilter.addAction("org.lanvavo.dingoa.note.send.fail");
        mFilter.addAction("org.lanvavo.dingoa.note.save.sucess");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        log_w("onCreate 196");
        freshtipsredpoint();
    }


    private void freshtipsredpoint() {
        // The red dot shows only while the guide has not been seen and its host view is visible.
        if (!PrefsUtil.getBoolean2(mappContext, "guide_yindao_note_opt") && helpRedLayout.getVisibility() == View.VISIBLE) {
            helpRedPointImg.setVisibility(View.VISIBLE);
        } else {
            helpRedPointImg.setVisibility(View.GONE);
        }

        if (!PrefsUtil.getBoolean2(mappContext, "action.tips_meeting_red_ico") && meetingmode.getVisibility() == View.VISIBLE) {
            redMeetingMode.setVisibility(View.VISIBLE);
        } else {
            redMeetingMode.setVisibility(View.GONE);
        }
    }

    private void showTipsGuide() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_note_yd);
        View ok = window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }


    private String noteID, entry;

    private String startType;
    private boolean fromgroupchat;
    private long work_creattime;


    public static void actionStart(Activity context, String entry, String type, String nId) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("entry", entry);
        // The extras are crossed: the "nId" extra carries the type argument and "type" carries
        // nId, while getExras reads "nId" into noteID and "type" into startType.
        intent.putExtra("nId", type);
        intent.putExtra("type", nId);
        context.startActivity(intent);
    }

    static public void actionShareDetailStart(Activity context, String share_content, String type, String shareId) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("share_content", share_content);
        intent.putExtra("nId", type);
        intent.putExtra("type", shareId);
        context.startActivity(intent);
    }

    static public void actionShareDetailStart(Context context, String share_content, String type, String shareId) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("share_content", share_content);
        intent.putExtra("nId", type);
        intent.putExtra("type", shareId);
        context.startActivity(intent);
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingoa.note.send.sucess".equals(action)) {
            log_w("org.lanvavo.dingoa.note.send.sucess ");
            // A zero creation time means this screen never started a note, so broadcasts for other
            // notes are ignored; matching on local_create_time ties each broadcast to this note.
            if (work_creattime != 0) {
                NoteInfo item = intent.getParcelableExtra("sendnote");
                String dealtime = intent.getStringExtra("deal_time");
                if (item != null) {
                    if (item.local_create_time == work_creattime) {
                        onSendSuccess(item, dealtime);
                    }
                }
            }
        } else if ("org.lanvavo.dingoa.note.send.fail".equals(action)) {
            log_w("org.lanvavo.dingoa.note.send.fail");
            if (work_creattime != 0) {
                long local_create = intent.getLongExtra("local_create_time", 0);
                if (local_create == work_creattime) {
                    if (isShareNote) {
                        cancelProgressDialog();
                        ToastUtil.showLongToast(mContext, "网络不太好啊～");
                        isShareNote = false;
                    }
                }
            }
        } else if ("org.lanvavo.dingoa.note.save.sucess".equals(action)) {
            if (work_creattime != 0) {
                NoteInfo item = intent.getParcelableExtra("sendnote");
                String dealtime = intent.getStringExtra("deal_time");
                if (item != null) {
                    if (item.local_create_time == work_creattime) {
                        onSendSuccess(item, dealtime);
                    }
                }
            }

        }
    }

    private void onSendSuccess(NoteInfo item, String dealtime) {

        noteID = String.valueOf(item.getId());
        // A share goes ahead only when the deal time matches the one recorded when the share was
        // requested, so a plain save does not start it. share_time and shareType must be set
        // whenever isShareNote is true.
        if (isShareNote && share_time.equals(dealtime)) {
            if (shareType.equals("dingding"))
                shareDingding(shareObject);
            else
                shareDingding(null);
        }
    }


    private void regClipboardListener() {
        if (cb == null)
            cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cb.addPrimaryClipChangedListener(mClipChangedListener);
    }

    protected void doWhenClipboardChanged() {
        if (cb == null)
            cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cb.hasPrimaryClip()) {
            ClipData data = cb.getPrimaryClip();
            // Only the first clip item is read; a null text becomes the string "null" through
            // String.valueOf.
            ClipData.Item item = data.getItemAt(0);
            String content = removeContentUrl(false, String.valueOf(item.getText()));
            // The clip is rewritten only when removing URLs changed it, because setting the clip
            // fires this listener again; with no change that second pass does nothing.
            if (!content.equals(String.valueOf(item.getText()))) {
                cb.setPrimaryClip(ClipData.newPlainText(null, content));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is not raised while audio plays. The 200 ms delay lets the window take
        // focus before the request.
        if (audioRecordUtil == null || !audioRecordUtil.isPlaying()) {
            if (startType.equals("1") || startType.equalsIgnoreCase("0"))
                tempEdit.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showSoftInput();
                    }
                }, 200);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves on pause unless the pause comes from picking an image or the start type is "4".
        // Because audioRecordUtil must be non-null and idle, nothing is saved before it exists.
        if (!isInserImgClick && !startType.equals("4")) {
            if (audioRecordUtil != null && !audioRecordUtil.isPlaying())
                doPushOrSaveNote();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending brightness changes are cancelled before the original brightness comes back, so a
        // late callback cannot undo the restore.
        handler.removeCallbacks(runnable_bright);
        restore_brightness();
    }

    @Override
    protected void onDestroy() {

        if (cb != null)
            cb.removePrimaryClipChangedListener(mClipChangedListener);
        mClipChangedListener = null;
        // Swallowed because onCreate may have returned early on the login check, leaving
        // broadcastManager null.
        try {
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
        if (audioRecordUtil != null)
            audioRecordUtil.release();
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Each open popup consumes one back press in this order; the span and share menus return
        // early, the rest fall through to return true.
        if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
            mSpanPopupMenu.dimiss();
            return true;
        } else if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dimiss();
        } else if (sharepopmenmnu != null && sharepopmenmnu.isShowing() && !isShareDissmissing) {
            popmenuAnimationDissmiss();
            return true;
        } else if (mPlayWindow != null && mPlayWindow.isShowing()) {
            mPlayWindow.dimiss();
        } else {
            // needFinish guards against a second back press repeating the save. For type "3" (view
            // mode) back is handled by the base class.
            if (!needFinish) {
                needFinish = true;
                if (!startType.equals("3")) {
                    // Content that is unchanged after normalising finishes at once with no save,
                    // but only when isTitleChange() also holds.
                    if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
                        finish();
                        return true;
                    }
                    doWhenBackClick();
                    // The 500 ms delay gives the save started in doWhenBackClick time to run
                    // before the screen closes.
                    delayedToFinish();

                    return true;
                }
            }
            if (startType.equals("3"))
                return false;
        }
        return true;
    }

    private void delayedToFinish() {
        tempEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoteActivity.this.finish();
            }
        }, 500);
    }

    private void checkfinish() {
        if (from_widget && ActivityStack.getTopActivityOf(FirstPageActivity.class) == null) {
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            intent.putExtra("needdelete", needdelete);
            intent.putExtra("noteid", noteID);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // Notes opened from the widget with no home screen in the stack reopen FirstPageActivity
        // so the app does not close to nothing.
        checkfinish();
        super.finish();
    }

    @Override
    protected void findView() {
        messageLayout = (LinearLayout) findViewById(R.id.recordContent);
        leftFinishBtn = (ImageButton) findViewById(R.id.button_title_left);
        sendBtn = findViewById(R.id.donebtn);
        leftFinishBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // Sharing and sending start disabled and are enabled elsewhere.
        findViewById(R.id.share_third).setEnabled(false);
        sendBtn.setEnabled(false);
        topView = findViewById(R.id.topview);
        recode_ani = (ImageView) findViewById(R.id.record_voice);
        ImageButton change_to_softinput = (ImageButton) findViewById(R.id.change_to_softinput);

        ImageButton hide_voice_record = (ImageButton) findViewById(R.id.hide_voice_record);


        recode_ani.setOnClickListener(this);

        change_to_softinput.setOnClickListener(this);
        hide_voice_record.setOnClickListener(this);
        noteDateTx = (TextView) findViewById(R.id.note_update_time);
        timedurationTx = (TextView) findViewById(R.id.time_duration);
        recordLayout = (AudioRecorderView) findViewById(R.id.record_layout);
        actionLayout = (RelativeLayout) findViewById(R.id.action_layout);
        recordTx = (TextView) findViewById(R.id.record_tips);
        recordTx.setText("点击开始录音");
        sendVoiceBtn = (Button) findViewById(R.id.record_ok);
        sendVoiceBtn.setOnClickListener(this);
        deleteVoiceBtn = (ImageButton) findViewById(R.id.del_vocie_btn);
        deleteVoiceBtn.setOnClickListener(this);
        meetingmode = (TextView) findViewById(R.id.meetingmode);
        meetingmode.setOnClickListener(this);
        meetingmode.setVisibility(View.VISIBLE);
        tempText = (SpannableTextView) findViewById(R.id.textView1);
        tempEdit = (RichNoteEdit) findViewById(R.id.editText1);
        tempEdit.addTextChangedListener(editTextChangeWatcher);
        ClickableMovementMethod movementMethod = ClickableMovementMethod.getInstance();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int margin = (int) ((getResources().getDimension(R.dimen.margin_30) + 0.5f));
        int maxWidth = metrics.widthPixels - margin * 2;
        movementMethod.setMax_x(maxWidth, maxWidth - (int) (20 * metrics.density));
        tempEdit.setMovementMethod(movementMethod);
        tempText.setTextIsSelectable(true);
        tempText.setMovementMethod(movementMethod);
        tempText.sethas_setMovementMethod(true);
        setEditHint("记录这一刻的想法");
        allLayout = (ScrollView) findViewById(R.id.scrollViewLayout);
        allLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isEventMove = false;
                        scrollStartTouchX = (int) event.getRawX();
                        scrollStartTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drift of more than 10 px on either axis counts as a scroll, so the
                        // lifting finger is not taken as a tap.
                        if (Math.abs((int) event.getRawX() - scrollStartTouchX) > 10
                                || Math.abs((int) event.getRawY() - scrollStartTouchY) > 10)
                            isEventMove = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isEventMove)
                            doWithScrollViewClick();
                        break;

                    default:
                        break;
                }
                // Returns false so the ScrollView still gets the event and scrolls.
                return false;
            }
        });

        final LinearLayout write_lay = (LinearLayout) findViewById(R.id.write_lay);
        write_lay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                View rootview = write_lay.getRootView();
                int h = rootview.getHeight();
                int hh = write_lay.getHeight();
                // Threshold is a quarter of the root height; on a 1920 px root, the content must
                // be more than 480 px shorter than the root to count as keyboard up.
                int hhh = (int) (0.25f * h);
                int hhhh = h - hh;
                if (hhhh > hhh) {
                    iskeyboardUp = true;
                } else {
                    iskeyboardUp = false;
                }
                // Runs on every layout pass, so onKeyboardUp and onKeyboardDown must be safe to
                // call again and again.
                if (h - hh > hhh) { // more than a quarter of the screen is covered: the keyboard is probably up
                    onKeyboardUp();
                } else {
                    onKeyboardDown();
                }
            }
        });

        helpRedLayout = findViewById(R.id.tips_note_layout);
        helpBtnImg = findViewById(R.id.note_help_btn);
        helpRedPointImg = findViewById(R.id.note_help_red_point);
        redMeetingMode = findViewById(R.id.meetingmodered);
        titleEdit = (EditText) findViewById(R.id.titleedit);
        titleEditLayout = findViewById(R.id.title_layout);
        audioplayerview = (AudioPlayerView) findViewById(R.id.play_layout);

    }




    private void setEditHint(String hint) {
        tempEdit.setHint(hint);
    }

    @Override
    protected void getExras() {
        // Each field keeps its previous value when its extra is missing; startType has no default,
        // and later equals calls assume it was supplied.
        if (mIntent.getStringExtra("nId") != null) {
            noteID = mIntent.getStringExtra("nId");
        }
        if (mIntent.getStringExtra("entry") != null) {
            entry = mIntent.getStringExtra("entry");
        }
        if (mIntent.getStringExtra("type") != null) {
            startType = mIntent.getStringExtra("type");
        }

        fromgroupchat=mIntent.getBooleanExtra("fromgroupchat",false);
        work_creattime=mIntent.getLongExtra("work_creattime",0);
        from_widget=mIntent.getBooleanExtra("from_widget",false);
    }

    // what 0: recording progress, 1: recording finished, 1000: recording failed
    private void handlerProgressMessage(Message message, String voiceFilePath) {
        switch (message.what) {
            case 0:
                if (tempAudioInfo == null) {
                    tempAudioInfo = new AudioInfo(String.valueOf(message.arg1), voiceFilePath);
                }
                tempAudioInfo.setPath(voiceFilePath);
                tempAudioInfo.setDuration(String.valueOf(message.arg1));
                timedurationTx.setText(BaseUtil.getTimeString(message.arg1));
                // The back button is enabled again once the first second has been recorded.
                if (message.arg1 == 1) {
                    leftFinishBtn.setEnabled(true);
                }
                break;
            case 1:
                // The pending temp-save runnable is dropped because the finished recording is
                // inserted here.
                tempEdit.removeCallbacks(tempInsertDBRunnable);
                // A zero-second recording is thrown away and the recorder reset.
                if (message.arg1 == 0) {
                    ToastUtil.showLongToast(mContext, "录音时间太短!");
                    deleVoiceView();
                    initVoiceLayout();
                    break;
                }
                this.voiceFilePath = voiceFilePath;
                voiceLength = String.valueOf(message.arg1);
                insertVoiceToContent(new AudioInfo(voiceLength, voiceFilePath));
                // A back press during recording sets needFinish; the save and close happen only
                // once the audio has been inserted.
                if (needFinish) {
                    doPushOrSaveNote();
                    delayedToFinish();
                }
                break;
            case 1000:
                // Remembered so later recording attempts know permission was refused.
                bnopermission = true;
                animationdrawable.stop();
                recode_ani.setBackgroundResource(R.drawable.recode_idle);
                ToastUtil.showLongToast(mContext, "录音失败，请检查录音权限");
                break;
            default:
                break;
        }
    }

    // Duration in seconds read from the file; falls back to the stored one if the file can't be read
    private String GetAudioDuration(String path, AudioInfo info) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        String duration;
        if (mPlayer != null) {
            int seconds;
            try {
                mPlayer.setDataSource(path);
                mPlayer.prepare();
                // Milliseconds become whole seconds, rounded down; 4999 ms gives "4".
                seconds = mPlayer.getDuration() / 1000;
                // Reset so the same player can take a new data source on the next call.
                mPlayer.reset();
            } catch (IOException e) {
                e.printStackTrace();
                return info.getDuration();
            }
            duration = String.valueOf(seconds);
        } else {
            duration = info.getDuration();
        }
        return duration;
    }


}
