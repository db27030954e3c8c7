/*
 * Declares the presenter that collects or deletes a merged message, and the view it drives: a
 * pending indicator shown by string resource and later dismissed, then a delete result.
 */
package com.nd.module_im.im.presenter;

import android.content.Context;

import nd.sdp.android.im.sdk.im.message.IAssociateMessage;

/**
 * Collects a merged message, or deletes it from the collection (through the collection component).
 */
public interface IMultiMsgCollectPresenter {
    void collect(Context context, IAssociateMessage msg);

    void delete(Context context, String sourceId);

    void quit();

    interface IView {
        void showPending(int resId);

        void dismissPend();

        void onDeleteSuccess();

        void onDeleteFaild(Throwable e);
    }
}
