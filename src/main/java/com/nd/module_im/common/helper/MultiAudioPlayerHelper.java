/*
 * Plays chat audio messages through a single static MediaPlayer shared by every helper, and
 * records in sOwner which helper started it. play stops whatever is playing, prepares the file
 * synchronously and starts it. When an audio finishes, the helper finds that message in its own
 * list and plays the next unread incoming audio message after it, so a run of voice messages plays
 * through. Each helper's listener hears start, stop and completion only for audio that helper
 * owns.
 */
package com.nd.module_im.common.helper;

import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import nd.sdp.android.im.sdk.im.message.IAudioMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Plays the audio messages of a chat, one at a time in the whole app; when one ends the next audio message of the
 * chat's list that is unread plays on.
 */
public class MultiAudioPlayerHelper {

    public interface PlayListener {
        void onStartPlay();

        void onStopPlay();

        void onCompletePlay();
    }

    /**
     * Shared state: at most one player, its AudioPlayInfo, and the owning helper. release clears
     * the first two but leaves sOwner.
     */
    private static MediaPlayer sPlayer;
    private static AudioPlayInfo sPlaying;
    private static MultiAudioPlayerHelper sOwner;

    private final List<ISDPMessage> mMessages;
    private PlayListener mListener;

    public MultiAudioPlayerHelper(List<ISDPMessage> messages) {
        mMessages = messages;
    }

    public void setPlayListener(PlayListener listener) {
        mListener = listener;
    }

    public AudioPlayInfo getPlayingInfo() {
        return sOwner == this ? sPlaying : null;
    }

    /** The chat's list changed: the playing message is looked up in it again when it ends. */
    public void notifyDataChanged() {
        // Stops play when this helper owns it and the playing message is no longer in the list.
        if (sOwner == this && sPlaying != null && indexOf(sPlaying) < 0) {
            stopPlay();
        }
    }

    public void play(FragmentActivity activity, AudioPlayInfo info) {
        // Stopping first calls onStopPlay on the previous owner's listener. If preparing the new
        // file then fails, nothing plays and this helper's listener hears nothing.
        stopPlay();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(info.path);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return;
        }
        sPlayer = player;
        sPlaying = info;
        sOwner = this;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onComplete(mp);
            }
        });
        player.start();
        if (mListener != null) {
            mListener.onStartPlay();
        }
    }

    private void onComplete(MediaPlayer mp) {
        // Ignores completion of a player that has already been replaced.
        if (sPlayer != mp) {
            return;
        }
        AudioPlayInfo done = sPlaying;
        release();
        if (mListener != null) {
            mListener.onCompletePlay();
        }
        int index = indexOf(done);
        // index >= 0 skips the search when the finished message has left the list. Only incoming,
        // unread IAudioMessage items qualify; for example, after item 3 ends, items from 4 on are
        // scanned and the first match plays with a null activity.
        for (int i = index + 1; index >= 0 && i < mMessages.size(); i++) {
            ISDPMessage next = mMessages.get(i);
            if (next instanceof IAudioMessage && !next.isFromSelf() && !next.isRead()) {
                play(null, new AudioPlayInfo(next.getLocalMsgID(), ((IAudioMessage) next).getAudioFile().getPath()));
                return;
            }
        }
    }

    private int indexOf(AudioPlayInfo info) {
        for (int i = 0; info != null && i < mMessages.size(); i++) {
            if (info.localMsgId != null && info.localMsgId.equals(mMessages.get(i).getLocalMsgID())) {
                return i;
            }
        }
        return -1;
    }

    private static void release() {
        if (sPlayer != null) {
            sPlayer.release();
        }
        sPlayer = null;
        sPlaying = null;
    }

    public static boolean isPlaying(AudioPlayInfo info) {
        return sPlaying != null && sPlaying.equals(info);
    }

    public static void stopPlay() {
        MultiAudioPlayerHelper owner = sOwner;
        boolean wasPlaying = sPlayer != null;
        if (wasPlaying) {
            sPlayer.stop();
        }
        release();
        if (wasPlaying && owner != null && owner.mListener != null) {
            owner.mListener.onStopPlay();
        }
    }

    /** Stops the playing audio when it is this message's. */
    public static void stopPlay(ISDPMessage message) {
        if (sPlaying != null && message != null && sPlaying.localMsgId != null
                && sPlaying.localMsgId.equals(message.getLocalMsgID())) {
            stopPlay();
        }
    }
}
