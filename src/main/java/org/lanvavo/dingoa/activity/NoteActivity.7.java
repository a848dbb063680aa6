package org.lanvavo.dingoa.activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.filemanager.DdFileInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.DingBackgroundNetter;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.NoteDBClient;
import org.lanvavo.dingoa.entity.AudioInfo;
import org.lanvavo.dingoa.entity.NewWorkParam;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.NoteAttachmentUtils;
import org.lanvavo.dingoa.view.RichNoteEdit;
import org.lanvavo.dingoa.view.SpannableTextView;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

public class NoteActivity extends BaseActivity implements View.OnClickListener {

	/** 进入便签的来源，如 1 拍照、2 录音、4 会话 */
	private String startType;
	/** 是否来自工作群会话 */
	private boolean fromgroupchat;
	/** 便签ID */
	private String noteID;
	/** 分享时记录的时间 */
	private String share_time;
	/** 唯一标识,创建时间 */
	private long work_creattime;
	private EditText titleEdit;
	private View titleEditLayout;
	private TextView noteDateTx;
	private RichNoteEdit tempEdit;
	private SpannableTextView tempText;
	private ScrollView allLayout;
	private Context mContext;
	private AudioRecorderView recordLayout;
	private RelativeLayout actionLayout;
	private View helpRedLayout;
	private View sendBtn;
	private NoteInfo tempInfo;
	private List<AudioInfo> audioFiles;
	private List<DdFileInfo> attachmentFils;
	// 正文中正在使用的已上传图片
	private ArrayList<UpImages> mUsePics;
	private ArrayList<UpImages> mUpPics;
	private Handler handler;
	/** 是否为分享的便签 */
	private boolean isShareNote;
	/** 正文摘要 */
	private String summery;
	private String mimgattachment_url;
	private int img_num;//图片数量
	private String mlocal_imgs;//图片路径，以 "a12b@" 分隔
	private int type;
	private String attachFileName;
	private boolean needAudio;

	// 附件文件路径
	private String attachmentFilePath;

	private boolean isdonebtnclick;

	private AudioController audioRecordUtil;
	// 是否点击了插入语音
	private boolean isInserVoiceClick;
	// 外部分享进来的音频路径
	private String voiceFilePath;
	private String voiceLength;
	private boolean isVoiceInput;
	private boolean isInserImgClick;
	// 软键盘是否弹起
	private boolean isInput;
	// 当前正文内容
	private String noteContent;
	private float selectionY;

	private Runnable tempInsertDBRunnable;

	/**
	 * 修改控件布局
	 */
	private void onKeyboardUp() {
		// 键盘弹起状态
		if (!isInput) {
			Log.d("tag","键盘弹出状态");
			isInput = true;
			isdonebtnclick = false;
			findViewById(R.id.title_line).setVisibility(View.VISIBLE);
			titleEditLayout.setVisibility(View.VISIBLE);
			tempEdit.setVisibility(View.VISIBLE);
			// Types 0 to 3 show the editing tools when the keyboard opens; any other type, such as
			// "4", hides the keyboard right away.
			if(startType.equals("1") || startType.equals("0")|| startType.equals("2") || startType.equals("3")){
				if (startType.equals("3")) {
					leftBackBtn();
				}
				if (needAudio) {
					needAudio = false;
					Selection.setSelection(tempEdit.getText(), 0);
				}
				// Both branches show the action bar, so the recorder's visibility does not change
				// the result.
				if (View.VISIBLE == recordLayout.getVisibility()) {
					actionLayout.setVisibility(View.VISIBLE);
				} else {
					actionLayout.setVisibility(View.VISIBLE);
				}
				tempEdit.clearallMyClcikSpan();
				sendBtn.setVisibility(View.VISIBLE);
				helpRedLayout.setVisibility(View.VISIBLE);
				freshShareButton();
			} else {
				hideSoftInput();
			}
			noteDateTx.setVisibility(View.GONE);
			tempEdit.setCursorVisible(true);
			titleEdit.setCursorVisible(true);
			// The scroll waits 500 ms so the keyboard has finished resizing the layout before the
			// action bar position is read; it scrolls only when the cursor is below the bar.
			allLayout.postDelayed(new Runnable(){
				public void run() {
					LinearLayout allLayout2=(LinearLayout)findViewById(R.id.write_lay);
					int[] location2=new int[2];
					location2[0]=0;
					location2[1]=0;

					actionLayout.getLocationOnScreen(location2);
					// 光标位置与操作栏的距离
					int lenght=(int) selectionY
							- location2[1];

					int scrollY=allLayout.getScrollY();

					if (lenght>=0) {
						allLayout.scrollBy(0, lenght);
					}
				}
			}, 500);

		}

		freshtipsredpoint();

	}

	/**
	 * 修改控件布局
	 */
	private void onKeyboardDown() {
		// The isInput guard makes repeated keyboard-down events a no-op.
		if(isInput){
			isInput = false;
			Log.d("tag", "键盘收起状态"+isInserImgClick);
			titleEditLayout.setVisibility(isNull(titleEdit.getText().toString()) ? View.GONE : View.VISIBLE);
			if (startType.equals("3") || startType.equals("4") || startType.equals("0") || startType.equals("2")) {
				if (isInserVoiceClick) {
					leftBackBtn();
					isInserVoiceClick =false;
				} else if(!isInserImgClick){
					if(startType.equals("3")){
						// 完成按钮点击是不执行返回
						if (isdonebtnclick) {
							isdonebtnclick = false;
						} else if (isNull(noteContent.trim()) && isNull(titleEdit.getText().toString())) {

						} else {
							leftBackBtn();
							if(isNull(noteContent.trim())){
								tempEdit.setVisibility(View.GONE);
								findViewById(R.id.title_line).setVisibility(View.GONE);
							}
						}
					} else if(startType.equals("0")){
						if (isdonebtnclick) {
							isdonebtnclick = false;
						}else if (isNull(noteContent.trim())) {

						} else {
							leftBackBtn();
						}
					} else {
						leftBackBtn();
						freshContentEdit(false);
						noteDateTx.setVisibility(View.VISIBLE);
					}
				}
			} 
			// 没有正文时显示标题栏
			if(isNull(noteContent.trim())){
				titleEditLayout.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	// 解析当前正文内容，更新图片、语音、附件及摘要等信息
	private void refreshNoteContent() {
		noteContent = tempEdit.getText().toString();
		mUsePics.clear();
		type = 0;
		summery = "";
		mimgattachment_url = "";
		mlocal_imgs = "";
		img_num = 0;
		Pattern pattern = Pattern.compile("<img src.*?/>");
		Matcher matcher = pattern.matcher(noteContent);
		int i = 0;
		while (matcher.find()) {
			String path = matcher.group().replace("<img src=", "").replace("/>", "");
			String path2 = path.replace("'","");
			// Only the first image in the body becomes mimgattachment_url, which addNote uses as
			// the thumbnail when repeat_custom_name is 1.
			if (i == 0) {
				mimgattachment_url = path2;
			}
			if( path2.startsWith("file")){
				mlocal_imgs = mlocal_imgs + path2.substring(7) + "a12b@";
			}else if (path2.startsWith("note")){
				mlocal_imgs = mlocal_imgs + path2 + "a12b@";
			}else if (path2.startsWith("http")){
				mlocal_imgs = mlocal_imgs + path2 + "a12b@";
			}
			// 找出正文中仍在使用的已上传图片
			for (int j = 0; j < mUpPics.size(); j++) {
				String str = getFileName(mUpPics.get(j).getimgurl());
				String strbig = getFileName(mUpPics.get(j).getimgurlbig());
				String path3 = getFileName(path2);
				if (path3.equals(str) || path3.equals(strbig)) {
					mUsePics.add(mUpPics.get(j));
					break;
				}
			}
			i ++;
			img_num = img_num + 1;
		}
		// Removes the trailing five-character separator, so "a@b@" style joins become e.g.
		// "/x/1.jpga12b@/x/2.jpg" with no separator at the end; an empty string stays empty.
		if (mlocal_imgs.endsWith("a12b@")) {
			int lenght = mlocal_imgs.length();
			mlocal_imgs = mlocal_imgs.substring(0,lenght - 5);
		}
		pattern = Pattern.compile("<audio src.*?</audio>");
		matcher = pattern.matcher(noteContent);
		// 清空音频
		audioFiles.clear();
		// 正文中是否含有语音
		isVoiceInput = false;
		while (matcher.find()) {
			isVoiceInput = true;
			String audioString = matcher.group();
			AudioInfo audioInfo = new AudioInfo(audioString);
			audioFiles.add(audioInfo);
		}
		pattern = Pattern.compile("<attach src.*?</attach>");
		matcher = pattern.matcher(noteContent);
		// 清空附件
		attachmentFils.clear();
		while (matcher.find()) {
			String attachmentString = matcher.group();
			// The returned path is discarded and each entry is an empty DdFileInfo, so
			// attachmentFils carries only the count of attach tags.
			NoteAttachmentUtils.getFilePath(attachmentString);
			DdFileInfo ddFileInfo = new DdFileInfo();
			attachmentFils.add(ddFileInfo);
		}
		// Type priority is image (1), then audio (2), then attachment (3); 0 means plain text. The
		// attachment check uses attachFileName, not the attach tags found above.
		if (img_num > 0) { // 按图片、语音、附件的顺序确定便签类型
			type = 1;
		} else if (audioFiles != null && !audioFiles.isEmpty()){
			type = 2;
		} else if (attachFileName != null && !attachFileName.isEmpty()) {
			type = 3;
		}
		// 摘要，取正文中换行后的第一行
		String textString = refreshNoteContent(false);
		pattern = Pattern.compile("\n.*");
		matcher = pattern.matcher(textString);
		if (matcher.find()) {
			summery = getSummery(matcher.group());
		}
		mUpPicsToString();
	}

	/**
	 * Removes newlines and truncates to at most 50 characters; shorter text is returned unchanged.
	 */
	private String getSummery(String content) {
		String contentString = content.replace("\n", "");
		if(contentString.length() > 50){
			contentString = contentString.substring(0, 50);
		}
		return contentString;
	}

	/**
	 * Saves a new note locally and queues it for sending. Returns early with nothing saved when
	 * the user id is empty or parses to 0; a non-numeric id throws NumberFormatException.
	 */
	private void addNote(
			final String workgroup_id, 
			final int repeat_custom_name, 
			String second_line, 
			String content, 
			final String voicepath,  
			final String repeat_name, 
			final ArrayList<UpImages> _Picaddies, 
			final boolean removeLastIndex) {

		// Cancels any pending delayed temp-note write so it cannot run after this save and
		// overwrite the record.
		tempEdit.removeCallbacks(tempInsertDBRunnable);

		// 用来判断是否需要删除 空文本
		boolean isPlaying = audioRecordUtil != null && audioRecordUtil.isPlaying();
		if (isNull(tempEdit.getText().toString()) && !isPlaying) {
			findViewById(R.id.title_line).setVisibility(View.GONE);
			tempEdit.setVisibility(View.INVISIBLE);
		}
		final User user = getUser_2();
		String uid = "";
		String name = "";
		uid = user.getId();
		name = user.getNickname();
		int myuid = 0;
		if (!isNull(uid)) {
			myuid = Integer.parseInt(uid);
		}
		if (myuid == 0) {
			return;
		}
		/////数据库表中插入一个单独的NewWorkParam数据信息
		List<NewWorkParam> lists;
		// Earlier category-8 rows with the same local_create_time are deleted first, so each note
		// keeps a single pending send record.
		lists = LitePal.where("local_create_time = ?",String.valueOf(work_creattime)).find(NewWorkParam.class);
		if (lists != null && lists.size() > 0) {
			for (NewWorkParam newWorkParam : lists) {
				if (newWorkParam.getCategory() == 8) {
					newWorkParam.delete();
				}
			}
		}

		NewWorkParam newWorkParam = new NewWorkParam();
		newWorkParam.setMyuid(myuid);
		newWorkParam.setCategory(8);
		newWorkParam.setEntry(workgroup_id);
		newWorkParam.setContent(content);
		newWorkParam.setTitle(titleEdit.getText().toString());
		newWorkParam.setSecond_line(second_line);
		newWorkParam.setRepeat_name(repeat_name);
		newWorkParam.setRepeat_custom_name(repeat_custom_name + "");
		if (!isNull(mlocal_imgs)) {
			newWorkParam.setImages(mlocal_imgs);
		}
		if(!isNull(voicepath)){
			newWorkParam.setVoicepath(voicepath);
		}
		String mSmallImg = "";
		// The thumbnail source depends on the note type: 2 uses the voice file, 1 the first image,
		// 3 the attachment path.
		if (repeat_custom_name == 2) {
			mSmallImg = "file://" + voicepath;
		} else if (repeat_custom_name == 1) {
			mSmallImg = mimgattachment_url;
		} else if (repeat_custom_name == 3) {
			mSmallImg = attachmentFilePath;
		}

		// 附件信息优先取临时便签中的
		if (tempInfo != null) {
			newWorkParam.setFile_name(tempInfo.getFile_name());
			// A non-numeric file size string throws NumberFormatException here.
			if (tempInfo.getFile_size() != null) {
				newWorkParam.setFile_size(Integer.parseInt(tempInfo.getFile_size()));
			}
			newWorkParam.setFile_path(tempInfo.getFile_url());
		} else if (!isNull(attachmentFilePath)) {
			File file = new File(attachmentFilePath);
			if (file.exists()) {
				newWorkParam.setFile_name(file.getName());
				newWorkParam.setFile_size(file.length());
				newWorkParam.setFile_path(attachmentFilePath);
			}
		}
		newWorkParam.setStart_time(repeat_name);
		String now_time_Long = String.valueOf(System.currentTimeMillis());
		if (isShareNote) {
			share_time = now_time_Long;
		}
		newWorkParam.setEnd_time(now_time_Long);
		// 停止录音时标记为 2，否则为 0
		if (removeLastIndex) {
			newWorkParam.setStopped(2);
		} else{
			newWorkParam.setStopped(0);
		}
		NoteDBClient noteDBClient=NoteDBClient.get(mappContext, getUser_2().getId());
		String now_time = "";
		NoteInfo noteInfo;
		// A creation time of 0 means the note has never been stored: one is assigned now and the
		// row inserted; otherwise the existing row is updated, keyed by that time. work_creattime
		// is also the key used for the NewWorkParam lookup above.
		if (work_creattime==0) {
			work_creattime = System.currentTimeMillis();
			now_time = BaseUtil.TransLongTimeAndDate(work_creattime);
			noteInfo = new NoteInfo(-1, uid, 0, img_num,
					content, voicepath, repeat_name, name, now_time,
					mlocal_imgs, "0", repeat_custom_name,
					second_line, mSmallImg, work_creattime,"sending", newWorkParam.getFile_name(),"" + newWorkParam.getFile_size(),
					newWorkParam.getFile_path(), newWorkParam.getTitle());
			noteDBClient.insert(noteInfo,getUser_2().getId());

		} else{
			now_time = BaseUtil.getnowdaytimestr();
			noteInfo = new NoteInfo(-1, uid, 0, img_num,
					content, voicepath, repeat_name, name, now_time,
					mlocal_imgs, "0", repeat_custom_name,
					second_line, mSmallImg, work_creattime,"sending", newWorkParam.getFile_name(),"" + newWorkParam.getFile_size(),
					newWorkParam.getFile_path(), newWorkParam.getTitle());
			noteDBClient.update_bytime(noteInfo, getUser_2().getId());
		}
		// Set after the branch above so that a newly assigned work_creattime is the one saved.
		newWorkParam.setLocal_create_time(work_creattime);
		newWorkParam.save();
		// 触发后台发送
		DingBackgroundNetter.getInstance().addNetRequest();
		// When the recording is stopped (removeLastIndex true) only the data is saved; the
		// broadcast, analytics and UI switch are skipped.
		if (!removeLastIndex) {
			Intent work_intent = new Intent();
			work_intent.setAction("org.lanvavo.dingoa.SendNote");
			work_intent.putExtra("sendnote", noteInfo);
			LocalBroadcastManager.getInstance(this).sendBroadcast(work_intent);
			HashMap<String, String> map = new HashMap<String, String>();
			if (startType.equals("1")) {
				map.put("entry", "camera");
			} else if (startType.equals("2")) {
				map.put("entry", "microphone");
			} else if (startType.equals("4")) {
				if (fromgroupchat) {
					map.put("entry", "workgroup_chat_record");
				} else {
					map.put("entry", "user_chat_record");
				}
			} else {
				map.put("entry", "navigation");
			}
			MobclickAgent.onEvent(mContext, "add_note",map);
			// Switching startType to "3" puts the screen into the view-existing-note mode used by
			// the keyboard handlers.
			startType = "3";
			isInserVoiceClick =false;
			hideSoftInput();
			leftBackBtn();
			freshTopButton();
			freshContentEdit(false);
			showDealTime(noteInfo);
			tempText.setVisibility(View.GONE);
			tempEdit.setVisibility(View.VISIBLE);
			// startType was just set to "3", so this always enables the title.
			titleEdit.setEnabled(startType.equals("4") ? false : true);
			titleEditLayout.setVisibility(isNull(noteInfo.getTitle())?View.GONE:View.VISIBLE);
			hideSaveButton();	
		}
	}
	
	/**
	 * Edits an existing note. It is keyed by category 100 instead of 8 and updates rows but never
	 * inserts them; a previous "fail" status is kept so the note still shows as failed.
	 */
	private void saveNote(
			final String workgroup_id,
			final int repeat_custom_name, 
			String second_line, 
			String content, 
			final String voicepath, 
			final String repeat_name, 
			final ArrayList<UpImages> _Picaddies, 
			final boolean isStopReco) {
		
		tempEdit.removeCallbacks(tempInsertDBRunnable);
		

		//用来判断是否删除空视图
		if (isNull(tempEdit.getText().toString())){
			findViewById(R.id.title_line).setVisibility(View.GONE);
			tempEdit.setVisibility(View.INVISIBLE);
		}
		final User user = getUser_2();
		String uid = "";
		String name = "";
		uid = user.getId();
		name = user.getNickname();
		int myuid = 0;
		if (!isNull(uid)) {
			myuid = Integer.parseInt(uid);
		}
		if (myuid == 0) {
			return;
		}		
		
		/////数据库表中插入一个单独的NewWorkParam数据信息
		List<NewWorkParam> lists;
		// Removes the previous category-100 record for this note so only the latest edit is
		// queued.
		lists = LitePal.where("local_create_time = ?",String.valueOf(work_creattime)).find(NewWorkParam.class);
		if (lists != null && lists.size() > 0) {
			for (NewWorkParam newWorkParam : lists) {
				if (newWorkParam.getCategory() == 100) {
					newWorkParam.delete();
				}
			}
		}
			
		NewWorkParam newWorkParam = new NewWorkParam();
		newWorkParam.setMyuid(myuid);
		newWorkParam.setCategory(100);
		newWorkParam.setWorkgroup_id(workgroup_id);
		newWorkParam.setContent(content);
		newWorkParam.setTitle(titleEdit.getText().toString());
		newWorkParam.setSecond_line(second_line);
		newWorkParam.setRepeat_name(repeat_name);
		newWorkParam.setRepeat_custom_name(repeat_custom_name + "");

		// 附件信息优先取临时便签中的
		if (tempInfo != null) {
			newWorkParam.setFile_name(tempInfo.getFile_name());
			if (!isNull(tempInfo.getFile_size())) {
				newWorkParam.setFile_size(Integer.parseInt(tempInfo.getFile_size()));
			}
			newWorkParam.setFile_path(tempInfo.getFile_url());
		} else if (!isNull(attachmentFilePath)) {
			File file = new File(attachmentFilePath);
			if (file.exists()) {
				newWorkParam.setFile_name(file.getName());
				newWorkParam.setFile_size(file.length());
				newWorkParam.setFile_path(attachmentFilePath);
			}
		}
		if(!isNull(voicepath)){
			newWorkParam.setVoicepath(voicepath);
		}
		if(!isNull(mlocal_imgs)){
			newWorkParam.setImages(mlocal_imgs);
		}
		String file_url = NoteAttachmentUtils.getAttachmentFirstUrl(content);
		newWorkParam.setStart_time(repeat_name);
		newWorkParam.setLocal_create_time(work_creattime);
		String now_time_Long = String.valueOf(System.currentTimeMillis());
		if (isShareNote) {
			share_time = now_time_Long;
		}
		newWorkParam.setEnd_time(now_time_Long);
		// 停止录音时标记为 2，否则为 0
		if (isStopReco) {
			newWorkParam.setStopped(2);
		} else{
			newWorkParam.setStopped(0);
		}
		newWorkParam.save();
		
		NoteInfo noteInfo;
		String now_time = BaseUtil.getnowdaytimestr();
		NoteDBClient noteDBClient=NoteDBClient.get(mappContext, getUser_2().getId());
		// A group id other than empty or "-1" means the note belongs to a work group and is
		// updated by id; otherwise it is updated by creation time. A non-numeric id throws
		// NumberFormatException.
		if (!isNull(workgroup_id) && !"-1".equals(workgroup_id)) {
			String status = noteDBClient.get_status_bytime(getUser_2().getId(), work_creattime);
			if (!"fail".equals(status)) {
				status = "sending";
			} 
			noteInfo = new NoteInfo(Integer.parseInt(workgroup_id), uid, 0, img_num,
			content, voicepath, repeat_name, name, now_time,
			mlocal_imgs, "0", repeat_custom_name,
			second_line, file_url, work_creattime,status, newWorkParam.getFile_name(), String.valueOf(newWorkParam.getFile_size()),
					newWorkParam.getFile_path(), newWorkParam.getTitle());
			noteDBClient.update_byid(noteInfo, getUser_2().getId());
		} else{
			String status = noteDBClient.get_status_bytime(getUser_2().getId(), work_creattime);
			if (!"fail".equals(status)) {
				status = "sending";
			}
			noteInfo = new NoteInfo(-1, uid, 0, img_num,
			content, voicepath, repeat_name, name, now_time,
			mlocal_imgs, "0", repeat_custom_name,
			second_line, file_url, work_creattime,status, newWorkParam.getFile_name(), String.valueOf(newWorkParam.getFile_size()),
					newWorkParam.getFile_path(), newWorkParam.getTitle());
			noteDBClient.update_bytime(noteInfo, getUser_2().getId());
		} 
		// 触发后台发送
		DingBackgroundNetter.getInstance().addNetRequest();
		// As in addNote, a save triggered by stopping a recording skips the broadcast and UI
		// refresh.
		if (!isStopReco) {
			Intent work_intent = new Intent();
			work_intent.setAction("org.lanvavo.dingoa.changednote");
			work_intent.putExtra("sendnote", noteInfo);
			LocalBroadcastManager.getInstance(this).sendBroadcast(work_intent);
			isInserVoiceClick = false;
			freshTopButton();
			freshContentEdit(false);
			showDealTime(noteInfo);
			hideSaveButton();
			hideSoftInput();
			MobclickAgent.onEvent(mappContext, "edit_note");
		}

	}

	private void share_Note(String workgroup_id, String user_id) {
		String url = addSysWebService("system_service.php?action=share_note");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("note_id", noteID);
		params.put("workgroup_id", workgroup_id);
		params.put("user_id", user_id);
		// Request ids 247, 248 and 239 tell the shared response handler which call a result
		// belongs to.
		getDataFromServer(new NetRequest(247, url, params) {

			@Override
			public Object parse(JSONObject jo) throws WrappedException {
				return new MResult<ShareInfo>(jo) {

					@Override
					public ShareInfo parse(JSONObject jsonObject)
							throws WrappedException {
						return new ShareInfo(jsonObject);
					}

				};
			}
		});
	}

	private void GetShareNoteDetail(String share_noteid) {

		String url = addSysWebService("system_service.php?action="+ "get_share_note_detail");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("share_note_id", share_noteid);
		getDataFromServer(new NetRequest(248, url, params) {

			@Override
			public Object parse(JSONObject jo) throws WrappedException {
				return new MResult<NoteInfo>(jo) {

					@Override
					public NoteInfo parse(JSONObject jsonObject) throws WrappedException {
						return new NoteInfo(jsonObject);
					}
				};
			}
		});
	}
	
	public void GetNoteDetail(String note_id) {
		String url = addSysWebService("system_service.php?action=" + "get_note_detail");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("note_id", note_id);
		getDataFromServer(new NetRequest(239, url, params) {

			@Override
			public Object parse(JSONObject jo) throws WrappedException {
				return new MResult<NoteInfo>(jo) {

					@Override
					public NoteInfo parse(JSONObject jsonObject)
							throws WrappedException {
						return new NoteInfo(jsonObject);
					}
				};
			}
		});
	}
	

	// 录音开始时暂时屏蔽软键盘，500ms 后恢复输入类型
	private void disableSoftInputWhenAudioStart() {
		// The old input type is captured so that the exact previous value is restored 500 ms
		// later.
		final int oldInType = tempEdit.getInputType();
		tempEdit.setInputType(InputType.TYPE_NULL);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tempEdit.setInputType(oldInType);
			}
		}, 500);
	}

	// 暂时禁用输入框，延迟后恢复可用并清除选区
	private void disableTempEditSoftInput() {
		tempEdit.setEnabled(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tempEdit.setEnabled(true);
				Editable etext = tempEdit.getText();
				// Selection.removeSelection needs a Spannable; if the text is wrapped in a new
				// SpannableString, the copy is changed and the editor keeps its selection.
				Spannable spannable = etext instanceof Spannable ? (Spannable) etext : new SpannableString(etext);
				Selection.removeSelection(spannable);
			}
		}, 100);
	}

	/** 接受到外部分享过来的intent */
	private void getShareContent() {
		// Get intent, action and MIME type
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent); // Handle text being sent
			} else if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent

			} else if (type.startsWith("audio/")) {
				handleSendAudio(intent);

			} else if (type.startsWith("application/")) {
				// "application/" content is routed to the audio handler as well.
				handleSendAudio(intent);

			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple images
													// being sent
			}
		}
	}


	void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		intent.getStringExtra(Intent.EXTRA_TITLE);
		if (sharedText != null) {
			tempEdit.setText(sharedText);
		}
	}

	void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			// Update UI to reflect image being shared
			editImage(imageUri.getPath(), 3);
		}
	}

	void handleSendAudio(Intent intent) {
		Uri audioUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (audioUri != null) {
			try {
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(NoteActivity.this, audioUri);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.prepare();
				// Duration is converted from milliseconds to whole seconds, e.g. 65400 ms gives
				// "65". On IOException voiceLength keeps its earlier value, but the path is still
				// taken.
				voiceLength = String.valueOf(player.getDuration() / 1000);
				player.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(audioUri!=null){
			voiceFilePath = audioUri.getPath();
		}

	}

	void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
		}
	}

}
