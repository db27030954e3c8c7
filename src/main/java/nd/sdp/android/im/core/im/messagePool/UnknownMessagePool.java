/*
 * Holds incoming messages whose conversation is not yet known, grouped by conversation id. Once
 * the conversation is resolved, process sorts that group and hands each message to MessageRouter
 * as if it had just arrived. abandon instead acknowledges each held message and drops the group.
 */
package nd.sdp.android.im.core.im.messagePool;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.utils.CollectionUtils;
import nd.sdp.android.im.core.utils.LogUtils;

public class UnknownMessagePool {
	
	/**
	 * Each list is a plain ArrayList; add and process guard it with the instance lock, and the map
	 * itself is concurrent.
	 */
	final ConcurrentHashMap<String, List<SDPMessageImpl>> messageMap = new ConcurrentHashMap<String, List<SDPMessageImpl>>();
	/**
	 * Messages without a conversation id are dropped; a message equal to one already held for the
	 * same id is kept only once.
	 */
	public synchronized void add(SDPMessageImpl pMessage){
		if( null == pMessage || null == pMessage.getConversationId()){
			return;
		}
		String id = pMessage.getConversationId();
		LogUtils.debug("chatLog"+"_UnknownMessagePool", "addToMap:key="+id+",inboxId="+pMessage.getInboxMsgId());
		if(messageMap.containsKey(id)){
			List<SDPMessageImpl> messages = messageMap.get(id);
			if (!messages.contains(pMessage)) {
				messages.add(pMessage);
			}
		}else{
			List<SDPMessageImpl> msgList = new ArrayList<SDPMessageImpl>();
			msgList.add(pMessage);
			messageMap.put(id, msgList);
		}
	}
	
	public void process(String key){
		if(TextUtils.isEmpty(key)){
			return;
		}
		List<SDPMessageImpl> messages;
		// The entry is taken out before routing, under the lock that add holds, so a message added
		// during routing starts a new list instead of the one being looped over.
		synchronized (this) {
			messages = messageMap.remove(key);
		}
		if(messages == null || messages.isEmpty()){
			return;
		}
		LogUtils.debug("chatLog"+"_UnknownMessagePool", "processMessage:key="+key);
		// Sorted by SDPMessageImpl's natural order, so messages are routed in that order rather
		// than in the order they were added.
		Collections.sort(messages);
		int size = messages.size();
		for (int i = 0; i < size; i++) {
			SDPMessageImpl msg = messages.get(i);
			LogUtils.debug("chatLog"+"_UnknownMessagePool", "removeFromUnknownMessages:key="+key+",inboxId="+msg.getInboxMsgId());
			MessageRouter.onMessageReceived(msg);
		}
	}
	
	/**
	 * Acknowledges each held message through MessageRouter without routing it, then removes the
	 * group; an empty or missing group does nothing.
	 */
	public void abandon(String key){
		if(TextUtils.isEmpty(key)){
			return;
		}
		LogUtils.debug("chatLog"+"_UnknownMessagePool", "abandonMessage:key="+key);
		List<SDPMessageImpl> messages = messageMap.get(key);
		if(CollectionUtils.isEmpty(messages)){
			return;
		}
		int size = messages.size();
		for (int i = 0; i < size; i++) {
			SDPMessageImpl msg = messages.get(i);
			LogUtils.debug("chatLog"+"_UnknownMessagePool", "abandonMessage:key="+key+",inboxId="+msg.getInboxMsgId());
			MessageRouter.acknowledgeMessage(msg);
		}
		messageMap.remove(key);
	}
	
	/**
	 * True when no conversation has held messages.
	 */
	public boolean isEmpty(){
		return messageMap.isEmpty();
	}
}
