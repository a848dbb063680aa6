package org.lanvavo.dingoa.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileManagerHelper;
import com.umeng.analytics.MobclickAgent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.AudioInfo;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.NoteContentToOffice;
import org.lanvavo.dingoa.view.RichNoteEdit;

import xtom.frame.BaseManager;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class NoteActivity extends BaseActivity implements View.OnClickListener {

    // feilds
    /**
     * 教程提示 图标
     */
    private View helpRedPointImg;
    /**
     * 底部操作栏
     */
    private RelativeLayout actionLayout;
    private AudioRecorderView recordLayout;
    private TextView recordTx;
    private ImageView recode_ani;
    private ImageButton deleteVoiceBtn;
    private Button sendVoiceBtn;
    private ValueAnimator animator_brightness;

    private RichNoteEdit tempEdit;
    private EditText titleEdit;
    /**
     * 附件（文件）集合
     */
    private List<DdFileInfo> attachmentFils;// 附件(文件)集合
    private View sendBtn;

    private String entry;
    /**
     * 进入便签页面的方式
     */
    private String startType;
    private Context mContext;
    private PopupWindow sharepopmenmnu; // 分享列表框
    private boolean isShareDissmissing;


    private String shareType; // 分享的类型
    private boolean isdonebtnclick;// 判断是否点击了完成按钮
    private boolean saveneedDialog;// 当保存的时候是否显示等待对话框
    private boolean needFinish;
    private boolean needDialog;
    private boolean isPause;
    private String oldContent;
    private ShareInfo tempShareInfo;
    private String voiceLength;
    private int selectionStart;
    private String noteContent;// 便签内容
    private ArrayList<UpImages> mUpPics;
    // 语音部分
    private AudioController audioRecordUtil;
    /**
     * 播放器是否开始
     */
    private boolean isPlayerStart;
    private MediaPlayer mPlayer;
    /**
     * 是否是点击插入语音按钮
     */
    private boolean isInserVoiceClick;
    /**
     * 是否点击了按钮 插入图片
     */
    private boolean isInserImgClick;
    private boolean isShareNote; // 判断是否是分享便签
    private AlertDialog dlg;

    private int old_brightness_mode;  //亮度调节模式,SCREEN_BRIGHTNESS_MODE_MANUAL = 0,SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1,MODE_ERROR_UNKNOWN = -2
    private int old_brightness_value;  //亮度值
    private float old_brightness_auto_adj;  //自动调节亮度值

    private boolean isRecordEnable;

    //事件相关函数
    @Override
    public void onClick(View v) {
        // Every click is ignored while the share popup is running its dismiss animation, so a tap
        // can't land on a menu item that is already closing.
        if (isShareDissmissing) {
        } else {
     switch (v.getId()) {
                case R.id.save_note: // 保存note（文本信息）
                    // Saving from this button shows the wait dialog and tags the save with entry
                    // "4".
                    saveneedDialog = true;
                    entry = "4";
                    doWithDoneBtnClick();
                    break;
                case R.id.share_third: // 分享note（文本信息）
                    noteContent = tempEdit.getText().toString();
                    if (!isContentEmpty()) {
                        showshareMenu(v);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("entry", "button");
                        MobclickAgent.onEvent(mContext, "share_note",
                                hashMap);
                    }
                    break;
                case R.id.temp1: // 分享到朋友圈
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    isShareNote = true;
                    // The share target is stored before doPushOrSaveNote runs, so the share can
                    // start once the note has been saved and a link exists.
                    shareType = WechatMoments.NAME;
                    doPushOrSaveNote();
                    showProgressDialog("正在生成链接");
                    HashMap<String, String> hashMap_1 = new HashMap<String, String>();
                    hashMap_1.put("entry", "wechatcircle");
                    MobclickAgent.onEvent(mContext, "share_note", hashMap_1);
                    break;
                case R.id.temp2: // 分享到微信好友
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    isShareNote = true;
                    shareType = Wechat.NAME;
                    doPushOrSaveNote();
                    showProgressDialog("正在生成链接");
                    HashMap<String, String> hashMap_2 = new HashMap<String, String>();
                    hashMap_2.put("entry", "weixin");
                    MobclickAgent.onEvent(mContext, "share_note", hashMap_2);
                    break;
                case R.id.temp3: // 分享到QQ好友
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    isShareNote = true;
                    shareType = QQ.NAME;
                    doPushOrSaveNote();
                    showProgressDialog("正在生成链接");
                    HashMap<String, String> hashMap_3 = new HashMap<String, String>();
                    hashMap_3.put("entry", "qq");
                    MobclickAgent.onEvent(mContext, "share_note", hashMap_3);
                    break;
                case R.id.temp4: // 分享给选中的好友
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    // Sharing to an in-app member picks one person first, and the result comes
                    // back with request code 3.
                    shareType = "dingding";
                    selonemember();
                    HashMap<String, String> hashMap_4 = new HashMap<String, String>();
                    hashMap_4.put("entry", "dfriend");
                    MobclickAgent.onEvent(mContext, "share_note", hashMap_4);
                    break;
                case R.id.donebtn: // 点击发送按钮
                    needDialog = true;
                    isdonebtnclick = true;
                    doPushOrSaveNote();
                    break;
                case R.id.button_title_left: // 点击返回按钮时候自动保存
                    needFinish = true;
                    // Playback state is read before doWhenBackClick runs, because that call may
                    // change it. While audio is playing, this handler does not finish the
                    // activity.
                    boolean inMovement = audioRecordUtil != null && audioRecordUtil.isPlaying(); // 是否在播放状态
                    doWhenBackClick();
                    if (!inMovement) {
                        // Notes are compared by their real content, not the raw text. If the
                        // content is unchanged and the title changed, the activity finishes at
                        // once; every other case goes through delayedToFinish.
                        if (getRealContent(oldContent).equals(getRealContent(noteContent))) {
                            if (isTitleChange()) {
                                finish();
                            } else {
                                delayedToFinish();
                            }
                        } else {
                            delayedToFinish();
                        }
                    }
                    break;
                case R.id.helpimg: // 打开新手教程
                    Intent intent_02 = new Intent(mappContext, ShouceActivity.class);
                    intent_02.putExtra("type", 10);
                    startActivity(intent_02);
                    break;
                case R.id.tips_note_layout:
                    doWhenTipsHelpBtnClick();
                    break;
                case R.id.bx_addFile: // 添加附件
                    // Only one attachment is allowed. The size limit passed below is 20971520
                    // bytes, which is 20 × 1024 × 1024 (20 MB).
                    if (!attachmentFils.isEmpty()) {
                        ToastUtil.showLongToast(mContext, "只能添加一个文件!");
                    } else {
                        dowhenInsertFileclick();
                        FileManagerHelper.openFileManager(NoteActivity.this,
                                4, getUser_2().getId(),
                                20971520L, // 20M
                                1);
                    }
                    break;
                case R.id.totask: // 转为任务
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    // Spaces and newlines are stripped first, so a note made only of whitespace
                    // counts as empty and is not converted.
                    String str_task = noteContent.replace(" ", "");
                    str_task = str_task.replace("\n", "").trim();
                    if (TextUtils.isEmpty(str_task)) {
                        Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        turnToTask();
                    }
                    break;
                case R.id.toapprove: // 转为审批
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    String str_approve = noteContent.replace(" ", "");
                    str_approve = str_approve.replace("\n", "").trim();
                    if (TextUtils.isEmpty(str_approve)) {
                        Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        NoteContentToOffice.turnToApprove(this, getOfficeContent(),
                                getUser_2());
                    }
                    break;
                case R.id.toreport: // 转为汇报
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    String str_report = noteContent.replace(" ", "");
                    str_report = str_report.replace("\n", "").trim();
                    if (TextUtils.isEmpty(str_report)) {
                        Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        NoteContentToOffice.turnToReport(this, getOfficeContent(),
                                getUser_2());
                    }
                    break;
                case R.id.togonggao: // 转为公告
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    String str_gonggao = noteContent.replace(" ", "");
                    str_gonggao = str_gonggao.replace("\n", "").trim();
                    if (TextUtils.isEmpty(str_gonggao)) {
                        Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // Announcements take the refreshed note text with an empty second
                        // argument, unlike task, approval and report, which use
                        // getOfficeContent().
                        NoteContentToOffice.turnToGonggao(this,
                                refreshNoteContent(false), "", getUser_2());
                    }
                    break;
                case R.id.change_to_softinput:
                    // 点击切换键盘
                    initVoiceLayout();
                    break;
                case R.id.hide_voice_record:
                    // 点击切换键盘
                    initVoiceLayout();
                    break;
                case R.id.del_vocie_btn: // 删除录音文件
                    deleVoiceView();
                    break;
                case R.id.work_pic: // 插入图片
                    insertPic(v);
                    break;
                case R.id.work_voice: // 录音
					// Without the runtime permission, the request is made with code 101 and the
					// click ends there. The user has to tap again after granting it.
					if (ContextCompat.checkSelfPermission(
							this, Manifest.permission.RECORD_AUDIO)
							!= PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(
								this, new String[] {Manifest.permission.RECORD_AUDIO}, 101);
						break;
					}
					// Once true, isRecordEnable is kept, so BaseUtil.isHasRecordPermission only
					// runs again while recording is still marked as not possible.
					if(!isRecordEnable){
						isRecordEnable = BaseUtil.isHasRecordPermission(this);
					}
					if(isRecordEnable){
						insertVoice(v);
					}else {
						ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
					}

                    break;
                default:
                    break;
              }
        }
    }

    /**
     * 把录音插入便签内容并关闭录音布局
     */
    private void insertVoiceToContent(AudioInfo audioInfo) {
        // The recorder view is reset before the voice is inserted, and the action bar is restored
        // last, so the record panel closes in its idle state.
        deleVoiceView();
        inSertVoiceLayout(audioInfo, "");
        initVoiceLayout();
    }

    private void dowhenInsertFileclick() {
        isInserImgClick = true;
        // The cursor position is saved before the soft keyboard hides, so the inserted file, image
        // or voice goes where the cursor was.
        selectionStart = tempEdit.getSelectionStart();
        hideSoftInput();
    }

     /**
     * 设置屏幕亮度
     */
    private void set_brightness() {
        ContentResolver resolver = getContentResolver();
        try {
            log_w("mlp, old_brightness_value ="+old_brightness_value);
            //先获取用户手机屏幕调节模式
            old_brightness_mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            log_w("mlp, old_brightness_mode ="+old_brightness_mode);
            // In automatic mode only this window's brightness is overridden. In manual or other
            // modes the system-wide SCREEN_BRIGHTNESS setting is changed, and 125 is used when no
            // current value is stored.
            if(old_brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){//自动调节亮度模式
                old_brightness_auto_adj = Settings.System.getFloat(resolver, "screen_auto_brightness_adj");
                //将窗口亮度调低
                start_brightness_animator_adj();
            } else {//手动调节模式或者其他未知模式
                //先获取屏幕当前亮度值
                old_brightness_value = Settings.System.getInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS, 125);
                // 使用一个动画过程渐渐将亮度值调节自使用APP需要的亮度值
                start_brightness_animator_int();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void restore_brightness() {
        // A running fade is cancelled first; otherwise its next update would overwrite the
        // restored system value.
        if(animator_brightness != null && animator_brightness.isRunning()){
            animator_brightness.cancel();
        }
        // -2 means there is nothing to restore. It is set again after restoring, so a second call
        // does nothing.
        if(old_brightness_mode != -2){//不是未知错误
            ContentResolver resolver = getContentResolver();
            if(old_brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {//自动调节亮度模式
                //恢复系统默认亮度
                Window localWindow = getWindow();
                WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
                // A value of -1 drops the window override and returns to the user's system
                // brightness.
                localLayoutParams.screenBrightness = -1.0f;
                localWindow.setAttributes(localLayoutParams);
            } else {//手动调节模式或者其他未知模式
                //回复之前的屏幕亮度值
                Settings.System.putInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS, old_brightness_value);
            }
            old_brightness_mode = -2;
        }
    }

    private void start_brightness_animator_int() {
        // The system brightness fades linearly from its current value to 0 over 2000 ms. For
        // example, starting at 200, it is about 100 after 1000 ms.
        animator_brightness = ValueAnimator.ofInt(old_brightness_value, 0);
        animator_brightness.setDuration(2000);
        animator_brightness.setRepeatCount(0);/*0不循环*/
        animator_brightness.setInterpolator(new LinearInterpolator());
        animator_brightness.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer h = (Integer) animation.getAnimatedValue();
                log_w("mlp, set  SCREEN_BRIGHTNESS h="+h);
                // Each animation frame writes the system setting directly, so the change affects
                // the whole device, not only this window.
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, h);//0~255
            }
        });
        animator_brightness.start();
    }

    private void start_brightness_animator_adj() {
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // 0.05 is 5% of full window brightness. The stored auto-adjust value is not changed here.
        localLayoutParams.screenBrightness = 0.05f;//0.0~1.0
        localWindow.setAttributes(localLayoutParams);
    }

    /**
     * 处理新手引导按钮点击事件
     */
    private void doWhenTipsHelpBtnClick() {
        // The guide is marked as seen in preferences, so the red tips dot stays hidden from now
        // on.
        PrefsUtil.putBoolean2(mappContext, "guide_yindao_note_opt", true);
        helpRedPointImg.setVisibility(View.GONE);
        showTipsGuide();
    }

    private void deleVoiceView() {
        if(mPlayer!=null&&mPlayer.isPlaying()){
        }
        recode_ani.setBackgroundResource(R.drawable.recode_idle);
        recordTx.setText("点击开始录音");
        sendVoiceBtn.setVisibility(View.INVISIBLE);
        deleteVoiceBtn.setVisibility(View.GONE);
    }

    private void insertVoice(View view) {
        selectionStart = tempEdit.getSelectionStart();
        isInserVoiceClick = true;// 是否点击了插入语音按钮
        showRecordVoicePopwindow();// 弹出录音view
    }

    private void BtnClickOfRecordVoice_M(View view) {
		if (ContextCompat.checkSelfPermission(
				this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					this, new String[] {Manifest.permission.RECORD_AUDIO}, 101);
		}
    }

    /**
     * 插入录音
     *
     */
    private void inSertVoiceLayout() {
        Bitmap voiceBitmap = createVoiceDrawble(NoteActivity.this, voiceLength);
        if (voiceBitmap != null) {
            insertIntoEditText(getBitmapMime(voiceBitmap, ""));
        }
    }

    /**
     * 还原录音内容
     */
    private void inSertVoiceLayout(AudioInfo audioInfo, String id) {
        Bitmap voiceBitmap = createVoiceDrawble(NoteActivity.this, audioInfo.getDuration());
        if (voiceBitmap != null) {
            SpannableString spanString = getAudioBitmapMutil(voiceBitmap, "", audioInfo);
            insertIntoEditText(spanString, id);
            // When startType is "4", the voice span is also put into the text view, so both views
            // show it.
            if (startType.equals("4")) {
                insertIntoTextView(spanString, id);
            }
        }
    }

    private void inSertVoiceLayout(String id) {
        Bitmap voiceBitmap = createVoiceDrawble(NoteActivity.this, voiceLength, false);
        if (voiceBitmap != null) {
            SpannableString bitmapMime = getBitmapMime(voiceBitmap, "");
            insertIntoEditText(bitmapMime, id);
            if (startType.equals("4")) {
                insertIntoTextView(bitmapMime, id);
            }
        }
    }

    private Bitmap createVoiceDrawble(Context context, String duration) {
        return createVoiceDrawble(context, duration, true);
    }
    private Bitmap createVoiceDrawble(Context context, String duration, boolean isPlay){
        View view = LayoutInflater.from(context).inflate(R.layout.message_inner_voice_player, null);
        view.setLayoutParams(tempEdit.getLayoutParams());
        // The duration must be a decimal integer string. Anything else makes parseInt throw
        // NumberFormatException.
        int voice_time = Integer.parseInt(duration);
        ((TextView) view.findViewById(R.id.audio_duration)).setText(BaseUtil.getTimeString(voice_time));
        //每次刷新都修改是否在播放
        ImageView audioView = (ImageView) view.findViewById(R.id.ico_audio);
        // While the player is started, the play icon is hidden. While media is playing and isPlay
        // is set, it is switched to stop and hidden. Otherwise it shows play, unless the activity
        // is paused.
        if(isPlayerStart){
            //都隐藏
            audioView.setVisibility(View.GONE);
        } else if(audioRecordUtil!=null&&audioRecordUtil.isMediaPlaying()&&isPlay){
            audioView.setImageResource(R.drawable.audio_stop_icon);
            audioView.setVisibility(View.GONE);
        } else {
            audioView.setImageResource(R.drawable.audio_play_icon);
            audioView.setVisibility(isPause?View.GONE:View.VISIBLE);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Both parts are rounded separately. At density 2, 52.5dp gives 105 px and 20dp gives 40
        // px, so the voice bar is 145 px tall.
        int padding = (int) (52.5 * dm.density+0.5)+(int)(20 * dm.density+0.5f);
        int margin = (int)(context.getResources().getDimension(R.dimen.margin_30) + 0.5f);
        // The bar spans the screen width minus margin_30 on each side.
        int width = dm.widthPixels  - margin * 2;
        int height = padding;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if(bitmap !=null){
            // The drawing cache is copied before it is destroyed, because destroying the cache
            // releases the cached bitmap. The method returns null when no cache could be built.
            bitmap=bitmap.copy(Bitmap.Config.ARGB_8888, false);
            view.destroyDrawingCache();
        }else{
            view.destroyDrawingCache();
        }
        return bitmap;

    }

    private Bitmap createImgDrawble(View file_View, String imgUrl) {

        boolean canDo = false;
        UpImages upImages = null;
        // An uploaded image matches when the file name of imgUrl equals the file name of either
        // its small or its big URL. The first match wins.
        for (int i = 0; i < mUpPics.size(); i++) {
            String url = mUpPics.get(i).getimgurl();
            url = getFileName(url);
            String urlBig = mUpPics.get(i).getimgurlbig();
            urlBig = getFileName(urlBig);
            String imgName = getFileName(imgUrl);
            if (imgName.equals(url) || imgName.equals(urlBig)) {
                upImages = mUpPics.get(i);
                break;
            }
        }
        if (upImages == null)
            canDo = false;
        else
            canDo = true;
        Bitmap bitmap = null;
        if (canDo) {
            // Width and height are stored as strings and must parse as integers.
            int width = Integer.parseInt(upImages.getwidth());
            int height = Integer.parseInt(upImages.getheight());
            int ab = tempEdit.getWidth();
            // The image is scaled to the edit box width while keeping its aspect ratio. For
            // example, 800×600 in a 400 px wide box gives 300 px of height. A width of 0 would
            // throw ArithmeticException.
            int heightreal = (height * ab) / width;
            int heightSpec = View.MeasureSpec.makeMeasureSpec(heightreal,
                    View.MeasureSpec.EXACTLY);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(tempEdit.getWidth(),
                    View.MeasureSpec.EXACTLY);
            file_View.measure(widthSpec, heightSpec);
            file_View.layout(0, 0, file_View.getMeasuredWidth(),
                    file_View.getMeasuredHeight());
            file_View.buildDrawingCache();
            Bitmap bitmaps = file_View.getDrawingCache();
            if (bitmaps != null) {
                // The copy is mutable and uses ARGB_4444, which takes half the memory of ARGB_8888
                // per pixel.
                bitmap = bitmaps.copy(Bitmap.Config.ARGB_4444, true);
                file_View.destroyDrawingCache();
            } else {
                file_View.destroyDrawingCache();
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    // 选择人员名单
    private void selonemember() {
        Intent intent_02 = new Intent(mContext, SelOneActivity.class);
        startActivityForResult(intent_02, 3);
    }
    /**
     * 关闭录音布局
     */
    private void initVoiceLayout() {
        actionLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
    }
    /**
     * 插入图片
     *
     * @param v
     */
    public void insertPic(View v) {
        dowhenInsertFileclick();
        showPopupMenu();
    }
    protected void tipsdialog(Spannable message,final BaseManager shareInfo) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.dialog_my4);
        window.setWindowAnimations(R.style.dialog_style_top);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText(message);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // A null shareInfo means the dialog confirmed a conversion to a task. Conversion
                // is refused only when both the body and the title are empty.
                if(shareInfo==null){//转为任务
                    String content = refreshNoteContent(false);
                    if (TextUtils.isEmpty(content)
                            && TextUtils.isEmpty(titleEdit.getText()
                            .toString())) {
                        ToastUtil.showLongToast(mContext, "内容中没有文字");
                        return;
                    }
                    turnToTask();
                }else {//分享
                    isShareNote=true;
                    showProgressDialog("正在生成链接");
                    // For startType "4", the existing share info is sent directly instead of
                    // saving the note again.
                    if (startType.equals("4")) {
                        sentTextShare(tempShareInfo);
                    } else {
                        doPushOrSaveNote();
                    }
                }

            }
        });
    }
    protected void turnToTask() {
        NoteContentToOffice.turnToTask(this, getOfficeContent(), getUser_2());
    }

    /**
     * 校验分享和发送按钮变灰
     */

    private void selectChangeModel() {
        // Share and send are disabled only when both the body and the title are blank after
        // trimming.
        if (tempEdit.getText().toString().trim().isEmpty()
                && titleEdit.getText().toString().trim().isEmpty()) {
            findViewById(R.id.share_third).setEnabled(false);
            sendBtn.setEnabled(false);
        } else {
            findViewById(R.id.share_third).setEnabled(true);
            sendBtn.setEnabled(true);

        }
    }

    /**
     * 关闭录音的时候
     *
     */
    private void closeMediaLayout() {
        // If playback is still running, the animation image is switched to its play state before
        // recording stops. IOException from stopping is only logged.
        if (mPlayer != null && mPlayer.isPlaying()) {
            recode_ani.setBackgroundResource(R.drawable.recode_new_play);
        }
        try {
            stop_record();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
   }
