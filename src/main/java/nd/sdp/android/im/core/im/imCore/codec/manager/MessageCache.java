/*
 * Stores, looks up and removes IMessage objects by local message id.
 */
package nd.sdp.android.im.core.im.imCore.codec.manager;

import com.nd.sdp.core.aidl.IMessage;

public interface MessageCache {
    IMessage getMessage(String pLocalMsgID);
    void addMessage(IMessage msg);
    void removeMessage(IMessage msg);
}
