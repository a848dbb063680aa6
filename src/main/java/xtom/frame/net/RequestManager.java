/*
 * Runs NetRequest objects on background threads and delivers their outcome to one RequestListener
 * on the looper thread the manager was created on. submit() checks connectivity, then hands a
 * TaskRunnable to the shared TaskExecutor pool, or to a new thread when offline but a cached
 * result exists, and records the request in the tasks list; otherwise it reports -4 at once. Each
 * runnable may sign the parameters, posts a -5 pre-execute message, calls HttpUtil, retries on
 * failure up to NetConfig.state attempts, and posts -1, -2 or -3 through CallbackHandler. The
 * tasks list also acts as a liveness flag: after reset() nulls it, running tasks stop posting
 * results.
 */
package xtom.frame.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brirobex.ddjni.JniUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lanvavo.dingoa.DingHandlerThread;

import xtom.frame.BaseManager;
import xtom.frame.NetConfig;
import xtom.frame.SessionManager;
import xtom.frame.error.ChainedException;
import xtom.frame.error.WrappedException;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.RandomStrings;

/**
 * 异步任务管理器
 */
public class RequestManager extends BaseManager {
	
	/**
	 * 异步任务回调监听器
	 */
	public static interface RequestListener {
		
		void onPreExecute(RequestManager who, NetRequest request);
		
		void onPostExecute(RequestManager who, NetRequest request);
		
		void onExecuteFailed(RequestManager who, NetRequest request, int errorCode);
		
		void onExecuteSuccess(RequestManager who, NetRequest request, Object result);
		
	}
	
	/**
	 * Turns posted messages into listener calls on the handler's looper thread. The listener is
	 * read when each message arrives, so a listener replaced or cleared by setListener or reset
	 * after submit decides who, if anyone, is called; with no listener the message is dropped.
	 * Every outcome except -5 ends with onPostExecute, and on success onExecuteSuccess runs before
	 * it.
	 */
	private static class CallbackHandler extends Handler {
		private RequestManager owner;
		
		public CallbackHandler(RequestManager owner, Looper looper) {
			super(looper);
			this.owner = owner;
		}
		
		private RequestListener getListener() {
			return owner.getListener();
		}
		
		@Override
		public void handleMessage(Message msg) {
			RequestListener listener = getListener();
			if (listener != null) {
				// Every message this manager posts carries a TaskResult in obj, so the cast holds
				// for all codes it sends.
				TaskResult<NetRequest, Object> tr = (TaskResult<NetRequest, Object>) msg.obj;
				switch (msg.what) {
				case -1:
					listener.onExecuteSuccess(owner, tr.getTask(), tr.getResult());
					listener.onPostExecute(owner, tr.getTask());
					break;
				case -2:
					listener.onExecuteFailed(owner, tr.getTask(), -2);
					listener.onPostExecute(owner, tr.getTask());
					break;
				case -3:
					listener.onExecuteFailed(owner, tr.getTask(), -3);
					listener.onPostExecute(owner, tr.getTask());
					break;
				case -5:
					listener.onPreExecute(owner, tr.getTask());
					break;
				default:
					listener.onPostExecute(owner, tr.getTask());
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Pairs a request with its parsed result; one instance per run is shared by the pre-execute
	 * message and the final outcome message.
	 */
	private class TaskResult<Task, Result> {
		private Task task;
		
		private Result result;
		
		/**
		 * Returns this so the filled holder can be assigned straight to message.obj.
		 */
		public TaskResult<Task, Result> fill(Task task, Result result) {
			setTask(task);
			setResult(result);
			return this;
		}
		
		public void setTask(Task task) {
			this.task = task;
		}
		
		public void setResult(Result result) {
			this.result = result;
		}
		
		public Task getTask() {
			return task;
		}
		
		public Result getResult() {
			return result;
		}
		
	}
	
	/**
	 * Performs one request from start to finish on a worker thread; all posting goes through the
	 * outer handler and all bookkeeping through the outer tasks list.
	 */
	private class TaskRunnable implements Runnable {
		
		private NetRequest task;
		
		public TaskRunnable(NetRequest task) {
			this.task = task;
		}
		
		@Override
		public void run() {
			
			// 返回结果对象
			TaskResult<NetRequest, Object> result = new TaskResult<NetRequest, Object>();
			
			String url= task.getPath();
			// Requests to the listed URL prefixes get timestamp, nonce and sign added before
			// sending; signParams changes the map in place, so its return value is not needed
			// here.
			if (url != null && (url.startsWith("http://flow.service.example/") || url.startsWith("http://flow.service.example/") || url.startsWith("https://location.service.example/") || url.startsWith("https://pan.service.example/")))
				signParams(task.getParams(), 1);
			result.setTask(task);
			
			// 预执行
			sendPreExecute(result);
			
			// 开始执行
			executeTask(result, handler.obtainMessage());
			
		}
		
		/**
		 * Sent before the request runs, so on the handler's single queue the listener sees
		 * onPreExecute before any outcome of the same task.
		 */
		private void sendPreExecute(TaskResult<NetRequest, Object> result) {
			Message message = handler.obtainMessage();
			message.what = -5;
			message.obj = result;
			handler.sendMessage(message);
		}
		
		/**
		 * Makes one attempt and, through handleFailure, any retries; the same Message is handed
		 * down, so at most one outcome is posted per task. If reset() has nulled tasks, nothing is
		 * sent or posted. A request with files goes as a multipart upload; otherwise the JSON post
		 * carries the stored now_user_id. task.parse turns the JSON into the object later given to
		 * onExecuteSuccess.
		 */
		private void executeTask(TaskResult<NetRequest, Object> result, Message message) {
			NetRequest task = result.getTask();
			log_d("Do task !!!Try " + (task.getTryTimes() + 1));
			log_d("The Task Description: " + task.getDescription());
			if (tasks != null)
				try {
					org.json.JSONObject result_json;
					if (task.getFiles() == null){
						String userId = PrefsUtil.getString2(context, "now_user_id");
						result_json = HttpUtil.postJson(task.getPath(), task.getParams(), NetConfig.charset, userId);
					}
					else
						result_json = HttpUtil.postMultipartJson(task.getPath(), task.getFiles(), task.getParams(), NetConfig.charset);
					Object data = task.parse(result_json);
					// Checked again after the network call: a reset() during the request discards
					// the result without notifying anyone.
					if (tasks != null) {
						message.obj = result.fill(task, data);
						message.what = -1;
						tasks.remove(task);
						handler.sendMessage(message);
						// Only successful requests that sent a token refresh the session's last
						// activity time.
						if (task.getParams() != null && task.getParams().containsKey("token")) {
							SessionManager.getInstance().setLastTime(System.currentTimeMillis());
						}
					}
				} catch (ChainedException e) {
					handleFailure(task, -2, message, result, e.toString());
				} catch (WrappedException e) {
					handleFailure(task, -3, message, result, e.toString());
				}
		}
		
		/**
		 * Counts the failed attempt, then either retries at once on this thread or reports the
		 * code. With NetConfig.state of 3 and a try count starting at 0, the first two failures
		 * raise it to 1 and 2 and retry; the third makes it 3, which is >= 3, so the code is
		 * posted, the task removed and the error logged. Each retry nests another executeTask
		 * call.
		 */
		private void handleFailure(NetRequest task, int code, Message message, TaskResult<NetRequest, Object> result, String errmsg) {
			task.setTryTimes(task.getTryTimes() + 1);
			log_d("tryAgain  ---");
			if (tasks != null) {
				if (task.getTryTimes() >= NetConfig.state) {
					message.what = code;
					message.obj = result;
					tasks.remove(task);
					handler.sendMessage(message);
					logNetworkError(errmsg);
				} else {
					log_e("haha tryAgain");
					executeTask(result, message);
				}
			}
		}
		
		/**
		 * Builds one log line for a failed request: time, request path and error text, plus
		 * network type, a local IPv4 address and the resolved address of the API host when a
		 * network is active, or a short not-available line otherwise.
		 */
		private void logNetworkError(String errmsg) {
			Context context = RequestManager.this.context;
			String mmzzbip = null;
			String ip = null;
			boolean net = false;
			String type = null;
			String method = task.getPath();
			String date = getCurrentTime();
			// 网络类型
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			net = activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
			if (net) {
				int netwrokType = activeNetworkInfo.getType();
				switch (netwrokType) {
				case ConnectivityManager.TYPE_MOBILE:
					type = "mobile";
					break;
				case ConnectivityManager.TYPE_WIFI:
					type = "wifi";
					break;
				default:
					// Unrecognised network types are logged by their numeric constant.
					type = "" + netwrokType;
					break;
				}
				// ip
				try {
					// The break leaves only the inner loop, so ip ends as the first non-loopback
					// IPv4 address of the last interface that has one; it stays null if none
					// exists or enumeration fails.
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								ip = inetAddress.getHostAddress();
								break;
							}
						}
					}
				} catch (SocketException e) {
				}
				// mmzzbip
				mmzzbip = "get_mmzzbip_error";
				// The placeholder set just above remains when the host name cannot be resolved.
				try {
					InetAddress addr = InetAddress.getByName("api.service.example");
					mmzzbip = addr.getHostAddress();
				} catch (UnknownHostException e) {
				}
			}
			// write logfile
			DingHandlerThread.write_file(net ? (date + " -- " + method + "\r\n" + "errmsg =" + errmsg + ", type = "
					+ type + ", ip =" + ip + ", mmzzbip =" + mmzzbip + "\r\n") : date + " -- " + method + "  -- net not available \r\n");
		}
		
	}
	
	/**
	 * Requests submitted and not yet finished; null until the first submit and again after
	 * reset(), which running tasks read as a signal to stop reporting.
	 */
	private ArrayList<NetRequest> tasks;

	private Context context;

	/**
	 * Callbacks are delivered on the looper of the constructing thread, or on the main looper when
	 * that thread has none. Only the application context is kept; it serves connectivity checks,
	 * preferences and signing.
	 */
	public RequestManager(Context context) {
		super();
		Looper looper = Looper.myLooper();
		if (looper != null) {
			handler = new CallbackHandler(this, looper);
		} else {
			looper = Looper.getMainLooper();
			if (looper != null) {
				handler = new CallbackHandler(this, looper);
			} else {
				handler = null;
			}
		}
		this.context = context.getApplicationContext();
	}
	
	/**
	 * 与单参数构造相同，nThreads 不起作用
	 * @param context
	 * @param nThreads
	 */
	public RequestManager(Context context,int nThreads) {
		super();
		Looper looper = Looper.myLooper();
		if (looper != null) {
			handler = new CallbackHandler(this, looper);
		} else {
			looper = Looper.getMainLooper();
			if (looper != null) {
				handler = new CallbackHandler(this, looper);
			} else {
				handler = null;
			}
		}
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Online, the request goes to the shared pool. Offline, a request without files runs on its
	 * own thread only if HttpUtil holds a cached result for the same path, params and user.
	 * Otherwise, and for any offline file upload, the listener gets onPostExecute and then
	 * onExecuteFailed with -4 synchronously on the caller's thread rather than through the
	 * handler, and the task is never tracked.
	 */
	public void submit(NetRequest task) {
		if (isNetworkAvailable()) {
			synchronized (this) {
				if (tasks == null)
					tasks = new ArrayList<NetRequest>();
				TaskRunnable runnable = new TaskRunnable(task);
				TaskExecutor.getPool().execute(runnable);
				tasks.add(task);
			}
		} else if (task.getFiles() == null) {
			// 先判断是否有缓存的json数据
			String userId = PrefsUtil.getString2(context, "now_user_id");
			boolean flag = HttpUtil.hasCachedResult(task.getPath(), task.getParams(), userId);
			if (flag) {
				synchronized (this) {
					if (tasks == null)
						tasks = new ArrayList<NetRequest>();
					TaskRunnable runnable = new TaskRunnable(task);
					new Thread(runnable).start();
					tasks.add(task);
				}
			} else {
				if (listener != null) {
					listener.onPostExecute(this, task);
					listener.onExecuteFailed(this, task, -4);
				}
			}
		} else {
			if (listener != null) {
				listener.onPostExecute(this, task);
				listener.onExecuteFailed(this, task, -4);
			}
		}
	}
	
	/**
	 * True before the first submit, after reset(), or once every tracked request has posted its
	 * outcome.
	 */
	public boolean isIdle() {
		return tasks == null || tasks.size() == 0; 
	}
	
	/**
	 * Drops the listener and forgets tracked requests; tasks already running then post nothing.
	 */
	public void reset() {
		listener = null;
		tasks = null;
	}
	
	/**
	 * 检测当前网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkAvailable() {
		// Same check that gates submit(): a null active network counts as unavailable.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	};
	
	private boolean enabled = false;
	
	/** 核心处理对象 */
	private CallbackHandler handler;

	/** 请求监听器 */
	private RequestListener listener;
	
	public RequestListener getListener() {
		return listener;
	}
	
	public void setListener(RequestListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 给参数加上sign
	 * @param params
	 * @param signType
	 */
	public HashMap<String, String> signParams(HashMap<String, String> params, int signType) {
		// Adds a 16-character nonce, a timestamp and a sign computed over the sorted non-empty
		// pairs, then returns the same map. Keys sort by String.compareTo, so upper-case keys come
		// before lower-case ones.
		StringBuilder sb = new StringBuilder();
		String nonstr = RandomStrings.randomString(16);
		String timestamp = String.valueOf(System.currentTimeMillis());
		// A 13-digit millisecond value keeps its first 10 digits, which is the time in whole
		// seconds.
		if (timestamp.length() > 10)
			timestamp = timestamp.substring(0, 10);

		params.put("timestamp", timestamp);
		params.put("nonce", nonstr);
		if (params != null && !params.isEmpty()) {
			try {
				// The sign input is key=value pairs sorted by key and joined with '&'. Empty
				// values are left out, e.g. a=1&nonce=x&timestamp=t.
				List<Map.Entry<String, String>> infos = new ArrayList<Map.Entry<String, String>>(params.entrySet());
				// 将所有的参数按名称的字母顺序进行排序
				Collections.sort(infos, new Comparator<Object>() {
					// Entries are compared by key only; map keys are unique, so no two entries
					// tie.
					public int compare(Object left, Object right) {
						return compareEntries((Map.Entry<String, String>) left, (Map.Entry<String, String>) right);
					}
					
					public int compareEntries(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
						return ((String) entry1.getKey()).compareTo((String) entry2.getKey());
					}
				});
				for (Map.Entry<String, String> m : infos) {
					String value = m.getValue();
					if (value != null && value.length() > 0) {
						sb.append(m.getKey()).append("=");
						sb.append(value);
						sb.append("&");
					}
				}
			} catch (Exception e) {
			}
		}
		// Drops the trailing '&' left by the loop.
		sb.deleteCharAt(sb.length() - 1);
		// getInstance is called with the context before the static digest call, and its return
		// value is not kept. The digest is lower-cased before being stored under sign.
		JniUtils.getInstance(context);
		String sign = JniUtils.getJniMd5String2(sb.toString(), signType).toLowerCase();
		params.put("sign", sign);
		
		return params;
	}
	
	/**
	 * Timestamp prefix of each failure log line, in the device's default time zone with a 24-hour
	 * clock.
	 */
	public static String getCurrentTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdf.format(date);
		return dateString;
	}
	
}
