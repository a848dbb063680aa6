/*
 * Adds a chat input plugin that lets the user pick a file, either from the device or from the
 * cloud disk, and sends it as a FileMessage. onClick checks a cached group storage size and then
 * opens SelectSentFileActivity for a result. onActivityResult sends a local pick through
 * sendMediaMessage, which uploads the file to OSS from the SDK's onAttached callback and only then
 * sends the message with the remote URL. A disk pick goes to setMediaMessageForDisk, which sends
 * at once with the existing object key. Both paths report through sendFailed and
 * filterSentMessage, which consult the app-wide send listener and post on the Rong event bus, and
 * an "uploading_" plus message-id preference marks an upload in progress.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.FileManagerHelper;
import com.brirobex.filemanager.OssClientManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.InformationNotificationMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.activity.SelectSentFileActivity;
import org.lanvavo.dingoa.entity.OSSFileMap;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * targetId, conversationType and context used below are not declared here and come from
 * ProviderFromIPluginModule.
 */
public class FileInputProviderEx extends ProviderFromIPluginModule {
    private RongContext mContext;
    private String myuid;

    /**
     * This is the request code for the file picker; onActivityResult ignores results carrying any
     * other code.
     */
    public static int RESULT_FILE = 31;
    /**
     * 7*24*60*60*1000 = 604,800,000 ms, used as the expiration offset for uploads outside group
     * chats.
     */
    private final long SEVEN_DAY_TIMES = 7 * 24 * 60 * 60 * 1000L;

    public FileInputProviderEx() {
    }

    /**
     * Keeps the context both in mContext and in the base class through setContext.
     */
    public FileInputProviderEx(RongContext rongContext) {
        mContext = rongContext;
        setContext(rongContext);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.chat_dingpan_icon);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "盯盘";
    }


    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {

        // The base-class onClick runs first, before the group size check can return early.
        super.onClick(currentFragment, extension);
        // In a group, a cached size stored under groupsize_ plus the group id that is above 2 GiB
        // (2*1024*1024*1024 = 2,147,483,648 bytes) shows a storage-full toast and does not open
        // the picker.
        if (conversationType == Conversation.ConversationType.GROUP){
            String size_key = "groupsize_"+targetId;
            long groupfile_size = PrefsUtil.getLong2(context,size_key);
            if (groupfile_size>2*1024L*1024L*1024L){
                ToastUtil.showLongToast(context,"团队文件存储文件已满，请先删除部分文件!");
                return;
            }
        }
        // Normalizes the protocol-agreement flag: null, empty or "0" become "0" and any other
        // value becomes "1". The picker receives it as a string extra.
        String isAgree = PrefsUtil.getString2(getContext(), "isAgreeDingDiskProtocol");
        if (TextUtils.isEmpty(isAgree) || "0".equals(isAgree))
            isAgree = "0";
        else isAgree = "1";
        Intent intent = new Intent(getContext(), SelectSentFileActivity.class);
        intent.putExtra("isAgreeDingDiskProtocol", isAgree);
        final Activity ac = currentFragment.getActivity();
        // Routing through the extension delivers the picker's result back to this provider's
        // onActivityResult with RESULT_FILE.
        extension.startActivityForPluginResult(intent, RESULT_FILE, this);
        // The slide-up transition is applied right after the activity is started, which is when
        // overridePendingTransition takes effect.
        ac.overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * 选择文件返回后发送文件消息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent is ignored, and resultCode is not checked.
        if (requestCode == RESULT_FILE && data != null) {
            boolean isLocalFile = data.getBooleanExtra("isLocalFile", false);
            if (isLocalFile){
                FileMessage msg = FileMessage.obtain(Uri.parse("file://" + data.getStringExtra("filePath")));
                if (msg != null) {
                    // The type is cleared here and is set from the file name's extension once the
                    // upload succeeds.
                    msg.setType(null);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("isLocalFile", "0");
                    } catch (JSONException e) {
                        e.toString();
                    }
                    msg.setExtra(object.toString());
                    sendMediaMessage(Message.obtain(targetId, conversationType, msg), null, null);
                }
            } else {
                final String fileObjectKey = data.getStringExtra("fileObjectKey");
                final String fileId = data.getStringExtra("fileId");
                final String fileName = data.getStringExtra("fileName");
                final long file_size = data.getLongExtra("fileSize", 0L);
                // A disk pick already has an object key, so the URI is the fixed base URL plus
                // that key, and the size and name come from the picker extras. The extra JSON
                // records isLocalFile as "1", along with fileId and fileObjectKey.
                FileMessage msg = FileMessage.obtain(Uri.parse("https://files.example/" + fileObjectKey));
                if (msg != null) {
                    msg.setSize(file_size);
                    msg.setName(fileName);
                    msg.setType(null);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("isLocalFile", "1");
                        object.put("fileId", fileId);
                        object.put("fileObjectKey", fileObjectKey);
                    } catch (JSONException e) {
                        e.toString();
                    }
                    msg.setExtra(object.toString());
                    setMediaMessageForDisk(fileObjectKey, Message.obtain(targetId, conversationType, msg));
                }
            }
        }
    }

    /**
     * Sends a cloud-disk file without uploading it. The media URL is replaced by the OSS client's
     * URI for the key, and the type is the text after the last dot. For example, report.final.pdf
     * gives pdf, while a name with no dot, or with its only dot in first position such as .bashrc,
     * gives an empty type.
     */
    public void setMediaMessageForDisk(String fineObjectKey, final Message originMessage) {
        Uri myUrl = OssClientManager.getFileUri(fineObjectKey);
        final FileMessage content = (FileMessage) originMessage.getContent();
        String fileName = content.getName();
        String filetype = "";
        int postfix = fileName.lastIndexOf(".");
        if (postfix > 0) {
            filetype = fileName.substring(postfix + 1);
        }
        content.setMediaUrl(myUrl);
        content.setType(filetype);
        // This path calls RongIMClient directly, so the onSend filter and the user-info attaching
        // done in sendMediaMessage are not applied. Success and failure still go through
        // filterSentMessage and sendFailed.
        RongIMClient.getInstance().sendMediaMessage(originMessage, null, null, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onCanceled(Message message) {

            }

            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(final Message message) {
                filterSentMessage(message, null);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                sendFailed(message, code);
            }
        });
        // Deletes the upload flag for this message id as soon as the send is queued, not when it
        // completes.
        PrefsUtil.delete(getContext(), "uploading_" + originMessage.getMessageId());
        Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess  222");
        }
    /**
     * Sends a locally picked file in two steps. The message first passes the app's onSend filter,
     * and a null result drops it; sender info is then attached. The SDK stores the message and
     * calls onAttached with an uploader, and the OSS upload happens there. The message is actually
     * sent only when the OSS success callback issues a second sendMediaMessage carrying the remote
     * URL.
     */
    public void sendMediaMessage(Message message, String pushContent, String pushData) {

        Message filteredMessage = filterSendMessage(message);

        if (filteredMessage == null) {
            return;
        }

        final Message[] originMessage = new Message[]{filteredMessage == message ? message : filteredMessage};

        // Fills in the sender info only if attaching is enabled and none is set yet.
        setMessageAttachedUserInfo(originMessage[0].getContent());

        // One progress event object is created per send and reused for every progress callback, so
        // listeners receive the same instance with updated fields.
        final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent>();

        result.t = new Event.OnReceiveMessageProgressEvent();


        IRongCallback.ISendMediaMessageCallbackWithUploader callback = new IRongCallback.ISendMediaMessageCallbackWithUploader() {
            @Override
            public void onAttached(final Message message, final IRongCallback.MediaMessageUploader uploader) {
                // Marks the stored message as sending and posts it, so the chat shows it before
                // the upload begins.
                message.setSentStatus(Message.SentStatus.SENDING);
                RongContext.getInstance().getEventBus().post(message);
                Log.w("FileInputProviderEx", "onAttached  pid =" + Thread.currentThread().getName());
                final String fuid = message.getSenderUserId();
                final String today = BaseUtil.getnowdaytimestrForOss();
                if (message.getContent() instanceof FileMessage) {
                    // filetype keeps its dot and is appended to the object key, while file_name is
                    // the part after the last slash. For example, /sdcard/a/report.pdf gives .pdf
                    // and report.pdf.
                    final String filePath = ((FileMessage) message.getContent()).getLocalPath().getPath();

                    String fileName = filePath;
                    String filetype = "";
                    int postfix = filePath.lastIndexOf(".");
                    if (postfix > 0) {
                        filetype = filePath.substring(postfix);
                    }
                    int s = filePath.lastIndexOf("/");
                    String file_name = "";
                    if (s > 0) {
                        file_name = filePath.substring(s + 1);
                    }
                    String where = "";
                    String tos = filetype;
                    ObjectMetadata meta = null;
                    Map<String, String> callbackMap = null;
                    Map<String, String> callbackVars = null;
                    // Group uploads go under workgroup_file/ plus the group id. For group g1 and
                    // sender u7 the key is workgroup_file/g1/ followed by today, 18 random
                    // characters, _u7 and .pdf. A server callback, whose URL is read from
                    // preferences, receives the bucket, object, size and the custom uid,
                    // workgroup_id and file_name values. No expiration is set.
                    if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                        where = "workgroup_file";
                        String workgroup_id = message.getTargetId();
                        String ossfilename = where + "/" + workgroup_id + "/" + today + BaseUtil.getRandomString(18) + "_" + fuid + tos;
                        String callbackStr = PrefsUtil.getString2(context, "upload_callbackstr");
                        callbackMap = new HashMap<>();
                        callbackMap.put("callbackUrl", callbackStr);
                        callbackMap.put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&uid=${x:uid}&workgroup_id=${x:workgroup_id}&file_name=${x:file_name}");
                        callbackVars = new HashMap<>();
                        callbackVars.put("x:uid", fuid);
                        callbackVars.put("x:workgroup_id", workgroup_id);
                        callbackVars.put("x:file_name", file_name);
                        fileName = ossfilename;
                    } else {
                        where = "user_file";
                        meta = new ObjectMetadata();
                        Date date = new Date();
                        date.setTime(date.getTime() + SEVEN_DAY_TIMES);
                        meta.setExpirationTime(date);
                        String ossfilename = where + "/" + today + BaseUtil.getRandomString(18) + "_" + fuid + tos;
                        fileName = ossfilename;
                    }
                    // Sets the upload flag before the upload starts. Both the success and the
                    // failure callbacks delete it.
                    PrefsUtil.putBoolean2(getContext(), "uploading_" + message.getMessageId(), true);
                    FileManagerHelper.getInstance(getContext()).uploadFileWithOptions(filePath, fileName, callbackMap, callbackVars, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest putObjectRequest, final PutObjectResult putObjectResult) {

                            // Rebuilds the media URL from the uploaded object key. Here the type
                            // is the extension without its dot, unlike tos above.
                            String fineObjectKey = putObjectRequest.getObjectKey();
                            Uri myUrl = OssClientManager.getFileUri(fineObjectKey);
                            final FileMessage content = (FileMessage) message.getContent();
                            String fileName = content.getName();
                            String filetype = "";
                            int postfix = fileName.lastIndexOf(".");
                            if (postfix > 0) {
                                filetype = fileName.substring(postfix + 1);
                            }
                            content.setMediaUrl(myUrl);
                            content.setType(filetype);
                            // This second send of the same message now carries the remote URL. Its
                            // outcome is what reaches filterSentMessage or sendFailed, since the
                            // outer callback's onSuccess does nothing.
                            RongIMClient.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                                @Override
                                public void onProgress(Message message, int i) {

                                }

                                @Override
                                public void onCanceled(Message message) {

                                }

                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(final Message message) {
                                    filterSentMessage(message, null);
                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode code) {
                                    sendFailed(message, code);
                                }
                            });
                            PrefsUtil.delete(getContext(), "uploading_" + message.getMessageId());
                            Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess");
                            // Saves a local record of the upload with type 0: local path, Base64
                            // MD5, remote URL, sender title, upload time, size and name. If the
                            // MD5 calculation throws, the hash stays empty.
                            Message msg = message;
                            if (msg.getContent() instanceof FileMessage) {
                                FileMessage fileMessage = (FileMessage) msg.getContent();
                                String local_path = fileMessage.getLocalPath().getPath();
                                String oss_path = OssClientManager.getFileUrl(fineObjectKey);
                                String file_md5 = "";
                                try {
                                    file_md5 = BinaryUtil.calculateBase64Md5(local_path);
                                } catch (Exception e) {
                                }
                                OSSFileMap fileMapInfo = new OSSFileMap();
                                fileMapInfo.setLocal_path(local_path);
                                fileMapInfo.setFile_md5(file_md5);
                                fileMapInfo.setOss_path(oss_path);
                                fileMapInfo.setType(0);
                                fileMapInfo.setSender_name(getSenderTitle());
                                fileMapInfo.setUpload_time(System.currentTimeMillis());
                                fileMapInfo.setFile_size(fileMessage.getSize());
                                fileMapInfo.setFile_name(fileMessage.getName());
                                fileMapInfo.save();
                            }
                            Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess  222");
                        }


                        @Override
                        public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                            // On upload failure, the uploader reports the error to the Rong SDK,
                            // and the upload flag is cleared.
                            uploader.error();
                            PrefsUtil.delete(getContext(), "uploading_" + message.getMessageId());
                        }
                    }, new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                            if (result.t != null) {
                                // The percentage uses integer math, so 512 of 2048 bytes gives 25.
                                // Dividing before the cast keeps the value between 0 and 100 while
                                // currentSize does not exceed totalSize.
                                int progress = (int) (currentSize * 100 / totalSize);
                                Event.OnReceiveMessageProgressEvent t = result.t;
                                t.setMessage(message);
                                t.setProgress(progress);
                                RongContext.getInstance().getEventBus().post(result.t);
                            }
                        }
                    }, meta);
                }
            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                sendFailed(message, code);
            }

            @Override
            public void onCanceled(Message message) {

            }
        };
        // Starts the send. Nothing is uploaded until the SDK calls onAttached.
        RongIMClient.getInstance().sendMediaMessage(originMessage[0], pushContent, pushData, callback);
    }

    /**
     * Marks the message as failed both in memory and in the local store, then lets
     * filterSentMessage report the code.
     */
    private void sendFailed(Message message, RongIMClient.ErrorCode code) {
        message.setSentStatus(Message.SentStatus.FAILED);
        RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
        filterSentMessage(message, code);
    }

    /**
     * With no app listener the message passes through unchanged. A listener may return a
     * replacement, or null to stop the send.
     */
    private Message filterSendMessage(Message message) {

        return RongContext.getInstance().getOnSendMessageListener() != null ? RongContext.getInstance().getOnSendMessageListener().onSend(message) : message;
    }

    /**
     * Reports a send outcome. The app listener's onSent receives the error converted to RongIM's
     * SentMessageErrorCode, and a true return is handled like a success.
     */
    private void filterSentMessage(Message message, RongIMClient.ErrorCode errorCode) {

        boolean isFilter = false;
        if (RongContext.getInstance().getOnSendMessageListener() != null) {
            RongIM.SentMessageErrorCode errorCode1 = null;
            if (errorCode != null) {
                errorCode1 = RongIM.SentMessageErrorCode.setValue(errorCode.getValue());
            }
            isFilter = RongContext.getInstance().getOnSendMessageListener().onSent(message, errorCode1);
        }
        // A success, or an error the listener claims, shows a toast and returns. For content types
        // whose MessageTag flag has the lowest bit set (ISPERSISTED), the message is also reposted
        // so the chat refreshes its status.
        if (errorCode == null || isFilter) {

            if (message != null) {
                ToastUtil.showLongToast(DingdingApplication.getmAppContext(), "发送成功");
                MessageTag protoTag = message.getContent().getClass().getAnnotation(MessageTag.class);
                if (protoTag != null && ((protoTag.flag() & 1) == 1)) {
                    RongContext.getInstance().getEventBus().post(message);
                }
            }
            return;
        } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION) || errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP) || errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM) || errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) || errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP) || errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM) || errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
            Context context = getContext();
            InformationNotificationMessage msg = null;
            if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                msg = InformationNotificationMessage.obtain(context.getString(R.string.rc_info_not_in_discussion));
            } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)) {
                msg = InformationNotificationMessage.obtain(context.getString(R.string.rc_info_not_in_group));
            } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)) {
                msg = InformationNotificationMessage.obtain(context.getString(R.string.rc_info_not_in_chatroom));
            } else if (errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
                msg = InformationNotificationMessage.obtain(context.getString(R.string.rc_rejected_by_blacklist_prompt));
            } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
                msg = InformationNotificationMessage.obtain(context.getString(R.string.rc_info_forbidden_to_talk));
            } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM)) {
                msg = InformationNotificationMessage.obtain(context.getString(R.string.rc_forbidden_in_chatroom));
            } else if (errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                msg = InformationNotificationMessage.obtain(context.getString(R.string.rc_kicked_from_chatroom));
            }

            // The results of the insert are ignored in all three callbacks.
            RongIM.getInstance().insertMessage(message.getConversationType(), message.getTargetId(), "rong", msg, new RongIMClient.ResultCallback() {

                public void onSuccess(Message message) {

                }

                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }

        // Each failure that the listener does not claim ends here, and an OnMessageSendErrorEvent
        // is posted for persisted content types.
        MessageTag protoTag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if (protoTag != null && ((protoTag.flag() & 1) == 1)) {
            RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(message, errorCode));
        }


    }

    /**
     * Attaches the current user as sender info only when the SDK's attach setting is on and the
     * content has none. The cached current user is tried first, then a lookup by id. The same
     * content object is returned.
     */
    private MessageContent setMessageAttachedUserInfo(MessageContent content) {

        if (RongContext.getInstance().getUserInfoAttachedState() && content.getUserInfo() == null) {
            String currentUserId = RongIM.getInstance().getCurrentUserId();

            UserInfo currentUser = RongContext.getInstance().getCurrentUserInfo();

            if (currentUser == null)
                currentUser = RongUserInfoManager.getInstance().getUserInfo(currentUserId);

            if (currentUser != null)
                content.setUserInfo(currentUser);
        }

        return content;
    }
}
