/*
 * Holds one instance of every top-menu entry in a fixed order and hands out the entries that
 * belong to a given conversation type. The singleton is built eagerly when the class loads.
 * buildChatTopMenu returns a fresh list on each call, so callers may change that list without
 * touching the registry. The entry objects themselves are shared by every caller.
 */
package com.nd.module_im.viewInterface.chat.topMenu;

import com.nd.module_im.viewInterface.chat.topMenu.impl.ChatTopMenu_GRP_File;
import com.nd.module_im.viewInterface.chat.topMenu.impl.ChatTopMenu_GRP_Forum;
import com.nd.module_im.viewInterface.chat.topMenu.impl.ChatTopMenu_GRP_History;
import com.nd.module_im.viewInterface.chat.topMenu.impl.ChatTopMenu_GRP_Notice;
import com.nd.module_im.viewInterface.chat.topMenu.impl.ChatTopMenu_GRP_Setting;
import com.nd.module_im.viewInterface.chat.topMenu.impl.ChatTopMenu_P2P_File;
import com.nd.module_im.viewInterface.chat.topMenu.impl.ChatTopMenu_P2P_History;
import com.nd.module_im.viewInterface.chat.topMenu.impl.ChatTopMenu_P2P_Picture;
import com.nd.module_im.viewInterface.chat.topMenu.impl.ChatTopMenu_P2P_Setting;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * Registry of the chat screen's top-menu entries; each chat type gets the entries of its kind,
 * in registration order.
 */
public final class ChatTopMenuManager {
    private static final ChatTopMenuManager sInstance = new ChatTopMenuManager();
    private final List<IChatTopMenu> mMenus = new ArrayList<>();

    /**
     * Registration order is display order. The group entries are file, forum, history, notice and
     * setting; the one-to-one entries are file, history, picture and setting.
     */
    private ChatTopMenuManager() {
        mMenus.add(new ChatTopMenu_GRP_File());
        mMenus.add(new ChatTopMenu_GRP_Forum());
        mMenus.add(new ChatTopMenu_GRP_History());
        mMenus.add(new ChatTopMenu_GRP_Notice());
        mMenus.add(new ChatTopMenu_GRP_Setting());
        mMenus.add(new ChatTopMenu_P2P_File());
        mMenus.add(new ChatTopMenu_P2P_History());
        mMenus.add(new ChatTopMenu_P2P_Picture());
        mMenus.add(new ChatTopMenu_P2P_Setting());
    }

    public static ChatTopMenuManager getInstance() {
        return sInstance;
    }

    public List<IChatTopMenu> buildChatTopMenu(MessageEntity type) {
        List<IChatTopMenu> menus = new ArrayList<>();
        for (IChatTopMenu menu : mMenus) {
            // Matches by identity on the enum value. A type that no entry declares yields an empty
            // list, and null matches only entries whose getConvType returns null.
            if (menu.getConvType() == type) {
                menus.add(menu);
            }
        }
        return menus;
    }
}
