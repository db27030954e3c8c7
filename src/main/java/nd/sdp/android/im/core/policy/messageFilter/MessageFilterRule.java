package nd.sdp.android.im.core.policy.messageFilter;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

/**
 * 注册的过滤器规则
 *
 */
public interface MessageFilterRule {
    /**
     * 消息是否接受
     * @return true接受该消息,false拒绝接受该消息
     */
    public boolean accept(SDPMessageImpl message);
}
