/*
 * Sends a burn-after-reading message to IMCore. send() wraps the message in a parcelable
 * BaseSdpMessage and tags SDPMessageImpl instances with the burn operation and concrete type. It
 * then adds the original message to the cache and starts the service with the wrapper under MSG
 * and operation code 10031.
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
 * 发送阅后即焚消息命令<br/>
 */
public class SendBurnMessageRequest extends BaseMessageRequest {
    /**
     * 构造器<br/>
     * 发送阅后即焚消息命令<br/>
     *
     * @param pContext 应用上下文对象
     * @param pCache 消息编解码管理器
     * @param msg    待发送的消息
     */
    public SendBurnMessageRequest(Context pContext, MessageCache pCache, IMessage msg) {
        super(pContext, pCache, msg);
    }

    /**
     * 将消息发送到IMCore层<br/>
     */
    public void send() {

        BaseSdpMessage sdpMessage = new BaseSdpMessage(message);

        if (message instanceof SDPMessageImpl) {
            sdpMessage.setOperationType(IMTransportOperationType.SendBurnMessage.getValue());
            sdpMessage.setConcreteMsgType(ConcreteMessageType.SDPMessageImpl.getValue());
        }

        // The cache entry is made before startService, so it already exists when IMCore processes
        // the request; it is the original object that is stored, not the parcelable wrapper.
        codecManager.addMessage(message);

        Intent in = createIntent();

        Bundle bundle = createBundle(10031);
        bundle.putParcelable("MSG", sdpMessage);
        in.putExtras(bundle);

        getContext().startService(in);
    }
}
