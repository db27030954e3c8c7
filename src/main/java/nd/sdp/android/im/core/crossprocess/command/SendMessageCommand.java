/*
 * Hands an outgoing message to the background service. send wraps it in a BaseSdpMessage carrier,
 * registers the original with codecManager, and starts the service with command code 10023 and the
 * carrier under MSG. For messages with an @ header it also attaches receipt data: either one flag
 * for everyone or a list of receipt entries, one per mentioned user.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.sdp.core.IMTransportOperationType;
import com.nd.sdp.core.aidl.BaseSdpMessage;
import com.nd.sdp.core.aidl.IMessage;
import com.nd.sdp.core.aidl.ReceiptInfo;
import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;

import java.util.ArrayList;

import nd.sdp.android.im.core.crossprocess.enumConst.ConcreteMessageType;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_At;

/**
 * 发送消息命令,将消息发给后台服务。
 */
public class SendMessageCommand extends BaseMessageRequest {
    public SendMessageCommand(Context pContext, MessageCache pCache, IMessage msg) {
        super(pContext, pCache, msg);
    }

    public void send() {
        BaseSdpMessage carrierMsg = new BaseSdpMessage(message);
        // Only SDPMessageImpl messages get the normal-send operation type and concrete type tagged
        // on the carrier; other kinds go without type info.
        if (message instanceof SDPMessageImpl) {
            carrierMsg.setTypeInfo(IMTransportOperationType.SendNormalMessage.getValue(),
                    ConcreteMessageType.SDPMessageImpl.getValue());
        }

        TransportLogUtils.TestE("CoreService", "send Message:" + carrierMsg.toString());

        codecManager.addMessage(message);
        Intent in = createIntent();
        Bundle bundle = createBundle(10023);
        bundle.putParcelable("MSG", carrierMsg);
        // @消息需要附带回执信息
        if (message instanceof ISDPMessage) {
            MessageHeader_At messageHeader = ((ISDPMessage) message).getHeader(MessageHeader_At.class);
            if (messageHeader != null) {
                String[] atUids = messageHeader.getAtUids();
                if (atUids != null && atUids.length > 0) {
                    // Only the first uid decides the mode. ["all", "42"] sets RECEIPT_ALL alone,
                    // while ["7", "9"] yields two ReceiptInfo entries; a null or empty array adds
                    // neither key.
                    if ("all".equalsIgnoreCase(atUids[0])) {
                        bundle.putBoolean("RECEIPT_ALL", true);
                    } else {
                        ArrayList<ReceiptInfo> infos = new ArrayList<>();
                        for (String uid : atUids) {
                            ReceiptInfo info = new ReceiptInfo(uid);
                            infos.add(info);
                        }
                        bundle.putParcelableArrayList("RECEIPT_INFOS", infos);
                    }
                }
            }
        }
        in.putExtras(bundle);
        getContext().startService(in);
    }
}
