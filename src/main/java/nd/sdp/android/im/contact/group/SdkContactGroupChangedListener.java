/*
 * Turns group and membership change events into local storage updates through a GroupDataSource,
 * then notifies the observers held in MyGroups.getInstance(). Most handlers do their fetch and
 * storage work in an Observable subscribed on Schedulers.io() and call observers on the Android
 * main thread. onCreateGroup posts a RequestCommand instead. onAddGroupMember, the field-based
 * onAddGroup, onGroupMemberInit and onGroupIconChange do their work on the calling thread. Each
 * handler builds its own GroupDataSource from SdkContext's app context and uid string, so the only
 * shared state it touches is MyGroups' listener lists and filterGroups. In the handlers that take
 * an error callback, failures are printed and logged with Logger.e, and no observer is called.
 */
package nd.sdp.android.im.contact.group;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.command.CommandCallback;
import com.nd.smartcan.frame.command.CommandHandler;
import com.nd.smartcan.frame.command.RequestCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.noDisturb.NoDisturbClearer;
import nd.sdp.android.im.core.utils.LogUtils;
import nd.sdp.android.im.sdk.fileTransmit.SessionProvider;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupChangedObserver;
import nd.sdp.android.im.sdk.group.GroupFactory;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.GroupMemberChangedObserver;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Single-constant enum, so INSTANCE is the one shared handler; it declares no fields and reads its
 * state from SdkContext and MyGroups at call time.
 */
public enum  SdkContactGroupChangedListener {
    INSTANCE;

    /**
     * 创建群组成功
     * @param gid
     */
    public void onCreateGroup(final long gid) {
        LogUtils.debug(getClass().toString()+"  onCreateGroup",String.valueOf(gid));
        // A null group from execute reaches createGroupSuccessfully, which then notifies nobody; a
        // failure is only printed and logged.
        CommandCallback<Group> cb=new CommandCallback<Group>() {
            @Override
            public void onSuccess(Group group) {
                createGroupSuccessfully(group);
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                Logger.e(getClass().toString(),"msg:"+e.getMessage()+"cause:"+e.getCause());
            }
        };
        // The group is fetched with getGroup and stored with saveGroup inside the command, so
        // observers' onCreateGroup runs only after the local copy is written; a null result saves
        // nothing.
        CommandHandler.postCommand(new RequestCommand<Group>() {
            @Override
            public Group execute() throws Exception {
                GroupDataSource oper=GroupConfig.createOperator(SdkContext.getAppContext(),SdkContext.getUidString());
                Group group=oper.getGroup(gid);
                if(group!=null)
                {
                    oper.saveGroup(group);
                }
                return group;
            }
        },cb);

    }


    /**
     * 创建群组
     * @param group
     */
    private void createGroupSuccessfully(Group group) {
        // Skips notification when the command found no group for the gid; listeners are called in
        // the iteration order of groupChangedListeners.
        if(group != null) {
            for (GroupChangedObserver listener: MyGroups.getInstance().groupChangedListeners) {
                listener.onCreateGroup(group);
            }
        }
    }


    public void onAddGroup(final long gid) {

        LogUtils.debug(getClass().toString()+"  onAddGroup",String.valueOf(gid));
        // The fetch, the save and the member loading run on an io thread; onGroupAdd then runs on
        // the main thread with the emitted group.
        Observable.create(new Observable.OnSubscribe<Group>() {
            @Override
            public void call(Subscriber<? super Group> t) {
                try{
                    GroupDataSource oper=GroupConfig.createOperator(SdkContext.getAppContext(),SdkContext.getUidString());
                    Group group=oper.getGroup(gid);
                    if(group!=null)
                    {
                        oper.saveGroup(group);
                        /**
                         * 获取群成员以保存
                         */
                        group.getMembersAll();
                    }
                    // A null group is still emitted; onGroupAdd ignores it, so observers are
                    // notified only when the fetch found the group.
                    t.onNext(group);
                }
                catch (ResourceException resErr)
                {
                    // A ResourceException thrown inside the try goes to the error callback below,
                    // which logs it, and onGroupAdd is not called.
                    resErr.printStackTrace();
                    t.onError(resErr);
                }
                t.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Group>() {
                    @Override
                    public void call(Group group) {
                        onGroupAdd(group);
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        Logger.e(getClass().toString(),"msg:"+throwable.getMessage()+"cause:"+throwable.getCause());
                    }
                });
    }

    /**
     * Builds the group from the pushed fields with GroupFactory instead of fetching it, then saves
     * it and notifies observers synchronously on the calling thread; a null from GroupFactory
     * skips both the save and the notification.
     */
    public void onAddGroup(String convid, String creatorId, long cTime, long gid, String groupName, int tag, String groupNumber, String introduction, String fullSequencer, String simpleSequencer) {
        GroupDataSource o = GroupConfig.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
        Group g = GroupFactory.newGroup(convid, creatorId, cTime, gid, groupName, tag, groupNumber, introduction, fullSequencer, simpleSequencer);
        if(g != null) {
            o.saveGroup(g);
            onGroupAdd(g);
        }
    }

    /**
     * 添加群
     * @param group
     */
    private void onGroupAdd(Group group) {
        if(group != null) {
            for(GroupChangedObserver listener: MyGroups.getInstance().groupChangedListeners) {
                listener.onAddGroup(group);
            }
        }
    }

    public void onRemoveGroup(final long gid) {
        LogUtils.debug("SdkContactGroupChangedListener, onRemoveGroup gid=", String.valueOf(gid));

        LogUtils.debug(getClass().toString()+" onRemoveGroup",String.valueOf(gid));
        // Clearing runs on an io thread; the observers and the icon listener are called afterwards
        // on the main thread.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> t) {
                GroupDataSource oper=GroupConfig.createOperator(SdkContext.getAppContext(),SdkContext.getUidString());
                Group group=oper.getLocalGroup(gid);
                // The no-disturb setting, filter entry and group data are cleared only when a
                // local group was found. The sequence reset below always runs, even for an
                // unknown gid.
                if(group!=null) {
                    NoDisturbClearer.clearNoDisturb(group.getConvid());
                    MyGroups.getInstance().filterGroups.remove(group.getConvid());
                    oper.clearGroup(gid);
                }
                oper.updateGroupSequence(gid,-1L);
                // A single null item is emitted so that the subscriber runs and observers hear of
                // the removal, even when no local group existed for the gid.
                t.onNext(null);
                t.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Observers receive only the gid, not a Group, since the local copy may
                        // already have been cleared at this point.
                        for(GroupChangedObserver listener: MyGroups.getInstance().groupChangedListeners) {
                            listener.onRemoveGroup(gid);
                        }
                        //当群被移除，通知群头像变更
                        GroupConfig.notifyIconChange(gid + "");
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        Logger.e(getClass().toString(),"msg:"+throwable.getMessage()+"cause:"+throwable.getCause());
                    }
                });
    }

    public void onAddGroupMember(final long gid, final List<String> uris) {
        LogUtils.debug("SdkContactGroupChangedListener, onAddGroupMember gid=", String.valueOf(gid)+" uri:"+uris);
        // No subscribeOn is set, so ensureGroupExists, which may fetch and save the group, and the
        // member refresh all run on the calling thread; only onGroupMemberAdd moves the observer
        // calls to the main thread.
        Observable.create(new Observable.OnSubscribe<List<GroupMember>>() {
            @Override
            public void call(Subscriber<? super List<GroupMember>> t) {
                // If the group is neither cached nor obtainable, null is emitted and dropped by
                // the filter below, so no observer hears of the new members.
                if(!GroupHelper.ensureGroupExists(gid))
                { 
                    t.onNext(null);
                    t.onCompleted();
                    return;
                }
                List<GroupMember> members= new ArrayList<GroupMember>();
                // One reflashGroupMember result is added per uri, in uris order; for example, uris
                // [a, b] yields a two-item list for the gid.
                for(String uri:uris) {
                    GroupMember gm=GroupMember.reflashGroupMember(gid,uri);
                    members.add(gm);
                }
                t.onNext(members);
                t.onCompleted();
            }
        }).filter(new Func1<List<GroupMember>, Boolean>() {
            @Override
            public Boolean call(List<GroupMember> groupMembers) {
                // Drops both the null from the missing-group path and an empty list, for example
                // when uris is empty, so observers never get an empty addition.
                return groupMembers!=null&&groupMembers.size()>0;
            }
        }).subscribe(new Action1<List<GroupMember>>() {
            @Override
            public void call(List<GroupMember> groupMembers) {
                onGroupMemberAdd(gid, groupMembers);
            }
        },new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                Logger.e(getClass().toString(),"msg:"+throwable.getMessage()+"cause:"+throwable.getCause());
            }
        });
    }

    /**
     * 群成员增加
     * @param gid
     * @param groupMembers
     */
    private void onGroupMemberAdd(final long gid, final List<GroupMember> groupMembers) {
        // Each registered GroupMemberChangedObserver is emitted as one item on an io thread;
        // because of observeOn, every onGroupMembersAdded call happens asynchronously on the main
        // thread.
        Observable.from(MyGroups.getInstance().groupMemberChangedListeners)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GroupMemberChangedObserver>() {
                    @Override
                    public void call(GroupMemberChangedObserver iGroupMemberChangedObserver) {
                        iGroupMemberChangedObserver.onGroupMembersAdded(gid, groupMembers);
                    }
                });
    }

    public void onRemoveGroupMember(final long gid, final List<String> uris) {
        LogUtils.debug("SdkContactGroupChangedListener, onRemoveGroupMember gid=", String.valueOf(gid)+" uri:"+uris);
        // Local deletes run on an io thread, and observers are called on the main thread with the
        // collected uris.
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> t) {
                GroupDataSource oper= GroupConfig.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
                List<String> data = new ArrayList<String>();
                // Each uri is added to data right after its delete call, so data matches uris in
                // order; unlike onAddGroupMember there is no filter, so an empty uris list still
                // notifies observers with an empty list.
                for(String uri: uris) {
                    oper.deleteLocalMembers(gid, uri);
                    data.add(uri);
                }
                t.onNext(data);
                t.onCompleted();;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> data) {
                        for(GroupMemberChangedObserver listener: MyGroups.getInstance().groupMemberChangedListeners ) {
                            listener.onGroupMembersRemoved(gid, data);
                        }
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        Logger.e(getClass().toString(),"msg:"+throwable.getMessage()+"cause:"+throwable.getCause());
                    }
                });
    }



    public void onInviteGroupMemberAccept(final long gid, final String uri) {
        LogUtils.debug("SdkContactGroupChangedListener, onInviteGroupMemberAccept gid=", String.valueOf(gid)+" uri:"+uri);
        Observable.create(new Observable.OnSubscribe<GroupMember>() {
            @Override
            public void call(Subscriber<? super GroupMember> t) {
                // Same guard as in onAddGroupMember: a group that cannot be found or fetched
                // yields null, which the filter removes, so observers are not called.
                if(!GroupHelper.ensureGroupExists(gid))
                { 
                    t.onNext(null);
                    t.onCompleted();
                    return;
                }
                GroupDataSource oper=GroupConfig.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
                // The member passed on comes from reflashGroupMember, which is called after
                // fetchMember for the same gid and uri.
                oper.fetchMember(gid, uri);
                GroupMember gm = GroupMember.reflashGroupMember(gid, uri);
                t.onNext(gm);
            }
        }).filter(new Func1<GroupMember, Boolean>() {
            @Override
            public Boolean call(GroupMember groupMember) {
                return groupMember!=null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GroupMember>() {
            @Override
            public void call(GroupMember gm) {
                for(GroupMemberChangedObserver listener: MyGroups.getInstance().groupMemberChangedListeners ) {
                    // Each observer gets the one accepted member wrapped in a single-element list,
                    // through the same callback used for bulk additions.
                    listener.onGroupMembersAdded(gid, Collections.singletonList(gm));
                }
            }
        },new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                Logger.e(getClass().toString(),"msg:"+throwable.getMessage()+"cause:"+throwable.getCause());
            }
        });
    }

    public void onJoinGroupAccept(final long gid) {
        LogUtils.debug(getClass().toString()+" onJoinGroupAccept",String.valueOf(gid));
        Observable.create(new Observable.OnSubscribe<Group>() {
            @Override
            public void call(Subscriber<? super Group> t) {
                try{
                    GroupDataSource oper=GroupConfig.createOperator(SdkContext.getAppContext(),SdkContext.getUidString());
                    // The property map acts as a gate: when fetchGroupProperties returns null,
                    // nothing is emitted before onCompleted, so observers are not called;
                    // otherwise the group is fetched, saved and its members loaded.
                    Map<String,Object> gd = oper.fetchGroupProperties(gid);
                    if(gd!=null)
                    {
                        Group group=oper.getGroup(gid);
                        if(group!=null)
                        {
                            oper.saveGroup(group);
                            /**
                             * 获取群成员以保存
                             */
                            group.getMembersAll();
                        }
                        t.onNext(group);
                    }
                } catch (ResourceException e1) {
                    e1.printStackTrace();
                    t.onError(e1);
                }
                t.onCompleted();
            }
        }).filter(new Func1<Group, Boolean>() {
            @Override
            public Boolean call(Group group) {
                // Removes the null emitted when getGroup found nothing, so onJoinGroupAccept is
                // called only with a non-null group.
                return group!=null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Action1<Group>() {
                    @Override
                    public void call(Group group) {
                        for(GroupChangedObserver listener: MyGroups.getInstance().groupChangedListeners) {
                            listener.onJoinGroupAccept(group);
                        }
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        Logger.e(getClass().toString(),"msg:"+throwable.getMessage()+"cause:"+throwable.getCause());
                    }
                });
    }

    public void onGroupMemberQuit(final long gid, final String uri) {
        LogUtils.debug("SdkContactGroupChangedListener, onGroupMemberQuite gid=", String.valueOf(gid)+" uri:"+uri);
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> t) {
                GroupDataSource oper= GroupConfig.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
                // Removes only the quitting member's local record; the null item then triggers the
                // onGroupMemberExit calls on the main thread, which are made whatever the delete
                // did.
                oper.deleteLocalMembers(gid, uri);
                t.onNext(null);
                t.onCompleted();; 
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        for(GroupMemberChangedObserver listener: MyGroups.getInstance().groupMemberChangedListeners ) {
                            listener.onGroupMemberExit(gid, uri);
                        }
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        Logger.e(getClass().toString(),"msg:"+throwable.getMessage()+"cause:"+throwable.getCause());
                    }
                });
    }

    public void onGroupMemberRoleChange(final long gid, final List<String> uris, final GroupMemberRole role) {
        // role is dereferenced for logging, so a null role throws here on the calling thread
        // before any work is scheduled.
        LogUtils.debug("SdkContactGroupChangedListener, onGroupMemberRoleChange gid=", String.valueOf(gid)+" uri:"+uris+" role:"+role.getIntValue());
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> t) {
                GroupDataSource oper= GroupConfig.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
                // When the current user's uid is among the changed uris, the whole group is
                // fetched again and saved before the member records are updated.
                if(uris.contains(SdkContext.getUidString()))
                { 
                    Group group=oper.getGroup(gid);
                    if(group!=null)
                    {
                        oper.saveGroup(group);
                    }
                }

                // A known local member gets the new role set and saved; a uri with no local record
                // is refreshed with reflashGroupMember instead, and the role is not set on it
                // here.
                for(int i=0;i<uris.size();i++)
                {
                    GroupMember member=oper.getGroupMember(gid, uris.get(i));
                    if(member!=null)
                    {
                        member.setRole(role);
                        oper.saveGroupMember(member);
                    }
                    else
                    {
                        GroupMember.reflashGroupMember(gid,uris.get(i));
                    }
                }
                // SessionProvider.instance is cleared once, after all members have been processed.
                SessionProvider.instance.clear();
                t.onNext(null);
                t.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        for(GroupMemberChangedObserver listener: MyGroups.getInstance().groupMemberChangedListeners ) {
                            // Observers receive the original uris and role, including uris that
                            // had no local record above.
                            listener.onGroupMembersAddedByRole(gid, uris, role);
                        }
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        Logger.e(getClass().toString(),"msg:"+throwable.getMessage()+"cause:"+throwable.getCause());
                    }
                });
    }

    /**
     * 初始化群成员
     * @param gid
     * @param groupMembers
     */
    public void onGroupMemberInit(final long gid, final List<GroupMember> groupMembers) {
        // Forwards the given list unchanged to every onGroupMembersChanged on the calling thread;
        // nothing is stored locally here.
        for(GroupMemberChangedObserver listener: MyGroups.getInstance().groupMemberChangedListeners) {
            listener.onGroupMembersChanged(gid, groupMembers);
        }

    }
    public void onGroupInfoChange(final long gid, String extra_info){
        // extra_info is only logged; the group details are fetched again rather than read from it.
        LogUtils.debug("SdkContactGroupChangedListener, onGroupInfoChange gid=", String.valueOf(gid)+" extra_info:"+extra_info);
        // The data source is created on the calling thread before subscription and shared with the
        // io-thread task below.
        final GroupDataSource oper=GroupConfig.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
        Observable.create(new Observable.OnSubscribe<Group>() {
            @Override
            public void call(Subscriber<? super Group> t) {
                try {
                    // The group is fetched and saved first; then fetchGroupProperties supplies the
                    // detail map attached with setGroupDetail, which observers receive together
                    // with the group.
                    Group group = oper.getGroup(gid);
                    if (group != null) {
                        oper.saveGroup(group);
                        Map<String, Object> data = oper.fetchGroupProperties(gid);
                        group.setGroupDetail(data);
                    }
                    t.onNext(group);
                    t.onCompleted();
                }
                catch (ResourceException resErr)
                {
                    // On a ResourceException only the error callback runs, so onGroupInfoChange is
                    // not delivered to observers.
                    resErr.printStackTrace();
                    t.onError(resErr);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Group>() {
                    @Override
                    public void call(Group group) {
                        for(GroupChangedObserver listener: MyGroups.getInstance().groupChangedListeners) {
                            listener.onGroupInfoChange(group, group.getGroupDetail());
                        }
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        Logger.e(getClass().toString(),"msg:"+throwable.getMessage()+"cause:"+throwable.getCause());
                    }
                });
    }

    /**
     * 群头像修改
     * @param gid
     */
    public void onGroupIconChange(String gid) {
        // Passes the id straight to GroupConfig's single icon listener on the calling thread; no
        // group data is read or changed.
        GroupConfig.notifyIconChange(gid);
    }

}
