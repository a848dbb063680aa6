package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioRecordUtil;
import com.brirobex.filemanager.DdFileInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.AudioInfo;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.util.ImageUtils;
import org.lanvavo.dingoa.util.NoteContentToOffice;
import org.lanvavo.dingoa.view.RichNoteEdit;
import org.lanvavo.dingoa.view.SpannableTextView;

import xtom.frame.util.CommonUtils;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PrefsUtil;

public class NoteActivity extends BaseActivity implements View.OnClickListener {
	private ScrollView allLayout;
	private String attachmentFilePath;
	private AudioRecordUtil audioRecordUtil;
	private AudioPlayerView audioplayerview;
	private String imagePathByCamera;
	private int imgmargin;
	/**
	 * 获取图片宽度，文本图片使用
	 */
	private int imgwidth;
	private boolean isPlayerStart;
	private Context mContext;
	protected InputMethodManager mInputMethodManager;
	private ArrayList<String> mPics;
	private ArrayList<UpImages> mUpPics;
	private c_2 options;
	private int playertime;
	private RichNoteEdit tempEdit;
	private String tempPath;
	private AudioInfo tempPlayerInfo;
	private SpannableTextView tempText;
	private String voiceFileWebPathOrgin;
	private String voiceLength;
	private String voiceFilePath;
	private String startType;
	private boolean isInserImgClick;
	private int selectionStart;
	private int fileCount;
	private boolean isDetialStart;
	private int tempCusorPosition;
	private List<DdFileInfo> attachmentFils;
	private boolean isPause;
	private Runnable runnable_bright;
	private Handler handler;

	/**
	 * The photo path is also saved in prefs because the activity may be recreated while the camera
	 * runs, clearing imagePathByCamera; camera() reads it back from there.
	 */
	private void gotocamera() {
		String fileName = CommonUtils.getTimestamp() + ".png";
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String appDir = FileUtil.getAppDir(this);
		imagePathByCamera = appDir + fileName;
		File file = new File(appDir);
		if (!file.exists()) {
			file.mkdir();
		}
		Uri photoUri = Uri.fromFile(new File(file, fileName));
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		PrefsUtil.putString2(mappContext, "approve_camear_path", imagePathByCamera);
		startActivityForResult(imageCaptureIntent, 2);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
		log_w("gotocamera  imagePathByCamera = "+ imagePathByCamera);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NoteContentToOffice.handleActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
	
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				doWhenPicDataback();
				camera();
			}else {
				mInputMethodManager.showSoftInput(tempEdit, 0);
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				doWhenPicDataback();
				album(data);
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				Group selectGroup = data
						.getParcelableExtra("selgroup");
				SimpleUser selUser = data
						.getParcelableExtra("seluser");
				if (selectGroup != null) {
					share_mingpian(selectGroup);
				} else if (selUser != null) {
					share_mingpian(selUser);
				}
			}
			break;
		case 120:
			if (Build.VERSION.SDK_INT >= 23) {
				if (Settings.System.canWrite(mContext)) {
					// After the user grants the write-settings permission on API 23+, the
					// brightness task runs 1200 ms later.
					handler.postDelayed(runnable_bright, 1200);
				}
			}
			break;
		case 4:
			if (data != null) {
				ArrayList<DdFileInfo> selectedFiles = data.getParcelableArrayListExtra("sendSelectedFiles");
				com.brirobex.filemanager.FileManager instance = com.brirobex.filemanager.FileManager.getInstance(mappContext);
				ArrayList<String> filePathList = new ArrayList<String>();
				// An earlier attachment is discarded before the new one is taken, which keeps
				// attachmentFils at one entry at most.
				if (selectedFiles != null && selectedFiles.size() > 0) {
					attachmentFils.clear();
					// only the first selected file is taken over
					Iterator<DdFileInfo> iterator = selectedFiles.iterator();
					if (iterator.hasNext()) {
						DdFileInfo info = iterator.next();
						attachmentFils.add(info);
						setFileInfo(info);
					}
					instance.addFiles(filePathList, getUser_2().getId());
				}
			}
			break;
		case 100:
				if (resultCode == Activity.RESULT_OK) {
					doWhenPicDataback();
					boolean checkedOriginal = data.getBooleanExtra("sendOrigin", false);
					dealImages(data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT"), checkedOriginal);
				}
			break;
		}

	}
	private void doWhenPicDataback() {
		tempEdit.postDelayed(new Runnable() {

			@Override
			public void run() {
				tempEdit.requestFocus();
				mInputMethodManager.showSoftInput(tempEdit, 0);
			}
		}, 500);
	}

	private void camera() {
		if (!isNull(imagePathByCamera)) {
			editImage(imagePathByCamera, 3);
		} else {
			String imagePath = PrefsUtil
					.getString2(mappContext, "approve_camear_path");
			if (!isNull(imagePath)) {
				editImage(imagePath, 3);
			}
		}
	}

	private void album(Intent data) {
		if (data != null) {
			ArrayList<String> imgPathList = data
					.getStringArrayListExtra("selimgs");
			if (imgPathList != null && imgPathList.size() > 0) {
				for (String imgPath : imgPathList) {
					editImage(imgPath, 3);
				}
			}
		}
	}

	private void dealImages(List<Uri> uris, boolean sendOrigin) {
		if (uris == null || uris.size() == 0) {
			return;
		}
		for (Uri uri : uris) {
			if (uri.getScheme().startsWith("file")) {//如果是以file://开头
				editImage(uri.getPath(), sendOrigin);
				continue;
			}
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String sign_img_path = cursor.getString(column_index);
			editImage(sign_img_path, sendOrigin);
		}
	}
	/**
	 * The int argument has no effect; images added this way are always scaled.
	 */
	private void editImage(String imgPath, int i) {
		editImage(imgPath, false);

	}
	private void editImage(String imgPath, boolean sendOrign) {
		if (sendOrign) {
			tempPath = imgPath;
		} else {
			tempPath = ImageUtils.getScaledImage(mappContext, imgPath);
		}
		addPic(tempPath);
	}
	private void addPic(String currentImagePath) {
		log_w("addPic  imagePath="+currentImagePath);
		if (mPics == null) {
			mPics = new ArrayList<String>();
		}
		mPics.add(currentImagePath);
		addImageView(currentImagePath,"");
	}
	
	private void freshLayoutImage(String currentImagePath, UpImages upImages) {
		mUpPics.add(upImages);
		log_d("添加新突破");
		addImageView(currentImagePath,upImages.getimgurl(),"");
		
	}

	
	private void addImageView(String imagePath, String imageTag) {
		if (!imagePath.contains("note/")) {
			if (imagePath.contains("http:")) {
				imagePath = imagePath.replace("http://203.0.113.68/", "").replace("http://203.0.113.66/", "");
			} else if (!imagePath.contains("file:")) {
				if (imagePath.startsWith("/")) {
					imagePath = "file://" + imagePath;
				}
			}
		}
		d_2.a().a(imagePath, options,
				new com.d.a.b.f.a_2() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							com.d.a.b.a.b failReason) {
					}

					@Override
					public void onLoadingComplete(String imgUrl, View view,
							Bitmap bitmap) {
						// Each finished load counts down fileCount, which freshFileCount waits on;
						// a failed or cancelled load never decrements it.
						fileCount--;
						insertIntoEditText(getBitmapImageMime(bitmap, imgUrl),
								imageTag);
						if (startType.equals("4")) {
							insertIntoTextView(
									getBitmapImageMime(bitmap, imgUrl),
									imageTag);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}
	public void addImageView(String imagePath,String imgPath, String imageTag) {
		if (!imagePath.contains("note/")) {
			if (imagePath.contains("http:")) {
				imagePath = imagePath.replace("http://203.0.113.68/", "").replace("http://203.0.113.66/", "");
			} else if (imagePath.startsWith("/")) {
				imagePath = "file://" + imagePath;
			}
		}
		d_2.a().a(imagePath, options,
				new com.d.a.b.f.a_2() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							com.d.a.b.a.b failReason) {}

					@Override
					public void onLoadingComplete(String imgUrl, View view,
							Bitmap bitmap) {
						fileCount--;
						insertIntoEditText(
								getBitmapImageMime(bitmap, imgPath),
								imageTag);
						if (startType.equals("4")) {
							insertIntoTextView(
									getBitmapImageMime(bitmap, imgPath),
									imageTag);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
	}
	/**
	 * 用于表明图片文件是否下载好
	 */
	protected void freshFileCount() {
		// Runs once per detail load: only after the last image has loaded (fileCount reaches 0)
		// are the progress dialog hidden and the view shown that matches startType ("4" shows the
		// read-only text). The scroll to top is posted so it runs after layout.
		if (isDetialStart && fileCount == 0) {
			cancelProgressDialog();
			isDetialStart = false;
			tempEdit.setVisibility(startType.equals("4")?View.GONE:View.VISIBLE);
			tempText.setVisibility(startType.equals("4")?View.VISIBLE:View.GONE);
			allLayout.post(new Runnable() {

				@Override
				public void run() {
					allLayout.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}
	/**
	 * Builds the markup tag that stands in the text for one image or audio clip and covers it with
	 * an image span. With a non-empty imageTag the tag is "<img src='imageTag'/>"; with an empty
	 * one it is the web audio path, or an audio tag around voiceFilePath when that path is empty
	 * too.
	 */
	private SpannableString getBitmapImageMime(Bitmap bitmap, String imageTag) {
		String spanName = isNull(imageTag)?(isNull(voiceFileWebPathOrgin)?
				"<audio src='" + voiceFilePath
				+ "'></audio>":voiceFileWebPathOrgin):"<img src='"+imageTag+"'/>";  // 路径
		String str = startType.equals("4")?tempText.getText().toString():tempEdit.getText().toString();
		SpannableString ss = null;
		int offset = 0;
		// If the tag already sits in the text at position 0 or right after a space, the span
		// covers exactly the tag. Otherwise a leading space is added and the span starts at offset
		// 1, so "abc" plus a tag of length 20 yields a 21-char string spanned over 1..21.
		if (!isNull(str)) {
			int index = str.indexOf(spanName);
			String frontIndexStr = index > 0?str.substring(index - 1, index):null;
			if (index == 0) {
				ss =  new SpannableString(spanName);
			} else if (" ".equals(frontIndexStr)) {
				ss =  new SpannableString(spanName);
			} else {
				offset = 1;
				str = " " + spanName;
				ss =  new SpannableString(str);
			}
		} else {
			ss =  new SpannableString(spanName);
		}

		RoundedDrawable3 rd = new RoundedDrawable3(
				bitmap, 10, imgmargin, imgwidth);

		ImageClickableSpan imageSpan = new ImageClickableSpan(this, rd,
				imageTag);
		ss.setSpan(imageSpan, offset, offset+spanName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	private SpannableString getBitmapMime(Bitmap bitmap, String imgUrl) {

		String spanName = isNull(imgUrl)?(isNull(voiceFileWebPathOrgin)?
				"<audio src='" + voiceFilePath
				+ "'></audio>":voiceFileWebPathOrgin):(imgUrl.equals("file"))? "<attach src='" + attachmentFilePath
						+"'></attach>":"<img src='" + imgUrl
						+"'/>";  // 路径
		return getAudioSpannableString(bitmap, imgUrl, spanName, null);
	}
	private SpannableString getAudioBitmapMutil(Bitmap bitmap, String imgUrl,
			AudioInfo audioInfo) {
		String spanName = audioInfo.getFullPath();  // 路径
		return getAudioSpannableString(bitmap, imgUrl, spanName, audioInfo);
	}
	/**
	 * Shared by audio and attachment spans. When audioInfo is given, its start and end positions
	 * are set to where spanName was found in the current text, so a missing tag gives start -1 and
	 * end length-1.
	 */
	@NonNull
	private SpannableString getAudioSpannableString(Bitmap bitmap, String imgUrl,
			String spanName, AudioInfo audioInfo) {
		String str = startType.equals("4") ? tempText.getText().toString()
				: tempEdit.getText().toString();
		SpannableString ss = null;
		int offset = 0;
		if (!isNull(str)) {
			int index = str.indexOf(spanName);
			String frontIndexStr = index > 0?str.substring(index - 1, index):null;
			if (index == 0) {
				ss =  new SpannableString(spanName);
			} else if (" ".equals(frontIndexStr)) {
				ss =  new SpannableString(spanName);
			} else {
				offset = 1;
				str = " " + spanName;
				ss =  new SpannableString(str);
			}
			if (audioInfo != null) {
				audioInfo.setStartPosition(index);
				audioInfo.setEndPosition(index + spanName.length());
			}
		} else {
			ss =  new SpannableString(spanName);
		}
		
		// Audio and attachment drawables use no corner radius and no margin, unlike images, which
		// use radius 10 and imgmargin.
		RoundedDrawable3 rd = new RoundedDrawable3(bitmap, 0,
				0, imgwidth);

		ImageClickableSpan imageSpan = new ImageClickableSpan(this, rd,
				imgUrl, audioInfo, ss);
		ss.setSpan(imageSpan, offset, offset+spanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	/**
	 * Moves the caret to one past the end of the playing clip's tag, making sure a newline follows
	 * the tag. With no clip or an empty path, the web audio path is used instead.
	 */
	private void freshSelection(AudioInfo tempPlayerInfo) {
		if (tempPlayerInfo == null || isNull(tempPlayerInfo.getFullPath())) {
			tempCusorPosition = tempEdit.getText().toString().indexOf(voiceFileWebPathOrgin);
			tempCusorPosition = tempCusorPosition + voiceFileWebPathOrgin.length() + 1;
			
		} else {
			tempCusorPosition = tempEdit.getText().toString().indexOf(tempPlayerInfo.getFullPath());
			tempCusorPosition = tempCusorPosition + tempPlayerInfo.getFullPath().length() + 1;
		}
		// When the tag ends the text, the computed position is past the end, so a newline is
		// appended rather than inserted. If the tag is not found at all, indexOf returns -1 and
		// the position becomes the path length.
		if (tempCusorPosition > tempEdit.length()) {
			tempEdit.append("\n");
			
		} else {
			if (tempEdit.getText().charAt(tempCusorPosition - 1) != '\n') {
				
				tempEdit.getText().insert(tempCusorPosition-1, "\n");
			}
		}
		tempEdit.setSelection(tempCusorPosition);
	}

	/**
	 * Resets the previously playing clip's span to its idle look before switching tempPlayerInfo
	 * to the new clip. Without this, two spans could show as playing.
	 */
	private void startPlayAudio(final AudioInfo audioInfo, final ImageClickableSpan imageClickableSpan) {
		if (tempPlayerInfo != null) {
			isPause =  false;
			isPlayerStart =  false;
			freshAudioStatus(imageClickableSpan, false);
		}
		tempPlayerInfo = audioInfo;
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioRecordUtil.getInstance(this);
		}
		audioRecordUtil.setPlayStatusListener(new AudioRecordUtil.PlayStatusListener() {
			
			@Override
			public void updateMediaPlayTime(int time) {
				playertime = time;
			}
			
			@Override
			public void onPlayComplete() {
				audioplayerview.setVisibility(View.GONE);
				
			}
			
			@Override
			public void updatePlayStatus(String status) {
				// Status callbacks may come off the UI thread, so the span is redrawn through
				// runOnUiThread. The 100 ms delay lets the editor settle before the text is
				// replaced.
				isPause = status.equals("pause");
				isPlayerStart = "start".equals(status);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tempEdit.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								freshAudioStatus(imageClickableSpan, true);
							}
						}, 100);
					}
				});
			}
		});
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Falls back to voiceFilePath and voiceLength when audioInfo is null. A
					// non-numeric duration throws NumberFormatException, which the catch swallows,
					// and then nothing plays.
					audioRecordUtil.playSingle(audioplayerview, 
							audioInfo != null && audioInfo.getPath() != null?audioInfo.getPath():voiceFilePath
									, "", 0, 
							audioInfo == null?Integer.parseInt(voiceLength):Integer.parseInt(audioInfo.getDuration()), "task");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void freshAudioStatus(ImageClickableSpan imageClickableSpan,
			boolean isRepeat) {
		if (tempPlayerInfo != null) {
			freshAudioStatus(imageClickableSpan, isRepeat, tempPlayerInfo.getDuration());
		}
	}
	/**
	 * Swaps the clip's tag text for a freshly drawn span in whichever view is visible, either
	 * tempText when startType is "4" or tempEdit otherwise. In the editor, the caret is restored,
	 * and it is pushed past the tag when it fell inside it, since the replaced range would
	 * otherwise leave it mid-tag.
	 */
	private void freshAudioStatus(ImageClickableSpan imageClickableSpan,boolean isRepeat, String duration) {
		tempCusorPosition = tempEdit.getSelectionStart();
		SpannableString spannableStringTemp = getAudioBitmapMutil(createVoiceDrawble(mContext, duration, isRepeat), "", tempPlayerInfo);
		if (startType.equals("4")) {
			int startIndex= tempText.getText().toString().indexOf(tempPlayerInfo.getFullPath());
			if (startIndex != -1) {
				SpannableStringBuilder finalSpanabel = new SpannableStringBuilder(
						tempText.getText());
				finalSpanabel.replace(startIndex, startIndex + tempPlayerInfo.getFullPath().length(), spannableStringTemp);
				tempText.setText(finalSpanabel);
			}
		} else {
			Editable text = tempEdit.getText();
			int startIndex= text.toString().indexOf(tempPlayerInfo.getFullPath());
			if (startIndex != -1) {
				text.replace(startIndex, startIndex + tempPlayerInfo.getFullPath().length(), spannableStringTemp);
				tempEdit.setText(text);
				
				if (tempCusorPosition >= startIndex && tempCusorPosition <= startIndex + tempPlayerInfo.getFullPath().length()) {
					freshSelection(tempPlayerInfo);
				} else {
					tempEdit.setSelection(tempCusorPosition);
				}
			}
		}
	}

	public void onAudioImageSpanClick(AudioInfo startAudioInfo) {}
	
	private void insertIntoEditText(SpannableString spannableStringTemp) {
		Editable text = tempEdit.getText();
		// Any existing attachment tag is removed first, so the note holds at most one attachment.
		// The loop keeps matching against the old Editable, so the positions are those from before
		// removal.
		Pattern pattern = Pattern.compile("<attach src.*?</attach>");
		Matcher m = pattern.matcher(text);
		while (m.find()) {
			tempEdit.setText(text.toString().replace(m.group(), ""));
			tempEdit.setSelection(m.start());
		}
			
		int startIndex = selectionStart;
		// A newline just before the insert point is dropped so that the span does not sit after an
		// empty line. The check needs startIndex > 1, so a newline at index 0 is kept.
		if (startIndex > 1) {
			String temp = text.toString().substring(startIndex-1, startIndex);
			if (temp.equals("\n")) {
				text.replace(startIndex - 1, startIndex, "");
				startIndex -= 1;
			}
		}
		text.insert(startIndex, spannableStringTemp);
		// Whether or not text follows, a newline is inserted after the span, so the caret set at
		// length + 1 lands on the line below it.
		try {
			// throws when nothing follows the inserted span
			text.toString().substring(startIndex
					+ spannableStringTemp.length(), startIndex
					+ spannableStringTemp.length() + 1);
			text.insert(startIndex + spannableStringTemp.length(), "\n");
		} catch (IndexOutOfBoundsException e) {
			text.insert(startIndex + spannableStringTemp.length(), "\n");
		}
		tempEdit.setText(text);
		tempEdit.setSelection(startIndex + spannableStringTemp.length() + 1 );
		tempEdit.post(new Runnable() {
			
			@Override
			public void run() {
				isInserImgClick = false;
			}
		});
		
	}
	
	/**
	 * Replaces the placeholder text (index) in the read-only view with the loaded span. The index
	 * argument is the placeholder string, not a position. If it is absent, startIndex is -1 and
	 * replace throws.
	 */
	private void insertIntoTextView(SpannableString spannableStringTemp, String index) {
		int startIndex = tempText.getText().toString().indexOf(index);
		SpannableStringBuilder finalSpanabel = new SpannableStringBuilder(
				tempText.getText());
		finalSpanabel.replace(startIndex, startIndex + index.length(), "");
		finalSpanabel.insert(startIndex, spannableStringTemp);
		tempText.setText(finalSpanabel);
		freshFileCount();
	}
	/**
	 * With an empty placeholder the span goes in at the caret. Otherwise the placeholder text is
	 * removed and the span takes its place. A placeholder that is not found gives -1, and replace
	 * is then called with a negative start before the -1 check resets startIndex to 0.
	 */
	private void insertIntoEditText(SpannableString spannableStringTemp, String index) {
		Editable text = tempEdit.getText();
		int startIndex = isNull(index)?tempEdit.getSelectionStart():
			 text.toString().indexOf(index);
		if (!isNull(index)) {
			
			 text.replace(startIndex, startIndex + index.length(),
					"");
		}
		if (startIndex == -1) {
			startIndex = 0;
		} else {
			if (startIndex > 1) {
				String temp = text.toString().substring(startIndex-1, startIndex);
				if (temp.equals("\n")) {
					text.replace(startIndex - 1, startIndex, "");
					startIndex -= 1;
				}
			}
		}
		text.insert(startIndex, spannableStringTemp);
		// A newline is added after the span only when the next char is not already one. At the end
		// of the text, substring throws and the newline is always appended.
		try {
			String item = text.toString().substring(startIndex
					+ spannableStringTemp.length(), startIndex
					+ spannableStringTemp.length() + 1);
			if (!item.equals("\n")) {
				text.insert(startIndex + spannableStringTemp.length(), "\n");
			}
		} catch (IndexOutOfBoundsException e) {
			text.insert(startIndex + spannableStringTemp.length(), "\n");
		}
		tempEdit.setText(text);
		tempEdit.setSelection(startIndex + spannableStringTemp.length() + 1 );
		// Each completed insert may be the last pending image, so freshFileCount is checked after
		// every one.
		freshFileCount();
	}
	
	public void noteToTask(View v) {
		refreshNoteContent();
		tipsdialog(new SpannableString("确定将其\n转化为“任务”吗？\n"
				+ "PS:图片和语音暂不支持转化为“任务”"), null);
		MobclickAgent.onEvent(mappContext, "note_convert_to_task");
	}
	private String refreshNoteContent(boolean shouldSend) {
		String content = tempEdit.getText().toString();
		return removeContentUrl(shouldSend, content);
		
	}
	/**
	 * 去掉图片、语音和附件标签
	 */
	private String removeContentUrl(boolean shouldSend, String content) {
		// With shouldSend true the content keeps its markup. Otherwise img, audio and attach tags
		// are removed, and the non-greedy match limits each removal to a single tag.
		return shouldSend?content:content.replaceAll("<img src.*?/>", "")
				.replaceAll("<audio src.*?</audio>", "")
				.replaceAll("<attach src.*?</attach>", "");
	}

}
