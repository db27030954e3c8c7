/*
 * Turns an online message-arrival notification into a delivered SDK message. procNotification
 * takes the parcelled SDPArriveMessage from MSG, converts it with castMessage using the ONLINE
 * origin, and hands the result to MessageRouter.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.SDPArriveMessage;

import nd.sdp.android.im.core.crossprocess.notification.ArriveMessageProcessor;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;

/**
 * 在线消息到达处理器<br/>
 *
 */
public class MessageArrivalHandler extends ArriveMessageProcessor {
    /**
     * 构造器<br/>
     * 消息通知广播 处理器构造器<br/>
     *
     * @param pContext Service Context
     * @param pCode    服务端请求码
     */
    public MessageArrivalHandler(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    /**
     * 处理在线到达的消息<br/>
     *
     * @param bundle 传入的数据包
     */
    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null) {
            SDPArriveMessage msg = bundle.getParcelable("MSG");
            // The ONLINE origin marks these messages as arriving while connected, as distinct from
            // the other MessageOrigin values.
            SDPMessageImpl message = castMessage(msg, MessageOrigin.ONLINE);
            MessageRouter.onMessageReceived(message);
        }
    }


}
