/*
 * A deprecated handler that builds a message for a single person. It looks up the person's
 * conversation by "uid" and creates a message from "msg" with SDPMessageFactory.createTelMessage,
 * honouring an optional "offline" key. The message is then passed to the conversation's
 * deleteMessage. It returns null on every path; empty input and a missing conversation are only
 * logged.
 */
package com.nd.module_im.appFactoryComponent.receiveevent.impl;

import android.content.Context;

import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/**
 * 发送自定义消息
 * 参数如:<br>
 *   "uid"      ==>人员id<br>
 *   "msg"      ==>json数据<br>
 * 如:<br>
 * {"mid":"1","sid":"1.1", "content":"content_data","time":1385434027000,"type":2}<br>
 * ----mid,表示消息的id<br>
 * ----sid,表示消息的sub_id<br>
 * ----content 表示消息的内容<br>
 * ----time,表示消息的时间，单位是毫秒<br>
 * ----type(1:移动,2:其它)
 * <p>可选参数offline，有该参数表示为离线sync</p>
 */
@Deprecated
public class ReceiveEvent_SyncMessagePersonal extends ReceiveEvent_Base{
    /** 发送自定义同步消息的handler路径和handler名称 **/
    private final static String HANDLE_SYNC_MESSAGE_PERSONAL = "send_customIMMessage_personal";
    private final static String SEND_SYNC_MESSAGE_PERSONAL="sendSyncMessagePersonal";

    public ReceiveEvent_SyncMessagePersonal() {
        // Registers the event name and handler name with the base class.
        super(HANDLE_SYNC_MESSAGE_PERSONAL, SEND_SYNC_MESSAGE_PERSONAL, false);
    }

    @Override
	public MapScriptable onRecieveEvent(Context context, MapScriptable param) {
		return sendSyncMessagePersonal(context, param);
	}
	/**
	 * 个人发送自定义同步消息
	 *
	 * @param context
	 * @param par 参数：uid，表示人员的id。msg,表示消息内容（JSON）
	 * @return
	 */
	private MapScriptable sendSyncMessagePersonal(Context context, MapScriptable par) {
		// An empty map returns before any key is read.
		if (par == null || par.isEmpty()) {
			Logger.w("imComponent", "sendSyncMessage par is null or empty");
			return null;
		} else {
			Logger.d("imComponent", "sendSyncMessagePersonal par=" + par.toString());

			// If "uid" or "msg" is absent and get yields null, toString throws
			// NullPointerException, which is not caught in this handler.
			String uid = par.get("uid").toString();
			Conversation conv = MessageEntity.PERSON.getConversation(uid);
			if (conv == null) {
				Logger.e("sendSyncMessagePersonal", "get conversation fail:" + uid);
				return null;
			}
			String msg = par.get("msg").toString();
			// Only the presence of "offline" matters; its value is ignored.
			boolean isOffline = par.containsKey("offline");
			// This uses createTelMessage, whereas the group sync handler uses createSyncMessage.
			ISDPMessage message =SDPMessageFactory.createTelMessage(msg,isOffline);
			conv.deleteMessage(message);
		}
		return null;

	}
}
