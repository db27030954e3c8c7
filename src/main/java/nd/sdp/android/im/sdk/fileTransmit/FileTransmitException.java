/*
 * Checked exception for upload failures, holding only a message.
 */
package nd.sdp.android.im.sdk.fileTransmit;

/**
 * Failure of a file upload, as UploadManager reports it.
 */
public class FileTransmitException extends Exception {

    public FileTransmitException(String message) {
        super(message);
    }
}
