/*
 * Sends one message content to either a group or a single user through the RongIM kit, choosing
 * the path by the runtime type of the target. It first derives a short preview text from the
 * content type, used as push text or as part of it. Image contents go through sendImageMessage
 * wrapped in a Message, and every other content goes through sendMessage. The callbacks show
 * toasts when isForward is set. When isFromShareLink is set, they report the outcome to the
 * optional listener and, after a successful non-image send, open the conversation screen. The
 * flags and the listener are read when the callbacks fire, so they should be set before the call.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.rongIM.RongCloudEvent;

import xtom.frame.BaseManager;
import xtom.frame.util.ToastUtil;

public class ForwardOrShareMessagecontent {
	/**
	 * Set only by the Context constructors; used for toasts, string lookups and starting the
	 * conversation activity.
	 */
	private Context mContext;
	/**
	 * Controls only the success and failure toasts, not the listener reporting.
	 */
	private boolean isForward = false;
	/**
	 * Enables listener reporting and, after a successful non-image send, opening the target
	 * conversation.
	 */
	private boolean isFromShareLink = false;
	/**
	 * Notified only when isFromShareLink is true.
	 */
	private onSendStatusListener sendStatusListener;
	
	public ForwardOrShareMessagecontent() {
		super();
	}
	
	public ForwardOrShareMessagecontent(Context mContext) {
		super();
		this.mContext = mContext;
		isForward = false;
	}
	
	public ForwardOrShareMessagecontent(Context mContext, boolean isForward) {
		this(mContext);
		this.isForward = isForward;
	}
	
	public void setFromShareLink(boolean isFromShareLink){
		this.isFromShareLink = isFromShareLink;
	}
	
	/**
	 * Always returns true, even when the target is neither a Group nor a SimpleUser and nothing is
	 * sent. Sending is asynchronous, so the result says nothing about delivery.
	 */
	public boolean onMessageForwardOrShare(final MessageContent content, BaseManager target, final String fromName){
		// Stays empty for content types not listed below, such as InformationNotificationMessage.
		String mContent = "";
		if (content instanceof TextMessage) {
			mContent = ((TextMessage) content).getContent();
		} else if (content instanceof ExMessageContent) {
			mContent = ((ExMessageContent) content).getContent();
		} else if (content instanceof OKRMessageContent){
			mContent = ((OKRMessageContent) content).getContent();
		} else if (content instanceof ShareMessageContent){
			mContent = ((ShareMessageContent)content).getContent();
		} else if (content instanceof OKRNewMessageContent){
			mContent =  ((OKRNewMessageContent)content).getContent();
		} else if (content instanceof ImageMessage) {
			
			// Image messages carry no text, so a fixed placeholder serves as their preview.
			mContent = "[图片]";
			
		}
		
		
		// This is the app's own Group entity, fully qualified to keep it apart from the kit's
		// io.rong Group model.
		if (target instanceof org.lanvavo.dingoa.entity.Group) {
			final org.lanvavo.dingoa.entity.Group mGroup = (org.lanvavo.dingoa.entity.Group) target;
			// The cached group info may be null. For groups whose type is not 2, whatever the
			// cache returned, including null, is passed to setCurrentGroup.
			io.rong.imlib.model.Group groupinfo = RongUserInfoManager.getInstance().getGroupInfo(mGroup.getGroup_id());
			// For type 2 groups, missing cached info is rebuilt from the entity's id, nickname and
			// avatar, and a non-empty short name replaces the displayed name.
			if (mGroup != null && mGroup.getGroup_type() == 2) {
				if (groupinfo == null) {
					groupinfo = new io.rong.imlib.model.Group(mGroup.getGroup_id(), mGroup.getNickname(), Uri.parse(mGroup.getgroup_avatar()));
				}
				String con_short_name = mGroup.getShort_name();
				if (!TextUtils.isEmpty(con_short_name)) {
					groupinfo.setName(con_short_name);
				}
			}
			RongCloudEvent.getInstance().setCurrentGroup(groupinfo);
			
			// The push text for group sends. Notification and disk contents use their own text.
			// Everything else is prefixed with the sender, so fromName "A" and text "hello" give
			// "A:hello".
			String senderName = "";
			if (content instanceof InformationNotificationMessage) {
				InformationNotificationMessage msg = (InformationNotificationMessage) content;
				senderName = msg.getMessage();
			} else if (content instanceof DingDiskMessageContent) {
				DingDiskMessageContent msg = (DingDiskMessageContent) content;
				senderName = msg.getContent();
			} else {
				senderName = fromName + ":" + mContent;
			}
			
			if (content instanceof ImageMessage) {
				// sendImageMessage takes a full Message, so the content is wrapped with the group
				// id and the GROUP type.
				Message imagemessage = Message.obtain(mGroup.getGroup_id(), Conversation.ConversationType.GROUP, content);
				RongIM.getInstance().sendImageMessage(imagemessage, senderName, null, new RongIMClient.SendImageMessageCallback() {
					
					@Override
					public void onError(Message message, RongIMClient.ErrorCode errorCode) {
						if (isForward) {
							ToastUtil.showLongToastRes(mContext, R.string.forward_message_faild);
						}
						
						// A fixed default text that is replaced by a localized string only for the
						// seven error codes checked below. Any other code keeps the default.
						String errorStr = "分享失败";
						if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                            errorStr = mContext.getString(R.string.rc_info_not_in_discussion);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)) {
                        	errorStr = mContext.getString(R.string.rc_info_not_in_group);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)) {
                        	errorStr = mContext.getString(R.string.rc_info_not_in_chatroom);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
                        	errorStr = mContext.getString(R.string.rc_rejected_by_blacklist_prompt);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
                        	errorStr = mContext.getString(R.string.rc_info_forbidden_to_talk);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM)) {
                        	errorStr = mContext.getString(R.string.rc_forbidden_in_chatroom);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                        	errorStr = mContext.getString(R.string.rc_kicked_from_chatroom);
                        }
						// On failure, the listener receives the error text first and then
						// sendStatus(false).
						if (isFromShareLink && sendStatusListener != null) {
							sendStatusListener.errormsg(errorStr);
							sendStatusListener.sendStatus(false);
						}
					}
					
					@Override
					public void onAttached(Message message) {}

					// On image success only the toast is shown. The listener is not told and no
					// screen is opened, unlike the non-image path.
					@Override
					public void onSuccess(Message message) {
						if (isForward) {
							ToastUtil.showLongToastRes(mContext, R.string.forward_message_success);
						}
					}
					
					@Override
					public void onProgress(Message message, int progress) {}
				});
				
			} else {
				// senderName is passed as the push text for this group message.
				RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, mGroup.getGroup_id(), content, senderName, null, new RongIMClient.SendMessageCallback() {
					
					@Override
					public void onSuccess(final Integer currentId) {
						if (isForward) {
							ToastUtil.showLongToastRes(mContext, R.string.forward_message_success);
						}
						// Looks up the conversation after sending to decide whether its unread
						// state can be cleared.
						RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, mGroup.getGroup_id(), new RongIMClient.ResultCallback<Conversation>() {
							
							@Override
							public void onSuccess(Conversation conversation) {
								//会话有多条未读消息不能清除未读状态
								if (conversation.getUnreadMessageCount() == 0 && conversation.getLatestMessageId() == currentId) {
									// Clears unread state only when the conversation has zero
									// unread messages and its latest message id equals the id just
									// sent.
									RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, mGroup.getGroup_id(), null);
								}
								//从分享链接来的
								if (isFromShareLink) {
									if (isFromShareLink && sendStatusListener != null) {
										sendStatusListener.sendStatus(true);
									}
									
									if (RongIM.getInstance() != null) {
										Uri groupUri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
													.appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
													.appendQueryParameter("targetId", mGroup.getGroup_id()).appendQueryParameter("title", mGroup.getNickname()).build();
										Intent intent = new Intent("android.intent.action.VIEW", groupUri);
										// Passes the flag along so the opened conversation screen
										// can tell it was reached from a share link.
										intent.putExtra("isFromShareLink", isFromShareLink);
										mContext.startActivity(intent);
									}
								}
							}
							
							// In the group path, a failed conversation lookup is ignored and the
							// listener is not notified.
							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {}
						});
					}
					
					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
						if (isForward) {
							ToastUtil.showLongToastRes(mContext, R.string.forward_message_faild);
						}
						
						String errorStr = "分享失败";
						if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                            errorStr = mContext.getString(R.string.rc_info_not_in_discussion);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)) {
                        	errorStr = mContext.getString(R.string.rc_info_not_in_group);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)) {
                        	errorStr = mContext.getString(R.string.rc_info_not_in_chatroom);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
                        	errorStr = mContext.getString(R.string.rc_rejected_by_blacklist_prompt);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
                        	errorStr = mContext.getString(R.string.rc_info_forbidden_to_talk);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM)) {
                        	errorStr = mContext.getString(R.string.rc_forbidden_in_chatroom);
                        } else if (errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                        	errorStr = mContext.getString(R.string.rc_kicked_from_chatroom);
                        }
						if (isFromShareLink && sendStatusListener != null) {
							sendStatusListener.errormsg(errorStr);
							sendStatusListener.sendStatus(false);
						}
					}
				}, null);
			}
		} else if (target instanceof SimpleUser) {
			final SimpleUser mUser = (SimpleUser) target;
			// For share contents, the cached user info for the recipient's client id is attached
			// to the content before sending.
			if (content instanceof ShareMessageContent) {
				UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(mUser.getClient_id());
				content.setUserInfo(userInfo);
			}
			if (content instanceof ImageMessage) {
				Message imagemessage = Message.obtain(mUser.getClient_id(), Conversation.ConversationType.PRIVATE, content);
				// In private sends the push text is the bare preview, with no sender name
				// prefixed.
				RongIM.getInstance().sendImageMessage(imagemessage, mContent, null, new RongIMClient.SendImageMessageCallback() {
					
					@Override
					public void onError(Message message, RongIMClient.ErrorCode errorCode) {
						if (isForward) {
							ToastUtil.showLongToastRes(mContext, R.string.forward_message_faild);
						}
						if (isFromShareLink && sendStatusListener != null) {
							// Private failures always report the fixed default text; error codes
							// are not mapped as they are in the group path.
							sendStatusListener.errormsg("分享失败");
							sendStatusListener.sendStatus(false);
						}
					}
					
					@Override
					public void onAttached(Message message) {}

					@Override
					public void onSuccess(Message message) {
						if (isForward) {
							ToastUtil.showLongToastRes(mContext, R.string.forward_message_success);
						}
					}

					@Override
					public void onProgress(Message message, int progress) {}
				});
				
			} else {
				RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, mUser.getClient_id(), content, mContent, null, new RongIMClient.SendMessageCallback() {

					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
						if (isForward) {
							ToastUtil.showLongToastRes(mContext, R.string.forward_message_faild);
						}
						if (isFromShareLink && sendStatusListener != null) {
							sendStatusListener.errormsg("分享失败");
							sendStatusListener.sendStatus(false);
						}
					}

					@Override
					public void onSuccess(final Integer currentId) {
						if (isForward) {
							ToastUtil.showLongToastRes(mContext, R.string.forward_message_success);
						}
						RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, mUser.getClient_id(), new RongIMClient.ResultCallback<Conversation>() {
							
							@Override
							public void onSuccess(Conversation conversation) {
								//会话有多条未读消息不能清除未读状态
								if (conversation.getUnreadMessageCount() == 0 && conversation.getLatestMessageId() == currentId) {
									RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, mUser.getClient_id(), null);
								}
								
								if (isFromShareLink) {
									if (sendStatusListener != null) {
										sendStatusListener.sendStatus(true);
									}
									
									if (RongIM.getInstance() != null) {
										Uri privateUri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
														.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
														.appendQueryParameter("targetId", mUser.getClient_id()).appendQueryParameter("title", mUser.getNickname()).build();
										Intent intent = new Intent("android.intent.action.VIEW", privateUri);
										intent.putExtra("isFromShareLink", isFromShareLink);
										mContext.startActivity(intent);
									}
								}
							}
							
							// Unlike the group path, a failed lookup here reports
							// sendStatus(false) even though the message itself was sent.
							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								if (isFromShareLink && sendStatusListener != null) {
									sendStatusListener.sendStatus(false);
								}
							}
						});
					}
				}, null);
			}
		}
		return true;
	}
	
	/**
	 * On failure errormsg is called before sendStatus(false). sendStatus(true) fires only after a
	 * successful non-image send and conversation lookup.
	 */
	public interface onSendStatusListener {
		void errormsg(String errormsg);
		void sendStatus(boolean isSuccess);
	}

	public onSendStatusListener getSendStatusListener() {
		return sendStatusListener;
	}

	public void setSendStatusListener(onSendStatusListener sendStatusListener) {
		this.sendStatusListener = sendStatusListener;
	}
	
	
	
}
