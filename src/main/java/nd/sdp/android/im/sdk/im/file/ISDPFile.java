/*
 * The common contract for a file carried by a message. It exposes the name, URL, checksum and
 * size, reports transfer progress, and offers a download and access to the local file. The two
 * transfer operations throw IMException, so callers must handle a failure to fetch or open the
 * file.
 */
package nd.sdp.android.im.sdk.im.file;

import java.io.File;
import java.io.Serializable;

import nd.sdp.android.im.sdk.exception.IMException;

/**
 * 消息中的文件. Serializable because messages travel in bundles with their files.
 */
public interface ISDPFile extends Serializable {

    String getName();

    String getUrl();

    String getMd5();

    /**
     * The resolved file path: the local path, or else the download target.
     */
    String getPath();

    /**
     * The path as it was set, null when the file has no local copy.
     */
    String getLocalPath();

    String getMimeType();

    long getFilesize();

    long getTransmitBytes();

    /**
     * Transmitted part of the size, 0 to 1.
     */
    double getTransmitProgress();

    /**
     * The progress values reflect whichever transfer is under way, and this call starts the fetch
     * for a file that has no local copy.
     */
    void download() throws IMException;

    File getTransmitFile() throws IMException;
}
