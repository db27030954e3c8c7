/*
 * Base batch handler that checks the locally held recent conversations against a list of ids from
 * a sync. Subclasses choose which conversations are checked through isTarget. For each target, the
 * value from getDraft() is matched against the incoming ids: a match is handed to the
 * unknown-message pool's process, and a non-match is removed from the list and abandoned in the
 * pool. Ids left unmatched are processed afterwards, and isReady reports the synced flag set by
 * processIds.
 */
package nd.sdp.android.im.core.im.conversation.handler;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.conversation.callback.ConversationBatchHandler;
import nd.sdp.android.im.core.im.messagePool.UnknownMessagePool;
import nd.sdp.android.im.core.im.conversation.ConversationManager;
import nd.sdp.android.im.core.utils.CollectionUtils;
import nd.sdp.android.im.sdk.im.conversation.Conversation;

abstract public class ConversationSyncHandler implements ConversationBatchHandler {
    protected boolean synced = false;

    @Override
    public void processIds(List<String> pConversationIdList) {
        // Works on a copy, so removing matched ids never changes the caller's list; a null list
        // acts as empty.
        List<String> idList = new ArrayList<String>();
        if (pConversationIdList != null) {
            idList.addAll(pConversationIdList);
        }
        synced = true;
        Logger.d(this.getClass().getName(), "Synchronize Finished");
        ConversationManager manager = IMSDKInstanceHolder.INSTANCE.getConversationManager();
        List<Conversation> list = manager.getAllRecentConversations();
        // With no recent conversations nothing is checked, and the incoming ids are not processed
        // either.
        if (!CollectionUtils.isEmpty(list)) {
            // 校验
            UnknownMessagePool pool = IMSDKInstanceHolder.INSTANCE.getUnknownMessagePool();
            for (Conversation conv : list) {
                if (isTarget(conv)) {
                    String uri = conv.getDraft();
                    // Removing a matched id sends a second conversation with the same value into
                    // the else branch. It also leaves only ids with no local conversation for the
                    // later loop.
                    if (idList.contains(uri)) {
                        idList.remove(uri);
                        pool.process(uri);
                    } else {
                        Logger.d(this.getClass().getName(), "remove invalid conversation:" + conv.toString());
                        ((ConversationImpl)conv).removeFromList();
                        pool.abandon(uri);
                    }
                }
            }
            // Example: ids [a, b] with one target conversation a process a in the loop above and b
            // here.
            if (!idList.isEmpty()) {
                for (String uri : idList) {
                    pool.process(uri);
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        return synced;
    }

    protected abstract boolean isTarget(Conversation conv);
}
