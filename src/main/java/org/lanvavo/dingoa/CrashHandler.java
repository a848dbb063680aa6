/*
 * Installs itself as the process-wide default uncaught exception handler and remembers the handler
 * it replaced. On a crash it appends one record to a file under the app's internal files
 * directory, then passes the crash on to that earlier handler. init must run first, since writeLog
 * does nothing without a context.
 */
package org.lanvavo.dingoa;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把崩溃信息追加到 crash_log.txt（RongCloudEvent 收到指令后上传到 oss），
 * 然后交给系统默认的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	public static final String CRASH_FILE_NAME = "crash_log.txt";

	private static CrashHandler instance;

	/**
	 * Only the application context is held, so this singleton keeps no activity alive.
	 */
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时不把自己当作默认处理器
		if (current != this) {
			// Otherwise a second init would save this handler as its own successor and make it
			// call itself on a crash; the handler saved by the first call is kept.
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 崩溃日志目录
	 */
	public static String getCrashFileDir(Context context) {
		// The directory is under internal files storage and is created on demand.
		File dir = new File(context.getApplicationContext().getFilesDir(), "crash");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any failure while logging, errors included, is caught, so the crash still reaches
			// the earlier handler.
			writeLog(thread, ex);
		} catch (Throwable e) {
			Log.e(TAG, "write crash log failed", e);
		}
		// With no earlier handler, the crash goes nowhere after logging.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 追加一条崩溃记录：时间、版本、机型、线程和堆栈。
	 */
	public void writeLog(Thread thread, Throwable ex) throws Exception {
		if (mContext == null || ex == null) {
			return;
		}
		StringWriter stack = new StringWriter();
		PrintWriter pw = new PrintWriter(stack);
		// The stack trace is collected in memory first, so the header and the trace are written in
		// one call.
		ex.printStackTrace(pw);
		pw.close();

		StringBuilder sb = new StringBuilder();
		// A record is a header line with time, version, device, Android release and thread name,
		// then the stack trace, each ended by CRLF.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		sb.append(" -- ").append(getVersion());
		sb.append(" -- ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL);
		sb.append(" Android ").append(Build.VERSION.RELEASE);
		sb.append(" -- thread ").append(thread == null ? "" : thread.getName()).append("\r\n");
		sb.append(stack.toString()).append("\r\n");

		// true opens the file in append mode, so records pile up in one file; the writer is closed
		// even if writing fails.
		FileWriter writer = new FileWriter(new File(getCrashFileDir(mContext), CRASH_FILE_NAME), true);
		try {
			writer.write(sb.toString());
		} finally {
			writer.close();
		}
	}

	private String getVersion() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			// Gives versionName(versionCode), or "" when the package is not found.
			return info.versionName + "(" + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
