package nd.sdp.android.im.sdk.fileTransmit;

import com.nd.contentService.ContentServiceUploadEntity;

/**
 * A file that UploadManager can upload: it says what to send and where, and takes a fresh
 * session when the content service refuses the old one.
 */
public interface IUploadSupport {

    /** The file, its md5, name, session and path; null if there is nothing to upload. */
    ContentServiceUploadEntity getUploadEntity();

    /** Puts a session fetched anew from the server into the entity. */
    void resetSession(ContentServiceUploadEntity entity);
}
