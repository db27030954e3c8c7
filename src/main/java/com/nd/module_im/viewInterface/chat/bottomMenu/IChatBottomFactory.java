/*
 * Contract for building the list of bottom-menu functions shown for a conversation;
 * implementations must return a non-null list for a non-null conversation.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.support.annotation.NonNull;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;

import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * 底部弹窗工厂
 *
 */

public interface IChatBottomFactory {

    @NonNull
    List<IBottomFunction> getMenus(@NonNull Conversation conversation);
}
