/*
 * Turns a message into display text synchronously by testing its type in a fixed order, and wraps
 * that text in a one-value observable for callers that expect a stream.
 */
package com.nd.module_im.im.messageDisplay;

import android.content.Context;
import android.support.v4.util.Pair;

import com.nd.module_im.R;
import com.nd.module_im.im.util.MessageUtils;

import nd.sdp.android.im.sdk.im.message.IAssociateMessage;
import nd.sdp.android.im.sdk.im.message.IAudioMessage;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import nd.sdp.android.im.sdk.im.message.IRichMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ISmileyMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;
import nd.sdp.android.im.sdk.im.message.IVideoMessage;

import rx.Observable;

/**
 * Text and rich messages show their text; pictures, smileys, voice, video and files a label of their kind; a merged
 * forward its title and summary.
 */
public class DefaultMessageContentSupplier extends BaseMessageContentSupplier {
    @Override
    protected CharSequence getContent(Context context, ISDPMessage message) {
        // Text and rich messages are tested first so their words show; a rich message's markup is
        // dropped by MessageUtils.rich2Text.
        if (message instanceof ITextMessage || message instanceof IRichMessage) {
            return MessageUtils.rich2Text(message);
        }
        if (message instanceof IPictureMessage) {
            return context.getString(R.string.im_chat_content_picture);
        }
        if (message instanceof ISmileyMessage) {
            return context.getString(R.string.im_chat_content_smiley);
        }
        if (message instanceof IAudioMessage) {
            return context.getString(R.string.im_chat_content_audio);
        }
        if (message instanceof IVideoMessage) {
            return context.getString(R.string.im_chat_content_video);
        }
        if (message instanceof IFileMessage) {
            return context.getString(R.string.im_chat_content_file);
        }
        if (message instanceof IAssociateMessage) {
            // Title and summary are joined on two lines.
            return ((IAssociateMessage) message).getTitle() + "\n" + ((IAssociateMessage) message).getSummary();
        }
        // Any other type shows its raw body as it is.
        return message.getRawMessage();
    }

    @Override
    protected Observable<Pair<Boolean, CharSequence>> getContentObservable(Context context, ISDPMessage message) {
        // The text is computed at the call, not on subscription, and emitted once with the flag
        // true, after which the observable completes.
        return Observable.just(Pair.create(true, getContent(context, message)));
    }
}
