/*
 * Holds process-wide IM objects in a single-constant enum and creates each one on first request: a
 * conversation handler registry, an unknown-message pool and the initialized ConversationManager.
 * The getters are synchronized, so concurrent first calls create or initialize each object once.
 * clear drops all three, so the next getter calls build or initialize them again.
 */
package nd.sdp.android.im.core;

import android.support.annotation.NonNull;

import nd.sdp.android.im.core.im.conversation.ConversationHandlerRegistry;
import nd.sdp.android.im.core.im.conversation.ConversationManager;
import nd.sdp.android.im.core.im.messagePool.UnknownMessagePool;

public enum IMSDKInstanceHolder {
    INSTANCE;
    private volatile ConversationHandlerRegistry mConversationSynchronizeFactory;
    /**
     * Set by getConversationManager and reset by clear. It makes init run once per clear cycle and
     * makes clear call ConversationManager.clear only after an init.
     */
    private boolean isConversationInited = false;
    private volatile UnknownMessagePool mUnknownMessagePool;
    /**
     * 实时返回ConversationManager
     */
    @NonNull
    public synchronized ConversationManager getConversationManager() {
        ConversationManager instance = ConversationManager.INSTANCE;
        if (!isConversationInited) {
            instance.init();
            isConversationInited = true;
        }
        return instance;
    }

    @NonNull
    public synchronized ConversationHandlerRegistry getConversationSynchronizeFactory() {
        if (mConversationSynchronizeFactory == null) {
            mConversationSynchronizeFactory = new ConversationHandlerRegistry();
        }
        return mConversationSynchronizeFactory;
    }

    @NonNull
    public synchronized UnknownMessagePool getUnknownMessagePool() {
        if (mUnknownMessagePool == null) {
            mUnknownMessagePool = new UnknownMessagePool();
        }
        return mUnknownMessagePool;
    }

    /**
     * After this call, getConversationManager runs init again on the same
     * ConversationManager.INSTANCE, while the registry and pool getters create new objects.
     */
    public void clear() {
        mConversationSynchronizeFactory = null;
        if (isConversationInited) {
            ConversationManager.INSTANCE.clear();
            isConversationInited = false;
        }
        mUnknownMessagePool = null;
    }
}
