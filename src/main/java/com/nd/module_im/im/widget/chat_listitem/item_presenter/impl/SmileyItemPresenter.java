/*
 * Sizes and loads the thumbnail of a smiley (sticker) message, and handles its resend. showSmiley
 * sets the image width to a quarter of the screen width, scales the height by the thumbnail's
 * aspect ratio, edits the view's layout params in place, and then asks the view to load the
 * thumbnail URL.
 */
package com.nd.module_im.im.widget.chat_listitem.item_presenter.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.nd.module_im.IMConst;
import com.nd.module_im.common.utils.IMStringUtils;

import nd.sdp.android.im.core.im.messageImpl.SmileyMessageImpl;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 消息项 组合功能展示相关presenter
 */
public class SmileyItemPresenter {
    public interface View {
        void setImageParam(ViewGroup.LayoutParams layoutParams);

        ViewGroup.LayoutParams getImageViewLayoutParams();

        void displayImage(String url);
    }

    private View mView;
    private final int mThumbWidth;

    public SmileyItemPresenter(Context context, View view) {
        mView = view;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Fixed at construction, so a later change in screen width is not picked up.
        mThumbWidth = screenWidth/4;
    }

    /**
     * 显示表情图片
     */
    public void showSmiley(ISDPMessage msg) {

        // The cast assumes only smiley messages reach this presenter; any other ISDPMessage throws
        // ClassCastException.
        SmileyMessageImpl message = (SmileyMessageImpl) msg;
        String origin_src = message.getThumbSrc();
        String src = IMStringUtils.getFullImageUrl(origin_src, IMConst.DEFAULT_THUMB_SIZE);
        int realWidth = message.getThumbWidth();
        int realHeight =  message.getThumbHeight();
        int width = mThumbWidth;
        // Integer arithmetic keeps the aspect ratio: 270 * 200 / 100 = 540. A thumb width of 0
        // leaves the height to wrap the content.
        int height = realWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : mThumbWidth*realHeight/realWidth;
        // The params object returned by the view is changed in place.
        ViewGroup.LayoutParams layoutParam = mView.getImageViewLayoutParams();
        layoutParam.height = height;
        layoutParam.width = width;
        mView.displayImage(src);
    }

    public ViewGroup.LayoutParams getInitLayoutParam() {
        // Resets the view's own params object to wrap content in both directions and returns that
        // same object.
        ViewGroup.LayoutParams layoutParam = mView.getImageViewLayoutParams();
        layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return layoutParam;
    }

    /**
     * 重发表情消息
     *
     * @param message 表情消息实体
     */
    public void doResend(ISDPMessage message) {
        // With no conversation for the message's id, nothing happens. Otherwise the message is
        // checked for read state and then deleted from the conversation.
        Conversation conversation = _IMManager.instance.getConversation(message.getConversationId());
        if (conversation != null) {
            conversation.isMessageRead(message);
            conversation.deleteMessage(message);
        }
    }
}
