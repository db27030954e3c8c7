/*
 * Keeps the user's group list, the members of each group and their related groups in step between
 * the server and local storage, as a single enum instance. Each sync reads the stored revision
 * through a GroupDataSource, asks the server for its current revision, then does either a paged
 * full fetch or an incremental pull of change records, and stores the new revision. Group list and
 * related-group loads run on the RxJava io scheduler and report to observers registered on
 * MyGroups. The subscription and flag fields are the shared state: a non-null mGroupSynSub marks a
 * group list sync in flight and blocks another update.
 */
package nd.sdp.android.im.contact.group;

import android.content.Context;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.group.local_model.RelatedGroupDb;
import nd.sdp.android.im.contact.tool.ContactDbHelper;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.conversation.callback.ConversationBatchHandler;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupChangedObserver;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.RelatedGroupObserver;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 组同步内部逻辑
 */
public enum GroupInnerUtil {
    INSTANCE;

    private static final String TAG = "GroupInnerUtil";

    private static final int PAGE_SIZE = 20;

    /**
     * 群列表同步时间, 3个月
     */
    private static final long GROUP_SYN_TIMEOUT = 7776000000L;

    /**
     * Set by update and cleared in each of its subscriber callbacks or by close; while non-null,
     * update returns at once and isLoad reports true.
     */
    private Subscription mGroupSynSub;
    private Subscription mGroupMemberSynSub;
    private Subscription mRelatedGroupSubscription;
    
    /**
     * True after the last group list sync reported an error, false after it delivered a result;
     * read through isLoadFailed.
     */
    private boolean mIsFailed = false;
    
    private boolean mIsLoadRelatedGroupFailed = false;
    
    /**
     * Set true when loadRelatedGroup starts and back to false in either of its main-thread
     * callbacks.
     */
    private boolean mIsLoadingRelatedGroup = false;
    
    /**
     * Unsubscribes the group list and group member syncs and nulls the fields, so a later update
     * call is no longer blocked.
     */
    public void close(){
        if (mGroupSynSub != null) {
            mGroupSynSub.unsubscribe();
            mGroupSynSub = null;
        }
        if (mGroupMemberSynSub != null) {
            mGroupMemberSynSub.unsubscribe();
            mGroupMemberSynSub = null;
        }
    }
    
    public boolean isLoad() {
        return mGroupSynSub != null;
    }

    public boolean isLoadFailed() {
        return mIsFailed;
    }
    
    public boolean isLoadingRelatedGroup() {
    	return mIsLoadingRelatedGroup;
    }
    
    public boolean isLoadRelatedGroupFailed() {
		return mIsLoadRelatedGroupFailed;
	}
    
    /**
     * Observers are told before the flag is set, so an observer calling isLoadFailed during
     * onGroupInitFailed still sees the previous value.
     */
    private void notifyGroupInitFaild(Throwable e) {
        for (GroupChangedObserver observer : MyGroups.getInstance().groupChangedListeners) {
            observer.onGroupInitFailed(e);
        }
        mIsFailed = true;
    }
    
    /**
     * The flag is cleared before observers run, so isLoadFailed reads false inside
     * onGroupListInit.
     */
    private void notifyGroupInit(List<Group> list) {
        mIsFailed = false;
        for (GroupChangedObserver observer : MyGroups.getInstance().groupChangedListeners) {
            observer.onGroupListInit();
        }
    }
    
    /**
     * 执行群会话同步
     */
    private void syncGroupConversation(List<Group> groupList){

        // Null comes from update when no sync branch ran or from fullupdate with a null context;
        // either way the groups already held in MyGroups are used instead.
        if (groupList == null || groupList.size() == 0) {
            groupList = _IMManager.instance.getMyGroups().getGroupList();
        }
        ArrayList<String> conversationIdList = new ArrayList<>();
        for (Group group : groupList) {
            conversationIdList.add(group.getConvid());
        }
        // Conversation ids are handed to the batch handler registered for group messages; if none
        // is registered, nothing is synced.
        ConversationBatchHandler handler = IMSDKInstanceHolder.INSTANCE.getConversationSynchronizeFactory().getHandler(MessageEntity.GROUP);
        if (handler != null) {
            handler.processIds(conversationIdList);
        }
    }

    /**
     * Pages all related groups from the data source on an io thread, saves them in one call, then
     * on the main thread clears the loading flag and tells each RelatedGroupObserver of success or
     * of the error.
     */
    public void loadRelatedGroup(){
    	Logger.d(TAG, "loadRelatedGroup ");
    	
    	mIsLoadingRelatedGroup = true;
    	
    	final int pageSize = 100;
    	
    	mRelatedGroupSubscription = Observable.create(new Observable.OnSubscribe<List<RelatedGroupDb>>(){
			@Override
			public void call(Subscriber<? super List<RelatedGroupDb>> pSubscriber) {
				final GroupDataSource operator = GroupConfig.createOperator(SdkContext.getAppContext(),
                        SdkContext.getUidString());
				int nowIndex = 0;
				List<RelatedGroupDb> tempRelatedGroupDBs;
				List<RelatedGroupDb> relatedGroupDBs = new ArrayList<>();
				try {
					// Fetches pages of 100 until one comes back short: 250 related groups give
					// pages of 100, 100 and 50 and stop after the third, while exactly 200 needs a
					// third, empty fetch.
					do {
						tempRelatedGroupDBs = operator.fetchRelatedGroups(nowIndex, pageSize);
						relatedGroupDBs.addAll(tempRelatedGroupDBs);
						nowIndex += pageSize;
					} while (tempRelatedGroupDBs.size() >= pageSize);
					// The whole collected list is emitted once, only after the last page is read.
					pSubscriber.onNext(relatedGroupDBs);
					pSubscriber.onCompleted();
				} catch (Exception e) {
					e.printStackTrace();
					pSubscriber.onError(e);
				}
			}
		}).flatMap(new Func1<List<RelatedGroupDb>, Observable<Boolean>>(){
			@Override
			public Observable<Boolean> call(final List<RelatedGroupDb> pRelatedGroups) {
				return Observable.create(new Observable.OnSubscribe<Boolean>(){
					@Override
					public void call(Subscriber<? super Boolean> pSubscriber) {
						try {
							// A fresh data source is created here because this runs inside the
							// flatMap, separate from the one used for fetching.
							final GroupDataSource operator = GroupConfig.createOperator(SdkContext.getAppContext(),
			                        SdkContext.getUidString());
							operator.saveRelatedGroups(pRelatedGroups, true);
							if(MyGroups.getInstance().isRelatedGroupEmpty()){
							}
							pSubscriber.onNext(true);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.e(TAG, "loadRelatedGroup call " + e.toString());
							pSubscriber.onError(e);
						} finally {
							pSubscriber.onCompleted();
						}
					}
				});
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>(){
			// Runs on the Android main thread because of observeOn above, so observers may touch
			// UI.
			@Override
			public void call(Boolean pBoolean) {
				mIsLoadRelatedGroupFailed = false;
				mIsLoadingRelatedGroup = false;
				
				final List<RelatedGroupObserver> observers = MyGroups.getInstance().getIRelatedGroupObservers();
				for (RelatedGroupObserver observer : observers) {
					observer.onRelatedGroupsInit();
				}
			}
		}, new Action1<Throwable>(){
			@Override
			public void call(Throwable pThrowable) {
				mIsLoadRelatedGroupFailed = true;
				mIsLoadingRelatedGroup = false;
				
				final List<RelatedGroupObserver> observers = MyGroups.getInstance().getIRelatedGroupObservers();
				for (RelatedGroupObserver observer : observers) {
					observer.onRelatedGroupError(pThrowable);
				}
			}
		});
    }
    
    /**
     * Returns null without fetching when context is null; otherwise pages groups 100 at a time,
     * stopping on a short page, saves the whole list to the contact database and returns it.
     */
    private List<Group> fullupdate(GroupDataSource operator, Context context) throws Exception{
    	if (context == null) {
			return null;
		}
    	
        final int lenth = 100;
        int nowIndex = 0;
        List<Group> tempList;
        
        List<Group> groupList = new ArrayList<>();
        do {
            tempList = operator.fetchGroups(nowIndex, lenth);
            groupList.addAll(tempList);
            nowIndex += lenth;
        } while (tempList.size() >= lenth);
         
        DbUtils db = ContactDbHelper.openContactDb(context);
        db.save(Group.class, groupList);
        
        return groupList;
    }
    
    /**
     * Reads locally stored groups in pages of 200 until a short page; a null page ends the loop
     * and returns whatever was gathered so far.
     */
    private List<Group> getGroupListLocal(GroupDataSource operator){
        
        final int lenth = 200;
        int nowIndex = 0;
        List<Group> ret;
        List<Group> ret_list = new ArrayList<>();
        
        do {
        	ret = operator.getLocalGroups(nowIndex, lenth);
        	if (ret == null) {
				return ret_list;
			}
            ret_list.addAll(ret);
            nowIndex += lenth;
        } while (ret.size() >= lenth);
        
        return ret_list;
    }
    
    /**
     * Pulls change records newer than rev in batches of 50 and applies them to local storage, then
     * returns the full local list rather than only the changed groups.
     */
    private List<Group> incSynUpdate(GroupDataSource operator, long rev) throws Exception{
        
        final long length = 50;
        
        String uri = SdkContext.getUidString();
        do {
            ResultGroupSyn result = operator.syncGroups(uri, rev, length);
            
            List<GroupSyn> groupSyns = result.groupSyns;
            
            for (GroupSyn groupSyn : groupSyns) {
                 // The member grade travels beside the group info in each record, so it is copied
                 // onto the group before saving.
                 Group group = groupSyn.info.getGroupInfo();
                 group.grade = groupSyn.info.getMemberGrade();
                 int action = groupSyn.action;
                 switch (action) {
                    case 1:
                    	operator.saveGroup(group);
                         break;
                     case 2:
                    	operator.saveGroup(group);
                         break;
                     case 3:
                    	// Besides clearing the group, its member sequence is reset to -1, so a
                    	// later updateGroupMember for that gid does a full member fetch.
                    	operator.clearGroup(group.getGid());
                    	operator.updateGroupSequence(group.getGid(), -1);
                         break;
                     default:
                         break;
                 }
            }
            
            // An empty batch ends the loop before rev is read, which would otherwise fail on
            // get(-1).
            if (groupSyns.size() == 0) {
               break;
            }
            // The next request starts from the last record's rev: a batch ending at rev 120 makes
            // the following call ask for changes after 120.
            rev = groupSyns.get(groupSyns.size() - 1).rev; 
            if (result.end == 1) {
            	break;
            }
        } while (true);
        
        return getGroupListLocal(operator);
        
    }
    
    /**
     * Does nothing if context is null, uri is empty or a sync is already running; otherwise starts
     * the group list sync on an io thread.
     */
    public void update(final Context context, final String uri) {
        if (context == null || TextUtils.isEmpty(uri)|| mGroupSynSub != null) {
            return;
        }
        mGroupSynSub = Observable.create(new Observable.OnSubscribe<List<Group>>(){
            @Override
            public void call(Subscriber<? super List<Group>> subscriber) {
                try {
                    GroupDataSource operator = GroupConfig.createOperator(context, uri);
                    // A local value of -1 means no group list has been synced yet.
                    final long localRev = operator.getLastGroupSeq();
                    ResultGroupSynRev resultRev = operator.syncGroupRev(SdkContext.getUidString());
                    long rev = resultRev.groupRev;
                    
                    List<Group> groupList = null;
                    
                    long lastSynTime = operator.getLastGroupInfoSeq();
                    
                    // 本地无版本或超过同步期限时全量同步，否则有新版本时增量同步
                    if (localRev == -1 || System.currentTimeMillis() - lastSynTime > GROUP_SYN_TIMEOUT) {
                         groupList = fullupdate(operator, context);
                    } else {
                        // When local and server revisions match, for example both 5, and the last
                        // full sync is under three months old, no branch runs and groupList stays
                        // null.
                        if (localRev < rev) {
                           groupList = incSynUpdate(operator, localRev);
                        }
                    }
                    // The server revision is stored after either branch, so the next run compares
                    // against it even after a full fetch.
                    operator.setLastGroupSeq(rev);
                    
                    // This timestamp is what the three-month full sync check above measures
                    // against.
                    operator.setLastGroupInfoSeq(System.currentTimeMillis());
                    
                    // 执行群会话同步
                    syncGroupConversation(groupList);
                    
                    subscriber.onNext(groupList);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<List<Group>>() {
            @Override
            public void onCompleted() {
                mGroupSynSub = null;
            }

            @Override
            public void onError(Throwable e) {
                mGroupSynSub = null;
                notifyGroupInitFaild(e);
            }

            @Override
            public void onNext(List<Group> groupList) {
            	// Cleared here as well as in onCompleted, so isLoad is already false when
            	// observers get onGroupListInit.
            	mGroupSynSub = null;
                notifyGroupInit(groupList);
            }
        });
    }
    
    /**
     * 分页拉取群成员列表并全量保存
     * 
     * @param gid 群id
     */
    private void fullUpdateGroupMember(GroupDataSource operator, long gid) throws Exception{
        // Pages the member list 200 at a time until a null result, a null list or a short page:
        // 450 members give pages of 200, 200 and 50. Whatever was collected, even an empty list,
        // is then saved in one call.
        ResultGetGroupMemberList result;
        final int length = 200;
        int mark = 0;
        
        List<GroupMember> groupMembers = new ArrayList<GroupMember>();
        
        while (true) {
            result = operator.fetchGroupMemberList(gid, mark, length);
            if (result == null) {
                break;
            }
            List<GroupMember> tempList = result.getList();
            if (tempList == null) {
                break;
            }
            groupMembers.addAll(tempList);
            if (tempList.size() < length) {
                break;
            }
            mark += length;
        }
        
        operator.saveGroupMembers(gid, groupMembers);
    }
    
    /**
     * 从指定版本开始增量同步群成员
     * 
     * @param gid 群id
     */
    private void incSynUpdateGroupMember(GroupDataSource operator,long gid, long rev) throws Exception {
        
        ResultGroupMemberSyn result;
        final long length = 50;
        
        while (true) {
            // A null result returns without reading more batches; records with action 3 delete the
            // member by uri, actions 1 and 2 save it.
            result = operator.syncGroupMembers(gid, rev, length);
            
            if (result == null) {
                return;
            }
            
            List<GroupMemberSyn> groupMemberSyns = result.groupMemberSyns;
            for (GroupMemberSyn groupMemberSyn : groupMemberSyns) {
                int action = groupMemberSyn.action;  
                
                GroupMember groupMember = groupMemberSyn.info;
                
                switch (action) {
                    case 1:
                    	operator.saveGroupMember(groupMember);
                        break;
                    case 2:
                    	operator.saveGroupMember(groupMember);
                        break;
                    case 3:
                    	operator.deleteLocalMembers(gid, groupMember.getUri());
                        break;
                    default:
                        break;
                }
            }
            
            // An empty batch ends the loop; otherwise rev moves to the last record's rev, and end
            // equal to 1 stops after this batch.
            if (groupMemberSyns.size() == 0) {
                break;
            }
            rev = groupMemberSyns.get(groupMemberSyns.size() - 1).rev; 
            if (result.end == 1) {
                return;
            }
        } 
    }
    
    /**
     * Compares the stored member sequence of the group with the server's memberRev: -1 triggers a
     * full fetch, an older value an incremental pull, and an equal or newer value returns without
     * storing or notifying. After a sync it stores rev and reports the members read back from the
     * database; exceptions pass to the caller.
     */
    public void updateGroupMember(long gid, GroupDataSource operator) throws Exception {
        long localRev = operator.getGroupSeq(gid);
        
        ResultGroupSynInfoRev result = operator.syncGroupInfoRev(gid + "");
        
        long rev = result.memberRev;
        
        if (localRev == -1){
            fullUpdateGroupMember(operator, gid);
        } else {
            if (localRev < rev) {
                incSynUpdateGroupMember(operator, gid, localRev);
            } else {
                return;
            }
        }
        operator.updateGroupSequence(gid, rev);
        SdkContactGroupChangedListener.INSTANCE.onGroupMemberInit(gid, new Group(gid).getMembersAllFromDb());
    }
}
