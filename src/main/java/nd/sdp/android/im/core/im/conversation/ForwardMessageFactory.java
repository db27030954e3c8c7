/*
 * Turns a merged-forward bean list into ForwardMessage objects, one per bean and in list order. A
 * bean with no custom type also gets an SDPMessageImpl, built by MessageBuilder from its content,
 * sender, id, time and conversation id and marked as received. A bean with a custom type is
 * wrapped as a ForwardMessage with no inner message.
 */
package nd.sdp.android.im.core.im.conversation;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.entityGroup.ForwardMessageBean;
import nd.sdp.android.im.core.entityGroup.ForwardMessageBeanList;
import nd.sdp.android.im.core.im.util2.MessageBuilder;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.utils.CollectionUtils;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ForwardMessage;

/**
 * 合并转发消息工厂方法
 */
public class ForwardMessageFactory {

    /**
     * 静态工厂方法创建合并转发消息
     * @param pGroupForwardMessage 合并转发消息
     * @param pEntityGroupType 会话类型值
     * @return 合并转发消息列表
     */
    @NonNull
    public static List<ForwardMessage> createForwardMessages(ForwardMessageBeanList pGroupForwardMessage, int pEntityGroupType) {
        // A new list is returned even for null or empty input, which keeps the @NonNull promise.
        ArrayList<ForwardMessage> messages = new ArrayList<ForwardMessage>();
        if (pGroupForwardMessage==null || CollectionUtils.isEmpty(pGroupForwardMessage.messages)) {
            return messages;
        }
        for (ForwardMessageBean _ForwardMessageBean : pGroupForwardMessage.messages) {
            ForwardMessage _ForwardMessage = new ForwardMessage(_ForwardMessageBean);
            SDPMessageImpl _SdpMessage = null;
            // Only beans whose custom type is null or empty are parsed into a full message;
            // otherwise _SdpMessage stays null and the ForwardMessage carries just the bean.
            if (TextUtils.isEmpty(_ForwardMessageBean.getCustomType())) {
                _SdpMessage = MessageBuilder.buildMessage(_ForwardMessageBean.getContent(), _ForwardMessageBean.getSender(),
                        _ForwardMessageBean.getMsgId(), _ForwardMessageBean.getTime(), 0L, _ForwardMessageBean.getConversationId(), true, pEntityGroupType);
            }
            if (_SdpMessage != null) {
                // A built message is flagged RECEIVED before it is attached. If the builder
                // returns null, the ForwardMessage is still added, without an inner message.
                _SdpMessage.setStatus(MessageStatus.RECEIVED);
                _ForwardMessage.setMessage(_SdpMessage);
            }
            messages.add(_ForwardMessage);
        }
        return messages;
    }


}
