package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import com.nd.module_im.common.helper.AudioPlayInfo;
import com.nd.module_im.common.helper.MultiAudioPlayerHelper;

import nd.sdp.android.im.sdk.im.message.IAudioMessage;

/** A voice message in the chat list: its length; a click plays it (or stops it when it plays). */
public class ChatItemView_Audio extends AppCompatTextView {

    /**
     * The player lives outside this view, so the click only hands over the message's play key.
     */
    public interface OnAudioClick {
        void onAudioClick(AudioPlayInfo info);
    }

    public ChatItemView_Audio(Context context) {
        super(context);
    }

    public void setData(final IAudioMessage message, final OnAudioClick onAudioClick) {
        // The play key is the local message id together with the audio file's path; the player
        // helper compares plays by this key.
        final AudioPlayInfo info = new AudioPlayInfo(message.getLocalMsgID(), message.getAudioFile().getPath());
        // The playing state is read only when data is bound, so the mark changes only when setData
        // runs again.
        boolean playing = MultiAudioPlayerHelper.isPlaying(info);
        // One of two marks, chosen by the play state, followed by the duration and a quote sign.
        setText((playing ? "\u25A0 " : "\u25B6 ") + message.getAudioFile().getDuration() + "\"");
        setOnClickListener(v -> {
            if (onAudioClick != null) {
                onAudioClick.onAudioClick(info);
            }
        });
    }
}
