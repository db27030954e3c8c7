package nd.sdp.android.im.core.im.fileImpl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import nd.sdp.android.im.contact.group.GroupSession;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.util.ImFileManager;
import nd.sdp.android.im.core.utils.HashUtils;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.file.IAudioFile;

public class AudioFileImpl extends SDPFileImpl implements IAudioFile {
    private int mDuration;

    @Override
    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public boolean equals(Object o) {
        // Only another AudioFileImpl can be equal; the remaining comparison is left to
        // SDPFileImpl.
        if (o == null || !(o instanceof AudioFileImpl)) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    protected String getSessionPath(@NonNull GroupSession session) {
        return session.getAudioPath();
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.AUDIO;
    }

    /**
     * The local file name is a hash of the URL, or a random UUID when hashing is unavailable, so
     * the same URL maps to the same file. Without a MIME type the name ends in .amr; otherwise
     * the MIME type (an extension such as "amr") is the extension.
     */
    @Override
    public File getDownloadFile() throws IMException {
        if(TextUtils.isEmpty(mUrl)) {
            throw new IMException(13, "file url not set correctly");
        }
        String filename;
        try {
            filename = HashUtils.hash(mUrl);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            filename = UUID.randomUUID().toString();
        }
        if(TextUtils.isEmpty(mMimeType)) {
            filename = filename + ".amr";
        } else {
            filename = filename + "." + mMimeType;
        }
        return ImFileManager.getAudioFile(SdkContext.getAppContext(), filename, false);
    }
}
