/*
 * Scans QR codes, either live from the camera preview through CaptureActivityHandler or from one
 * photo picked in PictureSelActivity and decoded here with QRCodeReader, and sends each result to
 * QrCodeResultActivity or to a dialog that offers to open the link. It also shows the user's own
 * QR code and offers a share popup that posts a personal card through OnekeyShare and logs
 * analytics events. The fields hasSurface, handler and scanPhoto together decide when decoding
 * runs. onResume or surfaceCreated opens the camera, and onPause quits the handler and closes it.
 * While a picked photo is being processed, only the preview restarts, and doWhenScanPhotoDone
 * rebuilds the handler once the no-result dialog is dismissed.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.encoding.QrEncoder;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.util.PermissionPageUtils;

import xtom.frame.net.NetRequest;

/**
 * Scans QR codes from the camera preview or from a picked photo.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
	/**
	 * Views of the share popup; they are found once, when showshareMenu first builds it, and made
	 * visible again on each showing.
	 */
	private RelativeLayout bgContainerLayout;

	private LinearLayout shareContentLayout;
	private View upview;

	/**
	 * Public flag that handleDecode clears when a result arrives while the share popup is open;
	 * nothing in this class sets it back to true.
	 */
	public boolean isDeal = true;
	/**
	 * Drives preview decoding. It is null while paused or while a picked photo is pending, and is
	 * recreated by initCamera, restartcap or doWhenScanPhotoDone, so getHandler may return null.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it lets onResume open the camera at once
	 * instead of waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Passed to each new CaptureActivityHandler; this class only ever assigns null here and to
	 * characterSet, so every handler built here gets null for both.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Set in onResume, and true only when the ringer mode is normal.
	 */
	private boolean playBeep;
	/**
	 * Left and right volume for MediaPlayer.setVolume, on its 0 to 1 scale.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;
	String resultString;
	private TextView shareQrcodeTv;
	private TextView title;
	private Button rightbtn;
	private ImageButton leftbtn;
	/**
	 * True from a successful picker result until doWhenScanPhotoDone; while set, initCamera starts
	 * the preview without creating a decoding handler.
	 */
	private boolean scanPhoto = false;

	private TextView myqrcode;

	/**
	 * Frame holding the user's QR code and avatar; the non-card share branch posts this view as
	 * its image.
	 */
	private FrameLayout erweimalay;
	private ImageView myQrcodeImg;

	private ImageView myAvatarImg;
	private LinearLayout txtlay;

	/**
	 * Builds the title bar: the left button closes the screen, and the right one opens the picker
	 * for a single image under request code 300, which onActivityResult matches. It then fills the
	 * bottom card.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_captrueqrcode);

		// Must run before any CameraManager.getInstance() call in onResume, the surface callbacks
		// or drawViewfinder.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		hasSurface = false;
		// Told of activity on each handled decode and shut down in onDestroy.
		inactivityTimer = new InactivityTimer(this);

		leftbtn = (ImageButton) findViewById(R.id.button_title_left);
		rightbtn = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		leftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mappContext, PictureSelActivity.class);
				intent.putExtra("maxselnum", 1);
				startActivityForResult(intent, 300);
				overridePendingTransition(R.anim.bottom_in, R.anim.none);
			}
		});
		rightbtn.setVisibility(View.VISIBLE);

		// setTextAppearance resets colour and size from the style, so the colour and size set
		// after it take effect.
		rightbtn.setTextAppearance(this, android.R.style.TextAppearance);
		rightbtn.setTextColor(getResources().getColor(R.color.gray66));
		rightbtn.setTextSize(15);
		rightbtn.setText(R.string.from_alume);

		title.setText(R.string.cap_qrcode2);
		title.setTextColor(getResources().getColor(R.color.gray33));
		title.setTextSize(17);

		myqrcode = (TextView) findViewById(R.id.myqrcode);
		txtlay = (LinearLayout) findViewById(R.id.txtlay);

		myqrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myqrcodeintent = new Intent(mContext, MyErweimaActivity.class);
				startActivity(myqrcodeintent);
			}
		});
		setBottomInfor();
	}

	/**
	 * Encodes the site url with the user's code into the QR image and loads the avatar over it.
	 * For a site url W and usercode 42 the text is W?usercode=42, the user prefix that
	 * handleDecode sends to QrCodeResultActivity rather than to the link dialog.
	 */
	private void setBottomInfor() {
		erweimalay = (FrameLayout) findViewById(R.id.erweimalay);
		myQrcodeImg = (ImageView) findViewById(R.id.iv_qr_image);
		myAvatarImg = (ImageView) findViewById(R.id.avatar);
		shareQrcodeTv = (TextView) findViewById(R.id.shareQrcodeTv);
		String usercode = getCurrentUser().getusercode();
		String avatar = getCurrentUser().getAvatar();
		String url = getSysInitInfo().getsys_website_url() + "?usercode=" + usercode;
		try {
			// If encoding throws, the exception is only printed and the image view keeps whatever
			// the layout gave it.
			Bitmap qrcode_bitmap = QrEncoder.encode(new String(url.getBytes(), "utf-8"), 165, 37);
			myQrcodeImg.setImageBitmap(qrcode_bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The avatar loads only when isNull rejects it, cached on disk but not in memory, with
		// rounded corners and a placeholder while loading.
		if (!isNull(avatar)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.small_launcher)
					.displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(false)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(avatar, myAvatarImg, options, null);
		}

		shareQrcodeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showshareMenu(v);
			}
		});
	}

	private ViewGroup mViewGroup;

	private PopupWindow sharepopmenmnu;

	/**
	 * Builds the popup on the first call and reuses it afterwards. Each call reapplies the
	 * half-transparent background, then shows the popup full size anchored to the tapped view.
	 */
	private void showshareMenu(View view) {
		if (sharepopmenmnu == null) {
			sharepopmenmnu = new PopupWindow(this);
			sharepopmenmnu
					.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			sharepopmenmnu
					.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			sharepopmenmnu.setFocusable(false);
			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(
					R.layout.popupshare3, null);
			mViewGroup.setFocusable(true);
			View temp1Tv = mViewGroup.findViewById(R.id.temp1Tv);
			View temp2Tv = mViewGroup.findViewById(R.id.temp2Tv);
			View temp3Tv = mViewGroup.findViewById(R.id.temp3Tv);
			View canceltext = mViewGroup.findViewById(R.id.cancel_text);
			temp1Tv.setOnClickListener(shareviewListener);
			temp2Tv.setOnClickListener(shareviewListener);
			temp3Tv.setOnClickListener(shareviewListener);
			bgContainerLayout = (RelativeLayout) mViewGroup
					.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout) mViewGroup
					.findViewById(R.id.share_content_layout);
			upview = mViewGroup.findViewById(R.id.upview);

			// Tapping the area above the sheet, or the cancel text, dismisses the popup.
			upview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sharepopmenmnu.dismiss();
				}
			});
			canceltext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sharepopmenmnu.dismiss();
				}
			});
			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
			sharepopmenmnu.setContentView(mViewGroup);
		}

		int layoutHeight = (int) view.getTranslationY();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int realHeight = location[1];
		bgContainerLayout.setBackgroundColor(getResources().getColor(
				R.color.transhalf));
		// The negative offset of the view's height makes the drop-down start at the tapped view's
		// top edge rather than below it.
		sharepopmenmnu.showAsDropDown(view, 0, -view.getHeight());
		bgContainerLayout.setVisibility(View.VISIBLE);
		shareContentLayout.setVisibility(View.VISIBLE);
		upview.setClickable(true);
	}

	/**
	 * When personCard is true, shares a signed card link with the user's name, code and mobile.
	 * Otherwise, shares the erweimalay view with the site's share text. Every call in this class
	 * passes personCard true, with the platform name chosen in shareviewListener.
	 */
	private void showShare(boolean silent, String platform,
			boolean encryptionPlatform, boolean personCard) {
		if (personCard) {
			OnekeyShare oks = new OnekeyShare();
			User user = getCurrentUser();
			String web_root = getSysInitInfo().getSys_web_root();
			String url = web_root + "taste.php?";
			// The signature is computed over exactly this params string, so the string must not
			// change after signing. For example, id 7 gives a=card&category=3&id=7&m=Share&v= plus
			// the version, then &signature= and its value.
			String params = "a=card&category=3&id=" + user.getId() + "&m=Share&v=" + getVersionString();
			url += params + "&signature=" + getUrlParamSignature(params);
			oks.setTitle(String.format(getResources().getString(R.string.share_person_card), getCurrentUser().getNickname()));
			oks.setTitleUrl(url);
			oks.setText(String.format(getResources().getString(R.string.share_person_card_info), user.getNickname(),
					user.getusercode(), user.getMobile()));
			oks.setImageUrl("http://cdn.example/images/logo.png");
			oks.setUrl(url);
			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setSilent(silent);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.setDialogMode(true);
			// Hidden platforms are left out of the share dialog's list.
			oks.addHiddenPlatform("QQ");
			oks.addHiddenPlatform("WechatFavorite");
			oks.setCallback(mplatformActionListener);
			oks.show(this);
		} else {
			OnekeyShare oks = new OnekeyShare();
			String sys_share_content = getSysInitInfo().getsys_share_content();

			oks.setTitle(sys_share_content);
			oks.setTitleUrl("http://www.home.example/");
			oks.setText(sys_share_content);
			oks.setUrl("http://www.home.example/");
			oks.setSilent(silent);
			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);// 皮肤的设置
			oks.addHiddenPlatform("WechatFavorite");
			oks.setCallback(mplatformActionListener);
			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.setDialogMode(true);
			oks.show(this);
		}
	}

	/**
	 * Each of the three entries dismisses the popup, shares the card to one platform and logs a
	 * share_dingding event whose entry value names that platform. mplatformActionListener later
	 * logs the matching success value.
	 */
	private View.OnClickListener shareviewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.temp1Tv :
					if (sharepopmenmnu != null) {
						sharepopmenmnu.dismiss();
					}
					showShare(true, "WechatMoments", true, true);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("entry", "wechatcircle");
					MobclickAgent.onEvent(mappContext, "share_dingding",
							map);
					break;
				case R.id.temp2Tv :
					if (sharepopmenmnu != null) {
						sharepopmenmnu.dismiss();
					}
					showShare(true, "Wechat", true, true);
					HashMap<String, String> map1 = new HashMap<String, String>();
					map1.put("entry", "weixin");
					MobclickAgent.onEvent(mappContext, "share_dingding",
							map1);
					break;
				case R.id.temp3Tv :
					if (sharepopmenmnu != null) {
						sharepopmenmnu.dismiss();
					}
					showShare(true, "QQ", true, true);
					HashMap<String, String> map3 = new HashMap<String, String>();
					map3.put("entry", "qq");
					MobclickAgent.onEvent(mappContext, "share_dingding",
							map3);
					break;
				default :
					break;
			}
		}
	};

	/**
	 * Only completions are recorded; errors and cancels do nothing. The platform name picks the
	 * success value, mirroring the entry values logged in shareviewListener.
	 */
	private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
		}

		@Override
		public void onComplete(Platform platform, int action,
							   HashMap<String, Object> res) {
			String paltform_type = platform.getName();
			if ("QQ".equals(paltform_type)) {
				HashMap<String, String> map3 = new HashMap<String, String>();
				map3.put("success", "qq");
				MobclickAgent.onEvent(mappContext, "share_dingding",
						map3);
			} else if ("Wechat".equals(paltform_type)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "weixin");
				MobclickAgent.onEvent(mappContext, "share_dingding",
						map);
			} else if ("WechatMoments".equals(paltform_type)) {
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("success", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "share_dingding",
						map2);
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

	/**
	 * On the first start the surface does not exist yet, so the callback is registered and
	 * surfaceCreated opens the camera. After a pause the surface usually still exists and the
	 * camera opens here directly.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers are needed for camera preview on older Android versions and ignored on
			// newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn off the beep but not the vibration.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	/**
	 * Puts the text block under the framing rect, with top margin = rect bottom + 8 dp +
	 * margin_90. At density 3, a rect bottom of 1200 px and margin_90 of 270 px, the margin is
	 * 1200 + 24 + 270 = 1494 px.
	 */
	private void settxtlaypostion() {
		int layoutHeight = (int) (getResources().getDisplayMetrics().density * 8);
		int boomviewtop = CameraManager.getInstance().getFramingRect().bottom
			+ layoutHeight;
		int bottomMargin = (int) getResources().getDimension(
			R.dimen.margin_90);
		int otMargin = boomviewtop + bottomMargin;
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) txtlay
			.getLayoutParams();
		params1.setMargins(0, otMargin, 0, 0);
		txtlay.setLayoutParams(params1);
		txtlay.setVisibility(View.VISIBLE);
	}

	/**
	 * The handler is quit synchronously before the driver closes, and nulled so that initCamera
	 * builds a fresh one on the next resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onDestroy() {
		dlg = null;
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * A barcode has been found: signal success and handle its contents.
	 *
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param bitmap
	 *            The decoded image, may be null.
	 */
	public void handleDecode(Result rawResult, Bitmap bitmap) {
		// While the share popup is open, a result is dropped: no beep, no navigation, and the
		// handler is left as it is.
		if (sharepopmenmnu != null && sharepopmenmnu.isShowing()) {
			isDeal = false;
			return;
		}
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();

		resultString = rawResult.getText();

		String websiteurl = getSysInitInfo().getsys_website_url();
		String pattern_user = websiteurl + "?usercode=";
		String pattern_group = websiteurl + "?group_code=";
		String pattern = websiteurl + "?code=";
		boolean falg = !resultString.startsWith(pattern)
			|| resultString.startsWith(pattern_user)
			|| resultString.startsWith(pattern_group)
			|| !resultString.startsWith("http://");
		if (falg) {
			Intent resultIntent = new Intent(mappContext,
				QrCodeResultActivity.class);
			resultIntent.putExtra("qrcodestr", resultString);
			startActivity(resultIntent);
		} else if (resultString.startsWith("http://")) {
			// The link dialog keeps this screen: its cancel resumes decoding here.
			webdialog(resultString);
			return;
		}
		// Every path except the link dialog ends the activity, including successful photo decodes.
		finish();
	}

	/**
	 * A new handler restarts preview decoding; the link dialog's cancel uses it after a result has
	 * stopped the old one.
	 */
	private void restartcap() {
		handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
	}

	/**
	 * If opening the camera throws, the settings dialog shows and no handler is made. Otherwise a
	 * handler is created unless one exists or a picked photo is pending.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException | RuntimeException ioe) {
			toast();
			return;
		}
		// While a picked photo is pending only the preview restarts; decoding waits for
		// doWhenScanPhotoDone.
		if (scanPhoto) {
			CameraManager.getInstance().startPreview();
		}
		if (handler == null && !scanPhoto) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	/**
	 * Shared by the three dialogs; each new dialog replaces the reference, and the button
	 * listeners dismiss whichever dialog it holds at click time.
	 */
	private AlertDialog dlg;

	private void toast() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		// The dialog is shown before its window content is replaced, so the custom layout replaces
		// the builder's default content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		window.setGravity(Gravity.CENTER);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("请在“设置-应用-盯盯-权限”中开启相机权限，以正常使用拍照、扫一扫等功能。");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("去设置");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				PermissionPageUtils gg = PermissionPageUtils
					.getInstance(CaptureActivity.this);
				gg.jumpPermissionPage();
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	/**
	 * The guard keeps repeated callback registrations from onResume from opening the camera twice.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera itself is closed in onPause, not here.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Also repositions the text block under the framing rect each time the overlay is redrawn.
	 */
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
		settxtlaypostion();
	}

	/**
	 * Builds the player only once. A failed load leaves it null, so playBeepSoundAndVibrate
	 * vibrates without sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
				R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Returning true marks the back key as handled after finishing.
	 */
	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {

	}

	@Override
	protected void callAfterDataBack(NetRequest request) {

	}

	@Override
	public void callBackForServerSucess(NetRequest request,
			BaseResult runResult) {

	}

	@Override
	public void callBackForServerFailed(NetRequest request,
			BaseResult runResult) {

	}

	/**
	 * The dialog shows the raw decoded text. Confirming opens it in a VIEW intent and finishes
	 * this screen.
	 */
	protected void webdialog(final String webpath) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my3);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		title.setText("是否打开链接");
		msg.setText(webpath);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				restartcap();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Uri u = Uri.parse(webpath);
				Intent i = new Intent("android.intent.action.VIEW", u);
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * Handles only request 300 with RESULT_OK. scanPhoto is set here because onActivityResult runs
	 * before onResume, so the camera reopens without a decoding handler while the photo waits. The
	 * 1.5 s delay runs on the UI thread through title's queue, with the progress dialog shown
	 * meanwhile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 300 :
				if (resultCode == Activity.RESULT_OK) {

					showProgressDialogNew("正在处理...", R.anim.progress_sub);
					scanPhoto = true;
					final boolean sendOrigin = data.getBooleanExtra(
						"sendOrigin", false);
					final ArrayList<Uri> list = data
						.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
					title.postDelayed(new Runnable() {

						@Override
						public void run() {
							cancelProgressDialog();
							decodeFormats = null;
							characterSet = null;
							dealImages(list, sendOrigin);
						}
					}, 1500);
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Clears the pending-photo state and starts a new decoding handler if none exists.
	 */
	private void doWhenScanPhotoDone() {
		scanPhoto = false;
		if (handler == null && !scanPhoto)
			handler = new CaptureActivityHandler(this, decodeFormats,
				characterSet);
	}

	/**
	 * Turns each uri into a file path: file uris use their path, and others query the MediaStore
	 * DATA column. Each path is then decoded in turn. A null or empty list returns without showing
	 * anything.
	 */
	private void dealImages(List<Uri> list, boolean sendOrigin) {
		if (list == null || list.size() == 0) {
			return;
		}
		Uri uri = null;
		for (Uri u : list) {
			uri = u;
			if (uri.getScheme().startsWith("file")) {
				String filePath = uri.getPath();
				prasePhoto(filePath);
			} else {
				String[] projection = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(uri, projection,
					null, null, null);
				int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String filePath = cursor.getString(column_index);
				prasePhoto(filePath);
			}
		}
	}

	/**
	 * With a 1080×1920 screen the longer side is 1920. For a 4000×3000 photo, 4000 is over 1920 at
	 * sample 1, 2000 is still over at sample 2, and 1000 fits at sample 4, so inSampleSize is 4.
	 */
	private void prasePhoto(String filePath) {
		Hashtable<DecodeHintType, String> h = new Hashtable<>();
		// The character-set hint makes the decoder read the code's bytes as UTF-8.
		h.put(DecodeHintType.CHARACTER_SET, "utf-8");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight. The second pass loads the real bitmap,
		// sampled down by powers of two until its longer side fits the screen's longer side.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
			getResources().getDisplayMetrics().heightPixels);
		int sample = 1;
		while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		// A file that cannot be decoded as an image gets the same no-result dialog as an image
		// with no code.
		if (bitmap == null) {
			showTransparentDialog();
			return;
		}
		int DESIREDWIDTH = bitmap.getWidth();
		int DESIREDHEIGHT = bitmap.getHeight();
		// One int per pixel, width × height in total, filled row by row with ARGB values for the
		// luminance source.
		int bitmaps[] = new int[DESIREDWIDTH * DESIREDHEIGHT];
		bitmap.getPixels(bitmaps, 0, DESIREDWIDTH, 0, 0, DESIREDWIDTH, DESIREDHEIGHT);
		RGBLuminanceSource luminanceSource = new RGBLuminanceSource(DESIREDWIDTH, DESIREDHEIGHT, bitmaps);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));
		QRCodeReader mQrReader = new QRCodeReader();
		Result mScanResult = null;
		try {
			mScanResult = mQrReader.decode(binaryBitmap, h);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		// Decode exceptions are only printed. A null result shows the dialog, whose dismissal
		// restarts camera decoding, while a result goes through the same routing as a camera scan.
		if (mScanResult == null) {
			showTransparentDialog();
		} else {
			handleDecode(mScanResult, null);
		}
	}

	/**
	 * 以透明的样式显示一个提示框
	 */
	private void showTransparentDialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_qr_no_result);
		window.setGravity(Gravity.CENTER);

		// Any dismissal, whether by an outside tap, the back key or the dialog, runs
		// doWhenScanPhotoDone and so resumes camera decoding.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				doWhenScanPhotoDone();
			}
		});
	}
}
