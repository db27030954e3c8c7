/*
 * Turns chat messages into display text for a conversation preview. getContent returns the raw
 * message. getContentObservable builds a localized file or folder notice for stream messages and
 * emits it as a pair of a flag and the text. For messages sent by oneself, a display name is
 * looked up asynchronously in the contact cache; every other case emits one ready value at once.
 * Null input yields an empty string with flag true, and non-stream messages fall back to their raw
 * text.
 */
package com.nd.module_im.im.messageDisplay;

import android.content.Context;
import android.support.v4.util.Pair;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.TimeUtils;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.contactCache.NameValue;
import com.nd.module_im.im.util.ConversationUtils;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.IStreamMessage;

import rx.Observable;
import rx.functions.Func1;

public class StreamMessageContentSupplier extends BaseMessageContentSupplier {
    @Override
    protected String getContent(Context context, ISDPMessage msg) {
        return msg.getRawMessage();
    }

    @Override
    protected Observable<Pair<Boolean, CharSequence>> getContentObservable(final Context context, ISDPMessage
            msg) {
        // Each branch assigns exactly one observable here, and all but the contact-cache path emit
        // a single pair immediately through Observable.just.
        Observable<Pair<Boolean, CharSequence>> result;
        if (msg == null) {
            result = Observable.just(Pair.<Boolean, CharSequence>create(true, ""));
        } else if (msg instanceof IStreamMessage) {
            final IStreamMessage streamMessage = (IStreamMessage) msg;
            // the upper 32 bits of the message time hold seconds
            String time = TimeUtils.getTimeString((msg.getTime()
                    >> 32) * 1000L);

            // The time string built above is shared by both branches; for example, an upper half
            // of 1700 seconds becomes 1700 * 1000 = 1,700,000 milliseconds before formatting.
            if (msg.isFromSelf()) {
                Conversation conversation = ConversationUtils.getConversationFromCache(msg.getConversationId());
                // Without a cached conversation no name can be looked up, so the raw message text
                // is shown instead.
                if (conversation == null) {
                    result = Observable.just(Pair.create(true, msg.getRawMessage()));
                } else {
                    String userId = conversation.getConversationId();
                    // The conversation id is used as the user id for the USER cache lookup, and
                    // the flag in the emitted pair comes from the NameValue rather than being
                    // fixed to true.
                    result = ContactCacheManager.getInstance().getDisplayNameValue(ContactCacheType.USER, userId)
                            .map(new Func1<NameValue, Pair<Boolean, CharSequence>>() {
                                @Override
                                public Pair<Boolean, CharSequence> call(NameValue nameValue) {
                                    String name = nameValue.second.toString();
                                    // Type 0 selects the file wording and any other type the
                                    // folder wording; both format the time, the resolved name and
                                    // the file name.
                                    return streamMessage.getType() == 0 ? Pair.create(nameValue.first,
                                            context.getString(R.string.im_chat_file_received_other, time, name,
                                                    streamMessage.getFileName())) : Pair.create(nameValue.first,
                                            context.getString(R.string.im_chat_folder_received_other, time, name,
                                                    streamMessage.getFileName()));
                                }
                            });
                }

            } else {
                // Messages from others need no name lookup, so the same type 0 file-versus-folder
                // choice is made with only the time and the file name.
                result = streamMessage.getType() == 0 ? Observable.just(Pair.<Boolean, CharSequence>create(true,
                        context.getString(R.string.im_chat_file_received,
                                time, ((IStreamMessage) msg).getFileName()))) :
                        Observable.just(Pair.<Boolean, CharSequence>create(true, context.getString(R.string
                                        .im_chat_folder_received,
                                time, ((IStreamMessage) msg).getFileName())));
            }

        } else {
            result = Observable.just(Pair.create(true, msg.getRawMessage()));
        }

        return result;
    }
}
