// Stands in for the maker's content-service upload library (com.nd.contentService.interfaces): the course of an upload
// or download; onRefreshSession is asked for a new session when the service refuses the one given.
package com.nd.contentService.interfaces;

import com.nd.contentService.ContentServiceUploadEntity;
import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.core.restful.ResourceException;

public interface ContentServiceRequestListener {

    void onUploadSuccess(String localPath, Dentry dentry, String md5);

    void onDownloadSuccess(String dentryId, String md5, String fileName);

    void onProgressed(String path, long now, long total);

    void onException(String code, String path, boolean isDownload, Exception e);

    void onRefreshSession(ContentServiceUploadEntity entity) throws ResourceException;
}
