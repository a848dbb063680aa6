package org.lanvavo.dingoa.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.audio.AudioController;
import com.umeng.analytics.MobclickAgent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingoa.util.NoteAttachmentUtils;
import org.lanvavo.dingoa.view.AudioPlayPopupWindow;
import org.lanvavo.dingoa.view.RichNoteEdit;
import xtom.frame.util.ToastUtil;
import xtom.frame.BaseManager;

public class NoteActivity extends BaseActivity implements View.OnClickListener {

	/** 分享选取列表框 */
	private PopupWindow sharepopmenmnu;

	private LinearLayout bgContainerLayout, shareContentLayout;

	private ViewGroup mViewGroup;

	private View upview;

	/** 分享按钮菜单 显示 */
	private void showshareMenu(View shareBtn) {

		hideSoftInput();

		// The popup and its listeners are built once and reused on later opens. The null
		// background drawable is what lets outside touches and back dismiss a focusable
		// PopupWindow.
		if (sharepopmenmnu == null) {
			sharepopmenmnu = new PopupWindow(mContext);
			sharepopmenmnu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			sharepopmenmnu.setFocusable(true);

			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(R.layout.note_popupshare, null);
			mViewGroup.setFocusable(true);
			mViewGroup.setOnKeyListener(new android.view.View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean mbool = false;

					// Back is consumed here so the popup fades out through the animation instead
					// of closing at once.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popmenuAnimationDissmiss();
						mbool = true;
					}
					return mbool;
				}

			});

			View toFriendBtn = mViewGroup.findViewById(R.id.temp1);
			View toWeixinBtn = mViewGroup.findViewById(R.id.temp2);
			View toWeixinFavorite = mViewGroup.findViewById(R.id.temp3);
			View toWeixinMoments = mViewGroup.findViewById(R.id.temp4);

			bgContainerLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);

			upview = mViewGroup.findViewById(R.id.upview);
			upview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks are disabled during the fade-out so repeated taps do not restart it.
					// They are enabled again when the menu is next shown.
					v.setClickable(false);
					popmenuAnimationDissmiss();
				}
			});

			toFriendBtn.setOnClickListener(this);
			toWeixinBtn.setOnClickListener(this);
			toWeixinFavorite.setOnClickListener(this);
			toWeixinMoments.setOnClickListener(this);

			mViewGroup.findViewById(R.id.toreport).setOnClickListener(this);
			mViewGroup.findViewById(R.id.totask).setOnClickListener(this);
			mViewGroup.findViewById(R.id.togonggao).setOnClickListener(this);
			mViewGroup.findViewById(R.id.toapprove).setOnClickListener(this);

			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
			sharepopmenmnu.setOnDismissListener(mDismissListener);

			sharepopmenmnu.setContentView(mViewGroup);

		}

		int shareBtnHigh = shareBtn.getHeight();

		bgContainerLayout.setBackgroundColor(this.getResources().getColor(R.color.transhalf));
		// A negative vertical offset equal to the button height moves the popup up so its top
		// lines up with the button's top, not its bottom.
		sharepopmenmnu.showAsDropDown(shareBtn, 0, 0 - shareBtnHigh);

		bgContainerLayout.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		bgContainerLayout.setAnimation(animation);

		shareContentLayout.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

		});

		shareContentLayout.setAnimation(animation);

		upview.setClickable(true);

	}

	private boolean isShareDissmissing;// 分享菜单是否处于正在消失阶段

	/** 分享按钮菜单 消失 */
	private void popmenuAnimationDissmiss() {
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isShareDissmissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isShareDissmissing = false;
				bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				sharepopmenmnu.dismiss();
			}
		});
		shareContentLayout.setVisibility(View.INVISIBLE);
		shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_out));

		bgContainerLayout.setVisibility(View.INVISIBLE);

		bgContainerLayout.setAnimation(animation);
	}

	private PopupWindow.OnDismissListener mDismissListener;

	/**
	 * An alpha below 1 dims the window and sets the dim-behind flag. An alpha of 1 or more clears
	 * the flag.
	 */
	private void setwindowalpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
		if (alpha < 1)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 添加Flag，变暗周围内容
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 清除Flag，变亮周围内容
	}

	private PlatformActionListener mplatformActionListener;

	/**
	 * Only acts when showNotification is true. Moments always gets a fixed logo image and is
	 * silent, ignoring the silent and needImage arguments. Other platforms get the callback
	 * listener and the caller's flags.
	 */
	private void showShare(boolean silent, String platform, boolean showContentEdit, boolean showNotification,
			boolean needImage, ShareInfo info) {
		if (showNotification) {
			OnekeyShare oks = new OnekeyShare();

			// The share link uses tempShareInfo's id, not info's, so tempShareInfo must be set
			// before any share path runs.
			String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Share&a=note&id=" + tempShareInfo.getShare_id()
					+ "&v=" + getVersionString();

			if (platform.equals(WechatMoments.NAME)) {
				OnekeyShare oks1 = new OnekeyShare();
				oks1.setImagePath(null);
				oks1.setImageUrl("http://app.example/images/logo.png");
				oks1.setUrl(url);

				oks1.setTitle(freshString(tempShareInfo.getShare_content()));
				oks1.setTitleUrl(url);
				oks1.setPlatform(WechatMoments.NAME);
				oks1.setSilent(true);

				oks1.show(this);
			} else {
				String title = info.getTitle();

				// With no explicit title, the first non-blank line of the content is used, cut to
				// seven characters, with "..." appended. When even that is empty, the attachment
				// markers are used instead.
				if (isNull(title)) {
					title = getNoteTitle(info.getShare_content());
					if (isNull(title)) {
						title = title + getShareNoteFile();
					} else {
						title = title + "...";
					}
				}

				oks.setTitle(title);
				oks.setTitleUrl(url);
				oks.setText(freshString(info.getShare_content()));

				if (needImage) {
					oks.setImagePath(null);
					oks.setImageUrl("http://app.example/images/logo.png");

				}

				oks.setCallback(mplatformActionListener);
				oks.setUrl(url);
				oks.setSilent(silent);

				if (platform != null) {
					oks.setPlatform(platform);

				}
				oks.show(mContext);
			}
		}
	}

	/**
	 * Shortens text longer than 15 characters to its first 15 plus "...". A 20-character note
	 * yields 15 characters and "...". Empty text is replaced by the attachment markers.
	 */
	private String freshString(String str) {

		String tempString = str;

		if (tempString.length() > 15) {
			tempString = tempString.substring(0, 15);

			return tempString + "...";
		} else if (isNull(tempString)) {
			return tempString + getShareNoteFile();
		}
		return tempString;
	}

	/**
	 * Returns the first line whose text is more than spaces and newlines, cut to seven characters.
	 * For "  \nHello world\n" the blank first line is skipped and "Hello w" is returned. Content
	 * with no newline at all matches nothing, so the trimmed whole content is used before the cut.
	 */
	private String getNoteTitle(String content) {
		String title = "";
		String regex = ".*\n";
		title = content.trim();
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			// The matched group keeps its trailing newline, so a short line such as "Hi\n" comes
			// back with the newline included.
			title = m.group();

			// 取第一个非空白行
			if (!isNull(title.replace("\n", "").replace(" ", ""))) {
				break;
			}

		}

		if (title.length() > 7)
			title = title.substring(0, 7);
		return title;
	}

	/**
	 * Builds markers for the audio, image and file counts of tempShareInfo. Each count must be a
	 * decimal integer string or parseInt throws.
	 */
	private String getShareNoteFile() {

		String str = "";
		str = str + (Integer.parseInt(tempShareInfo.getAudio_num()) > 0 ? "[声音] " : "");
		str = str + (Integer.parseInt(tempShareInfo.getImage_num()) > 0 ? "[图片]" : "");
		str = str + (Integer.parseInt(tempShareInfo.getFile_num()) > 0 ? "[附件]" : "");
		return str;
	}

	/** 分享到群组或个人会话 */
	private void shareDingding(BaseManager object) {

		// A null target clears shareObject and calls share_Note with both ids "0". A group sends
		// its group id and a user sends its client id, with "0" in the other slot.
		if (object == null) {
			shareObject = null;

			share_Note("0", "0");

		} else if (object instanceof Group) {
			Group group = (Group) object;

			share_Note(group.getGroup_id(), "0");
		} else if (object instanceof SimpleUser) {
			SimpleUser user = (SimpleUser) object;

			share_Note("0", user.getClient_id());
		}
	}

	/** 笔记分享 */
	private void sentTextShare(ShareInfo info1) {

		// With no chat target the note goes to an external platform. Otherwise it is sent as an
		// in-app message with category "8".
		if (shareObject == null) {

			showShare(true, shareType, false, true, true, info1);
		} else {

			JSONObject json = new JSONObject();
			try {

				json.put("category", "8");
				json.put("share_note_id", info1.getShare_id());
				json.put("second_line", summery);
				json.put("attachment_type", String.valueOf(type));

				String shareContent = noteContent;

				if (!isNull(info1.getShare_content())) {

					// Content of only newlines and spaces is replaced by a marker for the
					// attachment type: 1 image, 2 voice, 3 file, anything else the generic note
					// label. Missing content gets the same markers.
					if (isNull(info1.getShare_content().replace("\n", "").trim())) {
						switch (type) {
						case 1:

							shareContent = "[图片]";
							break;
						case 2:

							shareContent = "[声音]";
							break;
						case 3:

							shareContent = "[附件]";
							break;
						default:

							shareContent = "[" + getResources().getString(R.string.string_note) + "]";
							break;

						}

					} else {

						shareContent = noteContent;
					}

				} else {
					switch (type) {
					case 1:

						shareContent = "[图片]";
						break;
					case 2:

						shareContent = "[声音]";
						break;
					case 3:

						shareContent = "[附件]";
						break;
					default:

						shareContent = "[" + getResources().getString(R.string.string_note) + "]";
						break;

					}
				}
				shareContent = NoteAttachmentUtils.getFormateNoteContent(shareContent);

				json.put("note_content", shareContent);
				// Without a title, the formatted content doubles as the title in the message.
				if (isNull(info1.getTitle())) {
					json.put("note_title", shareContent);

				} else {
					json.put("note_title", info1.getTitle());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			final ExMessageContent content = ExMessageContent.obtain("[" + getResources().getString(R.string.string_note)
					+ "]", json.toString());

			new ForwardOrShareMessagecontent(this).onMessageForwardOrShare(content, shareObject, getUser_2()
					.getNickname());

			success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));

			// Two separate analytics events are sent, one recording the entry point and one
			// recording success. Both are keyed by whether the target is a group.
			HashMap<String, String> map = new HashMap<String, String>();
			if (shareObject instanceof Group) {
				map.put("entry", "dfriend_workgroup");
			} else {
				map.put("entry", "dfriend_single");
			}
			MobclickAgent.onEvent(mContext, "share_note", map);
			HashMap<String, String> map2 = new HashMap<String, String>();
			if (shareObject instanceof Group) {
				map2.put("success", "dfriend_workgroup");
			} else {
				map2.put("success", "dfriend_single");
			}
			MobclickAgent.onEvent(mContext, "share_note", map2);

		}

	}

	private void share_mingpian(Group group) {
		shareObject = group;
		String str0 = group.getNickname();
		// Groups of type 2 with a short name are shown by that short name; all others use the
		// nickname.
		String str = "确定将记事分享给\n" + (group.getGroup_type() == 2 && !isNull(group.getShort_name()) ? group.getShort_name() : str0) + "吗？";
		tipsdialog(new SpannableString(str), group);
	}

	private void share_mingpian(SimpleUser object) {
		shareObject = object;
		SimpleUser info = (SimpleUser) object;
		String str0 = info.getNickname();
		String str = "确定将记事分享给\n" + str0 + "吗？";
		tipsdialog(new SpannableString(str), object);

	}

	private void sendbroadcast(NoteInfo info) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingoa.AddNote");
		intent.putExtra("addNote", info);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private  AlertDialog dlg ;

	protected void success_dialog(String string) {

		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				
			}
		});
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.toast_my);
		window.setGravity(Gravity.CENTER);

		if (!isNull(string)) {
			TextView tx = (TextView) window.findViewById(R.id.title);
			tx.setText(string);
		}
		
		// The runnable is posted 2.5 seconds after the dialog is shown; handler and runnable must
		// be set before this is called.
		handler.postDelayed(runnable, 2500);
	}
	private Handler handler;
	private Runnable runnable;

	/**
	 * Re-enables the finish button, which must not be null. Recorder and animation are stopped
	 * only if they exist.
	 */
	private void stop_record() throws IOException {
		leftFinishBtn.setEnabled(true);

		if (audioRecordUtil != null)

			audioRecordUtil.stopRecording();
		if (animationdrawable != null)

			animationdrawable.stop();
		meetingmode.setVisibility(View.VISIBLE);

	}

	private void doneWhenMediaPlayerComplete() {

		// When the recorder panel is visible, the play icon is restored. Otherwise the playing
		// animation is stopped. Any play popup is closed and cleared either way.
		if (recordLayout.getVisibility() == View.VISIBLE) {
			recode_ani.setBackgroundResource(R.drawable.recode_new_play);
		} else {
			if (animationdrawable != null)
				animationdrawable.stop();
		}

		if (mPlayWindow != null) {
			mPlayWindow.dimiss();
			mPlayWindow = null;
		}
	}

	private void doWhenBackClick() {

		if (startType.equals("4")) {
			isFinish();

		} else {
			doPushOrSaveNote();

		}

	}

	/**
	 * Always removes the progress dialog. It finishes only when needFinish is set and returns that
	 * flag.
	 */
	private boolean isFinish() {
		cancelProgressDialog();
		if (needFinish) {

			finish();
		}

		return needFinish;

	}

	private boolean doPushOrSaveNote() {

		boolean mBool = false;

		// While recording or playback is running, both are stopped and the method calls itself
		// again. This relies on the stop calls clearing the playing state; if they do not, the
		// recursion continues.
		if (audioRecordUtil != null && (audioRecordUtil.isPlaying() || audioRecordUtil.isMediaPlaying())) {
			try {
				audioRecordUtil.stopRecording();
				audioRecordUtil.stopPlayback();
				mBool = doPushOrSaveNote();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Start type "3" always saves. Otherwise a note with no id yet is added as new and one
			// with an id is saved over.
			if (startType.equals("3")) {
				mBool = doWithSaveNote();
			} else {
				if (noteID.isEmpty()) {
					mBool = doWithDoneBtnClick();
				} else {
					mBool = doWithSaveNote();
				}
			}
		}
		return mBool;
	}

	private void doWithScrollViewClick() {

		// Start type "4" is read-only, so tapping the content does not open editing.
		if (startType.equals("4"))
			return;

		tempEdit.setVisibility(View.VISIBLE);
		showSoftInput();
		// Cursor placement waits 500 ms so the keyboard and the view can settle first.
		tempEdit.postDelayed(new Runnable() {
			public void run() {
				tempEdit.setSelection(tempEdit.getText().length()); // 定位光标

				tempEdit.requestFocus();

			}
		}, 500);

	}

	private void hideSoftInput() {
		View view = getWindow().peekDecorView();
		if (view != null) {

			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	private void showSoftInput() {
		tempEdit.requestFocus();
		mInputMethodManager.showSoftInput(tempEdit, 0);

	}

	/**
	 * Returns true when the title matches the stored note's title, or when there is no stored note
	 * and the title is empty. A stored note with a null title gives false. Callers read true as
	 * "title unchanged".
	 */
	private boolean isTitleChange() {

		String tempTitle = titleEdit.getText().toString();
		if (null == tempInfo) {
			if (isNull(tempTitle)) {
				return true;
			}

		} else {
			if (tempInfo.getTitle() != null) {
				return tempInfo.getTitle().equals(tempTitle);
			}
		}
		return false;

	}

	private boolean doWithSaveNote() {

		boolean needPush = false;

		refreshNoteContent();

		if (!isNoteEmpty()) {

			// Quotes are stripped before logging and comparing. getRealContent also ignores spaces
			// and newlines, so whitespace-only edits do not count as changes.
			Log.d("tag", "oldcontent==>" + getRealContent(oldContent) + "\n|" + "new content==>" + noteContent.replace("'", ""));

			// With unchanged content and title, a non-shared note only finishes. A shared note
			// that already has an id is shared without saving.
			if (!isShareNote && getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
				isFinish();

				if (startType.equals("3")) {
					hideSoftInput();
					freshTopButton();
					freshContentEdit(false);

					noteDateTx.setVisibility(View.VISIBLE);
				}

			} else if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange() && !isNull(noteID)) {
				if (shareType.equals("dingding")) {

					shareDingding(shareObject);
				} else {

					shareDingding(null);
				}

			} else {
				// 文本内容或图片声音内容有变化都要提交新的数据

				oldContent = noteContent;

				if (isVoiceInput) {
					saveNote(noteID, type, summery, noteContent, voiceFilePath, voiceLength, mUsePics, false);
				} else {
					saveNote(noteID, type, summery, noteContent, "", "0", mUsePics, false);
				}

				needPush = true;
			}

		} else {

			// 删除这个笔记

			needdelete = true;
			if (!isFinish())
				leftBackBtn();
			else
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						new Intent("org.lanvavo.dingoa.delete_note").putExtra("noteid", noteID));
		}

		return needPush;

	}

	private String getRealContent(String content) {

		return content.replace("'", "").replace(" ", "").replace("\n", "");
	}

	private boolean isNoteEmpty() {

		return TextUtils.isEmpty(noteContent.replace("\n", "").trim()) && TextUtils.isEmpty(titleEdit.getText().toString());

	}

	/**
	 * Shows a toast when the note is empty, then returns the same emptiness check.
	 */
	private boolean isContentEmpty() {

		if (isNoteEmpty())
			ToastUtil.showLongToast(mContext, "内容不能为空");
		return isNoteEmpty();

	}

	private boolean doWithDoneBtnClick() {

		boolean needPush = false;

		refreshNoteContent();

		if (!isNoteEmpty()) {

			// Start type "4" always adds. Otherwise a note is added only when content or title
			// differs from what was loaded.
			if (startType.equals("4") || !getRealContent(oldContent).equals(getRealContent(noteContent)) || !isTitleChange()) {
				if (isVoiceInput) {
					addNote(entry, type, summery, noteContent, voiceFilePath, voiceLength, mUsePics, false);
				} else {
					addNote(entry, type, summery, noteContent, "", "0", mUsePics, false);
				}

				needPush = true;

			}

		} else {

			if (!isFinish()) {
			}
		}

		return needPush;

	}

	private EditText titleEdit;
	private TextView noteDateTx;
	private ImageButton  leftFinishBtn ;


	private NoteInfo tempInfo;
	private String noteID;

	private boolean needFinish;
	private boolean isShareNote;

	private String startType;
	private String shareType;
	private String entry;

	private RichNoteEdit tempEdit;
	private TextView meetingmode;

	private ShareInfo tempShareInfo;
	private BaseManager shareObject;
	private Context mContext;
	private AudioPlayPopupWindow mPlayWindow;
	private AnimationDrawable animationdrawable;
	private ImageView recode_ani;

	private int type;// 附件类型：1 图片，2 声音，3 附件
	private String summery;
	private String voiceFilePath;// 当前内容对应的语音文件
	private String voiceLength;// 当前内容对应的语音文件时长
	private String noteContent, oldContent;

	private boolean isVoiceInput;// 是否有语音输入
	private boolean needdelete;// 记录是否需要删除note
	protected InputMethodManager mInputMethodManager;

	private AudioRecorderView recordLayout;
	private AudioController audioRecordUtil;

	private ArrayList<UpImages> mUsePics;

}
