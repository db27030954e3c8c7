/*
 * Supplies uploader and downloader session info for a given server id.
 */
package nd.sdp.android.im.core.filetransfer;

import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;

public interface FileTransmitProvider {
    SessionInfo getUploader(String serverId);
    SessionInfo getDownloader(String serverId);
}
