/*
 * Searches the user's discussions, groups and department groups in the local database by keyword
 * on a background thread. The combined list goes to the view on the main thread. Each new search
 * cancels the previous one, and quit cancels whatever is running. A failure in any of the three
 * queries reaches the view as an error instead of a partial list.
 */
package com.nd.module_im.group.presenter.impl;

import com.nd.module_im.group.presenter.ISelGroupSearchPresenter;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.enumConst.GroupSearchType;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelGroupSearchPresenter implements ISelGroupSearchPresenter {
    private IView mView;
    private Subscription mSearchSub;

    public SelGroupSearchPresenter(IView view) {
        mView = view;
    }

    @Override
    public void search(final String keyword) {
        // Cancelling first keeps a slower, older query from overwriting the results for the newer
        // keyword.
        if (mSearchSub != null) {
            mSearchSub.unsubscribe();
        }
        mSearchSub = Observable.create(new Observable.OnSubscribe<List<Group>>() {
            @Override
            public void call(Subscriber<? super List<Group>> subscriber) {
                searchAndEmit(subscriber);
            }

            public void searchAndEmit(Subscriber<? super List<Group>> subscriber) {
                try {
                    // onCompleted follows only a successful emission; an exception goes to onError
                    // instead.
                    subscriber.onNext(searchGroup(keyword));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<Group>>() {
            @Override
            public void onCompleted() {
                mSearchSub = null;
            }

            @Override
            public void onError(Throwable e) {
                mSearchSub = null;
                mView.onSearchFaild(e);
            }

            @Override
            public void onNext(List<Group> groups) {
                deliverGroups(groups);
            }

            public void deliverGroups(List<Group> groups) {
                mView.onSearchSuccess(groups);
            }
        });
    }

    @Override
    public void quit() {
        if (mSearchSub != null) {
            mSearchSub.unsubscribe();
        }
    }

    /**
     * Concatenates the results in a fixed order: discussions first, then groups, then department
     * groups. Each query uses offset 0 and Integer.MAX_VALUE as its limit, so no paging is
     * applied.
     */
    public List<Group> searchGroup(String keyword) throws ResourceException, DbException {
        List<Group> result = new ArrayList<>();
        List<Group> discusssions = _IMManager.instance.getMyGroups().searchGroup(
                GroupSearchType.DiscussionSearchFromDatabase, keyword, 0, Integer.MAX_VALUE
                );
        result.addAll(discusssions);
        List<Group> groups = _IMManager.instance.getMyGroups().searchGroup(
                GroupSearchType.GroupSearchFromDatabase, keyword, 0, Integer.MAX_VALUE
                );
        result.addAll(groups);
        List<Group> departments = _IMManager.instance.getMyGroups().searchGroup(
                GroupSearchType.DepartmentGroupSearchFromDatabase, keyword, 0, Integer.MAX_VALUE
                );
        result.addAll(departments);
        return result;
    }
}
