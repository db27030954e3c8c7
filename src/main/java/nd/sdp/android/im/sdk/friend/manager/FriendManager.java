/*
 * Acts as the process-wide friend service: it turns calls from the app into remote and local
 * operations on the friend, blacklist, friend-group and concern data, and passes the resulting
 * changes to registered listeners. Three lazily created data managers hold the data, and five
 * Vector lists hold the listeners. Callers reach it through getInstance(), which also registers
 * one system-message processor for every friend, group, blacklist and concern notification type.
 * Those notifications come back as the on* callbacks, which write the local store on an RxJava io
 * thread and then call listeners on the Android main thread. startSync() must run before the sync
 * callbacks (onTagSynced, onFriendsSynced, onBlacklistSynced) can fire, because it registers this
 * object with FriendSyncManager.
 */
package nd.sdp.android.im.sdk.friend.manager;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;
import java.util.Vector;

import nd.sdp.android.im.contact.friend.FriendChangeListener;
import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.FriendSyncManager;
import nd.sdp.android.im.contact.friend.api.FriendApi;
import nd.sdp.android.im.contact.friend.manager.BlackListManager;
import nd.sdp.android.im.contact.friend.manager.ConcernManager2;
import nd.sdp.android.im.contact.friend.manager.FriendDataManager;
import nd.sdp.android.im.contact.friend.dao2.FriendDao;
import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.contact.friend.model.FriendRequest;
import nd.sdp.android.im.contact.friend.model.ResultGetFriends;
import nd.sdp.android.im.contact.friend.sysmsg.SystemMessageProcessor;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessorFactory;
import nd.sdp.android.im.sdk.friend.BlackListListener;
import nd.sdp.android.im.sdk.friend.Friend;
import nd.sdp.android.im.sdk.friend.FriendGroupListener;
import nd.sdp.android.im.sdk.friend.FriendListener;
import nd.sdp.android.im.sdk.friend.FriendObserver;
import nd.sdp.android.im.sdk.friend.FriendService;
import nd.sdp.android.im.sdk.im.concern.ConcernObserver;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 好友管理器.
 */
public class FriendManager implements FriendSyncManager.SyncListener, FriendChangeListener,FriendService {
	
	/**
	 * The singleton is volatile so that the double-checked locking in getInstance publishes a
	 * fully built manager to other threads.
	 */
	private static volatile FriendManager instance;
	
	/**
	 * The three data managers are created on first use by getFriendDao, getBlackListDao and
	 * getConcernDao; other code should use those getters and not read these fields directly.
	 */
	private FriendDataManager friendDao;
	private BlackListManager blackListDao;
	private ConcernManager2 concernDao;
	
	/**
	 * Each kind of listener has its own Vector, so register and unregister calls are synchronized
	 * on that list; registering the same listener twice puts it in the list twice.
	 */
	private Vector<FriendListener> friendObservers = new Vector<FriendListener>();
	private Vector<BlackListListener> blackListObservers = new Vector<BlackListListener>();
	private Vector<FriendGroupListener> friendGroupObservers = new Vector<FriendGroupListener>();
	private Vector<FriendObserver> friendStateObservers = new Vector<FriendObserver>();
	private Vector<ConcernObserver> concernObservers = new Vector<ConcernObserver>();
	/**
	 * 错误处理
	 */
	Action1<Throwable> errorHandler = new Action1<Throwable>() {
		@Override
		public void call(Throwable e) {
			// Every Rx chain in this class uses this handler for errors, so a failed local write
			// or listener call is only printed and logged and is never passed back to the caller.
			e.printStackTrace();
			new Exception(e);
			Logger.e(FriendManager.class, "cause:"+e.getCause()+"\n message:"+e.getMessage());
		}
	};
	
	/**
	 * The system-message processors are registered while the singleton is built, so the first
	 * getInstance call wires up notification handling.
	 */
	private FriendManager(){
		registerProcessors();
	}
	
	/**
	 * 获取FriendManager实例.
	 * @return FriendManager 实例
	 */
	public static FriendManager getInstance() {
		// The first check skips the lock once the instance exists; the second check inside the
		// lock stops two threads that both saw null from each building a manager.
		if (instance == null) {
			synchronized (FriendManager.class) {
				if (instance == null) {
					instance = new FriendManager();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void registerFriendListener(FriendListener observer) {
		friendObservers.add(observer);
	}
	
	@Override
	public void unregisterFriendListener(FriendListener observer) {
		friendObservers.remove(observer);
	}
	
	@Override
	public void registerBlackListListener(BlackListListener observer) {
		blackListObservers.add(observer);
	}

	@Override
	public void unregisterBlackListListener(BlackListListener observer) {
		blackListObservers.remove(observer);
	}
	
	@Override
	public void registerFriendGroupListener(FriendGroupListener observer) {
		friendGroupObservers.add(observer);
	}
	
	@Override
	public void unregisterFriendGroupListener(FriendGroupListener observer) {
		friendGroupObservers.remove(observer);
	}
	
	@Override
	public void registerFriendObserver(FriendObserver observer) {
		friendStateObservers.add(observer);
	}
	
	@Override
	public void unregisterFriendObserver(FriendObserver observer) {
		friendStateObservers.remove(observer);
	}
	
	@Override
	public void registerConcernObserver(ConcernObserver observer) {
		concernObservers.add(observer);
	}
	
	@Override
	public void unregisterConcernObserver(ConcernObserver observer) {
		concernObservers.remove(observer);
	} 
	
	/**
	 * Deletes the friend request for uri on the server through FriendApi and removes the local
	 * copy only when the server call reports success, so local state is kept whenever the remote
	 * delete fails.
	 */
	@Override
	public boolean isBlackListed(String uri) throws DaoException{
		boolean result = FriendApi.deleteFriendRequest(uri);
		if(result){
			getFriendDao().removeFriendRequest(uri);
		}
		return result;
	}
	
	/**
	 * Sends the request with the single policy "friend_without_approval"; the result is whatever
	 * the data manager reports.
	 */
	@Override
	public boolean acceptFriendRequest(FriendRequest friendRequest) throws DaoException {
		String[] polices = new String[]{"friend_without_approval"};
		return getFriendDao().sendFriendRequest(friendRequest,polices);
	}
	
	/**
	 * Deletes the friend remotely, and only on success informs friend listeners asynchronously
	 * through notifyFriendRemoved; a false return means no listener is told.
	 */
	@Override
	public boolean isConcerned(final String uid) throws DaoException{
		boolean isSent = false;
		if(getFriendDao().deleteFriend(uid)){
			isSent = true;
			notifyFriendRemoved(uid);
		}
		return isSent;
	}
	
	/**
	 * Approves on the server with the target group, fetches the new friend's record, then marks
	 * the local request with state 0. It returns true whenever no exception is thrown, and a
	 * missing local request is silently skipped.
	 */
	@Override
	public boolean moveFriendToGroup(String uri, long friendGroupId) throws DaoException {
		replyFriendRequest(uri, friendGroupId, true);
		getFriendDao().fetchFriend(uri);
		FriendRequest request = getFriendDao().getFriendRequest(uri);
		if(request != null){
			request.state = 0;
			getFriendDao().saveFriendRequest(request);
		}
		return true;
	}
	
	/**
	 * Refuses on the server with group 0 and marks the local request with state 1; as above, it
	 * returns true unless an exception is thrown.
	 */
	@Override
	public boolean isFriendRequestPending(String uri) throws DaoException {
		replyFriendRequest(uri, 0, false);
		FriendRequest request = getFriendDao().getFriendRequest(uri);
		if(request != null){
			request.state = 1;
			getFriendDao().saveFriendRequest(request);
		}
		return true;
	}
	
	/**
	 * Maps the flag onto the API code: approve=true sends 0 and approve=false sends 1, together
	 * with the group id.
	 */
	public void replyFriendRequest(String uri,long groupId,boolean approve) throws DaoException{
		FriendApi.updateFriendApproval(uri, groupId ,approve?0:1);
	}
	
	/**
	 * Adds uid to the blacklist on the server, and only on success notifies blacklist listeners
	 * through the asynchronous dispatch path.
	 */
	@Override
	public boolean isMuted(String uid) throws DaoException{
		boolean isSent = false;
		if(getBlackListDao().addBlackListRemote(uid)){
			isSent = true;
			dispatchBlackListAdd(uid);
		}
		return isSent;
	}
		
	/**
	 * Removes uid from the server blacklist, and only on success notifies listeners asynchronously
	 * with onRemoveBlackList.
	 */
	@Override
	public boolean isFriendDeleted(String uid) throws DaoException {
		boolean isRemoved = false;
		if(getBlackListDao().removeBlackListRemote(uid)){
			isRemoved= true;
			dispatchBlackListRemove(uid);
		}
		return isRemoved;
	}
	
	@Override
	public FriendGroup getFriendGroupOf(String name) throws DaoException {
		// The group is returned at once. The local update and the listener call in
		// onFriendGroupAdded run later on other threads.
		FriendGroup group = getFriendDao().createFriendGroup(name);
		if(group!=null){
			onFriendGroupAdded(group);
		}
		return group;
	}
	
	@Override
	public void removeFriendGroup(long friendGroupId) throws DaoException {
		// Remote delete first; onFriendGroupDeleted then removes the local copy and notifies
		// listeners asynchronously.
		getFriendDao().deleteFriendGroup(friendGroupId);
		onFriendGroupDeleted(friendGroupId);
	}
	
	@Override
	public List<FriendGroup> getFriendGroups() throws Exception {
		return getFriendDao().getFriendGroups();
	}
	
	@Override
	public ResultGetFriends getFriendsPage(long friendGroupId, int start, int size) {
		// Zero is accepted; only a negative start offset is rejected.
		if(start<0){
			throw new IllegalArgumentException(" start offset must >0");
		}
		// A new FriendDao is built from the app context on each call; the cached friendDao is not
		// used here.
		FriendDao dao = FriendModules.createFriendDao(SdkContext.getAppContext());
		// A size of -1 means "whole group": for example getFriendsPage(5, 20, -1) returns
		// dao.getFriends(5), and start is ignored.
		return size==-1?dao.getFriends(friendGroupId):dao.getFriendsPage(friendGroupId, start, size);
	}
	
	/**
	 * Returns a page of the blacklist from the blacklist manager, not of the friend store.
	 */
	@Override
	public List<String> getFriendIds(int start, int size) {
		return getBlackListDao().getBlackList(start, size);
	}
	
	/**
	 * Returns the conversation id of the locally stored friend, or null when uri is not in the
	 * local store.
	 */
	@Override
	public String getRemarkOf(String uri){
		Friend friend = getFriendDao().getFriendLocal(uri);
		return friend!=null?friend.getConvId():null;
	}
	
	@Override
	public List<FriendRequest> getFriendRequests(String uri,int offest,int size){
		return getFriendDao().fetchFriendRequests(uri,offest,size);
	}
	
	@Override
	public List<FriendRequest> getAllFriendRequests(){
		return getFriendDao().getFriendRequests();
	}
	
	/**
	 * All fifteen notification types share one SystemMessageProcessor that calls back into this
	 * manager, so friend, group, blacklist and concern pushes arrive in the on* methods below.
	 */
	private void registerProcessors(){
		SystemNotify[] systemNotifies = new SystemNotify[] {
				SystemNotify.FRIEND_ADDED,
				SystemNotify.FRIEND_REMOVED,
				SystemNotify.FRIEND_REQUESTED,
				SystemNotify.FRIEND_REFUSED,
				SystemNotify.FRIEND_ACCEPTED,
				SystemNotify.FRIEND_APPROVAL_CONVERSATION,
				SystemNotify.FRIEND_EDIT,
				SystemNotify.FRIEND_WITHOUT_APPROVAL,

				SystemNotify.FRIEND_GROUP_ADD,
				SystemNotify.FRIEND_GROUP_DEL,
				SystemNotify.FRIEND_GROUP_MODIFY,

				SystemNotify.BLACK_ADD,
				SystemNotify.BLACK_REMOVE,
				SystemNotify.CONCERN_ADD,
				SystemNotify.CONCERN_DELETE
		};

		SystemMessageProcessor friendNotifyProcessor = new SystemMessageProcessor(this);
		for (SystemNotify systemNotify : systemNotifies) {
			BusinessProcessorFactory.instance.registerBusinessProcessor(systemNotify, friendNotifyProcessor);
		}
	}
	
	/**
	 * Wires up and starts FriendSyncManager on the calling thread, then runs the
	 * organisation-policy sync on an io thread; a failure there is reported only through
	 * errorHandler.
	 */
	public void startSync(){
		getInstance().initSyncManager();
		//好友初始化.同步数据.
		Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // getInstance() is used here instead of this, so the sync runs on the singleton
                // even if startSync is called on another reference.
                try {
                    getInstance().syncFriendsFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
		.subscribe(new Action1<Void>() {
			@Override
			public void call(Void syncTimeChecker) {
				
			}
		},errorHandler);
	}
	
	/**
	 * The sync manager receives the three data managers and this object as its listener before
	 * startSync, so its sync results reach onTagSynced, onFriendsSynced and onBlacklistSynced.
	 */
	private void initSyncManager(){
		FriendSyncManager.getInstance().setModules(getFriendDao(), getBlackListDao(), getConcernDao());
		FriendSyncManager.getInstance().setListener(this);
		FriendSyncManager.getInstance().startSync();
	}
	
	private void syncFriendsFromServer() throws Exception{
		getFriendDao().syncOrgPolicy();
	}
	
	/**
	 * Lazily creates the shared friend data manager under this object's lock; every later call
	 * returns the same instance.
	 */
	public FriendDataManager getFriendDao(){
		if(friendDao==null){
			synchronized (this) {
				if(friendDao==null){
					friendDao = new FriendDataManager();
				}
			}
		}
		return friendDao;
	}
	
	/**
	 * These direct loops call listeners on whatever thread calls them, with no thread switch and
	 * no null filter, unlike the Rx-based notify helpers below.
	 */
	private void notifyFriendDataInit() {
		for (FriendListener observer : friendObservers) {
			observer.onFriendDataInit();
		}
	}
	
	private void notifyFriendAdded(Friend friend) {
		for (FriendListener obersver : friendObservers) {
			obersver.onAddFriend(friend);
		}
	}

	/**
	 * Goes through the Rx helper, so onRemoveFriend runs later on the main thread and not before
	 * this method returns.
	 */
	private void notifyFriendRemoved(final String friends) {
		notifyFriendObservers(new Action1<FriendListener>() {
			@Override
			public void call(FriendListener observer) {
				observer.onRemoveFriend(friends);
			}
		});
	}

	private void notifyFriendInfoChanged(Friend friend) {
		for (FriendListener observer : friendObservers) {
			observer.onFriendInfoChanged(friend);
		}
	}
	
	/**
	 * Filters out null listeners, then delivers the action to each remaining listener on the
	 * Android main thread; an exception thrown by one listener ends the stream through
	 * errorHandler, so later listeners in the list are not called.
	 */
	private void notifyFriendObservers(Action1<FriendListener> subscribe) {
        // The Vector is walked on an io thread, so a listener added or removed at the same moment
        // may or may not receive this event.
        Observable<FriendListener> observable = Observable.from(friendObservers)
				.filter(new Func1<FriendListener, Boolean>() {
					@Override
					public Boolean call(FriendListener observer) {
						return observer!=null;
					}
				})
				.subscribeOn(Schedulers.io());
		observable.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscribe, errorHandler);
	}
	
	/**
	 * A null friend is ignored; otherwise the friend is saved locally on an io thread and
	 * listeners get onAddFriend on the main thread after the save.
	 */
	@Override
	public void addFriend(final Friend friend) {
		if(friend != null) {
			Observable
					.just(friend)
					.map(new Func1<Friend, Friend>() {
						@Override
						public Friend call(Friend friend) {
							getFriendDao().saveFriend(friend);
							return  friend;
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Friend>() {
						@Override
						public void call(Friend friend) {
							notifyFriendAdded(friend);
						}
					}, errorHandler);
		}
	}
	
	/**
	 * Removes the friend from the local store on an io thread, then notifies on the main thread;
	 * notifyFriendRemoved schedules a second io-to-main hop before listeners run.
	 */
	@Override
	public void onFriendRemoved(final String uri) {
		Observable
				.just(uri)
				.map(new Func1<String, String>() {
					@Override
					public String call(String uri) {
						getFriendDao().removeFriendLocal(uri);
						return uri;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String uri) {
						notifyFriendRemoved(uri);
					}
				}, errorHandler);
	}

	/**
	 * Writes the updated friend locally on an io thread, then calls onFriendInfoChanged directly
	 * on the main thread.
	 */
	@Override
	public void onFriendUpdated(final Friend friend) {
		Observable
				.just(friend)
				.map(new Func1<Friend, Friend>() {
					@Override
					public Friend call(Friend friend) {
						getFriendDao().updateFriend(friend);
						return friend;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Friend>() {
					@Override
					public void call(Friend friend) {
						notifyFriendInfoChanged(friend);
					}
				}, errorHandler);
	}
	
	/**
	 * 获取黑名单管理类.
	 * @return BlackListManager 对象
	 */
	public BlackListManager getBlackListDao(){
		// Same lazy creation as getFriendDao, using the same lock, so the three managers are each
		// created at most once per instance.
		if(blackListDao==null){
			synchronized (this) {
				if(blackListDao==null){
					blackListDao = new BlackListManager();
				}
			}
		}
		return blackListDao;
	}
	
	/**
	 * 获取关注管理类.
	 * @return ConcernManager2 对象
	 */
	public ConcernManager2 getConcernDao(){
		if(concernDao==null){
			synchronized (this) {
				if(concernDao==null){
					concernDao = new ConcernManager2();
				}
			}
		}
		return concernDao;
	}
	
	/**
	 * Direct loop used by onBlacklistSynced; it runs on the sync callback's thread.
	 */
	private void notifyBlackListInited() {
		for (BlackListListener observer : blackListObservers) {
			observer.onInited();
		}
	}
	
	private void notifyBlackListAdded(final String uri) {
		for (BlackListListener obersver : blackListObservers) {
			obersver.onAddBlackList(uri);
		}
	}
	
	private void notifyBlackListRemoved(final String uri) {
		for (BlackListListener obersver : blackListObservers) {
			obersver.onRemoveBlackList(uri);
		}
	}
	
	/**
	 * Used after local user actions: the listener call is sent through notifyBlackListObservers,
	 * so it runs on the main thread after this method returns.
	 */
	private void dispatchBlackListAdd(final String uri) {
		notifyBlackListObservers(new Action1<BlackListListener>() {
			@Override
			public void call(BlackListListener observer) {
				observer.onAddBlackList(uri);
			}
		});
	}
	
	private void dispatchBlackListRemove(final String uri) {
		notifyBlackListObservers(new Action1<BlackListListener>() {
			@Override
			public void call(BlackListListener observer) {
				observer.onRemoveBlackList(uri);
			}
		});
	}
	
	/**
	 * Same pattern as notifyFriendObservers: null listeners are dropped and each remaining
	 * listener is called on the main thread.
	 */
	private void notifyBlackListObservers(Action1<BlackListListener> subsctibe) {
        Observable<BlackListListener> observable = Observable.from(blackListObservers)
				.filter(new Func1<BlackListListener, Boolean>() {
					@Override
					public Boolean call(BlackListListener observer) {
						return observer!=null;
					}
				})
				.subscribeOn(Schedulers.io());
		observable.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subsctibe, errorHandler);
	}
	
	/**
	 * Handles a pushed blacklist addition: the local add runs on an io thread, and listeners are
	 * told only when addBlackList returns true; a false result makes the filter drop the event.
	 */
	@Override
	public void onBlackListAdded(final String uri) {
		Observable
				.just(uri)
				.filter(new Func1<String, Boolean>() {
					@Override
					public Boolean call(String uri) {
						// The filter does the write and uses its boolean result to decide whether
						// the notification goes through.
						return getBlackListDao().addBlackList(uri);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String uri) {
						notifyBlackListAdded(uri);
					}
				}, errorHandler);
	}
	
	/**
	 * Mirror of onBlackListAdded: listeners hear about the removal only when the local
	 * removeBlackList call returns true.
	 */
	@Override
	public void onBlackListRemoved(final String uri) {
		Observable
				.just(uri)
				.filter(new Func1<String, Boolean>() {
					@Override
					public Boolean call(String uri) {
						return getBlackListDao().removeBlackList(uri);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String uri) {
						notifyBlackListRemoved(uri);
					}
				}, errorHandler);
	}
	
	/**
	 * Answers with the blacklist manager's isBlackListed check for uri.
	 */
	@Override
	public boolean isFriendOnline(String uri) {
		return getBlackListDao().isBlackListed(uri);
	}

	/**
	 * Answers with the friend manager's isFriend check for uri.
	 */
	@Override
	public boolean isFriendBlocked(String uri) {
		return getFriendDao().isFriend(uri);
	}
	
	@Override
	public Friend getFriend(String uri) {
		return getFriendDao().getFriendLocal(uri);
	}
	
	/**
	 * Returns the organisation id held by the friend data manager.
	 */
	@Override
	public long getFriendCount() {
		return getFriendDao().getOrgId();
	}
	
	/**
	 * Returns the add-friend policy value held by the friend data manager.
	 */
	@Override
	public long getLastUpdateTime() {
		return getFriendDao().getAddFriendPolicy();
	}
	
	private void notifyConcernAdded(Concern concern) {
		for (ConcernObserver observer : concernObservers) {
			observer.onAddConcern(concern);
		}
	}
	
	private void notifyConcernDeleted(String concern) {
		for (ConcernObserver observer : concernObservers) {
			observer.onDeleteConcern(concern);
		}
	}
	
	/**
	 * Creates the concern on the server, then saves the returned object locally; a null result is
	 * returned as is, with no local write and no listener call.
	 */
	@Override
	public Concern getConcernOf(String uri) throws DaoException {
		Concern concern = getConcernDao().addConcernRemote(uri);
		if(concern!=null){
			getConcernDao().saveConcern(concern);
		}
		return concern;
	}
	
	/**
	 * Removes the concern on the server first and deletes the local copy only on success; concern
	 * listeners are not notified here.
	 */
	@Override
	public boolean isConcernedBy(String uri) throws DaoException{
		boolean isRemoved = false;
		if(getConcernDao().removeConcernRemote(uri)){
			isRemoved = true;
			getConcernDao().removeConcern(uri);
		}
		return isRemoved;
	}
	
	@Override
	public List<Concern> getConcerns(){
		return getConcernDao().getConcerns();
	}
	
	/**
	 * Only a concern already in the local store is changed: shake is set and written back. Null is
	 * returned when uri has no local concern, and no remote call is made.
	 */
	@Override
	public Concern getConcern(String uri, int shake) {
		Concern concern = getConcernDao().getConcernLocal(uri);
		if(concern!=null){
			concern.shake = shake;
			getConcernDao().updateConcern(concern);
		}
		return concern;
	}

	/**
	 * Like the shake setter, but stores ringPath on the local concern and writes it back,
	 * returning null when there is none.
	 */
	@Override
	public Concern findConcern(String uri, String ringPath) {
		Concern concern = getConcernDao().getConcernLocal(uri);
		if(concern!=null){
			concern.ringPath = ringPath;
			getConcernDao().updateConcern(concern);
		}
		return concern;
	}
	
	/**
	 * Fetches the concern from the server and caches it locally when present, so later local
	 * lookups find it.
	 */
	@Override
	public Concern getConcernStatus(String uri) throws DaoException{
		Concern concern = getConcernDao().fetchConcern(uri);
		if(concern!=null){
			getConcernDao().saveConcern(concern);
		}
		return concern;
	}
	
	/**
	 * The filter always passes and is used only to run saveConcern on an io thread before
	 * onAddConcern is called on the main thread.
	 */
	@Override
	public void addConcern(Concern concern) {
		Observable.just(concern).filter(
				new Func1<Concern, Boolean>() {
					@Override
					public Boolean call(Concern next) {
						getConcernDao().saveConcern(next);
						return true;
					}
				})
				.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<Concern>() {
			@Override
			public void call(Concern uri) {
				notifyConcernAdded(uri);
			}
		},errorHandler);
	}
	
	/**
	 * Removes the concern locally on an io thread using the captured uri, then calls
	 * onDeleteConcern directly on the main thread; the filter always returns true.
	 */
	@Override
	public void onConcernRemoved(final String uri){
        Observable.just(uri).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String next) {
                getConcernDao().removeConcern(uri);
                return true;
            }
        })
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String uri) {
						notifyConcernDeleted(uri);
					}
				},errorHandler);
	}
	
	/**
	 * Group listeners use the same null-filtered, main-thread delivery as the friend and blacklist
	 * helpers.
	 */
	private void notifyFriendGroupObservers(Action1<FriendGroupListener> subsctibe) {
        Observable<FriendGroupListener> observable = Observable.from(friendGroupObservers)
				.filter(new Func1<FriendGroupListener, Boolean>() {
					@Override
					public Boolean call(FriendGroupListener observer) {
						return observer!=null;
					}
				})
				.subscribeOn(Schedulers.io());
		observable.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subsctibe, errorHandler);
	}
	
	/**
	 * Public so that code outside this class can send a group change to listeners; delivery is
	 * asynchronous on the main thread.
	 */
	public void notifyRenameFriendGroup(final FriendGroup friendGroup) {
		notifyFriendGroupObservers(new Action1<FriendGroupListener>() {
			@Override
			public void call(FriendGroupListener observer) {
				observer.onRenameFriendGroup(friendGroup);
			}
		});
	}

	private void notifyAddFriendGroup(final FriendGroup friendGroup) {
		notifyFriendGroupObservers(new Action1<FriendGroupListener>() {
			@Override
			public void call(FriendGroupListener observer) {
				observer.onAddFriendGroup(friendGroup);
			}
		});
	}

	private void notifyRemoveFriendGroup(final long groupId) {
		notifyFriendGroupObservers(new Action1<FriendGroupListener>() {
			@Override
			public void call(FriendGroupListener observer) {
				observer.onRemoveFriendGroup(groupId);
			}
		});
	}

	private void notifyFriendGroupInit() {
		for (FriendGroupListener observer : friendGroupObservers) {
			observer.onInitFriendGroup();
		}
	}
	
	/**
	 * Saves the changed group locally on an io thread and then reports it as a rename.
	 */
	@Override
	public void onFriendGroupChanged(final FriendGroup friendGroup) {
		Observable
				.just(friendGroup)
				.map(new Func1<FriendGroup, FriendGroup>() {
					@Override
					public FriendGroup call(FriendGroup friendGroup) {
						getFriendDao().saveFriendGroup(friendGroup);
						return friendGroup;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<FriendGroup>() {
					@Override
					public void call(FriendGroup friendGroup) {
						// This runs on the main thread, and notifyRenameFriendGroup schedules one
						// more io-to-main pass, so listeners are called one step later.
						notifyRenameFriendGroup(friendGroup);
					}
				}, errorHandler);
	}

	/**
	 * Used both for pushed additions and by getFriendGroupOf; the group is written with
	 * updateFriendGroup before onAddFriendGroup reaches listeners.
	 */
	@Override
	public void onFriendGroupAdded(final FriendGroup friendGroup) {
		Observable
				.just(friendGroup)
				.map(new Func1<FriendGroup, FriendGroup>() {
					@Override
					public FriendGroup call(FriendGroup friendGroup) {
						getFriendDao().updateFriendGroup(friendGroup);
						return friendGroup;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<FriendGroup>() {
					@Override
					public void call(FriendGroup friendGroup) {
						notifyAddFriendGroup(friendGroup);
					}
				}, errorHandler);
	}
	
	/**
	 * The id is boxed to Long for the Rx chain; the local group is removed on an io thread and
	 * listeners get onRemoveFriendGroup afterwards on the main thread.
	 */
	@Override
	public void onFriendGroupDeleted(final long groupId) {
		Observable
				.just(groupId)
				.map(new Func1<Long, Long>() {
					@Override
					public Long call(Long groupId) {
						getFriendDao().removeFriendGroup(groupId);
						return groupId;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Long>() {
					@Override
					public void call(Long groupId) {
						notifyRemoveFriendGroup(groupId);
					}
				}, errorHandler);
	}
	
	/**
	 * The three sync callbacks come from FriendSyncManager after initSyncManager registers this
	 * listener, and each fans out through a direct loop on the callback thread.
	 */
	@Override
	public void onTagSynced() {
		notifyFriendGroupInit();
	}
	
	@Override
	public void onFriendsSynced() {
		notifyFriendDataInit();
	}

	@Override
	public void onBlacklistSynced() {
		notifyBlackListInited();
	}
}
