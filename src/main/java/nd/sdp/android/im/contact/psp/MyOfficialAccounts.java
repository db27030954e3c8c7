/*
 * Keeps the current user's subscribed official accounts in a local store and runs server
 * operations on them. initMyOfficialAccounts works on an IO thread: for a positive uid it
 * registers the push processors, fetches the follow list and replaces the local rows with it. It
 * then passes the accounts' conversation IDs to the public-number conversation handler and reports
 * a loading status through OfficialAccountNotifier. Subscribe, unsubscribe, collect and uncollect
 * call the server first, and touch the store or notify observers only when the server returns a
 * detail. Every lookup and paging call goes through the single mOper built when the enum constant
 * is first used.
 */
package nd.sdp.android.im.contact.psp;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.psp.notify.OfficialAccountNotifier;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.contact.psp.bean.ResultGetPspInfoList;
import nd.sdp.android.im.contact.psp.bean.ResultGetPspSubInfoList;
import nd.sdp.android.im.contact.psp.bean.ResultGetRecommendPspList;
import nd.sdp.android.im.contact.psp.core.OfficialAccountOperatorFactory;
import nd.sdp.android.im.contact.psp.core.OfficialAccountService;
import nd.sdp.android.im.contact.psp.enumConst.OfficialAccountType;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.noDisturb.NoDisturbClearer;
import nd.sdp.android.im.core.im.conversation.callback.ConversationBatchHandler;
import nd.sdp.android.im.contact.psp.notify.PspNotifyProcessor;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 公众号Manager
 *
 */
public enum MyOfficialAccounts {
    /**
     * The only instance; the constructor runs once, on first access to the enum.
     */
    INSTANCE;

	/**
	 * 默认的PageSize
	 */
	public static final int PAGE_SIZE = 100;
	
	/**
	 * 当前用户UID
	 */
	private long currentUID = 0;
	
	/**
	 * 公众号数据库操作接口
	 */
	private OfficialAccountService mOper = null;
	
	/**
	 * Binds mOper to the app context and user ID string that SdkContext holds at first access;
	 * nothing in this class rebuilds it later, including when initMyOfficialAccounts sets
	 * currentUID.
	 */
	private MyOfficialAccounts() {
		mOper = OfficialAccountOperatorFactory.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
	}
	
	/**
	 * 初始化当前用户的公众号
	 * @param uid 当前用户UID
	 */
	public void initMyOfficialAccounts(final long uid) {
		// The work is wrapped in an Observable so the network request and database writes run off
		// the calling thread; nothing is emitted and the subscriber is never called.
		Observable<Void> observable = Observable.create(new Observable.OnSubscribe<Void>() {

			@Override
			public void call(Subscriber<? super Void> pSubscriber) {
				loadIfUidValid(pSubscriber);
			}
			
			/**
			 * 当uid有效时，加载订阅号相关信息
			 * @param pSubscriber 订阅者
			 */
			public void loadIfUidValid(Subscriber<? super Void> pSubscriber) {
				// A uid of zero or below does nothing at all: no processors are registered and no
				// loading status is sent, so loading observers hear nothing.
				if (uid > 0) {
					currentUID = uid;
					// 注册推送消息处理器
					PspNotifyProcessor.getInstance().registerProcessors();
					// 加载我的订阅信息
					loadSubscribeList();
				}
			}
		});
		
		// subscribe() with no callbacks starts the work on an IO thread; since nothing is emitted,
		// observeOn does not move the loading notifications, which run on that IO thread.
		observable.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe();
	}
	
	/**
	 * 取得我的订阅列表
	 */
	private void loadSubscribeList() {
		// Only ResourceException is caught here; any other exception leaves this method.
		try {
            // 请求我订阅的公众账号列表
            ResultGetPspSubInfoList result = mOper.getFollows();
            // A null result counts as failure and leaves the local table untouched; otherwise the
            // table is cleared before saving, so rows for accounts the server no longer returns
            // are dropped, and the same list is passed on to syncPspConversation so the rows are
            // not read back.
            if (result != null) {
            	List<OfficialAccountDetail> listTotal = result.getItems();

            	// 先清空本地数据库
            	mOper.clearOfficialAccounts();
            	
            	// 逐个入库
            	for (int i = 0, size = listTotal.size();  i < size;  ++i) {
            		OfficialAccountDetail info = listTotal.get(i);
        			// Null entries are skipped here and again in syncPspConversation; e.g. 3 items
        			// with one null give 2 saved rows.
        			if (info != null) {
        				mOper.saveOfficialAccount(info);	// 入库
        			}
            	}
            	
            	// 同步会话ID
            	syncPspConversation(listTotal);

            	// 加载完毕
            	OfficialAccountNotifier.getInstance().notifyLoadingStatus(10021);
        	} else {
        		// 请求失败
        		OfficialAccountNotifier.getInstance().notifyLoadingStatus(10022);
        	}
		} catch (ResourceException e) {
    		// 请求失败
			OfficialAccountNotifier.getInstance().notifyLoadingStatus(10022);
			
			Logger.e(this.getClass(), "loadSubscribeList exception");
		}
	}
	
	/**
	 * 订阅公众号
	 * @param pspid 公众号ID
	 * @return 公众号详细信息，可能为null
	 */
	public OfficialAccountDetail subscribeOfficialAccount(long pspid) throws ResourceException {
		// The server call comes first; if it throws, nothing is saved or notified and the
		// exception reaches the caller, and a null detail is returned without saving or notifying.
		OfficialAccountDetail result = mOper.followOfficialAccount(pspid);
    	if (result != null) {
            // 保存入数据库
    		mOper.saveOfficialAccount(result);

			// 通知订阅
			OfficialAccountNotifier.getInstance().notifySubscribed(result);
    	}
		return result;
	}
	
	/**
	 * 取消订阅公众号
	 * @param pspid 公众号ID
	 * @return 公众号详细信息，可能为null
	 */
	public OfficialAccountDetail unsubscribeOfficialAccount(long pspid) throws ResourceException {
		// The local row is read before the server call and the delete because its conversation ID
		// is needed afterwards to clear the do-not-disturb setting, and the row is gone by then.
		OfficialAccountDetail old = getOfficialAccount(pspid);
		OfficialAccountDetail result = mOper.unfollowOfficialAccount(pspid);
    	if (result != null) {
            // 从数据库移除
    		mOper.deleteOfficialAccount(pspid);
			
			// 通知取消订阅
			OfficialAccountNotifier.getInstance().notifyUnsubscribed(result);
    	
	    	 // 不再免受打扰
	    	if (old != null) {
	    		// Skipped when the account was never stored locally, since there is then no
	    		// conversation ID to clear.
	    		NoDisturbClearer.clearNoDisturb(old.getConv_id());
	    	} 
    	}
    	
		return result;
	}
	
	/**
	 * 收藏公众号
	 * @param pspid 公众号ID
	 * @return 公众号详细信息，可能为null
	 */
	public OfficialAccountDetail collectOfficialAccount(long pspid) throws ResourceException {
		// Saved and announced exactly like a subscription, so observers receive
		// onOfficialAccountSubed for a collect as well.
		OfficialAccountDetail result = mOper.collectOfficialAccount(pspid);
    	if (result != null) {
            // 写入数据库
    		mOper.saveOfficialAccount(result);

			// 通知订阅
			OfficialAccountNotifier.getInstance().notifySubscribed(result);
    	}
		return result;
	}
	
	/**
	 * 取消收藏公众号
	 * @param pspid 公众号ID
	 * @return 公众号详细信息，可能为null
	 */
	public OfficialAccountDetail cancelCollectOfficialAccount(long pspid) throws ResourceException {
		// Unlike unsubscribe, the local row is neither deleted nor updated here, and observers get
		// onOfficialAccountUnsubed rather than onOfficialAccountUnCollect.
		OfficialAccountDetail result = mOper.uncollectOfficialAccount(pspid);
    	if (result != null) {
			// 通知取消订阅
			OfficialAccountNotifier.getInstance().notifyUnsubscribed(result);
    	}
		return result;
	}
	
	/**
	 * 根据类型获取订阅公众号列表
	 * @param type 公众号类型
	 * @param offset 起始
	 * @param count 数量
	 * @return 公众号列表，不为null
	 */
	public List<OfficialAccountDetail> getSubscribeListByPage(OfficialAccountType type, int offset, int count) {
		List<OfficialAccountDetail> list = mOper.listOfficialAccounts(type, offset, count);

		// A null from the store becomes an empty list so callers such as syncPspConversation can
		// iterate without a check.
		if (list == null) {
			list = new ArrayList<OfficialAccountDetail>();
		}
		
		return list;
	}
	
	/**
	 * 根据关键字搜索公共号
	 * @param key 搜索关键字
	 * @param pageStart 起始
	 * @param pageSize 分页大小
	 * @return 搜索结果
	 */
	public ResultGetPspInfoList searchPublicSrvByKeyword(String key, int pageStart, int pageSize) throws ResourceException {
		return mOper.searchOfficialAccounts(key, pageStart, pageSize);
    }
	
	/**
	 * 获取推荐公众号
	 */
	public ResultGetRecommendPspList getRecommendPspList(int pageStart, int pageSize) throws ResourceException {
		// Follow state on each recommended item is set from the local store, not from the server;
		// a null result or an empty items list is returned untouched.
		ResultGetRecommendPspList recommendPspList = mOper.getRecommends(pageStart, pageSize);
		
		if (recommendPspList != null
				&& recommendPspList.getItems() != null
				&& recommendPspList.getItems().size() > 0) {
	        List<OfficialAccountDetail> items = recommendPspList.getItems();
			for(OfficialAccountDetail item : items){
				// One local lookup per item, so a page of 20 recommendations makes 20 store reads
				// on the caller's thread.
				OfficialAccountDetail dbInfo = getOfficialAccount(item.getPsp_id());
				if (dbInfo == null) {
					item.setIsFollowed(OfficialAccountDetail.IS_FOLLOWED.UN_FOLLOWED);
				} else {
					// Stored enterprise accounts ("ENT", any case) count as followed only when
					// is_visible is 1, while any other stored type counts as followed just by
					// being stored; e.g. an ENT row set to is_visible 0 by an uncollect push shows
					// as not followed.
					if ("ENT".equalsIgnoreCase(dbInfo.getType())) {
						if (dbInfo.getIs_visible() == 1) {
							item.setIsFollowed(OfficialAccountDetail.IS_FOLLOWED.FOLLOWED);
						} else {
							item.setIsFollowed(OfficialAccountDetail.IS_FOLLOWED.UN_FOLLOWED);
						}
					} else {
						item.setIsFollowed(OfficialAccountDetail.IS_FOLLOWED.FOLLOWED);
					}
				}
			}
		}
		return recommendPspList;
	}
	
	/**
	 * 本地搜索公共号
	 * @param key 关键字
	 * @param offset 起始
	 * @param count 数量
	 * @return 搜索结果
	 */
	public List<OfficialAccountDetail> searchLocalOfficialAccount(String key, int offset, int count) {
		return mOper.searchLocalOfficialAccounts(key, offset, count);
	}
	
	/**
	 * 取得指定公众号
	 * @param pspid 公众号ID
	 * @return 公众号详细信息
	 */
	public OfficialAccountDetail getOfficialAccount(Long pspid) {
		return mOper.getLocalOfficialAccount(pspid);
	}
	
	/**
	 * 同步订阅号的会话ID
	 * @param listTotal 订阅列表。null表示从数据库取
	 */
	private void syncPspConversation(List<OfficialAccountDetail> listTotal) {
    	// A null list means every stored account, read with offset 0 and count -1.
    	if (listTotal == null) {
    		listTotal = getSubscribeListByPage(OfficialAccountType.OfficialAccountAll, 0, -1);
    	}
		
		// 准备同步会话ID
        ArrayList<String> conversationIdList = new ArrayList<String>();
        // IDs are collected in list order without removing duplicates.
        for (OfficialAccountDetail info : listTotal) {
        	if (info != null) {
        		conversationIdList.add(info.getConv_id());
        	}
        }
        // 同步会话
        ConversationBatchHandler cache = IMSDKInstanceHolder.INSTANCE.getConversationSynchronizeFactory()
        		.getHandler(MessageEntity.PUBLIC_NUMBER);
        // If no handler is registered for public-number conversations, the collected IDs are
        // dropped.
        if (cache != null) {
            cache.processIds(conversationIdList);
        }
	}
	
	/**
	 * 从数据库根据会话ID取得公众号
	 * @param conversationId 会话ID
	 * @return 公众号详细信息
	 */
	public OfficialAccountDetail dbGetOfficialAccountByConvID(String conversationId) {
		return mOper.getOfficialAccountByConvId(conversationId);
	}
	
	/**
	 * 根据URI取得指定公众号
	 * @param uri 公众号URI
	 * @return 公众号详细信息
	 */
	public OfficialAccountDetail getPspInfoByUri(String uri) {
		// Same store lookup as OfficialAccountUtil.getAccountByUri, but without its empty-string
		// guard.
		return mOper.getOfficialAccountByUri(uri);
	}
}
