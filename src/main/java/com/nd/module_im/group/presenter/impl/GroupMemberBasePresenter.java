/*
 * Loads the members of one group on a background thread and keeps them in a shared in-memory list.
 * It searches that list by the users' names and org code, and keeps it in step with SDK change
 * events. fresh fills the list and the view state in onCompleted on the main thread.
 * searchGroupMember only reads that list, so it finds nothing until a load has succeeded. init
 * registers the SDK observers that edit the list afterwards, and cancelAll removes them and stops
 * a running load, so the two are called as a pair.
 */
package com.nd.module_im.group.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.mycontact.common.UserHelper;
import com.nd.module_im.contactCache.CacheValue;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.group.exception.GroupExceptionUtil;
import com.nd.module_im.group.presenter.IGroupMemberBasePresenter;
import com.nd.module_im.group.util.GroupUtil;
import com.nd.smartcan.accountclient.core.User;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupChangedObserver;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.GroupMemberChangedObserver;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.group.enumConst.GroupTag;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GroupMemberBasePresenter implements IGroupMemberBasePresenter {

    /**
     * Members of the currently loaded group. onCompleted and onGroupMembersChanged replace it as a
     * whole, and the other member callbacks edit it in place. The view is always handed this same
     * list instance through getDataSuccess.
     */
    private final List<GroupMember> mGroupMembers = new LinkedList<>();
    private IGroupMemberBasePresenter.View mView;
    private Group mGroup;
    private Context mContext;
    /**
     * Set while a load runs. fresh ignores calls while it is set and still subscribed, and both
     * terminal callbacks reset it to null so the next fresh is accepted.
     */
    private Subscription mGetGroupMemberSub;
    /**
     * Kept so that a new search can unsubscribe the previous one before it starts.
     */
    private Subscription mSearchGroupMemberSub;

    public GroupMemberBasePresenter(IGroupMemberBasePresenter.View view, Context pContext) {
        mView = view;
        mContext = pContext;
    }

    @Override
    public void fresh(final long gid) {
        // Only one load runs at a time: a second call during loading is dropped, not queued.
        if (mGetGroupMemberSub == null || mGetGroupMemberSub.isUnsubscribed()) {
            mView.showProgressDialog();
            // Collects the group and members on the io thread; they are copied into the
            // presenter's fields only in onCompleted on the main thread.
            final LoadResult result = new LoadResult();
            mGetGroupMemberSub = Observable.just(gid)
                    .map(new Func1<Long, List<GroupMember>>() {
                        @Override
                        public List<GroupMember> call(Long gid) {
                            return loadMembers(gid);
                        }

                        public List<GroupMember> loadMembers(Long gid) {
                            try {
                                // Prefers the locally stored group and falls back to getGroup only
                                // when the local lookup gives null. If both give null, null is
                                // emitted and onCompleted shows the failure toast.
                                Group group = _IMManager.instance.getMyGroups().getLocalGroupByGid(gid);
                                if (group == null) {
                                    group = _IMManager.instance.getMyGroups().getGroup(gid);
                                }
                                if (group == null) {
                                    return null;
                                }
                                result.group = group;
                                // When online, the SDK is asked to update the members before they
                                // are read from the database below; offline, whatever is already
                                // stored is used.
                                if (NetworkUtils.isNetworkAvailable(mContext)) {
                                    _IMManager.instance.getMyGroups().updateGroupMember(group.getGid());
                                }
                                List<GroupMember> members = group.getMembersAllFromDb();
                                for (GroupMember currMember : members) {
                                    // The sort name is the member's note. If the note is empty,
                                    // the cached member name is used instead, unless it is also
                                    // empty or just equals the uri; in that case the empty note is
                                    // passed on.
                                    String name = currMember.getNote();
                                    if (TextUtils.isEmpty(name)) {
                                        // use the cached name when there is no note
                                        String cacheName = GroupUtil.getGroupMemberName(
                                                currMember.getUri());
                                        if (!TextUtils.isEmpty(cacheName) && !cacheName.equals(currMember.getUri())) {
                                            name = cacheName;
                                        }
                                    }
                                    // Every member gets a pinyin value, including members with no
                                    // usable name.
                                    GroupUtil.setPinyinValue(currMember, name);
                                }

                                // An empty member list is handled like a failure: result.members
                                // stays null, so onCompleted reports the fetch error.
                                if (members.size() == 0) {
                                    return null;
                                }
                                result.members = members;
                                return members;

                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<GroupMember>>() {
                        @Override
                        public void onNext(List<GroupMember> groupMembers) {
                            onMembersLoaded(groupMembers);
                        }

                        // Only hides the dialog; the loaded data is applied in onCompleted, which
                        // reads it from the LoadResult.
                        public void onMembersLoaded(List<GroupMember> groupMembers) {
                            mView.dismissProgressDialog();
                        }

                        @Override
                        public void onCompleted() {
                            mGetGroupMemberSub = null;
                            mView.dismissProgressDialog();
                            // Failure is decided by the LoadResult fields, so any of the null
                            // returns above leads here.
                            if (result.group == null || result.members == null) {
                                mView.toast(mContext.getString(
                                        com.nd.module_im.R.string.im_chat_fetch_group_detail_failed));
                                return;
                            }
                            // On success the stored group and the member list are replaced in
                            // full, the department flag is taken from the group tag, and the view
                            // receives the new list.
                            mGroup = result.group;
                            mGroupMembers.clear();
                            mGroupMembers.addAll(result.members);
                            mView.setIsDepartMentGroup(mGroup.getTag() == GroupTag.DEPARTMENT.getValue());
                            mView.getDataSuccess(mGroupMembers);
                        }

                        @Override
                        public void onError(Throwable e) {
                            mGetGroupMemberSub = null;
                            mView.dismissProgressDialog();
                            mView.toast(GroupExceptionUtil.getExceptionMessage(
                                    e, com.nd.module_im.R.string.im_chat_fetch_group_detail_failed));
                        }
                    });
        }
    }

    @Override
    public void searchGroupMember(final String search) {
        // Cancels any running search first, so results for an older keyword cannot reach the view
        // after a newer search has started.
        if (mSearchGroupMemberSub != null) {
            mSearchGroupMemberSub.unsubscribe();
        }
        // An empty keyword starts no search; the previous search has still been cancelled above.
        if (!TextUtils.isEmpty(search)) {
            mView.showProgressDialog();
            mSearchGroupMemberSub = Observable.create(new Observable.OnSubscribe<List<GroupMember>>() {
                @Override
                public void call(Subscriber<? super List<GroupMember>> subscriber) {
                    searchAndEmit(subscriber);
                }

                public void searchAndEmit(Subscriber<? super List<GroupMember>> subscriber) {
                    try {
                        // searchMember scans the in-memory list, so a search before a successful
                        // load returns null and the view shows no result.
                        List<GroupMember> result = searchMember(search);
                        subscriber.onNext(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    } finally {
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<GroupMember>>() {
                        @Override
                        public void onCompleted() {
                            mSearchGroupMemberSub = null;
                            mView.dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            mView.toast(e.getLocalizedMessage());
                            mSearchGroupMemberSub = null;
                        }

                        @Override
                        public void onNext(List<GroupMember> groupMembers) {
                            showSearchResult(groupMembers);
                        }

                        public void showSearchResult(List<GroupMember> groupMembers) {
                            // A null result and an empty list both lead to getNoResult.
                            if (groupMembers != null && groupMembers.size() > 0) {
                                mView.getSearchResult(groupMembers);
                            } else {
                                mView.getNoResult();
                            }
                        }
                    });
        }
    }

    /**
     * Keeps members whose cached user has a full nickname, short nickname, display name or
     * org_user_code containing the keyword, ignoring case. Returns null when the member list is
     * empty or nothing matches. Example: the keyword "Li" becomes "li" and matches a display name
     * "Lily" or an org code "LI001", which is lowercased to "li001".
     */
    public List<GroupMember> searchMember(String search) throws Exception {
        if (mGroupMembers.size() == 0) {
            return null;
        }
        // Iterates a copy rather than the shared list, which callbacks on the main thread may
        // change while this runs on the io thread.
        List<GroupMember> listCopy = new ArrayList<>();
        listCopy.addAll(mGroupMembers);
        List<String> uris = new LinkedList<>();
        for (GroupMember curr : listCopy) {
            uris.add(curr.getUri());
        }
        List<String> result = new LinkedList<>();
        for (String curr : uris) {
            User user = null;
            try {
                // Reads each user from the contact cache and blocks this background thread until
                // the first value arrives. A failed lookup leaves user null, and that member is
                // skipped.
                user = (User) ContactCacheManager.getInstance()
                        .getCache(ContactCacheType.USER)
                        .get(curr)
                        .map(CacheValue.toValue())
                        .toBlocking()
                        .first();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (user == null) {
                continue;
            }
            String userOrgCode;
            try {
                // The org code comes from the user's extra org info. If it is missing, the cast or
                // the lowercasing throws and the code becomes empty. Because searchGroupMember
                // never passes an empty keyword, an empty code cannot match, and only the names
                // can.
                userOrgCode = (String) user.getOrgExInfo().get("org_user_code");
                userOrgCode = userOrgCode.toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
                userOrgCode = "";
            }
            search = search.toLowerCase();
            String fullName = UserHelper.getNickNameFull(user);
            String shortName = UserHelper.getNickNameShort(user);
            String name = UserHelper.getUserDisplayName(user);
            if (fullName != null && fullName.toLowerCase().contains(search)
                    || shortName != null && shortName.toLowerCase().contains(search)
                    || name != null && name.toLowerCase().contains(search)
                    || userOrgCode.contains(search)) {
                result.add(curr);
            }
        }
        if (result.size() == 0) {
            return null;
        }
        // Maps the matched uris back to members, keeping the copy's order; every member whose uri
        // matched is included.
        List<GroupMember> searchGroupMembers = new LinkedList<>();
        for (GroupMember member : listCopy) {
            if (result.contains(member.getUri())) {
                searchGroupMembers.add(member);
            }
        }
        return searchGroupMembers;
    }

    @Override
    public void init() {
        // Registers both observers; cancelAll is the counterpart that removes them.
        _IMManager.instance.getMyGroups().addGroupChangedObserver(groupChageobserver);
        _IMManager.instance.getMyGroups().addGroupMemberChangedObserver(memberChangedObserver);
    }

    @Override
    public void cancelAll() {
        // Stops the load only if it is still running; a finished load has already cleared the
        // field.
        if (mGetGroupMemberSub != null && !mGetGroupMemberSub.isUnsubscribed()) {
            mGetGroupMemberSub.unsubscribe();
        }
        _IMManager.instance.getMyGroups().removeGroupChangedObserver(groupChageobserver);
        _IMManager.instance.getMyGroups().removeGroupMemberChangedObserver(memberChangedObserver);
    }

    private GroupMember getGroupMemberByUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (mGroupMembers.size() == 0) {
            return null;
        }
        for (GroupMember member : mGroupMembers) {
            String curr = member.getUri();
            if (curr != null && curr.equals(uri)) {
                return member;
            }
        }
        return null;
    }

    // group and members loaded in the background, applied once loading completes
    private static class LoadResult {
        public Group group;
        public List<GroupMember> members;
    }
    /**
     * Applies SDK member events to mGroupMembers for the loaded group only. Events for other gids
     * are ignored, and so is every event before the first successful load, while mGroup is null.
     * Each handled event pushes the whole list to the view.
     */
    private GroupMemberChangedObserver memberChangedObserver = new GroupMemberChangedObserver() {

        @Override
        public void onGroupMembersAdded(long gid, List<GroupMember> addMembers) {
            if (mGroup != null && mGroup.getGid() == gid) {
                // Drops existing entries equal to the incoming ones before appending them, so a
                // member sent again replaces its old entry instead of appearing twice. Equality
                // here is GroupMember's equals, since List.remove uses it.
                for (GroupMember curr : addMembers){
                    mGroupMembers.remove(curr);
                }
                mGroupMembers.addAll(addMembers);
                mView.getDataSuccess(mGroupMembers);
            }
        }

        @Override
        public void onGroupMembersRemoved(long gid, List<String> urilist) {
            if (mGroup != null && mGroup.getGid() == gid && mGroupMembers.size() != 0) {
                removeMembers(gid, urilist);
                mView.getDataSuccess(mGroupMembers);
            }
        }

        @Override
        public void onGroupMemberRoleChanged(long gid, GroupMember gb) {
            if (mGroup != null && mGroup.getGid() == gid) {
                // A role change is applied as a one-member add: the old entry is removed and the
                // updated one is appended, so that member moves to the end of the list. The view
                // receives getDataSuccess twice for this event.
                List<GroupMember> data = new ArrayList<>();
                data.add(gb);
                onGroupMembersAdded(gid, data);
                mView.getDataSuccess(mGroupMembers);
            }
        }

        @Override
        public void onGroupMemberExit(long gid, String uri) {
            if (mGroup != null && mGroup.getGid() == gid) {
                List<String> data = new ArrayList<>();
                data.add(uri);
                removeMembers(gid, data);
                mView.getDataSuccess(mGroupMembers);
            }
        }

        // If the current user's uri is in the list, the view is told the group is gone; the listed
        // members are still removed afterward. For each uri only the first matching entry is
        // removed, and the break stops the inner scan because removal shifts the indices. Example:
        // removing [a, b] from [a, c, b] first drops a, leaving [c, b], and then b, leaving [c].
        private void removeMembers(long gid, List<String> urilist) {
            String myUri = SdkContext.getUidString();
            if (urilist.contains(myUri)) {
                mView.onRemoveGroup(gid);
            }
            for (int n = 0; n < urilist.size(); n ++) {
                for (int i = 0; i < mGroupMembers.size(); i ++) {
                    GroupMember groupMember = mGroupMembers.get(i);
                    String uri = groupMember.getUri();
                    String other = urilist.get(n);
                    if (!TextUtils.isEmpty(uri) && uri.equals(other)) {
                        mGroupMembers.remove(i);
                        break;
                    }
                }
            }
        }

        @Override
        public void onGroupMembersAddedByRole(long gid, List<String> uris, GroupMemberRole role) {
            // Sets the role on every member whose uri is in the list; uris with no matching member
            // are ignored.
            if (mGroup != null && gid == mGroup.getGid() && mGroupMembers != null && uris != null) {
                for (String uri : uris) {
                    for (GroupMember member : mGroupMembers) {
                        if (member.getUri().equals(uri)) {
                            member.setRole(role);
                        }

                    }
                }
                mView.getDataSuccess(mGroupMembers);
            }
        }

        @Override
        public void onGroupMembersChanged(long gid, List<GroupMember> list) {
            // Replaces the whole list with the SDK's list for the loaded group.
            if (mGroup != null && gid == mGroup.getGid()) {
                mGroupMembers.clear();
                mGroupMembers.addAll(list);
                mView.getDataSuccess(mGroupMembers);
            }

        }
    };
    /**
     * Only group removal is handled. It is forwarded to the view for any gid, not just the loaded
     * group.
     */
    private GroupChangedObserver groupChageobserver = new GroupChangedObserver() {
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
        public void onRemoveGroup(long gid) {
            mView.onGroupDismiss(gid);
        }

        @Override
        public void onJoinGroupAccept(Group group) {

        }

        @Override
        public void onGroupInfoChange(Group group, Map<String, Object> changeInfo) {

        }

        @Override
        public void onGroupInitFailed(Throwable throwable) {

        }
    };
}
