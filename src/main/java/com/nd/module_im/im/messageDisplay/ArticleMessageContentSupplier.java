/*
 * Turns article messages into display text: the article's own display text when the message is an
 * ArticleContent, its raw message otherwise, and null for a null message.
 */
package com.nd.module_im.im.messageDisplay;

import android.content.Context;
import android.support.v4.util.Pair;

import nd.sdp.android.im.sdk.im.message.ArticleContent;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;

public class ArticleMessageContentSupplier extends BaseMessageContentSupplier {
    @Override
    protected String getContent(Context context, ISDPMessage message) {
        if (message == null){
            return null;
        }
        else if (message instanceof ArticleContent) {
            return ((ArticleContent) message).getDisplayText();
        }
        else{
            return message.getRawMessage();
        }

    }

    @Override
    protected Observable<Pair<Boolean, CharSequence>> getContentObservable(Context context, ISDPMessage message) {
        // Computed at once and wrapped with a true flag, so the text passes the notification
        // filter in BaseMessageContentSupplier.
        return Observable.just(Pair.create(true, (CharSequence) getContent(context, message)));
    }
}
