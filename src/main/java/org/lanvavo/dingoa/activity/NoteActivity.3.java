package org.lanvavo.dingoa.activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brirobex.photopicker.activity.PictureSelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.NoteDBClient;
import org.lanvavo.dingoa.entity.AudioInfo;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.NoteAttachmentUtils;
import org.lanvavo.dingoa.view.RichNoteEdit;
import org.lanvavo.dingoa.view.SpannableTextView;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class NoteActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleEdit;

    private View sendBtn;


    private RichNoteEdit tempEdit;

    private SpannableTextView tempText;

    private View helpRedLayout;

    private RelativeLayout actionLayout;
    private TextView recordTx;
    private Button sendVoiceBtn;

    private ImageView recode_ani;
    private ImageButton deleteVoiceBtn;

    private ImageButton leftFinishBtn;

    private NoteInfo tempInfo;

    private String noteContent;

    private String voiceLength;
    private String voiceFilePath;

    private int img_num;
    private String noteID;

    private boolean saveneedDialog;
    private boolean needFinish;
    private int selectionStart;
    private boolean needdelete;
    private String voiceFileWebPath, voiceFileWebPathOrgin, voiceFileWebPathOld;

    private String attachFileName;

    private String attachFileSize;

    private int fileCount;

    private boolean isDetialStart;

    private ShareInfo tempShareInfo;

    private Handler mhandler;
    private long work_creattime;
    private Context mContext;
    private boolean isShareNote;
    private boolean bnopermission;

    private View titleEditLayout;

    private List<AudioInfo> audioFiles;

    private String attachmentFileWebPath;

    private String attachmentFilePath;

    private TextView noteDateTx;

    private String startType, oldContent;

    private String imageRecordPaths;

    private boolean isRecordEnable, isEditEnable;

    private float selectionX, selectionY;

    private ArrayList<UpImages> mUpPics, mUsePics;

    private boolean needAudio;

    private boolean needDialog;


    @Override
    protected void setListener() {

        findViewById(R.id.work_voice).setOnClickListener(this);
        findViewById(R.id.work_pic).setOnClickListener(this);

        tempText.setmSpannableListener(new SpannableTextView.MySpannableListener() {
            @Override
            public void onSpannableClick(CharSequence text) {
                String str = text.toString();
                handlerSpanable(str);
            }
        });

        tempEdit.setmSpannableListener(new RichNoteEdit.MySpannableListener() {
            @Override
            public void onSpannableClick(CharSequence text) {
                disableTempEditSoftInput(); //禁用系统软键盘
                String str = text.toString();
                handlerSpanable(str);
            }
        });

        tempEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // selectionX takes the view-relative Y and selectionY the screen Y. The caret
                // position is recorded before the touch is passed on, because returning false lets
                // the EditText handle the touch normally.
                selectionX = event.getY();
                selectionY = event.getRawY();
                selectionStart = tempEdit.getSelectionStart();
                return false;
            }
        });

        helpRedLayout.setOnClickListener(this);


        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int start, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectChangeModel();
                // needdelete is true only when both the title and the body are empty after this
                // edit.
                needdelete = TextUtils.isEmpty(s.toString()) && tempEdit.getText().toString().isEmpty();
            }
        });
    }


    private void handlerSpanable(String str) {
        // A run of 5 or more digits not starting with 0 (such as 12345) is shown with menu type 1.
        // A dashed number like 010-12345 gets type 2. Any other span text is opened as a web
        // address.
        if (str.matches("[1-9][0-9]{4,}")) { //匹配qq号
            showSpanPopupMenu(str, 1);
        } else if (str.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) { //匹配电话号码
            showSpanPopupMenu(str, 2);
        } else {
            //用默认浏览器打开
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (str.startsWith("http:"))
                intent.setData(Uri.parse(str));
            else
                intent.setData(Uri.parse("http://" + str));
            startActivity(intent);
        }
    }


    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {

            // Request 247 never shows a progress dialog.
            case 247:
                break;
            default:
                // While the screen is finishing, no progress dialog is shown for the request.
                if (needFinish) {

                } else
                    showProgressDialog("");
                break;
        }

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        cancelProgressDialog();
        // The dialog is cancelled and isFinish runs for every request id. The per-case cancels
        // below repeat the first one.
        isFinish();
        switch (request.getId()) {
            case 96:
                cancelProgressDialog();
                break;
            case 9: // image upload
                Log.d("upload", "上传图片成功" + request.getParams().toString());
                cancelProgressDialog();
                break;
            case 247:
                cancelProgressDialog();
                isShareNote = false;
                break;
        }
    }

    protected void turnRecordToPaly() {

        // A duration of "0" counts as a recording that was too short. In that case the idle state
        // is restored, and the toast is shown only when the missing-permission flag is not set.
        if (!voiceLength.equals("0")) {
            recode_ani.setBackgroundResource(R.drawable.recode_new_play);
            recordTx.setText(voiceLength + " ''");
            sendVoiceBtn.setVisibility(View.VISIBLE);
            deleteVoiceBtn.setVisibility(View.VISIBLE);
        } else {
            recode_ani.setBackgroundResource(R.drawable.recode_idle);
            recordTx.setText("点击开始录音");
            if (!bnopermission)
                ToastUtil.showLongToast(mContext, "录音时间太短!");
        }
    }


    /**
     * Formats seconds as minutes'seconds, for example "75" gives "1'15" and "45" gives "45". Empty
     * input gives "". Non-numeric input throws NumberFormatException.
     */
    private String getDuration(String time) {

        String timestr = "";
        if (!isNull(time)) {
            int duration = Integer.parseInt(time);
            if (duration / 60 >= 1) {
                timestr += (duration / 60 + "'");
            }
            timestr += (duration % 60);
        }
        return timestr;
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {

            case 239: // note detail
                NoteInfo tempNoteInfo = (NoteInfo) ((MResult) result).getObjects().get(0);
                viewParseDate(tempNoteInfo);
                // The save button is shown only when the note was posted by someone other than the
                // current user.
                if (!tempNoteInfo.getPostUID().equals(getUser_2().getId())) {
                    showSaveButton();
                }
                break;

            case 9: // image upload
                String keytype = (String) request.getParams().get("keytype");
                UpImages upImages = (UpImages) ((MResult) result).getObjects().get(0);
                // keytype "4" is a voice upload and "9" is an image upload. Other keytypes are
                // ignored.
                if (keytype.equals("4")) {
                    inSertVoiceLayout();
                    initVoiceLayout();
                } else if (keytype.equals("9")) {
                    freshLayoutImage((String) request.getFiles().get("temp_file"), upImages);
                }
                break;

            case 238: // note saved

                // The congratulation dialogs each appear once, until the matching preference flag
                // is set. A share flow shows a link-generating progress dialog instead.
                if (!isShareNote) {
                    if (needDialog && !PrefsUtil.getBoolean2(this, "action.crate_new_note"))
                        showTextDialog("恭喜您！“记事”添加成功啦可以在【工作】页中查看哦！！！", "action.crate_new_note");

                    if (saveneedDialog && !PrefsUtil.getBoolean2(this, "action.save_note"))
                        showTextDialog("恭喜您！“记事”保存成功啦可以在【工作】页中查看哦！！！", "action.save_note");
                } else {

                    showProgressDialog("正在生成链接");
                }

                // After a save, the screen switches to detail mode "3".
                startType = "3";
                leftBackBtn();
                break;
            case 248: // note detail
                NoteInfo tempInfo = (NoteInfo) ((MResult) result).getObjects().get(0);
                viewParseDate(tempInfo);
                if (!tempInfo.getPostUID().equals(getUser_2().getId())) {
                    showSaveButton();
                }
                break;

            case 246:
                if (isShareNote)
                    showProgressDialog("正在生成链接");
                break;
            case 247: // share info
                ShareInfo shareinfo = (ShareInfo) ((MResult) result).getObjects().get(0);
                sentTextShare(tempShareInfo = shareinfo);
                break;
        }
        isFinish();
    }


    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        ToastUtil.showLongToast(getApplication(), result.getMsg());
        isFinish();
        switch (request.getId()) {
            case 238:
                success_dialog("发送失败");
                break;
        }
    }

    private void refreshDate() {

        // startType selects the mode. "1", "0" and "2" are editable modes that show the send and
        // help buttons. "1" also opens the camera, "2" starts voice recording, "3" shows a saved
        // note and "4" shows a shared note.
        if (startType.equals("1")) {

            leftBackBtn();

            initVoiceLayout();

            gotocamera_M();
            showSoftInput();

        } else if (startType.equals("0")) {

            leftBackBtn();

        } else if (startType.equals("2")) { //发语音记事

            leftBackBtn();

            // Request code 101 routes the permission result to insertVoice in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(NoteActivity.this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(NoteActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
            } else {
                // The permission check is repeated through BaseUtil even after the system grant,
                // and the result is kept once it is true.
                if (!isRecordEnable) isRecordEnable = BaseUtil.isHasRecordPermission(NoteActivity.this);
                if (isRecordEnable) {
                    needAudio = true;
                    showRecordVoicePopwindow();
                } else
                    ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
            }
        } else if (startType.equals("3")) {

            leftBackBtn();

            isDetialStart = true;
            tempEdit.setVisibility(View.GONE);
            tempText.setVisibility(View.GONE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // With no id, or with id "-1", the note is looked up locally by creation time, and
            // only when that time is positive.
            if (isNull(noteID) || "-1".equals(noteID)) {
                if (work_creattime > 0) {
                    String userID = getUser_2().getId();
                    viewParseDate(NoteDBClient.get(mappContext, userID).select_bytime(userID, work_creattime));
                }
            } else {
                int id = Integer.parseInt(noteID);
                String userID = getUser_2().getId();
                NoteInfo tempinfo = NoteDBClient.get(mappContext, userID).selectone(id, userID);

                // A note missing from the local database is fetched from the server.
                if (tempinfo == null) {
                    GetNoteDetail(noteID);
                } else {
                    viewParseDate(tempinfo);
                    work_creattime = tempinfo.local_create_time;
                }
            }
        } else if (startType.equals("4")) {
            leftBackBtn();

            isDetialStart = true;
            tempEdit.setVisibility(View.GONE);
            tempText.setVisibility(View.GONE);

            if (!isNull(noteID)) {

                // The share text must be captured before the shared detail request is sent.
                tempShareInfo = new ShareInfo(noteID, mIntent.getStringExtra("share_content"));
                GetShareNoteDetail(noteID);
            }
        }
        sendBtn.setVisibility((startType.equals("1") || startType.equals("0") || startType.equals("2")) ? View.VISIBLE : View.GONE);
        freshShareButton();
        helpRedLayout.setVisibility((startType.equals("1") || startType.equals("0") || startType.equals("2")) ? View.VISIBLE : View.GONE);
        freshtipsredpoint();
    }

    private void leftCloseBtn() {
        leftFinishBtn.setImageResource(R.drawable.close_window);
    }

    private void leftBackBtn() {
        leftFinishBtn.setImageResource(R.drawable.bg_button_arrow);
    }

    private void freshContentEdit(boolean isEnable) {
        sendBtn.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        freshShareButton();
        helpRedLayout.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        freshtipsredpoint();

        tempEdit.setCursorVisible(isEnable);
        titleEdit.setCursorVisible(isEnable);

        actionLayout.setVisibility(View.GONE);
        tempEdit.setallMyClcikSpan();
    }

    private void viewParseDate(NoteInfo tempInfo) {

        freshTopButton();

        this.tempInfo = tempInfo;
        noteID = String.valueOf(tempInfo.getId());
        voiceLength = tempInfo.getDuration();
        voiceFilePath = tempInfo.getAudioPath();
        attachFileName = tempInfo.getFile_name();
        attachFileSize = tempInfo.getFile_size();
        // All backslashes are removed from the stored content before it is parsed.
        noteContent = tempInfo.getContent().replace("\\", "");

        freshImageList(tempInfo.getImageList());

        fillContentView(noteContent);

        // Editing is allowed only for the note's own poster.
        isEditEnable = String.valueOf(tempInfo.getPostUID()).equals(getUser_2().getId());

        showDealTime(tempInfo);

        // Read-only modes take focus away from the editor, hide the keyboard and disable cursors.
        if (startType.equals("3") || startType.equals("4")) {
            sendBtn.requestFocus();
            hideSoftInput();
            freshContentEdit(false);
        }
    }

    private void freshTopButton() {
        if (startType.equals("4")) {
            findViewById(R.id.share_third).setVisibility(View.GONE);
        } else {
            findViewById(R.id.share_third).setVisibility(View.VISIBLE);
        }
    }

    private void fillContentView(String noteContent) {

        // Empty content still fills the title when one exists. oldContent is then left unchanged
        // and no attachments are parsed.
        if (noteContent == null || noteContent.isEmpty()) {
            if (tempInfo != null && !tempInfo.getTitle().isEmpty()) {
                titleEdit.setText(tempInfo.getTitle());
                titleEdit.setEnabled(startType.equals("4") ? false : true);
                titleEditLayout.setVisibility(isNull(tempInfo.getTitle()) ? View.GONE : View.VISIBLE);
                findViewById(R.id.title_line).setVisibility(View.GONE);
            }
            return;
        } else {
            oldContent = noteContent;
        }

        log_d("oldContent==>" + oldContent);


        tempEdit.setText(noteContent);

        titleEdit.setText(tempInfo.getTitle());
        titleEdit.setEnabled(startType.equals("4") ? false : true);
        findViewById(R.id.title_line).setVisibility(View.VISIBLE);
        titleEditLayout.setVisibility(isNull(tempInfo.getTitle()) ? View.GONE : View.VISIBLE);

        if (startType.equals("4")) {
            tempText.setText(noteContent);
        }
        // The reluctant ".*?" makes each match stop at the first "/>", so several img tags on one
        // line are found separately.
        Pattern pattern = Pattern.compile("<img src.*?/>");
        Matcher matcher = pattern.matcher(noteContent);

        while (matcher.find()) {
            fileCount++;
            String imgFields = matcher.group();
            imgFields.replace("'", "");
            String imgUrl = NoteAttachmentUtils.getImagePath(imgFields);
            log_d("imgUrl==>" + imgUrl);
            addImageView(imgUrl, imgFields);
        }

        Pattern audioPattern = Pattern.compile("<audio src.*?</audio>");
        Matcher audioMatcher = audioPattern.matcher(noteContent);
        audioFiles.clear();
        while (audioMatcher.find()) {
            fileCount++;
            String audioPath = audioMatcher.group();
            log_d("audioPath==>" + audioPath);
            final AudioInfo info = new AudioInfo(audioPath);
            info.setStartPosition(audioMatcher.start());
            info.setEndPosition(audioMatcher.end());
            audioFiles.add(info);
            final String path = audioPath;
            // Audio tags take one of three routes. Paths containing "note/" are fetched by
            // recode_down when no duration is known, and go to recode_mulit otherwise. Other
            // "http:" sources have the host prefix stripped before download. Anything else is
            // treated as a local path.
            if (audioPath.indexOf("note/") >= 0) {
                if (isNull(info.getDuration())) {
                    // The src value is stripped from both single-quoted and double-quoted tag
                    // forms. For example, <audio src='note/a.mp3'></audio> becomes note/a.mp3.
                    voiceFileWebPath = audioPath.replace("<audio src='", "").replace("'></audio>", "");
                    voiceFileWebPath = voiceFileWebPath.replace("<audio src=\"", "").replace("\"></audio>", "");
                    recode_down(voiceFileWebPath);
                } else {
                    recode_mulit(info);
                }

            } else {
                if (audioPath.indexOf("http:") >= 0) {
                    voiceFileWebPathOrgin = audioPath;
                    voiceFileWebPath = audioPath.replace("<audio src='", "").replace("'></audio>", "");
                    voiceFileWebPath = voiceFileWebPath.replace("<audio src=\"", "").replace("\"></audio>", "");
                    voiceFileWebPathOld = voiceFileWebPath.replace("http://203.0.113.68/", "").replace("http://203.0.113.66/", "");
                    recode_down(voiceFileWebPathOld);
                } else {
                    if (isNull(info.getPath())) {
                        recode_mulit(info);
                    } else {
                        File file = new File(info.getPath());
                        if (file.exists()) {
                            // The voice layout is inserted 200 ms later rather than inline.
                            // fileCount stays raised until the runnable runs and decrements it.
                            mhandler.postDelayed(new Runnable() {
                                public void run() {
                                    fileCount--;
                                    if (isNull(info.getDuration())) {
                                        inSertVoiceLayout(path);
                                    } else {
                                        info.setDuration(GetAudioDuration(info.getPath(), info));
                                        inSertVoiceLayout(info, info.getFullPath());
                                    }
                                }
                            }, 200);
                        } else {
                            recode_mulit(info);
                            // A missing local file is handed to recode_mulit and the loop moves on
                            // to the next audio tag without posting a layout.
                            continue;
                        }
                    }
                }
            }
        }

        Pattern attachFile = Pattern.compile("<attach src.*?</attach>");
        Matcher attachFileMatcher = attachFile.matcher(noteContent);

        while (attachFileMatcher.find()) {
            fileCount++;
            attachmentFileWebPath = attachFileMatcher.group();
            attachmentFilePath = NoteAttachmentUtils.getFilePath(attachmentFileWebPath);
            attachmentFileWebPath.indexOf("note/");
            attachmentFileWebPath.indexOf("user_file/");
            // The runnable reads the field attachmentFileWebPath when it runs, not when it is
            // posted. With several attach tags, every posted runnable sees the value from the last
            // match.
            mhandler.postDelayed(new Runnable() {
                public void run() {
                    fileCount--;
                    insertAttachmentFlileLayout(attachmentFileWebPath);
                }

            }, 200);
        }


        if (fileCount == 0) {
            cancelProgressDialog();
            tempEdit.setVisibility(startType.equals("4") ? View.GONE : View.VISIBLE);
            tempText.setVisibility(startType.equals("4") ? View.VISIBLE : View.GONE);
        }
    }

    private String getFileName(String audioPath) {

        // Returns the first path segment ending in jpg, png or mp3, with no directory part. When
        // nothing matches, the input is returned unchanged.
        Pattern pattern = Pattern.compile("[^/\\\\]+(jpg|png|mp3)");
        Matcher matcher = pattern.matcher(audioPath);

        while (matcher.find()) {
            audioPath = matcher.group();
            break;
        }
        return audioPath;
    }

    private void freshImageList(String piclists) {
        // An empty image list leaves mUpPics untouched. A list that is not valid JSON also leaves
        // it untouched, since the parse throws before any element is added. Single entries that
        // fail to parse are skipped.
        if (isNull(piclists)) return;
        JSONArray imagelist;
        try {
            mUpPics.clear();
            imagelist = new JSONArray(piclists);
            for (int i = 0; i < imagelist.length(); i++) {
                try {
                    mUpPics.add(new UpImages(imagelist.getJSONObject(i)));
                } catch (WrappedException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are numbered in iteration order as image0, image1 and so on. An empty list yields "{}".
     */
    private void mUpPicsToString() {
        JSONObject mJsonOB = new JSONObject();
        int i = 0;
        for (UpImages upfile : mUsePics) {
            try {
                mJsonOB.put("image" + i, upfile.getJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        }
        imageRecordPaths = mJsonOB.toString();
    }

    private void showDealTime(NoteInfo noteInfo) {
        noteDateTx.setVisibility(View.VISIBLE);
        String timeStr = noteInfo.getDealTime();
        noteDateTx.setText(noteInfo.getDealTime());
        // The last three characters are dropped when the string is longer than three, for example
        // "2020-01-01 10:30:00" becomes "2020-01-01 10:30".
        if (timeStr.length() > 3)
            noteDateTx.setText(timeStr.substring(0, timeStr.length() - 3));
    }

    private void hideSaveButton() {
        findViewById(R.id.save_note).setVisibility(View.GONE);
    }

    private void showSaveButton() {
        findViewById(R.id.save_note).setVisibility(View.VISIBLE);
    }

    private void showPopupMenu() {
        // At most 9 images are allowed in total, so the picker is limited to the remaining slots.
        int maxnum = 9 - img_num;
        if (maxnum <= 0) {
            ToastUtil.showLongToast(mContext, "最多只能添加9张图片");
            return;
        }
        Intent mIntent = new Intent(mappContext, PictureSelActivity.class);
        mIntent.putExtra("maxselnum", maxnum);
        startActivityForResult(mIntent, 100);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    private void gotocamera_M() {
        if (ContextCompat.checkSelfPermission(NoteActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 resumes at gotocamera once the camera permission is granted.
            ActivityCompat.requestPermissions(NoteActivity.this, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            gotocamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // An empty grant array counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotocamera();
            } else {
                ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                insertVoice(tempEdit);
            } else {
                ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void gotoalbum() {
        Intent intent = new Intent(mappContext, ImageSelActivity.class);
        intent.putExtra("maxnum", 4);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

}
