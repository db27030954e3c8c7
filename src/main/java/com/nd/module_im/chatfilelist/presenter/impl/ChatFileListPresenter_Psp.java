/*
 * Specializes the chat file list presenter for public accounts. Deleting files is refused, and the
 * conversation comes from the PUBLIC_NUMBER message entity. An account observer is added to
 * OfficialAccountNotifier in onActivityCreate and removed in onActivityDestroy. While it is
 * registered, it closes the screen when the user unsubscribes from this account.
 */
package com.nd.module_im.chatfilelist.presenter.impl;

import android.content.Context;

import com.nd.module_im.chatfilelist.bean.FileInfo;
import com.nd.module_im.chatfilelist.presenter.IChatFileListPresenter;

import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.contact.psp.notify.OfficialAccountNotifier;
import nd.sdp.android.im.contact.psp.notify.OfficialAccountObserver;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

public class ChatFileListPresenter_Psp extends ChatFileListPresenter_Base {
    public ChatFileListPresenter_Psp(Context context, IChatFileListPresenter.IView view) {
        super(context, view);
    }

    /**
     * Of all the callbacks, only the unsubscribe one acts; the others are empty.
     */
    private OfficialAccountObserver mIOAStatusObserver = new OfficialAccountObserver() {

        @Override
        public void onOfficialAccountUnsubed(OfficialAccountDetail account) {
            // Compares against mContactId, so unsubscribing from any other account leaves this
            // screen open.
            if (account.getPsp_id() == mContactId) {
                mView.finishView();
            }
        }

        @Override
        public void onOfficialAccountUnCollect(OfficialAccountDetail account) {

        }

        @Override
        public void onOfficialAccountSubed(OfficialAccountDetail account) {

        }

        @Override
        public void onOfficialAccountCanceled(long pspId) {

        }

        @Override
        public void onOfficialAccountChanged(OfficialAccountDetail account) {

        }

        @Override
        public void onOfficialAccountMenuChanged(OfficialAccountDetail account) {

        }
    };

    @Override
    public void onActivityCreate(int contactType, long contactId, String conversationId) {
        super.onActivityCreate(contactType, contactId, conversationId);

        // The same observer instance must be removed in onActivityDestroy, or the notifier keeps
        // calling back into a destroyed view.
        OfficialAccountNotifier.getInstance().addAccountObserver(mIOAStatusObserver);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        OfficialAccountNotifier.getInstance().removeAccountObserver(mIOAStatusObserver);
    }

    @Override
    public Conversation getConversation(long contactId) {
        // The SDK result is returned as is, with no check for a missing conversation.
        Conversation conversation = MessageEntity.PUBLIC_NUMBER.getConversation("" + contactId);
        return conversation;
    }

    /**
     * Every file is refused, and unlike the P2P and group versions no toast is shown.
     */
    @Override
    protected boolean hasRightToDelete(FileInfo fileInfo) {
        // 公众号不支持删除
        return false;
    }
}
