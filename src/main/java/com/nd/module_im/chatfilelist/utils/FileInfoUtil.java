/*
 * Maps chat files to a folder on the device, and download states to the file states the chat file
 * list shows.
 */
package com.nd.module_im.chatfilelist.utils;

import com.nd.android.sdp.dm.pojo.IDownloadInfo;
import com.nd.module_im.chatfilelist.bean.FileState;

import java.io.File;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.utils.StorageUtils;

/**
 * Where chat files are kept on the device, and their states.
 */
public final class FileInfoUtil {
    private FileInfoUtil() {
    }

    /** The local path of a chat file of this name (in the app's file folder "chat_file"). */
    public static String getPersonChatLocalPath(String name) {
        // The "chat_file" folder is created here when it is missing, before the path inside it is
        // built.
        File dir = new File(StorageUtils.getExternalCacheDirPath(SdkContext.getAppContext()), "chat_file");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getAbsolutePath();
    }

    public static FileState downloadState2FileState(int state) {
        switch (state) {
            // Waiting counts as transmitting, so a queued download already shows as in progress.
            // Any state not listed gives TRANSMIT_UNSTART.
            case IDownloadInfo.STATE_DOWNLOADING:
            case IDownloadInfo.STATE_WAITING:
                return FileState.TRANSMITTING;
            case IDownloadInfo.STATE_FINISHED:
                return FileState.TRANSMIT_SUCCESS;
            case IDownloadInfo.STATE_ERROR:
                return FileState.TRANSMIT_FAIL;
            default:
                return FileState.TRANSMIT_UNSTART;
        }
    }
}
