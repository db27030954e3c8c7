/*
 * Declares the text a message shows in each place it appears, each as an observable so a supplier
 * may build it later; the recent-list variant also emits a flag beside the text, and the recent
 * and merged-forward variants take an emotion size.
 */
package com.nd.module_im.im.messageDisplay;

import android.content.Context;
import android.support.v4.util.Pair;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;

/** The text a message shows in the chat, the recent list, a notification and a merged forward. */
public interface IContentSupplier {
    Observable<CharSequence> getContentForChatObservable(Context context, ISDPMessage message);

    Observable<CharSequence> getContentSummaryForMultiForward(Context context, ISDPMessage message, int emotionSize);

    Observable<Pair<Boolean, CharSequence>> getContentForRecentConversationObservable(Context context,
                                                                                     ISDPMessage message,
                                                                                     int emotionSize);

    Observable<CharSequence> getContentForNotificationObservable(Context context, ISDPMessage message);
}
