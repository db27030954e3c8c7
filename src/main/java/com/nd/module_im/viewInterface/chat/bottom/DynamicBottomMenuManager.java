/*
 * Process-wide enum singleton holding registered dynamic bottom menu entries, each made of a type,
 * icon, name and uri. Entries live in a synchronized insertion-ordered set. Re-adding an equal
 * entry has no effect, and menus come out in first-registration order. filterAndCreateMenus turns
 * the entries of one type into menu functions for a given conversation and listener.
 */
package com.nd.module_im.viewInterface.chat.bottom;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_DynChatInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * 动态底部菜单管理
 */
public enum DynamicBottomMenuManager {

    INSTANCE;

    /**
     * LinkedHashSet keeps registration order and drops entries equal under DynamicData.equals.
     */
    private final Set<DynamicData> mDynamicDatas = Collections.synchronizedSet(new LinkedHashSet<DynamicData>());

    // 增加动态菜单
    public void addDynamicMenu(int type, int icon, String menuName, String uri) {

        DynamicData dynamicData = new DynamicData(type, icon, menuName, uri);
        // An entry with the same four values as an existing one is not added again and keeps its
        // original position.
        mDynamicDatas.add(dynamicData);
    }

    // 清空所有配置
    public void clearDynamicMenu(){
        // Removes entries of every type; later builds get no dynamic menus until entries are added
        // again.
        mDynamicDatas.clear();
    }

    public List<IBottomFunction> filterAndCreateMenus(int type, Conversation conversation, BottomFunction_DynChatInput.TypeClickListener typeClickListener) {

        List<IBottomFunction> dynamicMenus = new ArrayList<>();
        for (DynamicData dynamicData : mDynamicDatas) {
            // Only exact type matches count: with entries of types 1, 2, 1, type 1 yields two
            // menus in that order and type 3 yields an empty list.
            if (dynamicData.type == type) {

                BottomFunction_DynChatInput menu = new BottomFunction_DynChatInput(
                        dynamicData.icon,
                        dynamicData.menuName,
                        dynamicData.uri,
                        conversation,
                        typeClickListener);
                dynamicMenus.add(menu);
            }
        }

        return dynamicMenus;
    }

    /**
     * Equality and hash cover all four fields, with two null names or two null uris counting as
     * equal.
     */
    public static class DynamicData {
        public int type;
        public int icon;
        public String menuName;
        public String uri;

        public DynamicData(int type, int icon, String menuName, String uri) {
            this.type = type;
            this.icon = icon;
            this.menuName = menuName;
            this.uri = uri;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DynamicData that = (DynamicData) o;

            if (type != that.type) return false;
            if (icon != that.icon) return false;
            if (menuName != null ? !menuName.equals(that.menuName) : that.menuName != null) return false;
            return uri != null ? uri.equals(that.uri) : that.uri == null;

        }

        @Override
        public int hashCode() {
            // Combines the fields with the usual multiplier of 31, counting a null string as 0 to
            // match equals treating two nulls as equal.
            int result = type;
            result = 31 * result + icon;
            result = 31 * result + (menuName != null ? menuName.hashCode() : 0);
            result = 31 * result + (uri != null ? uri.hashCode() : 0);
            return result;
        }
    }

}
