/*
 * Appends text messages to log files in the app's files directory and can delete the main log.
 * writeLog and clearLog queue that work onto one background thread started when the class loads.
 * init must supply a Context first; until then every write or clear does nothing. The write_file
 * variants differ only in file name prefix and run on the caller's thread when called directly.
 */
package org.lanvavo.dingoa;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.RandomAccessFile;

import xtom.frame.util.FileUtil;

public class DingHandlerThread {
	private static Handler handler;
	public final static String FILENAME = "fail_log";

	private static Context globalContext;

	public static void init(Context context) {
		globalContext = context;
	}

	static {
		// A single looper thread runs queued writes and clears one at a time, so messages are
		// appended in the order they were sent.
		HandlerThread thread = new HandlerThread("FileAgent");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					// what 1 carries the text in obj and appends it; what 2 deletes fail_log.txt.
					case 1:
						write_file((String)msg.obj);
						break;
					case 2:
						clear_file();
						break;
				}
			}
		};
	}

	public static void write_file(String message) {
		if (globalContext != null) {
			String sdcardPath = FileUtil.getMyFilesDirPath(globalContext);
			try {
				File file = new File(sdcardPath, FILENAME + ".txt");
				if (!file.exists()) {
					file.createNewFile();
				}
				// In "rwd" mode content writes are synced to storage, and seeking to the current
				// length turns each write into an append. getBytes uses the platform default
				// charset.
				RandomAccessFile rf = new RandomAccessFile(file, "rwd");
				long filelength = file.length();
				rf.seek(filelength);
				rf.write(message.getBytes());
				rf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void write_file_camera(String message) {
		if (globalContext != null) {
			String sdcardPath = FileUtil.getMyFilesDirPath(globalContext);
			try {
				File file = new File(sdcardPath, "camera_" + FILENAME + ".txt");
				if (!file.exists()) {
					file.createNewFile();
				}
				RandomAccessFile rf = new RandomAccessFile(file, "rwd");
				long filelength = file.length();
				rf.seek(filelength);
				rf.write(message.getBytes());
				rf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void write_file_pb(String message) {
		if (globalContext != null) {
			String sdcardPath = FileUtil.getMyFilesDirPath(globalContext);
			try {
				File file = new File(sdcardPath, "pb_"
						+ FILENAME + ".txt");
				if (!file.exists()) {
					file.createNewFile();
				}
				RandomAccessFile rf = new RandomAccessFile(file, "rwd");
				long filelength = file.length();
				rf.seek(filelength);
				rf.write(message.getBytes());
				rf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void clear_file() {
		if (globalContext != null) {
			String sdcardPath = FileUtil.getMyFilesDirPath(globalContext);
			try {
				File file = new File(sdcardPath, FILENAME + ".txt");
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The file location comes from the Context stored by init, not from the argument.
	 */
	public static void writeLog(Context context, String message) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	public static void clearLog(Context context) {
		Message msg = handler.obtainMessage();
		msg.what = 2;
		handler.sendMessage(msg);
	}
}
