/*
 * Holds the group detail screen's role logic. Each subclass answers isOwner and isManager, and the
 * shared methods turn those two answers plus the group's invite setting into the view's role setup
 * and the manager flag passed to the notice and introduction screens.
 */
package com.nd.module_im.group.presenter.impl;

import android.content.Context;

import com.nd.module_im.group.activity.GroupShowNoticeActivity;
import com.nd.module_im.group.presenter.IGroupDetailPresenterV2;

/**
 * What the user may do in the group detail screen, by their role in the group.
 */
public abstract class RolePresenter {
    protected final IGroupDetailPresenterV2.View mView;
    /**
     * False until setInvitable is called; initView reads it once, so set it before initView (or
     * call initView again) for the view to show the group's setting.
     */
    private boolean mInvitable;

    protected RolePresenter(IGroupDetailPresenterV2.View view) {
        mView = view;
    }

    protected abstract boolean isOwner();

    /** Owner or admin: may edit the group and always invite. */
    protected abstract boolean isManager();

    public void initView() {
        mView.setRoleViews(isOwner(), isManager(), isInvitable());
    }

    /** Whether the user may invite members: managers always, members when the group lets members invite. */
    public boolean isInvitable() {
        return isManager() || mInvitable;
    }

    /** @param invitable whether the group lets every member invite */
    public void setInvitable(boolean invitable) {
        mInvitable = invitable;
    }

    public void onGroupNoticeClick(Context context, long gid) {
        GroupShowNoticeActivity.start(context, gid, isManager());
    }

    public void onGroupInstructionClick(Context context, long gid) {
        GroupShowNoticeActivity.startIntroduction(context, gid, isManager());
    }
}
