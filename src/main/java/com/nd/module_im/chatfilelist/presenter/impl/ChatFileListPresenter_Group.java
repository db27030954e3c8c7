/*
 * Specializes the chat file list presenter for group chats, where upload and delete rights depend
 * on the current user's role and on whether the group is tagged as a department. onActivityCreate
 * registers a group observer and a group member observer with MyGroups and starts an IO-thread
 * lookup that fills mGroup and mRole. onActivityDestroy removes the same two observers. The
 * observers keep mRole current when the user is added with a role, and they close the screen when
 * this group is removed. The permission checks read mRole and mGroup, which stay null until the
 * lookup or an observer sets them.
 */
package com.nd.module_im.chatfilelist.presenter.impl;

import android.content.Context;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.bean.FileInfo;
import com.nd.module_im.chatfilelist.presenter.IChatFileListPresenter;

import java.util.List;
import java.util.Map;

import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupChangedObserver;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.GroupMemberChangedObserver;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.group.enumConst.GroupTag;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ChatFileListPresenter_Group extends ChatFileListPresenter_Base {
    /**
     * Null means the role is not known yet, and checkIsManager then treats the user as an ordinary
     * member. It is written both by the IO-thread lookup and by the member observer.
     */
    private GroupMemberRole mRole = null;
    /**
     * Set only by getRole. Until then, the department-tag checks in the upload and delete rules do
     * not apply.
     */
    private Group mGroup = null;

    private GroupMemberChangedObserver mGroupMemberChageObserver = new GroupMemberChangedObserver() {

        @Override
        public void onGroupMemberRoleChanged(long gid, GroupMember gb) {

        }

        @Override
        public void onGroupMemberExit(long gid, String uri) {

        }

        @Override
        public void onGroupMembersRemoved(long gid, List<String> uris) {

        }

        @Override
        public void onGroupMembersAdded(long gid, List<GroupMember> uris) {

        }

        @Override
        public void onGroupMembersAddedByRole(long gid, List<String> uris, GroupMemberRole role) {
            // Events for other groups are ignored. The role changes only when the current user's
            // URI is in the added list; e.g. uris [a, me] with role R set mRole to R.
            if (mContactId == gid) {
                String currUri = IMGlobalVariable.getCurrentUri();
                for (String uri : uris) {
                    if (uri.equals(currUri)) {
                        mRole = role;
                    }
                }

            }
        }

        @Override
        public void onGroupMembersChanged(long gid, List<GroupMember> gbs) {

        }
    };

    private GroupChangedObserver mGroupChageObserver = new GroupChangedObserver() {

        @Override
        public void onRemoveGroup(long gid) {
            // Only removal of this group reacts: the user sees a toast, then the view closes.
            if (gid == mContactId) {
                mView.toast(R.string.im_chat_group_has_been_deleted);
                mView.finishView();
            }
        }

        @Override
        public void onJoinGroupAccept(Group group) {

        }

        @Override
        public void onGroupInitFailed(Throwable e) {

        }

        @Override
        public void onGroupListInit() {
        }

        @Override
        public void onCreateGroup(Group group) {
        }

        @Override
        public void onAddGroup(Group group) {
        }

        @Override
        public void onGroupInfoChange(Group group, Map<String, Object> oldValueMap) {
        }
    };

    public ChatFileListPresenter_Group(Context context, IChatFileListPresenter.IView view) {
        super(context, view);
    }

    @Override
    public Conversation getConversation(long contactId) throws Exception {
        Conversation conversation = MessageEntity.GROUP.getConversation("" + contactId);
        if (conversation == null) {
            // Raises error code 20 with a localized message, so callers fail clearly when the
            // group conversation does not exist.
            throw new IMException(20,
                    mContext.getString(R.string.im_chat_not_found_group));
        }
        return conversation;
    }

    @Override
    public void onActivityCreate(int contactType, long contactId, String conversationId) {
        super.onActivityCreate(contactType, contactId, conversationId);

        // The same observer instances must be passed to the remove calls in onActivityDestroy, or
        // they stay registered with the shared MyGroups instance.
        MyGroups.getInstance().addGroupChangedObserver(mGroupChageObserver);
        MyGroups.getInstance().addGroupMemberChangedObserver(mGroupMemberChageObserver);

        // Asynchronous: this returns before mRole and mGroup are filled.
        getRole();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        MyGroups.getInstance().removeGroupChangedObserver(mGroupChageObserver);
        MyGroups.getInstance().removeGroupMemberChangedObserver(mGroupMemberChageObserver);
    }

    @Override
    public boolean hasRightToUpload() {
        // Only department groups limit uploads to managers. Other groups, and a group whose info
        // has not loaded yet, allow uploads.
        if (mGroup != null && GroupTag.getTag(mGroup.getTag()) == GroupTag.DEPARTMENT) {
            return checkIsManager();
        }

        return true;
    }

    private void getRole() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    // The local cache is tried first. The network fetch runs only when the group
                    // is missing locally and a network is available; if both fail, the fields stay
                    // unchanged.
                    Group group = _IMManager.instance.getMyGroups().getLocalGroupByGid(mContactId);
                    if (group == null && NetworkUtils.isNetworkAvailable(mContext)) {
                        group = _IMManager.instance.getMyGroups().getGroup(mContactId);
                    }

                    if (group != null) {
                        mRole = group.getRole();
                        mGroup = group;
                    }
                } finally {
                    // In finally, so the stream is completed even when a lookup throws.
                    subscriber.onCompleted();
                }
            }

        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Object>() {
            // Every event is ignored; the lookup's only effect is the fields it sets.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    private boolean checkIsManager() {

        // Any role other than Normal counts as a manager; an unknown (null) role does not.
        return mRole != null
                && mRole != GroupMemberRole.GroupMemberRoleNormal;
    }

    @Override
    protected boolean hasRightToDelete(FileInfo fileInfo) {
        boolean result = false;

        // The order matters: managers may always delete; non-managers in a department group are
        // refused; elsewhere only the file's owner may delete. E.g. a non-manager with uid 7
        // deleting a file owned by uid 5 in an ordinary group gets the "belongs to other" toast
        // and false.
        if (fileInfo != null) {
            // 管理员可删除；部门群只有管理员可删除；其他群只能删除自己的文件
            if (checkIsManager()) {
                result = true;
            } else if (mGroup != null && GroupTag.getTag(mGroup.getTag()) == GroupTag.DEPARTMENT){
                // Department non-managers are refused here even for their own files.
                mView.toast(R.string.IMG_NOT_ADMIN_DENIED);
            } else if (fileInfo.getOwnUid() != IMGlobalVariable.getCurrentUid()) {
                mView.toast(R.string.im_chat_cant_delte_file_belong_other);
            } else {
                result = true;
            }
        }

        return result;
    }
}
