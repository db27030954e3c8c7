/*
 * Contract between the group detail screen and its presenter. The screen calls the presenter
 * methods in response to user actions, and the presenter updates the screen through the nested
 * View: loading indicators, group fields, members, policy switches and what the user's role
 * allows. Group fields are pushed one setter at a time rather than as a single model.
 */
package com.nd.module_im.group.presenter;

import android.content.Context;

import java.util.List;
import java.util.Map;

import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.enumConst.GroupInvitePolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;

import rx.Observable;

/**
 * The group detail screen's logic: the group's fields, members and policies, and what the user may
 * change as owner, admin or member.
 */
public interface IGroupDetailPresenterV2 {
    void getGroupDetail();

    void deleteAllMsg();

    void modifyJoinPolicy(GroupJoinRequestPolicy policy);

    void onInfoChange(Map<String, Object> data);

    void dismissGroup();

    void quitGroup();

    void transferGroup(String uri);

    void modifyInvitePolicy(GroupInvitePolicy policy);

    /**
     * Returns the members synchronously, as opposed to getAllGroupMembers(), which delivers its
     * list through an Observable.
     */
    List<GroupMember> getPartialGroupMembers();

    void setNoDisturb(boolean checked);

    /**
     * Called when the screen is closing so the presenter can release its work.
     */
    void destroy();

    void setTop(boolean isChecked);

    void onGroupNoticeClick();

    void onGroupInstructionClick();

    void modifyAvatar(String absolutePath);

    void modifyName(String name);

    void getGroupMember(long gid, String uri);

    /**
     * The caller has to subscribe to this Observable to receive the members.
     */
    Observable<List<GroupMember>> getAllGroupMembers();

    void onAddMember();

    /**
     * Callbacks the presenter drives on the screen; it reaches a Context through getContext().
     */
    interface View {
        Context getContext();

        void pending();

        void clearPending();

        void dialogPending(int resId);

        void clearDialogPending();

        void pendingGetMember();

        void clearGetMemberPending();

        void closeView();

        void toast(String msg);

        void toast(int resId);

        void setContentViewVisible();

        void setAvatar(String gid);

        void setGroupId(String gno);

        void setGroupName(String name);

        void setGroupIntro(String intro);

        void setGroupNotice(String notice);

        void setGroupTag(int tag);

        void setOwner(String ownerUri);

        void setGroupMember(GroupMember member);

        void setGroupMemberCount(int count);

        void setMembers(List<GroupMember> members);

        void setInviteJoinPolicy(boolean onlyManager);

        void setRequestJoinPolicy(String policy);

        void setNoDisturbChecked(boolean checked);

        /**
         * The reverse methods flip a switch back, which lets a change be undone.
         */
        void reverseInviteCheck();

        void reverseNoDisturbCheck();

        void notifyTop(boolean isTop);

        void startAddMember(List<String> uids);

        /** Shows what the user's role may do: owner, manager (owner or admin), and whether they may invite. */
        void setRoleViews(boolean isOwner, boolean isManager, boolean invitable);
    }
}
