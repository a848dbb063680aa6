/*
 * Runs downloads one after another on a single background thread that owns a request queue.
 * enqueue starts a new DownloadThread when none is running and otherwise appends to its queue.
 * cancel empties the queue and ends the loop after the current file. Each request is saved into
 * the files directory of its tag's Activity and reports through its Handler: what 0 with a
 * progress fraction, 1 on completion or an existing file, 3 when stopped by status 2, and -1 on
 * any error.
 */
package xtom.frame.download;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.BaseManager;
import xtom.frame.util.FileUtil;

/**
 * 下载任务管理器
 */
public class Downloader extends BaseManager {

	private DownloadThread task = null;

	public Downloader(Context context) {
		super();
	}

	/** 取消 */
	public void cancel() {
		if (task != null) {
			task.cancel();
		}
	}

	/** 提交一次下载请求 */
	public void enqueue(DownloadRequest request) {
		// A new thread starts only when none exists or the last one was cancelled; otherwise the
		// request joins the running queue.
		if (task == null || !task.running) {
			task = new DownloadThread(request);
			task.start();
		} else {
			task.enqueue(request);
		}
	}
	
	protected class DownloadThread extends Thread {
		private ArrayList<DownloadRequest> queue;
		/**
		 * Cleared only by cancel; once it is false, the outer enqueue starts a fresh thread
		 * instead of using this one.
		 */
		private boolean running = true;
		private boolean waiting = false;

		public DownloadThread(DownloadRequest request) {
			this.queue = new ArrayList<DownloadRequest>();
			this.queue.add(request);
		}

		public void enqueue(DownloadRequest request) {
			// The add and the wake-up happen under the queue lock.
			synchronized (queue) {
				queue.add(request);
				waiting = false;
				queue.notify();
			}
		}

		public void cancel() {
			synchronized (queue) {
				queue.clear();
				running = false;
				waiting = false;
				queue.notify();
			}
		}

		@Override
		public void run() {
			while (running) {
				DownloadRequest request = null;
				synchronized (queue) {
					// The head is only read here and is removed after its download ends, so
					// enqueue can add behind it meanwhile.
					if (queue.size() > 0) {
						request = queue.get(0);
					} else {
						try {
							waiting = true;
							// Sleeps until enqueue or cancel calls notify; the loop then checks
							// running and the queue again.
							queue.wait();
						} catch (InterruptedException e) {
							waiting = false;
							log_w("Thread wait failed!!!");
						}
					}
				}
				if (request != null) {
					download(request);
					synchronized (queue) {
						queue.remove(request);
					}
				}
			}
		}

		private void download(DownloadRequest request) {
			StringBuilder sb = null;
			Object tag = request.getTag();
			if (tag instanceof Fragment && ((Fragment) tag).getActivity() != null) {
				sb = new StringBuilder(FileUtil.getMyFilesDirPath(((Fragment) tag).getActivity()
						.getApplicationContext()));
			} else if (tag instanceof Activity) {
				sb = new StringBuilder(FileUtil.getMyFilesDirPath(((Activity) tag).getApplicationContext()));
			} else {
				// Tags other than an attached Fragment or an Activity give no directory, so the
				// request is dropped with no message.
				return;
			}

			File dir = new File(sb.toString());
			if (!dir.exists()) {
				dir.mkdir();
			}
			File saveFile = new File(sb.toString(), request.getFileName());
			request.setFilePath(saveFile.getPath());
			// An existing file of that name counts as finished: what 1 is sent and nothing is
			// fetched.
			if (saveFile.exists()) {
				Message m = request.getHandler().obtainMessage();
				m.what = 1;
				request.getHandler().sendMessage(m);
			} else {
				InputStream input = null;
				FileOutputStream output = null;
				try {
					request.status = 1;
					URL url = request.getUrl();
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(8000);
					conn.connect();
					// If status 2 was set while connecting, the download stops before any bytes
					// are read and status becomes 3.
					if (request.status == 2) {
						request.status = 3;
						Message m = request.getHandler().obtainMessage();
						m.what = 3;
						request.getHandler().sendMessage(m);
						conn.disconnect();
						return;
					}
					input = conn.getInputStream();
					// getContentLength returns -1 when the server gives no length, which makes the
					// progress fraction negative.
					int length = conn.getContentLength();
					if (input != null) {
						byte bytes[] = new byte[4096];
						int count = 0;
						output = new FileOutputStream(saveFile);
						int readedLength = 0;
						while ((count = input.read(bytes)) != -1) {
							output.write(bytes, 0, count);
							readedLength += count;
							// Progress is bytes so far over the total: after 8192 of 16384 bytes
							// the message carries 0.5, with one message per read of up to 4096
							// bytes.
							Message m = request.getHandler().obtainMessage(0, Float.valueOf((float) readedLength / length));
							request.getHandler().sendMessage(m);
							if (request.status == 2) {
								request.status = 3;
								input.close();
								output.close();
								saveFile.delete();
								conn.disconnect();
								Message m1 = request.getHandler().obtainMessage();
								m1.what = 3;
								request.getHandler().sendMessage(m1);
								return;
							}
						}
						Message m = request.getHandler().obtainMessage();
						m.what = 1;
						request.getHandler().sendMessage(m);
					}
					conn.disconnect();
				} catch (Exception e) {
					// Any failure sends what -1; a partial file is deleted.
					saveFile.delete();
					Message m = Message.obtain();
					m.what = -1;
					request.getHandler().sendMessage(m);
				}
				// Streams are closed here after success or error; the stop paths return earlier
				// and close what they opened themselves.
				try {
					if (input != null)
						input.close();
					if (output != null)
						output.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

}
