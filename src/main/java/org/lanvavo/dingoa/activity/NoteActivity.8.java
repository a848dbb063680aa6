package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileManagerHelper;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.ClickableImageSpan;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.AudioInfo;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.rongIM.utils.FileUtils;
import org.lanvavo.dingoa.view.RichNoteEdit;
import org.lanvavo.dingoa.view.SpanablePopupMenu;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;
import xtom.frame.util.PrefsUtil;

//笔记界面
public class NoteActivity extends BaseActivity implements View.OnClickListener {
	private String noteContent;
	private String startType;
	private EditText titleEdit;
	private String attachFileName;
	private NoteInfo tempInfo;
	private View sendBtn;
	private RichNoteEdit tempEdit;
	private ArrayList<UpImages> mUsePics;// 承载选择的图片
	private String attachmentFilePath;
	private String attachFileSize;
	private SpanablePopupMenu mSpanPopupMenu;
	private boolean iskeyboardUp;// 键盘是否弹起

	private void showSpanPopupMenu(String spantext, int type) {
		if (mSpanPopupMenu == null) {
			mSpanPopupMenu = new SpanablePopupMenu(NoteActivity.this);
		}
		if (type == 1) {
			mSpanPopupMenu.setSpantext(spantext);
			if (spantext.startsWith("1") && spantext.length() > 10) {
				mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
			} else {
				mSpanPopupMenu.setMaybetext("可能是一个电话号码或盯盯号，您可以:");
			}
			mSpanPopupMenu.setbt1visable(View.VISIBLE);
			mSpanPopupMenu.setbt2visable(View.VISIBLE);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		} else if (type == 2) {
			mSpanPopupMenu.setSpantext(spantext);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			mSpanPopupMenu.setbt1visable(View.GONE);
			mSpanPopupMenu.setbt2visable(View.GONE);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}
		mSpanPopupMenu.show();

	}

	//上传附件图片
	private void setFileInfo(DdFileInfo paramBean) {
		this.attachmentFilePath = paramBean.getPath();
		this.attachFileName = paramBean.getName();
		this.attachFileSize = (paramBean.getSize() + "");
		if (tempInfo != null) {
			this.tempInfo.setFile_name(attachFileName);
			this.tempInfo.setFile_size(attachFileSize);
			this.tempInfo.setFile_url(attachmentFilePath);
		}
		Bitmap localObject = createAttachmentFileDrawble(
				this.getApplicationContext(), this.attachmentFilePath);
		if (localObject != null) {
			SpannableString localSpannableString = getBitmapMime(
					(Bitmap) localObject, "file");
			this.insertIntoEditText(localSpannableString);
		}
	}

	private Bitmap createAttachmentFileDrawble(Context paramContext,
			String paramString) {
		View localView = LayoutInflater.from(paramContext).inflate(
				R.layout.layout_file_attachment, null);
		localView.setLayoutParams(this.tempEdit.getLayoutParams());

		// fillFileInfoLayout returns false on every path, so a bitmap is built whenever the layout
		// could be filled, including when FileMessage.obtain gave null.
		if (!this.fillFileInfoLayout(localView, paramString)) {
			return createViewBitmap(paramContext, localView);
		}

		return null;
	}

	private Bitmap createViewBitmap(Context paramContext, View paramView) {
		DisplayMetrics localDisplayMetrics = paramContext.getResources()
				.getDisplayMetrics();
		// Target height is two density-scaled parts rounded separately: on a density of 2.0 that
		// is (int)(105.5) + (int)(40.5) = 105 + 40 = 145 px.
		int i = (int) (52.5D * localDisplayMetrics.density + 0.5D)
				+ (int) (20.0F * localDisplayMetrics.density + 0.5F);

		int j = (int) (0.5F + paramContext.getResources().getDimension(
				R.dimen.margin_30));
		// Width is the screen width less a margin_30 gap on each side; a 1080 px screen with a 45
		// px margin gives 990 px.
		int k = localDisplayMetrics.widthPixels - 2 * j;

		int l = View.MeasureSpec.makeMeasureSpec(i,
				View.MeasureSpec.EXACTLY);

		// The view is detached from any window, so it has to be measured and laid out by hand
		// before its drawing cache holds anything.
		paramView.measure(
				View.MeasureSpec.makeMeasureSpec(k, View.MeasureSpec.EXACTLY),
				l);
		paramView.layout(0, 0, paramView.getMeasuredWidth(),
				paramView.getMeasuredHeight());
		paramView.buildDrawingCache();

		Bitmap localBitmap1 = paramView.getDrawingCache();
		if (localBitmap1 != null) {
			// The cached bitmap belongs to the view and is released by destroyDrawingCache below,
			// so a copy is returned instead of the cache itself.
			Bitmap localBitmap2 = localBitmap1.copy(
					Bitmap.Config.ARGB_8888, false);
			paramView.destroyDrawingCache();
			return localBitmap2;
		}
		paramView.destroyDrawingCache();
		return null;
	}

	// 显示或不显示文件信息布局
	private boolean fillFileInfoLayout(View paramView, String paramString) {
		String file_name = "";
		View localView = paramView.findViewById(R.id.file_lay);
		ImageView localImageView1 = (ImageView) localView
				.findViewById(R.id.file_type_img);
		TextView localTextView1 = (TextView) localView
				.findViewById(R.id.file_name_tx);
		TextView localTextView2 = (TextView) localView
				.findViewById(R.id.file_size_tx);

		ImageView localImageView2 = (ImageView) localView
				.findViewById(R.id.file_delete);
		if (this.tempInfo != null) {
			file_name = this.tempInfo.getFile_name();
			localTextView1.setText(this.tempInfo.getFile_name());
			if (tempInfo.getFile_size() != null) {
				// The stored size is parsed with Integer.parseInt, so a non-numeric size or one
				// above Integer.MAX_VALUE throws NumberFormatException here.
				String str = FileTypeUtils.formatFileSize(Integer
						.parseInt(tempInfo.getFile_size()));
				localTextView2.setText(str);
			}
		} else {
			FileMessage localFileMessage = FileMessage.obtain(Uri
					.parse("file://" + paramString));

			if (localFileMessage == null) {
				return false;
			}

			file_name = this.attachFileName;

			// Name and size are filled only when a path is set; otherwise the text views keep
			// their layout defaults.
			if (!isNull(this.attachmentFilePath)) {
				localTextView1.setText(this.attachFileName);

				String str = FileTypeUtils.formatFileSize(localFileMessage
						.getSize());

				localTextView2.setText(str);
			}

		}

		localImageView2.setVisibility(View.GONE);
		localView
				.setBackgroundResource(R.drawable.bg_white_corner_stroke);
		localView.setVisibility(View.VISIBLE);
		// The icon is picked from the file name; only picture files get a thumbnail, every other
		// type shows the resource icon as is.
		final int resID = FileUtils.fileTypeImageId_round(file_name);
		if (resID == R.drawable.rc_file_icon_picture) {
			// Paths starting with "note/" are remote and loaded through ImageLoader with a style
			// suffix; anything else is read as a local file. This needs attachmentFilePath to be
			// non-null.
			if (!attachmentFilePath.startsWith("note/")) {
				File F = new File(attachmentFilePath);
				localImageView1.setImageURI(Uri.fromFile(F));

			} else {
				DisplayImageOptions localDisplayOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(resID).showImageForEmptyUri(resID).showImageOnFail(resID)
						.cacheInMemory(true).cacheOnDisk(true).build();
				ImageLoader.getInstance().displayImage(attachmentFilePath + "?x-oss-process=style/workgroup_file", localImageView1,
						localDisplayOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingCancelled(String paramAnonymousString, View paramAnonymousView) {
							}

							@Override
							public void onLoadingComplete(String paramAnonymousString, View paramAnonymousView, Bitmap paramAnonymousBitmap) {
							}

							@Override
							public void onLoadingFailed(String paramAnonymousString, View paramAnonymousView, FailReason paramAnonymousFailReason) {
								((ImageView) paramAnonymousView).setImageResource(resID);
							}

							@Override
							public void onLoadingStarted(String paramAnonymousString, View paramAnonymousView) {
							}
						});
			}
		} else {
			localImageView1.setImageResource(resID);
		}

		return false;
	}

	private void insertAttachmentFlileLayout(String paramString) {
		Bitmap localObject = createAttachmentFileDrawble(
				getApplicationContext(), attachmentFilePath);
		if (localObject != null) {
			SpannableString localSpannableString = getBitmapMime(
					(Bitmap) localObject, "file");
			insertIntoEditText(localSpannableString, paramString);
			// startType must be non-null here; with "4" the same span is also put into the text
			// view.
			if (this.startType.equals("4")) {
				insertIntoTextView(localSpannableString, paramString);
			}
		}

	}

	private void gotoFileInfoActivity() {
		String fileUrl = null;
		String filePath = null;

		// A path starting with "note" is turned into a URL and passed as the remote location; any
		// other path is passed as a local file. attachFileSize must parse as a long.
		if (this.attachmentFilePath.startsWith("note")) {
			fileUrl = "https://oss.example/" + this.attachmentFilePath;
		} else {
			filePath = this.attachmentFilePath;
		}
		FileManagerHelper.openFileInfo(this, fileUrl, filePath, this.attachFileName, Long.parseLong(this.attachFileSize), null, getUser_2().getId());
	}

	// 递归遍历文件夹,取文件夹中的一个文件
	private File getFile(String path) {
		File result = null;
		// listFiles returns null for a path that is not a readable directory, and the loop below
		// would then throw.
		File[] myFiles = new File(path).listFiles();
		for (int i = 0; i < myFiles.length; i++) {
			File file = myFiles[i];

			if (file.isFile()) { // 文件
				result = file;
				break;
			} else { // 文件夹
				// Folders whose path contains ".thumnail" are skipped, so a file inside them is
				// never returned. Search is depth first and stops at the first file found.
				if (!file.getAbsolutePath().contains(".thumnail")) {
					File found = getFile(file.getAbsolutePath());
					if (found != null) {
						result = found;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void setStatusBar() {
		// The status bar color and the dark-font flag are only set from Android M upward; older
		// versions keep the theme's bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(Color.WHITE);
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			flag = setStatusBarDarkFont(flag, true);
			getWindow().getDecorView().setSystemUiVisibility(flag);
		}
	}

	private String getOfficeContent() {
		String content, title;
		title = titleEdit.getText().toString();
		content = refreshNoteContent(false);
		return content;
	}

	/**
	 * Draws a bitmap scaled to a given width with rounded corners, shifted down by heightPx.
	 */
	private static class RoundedDrawable3 extends Drawable {
		protected final float cornerRadius;
		protected final RectF mRect = new RectF();
		protected final BitmapShader bitmapShader;
		protected final RectF mBitmapRect;
		protected final Paint paint;

		public RoundedDrawable3(Bitmap bitmap, int drawable, int heightPx, int imgwidth) {
			cornerRadius = drawable;
			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBitmapRect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
			paint = new Paint();
			paint.setAntiAlias(true);
			int w = bitmap.getWidth();
			// 按目标宽度等比缩放后的高度
			int imgheight = bitmap.getHeight() * imgwidth / w;
			// Bounds reach heightPx past the drawn rect, leaving an empty band of that height
			// below the image as well as above it.
			Rect bounds = new Rect(0, heightPx, imgwidth, imgheight + heightPx * 2);
			mRect.set(0, heightPx, imgwidth, imgheight + heightPx);

			final Matrix shaderMatrix = new Matrix();

			// The shader matrix maps the whole bitmap onto mRect, so the image fills the rounded
			// rect exactly.
			shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
			bitmapShader.setLocalMatrix(shaderMatrix);

			paint.setShader(bitmapShader);
			this.setBounds(bounds);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}

	public class ImageClickableSpan extends ClickableImageSpan {

		private String imagePath;
		private AudioInfo audioInfo;
		private SpannableString parentSpannalbe;

		public ImageClickableSpan(Context context, Drawable d) {
			super(d);
		}

		public ImageClickableSpan(Context context, Drawable d, String path) {
			super(d);
			imagePath = path;
		}

		public ImageClickableSpan(Context context, Drawable d, String path, AudioInfo audio) {
			super(d);
			imagePath = path;
			audioInfo = audio;
		}

		/**
		 * @param parentSpannalbe
		 *            当前标签所属富本对象
		 */
		public ImageClickableSpan(Context context, Drawable d, String path, AudioInfo audio, SpannableString parentSpannalbe) {
			super(d);
			imagePath = path;
			audioInfo = audio;
			this.parentSpannalbe = parentSpannalbe;
		}

		@Override
		public void onClick(View v) {

			// A span with a path is a file or an image; a span without one is treated as audio.
			if (!isNull(this.imagePath)) {
				disableTempEditSoftInput();
				tempEdit.clearFocus();
				if ("file".equals(imagePath)) {
					gotoFileInfoActivity();
				} else {
					ArrayList<String> showdata = new ArrayList<String>();
					log_d(this.imagePath + "==>" + NoteActivity.this.mUsePics.size());
					ArrayList<ImageInfos> paths = new ArrayList<ImageInfos>();
					Pattern p = Pattern
							.compile("<img src.*?/>");
					Matcher m = p.matcher(noteContent);
					int index = 0;
					while (m.find()) {
						String path = m.group().replace("<img src=", "").replace("/>", "").replace("'", "");
						// If the tapped path appears more than once, the index of its last
						// occurrence is used.
						if (path.equals(this.imagePath)) {
							Rect rect = new Rect();
							v.getGlobalVisibleRect(rect);
							index = paths.size();
							paths.add(new ImageInfos(this.imagePath, ""));
						} else {
							paths.add(new ImageInfos(path, ""));
						}

					}

					if (paths.size() > 0) {
						startToShowPicAnimationActivity(index, paths);
					}
				}
			} else {
				if (!iskeyboardUp) {
					disableTempEditSoftInput();
					tempEdit.clearFocus();
				}

				// Playback is posted 50 ms later, letting the focus and soft input changes above
				// take effect first.
				tempEdit.postDelayed(new Runnable() {

					@Override
					public void run() {
						startPlayAudio(audioInfo, ImageClickableSpan.this);
						freshSelection(ImageClickableSpan.this.audioInfo);

					}
				}, 50);
			}

		}

		public void removeSpan() {
			tempEdit.getText().removeSpan(this);

		}

		public SpannableString getParentSpannalbe() {
			return parentSpannalbe;
		}
	}

	public void freshShareButton() {
		if (sendBtn.getVisibility() == View.VISIBLE) {
			// With the send button shown the share button has no right padding; otherwise the
			// right padding mirrors the left.
			findViewById(R.id.share_third).setPadding(findViewById(R.id.share_third).getPaddingLeft(), 0, 0, 0);
		} else {
			findViewById(R.id.share_third).setPadding(findViewById(R.id.share_third).getPaddingLeft(), 0, findViewById(R.id.share_third).getPaddingLeft(),
					0);
		}
	}

	class ShareInfo extends BaseManager {
		public ShareInfo(String share_id, String share_content) {
			super();
			this.share_id = share_id;
			this.share_content = share_content;
		}

		/**
		 * A null result leaves every field null; a JSONException while reading is rethrown
		 * wrapped.
		 */
		public ShareInfo(JSONObject result) throws WrappedException {
			if (result != null) {
				try {
					share_id = get(result, "share_note_id");
					share_content = get(result, "note_content");
					audio_num = get(result, "audio_num");
					image_num = get(result, "image_num");
					file_num = get(result, "file_num");
					title = get(result, "note_title");
				} catch (JSONException e) {
					throw new WrappedException(e);
				}
			}
		}

		String share_id;
		String share_content;
		String audio_num;
		String image_num;
		String file_num;

		public String getShare_id() {
			return share_id;
		}

		public String getShare_content() {
			return share_content;
		}

		public String getAudio_num() {
			return audio_num;
		}

		public String getImage_num() {
			return image_num;
		}

		public String getFile_num() {
			return file_num;
		}

		public String getTitle() {
			return title;
		}

		String title;

	}

	private void showNoteShareTips() {
		boolean isshow = ((ImageButton) findViewById(R.id.share_third)).isEnabled();

		if (isshow) {
			findViewById(R.id.share_third).post(new Runnable() {

				@Override
				public void run() {
					// The flag is written once, only for a new user who has not seen it yet;
					// nothing else happens in either branch.
					if (PrefsUtil.getBoolean2(mappContext,
							"action.tips_meeting_red") || !getUser_2().isNewUser()) {

					} else {
						PrefsUtil.putBoolean2(mappContext,
								"action.tips_meeting_red", true);
					}

				}
			});
		}
	}
}
