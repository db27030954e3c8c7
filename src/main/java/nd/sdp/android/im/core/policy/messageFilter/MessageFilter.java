/*
 * Keeps one acceptance rule per message entity in a process-wide enum singleton and checks it when
 * a message arrives; messages with no matching rule pass.
 */
package nd.sdp.android.im.core.policy.messageFilter;

import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

public enum MessageFilter {
    instance;
    private ConcurrentHashMap<MessageEntity,MessageFilterRule> mFilterMap = new ConcurrentHashMap<MessageEntity,MessageFilterRule>();

    /**
     * 注册messageFilter,如果已经注册过,那么后续注册无效
     */
    public void registerMessageFilter(MessageEntity pEntity,MessageFilterRule pMessageFilter){
        // The first rule for an entity wins and later registrations are dropped; a null entity or
        // rule makes the ConcurrentHashMap throw NullPointerException.
        if (!mFilterMap.containsKey(pEntity)) {
            mFilterMap.put(pEntity,pMessageFilter);
        }
    }

    /**
     * 过滤消息,如果没有注册过接消息对应的filter,那么就是会走过滤规则器,接受消息
     * @return true,接受消息,false拒绝消息
     */
    public boolean filterMessage(MessageEntity pEntity, SDPMessageImpl message){
        // Null input and system messages skip the rule lookup and are accepted.
        if (message == null || pEntity == null || message instanceof SystemMessageImpl) {
            return true;
        }
        MessageFilterRule messageFilterRule = mFilterMap.get(pEntity);
        return messageFilterRule != null ? messageFilterRule.accept(message) : true;
    }

}
