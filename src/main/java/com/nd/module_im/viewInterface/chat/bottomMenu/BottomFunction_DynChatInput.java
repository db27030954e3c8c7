/*
 * Bottom-menu entry built from caller data rather than resources. The caller supplies the icon,
 * label, target uri, conversation and a TypeClickListener, and a tap forwards the context, uri and
 * conversation to that listener, which decides how to fill in and open the uri. The person and
 * group listeners in this package implement the nested interface.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.content.Context;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

public class BottomFunction_DynChatInput implements IBottomFunction {
    private int mIcon;
    private String mName;
    private String mUri;
    private TypeClickListener mTypeClickListener;
    private Conversation mConversation;

    public BottomFunction_DynChatInput(int icon, String txt, String uri,Conversation conversation ,TypeClickListener Listener) {
        mIcon = icon;
        mName = txt;
        mUri = uri;
        mConversation = conversation;
        mTypeClickListener = Listener;
    }

    @Override
    public String getLabel(Context ctx) {
        return mName;
    }

    @Override
    public int getAppResId() {
        return mIcon;
    }

    @Override
    public void onClick(Context context) {
        mTypeClickListener.onClick(context,mUri,mConversation);
    }

    /**
     * Two entries are equal when icon, label, uri and listener class all match. The conversation
     * is not compared, so the same item built for two chats is equal. mName and mUri must be
     * non-null here.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o == null || !(o instanceof BottomFunction_DynChatInput)) {
            return result;
        }

        BottomFunction_DynChatInput otherMenu = (BottomFunction_DynChatInput)o;

        if (otherMenu.mIcon == mIcon
                && otherMenu.mName.equals(mName)
                && otherMenu.mUri.equals(mUri)
                && mTypeClickListener.getClass() == ((BottomFunction_DynChatInput) o).mTypeClickListener.getClass() ) {
            result = true;
        }
        return result;
    }

    /**
     * A constant per-class hash keeps objects that compare equal in the same bucket, as equals
     * requires.
     */
    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }


    /**
     * 类型点击接口，用于区分个人和群
     */
    public interface TypeClickListener {
        public void onClick(Context context,String uri,Conversation conversation);
    }
}
