/*
 * Resolves conversations whose peer is not yet known locally. doRequestP2PEntityGroup fetches the
 * conversation's two-member entity group on an IO thread and picks the member who is not the
 * current user. It then finds or creates the local P2P conversation and stamps it with the group
 * id. Next it replays that conversation's held messages from the unknown message pool and records
 * the partner. doRequestPspInfo fetches an enterprise account in the same background way. Both
 * share one synchronized list of ids in flight so that a second request for the same id is
 * skipped, and clear empties that list.
 */
package nd.sdp.android.im.core.im.messagePool;

import android.text.TextUtils;

import com.nd.sdp.core.aidl.PartnerInfo;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.psp.OfficialAccountUtil;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.agent.AgentUser;
import nd.sdp.android.im.core.agent.AgentUserCache;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.conversation.P2PConversation;
import nd.sdp.android.im.core.p2PEntityGroup.P2PEntityGroup;
import nd.sdp.android.im.core.p2PEntityGroup.P2PEntityGroupRequest;
import nd.sdp.android.im.core.utils.LogUtils;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 未知联系人处理者
 */
public enum UnknownContactProcessor {
	INSTANCE;
	private static final String TAG = "UnknownContactProcessor";
	/**
	 * Ids whose fetch is in flight, conversation ids and psp ids alike; every access locks on the
	 * list itself because the fetches finish on IO threads.
	 */
	private List<String> mRequestingConversations = new ArrayList<String>();
	/**
	 * 根据会话id获取p2p实体组信息
	 */
	public void doRequestP2PEntityGroup(final String conversationId) {
		if (TextUtils.isEmpty(conversationId)) {
			return;
		}
		// A repeat call for an id already being fetched is dropped, not queued. The id is marked here, at once, so
		// that messages coming together start one fetch (and make one conversation); the finally block unmarks it.
		if (!addToRequestList(conversationId)) {
			LogUtils.debug("chatLog" + TAG, "getP2PConversationOnReceived:request is running:"+ conversationId);
			return;
		}
		// The work runs on Schedulers.io() and this method returns at once; nothing observes the
		// result, so failures show only in the log.
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> pSubscriber) {
				try {
					final P2PEntityGroup info = P2PEntityGroupRequest.fetchByConvId(conversationId);
					// An incomplete group leaves the held messages in the pool; the finally block
					// still unmarks the id, so a later message can trigger a retry.
					if (info == null || info.getMember1() == null || info.getMember2() == null) {
						Logger.e("chatLog" + TAG, "getP2PConversation：get entity group fail by conversation id:"+ conversationId);
						return;
					}

					// 取两个成员中不是当前用户的那个
					String memberID;
					// For example, members 100 and 200 with current uid 100 give memberID 200; if
					// neither member matches the uid, member1 is taken.
					if (info.getMember1().equals(SdkContext.getUidString())) {
						memberID = info.getMember2();
					}else{
						memberID = info.getMember1();
					}

					if(TextUtils.isEmpty(memberID)){
						return;
					}

					boolean isAgentUser = MessageEntity.isAgentUser(memberID);
					ConversationImpl conv = null;
					// Agent users skip the lookup by uri, so conv stays null and a new
					// conversation is created below, but only once the agent is found in the cache
					// or fetched.
					if(isAgentUser){
						AgentUser agentUser = AgentUserCache.getOrFetchAgentUser(memberID);
						if(agentUser == null){
							return;
						}
					}else{
						// 更新会话的conversationId
						conv = (ConversationImpl) IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversationByUri(memberID);
						// A conversation already found by the peer uri gets the server
						// conversation id attached rather than being replaced by a new one.
						if(null != conv && conv instanceof P2PConversation){
							((P2PConversation)conv).resolveConversationId(conversationId);
						}
					}

					if (conv == null) {
						conv = IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(conversationId, memberID, EntityGroupType.P2P);
					}
					// 更新实体组id
					if(conv != null){
						// Held messages are replayed only after the conversation exists and
						// carries its group id, stored as a decimal string.
						conv.getBean().setEntityGroupId(info.getGid() + "");
						//处理未知消息池中该会话的消息
						IMSDKInstanceHolder.INSTANCE.getUnknownMessagePool().process(conversationId);
						//非商户才写入PartnerInfo
						if(!isAgentUser){
							List<PartnerInfo> listPartnerInfo = new ArrayList<PartnerInfo>();
							listPartnerInfo.add(new PartnerInfo(conversationId, memberID));
							_IMManager.instance.getCoreOperator().updatePartners(listPartnerInfo);
						}
					}
				} catch (ResourceException e) {
					e.printStackTrace();
					Logger.e("chatLog" + TAG, "doRequestP2PEntityGroup error:"+e.getMessage() + ",conversation id:" + conversationId );
				} finally {
					removeFromRequestList(conversationId);
					pSubscriber.onCompleted();
				}
			}

		}).subscribeOn(Schedulers.io()).subscribe();
	}

	/**
	 * The check here only reads the list; the id is marked inside the background task and unmarked
	 * after fetchEnterpriseAccount returns.
	 */
	public void doRequestPspInfo(final String pspId) {
		if (TextUtils.isEmpty(pspId)) {
			return;
		}
		if (isRequesting(pspId)) {
			return;
		}
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> pSubscriber) {
				addToRequestList(pspId);

				long lPspId = StringUtils2.parseLongOrZero(pspId);
				OfficialAccountUtil.fetchEnterpriseAccount(lPspId);

				removeFromRequestList(pspId);
				pSubscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).subscribe();
	}

	/** Marks the id as being fetched; false when it already is. */
	private boolean addToRequestList(String conversationId) {
		synchronized (mRequestingConversations) {
			// contains runs before add under one lock, so of two threads asking for the same id
			// only the first gets true.
			return !mRequestingConversations.contains(conversationId) && mRequestingConversations.add(conversationId);
		}
	}

	private void removeFromRequestList(String conversationId) {
		synchronized (mRequestingConversations) {
			mRequestingConversations.remove(conversationId);
		}
	}

	private boolean isRequesting(String conversationId) {
		synchronized (mRequestingConversations) {
			return mRequestingConversations.contains(conversationId);
		}
	}

	/**
	 * Drops every in-flight mark; fetches already running still finish, and their remove then
	 * finds nothing to remove.
	 */
	public void clear() {
		synchronized (mRequestingConversations) {
			mRequestingConversations.clear();
		}

	}

}
