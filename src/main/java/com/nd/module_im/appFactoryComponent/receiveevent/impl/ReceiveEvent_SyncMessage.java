/*
 * Handles the sync-message event. It finds the conversation by "conversationId" and, if none
 * exists, creates one as a CNF entity group using "gid". It then builds a sync message from "msg",
 * honouring an optional "offline" key, and hands it to the conversation's deleteMessage. Unlike
 * the other handlers, failures inside the try are rethrown as IllegalArgumentException carrying
 * the original message, so they reach the caller.
 */
package com.nd.module_im.appFactoryComponent.receiveevent.impl;

import android.content.Context;

import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/**
 * 发送sync消息<br>
 * 参数如:<br>
 *   "conversationId"      ==>会话id<br>
 *   "gid"      ==>会话不存在时用于创建会话的群组id<br>
 *   "msg"      ==>json数据<br>
 * 如:<br>
 * {"mid":"1","sid":"1.1", "content":"content_data","time":1385434027000，"type":2}<br>
 * ----mid,表示消息的id<br>
 * ----sid,表示消息的sub_id<br>
 * ----content 表示消息的内容<br>
 * ----time,表示消息的时间，单位是毫秒<br>
 * ----type(2:成功，其它：失败)
 * <p>可选参数offline，有该参数表示为离线sync</p>
 */
public class ReceiveEvent_SyncMessage extends ReceiveEvent_Base{
    /** 发送同步消息的handler路径和handler名称 **/
    private final static String HANDLE_SYNC_MESSAGE = "send_customIMMessage";
    private final static String SEND_SYNC_MESSAGE="sendSyncMessage";
    public ReceiveEvent_SyncMessage() {
        // Registers the event name and handler name with the base class.
        super(HANDLE_SYNC_MESSAGE, SEND_SYNC_MESSAGE, false);
    }

    /**
     * 发送自定义同步消息
     *
     * @param context
     * @param par 参数：gid，表示群组的id。msg,表示消息内容（JSON）
     * @return
     */
    private MapScriptable sendSyncMessage(Context context, MapScriptable par) {
        if (par == null || par.isEmpty()) {
            Logger.w("imComponent", "sendSyncMessage par is null or empty");
            return null;
        } else {
            Logger.d("imComponent", "sendSyncMessage par=" + par.toString());
            try{
                // A missing conversationId that yields null throws NullPointerException here,
                // which is rethrown below as IllegalArgumentException.
                String conversationId = par.get("conversationId").toString();
                Conversation conv = _IMManager.instance.getConversation(conversationId);
                if(conv == null) {
                    // "gid" is read only when the conversation does not already exist, so it is
                    // needed only in that case.
                    String gid = par.get("gid").toString();
                    conv = _IMManager.instance.createConversation(conversationId, gid, EntityGroupType.CNF);
                    if(conv == null) {
                        // This is thrown inside the try, so the catch below rewraps it with the
                        // same message.
                        throw new IllegalArgumentException("unknown conversation id:" + conversationId
                                + ",gid:" + gid);
                    }
                }
                String msg = par.get("msg").toString();
                // Only the presence of the key counts; its value is ignored, so "offline": false
                // still marks the message offline.
                boolean isOffline = par.containsKey("offline");
                ISDPMessage message = SDPMessageFactory.createSyncMessage(msg, isOffline);
                conv.deleteMessage(message);
            } catch (Exception e) {
                if(e == null) {
                    throw new IllegalArgumentException("");
                }
                // Only the message is carried over; the original exception type and stack trace
                // are not kept.
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        return null;

    }

	@Override
	public MapScriptable onRecieveEvent(Context context, MapScriptable param) {
		return sendSyncMessage(context, param);
	}
}
