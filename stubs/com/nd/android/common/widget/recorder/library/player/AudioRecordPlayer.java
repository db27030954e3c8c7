// Stands in for the maker's audio recorder library's AudioRecordPlayer: plays one recording at a time.
package com.nd.android.common.widget.recorder.library.player;

import android.media.MediaPlayer;

public final class AudioRecordPlayer {
    private static MediaPlayer sPlayer;

    private AudioRecordPlayer() {
    }

    public static synchronized void play(String path) throws java.io.IOException {
        stop();
        sPlayer = new MediaPlayer();
        sPlayer.setDataSource(path);
        sPlayer.prepare();
        sPlayer.start();
    }

    public static synchronized void stop() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
    }
}
