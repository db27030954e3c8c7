package com.nd.module_im.im.bean;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.singleton.AvatarManger;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nd.module_im.contactCache.NameValue;
import com.nd.module_im.im.fragment.ChatFragment;
import com.nd.module_im.im.messageDisplay.ContentSupplierFactory;
import com.nd.module_im.im.messageDisplay.IContentSupplier;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.sdp.android.common.res.StyleUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.sdk.im.concern.ConcernManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 最近联系人的抽象基类
 */
public abstract class RecentConversation {

	//单聊contactId为uid. 群组时contactId为gid
	protected String contactId;
	//conversation的id
	public String conversationId;
	protected boolean isGroup = false;
	protected ISDPMessage mLastMsg;
	protected CharSequence mLastMsgContent;
    private String mDraft;

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof RecentConversation)) {
			return false;
		}

		RecentConversation temp = (RecentConversation)o;
		return conversationId != null && conversationId.equals(temp.conversationId);
	}

	@Override
	public int hashCode() {
        return super.hashCode();
	}

	/* 点击事件响应 */
	public void onClick(Context context) {
		Intent intent = getIntent(context);

		String[] uids = MessageUtils.getAtUids(mLastMsg);
		// Clearing the cached text when the last message @-mentions users makes the next
		// getLastMsgObservable call render it again instead of reusing it.
		if (uids != null && uids.length > 0){
			mLastMsgContent = "";
		}

		// A host context that implements OnConversationClick handles navigation itself, using the
		// intent extras and the chat fragment class.
		if (context instanceof OnConversationClick) {
			((OnConversationClick) context).onClick(context, intent.getExtras(), getChatClass());
		} else {
			context.startActivity(intent);
		}
	}

	/* 头像载入 */
	public void showAvatar(ImageView view) {
		AvatarManger.instance.displayAvatar(getMessageEntity(), contactId, view, true);
	}

	/** 最近联系人头像点击事件触发 */
	public void clickAvatar(Context context){

		EventAspect.triggerEvent("IM_home_news", "\u5934\u50cf");
		AvatarManger.instance.clickAvatar(getMessageEntity(), contactId, context);
	}

	/* notification: 当tip内容获取完成后 生成Notification，返回给调用点 */
	public Observable<Notification> getNotification(final Context context, final ISDPMessage pMessage, final NotificationCompat.Builder pBuilder) {
		// Returns null, not an empty Observable, when any argument is missing or no content
		// supplier handles the message. Callers must check for null.
		if (context == null || pMessage == null || pBuilder == null) {
			return null;
		}

		final IContentSupplier supplier = ContentSupplierFactory.INSTANCE.getContentSupplier(pMessage);

		if (supplier != null) {
			return Observable.zip(
					getNameObservable(context).takeFirst(new Func1<NameValue, Boolean>() {
						@Override
						public Boolean call(NameValue nameValue) {
							return nameValue.first;
						}
					}).map(NameValue.toCharSequence()),
					supplier.getContentForNotificationObservable(context, pMessage),
					new Func2<CharSequence, CharSequence, Notification>() {
						@Override
						public Notification call(CharSequence contact, CharSequence chatContent) {
							String content = chatContent.toString();

							int accMax = ConversationUtils.getUnreadMessageCount();
							Notification notification = null;
							// Emits a null notification when either the total or this
							// conversation's unread count is zero. Subscribers must handle a null
							// item.
							if (accMax != 0 && RecentConversation.this.getUnreadCount() != 0) {
								// 标题
								CharSequence notifyContact = context.getString(R.string.im_chat_notify_remain, accMax);
								if (ConcernManager.INSTANCE.isMyConcern(pMessage.getSender())) {
									int sessionMax = RecentConversation.this.getUnreadCount();
									notifyContact = RecentConversation.this.contactId;
									if (!TextUtils.isEmpty(contact)) {
										notifyContact = contact;
									}

									if (sessionMax > 1) {
										notifyContact = context.getString(R.string.im_chat_notify_remain_concern, sessionMax, notifyContact);
									}
								}
								String tips = RecentConversation.this.getFlashText(context,notifyContact.toString());
								Intent intent = getIntent(context);
								// flag: FLAG_ACTIVITY_NEW_TASK
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// FLAG_UPDATE_CURRENT replaces the extras of an existing matching
								// PendingIntent, so it carries this conversation's ids.
								PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
								notification = pBuilder
										.setLargeIcon(getNotificationLargeIcon(context))
										.setTicker(tips)
										.setContentText(Html.fromHtml(content))
										.setWhen(System.currentTimeMillis())
										.setContentIntent(pIntent)
										.setContentTitle(notifyContact)
										.build();
							}
							return notification;
						}
					});
		} else {
            return null;
        }
	}

	/* 点击后进入的Activity */
	protected Intent getIntent(Context context) {
		Intent intent = ActivityUtil.getChatIntent(context, contactId, conversationId, null, getChatClass());
		return intent;
	}

	public Observable<CharSequence> getNameObservableForRecent(Context context) {
		return getNameObservable(context).map(NameValue.toCharSequence());
	}

	/* 设置AvatarManager所需的类型 */
	protected MessageEntity getMessageEntity() {
		return MessageEntity.getType(contactId, isGroup);
	}

	/* notification icon */
	public Bitmap getNotificationLargeIcon(Context context) {
		return AvatarManger.instance.getAvatarBitmap(getMessageEntity(), context, contactId);
	}

	/* notification tips */
	protected String getFlashText(Context context,String notifyContactId) {
		return context.getString(R.string.im_chat_notify_other, notifyContactId);
	}

	/**
	 * Implemented by a host context that wants to handle opening a chat itself.
	 */
	public interface OnConversationClick {
		void onClick(Context context, Bundle bundle, Class<? extends ChatFragment> chatClass);
	}

	/**
	 * Only emissions whose first flag is true are used for notification titles.
	 */
	public abstract Observable<NameValue> getNameObservable(Context context);

	protected abstract Class<? extends ChatFragment> getChatClass();

	/**
	 * 参数设置 conversation会话ID 好友或群ID
	 */
	public void initFromConversation(Conversation pConversation) {
		this.contactId = pConversation.getConversationId();
		this.conversationId = pConversation.getDraft();
	}

	public int getMessageStatus(){
		Conversation conversation = getConversation();
		if (conversation == null) {
			Logger.e("chatLog", "recentConversation get conversation fail:" + conversationId);
			// A missing conversation or last message reports SEND_SUCCESS, so no pending or failed
			// state is shown.
			return MessageStatus.SEND_SUCCESS.getValue();
		}
		ISDPMessage msg = conversation.getLastMessage();
		if(msg == null){
			return MessageStatus.SEND_SUCCESS.getValue();
		}
		return msg.getStatus().getValue();
	}

	public long getTime(){
		// 从缓存中获取	参数设置
		Conversation conversation = getConversation();
		if (conversation == null) {
			Logger.e("chatLog", "recentConversation get conversation fail:" + conversationId);
			// Returns 0 when the conversation is not in the cache.
			return 0;
		}
		return conversation.getLastMessageTime();
	}

    public Observable<CharSequence> getLastMsgObservable(@NonNull Context pContext, int maxLine) {
        // 从缓存中获取	参数设置
        Conversation conversation = getConversation();

        if (conversation == null) {
            Logger.e("chatLog", "recentConversation get conversation fail:" + conversationId);
            // Falls back to the last rendered text, which is null if nothing was rendered yet.
            return Observable.just(mLastMsgContent);
        }
		//草稿 优先显示草稿信息
		ConversationLastMessage conversationLastMessage = conversation.getExtension(ConversationLastMessage.class);
		if (conversationLastMessage == null) {
			return Observable.just(mLastMsgContent);
		}
		String drafInfo = conversationLastMessage.getDraft();
		// A draft is shown in preference to the last message, except when the conversation carries
		// @ ext info. Clearing mDraft makes a draft that comes back later render again.
		if (TextUtils.isEmpty(drafInfo) || ConversationUtils.isConversationWithAtExtInfo(conversationId)) {

			mDraft = null;
			ISDPMessage temp = conversation.getLastMessage();    // 获取最新消息

			if (temp == null) {
				Logger.e("chatLog", "recentConversation get latest message null:" + conversationId);
				return Observable.just(mLastMsgContent);
			}

			// Cached text is reused only for the same message that is not recalled and whose read
			// state is unchanged. A recall or a read-state change forces the text to be rebuilt.
			if (temp.equals(mLastMsg) && !MessageUtils.isRecalledMessage(temp) && mLastMsg.isRead() == temp.isRead()) {

				if(!TextUtils.isEmpty(mLastMsgContent)) {
					return Observable.just(mLastMsgContent);
				}
				return doGetLastMsgContent(pContext, temp, maxLine);
			} else {
				mLastMsg = temp;
				mLastMsgContent = "";
				return doGetLastMsgContent(pContext, temp, maxLine);
			}

		} else {
			Spannable decodeMessage = MessageUtils.decodeAtSpannable(drafInfo);
			String currentDraft = decodeMessage.toString();
			// Only the decoded plain text is compared, so a draft with the same text but different
			// @ markup reuses the cached content.
			if (currentDraft.equals(mDraft)){
				return Observable.just(mLastMsgContent);
			}
			mDraft = currentDraft;
			// 设置草稿  直接处理完返回
			mLastMsg = null;
			mLastMsgContent = IMStringUtils.getDraffSpannedContent(pContext, mDraft, maxLine);
			return Observable.just(mLastMsgContent);
		}
	}

	@NonNull
    protected Observable<CharSequence> doGetLastMsgContent(@NonNull Context pContext, @NonNull ISDPMessage tempMsg, int maxLine) {
        if (tempMsg == null) {
            Logger.e("chatLog", "recentConversation get latest message null:" + conversationId);
            return Observable.just(mLastMsgContent);
        }

        IContentSupplier supplier = ContentSupplierFactory.INSTANCE.getContentSupplier(tempMsg);
        if (supplier == null) {
            return Observable.just(mLastMsgContent);
        } else {
            return supplier.getContentForRecentConversationObservable(pContext, tempMsg, maxLine)
					.map(new Func1<Pair<Boolean, CharSequence>, CharSequence>() {
						@Override
						public CharSequence call(Pair<Boolean, CharSequence> pair) {
							// Only results flagged true in first are cached. Other results are
							// returned but not kept, so the next call asks the supplier again.
							if (pair.first) {
								mLastMsgContent = pair.second;
							}

							return pair.second;
						}
					});
        }
    }

	// implement this if you have unread at you
	public boolean isShowUnreadPoint(){
		return false;
	}
	/* 未读消息数 */
	public int getUnreadCount() {
		Conversation conversation = getConversation();

		if (conversation == null) {
			Logger.e("chatLog", "recentConversation get conversation fail:" + conversationId);
			return 0;
		}
		return conversation.getCount();
	}

	/* 长按事件响应 */
	public void onLongClick(@NonNull Context context) {
		StyleUtils.contextThemeWrapperToActivity(context);
	}

    /** 获取置顶时间 */
    public long getUpTime() {
        Conversation conversation = this.getConversation();
		return ConversationUtils.getTopTime(conversation);
    }

    public String getContactId(){
    	return contactId;
	}

	/**
	 * The next getLastMsgObservable call then sees a different message and rebuilds the text.
	 */
	public void resetLastMsg() {
		mLastMsg = null;
	}

    protected Conversation getConversation() {
        return ConversationUtils.getConversationFromCache(conversationId);
    }

    public String getDraft(){
        Conversation conversation = getConversation();
		if (conversation != null) {
			ConversationLastMessage drafInfo = conversation.getExtension(ConversationLastMessage.class);
			if (drafInfo != null){
				return drafInfo.getDraft();
			}
		}
		return null;
    }

	public ISDPMessage getLastMessage() {
		return mLastMsg;
	}
}
