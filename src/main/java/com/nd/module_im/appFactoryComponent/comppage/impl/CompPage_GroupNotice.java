/*
 * Opens the group notice page for the group id given in the page URI's gid parameter. It first
 * looks the group up locally. If the group is not found, it fetches it on an IO thread and
 * delivers it on the main thread. The start call is told whether the current user's role in that
 * group is anything other than normal member. Missing params or a zero gid end the call with a log
 * entry, and a failed fetch ends it with a toast.
 */
package com.nd.module_im.appFactoryComponent.comppage.impl;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.group.activity.GroupShowNoticeActivity;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 跳转群公告页面
 */
public class CompPage_GroupNotice extends CompPage_Base {
    private static final String PAGE_GROUP_NOTICE = "groupNotice";
    private static final String KEY_GID = "gid";

    @Override
    public String getPageName() {
        return PAGE_GROUP_NOTICE;
    }

    @Override
    public void goPage(final Context context, final PageUri pageUri) {
        final Map<String, String> param = pageUri.getParam();
        if (param == null) {
            Logger.e("CompPage_ChoseGroups", "param is null");
            return;
        }

        // parseStringToLong is given 0 as its default, and 0 is then rejected as no group.
        final long gid = StringUtils.parseStringToLong(param.get(KEY_GID), 0);
        if (gid == 0) {
            Logger.e("CompPage_GroupNotice", "gid is empty");
            return;
        }
        // The local lookup runs immediately on the calling thread while Observable.just is built,
        // before any subscription.
        Observable.just(_IMManager.instance.getMyGroups().getLocalGroupByGid(gid)).flatMap(new Func1<Group, Observable<Group>>() {
            @Override
            public Observable<Group> call(Group groupOfLocal) {
                return groupOrFetch(groupOfLocal);
            }

            public Observable<Group> groupOrFetch(final Group groupOfLocal) {
                // A local hit is emitted synchronously, so the notice opens on the caller's thread
                // without any scheduler switch.
                if (groupOfLocal != null) {
                    return Observable.just(groupOfLocal);
                }
                return Observable.create(new Observable.OnSubscribe<Group>() {
                    @Override
                    public void call(Subscriber<? super Group> sub) {
                        fetchGroup(sub);
                    }

                    public void fetchGroup(Subscriber<? super Group> sub) {
                        try {
                            // This runs on the IO scheduler only when the group is not cached
                            // locally. A null result becomes an error so that the subscriber shows
                            // the failure toast.
                            Group group = _IMManager.instance.getMyGroups().getGroup(gid);
                            if (group != null) {
                                sub.onNext(group);
                                sub.onCompleted();
                            } else {
                                sub.onError(new Exception("no group"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sub.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        }).subscribe(new Subscriber<Group>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Both a null fetch result and any exception thrown by the fetch end here with the
                // same toast.
                ToastUtils.display(context, R.string.im_chat_enter_group_notice_faild);
            }

            @Override
            public void onNext(Group group) {
                showNotice(group);
            }

            public void showNotice(final Group group) {
                // Any role other than GroupMemberRoleNormal passes true to the start call.
                GroupShowNoticeActivity.start(context, gid, group.getRole() != GroupMemberRole.GroupMemberRoleNormal);
            }
        });
    }
}
