// Stands in for the maker's data-transfer library (com.nd.smartcan.datatransfer.listener.IDataProcessListener): the
// course of one transfer. Arguments: the remote path, the local path, whether it is a download.
package com.nd.smartcan.datatransfer.listener;

public interface IDataProcessListener {

    void onNotifyBeginExecute(String remotePath, String localPath, boolean isDownload);

    void onNotifyProgress(String remotePath, String localPath, boolean isDownload, long now, long total);

    void onNotifyPostFail(String remotePath, String localPath, boolean isDownload, Exception e);

    void onNotifyPostExecute(String remotePath, String localPath, boolean isDownload, Object result);
}
