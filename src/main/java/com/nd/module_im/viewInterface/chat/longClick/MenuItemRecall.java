/*
 * Long-click menu item that recalls a message. isEnable rejects null and search-result messages
 * and any conversation that belongs to an official account, as well as control, smiley and box
 * messages. Otherwise it enables the item only for messages sent successfully or received with
 * isFromSelf() true. onClick either shows a no-network toast or hands the stored message to
 * MessageRecallProcessor.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.ToastUtils;

import nd.sdp.android.im.contact.psp.MyOfficialAccounts;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.core.im.messageImpl.BoxMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SmileyMessageImpl;
import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

public class MenuItemRecall implements IChatListLongClickMenu {

    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_recall);
    }

    @Override
    public void onClick(Context context) {
        // Without a message stored by an enabling isEnable call, the click does nothing.
        if (null != mMessage) {
            EventAspect.triggerEvent("IM_talk_news", "撤回");
            // Recall is attempted only with a network available; otherwise only a toast is shown.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.display(context, R.string.im_chat_net_not_work);
            } else {
                MessageRecallProcessor.INSTANCE.recallMessage(context, mMessage);
            }
        }

    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        if (null == message || message.isSearch()) {
            return false;
        }
        // Any official-account match for this conversation id hides recall.
        OfficialAccountDetail opt = MyOfficialAccounts.INSTANCE.dbGetOfficialAccountByConvID(message.getConversationId());
        if (opt != null) {
            return false;
        }

        boolean result = false;
        if (message instanceof IControlMessage
                || message instanceof SmileyMessageImpl
                || message instanceof BoxMessageImpl) {
            return false;
        } else if (message.getStatus() == MessageStatus.SEND_SUCCESS) {
            // Unlike the other items, mMessage is set only when the item is enabled, so a rejected
            // check leaves the earlier message in place.
            mMessage = message;
            result = true;
        } else if (message.getStatus() == MessageStatus.RECEIVED && message.isFromSelf()) {
            mMessage = message;
            result = true;
        }

        return result;
    }

}
