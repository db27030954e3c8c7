/*
 * Long-click menu item that forwards a message by opening the contact picker. isEnable accepts
 * non-system messages that were sent or received successfully, excluding box and control messages.
 * It also excludes smileys unless they report themselves forwardable, and it stores the message.
 * onClick needs an Activity context and takes getMessage's forwardable form, in which an article
 * becomes a link message built from its first item. It clones associate messages and passes the
 * result to SelectContactManager.startSelectContactActivityByForward. All instances compare equal
 * and share a hash code.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.SelectContactManager;
import com.nd.sdp.android.common.res.StyleUtils;

import java.util.ArrayList;

import nd.sdp.android.im.core.im.messageImpl.SmileyMessageImpl;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ArticleContent;
import nd.sdp.android.im.sdk.im.message.ArticleItem;
import nd.sdp.android.im.sdk.im.message.IAssociateMessage;
import nd.sdp.android.im.sdk.im.message.IBoxMessage;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

public class MenuItemForward implements IChatListLongClickMenu {

    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_forward);
    }

    @Override
    public void onClick(Context context) {

        // A context that is not an Activity makes the click do nothing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            ISDPMessage msg = getMessage();
            // getMessage returns null when nothing was stored or an article has no items; the
            // click is then ignored.
            if (msg != null) {
                if (msg instanceof IAssociateMessage) {
                    try {
                        msg.getConversationId();
                        // Associate messages are forwarded as a clone; if cloning throws
                        // IMException the forward is abandoned.
                        msg = SDPMessageFactory.cloneMessage(msg);
                    } catch (IMException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                EventAspect.triggerEvent("IM_talk_news", "转发");
                activity = StyleUtils.contextThemeWrapperToActivity(activity);

                SelectContactManager.startSelectContactActivityByForward(activity, msg);
            }
        }
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        if (null == message || message.isBurn()) {
            return false;
        }

        boolean result = false;
        // Stored before the checks, so a rejected message still replaces the earlier one.
        mMessage = message;

        String contentType = message.getContentType();
        ContentType type = ContentType.getTypeByString(contentType);
        // SYSTEM and SYSTEM_P2P content never forwards, and of the rest only SEND_SUCCESS or
        // RECEIVED messages qualify, so pending or failed sends do not.
        if (type != ContentType.SYSTEM && type != ContentType.SYSTEM_P2P) {
            if (message.getStatus() == MessageStatus.SEND_SUCCESS || message.getStatus() == MessageStatus.RECEIVED) {
                if (!(mMessage instanceof IBoxMessage) && !(mMessage instanceof IControlMessage)) {
                    // For smileys the message itself decides forwardability.
                    if(mMessage instanceof SmileyMessageImpl){
                        result = ((SmileyMessageImpl) mMessage).isForwardable();
                    }else{
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o || !(o instanceof MenuItemForward)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.getClass().getName().hashCode();
    }

    /**
     * Converts an article into a link message using its first item's href as both link arguments,
     * plus its picture. Example: summary "S" and title "T" give title "T" and description "S"; an
     * empty summary with title "T" gives title null and description "T". Any other message is
     * returned unchanged.
     */
    public ISDPMessage getMessage() {
        ISDPMessage msg = null;
        if ( mMessage != null ) {
            if ( mMessage instanceof ArticleContent ) {
                ArticleContent articleMsg = (ArticleContent) mMessage;
                ArrayList<ArticleItem> items = articleMsg.getItems();
                if ( items != null && !items.isEmpty() ) {
                    ArticleItem item = items.get(0);
                    String description = item.summary;
                    String title = item.title;
                    if ( TextUtils.isEmpty(description) ) {
                        description = item.title;
                        title = null;
                    }
                    msg = SDPMessageFactory.createLinkMessage(item.href, item.href, item.pictureFile, title, description, null);
                }
            } else {
                msg = mMessage;
            }
        }

        return msg;
    }

}
