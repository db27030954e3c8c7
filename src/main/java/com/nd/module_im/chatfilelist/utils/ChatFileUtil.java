/*
 * Static helpers for chat-file downloads. They build a dentry's download URL, look up the
 * DownloadManager record for a URL, and make download options that carry the contact. They also do
 * small checks on paths and dentries.
 */
package com.nd.module_im.chatfilelist.utils;

import android.content.Context;

import com.nd.android.sdp.dm.DownloadManager;
import com.nd.android.sdp.dm.options.DownloadOptions;
import com.nd.android.sdp.dm.pojo.BaseDownloadInfo;
import com.nd.android.sdp.dm.pojo.IDownloadInfo;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.content.model.Dentry;

/**
 * Helpers of the chat-file downloads: a file's download is known by the content-service download
 * URL of its dentry.
 */
public final class ChatFileUtil {
    private ChatFileUtil() {
    }

    public static String makeDownloadModuleIdFromUrl(String dentryId) {
        // Example: dentryId "d1" gives CsManager.getBaseUrl() followed by "/download?dentryId=d1".
        return CsManager.getBaseUrl() + "/download?dentryId=" + dentryId;
    }

    public static IDownloadInfo getDownloadInfo(Context context, String url) {
        return DownloadManager.INSTANCE.getDownloadInfo(context, BaseDownloadInfo.class, url);
    }

    /** The file name at the end of a path ("a/b/c.txt" gives "c.txt"). */
    public static String getNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        // A path with no slash comes back whole, because lastIndexOf gives -1 and the substring
        // starts at 0. A trailing slash gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static DownloadOptions generateDownloadOption(String localPath, int contactType, long contactId) {
        // The contact is stored as string extras, so readers must parse it back; for example, type
        // 1 and id 42 become "1" and "42".
        return new DownloadOptions.Builder().setFilePath(localPath)
                .putExtra("contactType", String.valueOf(contactType))
                .putExtra("contactId", String.valueOf(contactId)).build();
    }

    /** A conference folder shows its files, not its folders. */
    public static boolean isCnfVisibleFile(Dentry dentry) {
        return dentry != null && dentry.getINode() != null;
    }
}
