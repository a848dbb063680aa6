/*
 * Shows update dialogs and downloads the new APK. The two forced dialogs set mustUpdate, so a
 * download shows a blocking progress dialog, installs as soon as it finishes, and closes the
 * activity on failure. The optional dialogs download in the background and then offer alert3. A
 * successful download stores the version, directory, file name and full path in preferences, and
 * alertmust_2 and alert3's installer read these back. install resets loadversion when the file is
 * gone.
 */
package org.lanvavo.dingoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.lanvavo.dingoa.entity.SysInitInfo;

import xtom.frame.download.DownloadRequest;
import xtom.frame.download.Downloader;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 版本升级提示与安装包下载。
 * 下载完成后记录 loadversion（服务器版本）、saveappdir、saveappname、loadnewversionpath，
 * 下次启动时调用方据此直接提示安装（alertmust_2 / alert3）。
 */
public class UpGrade {

	/** 非强制升级每次进程只提示一次 */
	public static boolean isCheckUpGrade = true;

	private Activity mActivity;
	private Downloader downloader;
	private ProgressDialog progressDialog;
	/**
	 * Set by whichever dialog ran last and read later by download's handler and by onDownloaded,
	 * so one instance should drive only one update flow at a time.
	 */
	private boolean mustUpdate;

	public UpGrade(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * 强制升级：只能下载，下载完成后安装。
	 */
	public void alertmust(String log, String size, final String url) {
		mustUpdate = true;
		AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle("发现新版本" + sizeText(size))
				.setMessage(logText(log))
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The forced dialog takes no version argument, so the version comes from
						// the app's init info, or is empty when that is unavailable.
						download(url, getServerVersion());
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 强制升级，安装包已下载：只能安装。
	 */
	public void alertmust_2(String log, String size) {
		mustUpdate = true;
		AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle("新版本已下载" + sizeText(size))
				.setMessage(logText(log))
				.setCancelable(false)
				.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds the file from the directory and name preferences saved by
						// onDownloaded.
						install(new File(PrefsUtil.getString2(mActivity, "saveappdir"),
								PrefsUtil.getString2(mActivity, "saveappname")));
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 可选升级：稍后或后台下载。
	 */
	public void alert2(DialogInterface.OnClickListener cancelListener, String log, String size,
			final String url, final String version) {
		mustUpdate = false;
		new AlertDialog.Builder(mActivity)
				.setTitle("发现新版本 " + version + sizeText(size))
				.setMessage(logText(log))
				.setNegativeButton("以后再说", cancelListener)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ToastUtil.showLongToast(mActivity, "正在后台下载新版本");
						download(url, version);
					}
				}).show();
	}

	/**
	 * 可选升级，安装包已下载：安装或稍后。
	 */
	public void alert3(DialogInterface.OnClickListener installListener,
			DialogInterface.OnClickListener cancelListener, String log, String size, String url) {
		mustUpdate = false;
		new AlertDialog.Builder(mActivity)
				.setTitle("新版本已下载" + sizeText(size))
				.setMessage(logText(log))
				.setNegativeButton("以后再说", cancelListener)
				.setPositiveButton("立即安装", installListener).show();
	}

	private String getServerVersion() {
		SysInitInfo info = null;
		if (mActivity.getApplicationContext() instanceof DingdingApplication) {
			info = ((DingdingApplication) mActivity.getApplicationContext()).getSysInitInfo();
		}
		return info == null ? "" : info.getSys_last_version();
	}

	private void download(String url, final String version) {
		URL apkUrl;
		try {
			apkUrl = new URL(url);
		} catch (MalformedURLException e) {
			ToastUtil.showLongToast(mActivity, "下载地址有误");
			return;
		}
		if (mustUpdate) {
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("正在下载新版本…");
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		// Version 2.1.0 gives dingding_2.1.0.apk; an empty version gives dingding_new.apk.
		final String fileName = "dingding_" + (TextUtils.isEmpty(version) ? "new" : version) + ".apk";
		// Bound to the main looper, so dialog and toast updates run on the UI thread whatever
		// thread the downloader reports from. what 0 is progress, 1 is completion, and any other
		// value is a failure.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (progressDialog != null && msg.obj instanceof Float) {
						// Treats the Float as a fraction, so 0.42 becomes 42 of the maximum of
						// 100.
						progressDialog.setProgress((int) (((Float) msg.obj) * 100));
					}
					break;
				case 1:
					dismissProgress();
					onDownloaded(fileName, version);
					break;
				default:
					dismissProgress();
					ToastUtil.showLongToast(mActivity, "新版本下载失败");
					if (mustUpdate && !mActivity.isFinishing()) {
						mActivity.finish();
					}
					break;
				}
			}
		};
		// Created once per instance and reused for later requests.
		if (downloader == null) {
			downloader = new Downloader(mActivity);
		}
		// 已存在的同名文件可能是上次未下完的，先删掉
		File old = new File(FileUtil.getMyFilesDirPath(mActivity.getApplicationContext()), fileName);
		// An existing file whose version matches the stored loadversion is kept; any other file of
		// that name is deleted before the download is queued.
		if (old.exists() && !TextUtils.equals(version, PrefsUtil.getString2(mActivity, "loadversion"))) {
			old.delete();
		}
		downloader.enqueue(new DownloadRequest(apkUrl, fileName, mActivity, handler));
	}

	private void onDownloaded(String fileName, String version) {
		File apk = new File(FileUtil.getMyFilesDirPath(mActivity.getApplicationContext()), fileName);
		// Saved before installing, so a later launch can offer the same file without downloading
		// it again.
		PrefsUtil.putString2(mActivity, "loadversion", version);
		PrefsUtil.putString2(mActivity, "saveappdir", apk.getParent());
		PrefsUtil.putString2(mActivity, "saveappname", apk.getName());
		PrefsUtil.putString2(mActivity, "loadnewversionpath", apk.getPath());
		if (mustUpdate) {
			install(apk);
		} else if (!mActivity.isFinishing()) {
			// Passes an empty log, size and url, so the dialog shows only its title, and a null
			// cancel listener, so the later button just closes it.
			alert3(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					install(new File(PrefsUtil.getString2(mActivity, "loadnewversionpath")));
				}
			}, null, "", "", "");
		}
	}

	private void install(File apk) {
		if (apk == null || !apk.exists()) {
			// 安装包不见了，下次重新下载
			PrefsUtil.putString2(mActivity, "loadversion", "1.0.0");
			ToastUtil.showLongToast(mActivity, "安装包不存在，请重新下载");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// The new-task flag lets the installer start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	private static String sizeText(String size) {
		return TextUtils.isEmpty(size) ? "" : "（" + size + "）";
	}

	private static String logText(String log) {
		// Turns literal backslash-n sequences in the server log into real line breaks.
		return TextUtils.isEmpty(log) ? "" : log.replace("\\n", "\n");
	}
}
