/*
 * Asks IMCore to recall a sent message. send() wraps the held message in a BaseSdpMessage and
 * marks SDPMessageImpl instances with the recall operation and concrete type. It then caches the
 * original and starts the service with the wrapper under MSG and operation code 10021.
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
 * 发送撤回消息命令<br/>
 *
 */
public class SendRecallMessageRequest extends BaseMessageRequest {

    /**
     * 构造器<br/>
     * 消息请求基本构造器<br/>
     *
     * @param pContext 应用上下文对象
     * @param pCache 消息编解码管理器
     * @param msg    待发送的消息
     */
    public SendRecallMessageRequest(Context pContext, MessageCache pCache, IMessage msg) {
        super(pContext, pCache, msg);
    }

    /**
     * 发送撤回消息的Request给IMCore层<br/>
     */
    public void send() {
        BaseSdpMessage sdpMessage = new BaseSdpMessage(message);
        if (message instanceof SDPMessageImpl) {
            sdpMessage.setOperationType(IMTransportOperationType.SendRecallMessage.getValue());
            sdpMessage.setConcreteMsgType(ConcreteMessageType.SDPMessageImpl.getValue());
        }

        // The original stays cached while the recall is pending; MessageErrorHandler, a
        // RecallProcessor, removes its origin message from its cache after handling an error.
        codecManager.addMessage(message);

        Intent in = createIntent();

        Bundle bundle = createBundle(10021);
        bundle.putParcelable("MSG", sdpMessage);
        in.putExtras(bundle);

        getContext().startService(in);
    }
}
