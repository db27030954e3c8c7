/*
 * Picks the display supplier for a message by its runtime type; one supplier object per kind is
 * built with the enum constant and shared by every message of that kind.
 */
package com.nd.module_im.im.messageDisplay;

import nd.sdp.android.im.sdk.im.message.ArticleContent;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.IStreamMessage;

/** The content supplier for each kind of message. */
public enum ContentSupplierFactory {
    INSTANCE;

    private final IContentSupplier mControl = new ControlMessageContentSupplier();
    private final IContentSupplier mStream = new StreamMessageContentSupplier();
    private final IContentSupplier mArticle = new ArticleMessageContentSupplier();
    private final IContentSupplier mDefault = new DefaultMessageContentSupplier();

    public IContentSupplier getContentSupplier(ISDPMessage message) {
        // The checks run in order, so a message that is both a control and a stream message gets
        // the control supplier; anything unmatched falls to the default.
        if (message instanceof IControlMessage) {
            return mControl;
        }
        if (message instanceof IStreamMessage) {
            return mStream;
        }
        if (message instanceof ArticleContent) {
            return mArticle;
        }
        return mDefault;
    }
}
