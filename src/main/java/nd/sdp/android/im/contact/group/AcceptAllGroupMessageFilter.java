/*
 * Message filter rule whose accept returns true for every message, so no group message is
 * rejected.
 */
package nd.sdp.android.im.contact.group;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.policy.messageFilter.MessageFilterRule;

/**
 * 不拒绝任何群消息的过滤器
 */
public class AcceptAllGroupMessageFilter implements MessageFilterRule {
    @Override
    public boolean accept(SDPMessageImpl message) {
        return true;
    }
}
