package org.lanvavo.dingoa.rongIM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.FileManagerHelper;

import io.rong.common.RLog;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AlterDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.CrashHandler;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.AlarmActivity;
import org.lanvavo.dingoa.activity.AlarmLockActivity;
import org.lanvavo.dingoa.activity.HomePageActivity;
import com.brirobex.map.activity.LocationActivity;
import org.lanvavo.dingoa.activity.LoginQRActivity;
import org.lanvavo.dingoa.activity.QianDaomMapActivity;
import org.lanvavo.dingoa.activity.SystemNoticeActivity;
import org.lanvavo.dingoa.activity.TeamNoticeActivity;
import org.lanvavo.dingoa.crm.CRMActivity;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.QiandaoLastDBClient;
import org.lanvavo.dingoa.db.WorkNoticeDBClient;
import org.lanvavo.dingoa.entity.GongGao;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.rongIM.activity.ContextMenuActivity;
import org.lanvavo.dingoa.rongIM.activity.PicturePagerMyActivity;
import org.lanvavo.dingoa.rongIM.model.DingExtensionModule;
import org.lanvavo.dingoa.rongIM.utils.ArriveMessageUtils;
import org.lanvavo.dingoa.rongIM.widget.provider.ArriveMessageContentEx;
import org.lanvavo.dingoa.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.GreetingCardMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.OKRMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.SignRemindMessageContent;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;

import xtom.frame.util.DeviceUtil;
import xtom.frame.util.PrefsUtil;

/**
 * 融云SDK事件监听处理。
 * 把事件统一处理。
 */
public final class RongCloudEvent implements
        RongIM.ConversationBehaviorListener,
        RongIM.ConversationListBehaviorListener,
        RongIM.IGroupMembersProvider,
        RongIM.LocationProvider,
        RongIM.OnSendMessageListener,
        RongIMClient.ConnectionStatusListener,
        RongIMClient.OnReceiveMessageListener,
        Handler.Callback {


    private Context mContext;
    private static RongCloudEvent mRongCloudInstance;
    private LocationCallback mLastLocationCallback;
    private final static String TAG = RongCloudEvent.class.getSimpleName();
    private Handler mHandler;

    /**
     * These notification ids are package-visible statics with the values 341 and 342.
     */
    static int notifyID = 341;
    static int foregroundNotifyID = 342;

    private Dialog dlg;
    private UIConversation sel_conversation;

    /**
     * The constructor registers all SDK listeners as it runs, so building a second instance would
     * take over the callbacks. Only init creates one.
     */
    private RongCloudEvent(Context context) {
        mContext = context;
        initDefaultListener();
        // The Handler binds to the looper of the thread that calls init. handleMessage returns
        // false for every message.
        mHandler = new Handler(this);
        setOtherListener();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    public static void init(Context context) {

        // This is a double-checked lazy singleton. Only the first context passed in is kept, and
        // later init calls with another context change nothing. getInstance returns null until
        // init has run.
        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }


    /**
     * 初始化监听器。
     */
    private void initDefaultListener() {
        RongIM.setConversationBehaviorListener(this);//设置会话界面操作的监听器。
        RongIM.setLocationProvider(this);//设置地理位置提供者
        RongIM.setConversationListBehaviorListener(this);//设置会话列表界面操作的监听器。
        RongIM.getInstance().setSendMessageListener(this);//设置发送消息的监听器。
        RongIM.getInstance().setGroupMembersProvider(this);
    }

    /**
     * 设置事件监听器。
     */
    public void setOtherListener() {
        RongIM.setOnReceiveMessageListener(this);//设置接收消息的监听器。监听接收到的所有消息。
        RongIM.setConnectionStatusListener(this);//设置连接状态变化的监听器.
        //替换为自定义插件
        IExtensionModule defaultModule = null;
        // The extension module is replaced only when the SDK reports a DefaultExtensionModule.
        // With a null list, or no default module, DingExtensionModule is never registered.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                // The default module is unregistered before the custom one is registered, so the
                // two never sit in the list together.
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new DingExtensionModule());
            }
        }
    }



    /**
     * 获得当前的App Icon bitmap 对象。
     *
     * @return Icon bitmap.
     */
    private Bitmap getAppIcon() {
        Drawable drawable = RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        // The cast assumes the launcher icon loads as a BitmapDrawable. Any other drawable type
        // throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Returns true only for a category "9" extra that also carries is_hidden_notify "1".
     * onReceived then returns before any notification, while the sign-in row has already been
     * stored.
     */
    private boolean parseLastQiandaoMessage(InformationNotificationMessage imsg,String conversation_id){
        boolean msg_added = false;
        try {
            String extra = imsg.getExtra();
            JSONObject mns = new JSONObject(extra);
            if (mns.has("category")) {
                String category = mns.getString("category");
                if (category.equals("9")) {//最新签到消息
                    String uid = mns.getString("uid");
                    if(uid==null)uid = "";
                    // The conversation id must be a decimal integer because it is parsed with
                    // Integer.parseInt. The broadcast goes out only when the insert reports a
                    // change.
                    boolean inserted = QiandaoLastDBClient.get(mContext, getUser().getId()).insert(Integer.parseInt(conversation_id), imsg.getMessage(), uid);
                    if (inserted) {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                        Intent intent = new Intent("org.lanvavo.dingoa.qd.change");
                        intent.putExtra("uid", uid);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    if(mns.has("is_hidden_notify")){
                        String is_hidden_notify = mns.getString("is_hidden_notify");
                        if(is_hidden_notify.equals("1"))
                            msg_added = true;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  msg_added;
    }
    /**
     * 接收实时或者离线消息。
     */
    @Override
    public boolean onReceived( Message message, int left) {
        // The Log.w uses the tag "Push" instead of TAG.
        Log.w("Push","extra ="+message.getExtra());
        boolean msg_showname = true;
        Conversation.ConversationType msg_type = message.getConversationType();
        MessageContent imeg = message.getContent();

        // Foreground state is sampled once, at the start of the message. Both the vote alarm and
        // the open-conversation check below use that same value.
        boolean isapp_on_foreground = false;
        if(BaseUtil.isAppOnForeground(mContext)){
            isapp_on_foreground = true;
        }

        String msg_username = "";
        // This is the fallback sender info. Most branches below overwrite it with the same getter
        // on the concrete type.
        UserInfo mucontent = imeg.getUserInfo();

        if (imeg instanceof TextMessage) {//文本消息
            TextMessage textMessage = ((TextMessage) imeg);
            Log.d(TAG, "onReceived-TextMessage:" + textMessage.getContent());

            //群消息@我
            if(msg_type == Conversation.ConversationType.GROUP){
                User user = getApplicationContext().getUser_2();
                if(user!=null) {
                    String my_id = user.getId();
                    String my_nickname = user.getNickname();

                    String tmsg = ((TextMessage) imeg).getContent();
                    // An @mention is detected by a plain substring match on "@" followed by the
                    // current user's nickname.
                    if (tmsg.contains("@"+my_nickname)) {
                        String gid = message.getTargetId();
                        if (gid != null) {
                            // The flag key is "atgroup_<groupId>_<myId>". For group 88 and user 5
                            // it is "atgroup_88_5". It is only ever set to true here.
                            String ats_atme_key = "atgroup_" + gid + "_" + my_id;
                            PrefsUtil.putBoolean2(mContext, ats_atme_key, true);
                        }
                    }
                }
            }

            // Messages of type SYSTEM are routed by sender id: "task_message", "system_notice",
            // "workmate_notice" and "pc_sync".
            if(msg_type == Conversation.ConversationType.SYSTEM){//系统消息
                String target_id = message.getSenderUserId();
                if("task_message".equals(target_id)){
                    //---->任务消息
                    JSONObject mns = null;
                    if(imeg instanceof TextMessage) {
                        String extra = textMessage.getExtra();
                        try{
                            mns = new JSONObject(extra);
                        }catch(Exception e){
                            mns = null;
                        }
                    }
                    if(mns!=null) {
                        String category = BaseUtil.jsonget_str(mns, "category");
                        int is_new = BaseUtil.jsonget_int(mns, "is_new");

                        // An is_new value other than 1, which includes a missing key, always
                        // refreshes the work item. New items refresh only for category "6" or "7".
                        if(is_new!=1) {
                            String work_id = BaseUtil.jsonget_str(mns, "workid");
                            sendMsgRefresh(work_id);
                        }else {//新任务消息刷新审批 汇报
                            if("6".equals(category)){
                                String work_id2 = BaseUtil.jsonget_str(mns,"workid");
                                sendMsgRefresh(work_id2);
                            }else if("7".equals(category)){
                                //汇报类型的消息
                                String work_id2 = BaseUtil.jsonget_str(mns,"workid");
                                sendMsgRefresh(work_id2);
                            }
                        }
                        String vote_status = BaseUtil.jsonget_str(mns,"vote_status");
                        // While the app is in the foreground, a category "12" task whose
                        // vote_status is "8" or "9" opens AlarmActivity instead of a notification.
                        if( (isapp_on_foreground) && "12".equals(category) && (("8".equals(vote_status)) || ("9".equals(vote_status)) )){//在前台不显示通知 只打开响铃窗
                            //启动响铃
                            Intent alarm = new Intent(mContext, AlarmActivity.class);
                            alarm.putExtra("workinfo_id",BaseUtil.jsonget_str(mns,"workid"));
                            alarm.putExtra("workinfo_content",BaseUtil.jsonget_str(mns,"vote_title"));
                            alarm.putExtra("notice_type","12");
                            alarm.putExtra("vote_status",vote_status);
                            alarm.putExtra("post_nickname","");
                            alarm.putExtra("post_uid","");
                            alarm.putExtra("isonforeground",true);
                            alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(alarm);
                            // Returning here skips the disable, mute and notification checks
                            // below.
                            return true;//不显示在通知栏了
                        }
                        // A new report (category "7") or a new approval (category "6") also sends
                        // a restore broadcast carrying the work id.
                        if ("7".equals(category) && (is_new == 1)) {
                            Intent intent = new Intent();
                            intent.setAction("org.lanvavo.dingoa.report.restore.work");
                            intent.putExtra("work_id",BaseUtil.jsonget_str(mns,"workid"));
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        } else if ("6".equals(category) && (is_new == 1)) {
                            Intent intent = new Intent();
                            intent.setAction("org.lanvavo.dingoa.approve.restore.work");
                            intent.putExtra("work_id",BaseUtil.jsonget_str(mns,"workid"));
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                    //<----任务消息
                }else if("system_notice".equals(target_id)){//---->系统通知
                    JSONObject mns = null;
                    if(imeg instanceof TextMessage) {
                        String extra = textMessage.getExtra();
                        try{
                            mns = new JSONObject(extra);
                        }catch(Exception e){
                            mns = null;
                        }
                    }
                    if(mns!=null){
                        String callback_action = BaseUtil.jsonget_str(mns,"callback_action");
                        if(callback_action!=null && !callback_action.isEmpty()){
                            // The system notice is fetched only when callback_action is non-empty.
                            getApplicationContext().getSystemNotice(callback_action);
                        }
                    }
                    //<----系统通知
                }else if("workmate_notice".equals(target_id)){//---->同事通知
                    //---->消息中包含最后系统消息卡

                    TextMessage textMessage2 = (TextMessage)imeg;
                    String extra = textMessage2.getExtra();
                    try{
                        JSONObject msn = new JSONObject(extra);
                        String last_user_header = BaseUtil.jsonget_str(msn,"user_avatar");
                        String last_user_nickname =BaseUtil.jsonget_str(msn,"user_nickname");
                        String category =BaseUtil.jsonget_str(msn,"category");
                        String category_type =BaseUtil.jsonget_str(msn,"workmate_notice_type");
                        // The unread counter "newfriend_unread_<uid>" is read here, changed below,
                        // and written back once at the end of this block.
                        int last_unread = PrefsUtil.getInt2(mContext, "newfriend_unread_" + getUser().getId());
                        if(category!=null && category.equals("10")) {
                            // Category "10" with workmate_notice_type "4" refreshes the group
                            // list. It adds nothing to the unread count.
                            if("4".equals(category_type)){
                                //签到新群自动成功的消息要刷新群
                                getApplicationContext().getNewGroupNotice("");
                            }else {
                                String workid = BaseUtil.jsonget_str(msn, "workid");
                                if(workid!=null && !workid.isEmpty()){
                                    QiandaoLastDBClient qdlast = QiandaoLastDBClient.get(mContext, getUser().getId());
                                    // Each workid is counted once. A repeated notice for a workid
                                    // already stored leaves the count unchanged.
                                    if(!qdlast.has_notice(workid)){
                                        qdlast.insert_notice(workid);
                                        last_unread++;
                                    }
                                }

                            }
                        }else{
                            String notice_num = BaseUtil.jsonget_str(msn,"notice_num");
                            String info_dname = BaseUtil.jsonget_str(msn,"device_sn");
                            int last_contact_number = PrefsUtil.getInt2(mContext,"last_friend_contact_number_"+getUser().getId());

                            if(notice_num!=null && !notice_num.isEmpty()){
                                // notice_num must be a decimal integer. It is added both to the
                                // general unread count and to "last_friend_contact_number_<uid>".
                                // For example, 2 pending plus notice_num 3 stores 5.
                                int notice_t = Integer.parseInt(notice_num);
                                String current_dv_name = DeviceUtil.getDeviceSn(mContext);
                                // Sync messages whose device_sn differs from this device's serial
                                // return before any counter or preference is written.
                                if(!info_dname.equals(current_dv_name)){
                                    //非本设备的同步消息不提示通讯录更新
                                    return true;
                                }
                                last_unread += notice_t;

                                last_contact_number += notice_t;
                                PrefsUtil.putInt2(mContext,"last_friend_contact_number_"+getUser().getId(),last_contact_number);//累加通讯录未读数
                            }
                        }

                        PrefsUtil.putInt2(mContext,"newfriend_unread_"+getUser().getId(), last_unread);//累加通讯录及其他未读
                        // The group flag is set to 1, not accumulated, on every workmate notice
                        // that gets this far.
                        PrefsUtil.putInt2(mContext,"newgroup_msg_unread_"+getUser().getId(), 1);
                        PrefsUtil.putString2(mContext,"last_friend_avatar_"+getUser().getId(),last_user_header);
                        PrefsUtil.putString2(mContext, "last_friend_nickname_" + getUser().getId(), last_user_nickname);
                        PrefsUtil.putString2(mContext, "last_friend_type_" + getUser().getId(), category);
                        PrefsUtil.putString2(mContext, "last_friend_category_type_" + getUser().getId(), category_type);

                        Intent intent = new Intent("org.lanvavo.dingoa.newfriend.freshunread");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                    }catch(Exception e){
                    }

                    //<---- 消息中包含最后系统消息卡
                }else if("pc_sync".equals(target_id)){
                    // PC sync messages are consumed without any notification.
                    return true;//不显示在通知栏
                }
                // Every SYSTEM text message is notified without a sender name.
                msg_showname = false;//系统消息不显示个人名
            }else {
                mucontent = textMessage.getUserInfo();
            }
        } else if (imeg instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = ((ImageMessage) imeg);
            Log.d(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
            mucontent = imageMessage.getUserInfo();
        } else if (imeg instanceof LocationMessage) {
            LocationMessage locationMessage = ((LocationMessage) imeg);
            mucontent = locationMessage.getUserInfo();
        } else if (imeg instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = ((VoiceMessage) imeg);
            Log.d(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
            mucontent = voiceMessage.getUserInfo();
        } else if (imeg instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = ((RichContentMessage) imeg);

            Log.d(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
            mucontent = richContentMessage.getUserInfo();
        } else if(imeg instanceof SightMessage){
            SightMessage  sightMessageContent = (SightMessage)imeg;


            Log.d(TAG, "onReceived-sightMessage:");
            mucontent = sightMessageContent.getUserInfo();
        }else if (imeg instanceof ExMessageContent) {//自定义扩展
            ExMessageContent viewMessage = ((ExMessageContent) imeg);

            mucontent = viewMessage.getUserInfo();
        } else if (imeg instanceof ShareMessageContent) {//自定义扩展
            ShareMessageContent viewMessage = ((ShareMessageContent) imeg);

            mucontent = viewMessage.getUserInfo();
        }
        else if (imeg instanceof OKRMessageContent) {//自定义扩展--okr
            OKRMessageContent viewMessage = ((OKRMessageContent) imeg);

            mucontent = viewMessage.getUserInfo();
          }
        else if (imeg instanceof OKRNewMessageContent) {//自定义扩展--okr
            OKRNewMessageContent viewMessage = ((OKRNewMessageContent) imeg);

            mucontent = viewMessage.getUserInfo();
        }else if (imeg instanceof SignRemindMessageContent) {//自定义扩展--签到提醒
            SignRemindMessageContent viewMessage = ((SignRemindMessageContent) imeg);

            mucontent = viewMessage.getUserInfo();
        }else if(imeg instanceof  GreetingCardMessageContent){//自定义扩展--贺卡
            GreetingCardMessageContent viewMessage =  ((GreetingCardMessageContent) imeg);
            mucontent  = viewMessage.getUserInfo();
        }else if(imeg instanceof ArriveMessageContentEx){//自定义扩展--签到
            ArriveMessageContentEx viewMessage =  ((ArriveMessageContentEx) imeg);
            mucontent = viewMessage.getUserInfo();
        }else if(imeg instanceof FileMessage){
            FileMessage fileMessage = (FileMessage) imeg;
            mucontent = fileMessage.getUserInfo();
        } else if (imeg instanceof InformationNotificationMessage) {//小灰条提示
            InformationNotificationMessage informationMessage = ((InformationNotificationMessage) imeg);
            Log.e(TAG, "onReceived-informationNotificationMessage:" + informationMessage.getMessage());
            //存储最后一条签到信息
            mucontent = informationMessage.getUserInfo();
            if(msg_type == Conversation.ConversationType.GROUP){
                // A group information notice that parseLastQiandaoMessage marks as hidden ends
                // processing here.
                if(parseLastQiandaoMessage(informationMessage,message.getTargetId()))
                    return true;
            }

        } else if (imeg instanceof DiscussionNotificationMessage)  {
            DiscussionNotificationMessage discussionMessage = (DiscussionNotificationMessage) imeg;
            Log.d(TAG, "onReceived-discussionNotificationMessage:getExtra;" +  discussionMessage.getOperator());

            // The discussion is fetched asynchronously, so a new name reaches the cache after this
            // notification.
            setDiscussionName(message.getTargetId());
            msg_showname = false;
        } else if(imeg instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage) imeg;
            msg_showname = false;
        } else if(imeg instanceof CommandNotificationMessage) {
            CommandNotificationMessage commandNotificationMessage = (CommandNotificationMessage) imeg;
            String cmdname = commandNotificationMessage.getName();
            String cmddata = commandNotificationMessage.getData();
            Log.d(TAG, "onReceived-CommandNotificationMessage cmdname ="+cmdname +"||data==>"+cmddata);
            // Command messages are handled as commands and are never notified.
            processcmd(message,cmdname,cmddata);
            return true;//命令消息不显示
        } else {
            msg_showname = false;//默认没有个人信息 则不显示个人名
            Log.d(TAG, "onReceived-\u5176\u4ed6\u6d88\u606f\uff0c\u81ea\u5df1\u6765\u5224\u65ad\u5904\u7406");
        }

        //extra里面的附加信息 也要保存
        if(msg_type == Conversation.ConversationType.GROUP && (imeg instanceof ExMessageContent)) {
            ExMessageContent imsg = (ExMessageContent)imeg;
            String extra = imsg.getExtra();
            JSONObject mns = null;
            try {
                mns = new JSONObject(extra);
            } catch (Exception e) {
                mns = null;
            }
            if(mns!=null){
                String msg_category = BaseUtil.jsonget_str(mns,"category");
                if("1".equals(msg_category)) {//获取最新公告消息
                    int notice_id = BaseUtil.jsonget_int(mns, "notice_id");
                    String created_uid = BaseUtil.jsonget_str(mns, "create_uid");
                    String workgroup_id = BaseUtil.jsonget_str(mns, "workgroup_id");
                    String create_nickname = BaseUtil.jsonget_str(mns, "title");
                    String create_content = BaseUtil.jsonget_str(mns, "content");
                    String create_nickname2 = BaseUtil.jsonget_str(mns, "create_nickname");
                    String create_time = BaseUtil.jsonget_str(mns, "create_time");

                    //保存最后一条公告
                    GongGao gg = new GongGao(notice_id,workgroup_id,created_uid,create_nickname,create_content,create_nickname2,create_time,"0","1",0L);
                    String uid = getUser().getId();
                    GongGaoDBClient.get(mContext, getUser().getId()).insert(gg,uid);
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                    Intent intent = new Intent("org.lanvavo.dingoa.gg.change");
                    intent.putExtra("gginfo",gg);
                    localBroadcastManager.sendBroadcast(intent);
                    getNewGgdata();

                }
            }

        }

        //关闭了消息提醒则不通知
        if(PrefsUtil.getBoolean2(mContext, "disable_msg_remind")){
            // The global "disable_msg_remind" preference mutes all notifications. Everything
            // processed above has already happened.
            return true;
        }

        long cur_time = System.currentTimeMillis();
        long rc_connect_time = PrefsUtil.getLong2(mContext,"rong_connect_time");
        // Messages that arrive less than 1000 ms after the time stored under "rong_connect_time"
        // raise no notification, so the backlog delivered right after connecting stays silent. The
        // message has already been processed above. For example, connecting at t and receiving at
        // t+400 ms stays silent; receiving at t+1200 ms notifies.
        if(cur_time - rc_connect_time<1000)//连接1秒内不通知
        {
            return true;
        }
        //如果消息的会话id（对方id或群id）在禁用列表里，则不显示通知
        DingdingApplication app = getApplicationContext();
        if(app!=null) {
            String to_id = null;
            String[] disable_ids = null;
            // Private chats are matched by sender id against the disabled users. Groups are
            // matched by target id against the disabled groups. Other conversation types are never
            // muted here.
            if (msg_type == Conversation.ConversationType.PRIVATE) {//私聊
                to_id = message.getSenderUserId();
                disable_ids = ((DingdingApplication) app).getHxDisabledIds();
            } else if (msg_type == Conversation.ConversationType.GROUP) {
                to_id = message.getTargetId();
                disable_ids = ((DingdingApplication) app).getHxDisabledGroups();
            }
            boolean disable_current = false;
            if (disable_ids != null && disable_ids.length > 0) {
                for (String s : disable_ids) {
                    if (s.equals(to_id)) {
                        disable_current = true;
                        break;
                    }
                }
            }
            if (disable_current) {//在屏蔽id列表(可能是群id)内
                return true;
            }
        }

        //坐席客户消息不提示
        //如果当前已经在对应的聊天界面了 也不提示
        if(msg_type == Conversation.ConversationType.CUSTOMER_SERVICE && (imeg instanceof InformationNotificationMessage)) {
            return true;
        }else if(isapp_on_foreground && isInConversationPager(message.getTargetId(), message.getConversationType())){
            return true;
        }

        // Content types with no registered template produce no broadcast at all.
        IContainerItemProvider.MessageProvider template = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
        if (template != null) {
            // The context-free summary is tried first. The context-aware one is used only when it
            // returns null.
            Spannable messagetex = template.getContentSummary(message.getContent());//有内容可直接获取内容
            if (messagetex == null) {
                messagetex = template.getContentSummary(mContext, imeg);
            }

            if(msg_showname) {
                String username = "";
                // The sender name comes from the message's own user info first, then from the SDK
                // user cache, and finally falls back to the message info even when that name is
                // empty.
                if(mucontent!=null && mucontent.getName()!=null && !mucontent.getName().isEmpty()){
                    username = mucontent.getName();
                }else {
                    UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                    if(userinfo == null && mucontent != null) {//原来的都不去掉
                        userinfo = mucontent;
                    }
                    if(userinfo!=null){
                        username = userinfo.getName();
                    }

                }

                msg_username = username;
            }
            String target_name = "";
            // The title is the group name for group chats and the sender name otherwise. It stays
            // empty when names are hidden.
            if(msg_showname) {
                if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                    Group group = null;
                    String groupname = "";
                    group = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
                    if(group!=null){
                        groupname = group.getName();
                    }
                    target_name = groupname;
                } else {
                    target_name = msg_username;
                }
            }
            PushNotificationMessage rmessage = new PushNotificationMessage();
            if(message.getConversationType() == Conversation.ConversationType.GROUP){//群里面加上名称：
                if (imeg instanceof InformationNotificationMessage) {
                    // Group information notices show the summary alone, with no sender prefix.
                    rmessage.setPushContent(messagetex.toString());
                }else {
                    boolean msg_replace = false;
                    if (imeg instanceof ExMessageContent) {
                        try {
                            String extra = ((ExMessageContent) imeg).getExtra();
                            JSONObject mns = new JSONObject(extra);
                            String msg_category = BaseUtil.jsonget_str(mns, "category");
                            // Category "11" extensions read "<name>创建了[OKR]". A parse failure
                            // falls back to "<name>:<summary>".
                            if ("11".equals(msg_category)) {
                                msg_replace = true;
                                rmessage.setPushContent(msg_username + "创建了[OKR]");
                            }
                        } catch (Exception e) {
                        }
                    } else if (imeg instanceof ShareMessageContent) {
                        rmessage.setPushContent(msg_username + ":[链接]" + messagetex.toString());
                        msg_replace = true;
                    } else if (imeg instanceof OKRMessageContent) {
                        String extra = ((OKRMessageContent) imeg).getExtra();
                        rmessage.setPushContent(msg_username + "结束了[OKR]");
                        msg_replace = true;
                    } else if (imeg instanceof OKRNewMessageContent) {
                        String extra = ((OKRNewMessageContent) imeg).getExtra();
                        rmessage.setPushContent(msg_username + "创建了[OKR]");
                        msg_replace = true;
                    }
                    if (!msg_replace) {
                        rmessage.setPushContent(msg_username + ":" + messagetex.toString());
                    }
                }
            }else{
                if (imeg instanceof ShareMessageContent) {
                    rmessage.setPushContent("[链接]" + messagetex.toString());
                } else if (imeg instanceof ArriveMessageContentEx) {
                    ArriveMessageContentEx arriveMessageContentEx = (ArriveMessageContentEx) imeg;
                    ArriveMessageUtils amutil = new ArriveMessageUtils(arriveMessageContentEx.getExtra());
                    rmessage.setPushContent(messagetex.toString() + amutil.getArrive_message());
                } else if(messagetex!=null) {
                    rmessage.setPushContent(messagetex.toString());
                }
            }
            rmessage.setConversationType(RongPushClient.ConversationType.setValue(message.getConversationType().getValue()));
            rmessage.setTargetId(message.getTargetId());
            rmessage.setTargetUserName(target_name);
            // The sender id is set to the conversation target id, not to the sender user id.
            rmessage.setSenderId(message.getTargetId());
            rmessage.setSenderName(msg_username);
            rmessage.setObjectName(message.getObjectName());
            // The push flag "false" is set on every message this method builds.
            rmessage.setPushFlag("false");

            String extra = null;
            if(imeg instanceof TextMessage) {
                TextMessage tmsg = (TextMessage)imeg;
                extra = tmsg.getExtra();
            }else if(imeg instanceof InformationNotificationMessage){
                InformationNotificationMessage tmsg = (InformationNotificationMessage)imeg;
                extra = tmsg.getExtra();
            }else if ((imeg instanceof ExMessageContent)) {//自定义扩展
                ExMessageContent viewMessage = (ExMessageContent) imeg;
                extra = viewMessage.getExtra();
            }else if (imeg instanceof OKRMessageContent) {//自定义扩展--okr
                OKRMessageContent viewMessage = (OKRMessageContent) imeg;
                extra = viewMessage.getExtra();
            }else if (imeg instanceof OKRNewMessageContent) {//自定义扩展--okr
                OKRNewMessageContent viewMessage = (OKRNewMessageContent) imeg;
                extra = viewMessage.getExtra();
            }else if(imeg instanceof FileMessage){
                FileMessage fmsg = (FileMessage) imeg;
                extra = fmsg.getExtra();
            }else if (imeg instanceof ShareMessageContent) {//自定义扩展
                ShareMessageContent fmsg = (ShareMessageContent) imeg;
                // Share messages carry their extra in the ddsendinfo field, not in getExtra.
                extra = fmsg.getDdsendinfo();
            }else if( (imeg instanceof SignRemindMessageContent )){
                SignRemindMessageContent sr_msg = (SignRemindMessageContent) imeg;
                extra = sr_msg.getExtra();
            }else if( (imeg instanceof GreetingCardMessageContent )){
                GreetingCardMessageContent sr_msg = (GreetingCardMessageContent) imeg;
                extra = sr_msg.getExtra();
            }else if(imeg instanceof  ArriveMessageContentEx){//自定义扩展--签到
                ArriveMessageContentEx viewMessage =  ((ArriveMessageContentEx) imeg);
                extra = viewMessage.getExtra();
            }
            if (extra != null) {
                rmessage.setPushData(extra);

                if(!TextUtils.isEmpty(extra)){
                    JSONObject mns = null;
                    try {
                        mns = new JSONObject(extra);
                    } catch (Exception e) {
                        mns = null;
                    }
                    if(mns!=null) {
                        // A non-empty "notify_content" in the extra overrides every push text
                        // chosen above.
                        String ex_content = BaseUtil.jsonget_str(mns,"notify_content");
                        if(!TextUtils.isEmpty(ex_content)){
                            rmessage.setPushContent(ex_content);
                        }
                    }
                }
            }



            Intent broaden = new Intent("org.lanvavo.dingoa.rong.push");
            broaden.putExtra("pushmsg", rmessage);
            broaden.setPackage(mContext.getPackageName());

            // This is a system broadcast, not a LocalBroadcastManager one, but it is limited to
            // this app's own package, so receivers outside the local manager can still get it.
            mContext.sendBroadcast(broaden);
        }
        // Returning true tells the SDK the message was handled, so it shows no notification of its
        // own. The only notification path is the "org.lanvavo.dingoa.rong.push" broadcast sent
        // just above.
        return true;//阻断消息提示 不交给SDK做处理
    }

    private void setDiscussionName(String targetId) {
        //Step 1:先获得讨论组的信息。
        RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {

                //Step 2:刷新缓存中讨论组的对象。
                RongIM.getInstance().refreshDiscussionCache(discussion);
                Log.i(TAG, "------discussion.getName---" + discussion.getName());
            }
            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }


    /**
     * 消息发送的监听器的回调方法
     * @param message 消息实体
     */
    @Override
    public Message onSend(io.rong.imlib.model.Message message){
        //更新最近聊天
        if(message.getConversationType()== Conversation.ConversationType.PRIVATE) {
            String to_id = message.getTargetId();
            getApplicationContext().save_work_chang_db(to_id);
            getApplicationContext().save_recent_db(to_id);
        }
        if(message.getConversationType()== Conversation.ConversationType.GROUP) {
            String group_id = message.getTargetId();
            getApplicationContext().save_recent_db_group(group_id);
        }
        if(message.getConversationType() == Conversation.ConversationType.GROUP) {
            MessageContent msgContent = message.getContent();
            if (msgContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) msgContent;
                // Group messages carry the current group's id, name and avatar in the extra. Keys
                // already present are kept.
                textMessage.setExtra(addGroupInfo(textMessage.getExtra()));
            } else if (msgContent instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) msgContent;
                imageMessage.setExtra(addGroupInfo(imageMessage.getExtra()));
            } else if (msgContent instanceof VoiceMessage) {
                VoiceMessage voiceMessage = (VoiceMessage) msgContent;
                voiceMessage.setExtra(addGroupInfo(voiceMessage.getExtra()));
            } else if(msgContent instanceof LocationMessage){
                LocationMessage locationMessage = (LocationMessage) msgContent;
                locationMessage.setExtra(addGroupInfo(locationMessage.getExtra()));
            }  else if (msgContent instanceof ExMessageContent) {
                ExMessageContent viewMessage = (ExMessageContent) msgContent;
                viewMessage.setExtra(addGroupInfo(viewMessage.getExtra()));
            }else if (msgContent instanceof OKRMessageContent) {
                OKRMessageContent okrTextMessage = (OKRMessageContent) msgContent;
                okrTextMessage.setExtra(addGroupInfo(okrTextMessage.getExtra()));
            }  else if (msgContent instanceof OKRNewMessageContent) {
                OKRNewMessageContent okrTextMessage = (OKRNewMessageContent) msgContent;
                okrTextMessage.setExtra(addGroupInfo(okrTextMessage.getExtra()));
            }else if(msgContent instanceof FileMessage){
                FileMessage fileMessage = (FileMessage) msgContent;
                fileMessage.setExtra(addGroupInfo(fileMessage.getExtra()));
            } else if (msgContent instanceof ShareMessageContent) {//自定义扩展
                ShareMessageContent fmsg = (ShareMessageContent) msgContent;
                fmsg.setDdsendinfo(addGroupInfo(fmsg.getDdsendinfo()));//在里面加入群信息
            }
        }
        // The same message instance is returned after its extra has been modified in place.
        return message;//在这里可以修改message的属性
    }
    /**
     * 消息发送后的监听器的回调方法
     * @param message 消息的实体
     * @param errorCode 发送消息失败的状态码
     */
    @Override
    public boolean onSent(final Message message,RongIM.SentMessageErrorCode errorCode){

        Log.e("devlog","onSent:"+message.getObjectName()+", extra="+message.getExtra());
        MessageContent msgcontent = message.getContent();
        // A read receipt request is sent only for group text messages that were sent successfully.
        if(message.getSentStatus()==  Message.SentStatus.SENT && message.getConversationType()== Conversation.ConversationType.GROUP && msgcontent instanceof TextMessage) {//群聊已读回执
            RongIMClient.getInstance().sendReadReceiptRequest(message, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    ReadReceiptInfo mReadReceiptInfo;
                    mReadReceiptInfo = message.getReadReceiptInfo();
                    //保存成功的时候，保存发送回执情况
                    if (mReadReceiptInfo == null) {
                        mReadReceiptInfo = new ReadReceiptInfo();
                        // The receipt info is created when missing, so the message posted on the
                        // event bus always has the read-receipt flag set.
                        message.setReadReceiptInfo(mReadReceiptInfo);
                    }
                    mReadReceiptInfo.setIsReadReceiptMessage(true);
                    RongContext.getInstance().getEventBus().post(message);

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    RLog.e("MessageListAdapter", "sendReadReceiptRequest failed, errorCode = " + errorCode);
                }
            });
        }
        // Returning false leaves the SDK's default post-send handling in place.
        return false;
    }

    /**
     * 当通过网络状态变化的监听器监听到连接状态变化时的回调
     * @param connectionStatus 网络状态
     */
    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        Log.d(TAG, "onChanged:" + connectionStatus);
        if(connectionStatus.getMessage().equals(ConnectionStatus.DISCONNECTED.getMessage())){
        }
    }

    private int from = 0;
    /**
     * 用户头像点击监听
     * @param conversationType 会话类型
     * @param user 用户信息
     * @return 是否终止向下执行，true:代表自已已经进行了处理 false：走融云默认处理方式
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {

        if(user!=null) {
            if (!conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) && !conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {

                if (!conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
                    Intent intent = new Intent(context, HomePageActivity.class);
                    if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                        // Group portrait clicks read currentGroup. It must have been set through
                        // setCurrentGroup before then, or a null group throws here.
                        intent.putExtra("group_id", currentGroup.getId());
                    }
                    // from is the value last passed to setCurrentFrom, 0 if it was never set.
                    intent.putExtra("from", from);
                    intent.putExtra("useridstr", user.getUserId());
                    context.startActivity(intent);
                }
            } else {
                RongIM.getInstance().startPublicServiceProfile(mContext, conversationType, user.getUserId());
            }
        }
        // This always returns false, so the SDK default handling runs even after the profile page
        // has been opened.
        return false;
    }
    /**
     * 用户头像长按监听
     * @param conversationType 会话类型
     * @param user 用户信息
     * @return 是否终止向下执行，true:代表自已已经进行了处理 false：走融云默认处理方式
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {

        Log.e(TAG,"----onUserPortraitLongClick");

        // A long press in a group broadcasts the user for @mention. It returns true in every
        // conversation type, which disables the default long-press action.
        if (conversationType == Conversation.ConversationType.GROUP) {
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingoa.atuser");
            intent.putExtra("atuser", user);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

            broadcastManager.sendBroadcast(intent);
        }


        return true;
    }


    /**
     * 消息框事件监听。
     * 会话页面上点击消息后的响应事件回调。
     * 用于处理自定义的点击事件。
     * true  走自已的处理方式，false 走融云默认处理方式
     */
    @Override
    public boolean onMessageClick(final Context context, View view, final Message message) {
        Log.e(TAG,"----onMessageClick");
        if (message.getContent() instanceof RealTimeLocationStartMessage) {
            RealTimeLocationConstant.RealTimeLocationStatus status = RongIMClient.getInstance().getRealTimeLocationCurrentState(message.getConversationType(), message.getTargetId());
            if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {

                final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("", "加入位置共享", "取消", "加入");
                alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {
                    @Override
                    public void onDialogPositiveClick(AlterDialogFragment fragment) {
                        RealTimeLocationConstant.RealTimeLocationStatus status = RongIMClient.getInstance().getRealTimeLocationCurrentState(message.getConversationType(), message.getTargetId());
                        if (status != null && status != RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE) {
                            joinRealTimeLocation(context,message.getConversationType(), message.getTargetId());
                        }else{
                            startRealTimeLocation(context,message.getConversationType(), message.getTargetId());
                        }
                    }

                    @Override
                    public void onDialogNegativeClick(AlterDialogFragment fragment) {
                        alterDialogFragment.dismiss();
                    }
                });
                // This cast requires the click context to be a FragmentActivity.
                alterDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager());




            } else if (status != null && status != RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_OUTGOING && status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_CONNECTED) {
            }
            // Real-time location messages are always marked as handled, including the states with
            // no action.
            return true;

        } else if( message.getContent() instanceof LocationMessage){
            Intent intent = new Intent(context, LocationActivity.class);
            intent.putExtra("lat", ((LocationMessage) message.getContent()).getLat());
            intent.putExtra("lng", ((LocationMessage) message.getContent()).getLng());
            intent.putExtra("location", ((LocationMessage) message.getContent()).getPoi());
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if (message.getContent() instanceof RichContentMessage) {
            RichContentMessage richContentMessage = ((RichContentMessage) message.getContent());

            Log.d("Begavior",  "extra:"+richContentMessage.getExtra());

            Log.e(TAG, "----RichContentMessage-------");
        }else if(message.getContent() instanceof ImageMessage){

            Intent intent = new Intent(context, PicturePagerMyActivity.class);

            intent.putExtra("message", message);

            context.startActivity(intent);

            //动画
            if (context instanceof Activity) {
                ((Activity) context)
                        .overridePendingTransition(R.anim.alpha_in3, R.anim.none);
            }
            // Images open the custom pager and suppress the SDK viewer. Other types fall through
            // to false and the SDK default.
            return true;
        }else if (message.getContent() instanceof PublicServiceMultiRichContentMessage) {
            Log.e(TAG, "----PublicServiceMultiRichContentMessage-------");

        } else if (message.getContent() instanceof PublicServiceRichContentMessage) {
            Log.e(TAG, "----PublicServiceRichContentMessage-------");
        }

        Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
        return false;//false 融云SDK 会产生默认逻辑
    }

    private void startRealTimeLocation(Context context, Conversation.ConversationType type,String targetId){

    }

    private void joinRealTimeLocation(Context context,Conversation.ConversationType type,String targetId){

    }

    /**
     * 点击会话界面中的链接时执行此方法。
     */
    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        Log.e(TAG, "----onMessageLinkClick");
        return false;
    }

    /**
     * 消息框长按事件监听。
     * 会话页面上长按消息后的事件响应回调。
     * true  走自已的处理方式，false 走融云默认处理方式
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        MessageContent mc = message.getContent();
        // Only the listed content types get the custom menu. Any other type keeps the SDK's
        // long-press behaviour.
        if(mc instanceof TextMessage || mc instanceof LocationMessage || mc instanceof ImageMessage || mc instanceof VoiceMessage || mc instanceof RichContentMessage || mc instanceof ExMessageContent || mc instanceof OKRMessageContent || mc instanceof OKRNewMessageContent || mc instanceof FileMessage || mc instanceof ShareMessageContent || mc instanceof SightMessage){

            Intent intent = new Intent(context, ContextMenuActivity.class);
            intent.putExtra("message", message);
            ((FragmentActivity) view.getContext()).startActivityForResult(intent, 33);
            Log.e(TAG, "----onMessageLongClick -=-");
            return true;
        }
        return false;
    }

    /**
     * 地理位置提供者监听器的回调方法，如果开发者需要打开地理位置功能，需要实现此回调方法
     *
     * @param context 应用上下文
     * @param locationCallback 开发者在上下文成功获取到地理位置信息后，立即调用locationCallback.onSuccess()方法。
     */
    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {
        // The callback is kept so the map activity can later deliver the chosen location through
        // getLastLocationCallback. Each request overwrites the previous one.
        setLastLocationCallback(locationCallback);
        Intent intent = new Intent(context, QianDaomMapActivity.class);
        intent.putExtra("getloc", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(LocationCallback lastLocationCallback) {
        this.mLastLocationCallback = lastLocationCallback;
    }

    /**
     * 会话列表界面中点击会话时的事件
     *
     * @param context 应用上下文。
     * @param view 触发点击的View。
     * @param uiConversation 当前点击的会话条目。
     * @return 处理了该事件返回true，未处理返回false。
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        MessageContent messageContent =  uiConversation.getMessageContent();
        String conversation_sender_id = uiConversation.getConversationSenderId();
        String conversation_target_id = uiConversation.getConversationTargetId();

        //同事头像item 点击后清掉同事未读消息数
        if("workmate_notice".equals(conversation_sender_id)){
            // The workmate entry resets its unread count and always opens TeamNoticeActivity,
            // bypassing the SDK conversation screen.
            uiConversation.setUnReadMessageCount(0);
            context.startActivity(new Intent(context,TeamNoticeActivity.class));
            return true;
        }

        //系统消息
        if("system_notice".equals(conversation_sender_id) || "system_notice".equals(conversation_target_id)){
            uiConversation.setUnReadMessageCount(0);
            Intent teamnoticeint = new Intent(context, SystemNoticeActivity.class);
            context.startActivity(teamnoticeint);
            return true;//系统通知跳转
        }

        // The CRM statistics entries differ only in the fourth argument, "4" to "7", and "7" is
        // the only one that uses "person".
        if("crm_data_day".equals(conversation_sender_id) || "crm_data_day".equals(conversation_target_id)){
            uiConversation.setUnReadMessageCount(0);
            org.lanvavo.dingoa.entity.Group group = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(mContext, group,"统计","3","4","company","");

            return true;//跳转
        }

        if("crm_data_month_com_leader".equals(conversation_sender_id) || "crm_data_month_com_leader".equals(conversation_target_id)){
            uiConversation.setUnReadMessageCount(0);
            org.lanvavo.dingoa.entity.Group group = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(mContext, group,"统计","3","5","company","");

            return true;//跳转
        }
        if("crm_data_month_com_person".equals(conversation_sender_id) || "crm_data_month_com_person".equals(conversation_target_id)){
            uiConversation.setUnReadMessageCount(0);
            org.lanvavo.dingoa.entity.Group group = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(mContext, group,"统计","3","6","company","");

            return true;//跳转
        }
        if("crm_data_month_person".equals(conversation_sender_id) || "crm_data_month_person".equals(conversation_target_id)){
            uiConversation.setUnReadMessageCount(0);
            org.lanvavo.dingoa.entity.Group group = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(mContext, group,"统计","3","7","person","");

            return true;//跳转
        }
        //客户跟进提醒消息
        if("customer_follow_up".equals(conversation_sender_id) || "customer_follow_up".equals(conversation_target_id)){
            uiConversation.setUnReadMessageCount(0);
            // The unread status is cleared for the private conversation of the sender id.
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, conversation_sender_id, null);

            // The customer entries cast the last message to TextMessage. A missing company_id
            // leaves it as "" for the group lookup.
            String conversation_extra = ((TextMessage)messageContent).getExtra();
            String customer_id = "";
            String company_id = "";
            JSONObject mns;
            try{
                mns = new JSONObject(conversation_extra);
                if(mns.has("customer_id")){
                    customer_id = mns.getString("customer_id");
                }
                if(mns.has("company_id")){
                    company_id = mns.getString("company_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            org.lanvavo.dingoa.entity.Group group = GroupListDBClient.get(mContext).select(company_id,getUser().getId());
            CRMActivity.startActionFromservie(mContext, group,"","3","3","company",customer_id);

            return true;
        }
        //客户分配消息
        if("customer_allocate".equals(conversation_sender_id) || "customer_allocate".equals(conversation_target_id)){
            uiConversation.setUnReadMessageCount(0);
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, conversation_sender_id, null);

            String conversation_extra = ((TextMessage)messageContent).getExtra();
            String company_id = "";
            JSONObject mns;
            try{
                mns = new JSONObject(conversation_extra);
                if(mns.has("company_id")){
                    company_id = mns.getString("company_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            org.lanvavo.dingoa.entity.Group group = GroupListDBClient.get(mContext).select(company_id,getUser().getId());
            CRMActivity.startActionFromservie(mContext, group,"","3","8","company","");

            return true;
        }

        Log.e(TAG, "--------onConversationClick-------");
        if(messageContent instanceof TextMessage){//文本消息
            TextMessage textMessage = ((TextMessage) messageContent);
            String extra = textMessage.getExtra();

        }else if (messageContent instanceof ContactNotificationMessage) {
        }

        // Unmatched conversations open through the SDK default.
        return false;//融云默认处理
    }
    /**
     * 会话列表界面中长按会话时的事件
     *
     * @param context 应用上下文。
     * @param view 触发点击的View。
     * @param uiConversation 长按时的会话条目。
     * @return 长按事件是否被处理，如果用户处理了该长按事件，返回true，否则返回false。
     */
    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        // A new dialog replaces any earlier one on each long press.
        dlg = new AlertDialog.Builder(context,R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list1);

        TextView v = (TextView)window.findViewById(R.id.item1);
        v.setText("删除聊天消息");
        // The chosen conversation is kept in a field so the click listener can remove it later.
        sel_conversation = uiConversation;
        v.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                clear_conversation();
                dlg.dismiss();
                dlg = null;
            }
        });

        return true;
    }

    private void clear_conversation(){
        if(sel_conversation!=null) {
            // The conversation is removed with a null callback, so the result is not observed.
            RongIM.getInstance().removeConversation(sel_conversation.getConversationType(),
                    sel_conversation.getConversationTargetId(),
                    null
            );
        }

    }

    @Override
    public boolean handleMessage(android.os.Message message) {
        return false;
    }

    private void processcmd(io.rong.imlib.model.Message  message,String cmd,String cmddata){

        if("new_task".equals(cmd)){//收到新任务
            getUpdateworksdata();

        }else if("customer_service_schedule".equals(cmd)){//客服安排
            BaseUtil.sendCustomerChatMessage(getApplicationContext(),cmddata);
        }else if("update_task".equals(cmd)){//修改任务
            getUpdateworksdata();
        }else if("update_approve".equals(cmd)){//修改审批
            JSONObject mp = null;
            String d_aid = null;
            try{
                // An empty or unparsable payload leaves no delete id, and only the refresh
                // broadcast is sent.
                if(cmddata!=null && cmddata.length()>0)mp = new JSONObject(cmddata);
            }catch (Exception e){

            }
            if(mp!=null){
                d_aid = BaseUtil.jsonget_str(mp,"delete_id");
            }

            //删除广播
            if(!TextUtils.isEmpty(d_aid)){
                try {
                    // delete_id must be a decimal integer. A value that fails to parse skips the
                    // delete broadcast but still refreshes.
                    int Did = Integer.parseInt(d_aid);
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.dingoa.approve.delete");
                    intent.putExtra("approve_id", Did);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }catch (Exception e){

                }
            }


            getNewApprovedata();
        }else if("update_workreport".equals(cmd)){//修改汇报
            JSONObject mp = null;
            String d_aid = null;
            try{
                if(cmddata!=null && cmddata.length()>0)mp = new JSONObject(cmddata);
            }catch (Exception e){

            }
            if(mp!=null){
                d_aid = BaseUtil.jsonget_str(mp,"delete_id");
            }

            //删除广播
            if(!TextUtils.isEmpty(d_aid)){
                try {
                    int Did = Integer.parseInt(d_aid);
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.dingoa.report.delete");
                    intent.putExtra("report_id", Did);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }catch (Exception e){

                }
            }

            getNewReportdata();
        }else if("update_vote".equals(cmd)){//修改投票
            JSONObject mp = null;
            String d_aid = null;
            try{
                if(cmddata!=null && cmddata.length()>0)mp = new JSONObject(cmddata);
            }catch (Exception e){

            }
            if(mp!=null){
                d_aid = BaseUtil.jsonget_str(mp,"delete_id");
            }

            //删除广播
            if(!TextUtils.isEmpty(d_aid)){
                try {
                    int Did = Integer.parseInt(d_aid);
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.dingoa.vote.delete");
                    intent.putExtra("vote_id", Did);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }catch (Exception e){

                }
            }

            getNewVotedata();
        }else if("update_notice".equals(cmd)){//修改公告
            JSONObject mp = null;
            String d_aid = null;
            try{
                if(cmddata!=null && cmddata.length()>0)mp = new JSONObject(cmddata);
            }catch (Exception e){

            }
            if(mp!=null){
                d_aid = BaseUtil.jsonget_str(mp,"delete_id");
            }

            // For announcements a delete id sends only the delete broadcast. The full refresh
            // happens only when there is no delete id.
            if(!TextUtils.isEmpty(d_aid)){
                try {
                    int Did = Integer.parseInt(d_aid);

                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.dingoa.gonggao.delete");
                    intent.putExtra("ggid", Did);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }catch (Exception e){

                }

            }else{
                getNewGgdata();
            }

        }else if("update_status".equals(cmd)){
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingoa.arrivestatus.changed");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        }else if("update_workmate".equals(cmd)){//修改同事
            getApplicationContext().get_alluser();
            getApplicationContext().get_workmate_data();

            // The workmate sync time is reset to 0 after the refetch has been requested.
            PrefsUtil.putInt2(mContext,"workmate_time",0);//同步时间清零
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingoa.workmate.changed");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }else if("update_workgroup".equals(cmd)){//修改群组
            // The group refetch is skipped while one is already in progress.
            if(!getApplicationContext().getting_group()){
                getApplicationContext().get_alluser();
                getApplicationContext().get_workgroup_list();
            }
        }else if("new_notice".equals(cmd)){//新通知，新公告
            getApplicationContext().getnewsnum();

        }else if("update_task_remind".equals(cmd)){//强提醒
            //还有提醒任务的id等数据
            JSONObject mn = null;
            try{
                if(cmddata!=null && cmddata.length()>0)mn = new JSONObject(cmddata);
            }catch (Exception e){

            }
            if(mn!=null) {
                String post_uid = BaseUtil.jsonget_str(mn, "post_uid");
                String post_nickname = BaseUtil.jsonget_str(mn, "post_nickname");

                String task_id = BaseUtil.jsonget_str(mn, "workid");
                String task_content = BaseUtil.jsonget_str(mn, "workcontent");

                String remind_start_time = BaseUtil.jsonget_str(mn, "remind_start_time");//提醒开始时间
                String remind_end_time = BaseUtil.jsonget_str(mn, "remind_end_time");//提醒结束时间
                String remind_type = BaseUtil.jsonget_str(mn, "remind_type");

                // A numeric workid is used when the string lookup returns null. Zero or negative
                // values leave the reminder unshown.
                if (task_id == null) {
                    int wid = BaseUtil.jsonget_int(mn, "workid");
                    if (wid > 0) task_id = String.valueOf(wid);
                }

                if (task_id != null) {
                    if(TextUtils.isEmpty(remind_type)){
                    }

                    KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                    // A locked screen opens AlarmLockActivity. Otherwise AlarmActivity opens with
                    // the same extras and notice_type "10".
                    if (km.inKeyguardRestrictedInputMode()) {//锁屏
                        Intent alarm = new Intent(mContext, AlarmLockActivity.class);
                        alarm.putExtra("workinfo_id",task_id);
                        alarm.putExtra("workinfo_content",task_content);
                        alarm.putExtra("post_nickname",post_nickname);
                        alarm.putExtra("notice_type","10");
                        alarm.putExtra("remind_type",remind_type);
                        alarm.putExtra("post_uid",post_uid);
                        alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(alarm);
                    }else {//没锁屏
                        Intent alarm;
                        alarm = new Intent(mContext, AlarmActivity.class);

                        alarm.putExtra("workinfo_id",task_id);
                        alarm.putExtra("workinfo_content",task_content);
                        alarm.putExtra("post_nickname",post_nickname);
                        alarm.putExtra("post_uid",post_uid);
                        alarm.putExtra("notice_type","10");
                        alarm.putExtra("remind_type",remind_type);
                        alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(alarm);
                    }

                }
            }
        }else if("remove_task_remind".equals(cmd)){//删除任务提醒
            JSONObject mn = null;
            String task_id = null;
            try{
                if(cmddata!=null && cmddata.length()>0)mn = new JSONObject(cmddata);
            }catch (Exception e){
            }
            if(mn!=null) {
                task_id = BaseUtil.jsonget_str(mn, "task_id");
            }

            if (!TextUtils.isEmpty(task_id)) {
                String userid = getUser().getId();
                // After the task reminder is deleted, the alarms are reloaded. A failure there
                // still lets the change broadcast go out.
                WorkNoticeDBClient.get(mContext,userid).delete(task_id,userid);
                try {
                    DingdingApplication ddapp = (DingdingApplication) mContext.getApplicationContext();
                    ddapp.loadandsetAlarm();
                } catch (Exception e) {
                }

                Intent intent = new Intent();
                intent.setAction("org.lanvavo.dingoa.work.change");
                intent.putExtra("changedwork_id", task_id);
                intent.putExtra("delete",true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }else if("update_workgroup_rules".equals(cmd)){//修改群规则
            JSONObject mn = null;
            String workgroup_id = null;
            try{
                if(cmddata!=null && cmddata.length()>0)mn = new JSONObject(cmddata);
            }catch (Exception e){
            }
            if(mn!=null) {
                workgroup_id = BaseUtil.jsonget_str(mn, "workgroup_id");
            }
            if (workgroup_id != null) {
                // Rule changes sent by the current user do not broadcast a refresh.
                if(!message.getSenderUserId().equals(getUser().getId())) {//不是我自己修改的才刷新
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.dingoa.update_workgroup_rules");
                    intent.putExtra("workgroup_id", workgroup_id);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
        }else if("update_clock_list".equals(cmd)){//修改考勤组
            getApplicationContext().setAttendanceAlarms(cmddata);
        }else if("update_punch_list".equals(cmd)){//考勤 刷新
            String delete_id = null;
            JSONObject mn = null;
            try{
                if(cmddata!=null && cmddata.length()>0)mn = new JSONObject(cmddata);
            }catch (Exception e){
            }
            if(mn!=null) {
                delete_id = BaseUtil.jsonget_str(mn, "delete_id");
            }
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingoa.update_attendance_punch");
            // The attendance punch broadcast always goes out. delete_id is attached only when it
            // is non-empty.
            if(!TextUtils.isEmpty(delete_id)){
                intent.putExtra("delete_id",delete_id);
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }else if("update_company_log".equals(cmd)){//修改公司日志
            Intent intent = new Intent("org.lanvavo.dingoa.update.company.log");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        }else if("update_personal_log".equals(cmd)){//修改个人日志
            Intent intent = new Intent("org.lanvavo.dingoa.update.personal.log");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        }else if("update_company_customer".equals(cmd)){//修改公司客户 添加新的客户后要更新客户列表
            Intent intent = new Intent("org.lanvavo.dingoa.companycustomeradd");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        }else if("update_follow_up_list".equals(cmd)){//更新客户的跟进记录
            Intent intent = new Intent("org.lanvavo.dingoa.crm.updatefollowup");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        }else if("update_correct_list".equals(cmd)){//考勤 刷新
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingoa.update_attendance_correct");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }else if("login_qrcode".equals(cmd)){//登录
            JSONObject mn = null;
            try{
                if(cmddata!=null && cmddata.length()>0)mn = new JSONObject(cmddata);
            }catch (Exception e){
            }
            long send_time = message.getSentTime();
            long cur_time = System.currentTimeMillis();
            long devidet =  cur_time - send_time;

            if(devidet<0){
                devidet = 0 - devidet;
            }
            // The window is 500 * 1000 = 500000 ms, that is 500 seconds. Because the difference
            // was made absolute, a send time up to 500 s ahead of or behind the local clock
            // passes, while an older QR login command is ignored.
            boolean time_ok = (devidet<=500*1000);

            // Only the server sends system messages, so a QR login command from a chat peer is ignored.
            if(time_ok && mn!=null && message.getConversationType() == Conversation.ConversationType.SYSTEM) {
                String qrcode = BaseUtil.jsonget_str(mn, "qrcode");
                String type = BaseUtil.jsonget_str(mn, "type");

                // The QR login screen opens only when both qrcode and type are non-empty.
                if(!TextUtils.isEmpty(qrcode)) {
                    if(!TextUtils.isEmpty(type)) {
                        Intent login_qr = new Intent(mContext, LoginQRActivity.class);
                        login_qr.putExtra("qrcode",qrcode);
                        login_qr.putExtra("type",type);
                        login_qr.putExtra("from_cmd",true);

                        String web_url = H5UrlFactory.getH5SchoolFullHttpUrl("author/loginconfirm.html");

                        login_qr.putExtra("weburl",web_url);
                        login_qr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Log.e(TAG,"login_qrcode  ");
                        mContext.startActivity(login_qr);
                    }
                }
            }
        }else if("collect_user_err_log".equals(cmd)){//上传错误日志
            upload_log();
        }
    }

    /**
     * The new-task notice goes out both as a global and as a local broadcast. The other refresh
     * helpers below use only the global one.
     */
    private void getUpdateworksdata(){
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingoa.easemob.newtask");
        mContext.sendBroadcast(intent);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    private void getNewApprovedata(){
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingoa.easemob.newapprove");
        mContext.sendBroadcast(intent);
    }
    private void getNewReportdata(){
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingoa.easemob.newreport");
        mContext.sendBroadcast(intent);
    }
    private void getNewVotedata(){
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingoa.easemob.newvote");
        mContext.sendBroadcast(intent);
    }
    private void getNewGgdata(){
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingoa.easemob.newgg");
        mContext.sendBroadcast(intent);
    }

    private void sendMsgRefresh(String work_id){
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingoa.work.msg.change");
        intent.putExtra("work_id",work_id);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private DingdingApplication getApplicationContext(){
        return (DingdingApplication) mContext.getApplicationContext();
    }
    private User getUser(){
        return getApplicationContext().getUser_2();
    }

    protected AudioManager audioManager;
    protected Vibrator vibrator;

    protected long lastNotifiyTime;
    private Ringtone ringtone = null;

    public void viberateAndPlayTone(Message message) {
        if(message == null)
            return;

        // Messages arriving within 1000 ms of the last alert get no sound or vibration.
        // lastNotifiyTime is updated before the settings are read, so the silent and disabled
        // cases also restart the window.
        if(System.currentTimeMillis() - lastNotifiyTime < 1000){
            // received new messages within 1 second, skip play ringtone
            return;
        }

        try {
            lastNotifiyTime = System.currentTimeMillis();

            boolean disable_msg_sound = PrefsUtil.getBoolean2(mContext, "disable_msg_sound");
            boolean disable_msg_vibrate = PrefsUtil.getBoolean2(mContext, "disable_msg_vibrate");

            // check if in silent mode
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            } else {
                // check and start Vibrate
                if(!disable_msg_vibrate) {
                    // The pattern is {delay 0, vibrate 180 ms, pause 80 ms, vibrate 120 ms}. A
                    // repeat index of -1 plays it once.
                    long[] pattern = new long[]{0, 180, 80, 120};
                    vibrator.vibrate(pattern, -1);
                }

                //check and start play RingTone
                if(disable_msg_sound)
                    return;

                // The default notification ringtone is looked up once and cached. If it cannot be
                // obtained, this call returns without sound and the next call tries again.
                if (ringtone == null) {
                    Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(mContext, notificationUri);
                    if (ringtone == null) {
                        return;
                    }
                }

                // A ringtone that is already playing is not restarted.
                if (!ringtone.isPlaying()) {
                    String vendor = Build.MANUFACTURER;

                    ringtone.play();
                    // 三星手机播放三秒后停止
                    if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                        Thread ampThread = new Thread(){
                            @Override
                            public void run() {
                                try {
                                    // On devices whose manufacturer contains "samsung", a
                                    // background thread stops the ringtone after 3000 ms if it is
                                    // still playing. Other devices let it run to its end.
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        ampThread.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setCurrentGroup(Group currentGroup) {
        this.currentGroup = currentGroup;
    }

    private Group currentGroup;

    public void setCurrentFrom(int from) {
        this.from = from;
    }

    /**
     * This fills in only missing group keys. For example, {"a":1} becomes
     * {"a":1,"groupid":...,"groupname":...}, while an existing "groupid" is kept. An empty or
     * unparsable extra is replaced by fresh group JSON. With no current group the extra is
     * returned unchanged.
     */
    private String addGroupInfo(String extra) {
        if (currentGroup != null) {

            if (TextUtils.isEmpty(extra)) {
                JSONObject gjson = new JSONObject();
                try {
                    gjson.put("groupid", currentGroup.getId());
                    gjson.put("groupname", currentGroup.getName());
                    // The avatar key is written only when the group has a portrait URI.
                    if(currentGroup.getPortraitUri()!=null)
                        gjson.put("groupavatar", currentGroup.getPortraitUri().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                extra = gjson.toString();
            } else {
                JSONObject mns = null;
                try {
                    mns = new JSONObject(extra);
                } catch (Exception e) {
                    mns = null;
                }
                if(mns!=null){
                    String ofgroupid = BaseUtil.jsonget_str(mns, "groupid");
                    String ofgroupname = BaseUtil.jsonget_str(mns, "groupname");
                    String ofgroupavatar = BaseUtil.jsonget_str(mns, "groupavatar");
                    try {
                        if(TextUtils.isEmpty(ofgroupid)) {
                            mns.put("groupid", currentGroup.getId());
                        }
                        if(TextUtils.isEmpty(ofgroupname)) {
                            mns.put("groupname", currentGroup.getName());
                        }
                        if(TextUtils.isEmpty(ofgroupavatar)){
                            if(currentGroup.getPortraitUri()!=null)
                            mns.put("groupavatar", currentGroup.getPortraitUri().toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extra = mns.toString();
                }else {
                    JSONObject gjson = new JSONObject();
                    try {
                        gjson.put("groupid", currentGroup.getId());
                        gjson.put("groupname", currentGroup.getName());
                        if(currentGroup.getPortraitUri()!=null)
                        gjson.put("groupavatar", currentGroup.getPortraitUri().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extra = gjson.toString();
                }

            }
            return extra;
        }
        return extra;
    }

    @Override
    public void getGroupMembers(String s, RongIM.IGroupMemberCallback iGroupMemberCallback) {
    }

    public static boolean isInConversationPager(String targetId, Conversation.ConversationType conversationType) {
        //只比较当前会话列表中的第一个会话
        Iterator<ConversationInfo> iterator = RongContext.getInstance().getCurrentConversationList().iterator();
        if (iterator.hasNext()) {
            ConversationInfo conver = iterator.next();
            // Only the first entry of the current conversation list is compared. A match needs
            // both the target id and the conversation type to agree, and an empty list returns
            // false.
            return targetId.equals(conver.getTargetId()) && conversationType == conver.getConversationType();
        }
        return false;
    }

    /**
     * 上传日志到oss
     */
    private void upload_log(){
        if(mContext==null)return;
        String root_path = CrashHandler.getCrashFileDir(mContext);
        File logfile = new File(root_path,"crash_log.txt");
        if(logfile.exists()) {
            String log_path = logfile.getPath();
            FileManagerHelper fmh = FileManagerHelper.getInstance(mContext);
            // The object key is "crash/<userId>-<timestamp>.txt". An unset userId gives whatever
            // PrefsUtil returns for a missing key.
            String obj_name = "crash/"+PrefsUtil.getString2(mContext,"userId")+"-"+BaseUtil.getnowdaytimestrForOss()+".txt";
            Log.w(TAG,"upload_log  objectKey="+obj_name);
            fmh.uploadFile(log_path, obj_name, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    try {
                        String root_path2 = CrashHandler.getCrashFileDir(mContext);
                        File logfile2 = new File(root_path2,"crash_log.txt");
                        if(logfile2.exists()) {
                            // The local log is deleted only after a successful upload. On failure
                            // it stays in place for the next command.
                            logfile2.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                }
            });
        }
    }
}
