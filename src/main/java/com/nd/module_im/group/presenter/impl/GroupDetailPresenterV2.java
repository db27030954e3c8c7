/*
 * Drives the detail screen for one group id. It loads the group's info and a short member list on
 * background threads, turns the raw detail map into display values, and pushes them to the view on
 * the main thread. Edits such as name, avatar, join and invite policy, no-disturb, pinning,
 * dismiss, quit and owner transfer each run as an Rx chain. Each chain's result or error becomes a
 * toast plus pending-indicator calls on the view. Group, member and no-disturb observers are
 * registered in the constructor and keep the member list, member counter, owner and role presenter
 * current. destroy must be called to remove those observers and cancel the tracked subscriptions.
 */
package com.nd.module_im.group.presenter.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.singleton.AvatarManger;
import com.nd.module_im.common.utils.ContactSdkUtil;
import com.nd.module_im.group.exception.GroupExceptionUtil;
import com.nd.module_im.group.presenter.IGroupDetailPresenterV2;
import com.nd.module_im.group.util.GroupUtil;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupChangedAdapter;
import nd.sdp.android.im.sdk.group.GroupChangedObserver;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.GroupMemberChangedAdapter;
import nd.sdp.android.im.sdk.group.GroupMemberChangedObserver;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupInvitePolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbManager;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbObserver;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class GroupDetailPresenterV2 implements IGroupDetailPresenterV2, NoDisturbObserver {

    private final long mGroupId;
    private final IGroupDetailPresenterV2.View mView;
    private final MyGroups mMyGroups;
    /**
     * Holds the subscriptions of the loaders and edits so destroy can cancel them in one call.
     * Once unsubscribed, any subscription added to it later is unsubscribed at once.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Role-specific behaviour: the invite flag and the notice and introduction clicks. It is null
     * until the first detail load arrives. It is replaced when the current user's role changes.
     */
    private RolePresenter mRolePresenter;
    private Subscription mDismissSubscription;
    private Subscription mTransferSubscription;
    /**
     * Kept so modifyInvitePolicy can tell whether an earlier invite-policy edit is still running.
     */
    private Subscription mEditInvitePolicySubscription;
    private Subscription mDeleteAllMessageSubscription;
    /**
     * The short member list shown on screen. It stays null until the first member load, and the
     * member observers ignore events while it is null.
     */
    private List<GroupMember> mPartialGroupMembers;
    /**
     * Conversation id used for the no-disturb and pinning settings. It is set in the constructor
     * only when the group conversation exists, otherwise it stays null.
     */
    private String mConversationId;

    /**
     * Registers three observers immediately, so every instance needs a matching destroy call to
     * unregister them.
     */
    public GroupDetailPresenterV2(IGroupDetailPresenterV2.View view, long groupId) {
        this.mView = view;
        this.mGroupId = groupId;
        this.mMyGroups = MyGroups.getInstance();

        _IMManager.instance.getMyGroups().addGroupChangedObserver(mGroupChangedObserver);
        _IMManager.instance.getMyGroups().addGroupMemberChangedObserver(mGroupMemberChangedObserver);
        NoDisturbManager.INSTANCE.addNoDisturbObserver(this);

        // Looks up the group conversation using the group id as text. When none exists, the
        // no-disturb switch is not initialised here.
        Conversation conversation = MessageEntity.GROUP.getConversation(String.valueOf(mGroupId));
        if (conversation != null){
            mConversationId = conversation.getDraft();
            mView.setNoDisturbChecked(ConversationUtils.isNoDisturb(mConversationId));
        }
    }

    /**
     * Both callbacks receive events for all groups, so each first compares the group id with
     * mGroupId and ignores the rest.
     */
    private GroupChangedObserver mGroupChangedObserver = new GroupChangedAdapter() {
        @Override
        public void onRemoveGroup(long gid) {
            if (gid == mGroupId) {
                // The group this screen shows was removed, so the screen is closed.
                mView.closeView();
            }
        }

        @Override
        public void onGroupInfoChange(Group group, Map<String, Object> data) {
            if (group.getGid() == mGroupId) {
                // Forwards only the changed-data map. onInfoChange converts it and writes it to
                // the view.
                onInfoChange(data);
            }
        }
    };

    private GroupMemberChangedObserver mGroupMemberChangedObserver = new GroupMemberChangedAdapter() {
        @Override
        public void onGroupMembersAdded(long gId, List<GroupMember> groupMembers) {
            // Additions are ignored until the first member load has filled mPartialGroupMembers,
            // because the filter below reads that list.
            if (gId != mGroupId || mPartialGroupMembers == null) {
                return;
            }

            // Duplicate detection relies on GroupMember equality. Example: if 3 members arrive and
            // 1 is already listed, 2 are appended and the counter rises by 2. The view is
            // refreshed once for each appended member.
            Observable.from(groupMembers).filter(new Func1<GroupMember, Boolean>() {
                @Override
                public Boolean call(GroupMember groupMember) {
                    //过滤掉已经存在的
                    return !mPartialGroupMembers.contains(groupMember);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GroupMember>() {
                @Override
                public void call(GroupMember groupMember) {
                    mPartialGroupMembers.add(groupMember);
                    mView.setMembers(mPartialGroupMembers);
                    mCurrentMemberCount++;
                    mView.setGroupMemberCount(mCurrentMemberCount);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }

        @Override
        public void onGroupMembersChanged(long gid, List<GroupMember> groupMembers) {
            // Member changes for this group are accepted but do not update the screen.
            if (gid != mGroupId) {
                return;
            }
        }

        @Override
        public void onGroupMemberExit(long gid, String uri) {
            // Nothing happens before the first member load, because the filtered list is built
            // from mPartialGroupMembers.
            if (gid != mGroupId || mPartialGroupMembers == null) {
                return;
            }
            //若有人退群，则刷新成员列表
            Observable.from(mPartialGroupMembers).filter(new Func1<GroupMember, Boolean>() {
                @Override
                public Boolean call(GroupMember groupMember) {
                    if (groupMember.getUri().equals(uri)) {
                        return false;
                    }
                    return true;
                }
            }).map(new Func1<GroupMember, GroupMember>() {
                @Override
                public GroupMember call(GroupMember groupMember) {
                    return groupMember;
                }
            }).toList().subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<GroupMember>>() {
                @Override
                public void call(List<GroupMember> groupMembers) {
                    mView.setMembers(groupMembers);
                    mPartialGroupMembers = groupMembers;
                    mCurrentMemberCount--;
                    mView.setGroupMemberCount(mCurrentMemberCount);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }

        @Override
        public void onGroupMembersAddedByRole(long gid, List<String> uris, GroupMemberRole role) {
            // Role events for other groups are ignored.
            if (gid != mGroupId) {
                return;
            }
            //如果有人成为群主，则刷新群主
            if (role == GroupMemberRole.GroupMemberRoleOwner) {
                // Only the first uri in the event is shown as the new owner.
                mView.setOwner(uris.get(0));
            }
            //如果自己的角色变化，则需要刷新自身RolePresenter
            for (String uri : uris) {
                if (uri.equals(IMGlobalVariable.getCurrentUri())) {
                    RolePresenter rolePresenter = getRolePresenter(role);
                    // The new presenter inherits the invite flag from the current one, because
                    // that flag comes from the group's invite policy, not from the role. Example:
                    // a member promoted to admin keeps invitable false when only managers may
                    // invite.
                    rolePresenter.setInvitable(mRolePresenter.isInvitable());
                    rolePresenter.initView();
                    mRolePresenter = rolePresenter;
                }
            }
        }

        @Override
        public void onGroupMembersRemoved(long gId, final List<String> uris) {
            // Removal events for other groups are ignored.
            if (gId != mGroupId) {
                return;
            }
            //如果自己被踢，关闭页面
            if (uris.contains(SdkContext.getUidString())) {
                // Closing the view does not stop the method; the list update below still runs when
                // members were loaded.
                mView.closeView();
            }
            //如果已加载群成员，则更新群成员列表并显示
            if (mPartialGroupMembers != null) {
                // Every removed uri is filtered out of the loaded members. The remaining members
                // are collected into a new list that replaces the stored one.
                Observable.from(mPartialGroupMembers).filter(new Func1<GroupMember, Boolean>() {
                    @Override
                    public Boolean call(GroupMember member) {
                        return !uris.contains(member.getUri());
                    }
                }).toList().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<List<GroupMember>>() {
                    @Override
                    public void call(List<GroupMember> members) {
                        mPartialGroupMembers = members;
                        mView.setMembers(members);
                        mCurrentMemberCount--;
                        mView.setGroupMemberCount(mCurrentMemberCount);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
            }
        }
    };
    /**
     * The displayed total member count. It is reset from member_num on every detail load and moved
     * one step at a time by the member observers.
     */
    private int mCurrentMemberCount;

    @Override
    public void getGroupDetail() {
        // Starts two independent loads, group detail and a short member list. Each load shows and
        // clears its own pending indicator.
        mView.pending();
        //获取群基础信息
        Subscription subscribe = mMyGroups.getDetailObservable(mGroupId).flatMap(fullFillDetail()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Map<String, Object>>() {
            @Override
            public void call(Map<String, Object> detail) {
                initView();

                // role_presenter is put in by fullFillDetail. invite_policy has already been
                // turned into a Boolean by transformDetail.
                mRolePresenter = (RolePresenter) detail.get("role_presenter");
                //反向赋值，确定态
                mRolePresenter.setInvitable(!(Boolean) detail.get("invite_policy"));
                mRolePresenter.initView();
                setDetailToView(detail);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the pending indicator is cleared and content visibility is never set,
                // because initView runs only on success.
                mView.clearPending();
                throwable.printStackTrace();
            }
        }, new Action0() {
            @Override
            public void call() {
                mView.clearPending();
            }
        });
        mCompositeSubscription.add(subscribe);
        //获取群成员
        mView.pendingGetMember();
        // Merges an immediate true with a server refresh that also ends in true. The local member
        // read below therefore runs twice: once straight away, and once more after
        // updateGroupMember has been attempted.
        Subscription getGroupMemberSubscription = Observable.merge(Observable.just(true),
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        // Without a network the refresh is skipped but true is still emitted, so
                        // the second read still happens. A failing refresh is only logged.
                        if (NetworkUtils.isNetworkAvailable(mView.getContext())) {
                            try {
                                _IMManager.instance.getMyGroups().updateGroupMember(mGroupId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                })).flatMap(new Func1<Boolean, Observable<List<GroupMember>>>() {
            @Override
            public Observable<List<GroupMember>> call(Boolean aBoolean) {
                return Observable.create(new Observable.OnSubscribe<List<GroupMember>>() {
                    @Override
                    public void call(Subscriber<? super List<GroupMember>> subscriber) {
                        try {
                            // Reads this group's members with size argument 8. An exception ends
                            // the member stream with an error.
                            List<GroupMember> groupMemberBySize = GroupUtil.getGroupMemberBySize(mGroupId, 8L);
                            subscriber.onNext(groupMemberBySize);
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                        subscriber.onCompleted();
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<GroupMember>>() {
            @Override
            public void call(List<GroupMember> groupMembers) {
                // Each emitted list replaces the stored list entirely, so the read that finishes
                // last is the one shown.
                mPartialGroupMembers = groupMembers;
                mView.setMembers(groupMembers);
            }
        }, new Action1<Throwable>() {
            // Member-load errors are dropped without a message.
            @Override
            public void call(Throwable throwable) {
            }
        }, new Action0() {
            @Override
            public void call() {
                mView.clearGetMemberPending();
            }
        });
        mCompositeSubscription.add(getGroupMemberSubscription);
    }

    /**
     * Expects a map that has already passed through transformDetail, so request_policy is a label
     * and invite_policy is a Boolean. member_num and tag are unboxed, so a missing value throws
     * NullPointerException.
     */
    private void setDetailToView(Map<String, Object> detail) {
        mView.setGroupName((String) detail.get("gname"));
        // The avatar is keyed by the group id as text, not by a field of the detail map.
        mView.setAvatar(String.valueOf(mGroupId));
        mView.setGroupId((String) detail.get("gno"));
        mView.setOwner((String) detail.get("owner_uri"));
        mView.setRequestJoinPolicy((String) detail.get("request_policy"));
        mView.setInviteJoinPolicy((Boolean) detail.get("invite_policy"));
        mView.setGroupIntro((String) detail.get("introduction"));
        mView.setGroupNotice((String) detail.get("notice"));
        // Resets the running counter so later observer increments and decrements start from the
        // server's value.
        mCurrentMemberCount = (Integer) detail.get("member_num");
        mView.setGroupMemberCount(mCurrentMemberCount);
        int groupTag = (int) detail.get("tag");
        mView.setGroupTag(groupTag);
    }

    @Override
    public void deleteAllMsg() {
        // A background step reads the group conversation. Only a true result reaches onNext and
        // the deleted toast. A missing conversation or a false result raises a bare Throwable, and
        // its message comes from GroupExceptionUtil with the delete-failed string as fallback.
        mView.pending();
        mDeleteAllMessageSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Conversation conversation = MessageEntity.GROUP.getConversation(mGroupId+"");
                boolean result = false;
                if (conversation != null) {
                   result = conversation.isMuted();
                }

                if (result) {
                    subscriber.onNext(result);
                } else {
                    subscriber.onError(new Throwable());
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                mView.toast(R.string.im_chat_deleted);
            }

            @Override
            public void onCompleted() {
                mView.clearPending();
            }

            @Override
            public void onError(Throwable e) {
                mView.clearPending();
                String message = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_delete_all_message_failed);
                mView.toast(message);
            }
        });
        mCompositeSubscription.add(mDeleteAllMessageSubscription);
    }

    @Override
    public void modifyJoinPolicy(GroupJoinRequestPolicy policy) {
        // Sends the policy's numeric value as text under request_policy. The returned map carries
        // request_policy as an int, which is mapped back through GroupJoinRequestPolicy to the
        // localized label shown.
        Subscription subscription = mMyGroups
                .getModificationObservable(mGroupId, "request_policy", String.valueOf(policy.getValue()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String, Object>>() {
                    @Override
                    public void onNext(Map<String, Object> map) {
                        mView.toast(R.string.im_chat_modify_success);
                        int policyInt = (int) map.get("request_policy");
                        GroupJoinRequestPolicy policyNew = GroupJoinRequestPolicy.forValue(policyInt);
                        mView.setRequestJoinPolicy(GroupUtil.getGroupJoinPolicyString(policyNew, mView.getContext()));
                    }

                    @Override
                    public void onCompleted() {
                        mView.clearPending();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.clearPending();
                        String message = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_group_modify_request_policy_failed);
                        mView.toast(message);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onInfoChange(Map<String, Object> data) {
        // Runs synchronously on the caller's thread because of Schedulers.immediate. The
        // changed-data map is converted in place by transformDetail and written to the view. A
        // missing numeric key or a null mRolePresenter raises an error that the empty handler
        // drops.
        Observable.just(data).map(transformDetail()).subscribeOn(Schedulers.immediate()).subscribe(new Action1<Map<String, Object>>() {
            @Override
            public void call(Map<String, Object> detail) {
                //反向赋值，确定态
                mRolePresenter.setInvitable(!(boolean) detail.get("invite_policy"));
                mRolePresenter.initView();
                setDetailToView(detail);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Override
    public void dismissGroup() {
        mView.dialogPending(R.string.im_chat_dismissing_group);
        mDismissSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean result = _IMManager.instance.getMyGroups().dismissGroup(mGroupId);
                    if (result) {
                        subscriber.onNext(true);
                    } else {
                        subscriber.onError(new Throwable());
                    }
                } catch (ResourceException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                mView.clearDialogPending();
            }

            @Override
            public void onError(Throwable e) {
                mView.clearDialogPending();
                String errorMsg = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_dismiss_group_failed);
                mView.toast(errorMsg);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                mView.closeView();
            }
        });
        mCompositeSubscription.add(mDismissSubscription);
    }

    @Override
    public void quitGroup() {
        mView.dialogPending(R.string.im_chat_quiting_group_please_wait);
        mDismissSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = _IMManager.instance.getMyGroups().quitGroup(mGroupId);
                if (result) {
                    subscriber.onNext(true);
                } else {
                    subscriber.onError(new Throwable());
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                mView.clearDialogPending();
            }

            @Override
            public void onError(Throwable e) {
                mView.clearDialogPending();
                String errorMsg = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_quit_group_failed);
                mView.toast(errorMsg);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                mView.closeView();
            }
        });
        mCompositeSubscription.add(mDismissSubscription);
    }

    @Override
    public void transferGroup(final String uri) {
        mView.dialogPending(R.string.im_chat_dealing);
        mTransferSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = false;
                try {
                    Group mGroup = ContactSdkUtil.getGroupByGid(mGroupId);
                    if (mGroup != null) {
                        result = mGroup.transferGroupOwner(uri);
                    }
                    if (!result) {
                        subscriber.onError(new Throwable());
                    }
                } catch (ResourceException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                mView.clearDialogPending();
            }

            @Override
            public void onError(Throwable e) {
                mView.clearDialogPending();
                String errorMsg = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_transfer_group_failed);
                mView.toast(errorMsg);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                mView.toast(R.string.im_chat_transfer_group_successfully);
                getGroupDetail();
            }
        });
        mCompositeSubscription.add(mTransferSubscription);
    }

    @Override
    public void modifyInvitePolicy(GroupInvitePolicy policy) {
        // A still-running earlier edit blocks a new one. In that case the call only clears the
        // dialog and sends nothing.
        if (mEditInvitePolicySubscription != null && !mEditInvitePolicySubscription.isUnsubscribed()) {
            mView.clearDialogPending();
        } else {
            mView.dialogPending(R.string.im_chat_dealing);
            // Sends the policy value as text under invite_policy. A reply slower than 10 seconds
            // times out as an error, which shows the failure text, and reverseInviteCheck flips
            // the switch back.
            mEditInvitePolicySubscription = mMyGroups
                    .getModificationObservable(mGroupId, "invite_policy", String.valueOf(policy.getValue()))
                    .timeout(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Map<String, Object>>() {
                        @Override
                        public void onCompleted() {
                            mView.clearDialogPending();
                        }

                        @Override
                        public void onError(Throwable e) {
                            mView.clearDialogPending();
                            String message = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_group_modify_invite_policy_failed);
                            mView.toast(message);
                            //样式恢复
                            mView.reverseInviteCheck();
                        }

                        @Override
                        public void onNext(Map<String, Object> detail) {
                            mView.toast(R.string.im_chat_modify_success);
                            // The server's reply decides the switch, not the requested policy.
                            // setInviteJoinPolicy receives true exactly when the returned value
                            // maps to ONLY_MANAGER.
                            int policyInt = (int) detail.get("invite_policy");
                            //ONLY_MANAGER代表仅管理员可邀请，UI代码部分需要反向处理
                            mView.setInviteJoinPolicy(GroupInvitePolicy.forValue(policyInt) == GroupInvitePolicy.ONLY_MANAGER);
                        }
                    });
            mCompositeSubscription.add(mEditInvitePolicySubscription);
        }
    }

    @Override
    public List<GroupMember> getPartialGroupMembers() {
        return mPartialGroupMembers;
    }

    @Override
    public void setNoDisturb(final boolean checked) {
        mView.dialogPending(R.string.im_chat_friend_detail_setting_no_disturb);

        Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = NoDisturbManager.INSTANCE.setNoDisturb(mConversationId, checked);
                if (!result) {
                    subscriber.onError(new Throwable());
                }
                subscriber.onNext(checked);
                subscriber.onCompleted();
            }
        }).timeout(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                mView.setNoDisturbChecked(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mView.clearDialogPending();
                mView.toast(R.string.im_chat_set_no_disturb_failed);
                //样式恢复
                mView.reverseNoDisturbCheck();
            }
        }, new Action0() {
            @Override
            public void call() {
                mView.clearDialogPending();
            }
        });

        mCompositeSubscription.add(subscription);
    }

    @NonNull
    private Func1<Map<String, Object>, Observable<Map<String, Object>>> fullFillDetail() {
        return new Func1<Map<String, Object>, Observable<Map<String, Object>>>() {
            @Override
            public Observable<Map<String, Object>> call(final Map<String, Object> detail) {
                return Observable.create(new Observable.OnSubscribe<Map<String, Object>>() {
                    @Override
                    public void call(Subscriber<? super Map<String, Object>> subscriber) {
                        try {
                            Group group = mMyGroups.getGroup(mGroupId);
                            Context context = mView.getContext();
                            String messageConfig = GroupUtil.getMessageConfigString(group.getMessageConfig(), context, false);
                           detail.put("message_config", messageConfig);

                            GroupMemberRole role = group.getRole();
                            RolePresenter rolePresenter = getRolePresenter(role);
                            detail.put("role_presenter", rolePresenter);

                            subscriber.onNext(detail);
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }

                        subscriber.onCompleted();
                    }
                }).map(transformDetail());
            }
        };
    }

    @NonNull
    private RolePresenter getRolePresenter(GroupMemberRole role) {
        RolePresenter rolePresenter;
        switch (role) {
            case GroupMemberRoleAdmin: {
                rolePresenter = new AdminRolePresenter(mView);
            }
            break;
            case GroupMemberRoleNormal: {
                rolePresenter = new MemberRolePresenter(mView);
            }
            break;
            case GroupMemberRoleOwner:
            default:
                rolePresenter = new OwnerRolePresenter(mView);
        }
        return rolePresenter;
    }

    @NonNull
    private Func1<Map<String, Object>, Map<String, Object>> transformDetail() {
        return new Func1<Map<String, Object>, Map<String, Object>>() {
            @Override
            public Map<String, Object> call(Map<String, Object> detail) {
                GroupJoinRequestPolicy policy = GroupJoinRequestPolicy.forValue((int) detail.get("request_policy"));
                //转义加入群策略的字符串
                String policyString = GroupUtil.getGroupJoinPolicyString(policy, mView.getContext());
                detail.put("request_policy", policyString);
                //转义邀请权限，ONLY_MANAGER代表仅管理员可邀请，UI代码部分需要反向处理
                detail.put("invite_policy", GroupInvitePolicy.forValue((int) detail.get("invite_policy")) == GroupInvitePolicy.ONLY_MANAGER);
                return detail;
            }
        };
    }

    private void initView() {
        // Called only after a successful detail load, so the content stays hidden while loading
        // and after a failure.
        mView.setContentViewVisible();
        Conversation conversation = _IMManager.instance.getConversation(this.mConversationId);
        if (conversation != null) {
            // A top time above 0 means the conversation is pinned. Without a conversation the
            // switch keeps its current state.
            mView.notifyTop(ConversationUtils.getTopTime(conversation) > 0);
        }
    }

    @Override
    public void destroy() {
        // Undoes the three registrations made in the constructor, then cancels every subscription
        // added to the composite. After this, any later add is unsubscribed at once.
        _IMManager.instance.getMyGroups().removeGroupChangedObserver(mGroupChangedObserver);
        _IMManager.instance.getMyGroups().removeGroupMemberChangedObserver(mGroupMemberChangedObserver);
        NoDisturbManager.INSTANCE.removeNoDisturbObserver(this);

        mCompositeSubscription.unsubscribe();
    }

    @Override
    public void setTop(boolean isChecked) {
        // Pins or unpins through ConversationUtils. It does nothing when there is no conversation,
        // and it does not update the view's switch.
        Conversation conversation = _IMManager.instance.getConversation(mConversationId);
        if (conversation != null) {
            ConversationUtils.switchTopTime(conversation, isChecked);
        }
    }

    @Override
    public void onGroupNoticeClick() {
        // Delegates to the current role presenter, which is set only once a detail load has
        // succeeded.
        mRolePresenter.onGroupNoticeClick(mView.getContext(), mGroupId);

    }

    @Override
    public void onGroupInstructionClick() {
        mRolePresenter.onGroupInstructionClick(mView.getContext(), mGroupId);
    }

    @Override
    public void modifyAvatar(final String absolutePath) {
        mView.dialogPending(R.string.im_chat_group_modifying_group_avatar);
        // The flatMap step wraps the callback-based upload in an Observable. The stream stays open
        // until the listener reports failure or success, and the begin and progress callbacks are
        // ignored.
        mMyGroups.getGroupObservable(mGroupId).flatMap(new Func1<Group, Observable<Group>>() {
            @Override
            public Observable<Group> call(final Group group) {
                return Observable.create(new Observable.OnSubscribe<Group>() {
                    @Override
                    public void call(final Subscriber<? super Group> subscriber) {
                        try {
                            group.setGroupAvatar(absolutePath, mView.getContext(), new IDataProcessListener() {
                                @Override
                                public void onNotifyBeginExecute(String s, String s1, boolean b) {

                                }

                                @Override
                                public void onNotifyProgress(String s, String s1, boolean b, long l, long l1) {

                                }

                                @Override
                                public void onNotifyPostFail(String s, String s1, boolean b, Exception e) {
                                    subscriber.onError(e);
                                }

                                @Override
                                public void onNotifyPostExecute(String s, String s1, boolean b, Object o) {
                                    // onNext runs before onCompleted, so the avatar is reloaded
                                    // before the success toast and the dialog dismissal.
                                    subscriber.onNext(group);
                                    subscriber.onCompleted();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Group>() {
            @Override
            public void onCompleted() {
                mView.clearDialogPending();
                mView.toast(R.string.im_chat_modify_success);
            }

            @Override
            public void onError(Throwable e) {
                mView.clearDialogPending();
                String errorMsg = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_modify_group_avatar_error);
                mView.toast(errorMsg);
                e.printStackTrace();
            }

            @Override
            public void onNext(Group result) {
                // 清除图片缓存并重新设置一次图片链接
                AvatarManger.instance.removeCache(MessageEntity.GROUP,mGroupId + "");
                mView.setAvatar(String.valueOf(result.getGid()));
            }
        });
    }

    @Override
    public void modifyName(String name) {
        mView.dialogPending(R.string.im_chat_modifying_group_name);
        Subscription modifyNameSubscription = mMyGroups
                .getModificationObservable(mGroupId, "gname", name)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String, Object>>() {

                    @Override
                    public void onCompleted() {
                        mView.clearDialogPending();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.clearDialogPending();
                        String errorMsg = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_modify_group_name_error);
                        mView.toast(errorMsg);
                    }

                    @Override
                    public void onNext(Map<String, Object> stringObjectMap) {

                    }
                });
        mCompositeSubscription.add(modifyNameSubscription);
    }

    @Override
    public void getGroupMember(final long gid, final String uri) {
        Observable<GroupMember> observable = Observable.create(new Observable.OnSubscribe<GroupMember>() {
            @Override
            public void call(Subscriber<? super GroupMember> subscriber) {
                try {
                    GroupMember groupMember = GroupUtil.getGroupMember(gid, uri);
                    subscriber.onNext(groupMember);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Subscription subscription = observable.subscribe(new Action1<GroupMember>() {
            @Override
            public void call(GroupMember groupMember) {
                mView.setGroupMember(groupMember);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }, new Action0() {
            @Override
            public void call() {

            }
        });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public Observable<List<GroupMember>> getAllGroupMembers() {
        // Cold: nothing is read until a subscriber arrives, and the read runs on that subscriber's
        // scheduler. It emits every member of the locally stored group from the database, and a
        // ResourceException becomes an error.
        return Observable.create(new Observable.OnSubscribe<List<GroupMember>>() {
            @Override
            public void call(Subscriber<? super List<GroupMember>> subscriber) {
                try {
                    Group group = _IMManager.instance.getMyGroups().getLocalGroupByGid(mGroupId);
                    List<GroupMember> membersAllFromDb = group.getMembersAllFromDb();
                    subscriber.onNext(membersAllFromDb);
                } catch (ResourceException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void onAddMember() {
        // Turns all stored members into their uris and hands the list to startAddMember. For
        // example, members with uris a and b give [a, b], and a group with no stored members gives
        // an empty list. Any failure shows the members-failed toast instead.
        Subscription subscription = getAllGroupMembers().flatMapIterable(new Func1<List<GroupMember>, Iterable<GroupMember>>() {
            @Override
            public Iterable<GroupMember> call(List<GroupMember> groupMembers) {
                return groupMembers;
            }
        }).map(new Func1<GroupMember, String>() {
            @Override
            public String call(GroupMember groupMember) {
                return groupMember.getUri();
            }
        }).toList().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<List<String>>() {
            @Override
            public void call(List<String> uids) {
                mView.startAddMember(uids);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                mView.toast(R.string.im_chat_get_members_in_the_group_failed);
            }
        });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onNoDisturbStatusChanged(String conversationId, boolean isNoDisturb) {
        // Receives changes for every conversation, and only the one matching mConversationId
        // reaches the view. A null id from either side matches nothing.
        if (conversationId != null && conversationId.equals(mConversationId)){
            mView.setNoDisturbChecked(isNoDisturb);
        }
    }
}
