/*
 * Value object naming one playable audio by local message id and file path. It compares by both
 * fields, so it can serve as a key and be matched against the playing audio.
 */
package com.nd.module_im.common.helper;

import android.text.TextUtils;

/**
 * The audio of one message: its local message id and the file's path.
 */
public class AudioPlayInfo {
    public final String localMsgId;
    public final String path;

    public AudioPlayInfo(String localMsgId, String path) {
        this.localMsgId = localMsgId;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioPlayInfo)) {
            return false;
        }
        AudioPlayInfo other = (AudioPlayInfo) o;
        return TextUtils.equals(localMsgId, other.localMsgId) && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Both fields null gives 0.
        return (localMsgId == null ? 0 : localMsgId.hashCode()) * 31 + (path == null ? 0 : path.hashCode());
    }
}
