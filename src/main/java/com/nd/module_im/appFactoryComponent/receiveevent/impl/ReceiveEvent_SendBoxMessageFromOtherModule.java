/*
 * Handles a deprecated event that carries a person uid and a message string. It looks up that
 * person's conversation through MessageEntity.PERSON and parses the message with
 * SDPMessageFactory.parseSDPMessage. The parsed message is then passed to the conversation's
 * deleteMessage. It returns null on every path; a null or empty map and a missing conversation are
 * only logged.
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
 * 本地存消息<br>
 * 参数如:<br>
 *   "uid"      ==>人员id<br>
 *   "msg"      ==>msg是一个json数组<br>
 *<p/>
 * data json数据格式<br>
 * {"tag":3, "mid":"1","sid":"1.1", "content":"content_data","time":1385434027000,"type":2}<br>
 * ----tag,表示msg消息类型(FROM_1TO1CHAT:个人聊天文本,FROM_1TO1CHAT_FILE：个人聊天文件;GROUPCHAT_XXX群)<br>
 * ----mid,表示消息的id<br>
 * ----sid,表示消息的sub_id<br>
 * ----content 表示消息的内容<br>
 * ----time,表示消息的时间，单位是毫秒<br>
 * ----type(2:成功，其它：失败)
 */
@Deprecated
public class ReceiveEvent_SendBoxMessageFromOtherModule extends ReceiveEvent_Base {
    /** 本地存消息的handler路径和handler名称 **/
    private final static String HANDLE_SEND_BOX_MESSAGE = "send_box_message";
    private final static String SEND_BOX_MESSAGE="sendBoxMessage";

    public ReceiveEvent_SendBoxMessageFromOtherModule() {
        // Registers the event name and handler name with the base class.
        super(HANDLE_SEND_BOX_MESSAGE, SEND_BOX_MESSAGE, false);
    }
    /**
     * 发送自定义聊天消息日志
     *
     * @param context
     * @param par
     * @return
     */
    private MapScriptable sendBoxMessage(Context context, MapScriptable par) {

        // An empty map returns before any key is read.
        if (par == null || par.isEmpty()) {
            Logger.w("imComponent", "sendSyncMessage par is null or empty");
            return null;
        } else {
            Logger.d("imComponent", "sendBoxMessage par=" + par.toString());

            // If "uid" is absent and get yields null, toString throws NullPointerException, which
            // is not caught here.
            String uid = par.get("uid").toString();
            Conversation conv = MessageEntity.PERSON.getConversation(uid);
            if (conv == null) {
            	Logger.e("sendBoxMessage", "get conversation fail:" + uid);
                return null;
            }
            // The value goes through toString, so a JSONArray or JSONObject passed in becomes its
            // JSON text before parsing.
            String msg = par.get("msg").toString();
            ISDPMessage message = SDPMessageFactory.parseSDPMessage(msg);
            // Whatever parseSDPMessage returns is passed on without a null check.
            conv.deleteMessage(message);
        }
        return null;

    }
	@Override
	public MapScriptable onRecieveEvent(Context context, MapScriptable param) {
		return sendBoxMessage(context, param);
	}
}
