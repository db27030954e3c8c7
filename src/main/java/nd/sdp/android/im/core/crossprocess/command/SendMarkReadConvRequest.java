/*
 * Tells IMCore that a conversation has been marked read, using a message as the carrier. send()
 * wraps the message in a BaseSdpMessage and sets the operation and concrete type together for
 * SDPMessageImpl instances. It then caches the original and starts the service with the wrapper
 * under MSG and operation code 10026.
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
 * 会话已读请求Request<br/>
 *
 */
public class SendMarkReadConvRequest extends BaseMessageRequest {

    /**
     * 构造器<br/>
     * 消息请求基本构造器<br/>
     *
     * @param pContext 应用上下文对象
     * @param pCache 消息缓存管理器
     * @param msg    待发送的消息
     */
    public SendMarkReadConvRequest(Context pContext, MessageCache pCache, IMessage msg) {
        super(pContext, pCache, msg);
    }


    /**
     * 调用Context.startService()将数据经IPC发送到IMCore层<br/>
     */
    public void send() {
        BaseSdpMessage sdpMessage = new BaseSdpMessage(message);

        if (message instanceof SDPMessageImpl) {
            // setTypeInfo sets both values in one call, where the other message requests call
            // setOperationType and setConcreteMsgType separately.
            sdpMessage.setTypeInfo(IMTransportOperationType.SendMarkReadConvMessage.getValue(),
                    ConcreteMessageType.SDPMessageImpl.getValue());
        }

        // As in the burn and recall requests, the original message is cached before the service is
        // started.
        codecManager.addMessage(message);

        Intent in = createIntent();

        Bundle bundle = createBundle(10026);
        bundle.putParcelable("MSG", sdpMessage);
        in.putExtras(bundle);

        getContext().startService(in);
    }
}
