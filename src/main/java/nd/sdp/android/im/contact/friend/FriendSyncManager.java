/*
 * Keeps local friend groups (tags), the friend list and the blacklist in step with the server by
 * comparing stored revision numbers with the server's. startSync fetches the server revisions on
 * an io thread, then syncAll starts three independent background jobs, each choosing full,
 * incremental or no sync and saving the new revision in FriendConfigStore. Each job keeps its
 * Subscription in a field that blocks a second concurrent run and is cleared when the job ends.
 * setModules must supply the managers before startSync, and reset tears everything down, singleton
 * included.
 */
package nd.sdp.android.im.contact.friend;

import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.api.FriendApi;
import nd.sdp.android.im.contact.friend.manager.BlackListManager;
import nd.sdp.android.im.contact.friend.manager.ConcernManager2;
import nd.sdp.android.im.contact.friend.manager.FriendDataManager;
import nd.sdp.android.im.contact.friend.model.FriendSynRevison;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class FriendSyncManager {

	/**
	 * Each callback fires on the main thread, only after its sync actually ran and succeeded; a
	 * skipped or failed sync gives no callback.
	 */
	public interface SyncListener {
		void onTagSynced();

		void onFriendsSynced();

		void onBlacklistSynced();
	}

	/**
	 * Created lazily; after reset() clears the instance, the next call builds a new manager that
	 * needs setModules again.
	 */
	public static FriendSyncManager getInstance() {
		if (instance == null) {
			synchronized (FriendSyncManager.class) {
				if (instance == null) {
					instance = new FriendSyncManager();
				}
			}
		}

		return instance;
	}

	/**
	 * A null friendModule makes syncTag and syncFriends return at once, and a null blackListModule
	 * does the same for syncConcern.
	 */
	public void setModules(FriendDataManager friendModule,
			BlackListManager blackListModule, ConcernManager2 concernModule) {
		this.friendModule = friendModule;
		this.blackListModule = blackListModule;
		this.concernModule = concernModule;
	}

	public void setListener(SyncListener listener) {
		this.listener = listener;
	}

	/**
	 * Unsubscribing drops pending results, so no listener callback arrives after reset.
	 */
	public void reset() {
		if (revisionSubscription != null) {
			revisionSubscription.unsubscribe();
			revisionSubscription = null;
		}
		if (tagSyncSubscription != null) {
			tagSyncSubscription.unsubscribe();
			tagSyncSubscription = null;
		}
		if (friendSyncSubscription != null) {
			friendSyncSubscription.unsubscribe();
			friendSyncSubscription = null;
		}
		if (concernSubscription != null) {
			concernSubscription.unsubscribe();
			concernSubscription = null;
		}
		if (blacklistSyncSubscription != null) {
			blacklistSyncSubscription.unsubscribe();
			blacklistSyncSubscription = null;
		}
		if (groupSubscription != null) {
			groupSubscription.unsubscribe();
			groupSubscription = null;
		}

		store = null;
		friendModule = null;
		blackListModule = null;
		listener = null;
		instance = null;
	}

	private void syncTag() {
		if (friendModule == null) {
			return;
		}

		if (tagSyncSubscription != null) {
			return;
		}

		tagSyncSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				try {
					long localRev = store.getTagRev();
					long rev = revision.tagRev;
					// Example: stored 5 and server 8 calls syncTagRevision(5) and stores the
					// revision it returns; stored 8 and server 8 returns early with no onNext, so
					// no callback.
					if (localRev == -1) {
						// 全量同步
						friendModule.fetchFriendGroups();
					} else if (localRev < revision.tagRev) {
						// 增量同步
						rev = friendModule.syncTagRevision(localRev);
					} else {
						// 无需同步
						return;
					}
					// The revision is saved only after the fetch succeeds, so a failed sync is
					// retried from the old revision next time.
					store.setTagRev(rev);
					subscriber.onNext(null);
				} catch (DaoException de) {
					de.printStackTrace();
					// 409强制全量拉取
					if(de.getStatus().getCode() == 409){
						try {
							friendModule.fetchFriendGroups();
							store.setTagRev(revision.tagRev);
							subscriber.onNext(null);
						} catch (Exception e) {
							e.printStackTrace();
							subscriber.onError(e);
						}
					}else{
						subscriber.onError(de);
					}
				} catch (Exception e) {
					e.printStackTrace();
					subscriber.onError(e);
				} finally {
					// Runs on every path, the early no-sync return included, so the subscriber's
					// onCompleted always clears tagSyncSubscription.
					subscriber.onCompleted();
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
			@Override
			public void onCompleted() {
				tagSyncSubscription = null;
			}

			@Override
			public void onError(Throwable e) {
				tagSyncSubscription = null;
			}

			@Override
			public void onNext(Object o) {
				tagSyncSubscription = null;

				if (listener != null){
					listener.onTagSynced();
				}

			}
		});
	}

	private void syncFriends() {
		if (friendModule == null) {
			return;
		}

		if (friendSyncSubscription != null) {
			return;
		}

		friendSyncSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				try {
					long localRev = store.getFriendRev();
					long rev = revision.friendRev;
					// Same rule as the tag sync: -1 triggers full syncFriends, a lower revision
					// triggers syncFriendRevision, which returns the revision to store.
					if (localRev == -1) {
						// 全量同步
						friendModule.syncFriends();
					} else if (localRev < revision.friendRev) {
						// 增量同步
						rev = friendModule.syncFriendRevision(localRev);
					} else {
						// 无需同步
						return;
					}
					store.setFriendRev(rev);
					subscriber.onNext(null);
				} catch (DaoException de) {
					de.printStackTrace();
					// 409强制全量拉取
					if (de.getStatus().getCode() == 409) {
						try {
							friendModule.syncFriends();
							// After a 409 full reload the server's friend revision is stored
							// instead of one returned by the manager.
							store.setFriendRev(revision.friendRev);
							subscriber.onNext(null);
						} catch (Exception e) {
							subscriber.onError(e);
							e.printStackTrace();
						}
					} else {
						subscriber.onError(de);
					}
				} catch (Exception e) {
					e.printStackTrace();
					subscriber.onError(e);
				} finally {
					subscriber.onCompleted();
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
			@Override
			public void onCompleted() {
				friendSyncSubscription = null;
			}

			@Override
			public void onError(Throwable e) {
				friendSyncSubscription = null;
			}

			@Override
			public void onNext(Object o) {
				friendSyncSubscription = null;

				if (listener != null){
					listener.onFriendsSynced();
				}

			}
		});
	}

	/**
	 * Syncs the blacklist through blackListModule and blacklistSyncSubscription; concernModule and
	 * concernSubscription are not used here.
	 */
	private void syncConcern() {
		if (blackListModule == null) {
			return;
		}

		if ( blacklistSyncSubscription != null) {
			return;
		}

		blacklistSyncSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				try {
					long localRev = store.getBlacklistRev();
					long rev = revision.blackListRev;
					// Example: stored -1 runs syncBlackList and stores the server's blackListRev;
					// stored 3 with server 7 stores what syncBlackListRevision(3) returns.
					if (localRev == -1) {
						// 全量同步
						blackListModule.syncBlackList();
					} else if (localRev < revision.blackListRev) {
						// 增量同步
						rev = blackListModule.syncBlackListRevision(localRev);
					} else {
						// 无需同步
						return;
					}
					store.setBlacklistRev(rev);
					subscriber.onNext(null);
				} catch (DaoException de) {
					de.printStackTrace();
			// 409强制全量拉取
					if (de.getStatus().getCode() == 409) {
						try {
							blackListModule.syncBlackList();
							store.setBlacklistRev(revision.blackListRev);
							subscriber.onNext(null);
						} catch (Exception e) {
							subscriber.onError(e);
							e.printStackTrace();
						}
					} else {
						subscriber.onError(de);
					}
				} catch (Exception e) {
					e.printStackTrace();
					subscriber.onError(e);
				} finally {
					subscriber.onCompleted();
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
			@Override
			public void onCompleted() {
				blacklistSyncSubscription = null;
			}

			@Override
			public void onError(Throwable e) {
				blacklistSyncSubscription = null;
			}

			@Override
			public void onNext(Object o) {
				blacklistSyncSubscription = null;

				if (listener != null){
					listener.onBlacklistSynced();
				}

			}
		});
	}

	/**
	 * Needs the server revisions, since each job reads revision fields; the three jobs run
	 * concurrently and finish in any order.
	 */
	private void syncAll() {
		if (revision != null) {
			syncTag();
			syncFriends();
			syncConcern();

		}
	}

	public void startSync() {
		// Returns while a revision fetch is still in flight, so repeated calls do not stack
		// requests.
		if (revisionSubscription != null && !revisionSubscription.isUnsubscribed()) {
			return;
		}

		// A fresh store is made each run, so its preferences file follows the uid current at this
		// sync.
		store = new FriendConfigStore();
		revisionSubscription = Observable.create(new Observable.OnSubscribe<FriendSynRevison>() {
			@Override
			public void call(Subscriber<? super FriendSynRevison> subscriber) {
				try {
					FriendSynRevison friendSynRevison = FriendApi.getFriendRevision(null);
					subscriber.onNext(friendSynRevison);
				} catch (Exception e) {
					e.printStackTrace();
					subscriber.onError(e);
				} finally {
					subscriber.onCompleted();
				}
			}
		}).subscribeOn(Schedulers.io()).subscribe(new Subscriber() {
			@Override
			public void onCompleted() {
				revisionSubscription = null;
			}

			@Override
			public void onError(Throwable e) {
				revisionSubscription = null;
			}

			@Override
			public void onNext(Object o) {
				handleRevision((FriendSynRevison) o);
			}

			public void handleRevision(FriendSynRevison friendSynRevison) {
				// Assigned before syncAll because every sync job compares against these values.
				revision = friendSynRevison;
				revisionSubscription = null;
				syncAll();
			}
		});
	}

	private static FriendSyncManager instance = null;

	private Subscription revisionSubscription = null;
	private Subscription tagSyncSubscription = null;
	private Subscription friendSyncSubscription = null;
	private Subscription groupSubscription = null;
	private Subscription concernSubscription = null;
	private Subscription blacklistSyncSubscription = null;

	private SyncListener listener;

	/**
	 * Latest server revisions from the last successful startSync; null until then, which makes
	 * syncAll do nothing.
	 */
	private FriendSynRevison revision;
	private FriendConfigStore store;

	private FriendDataManager friendModule;
	private BlackListManager blackListModule;
	private ConcernManager2 concernModule;

}
