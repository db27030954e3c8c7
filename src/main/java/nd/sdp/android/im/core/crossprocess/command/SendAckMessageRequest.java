/*
 * Sends a message acknowledgement to IMCore. send() wraps the held message in a parcelable
 * BaseSdpMessage, tags it as an ack when it is an SDPMessageImpl, and sends it under MSG with
 * operation code 10025. Unlike the burn, recall and mark-read requests, it never adds the message
 * to the cache.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.sdp.core.IMTransportOperationType;
import com.nd.sdp.core.aidl.BaseSdpMessage;
import com.nd.sdp.core.aidl.IMessage;

import nd.sdp.android.im.core.crossprocess.enumConst.ConcreteMessageType;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

/**
 * 发送消息确认命令<br/>
 *
 */
public class SendAckMessageRequest extends BaseMessageRequest {
    /**
     * 构造器<br/>
     * 消息请求基本构造器<br/>
     *
     * @param pContext 应用上下文对象
     * @param pCache 消息编解码管理器
     * @param msg    待发送的消息
     */
    public SendAckMessageRequest(Context pContext, MessageCache pCache, IMessage msg) {
        super(pContext, pCache, msg);
    }

    /**
     * 发送消息确认到IMCore层<br/>
     */
    public void send() {

        BaseSdpMessage sdpMessage = new BaseSdpMessage(message);

        // Other IMessage types are sent without the operation and concrete type being set here.
        if (message instanceof SDPMessageImpl) {
            sdpMessage.setOperationType(IMTransportOperationType.SendAckMessage.getValue());
            sdpMessage.setConcreteMsgType(ConcreteMessageType.SDPMessageImpl.getValue());
        }

        Intent in = createIntent();

        Bundle bundle = createBundle(10025);
        bundle.putParcelable("MSG", sdpMessage);
        in.putExtras(bundle);

        getContext().startService(in);
    }
}
