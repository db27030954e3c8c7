/*
 * Builds the chat bottom menu used in burn-after-reading mode: small video, camera bound to the
 * bottom view's camera action, photo, and a burn toggle. The toggle gets the manager's switch
 * action and its current on/off state, both read each time getMenus is called.
 */
package com.nd.module_im.viewInterface.burn;

import android.support.annotation.NonNull;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.im.widget.chat_bottom.ChatBottomView;
import com.nd.module_im.viewInterface.chat.bottom.BottomMenuBuilder;
import com.nd.module_im.viewInterface.chat.bottomMenu.IChatBottomFactory;

import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * 阅后即焚
 */

public class BurnBottomFactory implements IChatBottomFactory {

    private ChatBottomView mBottomView;
    private IBurnModeManager mBurnModeManager;

    public BurnBottomFactory(ChatBottomView bottomView, IBurnModeManager burnModeManager){
        mBottomView = bottomView;
        mBurnModeManager = burnModeManager;
    }

    @NonNull
    @Override
    public List<IBottomFunction> getMenus(Conversation conversation) {
        // The order of the enable calls is the order of the menu items; the burn item is dropped
        // when burn messages are not supported.
        return new BottomMenuBuilder().enableSmallVideo()
                .enableCamera(mBottomView.getCameraAction())
                .enablePhoto()
                .enableBurn(mBurnModeManager.switchBurn(),mBurnModeManager.isBurn())
                .build();
    }
}
