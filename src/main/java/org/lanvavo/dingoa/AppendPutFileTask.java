/*
 * Expected order: init, setVoiceInfo, start, then stop with the duration once recording ends.
 * start runs one worker thread that, about once a second, reads the file bytes past position and
 * appends them to the oss object at that offset, waiting for each upload before the next round.
 * position follows the server's next append position. The worker, the oss callback and stop share
 * position, stopped and time through volatile fields. The result is posted to the main thread.
 */
package org.lanvavo.dingoa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.brirobex.filemanager.OssClientManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 边录边传：录音期间每秒把录音文件新增的部分以追加方式上传到 oss，
 * stop 后把剩余部分传完，再回调结果（objectKey 与录音时长）。
 */
public class AppendPutFileTask {
	private static final String TAG = "AppendPutFileTask";
	private static final long INTERVAL = 1000;

	public interface AppendListener {
		void onAppendSuccess(String objectKey, long time);

		void onAppendFailed(String objectKey);
	}

	private Context mContext;
	private AppendListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private String objectKey;
	private String filePath;
	private volatile long position;
	private volatile boolean stopped;
	private volatile long time;
	private Thread worker;

	public AppendPutFileTask(Context context, AppendListener listener) {
		// Keeps the application context so the task does not hold an Activity.
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	/** 每次录音前重置 */
	public void init() {
		position = 0;
		stopped = false;
		time = 0;
		worker = null;
	}

	public void setVoiceInfo(String objectKey, String filePath) {
		this.objectKey = objectKey;
		this.filePath = filePath;
	}

	public void start() {
		// Only one worker runs per init; a missing key or path makes start do nothing.
		if (worker != null || objectKey == null || filePath == null) {
			return;
		}
		final String key = objectKey;
		final File file = new File(filePath);
		worker = new Thread() {
			@Override
			public void run() {
				boolean ok = true;
				while (ok) {
					// 先取停止标记再读文件，停止后的最后一轮能读到全部内容
					boolean last = stopped;
					ok = appendNewBytes(file, key);
					// A failed read or upload ends the loop at once; otherwise the round after
					// stop was seen is the last.
					if (last || !ok) {
						break;
					}
					try {
						Thread.sleep(INTERVAL);
					} catch (InterruptedException e) {
						break;
					}
				}
				notifyResult(ok, key);
			}
		};
		worker.start();
	}

	/**
	 * @param time 录音时长
	 */
	public void stop(long time) {
		this.time = time;
		stopped = true;
	}

	private boolean appendNewBytes(File file, String key) {
		long length = file.length();
		// Nothing new, or the file is missing and length is 0: the round succeeds without
		// uploading.
		if (length <= position) {
			return true;
		}
		// Example: position 4096 and a 10240-byte file read 6144 bytes from offset 4096 and append
		// them at 4096.
		byte[] bytes = new byte[(int) (length - position)];
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			raf.seek(position);
			raf.readFully(bytes);
		} catch (Exception e) {
			Log.w(TAG, "read " + file + " failed: " + e);
			return false;
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (Exception e) {
			}
		}
		// The latch turns the asynchronous append into a wait of up to 60 seconds; on timeout
		// success stays false, so the round fails.
		final CountDownLatch latch = new CountDownLatch(1);
		final boolean[] success = new boolean[1];
		OssClientManager.getInstance(mContext).appendObject(bytes, key, position,
				new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
					@Override
					public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
						// The next round starts at the server's end of the object.
						position = result.getNextPosition();
						success[0] = true;
						latch.countDown();
					}

					@Override
					public void onFailure(AppendObjectRequest request, ClientException clientException,
							ServiceException serviceException) {
						Log.w(TAG, "append " + request.getObjectKey() + " failed");
						latch.countDown();
					}
				});
		try {
			latch.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return false;
		}
		return success[0];
	}

	private void notifyResult(final boolean ok, final String key) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (ok) {
					// time is read when this runs, so it carries the value passed to stop.
					mListener.onAppendSuccess(key, time);
				} else {
					mListener.onAppendFailed(key);
				}
			}
		});
	}
}
