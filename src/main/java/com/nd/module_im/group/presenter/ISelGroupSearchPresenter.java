/*
 * Declares a keyword search over groups: the presenter reports matches or the error through IView,
 * and quit ends it.
 */
package com.nd.module_im.group.presenter;

import java.util.List;

import nd.sdp.android.im.sdk.group.Group;

/**
 * Searches the user's groups by keyword.
 */
public interface ISelGroupSearchPresenter {
    void search(String keyword);

    void quit();

    interface IView {
        void onSearchSuccess(List<Group> groups);

        void onSearchFaild(Throwable e);
    }
}
