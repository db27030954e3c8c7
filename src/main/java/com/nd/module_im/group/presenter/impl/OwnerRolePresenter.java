/*
 * Fixes both role flags to true, so isInvitable is true whatever the group's invite setting says.
 */
package com.nd.module_im.group.presenter.impl;

import com.nd.module_im.group.presenter.IGroupDetailPresenterV2;

/**
 * The group detail screen for a group's owner.
 */
public class OwnerRolePresenter extends RolePresenter {
    public OwnerRolePresenter(IGroupDetailPresenterV2.View view) {
        super(view);
    }

    @Override
    protected boolean isOwner() {
        return true;
    }

    @Override
    protected boolean isManager() {
        return true;
    }
}
