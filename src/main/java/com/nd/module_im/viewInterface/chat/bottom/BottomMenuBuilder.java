/*
 * Fluent builder that collects bottom menu functions in the order its enable methods are called
 * and hands them back from build. The burn, net disk, collection and assignment methods add their
 * item only when a config check passes; the others always add. enableDynamic pulls registered
 * entries of one type from DynamicBottomMenuManager. Calling a method twice adds the item twice.
 */
package com.nd.module_im.viewInterface.chat.bottom;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_Assignment;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_Burn;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_Camera;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_Collection;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_DynChatInput;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_File;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_NetDisk;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_Photo;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_Scrawl;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_Shake;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_SmallVideo;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_Writing;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 底部菜单产生者
 */

public class BottomMenuBuilder {

    /**
     * Insertion order here is the order the menu items appear in; nothing is deduplicated.
     */
    private ArrayList<IBottomFunction> mBottomFunctions = new ArrayList<>();

    public BottomMenuBuilder enableSmallVideo(){
        mBottomFunctions.add(new BottomFunction_SmallVideo());
        return this;
    }

    public BottomMenuBuilder enableCamera(@NonNull Action1<Uri> action1){
        mBottomFunctions.add(new BottomFunction_Camera(action1));
        return this;
    }

    public BottomMenuBuilder enablePhoto(){
        mBottomFunctions.add(new BottomFunction_Photo());
        return this;
    }

    public BottomMenuBuilder enableBurn(@NonNull Action0 action0,boolean isBurnNow){
        // When burn is unsupported the call adds nothing, so callers can chain it unconditionally.
        if (IMComConfig.isSupportMsgBurn()) {
            mBottomFunctions.add(new BottomFunction_Burn(action0,isBurnNow));
        }
        return this;
    }

    public BottomMenuBuilder enableFile(){
        mBottomFunctions.add(new BottomFunction_File());
        return this;
    }

    public BottomMenuBuilder enableWriting(){
        mBottomFunctions.add(new BottomFunction_Writing());
        return this;
    }

    public BottomMenuBuilder enableScrawl(){
        mBottomFunctions.add(new BottomFunction_Scrawl());
        return this;
    }

    public BottomMenuBuilder enableNetDisk(@NonNull Conversation conversation){
        // Silently skipped when the net disk is unavailable; collection and assignment below
        // follow the same pattern with their own config checks.
        if (IMComConfig.isNetDiskAvailable()) {
            mBottomFunctions.add(new BottomFunction_NetDisk(conversation));
        }
        return this;
    }

    public BottomMenuBuilder enableCollection(){
        if (IMComConfig.isCollectionAvailable()) {
            mBottomFunctions.add(new BottomFunction_Collection());
        }
        return this;
    }

    public BottomMenuBuilder enableAssignMent(@NonNull Conversation conversation){
        if (IMComConfig.isERPAvaiable()) {
            mBottomFunctions.add(new BottomFunction_Assignment(conversation));
        }
        return this;
    }

    public BottomMenuBuilder enableShake(@NonNull Action0 action0){
        // Unlike enableBurn, no config check here: the shake item is always added.
        mBottomFunctions.add(new BottomFunction_Shake(action0));
        return this;
    }

    public BottomMenuBuilder enableDynamic(int type, Conversation conversation, BottomFunction_DynChatInput.TypeClickListener typeClickListener) {

        // Adds every registered dynamic entry whose type equals the given one, in registration
        // order, each bound to this conversation and listener; if none match, nothing is added.
        List<IBottomFunction> dynamicMenus = DynamicBottomMenuManager.INSTANCE.filterAndCreateMenus(type,conversation,typeClickListener);
        mBottomFunctions.addAll(dynamicMenus);
        return this;
    }

    public List<IBottomFunction> build(){
        // Returns the builder's own list rather than a copy, so further enable calls on the same
        // builder also change a list already returned.
        return mBottomFunctions;
    }

}
