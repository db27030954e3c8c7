/*
 * A group-chat top menu entry that opens a forum section for the group. onClick first resolves a
 * display name for the group through the contact cache. gotoGrpSet then finds the group, builds a
 * parameter map scoped to its gid, and fires the app-factory event with it. Only a group owner
 * gets their own uid added as uid and mng_uids.
 */
package com.nd.module_im.viewInterface.chat.topMenu.impl;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Subscriber;

public class ChatTopMenu_GRP_Forum implements IChatTopMenu {
    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_chat_top_menu_grp_forum);
    }

    @Override
    public int getICon() {
        return R.drawable.chat_icon_top_menu_forum;
    }

    @Override
    public String getSortName() {
        return "forum";
    }

    /**
     * When no group matches the value from pConv.getDraft(), it shows a plain toast and fires no
     * event.
     */
    private void gotoGrpSet(Context context, Conversation pConv, String grpName) {
        Group grp = _IMManager.instance.getMyGroups().getGroupByConversationId(pConv.getDraft());
        if (grp == null) {
            ToastUtils.display(context, "group is null");
        } else {
            // uid stays 0 and is left out of the map unless the current user owns the group.
            long uid = 0;
            String ectype = "2";
            MapScriptable param = new MapScriptable<>();
            // The gid is concatenated with an empty string, so scopeid is sent as text.
            String strGid = grp.getGid() + "";
            GroupMemberRole role = grp.getRole();
            //owner
            if (role == GroupMemberRole.GroupMemberRoleOwner) {
                uid = IMGlobalVariable.getCurrentUid();
                param.put("uid", uid);
                // mng_uids is a one-element array that holds the same uid.
                param.put("mng_uids", new long[]{uid});
            }
            param.put("scopetype", ectype);
            param.put("scopeid", strGid);
            param.put("name", grpName);
            param.put("subscribeButtonHide", true);
            AppFactory.instance().triggerEvent(context, "event_forum_special_sectionhome", param);
            Logger.d("ChatTopMenu_GRP_Forum", "on clike " + param.toString());
        }
    }

    @Override
    public void onClick(final Context context, final Conversation pConv) {
        // The name lookup is asynchronous. The forum opens only when onNext delivers a name, and
        // both onError and onCompleted are empty, so a failed lookup does nothing visible.
        ContactCacheManager.getInstance()
                .getDisplayNameExceptKey(ContactCacheType.GROUP, pConv.getConversationId())
                .subscribe(new Subscriber<CharSequence>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CharSequence charSequence) {
                        onDisplayNameLoaded(charSequence);
                    }

                    public void onDisplayNameLoaded(CharSequence charSequence) {
                        // Falls back to the raw conversation id when the cached name is null or
                        // empty. For example, an empty name for conversation 12345 sends the name
                        // 12345.
                        String grpName = pConv.getConversationId();
                        if (!TextUtils.isEmpty(charSequence)) {
                            grpName = charSequence.toString();
                        }
                        gotoGrpSet(context, pConv, grpName);
                    }
                });
    }

    @Override
    public MessageEntity getConvType() {
        return MessageEntity.GROUP;
    }
}
