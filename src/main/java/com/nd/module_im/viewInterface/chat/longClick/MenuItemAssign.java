/*
 * Long-click chat menu item that turns a text or rich message in a one-to-one conversation into an
 * order request. isEnable decides whether the item shows and stores the message in mMessage, and
 * onClick later reads it, so isEnable must run first. On click, the peer's display name is fetched
 * asynchronously from the contact cache through an Rx subscription. The conversation id, that name
 * and the message flattened to plain text are then passed to IMComponent.notifyPlaceErpOrder.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.im.util.MessageUtils;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.message.IRichMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;

import rx.Subscriber;

public class MenuItemAssign implements IChatListLongClickMenu {

    /**
     * Message captured by isEnable and used by onClick; it holds the last message checked, not
     * necessarily one that enabled the item.
     */
    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_assignment);
    }

    @Override
    public void onClick(final Context  context) {
        // A click before any isEnable call does nothing.
        if (null != mMessage) {
            EventAspect.triggerEvent("IM_talk_news", "下单");
            // The conversation is fetched again by the stored message's id; if the SDK no longer
            // has it, the click is dropped.
            final Conversation conversation = _IMManager.instance.getConversation(mMessage.getConversationId());

            if(conversation == null) {
                return;
            }
            final String id = conversation.getConversationId();

            // The conversation id is passed as the USER key, so in a one-to-one chat the name
            // lookup treats the conversation id as the peer's id.
            ContactCacheManager.getInstance().getDisplayNameExceptKey(ContactCacheType.USER, id)
                    .subscribe(new Subscriber<CharSequence>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(CharSequence charSequence) {

                            handleName(charSequence);
                        }

                        public void handleName(CharSequence charSequence) {

                            // Falls back to the raw id when the cache emits null or empty text,
                            // for example an empty name gives uname = id.
                            String uname = id;
                            if (!TextUtils.isEmpty(charSequence)) {
                                uname = charSequence.toString();
                            }

                            // rich2Text flattens rich content so the order request receives plain
                            // text.
                            String result = MessageUtils.rich2Text(mMessage);

                            IMComponent.notifyPlaceErpOrder(context, conversation.getConversationId(), uname, result);
                        }
                    });
        }
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        // Messages for which isBurn() is true never offer this item.
        if (null == message || message.isBurn()) {
            return false;
        }

        boolean result = false;
        // Stored before the type checks, so a rejected message still replaces the previous one.
        mMessage = message;

        //只支持文本消息
        if (!(message instanceof ITextMessage || message instanceof IRichMessage)) {
            return result;
        }

        Conversation conversation = _IMManager.instance.getConversation(message.getConversationId());
        if (conversation == null) {
            return result;
        }

        //只支持单聊
        boolean isGroupTalk = ConversationUtils.isGroupConversation(conversation);
        // The group flag lets getType tell group ids from personal ones; only a PERSON result
        // enables the item, so any other entity type keeps result false.
        MessageEntity type = MessageEntity.getType(conversation.getConversationId(), isGroupTalk);
        if (type == MessageEntity.PERSON) {

            mMessage = message;
            result = true;
        }

        return result;
    }

}
