/*
 * Shows the messages held inside a merged forward, using the history adapter's one-row-per-message
 * layout. The constructor unwraps each ForwardMessage into its ISDPMessage before the list reaches
 * the parent, and onDestroy stops audio playback when the screen goes away.
 */
package com.nd.module_im.im.adapter;

import android.support.v4.app.FragmentActivity;

import com.nd.module_im.common.helper.MultiAudioPlayerHelper;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.message.ForwardMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/** The messages of a merged forward, shown as the history list shows messages. */
public class MultiForwardMsgAdapter extends MessageHistoryAdapter {

    public MultiForwardMsgAdapter(FragmentActivity activity, List<ForwardMessage> forwardMessages) {
        // The unwrapped list is built once; later changes to forwardMessages don't reach the
        // adapter.
        super(activity, messagesOf(forwardMessages));
    }

    /**
     * Skips entries whose getMessage() is null, so list positions count only real messages: three
     * forwards with the middle one empty give two rows.
     */
    private static List<ISDPMessage> messagesOf(List<ForwardMessage> forwardMessages) {
        List<ISDPMessage> messages = new ArrayList<>();
        for (ForwardMessage forwardMessage : forwardMessages) {
            if (forwardMessage.getMessage() != null) {
                messages.add(forwardMessage.getMessage());
            }
        }
        return messages;
    }

    /** The screen goes: a voice message of it stops playing. */
    public void onDestroy() {
        // A static call that gets nothing from this adapter, so it stops whatever
        // MultiAudioPlayerHelper is playing.
        MultiAudioPlayerHelper.stopPlay();
    }
}
