/*
 * A group-chat top menu entry that opens the group notice screen. The group is fetched on an
 * io-scheduler thread by parsing the conversation id as the gid. If that lookup throws or yields
 * null, the subscriber falls back to the locally stored group. Any role other than normal member
 * gets the notice screen with editing turned on.
 */
package com.nd.module_im.viewInterface.chat.topMenu.impl;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.group.activity.GroupShowNoticeActivity;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ChatTopMenu_GRP_Notice implements IChatTopMenu {
    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_chat_top_menu_grp_notice);
    }

    @Override
    public int getICon() {
        return R.drawable.chat_icon_top_menu_notice;
    }

    @Override
    public String getSortName() {
        return "notice";
    }

    @Override
    public void onClick(final Context context, final Conversation pConv) {
        Observable.create(new Observable.OnSubscribe<Group>() {
            @Override
            public void call(Subscriber<? super Group> pSubscriber) {
                // Catching here turns any failure, including a non-numeric id, into a null item,
                // so onNext still runs and onCompleted still follows.
                try {
                    pSubscriber.onNext(_IMManager.instance.getMyGroups().getGroup(Long.parseLong(pConv.getConversationId())));
                } catch (Exception e) {
                    e.printStackTrace();
                    pSubscriber.onNext(null);
                }
                pSubscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Group>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Group group) {
                openGroupNotice(group);
            }

            public void openGroupNotice(Group group) {
                // The local copy is consulted only when the first lookup threw or returned null.
                if (group == null) {
                    group = _IMManager.instance.getMyGroups().getLocalGroupByGid(Long.parseLong(pConv.getConversationId()));
                }
                //当前是否显示修改权限
                boolean showEdit = group.getRole() != GroupMemberRole.GroupMemberRoleNormal;
                GroupShowNoticeActivity.start(context, group.getGid(), showEdit);
            }
        });
    }

    @Override
    public MessageEntity getConvType() {
        return MessageEntity.GROUP;
    }
}
