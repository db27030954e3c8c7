/*
 * Hands any message, video or not, to ChatCollectionMessageManager's save, which builds the event
 * and shows the toast.
 */
package com.nd.module_im.im.util;

import android.content.Context;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/** Saves a video message to the collection (as ChatCollectionMessageManager does any message). */
public enum ChatCollectionMessageManager2 {
    INSTANCE;

    public void saveToCollection(Context context, ISDPMessage message) {
        ChatCollectionMessageManager.INSTANCE.saveToCollection(context, message);
    }
}
