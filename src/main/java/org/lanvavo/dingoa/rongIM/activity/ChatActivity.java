/*
 * Runs a single IM conversation screen. It reads the target id, conversation type, title and
 * origin code from the launching URI, connects to the IM server when needed, and embeds a
 * ConversationExFragment that shows the messages. Around that fragment it manages the title bar, a
 * group notice banner and real-time location sharing. It also carries out the actions returned
 * from a message's context menu: copy, delete, forward, recall, turn into a task, send an arrive
 * message, or save to the cloud disk. Local broadcasts and EventBus events arrive in handleEvent
 * and the onEventMainThread methods, and server replies come back through the callBack overrides
 * keyed by request id: 113 user lookup, 267 token refresh, 288 group file size and 495 disk file
 * check. The file branches of onActivityResult store forwordMessage, isFowfordFile, fileName and
 * fileSize before calling fileIsHas, because the 495 reply reads those fields.
 */
package org.lanvavo.dingoa.rongIM.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.brirobex.filemanager.FileManagerHelper;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AlterDialogFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.RealTimeLocationType;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingoa.BaseFragmentActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.activity.CompanyMemberActivity;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.activity.GongGaoInfoActivity;
import org.lanvavo.dingoa.activity.GroupHomePageActivity;
import org.lanvavo.dingoa.activity.GroupMemberActivity;
import org.lanvavo.dingoa.activity.GroupMemberSelActivity;
import org.lanvavo.dingoa.activity.HomePageActivity;
import org.lanvavo.dingoa.activity.LoginActivity;
import org.lanvavo.dingoa.activity.SelOneActivity;
import org.lanvavo.dingoa.activity.SendTaskActivityNew;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.ding_cloud_disk.activity.UploadDiskCatalogActivity;
import org.lanvavo.dingoa.entity.GongGao;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.GroupFilesSize;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.OSSFileMap;
import org.lanvavo.dingoa.entity.RongPushInfo;
import org.lanvavo.dingoa.entity.RongToken;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.mediaaccount.entity.TransmitMessage;
import org.lanvavo.dingoa.messagearrive.ArriveMessageHandleUtil;
import org.lanvavo.dingoa.messagearrive.ArriveMessageSendModeDialog;
import org.lanvavo.dingoa.rongIM.RongCloudEvent;
import org.lanvavo.dingoa.rongIM.fragment.ConversationExFragment;
import org.lanvavo.dingoa.rongIM.model.RongEvent;
import org.lanvavo.dingoa.rongIM.widget.LoadingDialog;
import org.lanvavo.dingoa.rongIM.widget.provider.FileInputProviderEx;
import org.lanvavo.dingoa.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.view.SpanablePopupMenu;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * The activity is its own real-time location listener. setRealTime registers it for this
 * conversation, and the status, location and participant callbacks below repost the SDK's notices
 * on EventBus so other views can follow them.
 */
public class ChatActivity extends BaseFragmentActivity  implements RongIMClient.RealTimeLocationListener{
	/**
	 * Request codes matched in onActivityResult: the @ member picker, the forward target picker,
	 * the message context menu, and the screen whose OK result refreshes the arrive-message count.
	 */
	public static final int REQUEST_CODE_ATUSER=100;
	public static final int CHAT_MESSAGE_FORWARD=32;
	public static final int REQUEST_CODE_CONTEXT_MENU=33;
	public static final int REQUEST_CODE_ARRIVE_RECHARGE=202;
	public static final int SET_TARGETID_TITLE = 0;
	public static final int SET_TEXT_TYPING_TITLE = 1;
	public static final int SET_VOICE_TYPING_TITLE = 2;
	
	private String TAG = ChatActivity.class.getSimpleName();
	private final String TextTypingTitle = "对方正在输入...";
	private final String VoiceTypingTitle = "对方正在讲话...";
	private LoadingDialog mDialog;
	private ConversationExFragment fragment;
	private Conversation.ConversationType mConversationType;
	private String mTargetId;
	private Handler mHandler;
	/**
	 * Type of the group, read from the local group table in onCreate. It stays 0 (TYPE_GROUP) for
	 * private chats and for groups not in the table, and it decides which home page and member
	 * list screens open.
	 */
	int group_type=0;
	public int startType=0;
	/**
	 * Values compared against group_type. gotohomepage maps them to the "type" extra, and
	 * setGroupActionBar uses TYPE_COMPANY to show a company group's short name.
	 */
	public final int TYPE_GROUP=0;
	public final int TYPE_DEPARTMENT=1;
	public final int TYPE_COMPANY=2;
	/**
	 * title comes from the URI and is the fallback header text and group name for other screens.
	 * mTargetIds is only used to pass to setDiscussionActionBar and to decide, in
	 * enterSettingActivity, whether the target id is reread from the fragment's URI.
	 */
	private String from,title,mTargetIds,mEditText;
	/**
	 * Last known location-sharing status. It is cached by setRealTime and onStatusChange, and the
	 * bar's click handler fetches it lazily if it is still null.
	 */
	private RealTimeLocationConstant.RealTimeLocationStatus currentLocationStatus;
	private GroupListDBClient mGroupClient;


	private GongGaoDBClient gonggaodb;

	private TextView mtext_title,gg_title,gg_content;
	private ImageButton mbackbtn,mrightinfobtn,mMemberbtn;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private View gonggaolay;
	private GongGao showgg;
	/**
	 * Set together in the file branches of onActivityResult and read by the request-495 reply.
	 * isFowfordFile is "1" for forwarding to a friend and "2" for saving to the cloud disk, and it
	 * selects which screen that reply opens.
	 */
	Message forwordMessage;
	private String isFowfordFile,fileObjectKey,fileName;
	/**
	 * Makes the first-resume work in onResume run once per activity instance.
	 */
	private boolean hasresumed=false;
	private boolean isDiscussion = false;
	/**
	 * longattime is the time handleEvent last inserted an "@". The mention listener ignores
	 * callbacks within 500 ms of it, so the inserted character does not reopen the member picker.
	 */
	private long longattime=0L,fileSize;
	private SpanablePopupMenu mSpanPopupMenu;
	/**
	 * Origin code parsed from the URI's "from" parameter and passed to RongCloudEvent and to
	 * HomePageActivity. It defaults to 3 when the parameter is missing or not a number, is forced
	 * to 0 in groups, and becomes 3 in other chats unless it is already 0.
	 */
	Integer integer;
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_rong);
		// Clears the arrive-message helper's pending list each time a chat screen is created.
		ArriveMessageHandleUtil.getInstance().clearArriveList();

		mbackbtn=(ImageButton) findViewById(R.id.button_title_left);
		mrightinfobtn=(ImageButton) findViewById(R.id.button_title_right);
		mMemberbtn=(ImageButton) findViewById(R.id.button_title_right2);
		mtext_title=(TextView) findViewById(R.id.text_title);
		gonggaolay=(View) findViewById(R.id.gonggaolay);
		gg_title=(TextView) findViewById(R.id.gg_title);
		gg_content=(TextView) findViewById(R.id.gg_content);
		
		mbackbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mrightinfobtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotohomepage();
			}
		});
		mMemberbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotomemberlist();
			}
		});
		// setActionBarTitle shows this button again for group chats.
		mMemberbtn.setVisibility(View.INVISIBLE);//默认隐藏
		// Must be created before isPushMessage runs, because that method shows this dialog while
		// the connection is made and the connect callbacks dismiss it.
		mDialog = new LoadingDialog(this);

		Intent intent = getIntent();
		// Without URI data the activity keeps only its bare layout: no target, no fragment, no
		// receivers and no EventBus registration are set up.
		if (intent == null || intent.getData() == null) {
			return;
		}
		mTargetId = intent.getData().getQueryParameter("targetId");
		// The last path segment names the conversation type and is upper-cased to match the enum,
		// so a path ending in "group" gives GROUP. A segment that matches no constant makes
		// valueOf throw.
		mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
		title=intent.getData().getQueryParameter("title");
		from=intent.getData().getQueryParameter("from");
		// Example: from="5" parses to 5. A missing or non-numeric value throws
		// NumberFormatException and falls back to 3. The conversation-type branch below then
		// adjusts the value.
		try{
			integer=Integer.valueOf(from);
		}catch (NumberFormatException ex){
			integer=3;
		}

	
		mTargetIds = intent.getData().getQueryParameter("targetIds");

		// Either shows the loading dialog and reconnects, or adds the conversation fragment at
		// once, depending on the push flag and the connection state.
		isPushMessage(intent);

		setRealTime();
		// Only an exact ChatActivity registers on EventBus, and onDestroy applies the same name
		// test, so a subclass neither registers nor unregisters.
		if ("ChatActivity".equals(getClass().getSimpleName())) {
			EventBus.getDefault().register(this);
		}
		mGroupClient=GroupListDBClient.get(mappContext);
		// A missing group row leaves group_type at 0, so the screen treats the chat as an ordinary
		// group.
		Group group = mGroupClient.select(mTargetId, getUser_2().getId());
		if(group!=null){
			group_type=group.getGroup_type();
		}
		
		
		// Only these four actions reach handleEvent through this receiver. A local broadcast
		// manager delivers only broadcasts sent within this app's process.
		mFilter = new IntentFilter("org.lanvavo.dingoa.atuser");
		mFilter.addAction("org.lanvavo.dingoa.chat.spanclick");
		mFilter.addAction("org.lanvavo.dingoa.gg.read");
		mFilter.addAction("org.lanvavo.dingoa.filedownload.success");
		mReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager=LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		// Group chats force the origin code to 0, show the newest notice banner, refresh the
		// cached file-size total when needed, and install the @-member picker.
		if(mConversationType.equals(Conversation.ConversationType.GROUP)){
			integer=0;
			RongCloudEvent.getInstance().setCurrentFrom(integer);
			//gonggao
			String login_uid=getUser_2().getId();
			gonggaodb=GongGaoDBClient.get(mappContext, login_uid);
			ArrayList<GongGao> gg_list = gonggaodb.selectbygroup(login_uid,mTargetId);
			if(gg_list!=null&&gg_list.size()>0){
				// The notice list's last element is treated as the newest. Its banner is shown
				// only while its is_read flag is "0".
				GongGao temp_gg = gg_list.get(gg_list.size()-1);
				if(temp_gg.getis_read().equals("0")){
					set_gg_lay(temp_gg, true);
				}else{
					set_gg_lay(temp_gg, false);
				}
			}else{
				set_gg_lay(null, false);
			}
			//groupfiles
			String str="groupsize_"+mTargetId;
			// Refetch rule for the group's total file size, cached by the request-288 reply. A
			// size of 2000000000 or more always refetches. A size above 1147483648 refetches only
			// when the cached timestamp is more than 86400000 ms (one day) old. For example,
			// 1500000000 with a two-day-old stamp refetches, while 1000000000 never does.
			long size = PrefsUtil.getLong2(mappContext, str);
			if(size>=2000000000L){
				getGroupFileSize(mTargetId);
			}else{
				if(size>1147483648L){
					String str2="groupsizetime_"+mTargetId;
					long time = PrefsUtil.getLong2(mappContext, str2);
					if(System.currentTimeMillis()-time>86400000L){//重新请求
						getGroupFileSize(mTargetId);
					}
				}
			}



			// Typing "@" in a group opens GroupMemberSelActivity for a result. The chosen member
			// is mentioned in onActivityResult under REQUEST_CODE_ATUSER. Returning true tells the
			// mention manager the input is handled.
			RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
				@Override
				public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {

					long currenttime=System.currentTimeMillis();
					// The lower bound also rejects a negative difference, for example after the
					// clock moves backwards, so such a callback still opens the picker.
					if(currenttime-longattime>=0&&currenttime-longattime<500){
						return true;
					}
					Intent intent=new Intent(mappContext, GroupMemberSelActivity.class);
					intent.putExtra("groupid", mTargetId);
					intent.putExtra("type", group_type);
					startActivityForResult(intent, REQUEST_CODE_ATUSER);
					mEditText = targetId.toString();
					return true;
				}
			});

			mrightinfobtn.setImageResource(R.drawable.chat_title_group);

		}else{
			mrightinfobtn.setImageResource(R.drawable.chat_title_person);
			// Example: origin 0 stays 0, while 5 or the default 3 both end up as 3. The result is
			// also saved under "approve_from".
			if(integer!=0){
				integer=3;
			}

			PrefsUtil.putInt2(mContext,"approve_from",integer);
			RongCloudEvent.getInstance().setCurrentFrom(integer);
			set_gg_lay(null, false);
		}

		// Only the first permission in the array is checked, but the whole array is requested with
		// the SDK's request code. The answer arrives in onRequestPermissionsResult.
		RongContext.getInstance().setRequestPermissionListener(new RongIM.RequestPermissionsListener() {
			@Override
			public void onPermissionRequest(String[] strings, int i) {
				int permission = ContextCompat.checkSelfPermission(mContext,
						strings[0]);
				if (permission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(mContext,strings,i);
				}else{
					ToastUtil.showLongToast(mContext, "没有录音权限!");
				}

			}
		});

		// Runs after the group block, so title and group_type are already known when the header is
		// built.
		setActionBarTitle(mConversationType, mTargetId);
		PrefsUtil.putString2(mContext, "myuserid", getUser_2().getId());


		// A launching intent can carry one file to send at once: either a local path, or an object
		// key of a file already stored on the cloud disk. The local path takes priority.
		String send_file_path=getIntent().getStringExtra("send_file_path");
		//发送单人的阿里云里面的文件
		String sendFileObjectKey = getIntent().getStringExtra("sendFileObjectKey");
		String sendFileId = getIntent().getStringExtra("sendFileId");
		String sendFileName = getIntent().getStringExtra("sendFileName");
		boolean isSaveFriendLocal = getIntent().getBooleanExtra("fromNoUploadSendFriend", false);//本地还有备份就不需要保存到本地
		long sendFileSize = getIntent().getLongExtra("sendFileSize", 0);
		if(!isNull(send_file_path)){
			FileInputProviderEx fileInputProvider=new FileInputProviderEx(RongContext.getInstance());
			// 用file的uri 声明一个filemessage
			Uri localuri = Uri.parse("file://" + send_file_path);
			FileMessage fileMessage = FileMessage.obtain(localuri);
			if (fileMessage != null) {
				// Example: "/sdcard/docs/report.pdf" gives the name "report.pdf" and the type
				// "pdf". A name whose only dot is its first character, such as ".profile", gets no
				// type because the dot index must be above 0.
				String filename=send_file_path.substring(send_file_path.lastIndexOf("/")+1);//截取文件名
				int a=filename.lastIndexOf('.');//取最后一个点的下标
				String type=null;
				if(a>0){
					type=filename.substring(a+1);
				}
				// isLocalFile "0" marks an ordinary upload. Cases 7 and 8 of onActivityResult read
				// this flag back to decide whether the file's existence must be checked first.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("isLocalFile","0");
				} catch (JSONException e1) {
					e1.toString();
				}
				fileMessage.setExtra(jsonObject.toString());
				fileMessage.setType(type);
				Message message = Message.obtain(mTargetId, mConversationType, fileMessage);
				fileInputProvider.sendMediaMessage(message, null, null);

				// The sent file is also copied into the local file manager unless the intent says
				// a local copy already exists.
				FileManagerHelper fileManagerHelper = FileManagerHelper.getInstance(getApplication());

				//将发送的文件外添到本地
				if (!isSaveFriendLocal)
					fileManagerHelper.copyFile(send_file_path, getUser_2().getId(), true);

			}
		}else if(!isNull(sendFileObjectKey)){
			// The message URL is built from the https bucket base plus the object key, and the
			// message goes through setMediaMessageForDisk instead of a fresh upload.
			FileInputProviderEx fileInputProvider=new FileInputProviderEx(RongContext.getInstance());
			// 声明一个filemessage
			FileMessage fileMessageForDisk = FileMessage.obtain(Uri.parse("https://files-bucket.oss-regions.storage.example/" + sendFileObjectKey));
			fileMessageForDisk.setSize(sendFileSize);
			fileMessageForDisk.setName(sendFileName);
			if (fileMessageForDisk != null) {
				fileMessageForDisk.setType(null);
				// isLocalFile "1", fileId and fileObjectKey are later read by cases 7 and 8 of
				// onActivityResult. Those branches then call fileIsHas with the fileId before
				// forwarding or saving.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("isLocalFile","1");
					jsonObject.put("fileId",sendFileId);
					jsonObject.put("fileObjectKey",sendFileObjectKey);
				} catch (JSONException e1) {
					e1.toString();
				}

				fileMessageForDisk.setExtra(jsonObject.toString());
				Message messageForDisk = Message.obtain(mTargetId, mConversationType, fileMessageForDisk);
				fileInputProvider.setMediaMessageForDisk(sendFileObjectKey, messageForDisk);
			}
		}


		//清除该会话的通知
		int targetIdNum=0;
		// The notification id is the numeric target id, negated for groups. For example, private
		// "123" cancels 123 and group "123" cancels -123. A non-numeric id stays 0, and then
		// neither the notification nor the stored push rows are cleared.
		try {
			targetIdNum=(Integer.parseInt(mTargetId));
		} catch (NumberFormatException e) {

		}
		if(mConversationType.equals(Conversation.ConversationType.GROUP)){
			targetIdNum=0-targetIdNum;
		}
		if(targetIdNum!=0) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(targetIdNum);
			// Removes the stored push-info rows for this target from the LitePal database.
			LitePal.deleteAll(RongPushInfo.class,"targetId = ?",mTargetId);
		}

		// A chat opened after sharing a link shows a success dialog that success_dialog closes
		// after 1500 ms.
		if (getIntent().getBooleanExtra("isFromShareLink", false)){
			success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
		}

		// The user is looked up in the SDK cache, then the local database, and only then on the
		// server. Request 113 fills the SDK cache when it succeeds.
		if(mConversationType.equals(Conversation.ConversationType.PRIVATE)){//如果是私聊需要检测用户头像等信息是否存在
			//去服务器查询
			UserInfo user = RongUserInfoManager.getInstance().getUserInfo(mTargetId);
			if(user==null){//如果sdk里面不存在，查询本地数据库
				user=getApplicationContext().findUserById(mTargetId);
			}
			if(user==null){
				getDdUserInfo(mTargetId);
				//该账号使用固定头像
				if(("1007009").equals(mTargetId)){
					Uri uri=null;
					String url="http://files-bucket.oss-regions.storage.example/avatar/201901161627168PNoDHAlKCZEWo7fEb_1007009.jpg?x-oss-process=style/avatar";
					if(!isNull(url))
						uri=Uri.parse(url);
					UserInfo userInfo=new UserInfo(mTargetId,title,uri);
					RongIM.getInstance().refreshUserInfoCache(userInfo);
				}

			}

		}


	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Request code 100 only warns when the first result is denied. On a granted 101 the
			// activity opens TakingPicturesActivity for result 24, whose images are sent from
			// onActivityResult. Any other code goes to the base class.
			if (requestCode == 100) {
				if (grantResults.length<=0||grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
				}
			}else if(requestCode == 101){
				if(grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, TakingPicturesActivity.class);
					startActivityForResult(intent, 24);
				}else{
					ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
				}
			}else{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
	}

	/**
	 * Dispatches local broadcasts by action. The receiver runs it on the main thread, so it can
	 * update views and the input box directly.
	 */
	private void handleEvent(Intent intent){
		String action = intent.getAction();
		if("org.lanvavo.dingoa.atuser".equals(action)){//@某人广播
			// Acts only in a group chat whose fragment is in edit mode. longattime is stamped
			// before the "@" is inserted, so the mention listener ignores the callback that
			// insertion may trigger.
			if(mConversationType.equals(Conversation.ConversationType.GROUP)&&fragment.isInEditMode()){
				EditText etContent = fragment.getmRongExtension().getInputEditText();
				int start = etContent.getSelectionStart();
				longattime=System.currentTimeMillis();
				etContent.getEditableText().insert(start, "@");
				etContent.setSelection(start + 1);
				UserInfo seluser = (UserInfo) intent.getParcelableExtra("atuser");
				RongMentionManager.getInstance().mentionMember(seluser);
			}
		}else if("org.lanvavo.dingoa.chat.spanclick".equals(action)){//特殊字符点击广播
			// The tapped special text is sorted by handlerSpanable into a phone number, a landline
			// number, an app link or another link.
			String spanable_str = intent.getStringExtra("spantxt");
			handlerSpanable(spanable_str);
		}else if("org.lanvavo.dingoa.mygrouplist".equals(action)){//群信息广播
			log_w("org.lanvavo.dingoa.mygrouplist  ---");
			if(mConversationType.equals(Conversation.ConversationType.GROUP)){
				ArrayList<Group> groups = intent.getParcelableArrayListExtra("grouplist");
				if(groups!=null&&groups.size()>0){
					boolean contain = false;
					for(Group temp:groups){
						if(temp.getGroup_id().equals(mTargetId)){
							contain = true;
							break;
						}
					}
					if(contain){
						mMemberbtn.setVisibility(View.VISIBLE);
						mrightinfobtn.setVisibility(View.VISIBLE);
					}else{
						mMemberbtn.setVisibility(View.INVISIBLE);
						mrightinfobtn.setVisibility(View.INVISIBLE);
					}
				}else{
					mMemberbtn.setVisibility(View.INVISIBLE);
					mrightinfobtn.setVisibility(View.INVISIBLE);
				}
			}
		}else if("org.lanvavo.dingoa.gg.read".equals(action)){//公告阅读广播
			// Hides the banner only if the notice that was read is the one last shown. showgg
			// keeps pointing at it after the banner is hidden.
			int ggid=intent.getIntExtra("ggid",0);
			if(showgg!=null&&showgg.id==ggid)
				set_gg_lay(showgg, false);
		}else if("org.lanvavo.dingoa.filedownload.success".equals(action)){
			Message message = intent.getParcelableExtra("message");
			String local_path = intent.getStringExtra("local_path");

			if(message!=null){

				MessageContent content = message.getContent();
				if(content!=null&&content instanceof FileMessage){
					((FileMessage) content).setLocalPath(Uri.parse(local_path));
					EventBus.getDefault().post(message);
					EventBus.getDefault().post(new Event.FileMessageEvent(message,100,100,null));

					//保存本地路径
					String str="Rong_File_msg_"+message.getMessageId()+"_UID_"+message.getUId();
					PrefsUtil.putString2(mappContext, str, local_path);
					//不缓存群聊的
					if(message.getConversationType()==Conversation.ConversationType.PRIVATE){
						String from = message.getTargetId();
						String file_name = ((FileMessage) content).getName();
						getApplicationContext().receive_file_after(from, file_name);
					}

					// The MD5 is left as an empty string if hashing throws.
					String md5 = "";
					try {
						md5 = BinaryUtil.calculateBase64Md5(local_path);
					} catch (Exception e) {
					}
					// Records the downloaded file in the LitePal OSSFileMap table, linking its
					// local path and MD5 to its remote URL with type 1.
					if(content instanceof FileMessage){
						OSSFileMap ossFileMap = new OSSFileMap();
						FileMessage fileMessage = (FileMessage) content;
						ossFileMap.setLocal_path(local_path);
						ossFileMap.setFile_md5(md5);
						ossFileMap.setOss_path(fileMessage.getFileUrl().toString());
						ossFileMap.setType(1);
						ossFileMap.setSender_name(getSenderName(fileMessage.getUserInfo(), message));
						long sendTime = message.getSentTime();
						// A sent time below 100000 ms is treated as unset and replaced with the
						// current time.
						if(sendTime<100000)
							sendTime=System.currentTimeMillis();
						ossFileMap.setUpload_time(sendTime);
						ossFileMap.setFile_size(fileMessage.getSize());
						ossFileMap.setFile_name(fileMessage.getName());
						ossFileMap.save();

					}
				}
			}
		}
	}

	/**
	 * Request 113 searches the user list with the target id as both keyword and uid.
	 * callBackForServerSucess takes the first hit and pushes it into the SDK cache.
	 */
	private void getDdUserInfo(String userid){
		String loadurl = addSysWebService("system_service.php?action=get_user_list");
		HashMap<String,String> params =new HashMap<>();
		params.put("token", getToken());
		params.put("keyword", userid);
		params.put("uid", userid);
		params.put("page", "0");
		NetRequest request=new NetRequest(113,loadurl,params) {

			@Override
			public Object parse(JSONObject obj) throws WrappedException {
				MResult<SimpleUser> result=new MResult<SimpleUser>(obj) {

					@Override
					public SimpleUser parse(JSONObject obj) throws WrappedException {
						return new SimpleUser(obj);
					}
				};
				return result;
			}
		};
		getDataFromServer(request);

	}

	/**
	 * Uses the name attached to the message content if there is one. Otherwise it looks up the
	 * sender in the SDK cache, and returns "" when both are missing.
	 */
	private String getSenderName(UserInfo userInfo,Message message){
		String name="";
		if(userInfo==null){
			UserInfo info = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
			if(info!=null)
				name=info.getName();
		}else{
			name=userInfo.getName();
		}

		return name;
	}


	/**
	 * Opens the group home page, with the type mapped from group_type, for groups, or the user's
	 * home page with the origin code for private chats. Other conversation types do nothing. Each
	 * opened page logs an analytics event.
	 */
	private void gotohomepage(){
		if(mConversationType.equals(Conversation.ConversationType.GROUP)){
			Intent intent=new Intent(this,GroupHomePageActivity.class);
			if(group_type==TYPE_GROUP){
				intent.putExtra("type", 0);
			}else if(group_type==TYPE_COMPANY){
				intent.putExtra("type", 2);
			}else if(group_type==TYPE_DEPARTMENT){
				intent.putExtra("type", 1);
			}
			intent.putExtra("groupnamestr", title);
			intent.putExtra("groupidstr",mTargetId);
			intent.putExtra("from", 0);
			startActivity(intent);
			MobclickAgent.onEvent(mappContext, "workgroup_chat_homepage");
		}else if(mConversationType.equals(Conversation.ConversationType.PRIVATE)){
			Intent intent=new Intent(this,HomePageActivity.class);
			intent.putExtra("useridstr",mTargetId);
			intent.putExtra("from",integer);
			startActivity(intent);
			MobclickAgent.onEvent(mappContext, "user_chat_userpage");
		}
	}

	/**
	 * Plain groups open GroupMemberActivity with a group built from id and title only. Company or
	 * department groups open CompanyMemberActivity with the stored group row, and with the current
	 * user's admin flag when that user is in the local table.
	 */
	private void gotomemberlist(){
			if(group_type==TYPE_GROUP){
				Intent intent=new Intent(this,GroupMemberActivity.class);
				intent.putExtra("groupidstr", mTargetId);
				intent.putExtra("groupinfo",new Group(mTargetId, title, null, null, "", null, null, null, null, null, null));
				startActivity(intent);
			}else{
				Intent intent=new Intent(this,CompanyMemberActivity.class);
				intent.putExtra("groupid", mTargetId);
				Group group = GroupListDBClient.get(mContext).select(mTargetId, getUser_2().getId());
				intent.putExtra("groupinfo", group);
				intent.putExtra("type", group_type);
				AllUserDBClient userdb = AllUserDBClient.get(mContext, getUser_2().getId());
				SimpleUser simpleUser = userdb.getGroupUser(getUser_2().getId(), mTargetId);
				if(simpleUser!=null)
					intent.putExtra("admin_flag", simpleUser.getadmin_flag());

				startActivity(intent);
			}
		MobclickAgent.onEvent(mappContext, "workgroup_chat_member_list");
	}
	
	
	private String getExtra(){
		String extra="";
		TransmitMessage message=new TransmitMessage();
		message.setContent("11111111111");
		message.setTitle("12313");
		message.setImgUrl("");
		Gson gson=new Gson();
		extra=gson.toJson(message);
		return extra;
	}

	/**
	 * The same target and type keeps this screen. A different chat finishes it and starts a fresh
	 * ChatActivity so onCreate reads the new URI.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		if (intent != null && intent.getData() != null) {

			Conversation.ConversationType type = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment()
							.toUpperCase(Locale.getDefault()));
			String targetId = intent.getData().getQueryParameter("targetId");
			if (targetId.equals(mTargetId) && mConversationType == type) {
				super.onNewIntent(intent);
			} else {
				finish();
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
			//首次显示时清空@的SP
			if(!hasresumed){
				if(mConversationType.equals(Conversation.ConversationType.GROUP)){
					// Key example: group "55" and user "7" clear "atgroup_55_7", the flag marking
					// that this user was @-mentioned in that group.
					String str="atgroup_"+mTargetId+"_"+getUser_2().getId();
					PrefsUtil.putBoolean2(mContext, str, false);
				}
				hasresumed=true;
			}

	}

	/**
	 * The push flag is only honoured on a "rong" URI that carries isFromPush. A push entry always
	 * reconnects and sets isFromPush so back navigation can start FirstPageActivity. Other entries
	 * reconnect only when the client is disconnected.
	 */
	private void isPushMessage(Intent intent) {
		// push or history message
		if (intent == null || intent.getData() == null)
			return;

		if (intent.getData().getScheme().equals("rong")	&& intent.getData().getQueryParameter("isFromPush") != null) {

			// 收到push消息后点进来 执行 if 内的逻辑
			if (intent.getData().getQueryParameter("isFromPush").equals("true")) {

				String pushId = intent.getData().getQueryParameter("pushId");

				if(mDialog!=null&&!mDialog.isShowing())
					mDialog.show();

				isFromPush = true;

				enterActivity();

			} else {
				if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
					if(mDialog!=null&&!mDialog.isShowing())
						mDialog.show();
					enterActivity();
				} else
					enterFragment(mConversationType, mTargetId);
			}
		} else {
			if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
				if(mDialog!=null&&!mDialog.isShowing())
					mDialog.show();
				enterActivity();
			} else
				enterFragment(mConversationType, mTargetId);
		}
	}



	/**
	 * A stored IM token of "default" sends the user to login and closes this screen. Otherwise the
	 * fragment is added right away and the connection runs alongside it.
	 */
	private void enterActivity() {
		String token = getUser_2().getRc_token();

		if(token.equals("default")){
			Intent it = new Intent(ChatActivity.this, LoginActivity.class);//跳转到登录。
			startActivity(it);
			finish();
		}else{
			enterFragment(mConversationType, mTargetId);
			reconnect(token);
		}
	}



	/**
	 * 连接融云服务器。
	 *
	 * @param token 从服务端获取的用户身份令牌（Token）。
	 */
	private void reconnect(String token) {

		// onTokenIncorrect asks the server for a new token at most once per activity. Request 267
		// then calls reconnect again with that token.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {

				Log.e(TAG, "---onTokenIncorrect--");
				if(mDialog!=null)
					mDialog.dismiss();
				// A fresh token is asked for once; a rejected fresh token ends here.
				if(!rcTokenRetried) {
					rcTokenRetried = true;
					reGetRongToken();
				}
			}

			@Override
			public void onSuccess(String s) {

				Log.i(TAG, "---onSuccess--" + s);
				if(mDialog!=null) {
					mDialog.dismiss();
				}
				// This repeats the call from enterActivity, but the null check in enterFragment
				// keeps it to a single fragment.
				enterFragment(mConversationType, mTargetId);
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {

				Log.e(TAG, "---onError--" + e);
				if(mDialog!=null)
					mDialog.dismiss();
			}
		});
	}

	/**
	 * Adds the SDK conversation fragment once, pointing it at a conversation URI built from the
	 * package name, the lower-cased type name and the target id. The parameters shadow the fields
	 * of the same names.
	 */
	private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

		if (fragment == null) {

			Log.e(TAG, "------------enterFragment--------");
			fragment = new ConversationExFragment();

			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
							.appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
							.appendQueryParameter("targetId", mTargetId).build();

			fragment.setUri(uri);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			transaction.add(R.id.rong_content, fragment);
			// commitAllowingStateLoss lets this run from a connect callback that arrives after the
			// activity state has been saved, without throwing.
			transaction.commitAllowingStateLoss();
		}
	}



	/**
	 * The SDK or local data names the chat first, and the URI title fills in only when that left
	 * the header empty. Group chats also show the member button. Customer service chats use the
	 * stored nickname, or a fixed fallback, and hide the info button.
	 */
	private void setActionBarTitle(Conversation.ConversationType conversationType, String mTargetId) {
		if(conversationType != null){
				if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
					setPrivateActionBar(mTargetId);
					if(mtext_title.getText().length()==0&&!isNull(title)){
						mtext_title.setText(title);
						PrefsUtil.putString2(mContext, "privateChatName", title);
					}
				}else if (conversationType.equals(Conversation.ConversationType.GROUP)) {
					setGroupActionBar(mTargetId);
					if(mtext_title.getText().length()==0&&!isNull(title))
						mtext_title.setText(title);
					mMemberbtn.setVisibility(View.VISIBLE);
				} else if (conversationType.equals(Conversation.ConversationType.DISCUSSION)) {

					setDiscussionActionBar(mTargetId, mTargetIds);
				} else if (conversationType.equals(Conversation.ConversationType.CHATROOM)) {

					mtext_title.setText(title);
				} else if (conversationType.equals(Conversation.ConversationType.SYSTEM)) {

				} else if (conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {

				} else if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)) {

					setPublicServiceActionBar(mTargetId);
				} else if (conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
					String nickname = PrefsUtil.getString2(this, "sys_service_nickname");
					if(nickname==null)
						mtext_title.setText("小助萌萌哒");
					else
						mtext_title.setText(nickname);
					mrightinfobtn.setVisibility(View.INVISIBLE);
				}
			}
	}
	/**
	 * The group's name comes from the SDK cache, then from local data. A company group with a
	 * non-empty short name shows that instead. The result becomes title and is given to
	 * RongCloudEvent together with the origin code.
	 */
	private void setGroupActionBar(String mTargetId) {

		if (mTargetId != null) {
			io.rong.imlib.model.Group groupInfo = RongUserInfoManager.getInstance()
					.getGroupInfo(mTargetId);
			if(groupInfo==null){//如果sdk里面不存在，查询本地数据库
				groupInfo=getApplicationContext().findGroupById(mTargetId);
			}
			Group group = GroupListDBClient.get(mContext).select(mTargetId, getUser_2().getId());
			if(group!=null&&group.getGroup_type()==TYPE_COMPANY){//是公司群
				String  shortName = group.getShort_name();
				if(null!=groupInfo&&!isNull(shortName)){
					groupInfo.setName(shortName);
				}
			}
			if (null != groupInfo) {

				RongCloudEvent.getInstance().setCurrentGroup(groupInfo);
				RongCloudEvent.getInstance().setCurrentFrom(integer);
				if(groupInfo!=null){
					title=groupInfo.getName();
					mtext_title.setText(groupInfo.getName());
				}else{
					mtext_title.setText("");
				}
			}

		}
	}

	private void setPublicServiceActionBar(String TargetId) {

	}

	private void setDiscussionActionBar(String mTargetId, String mTargetIds) {
	}

	private void setDiscussionName(String name) {
	}

	/**
	 * Shows the user's name, or the first note name whose uid matches, and saves the shown name
	 * under "privateChatName". An unknown user clears both the header and the saved name.
	 */
	private void setPrivateActionBar(String TargetId) {


		///先从sdk缓存里面取数据，如果没有去本地查询
		UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(TargetId);
		if(null==userInfo){
			userInfo=getApplicationContext().findUserById(TargetId);
		}

		if (null != userInfo) {

			ArrayList<NoteName> lists = getApplicationContext().getnote_names();
			String userName=userInfo.getName();
			String userid=userInfo.getUserId();
			if(lists!=null&&lists.size()>0){
				for(NoteName temp:lists){
					if(temp.getuid().equals(userid)){
						userName=temp.getnote_name();
						break;
					}
				}
			}

			mtext_title.setText(userName);
			PrefsUtil.putString2(mContext, "privateChatName", userName);
		}else{
			mtext_title.setText("");
			PrefsUtil.putString2(mContext, "privateChatName", "");
		}
	}

	private void enterSettingActivity() {
		if (mConversationType == Conversation.ConversationType.PUBLIC_SERVICE || mConversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
			RongIM.getInstance().startPublicServiceProfile(this, mConversationType, mTargetId);
		} else {
			if (!TextUtils.isEmpty(mTargetIds)) {
				mTargetId = ((UriFragment) getSupportFragmentManager().getFragments().get(0)).getUri().getQueryParameter("targetId");
			}

			Uri uri = Uri.parse("demo://" + getApplicationInfo().packageName).buildUpon()
							.appendPath("conversationSetting")
							.appendPath(mConversationType.getName())
							.appendQueryParameter("targetId", mTargetId).build();

			Intent intent = new Intent("android.intent.action.VIEW");

			intent.setData(uri);
			startActivity(intent);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the context-menu request, resultCode selects the action, 1 to 8. Cases 1, 4 and 6
		// cast the content to TextMessage, and cases 7 and 8 cast it to FileMessage.
		if(requestCode==REQUEST_CODE_CONTEXT_MENU&&data!=null){
			Message message = data.getParcelableExtra("message");
			switch (resultCode) {
				case 1:
					// 复制获取剪贴板管理器
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// 将文本内容放到系统剪贴板里。
					cm.setText(((TextMessage)message.getContent()).getContent());
					break;
				case 2:
					RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
					break;
				case 3: {
					Intent intent=new Intent(ChatActivity.this, SelOneActivity.class);
					intent.putExtra("forward_msg", message.getContent());
					startActivityForResult(intent, CHAT_MESSAGE_FORWARD);
					break;
				}
				case 4:
					TurnToTask(message);
					break;
				case 5:
					// Server-corrected now minus the sent time decides the case. With a delta of
					// 500 ms and a clock at 1000000, b is 999500. A message sent at 900000 is
					// 99500 ms old, within the 120000 ms limit, so it is recalled. Older messages
					// get recall_dialog instead.
					long a=RongIM.getInstance().getDeltaTime();
					long b=System.currentTimeMillis()-a;
					if(b-message.getSentTime()<=(2*60*1000)){
						RongIM.getInstance().recallMessage(message);
					}else{
						recall_dialog();
					}
					break;
				case 6:
					//发送必达消息
					BaseUtil.setUmengEvent(mContext,"bida_singleiwarn");
					// The arrive-message feature can be turned off for this account. The dialog is
					// then prefilled with the text, the single target user as the unread list,
					// info type 0 and the original message.
					if(!BaseUtil.getArriveStatus(mContext)){
						Toast.makeText(mContext,"因违规使用次数过多，功能被禁止使用",Toast.LENGTH_SHORT).show();
						return;
					}

					TextMessage textMessage=(TextMessage) message.getContent();
					String targetId=message.getTargetId();
					ArrayList<SimpleUser> nosendList=new ArrayList<>();
					nosendList.add(new SimpleUser(targetId,"",""));
					ArriveMessageSendModeDialog.getInstance(this).sendMessageDialog(this).setMessageContent(textMessage.getContent())
							.setNoReadPeopleList(nosendList)
							.setInfo_type(0)
							.setConversationMessage(message);
					break;
				case 7:
					//发送到盯盘
					FileMessage fileMessage = (FileMessage) message.getContent();
					String extra = fileMessage.getExtra();
					if(TextUtils.isEmpty(extra)){
						fileName = fileMessage.getName();
						fileSize = fileMessage.getSize();
						String objectKey=null;
						// For an https URL the key is the path without its leading slash. The
						// other branch cuts at the https base length minus one. For an http URL on
						// the same host, which is one character shorter, that lands just past the
						// host's slash and leaves the bare key.
						if(fileMessage.getMediaUrl().toString().startsWith("https:")){
							objectKey=fileMessage.getMediaUrl().getPath().substring(1);
						}else{
							objectKey=fileMessage.getMediaUrl().toString().substring("https://files-bucket.oss-regions.storage.example/".length()-1);
						}
						Intent intentx = new Intent(ChatActivity.this, UploadDiskCatalogActivity.class);
						intentx.putExtra("hasMine", true);
						intentx.putExtra("isSaveFriendLocal", true);//外添盯盘
						intentx.putExtra("fileObjectKey", objectKey);
						intentx.putExtra("fileName", fileName);
						intentx.putExtra("fileSize", fileSize);
						startActivity(intentx);

					}else{
						try {
							JSONObject jsonObject = new JSONObject(extra);
							String isLocalFile = "0";
							if(!jsonObject.isNull("isLocalFile"))
								isLocalFile=(jsonObject.getString("isLocalFile"));
							if("1".equals(isLocalFile)){//本地盯盘文件
								String fileId="";
								if(!jsonObject.isNull("fileId"))
									fileId=(jsonObject.getString("fileId"));
								if(!jsonObject.isNull("fileObjectKey"))
									fileObjectKey=(jsonObject.getString("fileObjectKey"));
								forwordMessage=message;
								isFowfordFile="2";
								fileName = fileMessage.getName();
								fileSize = fileMessage.getSize();
								fileIsHas(fileId);
							}else{
								fileName = fileMessage.getName();
								fileSize = fileMessage.getSize();
								String objectKey=null;
								if(fileMessage.getMediaUrl().toString().startsWith("https:")){
									// As in the empty-extra branch, the key is the URL's path,
									// whichever of the bucket's addresses the sender used.
									objectKey=fileMessage.getMediaUrl().getPath().substring(1);
								}else{
									objectKey=fileMessage.getMediaUrl().toString().substring("https://files-bucket.oss-regions.storage.example/".length()-1);
								}
								Intent intent1 = new Intent(ChatActivity.this, UploadDiskCatalogActivity.class);
								intent1.putExtra("hasMine", true);
								intent1.putExtra("isSaveFriendLocal", true);//外添盯盘
								intent1.putExtra("fileObjectKey", objectKey);
								intent1.putExtra("fileName", fileName);
								intent1.putExtra("fileSize", fileSize);
								startActivity(intent1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 8:
					//转发到朋友
					FileMessage fileMessage1 = (FileMessage) message.getContent();
					String extra1 = fileMessage1.getExtra();
					// Files with no extra, or marked as ordinary uploads, go straight to
					// SelOneActivity for forwarding. Cloud-disk files are first checked by
					// fileIsHas, and the 495 reply opens the picker.
					if(TextUtils.isEmpty(extra1)){
						Intent intent=new Intent(ChatActivity.this, SelOneActivity.class);
						intent.putExtra("forward_msg", message.getContent());
						startActivityForResult(intent, CHAT_MESSAGE_FORWARD);
					}else{
						try {
							JSONObject jsonObject = new JSONObject(extra1);
							String isLocalFile = "0";
							if(!jsonObject.isNull("isLocalFile"))
								isLocalFile=(jsonObject.getString("isLocalFile"));
							if("1".equals(isLocalFile)){//本地盯盘文件
								String fileId="";
								if(!jsonObject.isNull("fileId"))
									fileId=(jsonObject.getString("fileId"));
								forwordMessage=message;
								fileName = fileMessage1.getName();
								fileSize = fileMessage1.getSize();
								isFowfordFile="1";
								fileIsHas(fileId);


							}else{
								Intent intent=new Intent(ChatActivity.this, SelOneActivity.class);
								intent.putExtra("forward_msg", message.getContent());
								startActivityForResult(intent, CHAT_MESSAGE_FORWARD);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				default:
					break;
			}
	
		}
		// Converts the picked SimpleUser into an SDK UserInfo with an avatar URI when one is set,
		// adds the mention, and toggles the soft keyboard.
		if (requestCode == REQUEST_CODE_ATUSER && resultCode == RESULT_OK) {
			if (data != null) {
				SimpleUser seluser=(SimpleUser) data.getParcelableExtra("seluser");
				Uri uri=null;
				if(!isNull(seluser.getAvatar()))
					uri=Uri.parse(seluser.getAvatar());
				UserInfo user = new UserInfo(seluser.getClient_id(),seluser.getNickname(),uri);
				RongMentionManager.getInstance().mentionMember(user);
				InputMethodManager imm = (InputMethodManager)ChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				
			}
		}else if(requestCode==CHAT_MESSAGE_FORWARD&& resultCode == RESULT_OK){
			//消息转发
			Group fwd_group = (Group) data.getParcelableExtra("selgroup");
			SimpleUser seluser=(SimpleUser) data.getParcelableExtra("seluser");
			MessageContent msg_content = (MessageContent) data.getParcelableExtra("messageItem");
			msg_content.setUserInfo(RongUserInfoManager.getInstance().getUserInfo(getUser_2().getId()));
			if(msg_content!=null){
				ForwardOrShareMessagecontent forwardmsg=new ForwardOrShareMessagecontent(this, true);
				if(fwd_group!=null){
					forwardmsg.onMessageForwardOrShare(msg_content,fwd_group,getUser_2().getNickname());
				}
				if(seluser!=null){
					forwardmsg.onMessageForwardOrShare(msg_content,seluser,getUser_2().getNickname());
				}
			}


		}else if(requestCode == 24 && resultCode == RESULT_OK){
			// Result 24 may return a content URI, a file URI, or a list under RETURN_RESULT. Each
			// image is sent from the SDK's background executor.
			if (data.getData() != null && ContentResolver.SCHEME_CONTENT.equals(data.getData().getScheme())) {
				RongContext.getInstance().executorBackground(new PublishRunnable(data.getData()));
			} else if (data.getData() != null && ContentResolver.SCHEME_FILE.equals(data.getData().getScheme())) {
				RongContext.getInstance().executorBackground(new PublicLocationRunnable(data.getData()));
			} else if (data.hasExtra("android.intent.extra.RETURN_RESULT")) {
				List<Uri> result = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
				for (Uri uri : result) {
					RongContext.getInstance().executorBackground(new PublishRunnable(uri));
				}
			}
		}else if(requestCode==REQUEST_CODE_ARRIVE_RECHARGE && resultCode == RESULT_OK){
			ArriveMessageSendModeDialog.getInstance(mContext).freshArriveNumber(mContext);
		}


	}

	/**
	 * Opens the task sender prefilled with the message text. Private chats fill in the peer's id,
	 * name and portrait URL (chat_type 1, entry "7"). Groups fill in the group's id, name and
	 * portrait (chat_type 2, entry "8"). Other types send chat_type 0.
	 */
	private void TurnToTask(Message message) {
		String contentstr=((TextMessage)message.getContent()).getContent();
		Intent intent=new Intent(mappContext, SendTaskActivityNew.class);
		int chat_type=0;
		if(message.getConversationType()==Conversation.ConversationType.PRIVATE){
			//单聊：取对方的用户信息
			UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfo(message.getTargetId());
			// userinfo and groupinfo come only from the SDK cache and may be null.
			Uri uri = userinfo != null ? userinfo.getPortraitUri() : null;
			String userid = "";
			if(uri!=null)
				userid = uri.toString();
	
			intent.putExtra("forresult", true);
			intent.putExtra("sendtota", true);
			intent.putExtra("sendtouserid",message.getTargetId());
			intent.putExtra("sendtousername",userinfo != null ? userinfo.getName() : "");
			intent.putExtra("sendtouseravatar", userid);
			intent.putExtra("entry", "7");
			chat_type=1;
	
		}else if(message.getConversationType()==Conversation.ConversationType.GROUP){
			//群聊
			io.rong.imlib.model.Group groupinfo = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
			Uri uri = groupinfo != null ? groupinfo.getPortraitUri() : null;
			String userid = "";
			if(uri!=null)
				userid = uri.toString();
	
	
			intent.putExtra("forresult", true);
			intent.putExtra("sendtogroup", true);
			intent.putExtra("groupid", message.getTargetId());
			intent.putExtra("groupname", groupinfo != null ? groupinfo.getName() : "");
			intent.putExtra("groupavatar", userid);
			intent.putExtra("entry", "8");
			chat_type=2;
	
		}
	
		intent.putExtra("contentstr", contentstr);
		intent.putExtra("chat_type", chat_type);
		intent.putExtra("chat_targetId", mTargetId);
		startActivity(intent);
	}

	class PublishRunnable implements Runnable {
		Uri mUri;

		public PublishRunnable(Uri mUri) {
			this.mUri = mUri;
		}

		@Override
		public void run() {
			Cursor cursor = mContext.getContentResolver().query(mUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();
				return;
			}
			cursor.moveToFirst();
			final Uri uri = Uri.parse("file://" + cursor.getString(0));
			cursor.close();
			sendImage(uri);
		}
	}
	/**
	 * Uses the same URI for the thumbnail and the local image and sends to the current
	 * conversation. The callbacks ignore progress and errors.
	 */
	private void sendImage(Uri imageUri){
		ImageMessage imageMessage = ImageMessage.obtain(imageUri,imageUri);
		Message message = Message.obtain(mTargetId, mConversationType, imageMessage);
		RongIM.getInstance().sendImageMessage(message, null, null, new RongIMClient.SendImageMessageCallback() {
			@Override
			public void onAttached(Message message) {

			}

			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {

			}

			@Override
			public void onSuccess(Message message) {

			}

			@Override
			public void onProgress(Message message, int i) {

			}
		});
	}

	/**
	 * A file URI needs no lookup, so it is sent as it is.
	 */
	class PublicLocationRunnable implements Runnable {
		Uri mUri;

		public PublicLocationRunnable(Uri mUri) {
			this.mUri = mUri;
		}

		@Override
		public void run() {
			sendImage(mUri);
		}
	}

	/**
	 * Reposts the message itself once a received file in this conversation reaches 100 percent,
	 * but only for stored messages (id above 0). Sent files and other conversations are ignored.
	 */
	public final void onEventMainThread(Event.FileMessageEvent event) {
		Message message = event.getMessage();
		RLog.d("ConversationFragment", "FileMessageEvent message : " + message.getMessageId() + ", " + message.getObjectName() + ", " + message.getSentStatus());
		if (mTargetId.equals(message.getTargetId()) && mConversationType.equals(message.getConversationType()) && message.getMessageId() > 0) {
			if (message.getContent() instanceof FileMessage) {
				if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
					int progress = event.getProgress();
					if (progress == 100) {
						EventBus.getDefault().post(message);
					}
				}

			}
		}
	}

	public void onEventMainThread(RongEvent.RealTimeLocationMySelfJoinEvent event) {
		onParticipantsJoin(RongIM.getInstance().getCurrentUserId());
	}


	/**
	 * Binds the location-sharing bar. The SDK listener is added only when getRealTimeLocation
	 * reports success or a session already in progress.
	 */
	private void setRealTime() {

		mRealTimeBar = (RelativeLayout) findViewById(R.id.layout);

		mRealTimeBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentLocationStatus == null)
					currentLocationStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType, mTargetId);
				// Only an incoming sharing session makes a tap show the join dialog. Other states
				// ignore taps.
				if (currentLocationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {

					final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("", "加入位置共享", "取消", "加入");

					alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {
						@Override
						public void onDialogPositiveClick(AlterDialogFragment dialog) {

							// The status is read again at click time. A session that is no longer
							// idle is joined, and otherwise a new one is started.
							RealTimeLocationConstant.RealTimeLocationStatus rtStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType, mTargetId);
							if (null != rtStatus && rtStatus != RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE) {
								joinRealTimeLocation();
							} else {
								startRealTimeLocation();
							}
						}

						@Override
						public void onDialogNegativeClick(AlterDialogFragment dialog) {

							alterDialogFragment.dismiss();
						}
					});

					alterDialogFragment.show(getSupportFragmentManager());
				}
			}
		});

		if (!TextUtils.isEmpty(mTargetId) && mConversationType != null) {
			RealTimeLocationConstant.RealTimeLocationErrorCode errorCode = RongIMClient.getInstance().getRealTimeLocation(mConversationType, mTargetId);
			if (errorCode == RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_SUCCESS ||
							errorCode == RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_IS_ON_GOING) {
				RongIMClient.getInstance().addRealTimeLocationListener(mConversationType, mTargetId, this);
				currentLocationStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType, mTargetId);
				if (currentLocationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
				}
			}
		}
	}

	private void startRealTimeLocation() {
	}

	private void joinRealTimeLocation() {
	}

	@Override
	public void onBackPressed() {
		// The location check runs only when exactly one back-stack entry exists. A shown exit
		// dialog consumes the back press.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			if (closeRealTimeLocation())
				return;
		}


		// Back from a push-opened chat also starts FirstPageActivity, so a home screen exists.
		// finish runs unless the fragment consumed back.
		if (fragment != null && fragment.onBackPressed()) {
			return;
		}
		if (fragment != null) {
			if (isFromPush) {
				isFromPush = false;
				Intent intent = new Intent(this, FirstPageActivity.class);
				startActivity(intent);
			}
		}
		finish();
	}

	/**
	 * Returns false, letting the caller go back, when there is no conversation or sharing is idle
	 * or only incoming. Otherwise it shows a confirm dialog and returns true. Confirming quits
	 * sharing and finishes the activity.
	 */
	private boolean closeRealTimeLocation() {

		if (mConversationType == null || TextUtils.isEmpty(mTargetId))
			return false;
		if (mConversationType == null || TextUtils.isEmpty(mTargetId)) {

		} else {
			RealTimeLocationConstant.RealTimeLocationStatus rtStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType, mTargetId);
			if (rtStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE || rtStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
				return false;
			}
		}
		final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("提示", "退出当前页面将会终止实时位置共享,确定退出？", "否", "是");

		alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {
			@Override
			public void onDialogPositiveClick(AlterDialogFragment dialog) {

				RongIMClient.getInstance().quitRealTimeLocation(mConversationType, mTargetId);
				finish();
			}

			@Override
			public void onDialogNegativeClick(AlterDialogFragment dialog) {

				alterDialogFragment.dismiss();
			}
		});

		alterDialogFragment.show(getSupportFragmentManager());
		return true;
	}

	private void hideRealTimeBar() {
		if (mRealTimeBar != null) {
			mRealTimeBar.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onDestroy() {
		if ("ChatActivity".equals(getClass().getSimpleName())) {
			EventBus.getDefault().unregister(this);
		}
		// Clears the SDK's typing-status listener and drops the local receiver and the arrive
		// dialog's views before the base teardown.
		RongIMClient.setTypingStatusListener(null);

		if(broadcastManager!=null&&mReceiver!=null)
			broadcastManager.unregisterReceiver(mReceiver);
		ArriveMessageSendModeDialog.getInstance(this).destoryView();
		super.onDestroy();
	}

	private boolean isFromPush = false;
	private boolean rcTokenRetried = false;

	private RelativeLayout mRealTimeBar;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back also triggers the location exit check. A push-opened chat then finishes at once and
		// swallows the key, even if that dialog was shown.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			closeRealTimeLocation();
		}

		if (isFromPush) {
			isFromPush = false;
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The new status is cached for the bar's click handler and reposted. When sharing returns to
	 * idle, the bar hides and, if the SDK still reports success, an end-of-sharing information
	 * message is inserted into the conversation.
	 */
	@Override
	public void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus status) {
		currentLocationStatus = status;
		EventBus.getDefault().post(status);
		if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE) {

			hideRealTimeBar();
			if (RongIMClient.getInstance().getRealTimeLocation(mConversationType, mTargetId) ==
							RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_SUCCESS) {
				RongIM.getInstance().insertMessage(mConversationType, mTargetId, RongIM.getInstance().getCurrentUserId(),
								InformationNotificationMessage.obtain("位置共享已结束"));
			}
		}
	}

	@Override
	public void onReceiveLocation(double latitude, double longitude, String userId) {

		// Reposts each participant's coordinates as an event for map views to follow.
		EventBus.getDefault().post(RongEvent.RealTimeLocationReceiveEvent.obtain(userId, latitude, longitude));
	}

	@Override
	public void onReceiveLocationWithType(double latitude, double longitude, RealTimeLocationType type, String userId) {
	}

	@Override
	public void onError(RealTimeLocationConstant.RealTimeLocationErrorCode errorCode) {
        Log.e(TAG, "onError:---"+ errorCode);
	}

	@Override
	public void onParticipantsJoin(String userId) {

		EventBus.getDefault().post(RongEvent.RealTimeLocationJoinEvent.obtain(userId));
		if (RongIMClient.getInstance().getCurrentUserId().equals(userId)) {
		}
	}

	@Override
	public void onParticipantsQuit(String userId) {

		EventBus.getDefault().post(RongEvent.RealTimeLocationQuitEvent.obtain(userId));
	}

	/**
	 * A hardware back key first closes the span popup if it is showing, and only otherwise goes
	 * back. It always reports the key as handled.
	 */
	@Override
	protected boolean onKeyBack() {
		if(mSpanPopupMenu!=null&&mSpanPopupMenu.isShowing()){
			mSpanPopupMenu.dimiss();
		}else{
			onBackPressed();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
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
	 * The progress dialog wraps only the disk-check request 495.
	 */
	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {
			case 495:
				showProgressDialog("请稍后");
				break;

			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {
			case 495:
				cancelProgressDialog();
				break;

			default:
				break;
		}
	}

	/**
	 * Request 495 is parsed from the raw string. errcode 0 with a "has" value other than "0" means
	 * the file still exists, and isFowfordFile then picks the forward picker or the disk upload
	 * screen. Any other reply shows the server message or a default toast.
	 */
	@Override
	public void callBackForServerData(NetRequest request, String result) {
		switch (request.getId()) {
			case 495:
				try {
					JSONObject js = new JSONObject(result);
					if(js.getInt("errcode") == 0){
						JSONObject data = js.getJSONObject("data");
						String has = "0";
						if(!data.isNull("has"))
							has = data.getString("has");

						if("0".equals(has)){
							ToastUtil.showLongToast(this, "文件不存在，暂不能进行操作");
						}else{
							if("1".equals(isFowfordFile)){//转发到朋友
								Intent intent=new Intent(ChatActivity.this, SelOneActivity.class);
								intent.putExtra("forward_msg", forwordMessage.getContent());
								startActivityForResult(intent, CHAT_MESSAGE_FORWARD);
							}else if("2".equals(isFowfordFile)){//转发到盯盘
								// Reads back the same id that fileIsHas put into the request
								// parameters.
								String id = (String)request.getParams().get("id");
								Intent intent = new Intent(ChatActivity.this, UploadDiskCatalogActivity.class);
								intent.putExtra("hasMine", true);
								intent.putExtra("fileId", id);
								intent.putExtra("fileObjectKey", fileObjectKey);
								intent.putExtra("fileName", fileName);
								intent.putExtra("fileSize", fileSize);
								startActivity(intent);
							}

						}


					}else{
						String msg = "文件不存在，暂不能进行操作";
						if(!js.isNull("msg"))
							msg = js.getString("msg");
						ToastUtil.showLongToast(this, msg);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;


			default:
				break;
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult br) {
		switch (request.getId()) {
			case 113://单个用户查询
				MResult<SimpleUser> res= (MResult<SimpleUser>) br;
				ArrayList<SimpleUser> list = res.getObjects();
				if(list!=null&&list.size()>0){
					SimpleUser su =  list.get(0);
					Uri uri=null;
					String avatarurl=su.getAvatar();
					if(!isNull(avatarurl)){
						// A relative avatar path is prefixed with the https bucket base. For
						// example, "avatar/x.jpg" becomes the base plus "avatar/x.jpg".
						if(!avatarurl.startsWith("http"))
							avatarurl="https://files-bucket.oss-regions.storage.example/"+avatarurl;
						uri=Uri.parse(avatarurl);
					}

					UserInfo userInfo=new UserInfo(su.getClient_id(),su.getNickname(),uri);
					RongIM.getInstance().refreshUserInfoCache(userInfo);
				}
				break;
			case 288:
				// Stores the group's total file size and the fetch time, which onCreate compares
				// with its thresholds. A blank or non-numeric size leaves the cache unchanged.
				MResult<GroupFilesSize> res1= (MResult<GroupFilesSize>) br;
				GroupFilesSize new1 = res1.getObjects().get(0);
				if(new1!=null){
					String size = new1.getSize();
					try {
						if(isNull(size))
							return;
						long sizeNew = Long.parseLong(size);
						String str="groupsize_"+mTargetId;
						PrefsUtil.putLong2(mappContext, str, sizeNew);
						String str2="groupsizetime_"+mTargetId;
						PrefsUtil.putLong2(mappContext, str2, System.currentTimeMillis());
					} catch (NumberFormatException e) {
					}


				}

				break;
			case 267:
				// Reconnects with the new token. rcTokenRetried is already set, so a second
				// rejection does not request another token.
				MResult<RongToken> reRongToken= (MResult<RongToken>) br;
				RongToken token = reRongToken.getObjects().get(0);
				if(token!=null){
					reconnect(token.getrc_token());
				}
				break;

			default:

				break;
		}
	}

	@Override

	public void callBackForServerFailed(NetRequest request, BaseResult br) {

	}

	/**
	 * Opens the notice tagged on the banner and hides the banner right away.
	 */
	private void gotogonggaoinfo(View v){
		GongGao gg = (GongGao) v.getTag();
		Intent intent=new Intent(this, GongGaoInfoActivity.class);
		intent.putExtra("id", gg.getid());
		intent.putExtra("groupid", gg.getworkgroup_id());
		startActivity(intent);
		set_gg_lay(gg, false);
	}

	/**
	 * With true, shows the notice, tags the view with it for the click handler, and remembers it
	 * in showgg. With false, it only hides the banner. gg may be null only when b is false.
	 */
	private void set_gg_lay(GongGao gg,boolean b){
		if(b){
			gonggaolay.setVisibility(View.VISIBLE);
			gg_title.setText("【公告】"+gg.gettitle());
			gg_content.setText(gg.getcontent());
			gonggaolay.setOnClickListener(ggOnClickLiserner);
			gonggaolay.setTag(gg);
			showgg=gg;
		}else{
			gonggaolay.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener ggOnClickLiserner=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotogonggaoinfo(v);
		}
	};

	/**
	 * Request 267 trades the saved username and password for a new IM token. If either is missing,
	 * nothing is sent and the chat stays disconnected.
	 */
	private void reGetRongToken(){
		String username = PrefsUtil.getString2(mContext, "username");
		String password = PrefsUtil.getString2(mContext, "password");
		if(!isNull(username)&&!isNull(password)){
			String loadurl=addSysWebService("system_service.php?action=get_rc_token");
			HashMap<String,String> params =new HashMap<>();
			params.put("username", username);
			params.put("password", password);
			NetRequest request=new NetRequest(267, loadurl, params) {

				@Override
				public Object parse(JSONObject obj) throws WrappedException {
					MResult<RongToken> result=new MResult<RongToken>(obj) {

						@Override
						public RongToken parse(JSONObject obj) throws WrappedException {
							return new RongToken(obj);
						}
					};
					return result;
				}
			};
			getDataFromServer(request);
		}



	}

	/**
	 * Request 288 asks for the total object size of the work group. Its reply refreshes the cached
	 * size and timestamp.
	 */
	private void getGroupFileSize(String group_id){

		String loadurl=addSysWebService("system_service.php?action=get_all_objects_size");
		HashMap<String,String> params =new HashMap<>();
		params.put("workgroup_id", group_id);
		params.put("token", getToken());
		NetRequest request=new NetRequest(288, loadurl, params) {

			@Override
			public Object parse(JSONObject obj) throws WrappedException {
				MResult<GroupFilesSize> result=new MResult<GroupFilesSize>(obj) {

					@Override
					public GroupFilesSize parse(JSONObject obj) throws WrappedException {
						return new GroupFilesSize(obj);
					}
				};
				return result;
			}
		};
		getDataFromServer(request);


	}

	/**
	 * 检查文件是否存在
	 */
	private void fileIsHas(String id){
		// Request 495 searches the disk service for the file id under the current user. The reply
		// is handled as raw text in callBackForServerData.
		String loadurl="https://pan.sampleapp.example/app/disk/search";
		HashMap<String,String> params =new HashMap<>();
		params.put("user_id", getUser_2().getId());
		params.put("id", id);
		NetRequest request=new NetRequest(495, loadurl, params) {

			@Override
			public Object parse(JSONObject obj) throws WrappedException {
				return new BaseResult(obj);
			}
		};
		getDataFromServer(request);


	}

	/**
	 * The popup is created once and reused. Type 1 offers all five actions. Type 2 hides the first
	 * two and leaves their previous action types unchanged.
	 */
	private void showSpanPopupMenu(String txt,int type){
		if(mSpanPopupMenu==null)
			mSpanPopupMenu = new SpanablePopupMenu(this);
		if(type==1){//手机号或盯盯号
			mSpanPopupMenu.setSpantext(txt);
			mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
			mSpanPopupMenu.setbt1visable(View.VISIBLE);
			mSpanPopupMenu.setbt2visable(View.VISIBLE);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}else if(type==2){//座机号
			mSpanPopupMenu.setSpantext(txt);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			mSpanPopupMenu.setbt1visable(View.GONE);
			mSpanPopupMenu.setbt2visable(View.GONE);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}
		mSpanPopupMenu.show();

	}

	private void handlerSpanable(String str){
		if(str.matches("[1-9][0-9]{4,}")){//手机号或盯盯号
			showSpanPopupMenu(str, 1);
		}else if(str.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")){//座机号
			showSpanPopupMenu(str, 2);
		}else if(str!=null&&str.startsWith("http")&&isAppHost(str)){//本应用网址
			Intent intent = new Intent(mappContext,CommonWebActivity.class);
			intent.putExtra("weburl", str);
			startActivity(intent);
		}else {
			//其他网址，打开一个浏览器
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(!str.startsWith("http:")&&!str.startsWith("https:")){//如果没有协议头，自动添加http
				intent.setData(Uri.parse("http://" + str));
			}else{
				intent.setData(Uri.parse(str));
			}

			startActivity(intent);
		}

	}

	/**
	 * Matches the app's domain or any subdomain, compared case-insensitively. A host that only
	 * ends with the domain text without a preceding dot does not match.
	 */
	private boolean isAppHost(String url){
		String host = Uri.parse(url).getHost();
		if(host==null)
			return false;
		host = host.toLowerCase(Locale.US);
		return host.equals("sampleapp.example")||host.endsWith(".sampleapp.example");
	}

	private AlertDialog dlg;

	private void recall_dialog() {

		// dlg is shared with success_dialog, so opening one dialog replaces the reference to the
		// other.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true); // 点击消失
		dlg.show();

		Window window_1 = dlg.getWindow();
		window_1.setWindowAnimations(R.style.dialog_style);
		window_1.setContentView(R.layout.dialog_ok);

		TextView message = (TextView) window_1.findViewById(R.id.msg);
		message.setText("超过2分钟的消息不能被撤回");


		TextView ok = (TextView) window_1.findViewById(R.id.ok);
		ok.setText("确定");

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

			}
		});

	}

	protected void success_dialog(String txt){
		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();

		Window window_1 = dlg.getWindow();
		window_1.setWindowAnimations(R.style.dialog_style);
		window_1.setContentView(R.layout.dialog_add_success);
		TextView message = (TextView) window_1.findViewById(R.id.title);
		message.setText(txt);

		// After 1500 ms the runnable dismisses whatever dialog dlg refers to at that moment.
		handler.postDelayed(runnable,1500);
	}

	private Handler handler = new Handler();
	private Runnable runnable = new Runnable(){
		@Override
		public void run() {
			if(dlg!=null)
				dlg.dismiss();
		}

	};
}
