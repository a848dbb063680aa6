/*
 * sendNext, on the main thread, picks the current user's oldest pending note; a worker thread
 * uploads its local files and builds the form, and the main thread then submits it. Each outcome
 * updates the local note, sends a broadcast and calls next, which picks the following note. A
 * failed note is marked stopped, so the chain cannot loop on it. The running flag keeps
 * addNetRequest from starting a second chain while one is active.
 */
package org.lanvavo.dingoa;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.brirobex.filemanager.OssClientManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.lanvavo.dingoa.db.NoteDBClient;
import org.lanvavo.dingoa.entity.NewWorkParam;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.User;
import org.litepal.LitePal;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.net.RequestManager;

/**
 * 后台发送：逐条发送本地暂存的便签（NewWorkParam，category 8 新建、100 编辑，stopped 为 0 的）。
 * 先把正文里的本地图片、语音和附件传到 oss，再提交便签。
 * 成功：删除暂存记录，本地便签置为已发送，广播 org.lanvavo.dingoa.note.send.sucess
 * （编辑为 note.save.sucess，extra sendnote、deal_time）；
 * 失败：stopped 置 1（等用户点重发），本地便签置为 fail，广播 note.send.fail（extra local_create_time）。
 */
public class DingBackgroundNetter {
	private static final String TAG = "DingBackgroundNetter";
	/**
	 * The separator between image paths in the stored images field.
	 */
	private static final String IMG_SEPARATOR = "a12b@";
	/**
	 * The request id used for note submissions.
	 */
	private static final int ID_SEND_NOTE = 610;

	private static DingBackgroundNetter instance;

	/**
	 * Bound to the main looper; addNetRequest and the worker thread post here, so note selection
	 * and submission start on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created on the first submit and reused; its listener is replaced for each note.
	 */
	private RequestManager netWorker;
	/**
	 * True from when a note is picked until its result calls next.
	 */
	private boolean running;

	public static synchronized DingBackgroundNetter getInstance() {
		if (instance == null) {
			instance = new DingBackgroundNetter();
		}
		return instance;
	}

	/**
	 * 有新的待发内容：空闲时马上开始发送；正在发送时，发完当前这条会接着取下一条。
	 */
	public void addNetRequest() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A call made while busy is not lost: the running chain reads the database again
				// after each note and picks up new rows.
				if (!running) {
					sendNext();
				}
			}
		});
	}

	private Context getContext() {
		return DingdingApplication.getmAppContext();
	}

	private User getUser() {
		DingdingApplication app = DingdingApplication.getInstance();
		return app == null ? null : app.getUser_2();
	}

	/** 主线程调用 */
	private void sendNext() {
		final User user = getUser();
		// No user or no context ends the chain; a later addNetRequest starts it again.
		if (user == null || getContext() == null) {
			running = false;
			return;
		}
		NewWorkParam first = null;
		// Only this user's rows that are not stopped; the loop keeps categories 8 and 100 and the
		// smallest local_create_time.
		List<NewWorkParam> params = LitePal.where("myuid = ? and stopped = ?", user.getId(), "0")
				.find(NewWorkParam.class);
		if (params != null) {
			for (NewWorkParam p : params) {
				// Ties keep the earlier row in list order, since only a strictly smaller time
				// replaces the current pick.
				if ((p.getCategory() == 8 || p.getCategory() == 100)
						&& (first == null || p.getLocal_create_time() < first.getLocal_create_time())) {
					first = p;
				}
			}
		}
		final NewWorkParam param = first;
		if (param == null) {
			running = false;
			return;
		}
		// Set before the thread starts, so calls arriving meanwhile see the chain as busy.
		running = true;
		new Thread() {
			@Override
			public void run() {
				// Uploads block, so they run off the main thread, and the result is posted back
				// before the network worker is touched.
				final HashMap<String, String> params = buildParams(param, user);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// null means an upload failed, so the note is marked failed without being
						// submitted.
						if (params == null) {
							onSendFailed(param, user);
						} else {
							submit(param, user, params);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 上传本地文件并组织提交参数，上传失败返回 null。在子线程调用。
	 */
	private HashMap<String, String> buildParams(NewWorkParam param, User user) {
		// content is rewritten as each local file is uploaded, so it ends up pointing at the
		// object keys.
		String content = param.getContent() == null ? "" : param.getContent();
		StringBuilder images = new StringBuilder();
		try {
			if (!TextUtils.isEmpty(param.getImages())) {
				// Entries that are already remote or no longer on disk are sent as they are.
				for (String path : param.getImages().split(IMG_SEPARATOR)) {
					String remote = path;
					if (isLocalFile(path)) {
						remote = upload("note/", path, user.getId());
						content = content.replace("file://" + path, remote).replace(path, remote);
					}
					// Object keys are joined with commas for the images field, e.g. "k1,k2".
					if (images.length() > 0) {
						images.append(",");
					}
					images.append(remote);
				}
			}
			String voice = param.getVoicepath();
			if (isLocalFile(voice)) {
				String remote = upload("note/voice", voice, user.getId());
				content = content.replace("file://" + voice, remote).replace(voice, remote);
				voice = remote;
			}
			String file = param.getFile_path();
			if (isLocalFile(file)) {
				String remote = upload("note/file", file, user.getId());
				content = content.replace("file://" + file, remote).replace(file, remote);
				file = remote;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", user.getToken());
			// An edit sends the note id, which is kept in the workgroup_id column; a new note
			// sends the team taken from entry.
			if (param.getCategory() == 100) {
				params.put("note_id", nonNull(param.getWorkgroup_id()));
			} else {
				params.put("workgroup_id", nonNull(param.getEntry()));
			}
			params.put("title", nonNull(param.getTitle()));
			params.put("content", content);
			params.put("second_line", nonNull(param.getSecond_line()));
			// Columns are reused here: repeat_name carries duration and repeat_custom_name carries
			// the attachment type.
			params.put("duration", nonNull(param.getRepeat_name()));
			params.put("attachment_type", nonNull(param.getRepeat_custom_name()));
			params.put("images", images.toString());
			params.put("audio", nonNull(voice));
			params.put("file_name", nonNull(param.getFile_name()));
			params.put("file_size", String.valueOf(param.getFile_size()));
			params.put("file_url", nonNull(file));
			params.put("local_create_time", String.valueOf(param.getLocal_create_time()));
			return params;
		} catch (Exception e) {
			// Any exception fails the whole note; a retry uploads its local files again under new
			// keys, because the stored paths are not changed.
			Log.w(TAG, "upload failed: " + e);
			return null;
		}
	}

	private static boolean isLocalFile(String path) {
		// A path counts as local when it is non-empty, does not start with http and exists on
		// disk; a path that is missing on disk is sent unchanged.
		return !TextUtils.isEmpty(path) && !path.startsWith("http") && new File(path).exists();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** 对象名：前缀 + 毫秒时间 + 18位随机串 + "_" + 用户id + 扩展名 */
	private String upload(String prefix, String path, String uid) throws Exception {
		// The extension only counts when the last dot comes after the last slash, e.g.
		// "/a.b/voice" gets none and "/x/p.jpg" gets ".jpg".
		int dot = path.lastIndexOf('.');
		String ext = dot >= 0 && dot > path.lastIndexOf('/') ? path.substring(dot) : "";
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuilder rand = new StringBuilder();
		for (int i = 0; i < 18; i++) {
			rand.append(chars.charAt(random.nextInt(chars.length())));
		}
		// e.g. prefix "note/" gives "note/<millis><18 chars>_<uid>.jpg"; the prefix is used
		// exactly as given, with no slash added.
		String objectKey = prefix + System.currentTimeMillis() + rand + "_" + uid + ext;
		// A false upload result becomes an exception, which buildParams turns into a failed note.
		if (!OssClientManager.getInstance(getContext()).upload(path, objectKey)) {
			throw new Exception("oss upload " + path);
		}
		return objectKey;
	}

	private void submit(final NewWorkParam param, final User user, HashMap<String, String> params) {
		if (netWorker == null) {
			netWorker = new RequestManager(getContext());
		}
		// The listener is set before submit, so this request's result is handled for this note.
		netWorker.setListener(new RequestManager.RequestListener() {
			@Override
			public void onPreExecute(RequestManager who, NetRequest request) {
			}

			@Override
			public void onPostExecute(RequestManager who, NetRequest request) {
			}

			@Override
			public void onExecuteFailed(RequestManager who, NetRequest request, int errorCode) {
				onSendFailed(param, user);
			}

			@Override
			public void onExecuteSuccess(RequestManager who, NetRequest request, Object result) {
				MResult<NoteInfo> res = (MResult<NoteInfo>) result;
				// Success needs status 1 and at least one parsed note, and the first note is taken
				// as the server's copy.
				if (res.getStatus() == 1 && res.getObjects().size() > 0) {
					onSendSuccess(param, user, res.getObjects().get(0));
				} else {
					onSendFailed(param, user);
				}
			}
		});
		// Category 100 edits an existing note; any other category adds one.
		String action = param.getCategory() == 100 ? "edit_note" : "add_note";
		netWorker.submit(new NetRequest(ID_SEND_NOTE, addSysWebService("system_service.php?action=" + action), params) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new MResult<NoteInfo>(json) {
					@Override
					public NoteInfo parse(JSONObject json) throws WrappedException {
						return new NoteInfo(json);
					}
				};
			}
		});
	}

	private String addSysWebService(String path) {
		DingdingApplication app = DingdingApplication.getInstance();
		if (app != null && app.getSysInitInfo() != null && app.getSysInitInfo().getSys_web_service() != null) {
			return app.getSysInitInfo().getSys_web_service() + path;
		}
		// The fallback root, used when the init info has no service root.
		return "https://dd.service.example/web/webservice/" + path;
	}

	private void onSendSuccess(NewWorkParam param, User user, NoteInfo note) {
		// Copies the local time onto the server note, so update_bytime finds the local row it
		// replaces.
		note.local_create_time = param.getLocal_create_time();
		NoteDBClient.get(getContext(), user.getId()).update_bytime(note, user.getId());
		// The queue row is deleted before next, so it cannot be picked again.
		param.delete();
		Intent intent = new Intent(param.getCategory() == 100 ? "org.lanvavo.dingoa.note.save.sucess"
				: "org.lanvavo.dingoa.note.send.sucess");
		intent.putExtra("sendnote", (android.os.Parcelable) note);
		// deal_time carries the row's end_time.
		intent.putExtra("deal_time", param.getEnd_time());
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		next();
	}

	private void onSendFailed(NewWorkParam param, User user) {
		// stopped=1 takes the row out of the query in sendNext.
		param.setStopped(1);
		param.save();
		NoteDBClient client = NoteDBClient.get(getContext(), user.getId());
		NoteInfo note = client.select_bytime(user.getId(), param.getLocal_create_time());
		if (note != null) {
			// Copies every field of the stored note but passes "fail" as the status argument.
			NoteInfo failed = new NoteInfo(note.getId(), note.getPostUID(), note.is_filed, note.getImg_num(),
					note.getContent(), note.getAudioPath(), note.getDuration(), note.getPost_nickname(),
					note.getDealTime(), note.getImageList(), note.getIs_delete(), note.getAttachmentType(),
					note.getSecond_line(), note.getAttachmentUrl(), note.local_create_time, "fail",
					note.getFile_name(), note.getFile_size(), note.getFile_url(), note.getTitle());
			client.update_bytime(failed, user.getId());
		}
		Intent intent = new Intent("org.lanvavo.dingoa.note.send.fail");
		intent.putExtra("local_create_time", param.getLocal_create_time());
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		next();
	}

	private void next() {
		// Cleared before sendNext, which sets it again if another note is waiting.
		running = false;
		// 失败的已置为 stopped，不会再被取到
		sendNext();
	}
}
