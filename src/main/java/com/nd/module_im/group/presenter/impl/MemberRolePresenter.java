/*
 * Fixes both role flags to false, so inviting depends only on the group's setting and notice
 * screens open without manager rights.
 */
package com.nd.module_im.group.presenter.impl;

import com.nd.module_im.group.presenter.IGroupDetailPresenterV2;

/**
 * The group detail screen for a group's member.
 */
public class MemberRolePresenter extends RolePresenter {
    public MemberRolePresenter(IGroupDetailPresenterV2.View view) {
        super(view);
    }

    @Override
    protected boolean isOwner() {
        return false;
    }

    @Override
    protected boolean isManager() {
        return false;
    }
}
