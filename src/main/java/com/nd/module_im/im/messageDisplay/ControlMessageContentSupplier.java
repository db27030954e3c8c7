/*
 * Supplies display text for control messages, treating shake messages specially and showing the
 * raw message for every other kind. In getContentObservable, a self-sent shake is described with a
 * name from the user contact cache, while a received shake becomes a coloured fixed string. The
 * chat view replaces the base pipeline with a synchronous choice between a shake string and the
 * raw message.
 */
package com.nd.module_im.im.messageDisplay;

import android.content.Context;
import android.support.v4.util.Pair;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.contactCache.NameValue;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.im.util.MessageUtils;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;
import rx.functions.Func1;

/**
 * 控制消息
 *
 */
public class ControlMessageContentSupplier extends BaseMessageContentSupplier {

    @Override
    protected CharSequence getContent(Context context, ISDPMessage message) {
        return message.getRawMessage();
    }

    @Override
    protected Observable<Pair<Boolean, CharSequence>> getContentObservable(final Context context, ISDPMessage message) {
        Observable<Pair<Boolean, CharSequence>> ret;
        if (MessageUtils.isShakeMessage(message)) {
            if (message.isFromSelf()) {
                // 自己抖动
                // 从缓存中查找名称
                Conversation conv= ConversationUtils.getConversationFromCache(message.getConversationId());
                // Without a cached conversation the raw message is shown, with flag true.
                if(conv==null){
                    ret= Observable.just(Pair.create(true, (CharSequence) message.getRawMessage()));
                }
                else {
                    // The conversation id is used as the user uid for the name lookup, and the
                    // NameValue's first element becomes the result flag.
                    final String uid=conv.getConversationId();
                    ret = ContactCacheManager.getInstance().getDisplayNameValue(ContactCacheType.USER, uid).map(new Func1<NameValue, Pair<Boolean, CharSequence>>() {
                        @Override
                        public Pair<Boolean, CharSequence> call(NameValue nameValue) {
                            String name=nameValue.second.toString();
                            return Pair.create(nameValue.first, (CharSequence) context.getString(R.string.im_chat_shake_me, name));
                        }
                    });
                }

            } else {
                // Received shakes show a fixed string styled by IMStringUtils with
                // chatlist_shake_color, and carry flag true.
                String text = context.getString(R.string.im_chat_shake_other);
                ret= Observable.just(Pair.create(true,
                    IMStringUtils.getSpannedContent(context, text, text.length(), R.color.chatlist_shake_color, 0)));
            }
        } else {
            ret= Observable.just(Pair.create(true, (CharSequence) message.getRawMessage()));
        }
        return ret;
    }

    @Override
    public Observable<CharSequence> getContentForChatObservable(Context context, ISDPMessage msg) {
        // Replaces the base chat pipeline, so recall notices and multi-language replacement are
        // not applied here. A null message returns null rather than an Observable, and a SHAKING
        // control message shows im_chat_shake.
        return msg == null ?
                null : msg instanceof IControlMessage
                && ((IControlMessage) msg).getControlType() == ControlType.SHAKING ?
                Observable.<CharSequence>just(context.getString(R.string.im_chat_shake)) :
                Observable.<CharSequence>just(msg.getRawMessage());
    }
}
