/*
 * Declares what a group-member presenter offers its screen, which asks it to load a group, search,
 * initialise or stop. The presenter answers only through the nested View callbacks.
 */
package com.nd.module_im.group.presenter;

import java.util.List;

import nd.sdp.android.im.sdk.group.GroupMember;

/**
 * Loads and searches the members of a group, and follows its member changes.
 */
public interface IGroupMemberBasePresenter {
    void fresh(long gid);

    void searchGroupMember(String search);

    void init();

    void cancelAll();

    /**
     * The callbacks the presenter drives. Progress is shown around work, then a loaded list, a
     * search result or "no result" arrives, and the group being dismissed or removed is reported
     * by its gid.
     */
    interface View {
        void showProgressDialog();

        void dismissProgressDialog();

        void getDataSuccess(List<GroupMember> members);

        void getSearchResult(List<GroupMember> members);

        void getNoResult();

        void onGroupDismiss(long gid);

        void onRemoveGroup(long gid);

        void setIsDepartMentGroup(boolean isDepartment);

        void toast(String msg);
    }
}
