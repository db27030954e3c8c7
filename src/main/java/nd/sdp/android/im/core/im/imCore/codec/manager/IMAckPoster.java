/*
 * Coalesces message acknowledgements. Each qualifying call records the message with the highest
 * inbox id so far, and a single-thread scheduler runs one task a second after the first call of a
 * burst. That task acks only the recorded message, through the core operator's resendMessage.
 * Messages with inbox id 0 or less, or that need no ack, are dropped.
 */
package nd.sdp.android.im.core.im.imCore.codec.manager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk._IMManager;

public enum IMAckPoster {

    INSTANCE;

    private ScheduledExecutorService mExecutorService;
    private SDPMessageImpl mMessageToAck;
    private ScheduledFuture<?> mScheduledFuture;

    IMAckPoster() {
        mExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    public void ackMessage(SDPMessageImpl pMessage) {
        if (pMessage != null && pMessage.getInboxMsgId() > 0 && pMessage.isNeedAck()) {
            // The stored message is never cleared, so later messages below its id are ignored;
            // e.g. with 12 stored, 10 is dropped and 15 replaces it.
            if (mMessageToAck == null || mMessageToAck.getInboxMsgId() <= pMessage.getInboxMsgId()) {
                mMessageToAck = pMessage;

                if (mScheduledFuture == null) {
                    mScheduledFuture = mExecutorService.schedule(new Runnable() {
                        @Override
                        public void run() {
                            doAckMessage();

                            mScheduledFuture = null;
                        }
                    }, 1, TimeUnit.SECONDS);
                }
            }
        }
    }

    private void doAckMessage() {
        if (mMessageToAck != null) {
            _IMManager.instance.getCoreOperator().resendMessage(mMessageToAck);
        }
    }
}
