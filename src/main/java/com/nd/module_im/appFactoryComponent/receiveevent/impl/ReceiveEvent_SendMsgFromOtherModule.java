/*
 * Takes a "message" payload, given as a JSONArray or JSON text, along with a conversation type and
 * a URI and/or a conversation id. It builds one SDP message per array element with
 * ChatForwardMessageManager2. sendMessage validates the input and parses it, then gotoChat picks
 * getP2PConv for type 1 or getGrpConv for type 2. Each resolver first tries the conversation id
 * directly, then derives a user uri or group id from which it fetches the conversation. Each
 * message is then passed to that conversation's deleteMessage. Failure paths log and return null.
 */
package com.nd.module_im.appFactoryComponent.receiveevent.impl;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.im.util.ChatForwardMessageManager2;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.entityGroup.EntityGroup;
import nd.sdp.android.im.core.entityGroup.EntityGroupRepository;
import nd.sdp.android.im.core.p2PEntityGroup.P2PEntityGroup;
import nd.sdp.android.im.core.p2PEntityGroup.P2PEntityGroupRequest;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveEvent_SendMsgFromOtherModule extends ReceiveEvent_Base {
	/** 监听事件 */
	private final static String EVENT_FORWARD_WITH_TARGET = "event_ims_message_post";
	/** 处理方法 */
	private final static String DISPOSE_FORWARD_WITH_TARGET = "sendMessage";
	/** 值对应的key -消息类型（1:个人 2:群） */
	private final static String KEY_TYPE = "type";
	/** 值对应的key -uri */
	private final static String KEY_URI = "URI";
	/** 值对应的key -conversationId */
	private final static String KEY_CONVID = "conversation_id";
	/** 值对应的key -消息 */
	private final static String KEY_MESSAGE_JSON = "message";

	public ReceiveEvent_SendMsgFromOtherModule() {
		super(EVENT_FORWARD_WITH_TARGET, DISPOSE_FORWARD_WITH_TARGET, false);
	}

	/**
	 * Resolves a one-to-one conversation. If the convId lookup finds nothing and no uri was given,
	 * it derives the peer from the P2P entity group. For example, with members A and B and current
	 * user A, the peer is B.
	 */
	private Conversation getP2PConv(String uri, String convId)
			throws Exception {
		Conversation conv = _IMManager.instance.getConversation(convId);
		if (conv == null) {
			if (TextUtils.isEmpty(uri)) {
				// Exceptions from this fetch propagate out to gotoChat, which prints them.
				P2PEntityGroup info = P2PEntityGroupRequest.fetchByConvId(convId);
				if (info != null) {
					uri = info.getMember1();
					if (IMGlobalVariable.getCurrentUri().equals(uri)) {
						uri = info.getMember2();
					}
				}
			}
			// Returns null when no uri was given and none can be derived.
			if (TextUtils.isEmpty(uri)) {
				return null;
			} else {
				conv = MessageEntity.PERSON.getConversation(uri);
			}
		}
		return conv;
	}

	// 获取到唯一的会话 gid和convId有可能为空，但是不能同时为空
	private Conversation getGrpConv(String gid, String convId)
			throws Exception {
		// Sources for the group id are tried in order: the existing conversation, then a joined
		// group whose conversation id matches, then the entity-group repository.
		Conversation conv = _IMManager.instance.getConversation(convId);
		if (conv == null) {
			if (!TextUtils.isEmpty(convId)) {
				Group group = _IMManager.instance.getMyGroups().getGroupByConversationId(
						convId);
				if (group != null) {
					// A gid passed in by the caller is replaced when a joined group matches
					// convId.
					gid = group.getGid() + "";
				}
			}
			// The repository is consulted only when neither the caller nor the joined groups
			// supplied a gid.
			if (TextUtils.isEmpty(gid)) {
				EntityGroup group = EntityGroupRepository
						.getEntityGroupByConversationId(convId);
				if (group != null) {
					gid = group.getGroupId();
				}
			}
			if (TextUtils.isEmpty(gid)) {
				return null;
			} else {
				conv = MessageEntity.GROUP.getConversation(gid);
			}
		}
		return conv;
	}

	/**
	 * 保存到本地
	 *
	 * @param msgs
	 * @param gType
	 * @param contactId
	 * @param convId
	 */
	private void gotoChat(final List<ISDPMessage> msgs,
			EntityGroupType gType, String contactId, String convId) {
		try {
			Conversation conv = null;
			// Any other gType leaves conv null; sendMessage passes only P2P or GROUP.
			if (gType == EntityGroupType.P2P) {
				conv = getP2PConv(contactId, convId);
			} else if (gType == EntityGroupType.GROUP) {
				conv = getGrpConv(contactId, convId);
			}

			if (conv == null) {
				Logger.e("ForwardMsgWithTarget", "conversation fail:unknown");
				return;
			}

			// Messages go to deleteMessage in array order; because the try wraps the whole loop,
			// an exception on one message skips the rest.
			for (ISDPMessage msg : msgs) {
				conv.deleteMessage(msg);
			}
		} catch (Exception e) {
			// Exceptions from the resolvers or from deleteMessage are printed and swallowed.
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息日志
	 *
	 * @param context
	 * @param par
	 * @return
	 */
	private MapScriptable sendMessage(Context context, MapScriptable par) {
		if (par == null || par.isEmpty()) {
			Logger.w("imComponent", " param is null");
			return null;
		}

		if (!par.containsKey(KEY_TYPE)) {
			Logger.w("imComponent", " type is not exists");
			return null;
		}

		// Either conversation_id or URI is enough at this point; which one is used depends on the
		// type later on.
		if (!(par.containsKey(KEY_CONVID) || par.containsKey(KEY_URI))) {
			Logger.w("imComponent", " uri convid is not exists");
			return null;
		}

		if (!par.containsKey(KEY_MESSAGE_JSON)) {
			Logger.w("imComponent", " message is not exists");
			return null;
		}
		final Object objMsgs = par
				.get(KEY_MESSAGE_JSON);
		JSONArray array = null;
		// A JSONArray is used as is; any other type is cast to String, so a JSONObject would throw
		// ClassCastException.
		if (objMsgs instanceof JSONArray) {
			array = (JSONArray) objMsgs;
		} else {
			String strMsgs = (String) objMsgs;
			if (TextUtils.isEmpty(strMsgs)) {
				Logger.w("imComponent", " message is empty");
				return null;
			}
			Logger.d("imComponent", " message = " + strMsgs);
			// A parse failure is printed and leaves array null, which the check below catches.
			try {
				array = new JSONArray(strMsgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (array == null || array.length() == 0) {
			Logger.e("ForwardWithTarget", "msg is empty! " + objMsgs);
			return null;
		}

		final List<ISDPMessage> msgs = new ArrayList<>();
		int itLen = array.length();
		// Elements that are not objects, or that createMessageByForward turns into null, are
		// skipped; for example, [obj, "x", obj] yields at most two messages.
		for (int it = 0; it < itLen; ++it) {
			JSONObject object = null;
			try {
				object = array.getJSONObject(it);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			if (object == null) {
				Logger.e("ForwardWithTarget", "object is null! " + objMsgs);
				continue;
			}
            ISDPMessage msg = ChatForwardMessageManager2.INSTANCE.createMessageByForward(object);
			if (msg != null) {
				msgs.add(msg);
			}
		}

		
		// This is reached only when every element was skipped.
		if (msgs.isEmpty()) {
			Logger.e("ForwardWithTarget", "msgs is empty! " + objMsgs);
			return null;
		}

		// The type is checked only after all messages are parsed; a non-Integer or null value
		// throws here.
		int convType = (Integer) par.get(KEY_TYPE);
		// A missing URI or conversation_id leaves null, and the resolvers then rely on the other
		// value.
		String contactId = (String) par.get(KEY_URI);
		String convId = (String) par.get(KEY_CONVID);
		EntityGroupType gType = null;
		// Type 1 maps to one-to-one and type 2 to group; anything else is logged and dropped.
		if (convType == 1) {
			gType = EntityGroupType.P2P;
		} else if (convType == 2) {
			gType = EntityGroupType.GROUP;
		} else {
			Logger.e("ForwardWithTarget", "error type! " + convType);
			return null;
		}

		gotoChat(msgs, gType, contactId, convId);
		return null;
	}

	@Override
	public MapScriptable onRecieveEvent(Context context, MapScriptable param) {
		return sendMessage(context, param);
	}
}
