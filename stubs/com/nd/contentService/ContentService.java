// Stands in for the maker's content-service upload library (com.nd.contentService.ContentService): uploads a file to
// the content service (Dentry.upload) on the calling thread, reporting to a ContentServiceRequestListener; a refused
// session (403) is renewed once through the listener and the upload made again. With no local file, the content
// service makes the dentry from the content it holds with the entity's md5 (and refuses an md5 it doesn't hold).
package com.nd.contentService;

import android.content.Context;
import android.text.TextUtils;

import com.nd.contentService.interfaces.ContentServiceRequestListener;
import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.content.model.ExtendUploadData;
import com.nd.smartcan.content.model.INode;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.UUID;

public enum ContentService {
    instance;

    /**
     * @param chunkSize      the size of the parts sent (this replacement sends 8 KB parts)
     * @param scope          the dentry's scope; negative: 0
     * @param expireDays     days the file is kept; negative or 0: for ever
     * @param refreshSession whether a missing or refused session is renewed through listener.onRefreshSession
     */
    public void doUploadFile(Context context, final ContentServiceUploadEntity entity, int chunkSize, int scope,
                             int expireDays, final ContentServiceRequestListener listener, boolean refreshSession)
            throws ContentServiceException {
        if (entity == null || entity.file == null || !entity.file.isFile() && TextUtils.isEmpty(entity.fileMd5)) {
            throw new ContentServiceException("no file to upload");
        }
        if (TextUtils.isEmpty(entity.session) && refreshSession) {
            refresh(entity, listener);
        }
        if (TextUtils.isEmpty(entity.session)) {
            throw new ContentServiceException("no session for " + entity.file);
        }
        final String localPath = entity.file.getAbsolutePath();
        final Exception[] failure = new Exception[1];
        for (int attempt = 0; attempt < 2; attempt++) {
            String name = TextUtils.isEmpty(entity.fileName) ? entity.file.getName() : entity.fileName;
            INode held = new INode();
            held.setMd5(entity.fileMd5);
            Dentry dentry = new Dentry.DentryBuilder().setName(name).setOtherName(name)
                    .setScope(Math.max(scope, 0)).setPath(entity.path).setINode(held).build();
            ExtendUploadData extend = new ExtendUploadData();
            extend.setExpireDays(Math.max(expireDays, 0));
            UUID session;
            try {
                session = UUID.fromString(entity.session);
            } catch (IllegalArgumentException e) {
                throw new ContentServiceException("session is no UUID: " + entity.session);
            }
            failure[0] = null;
            dentry.upload(localPath, extend, context, session, new IDataProcessListener() {
                @Override
                public void onNotifyBeginExecute(String remotePath, String local, boolean isDownload) {
                }

                @Override
                public void onNotifyProgress(String remotePath, String local, boolean isDownload, long now, long total) {
                    listener.onProgressed(localPath, now, total);
                }

                @Override
                public void onNotifyPostFail(String remotePath, String local, boolean isDownload, Exception e) {
                    failure[0] = e;
                }

                @Override
                public void onNotifyPostExecute(String remotePath, String local, boolean isDownload, Object result) {
                    listener.onUploadSuccess(localPath, (Dentry) result, entity.fileMd5);
                }
            });
            if (failure[0] == null) {
                return;
            }
            int code = failure[0] instanceof DaoException ? ((DaoException) failure[0]).getStatus().getCode() : 0;
            if (code != 403 || !refreshSession || attempt > 0) {
                listener.onException(String.valueOf(code), localPath, false, failure[0]);
                return;
            }
            refresh(entity, listener);
        }
    }

    private static void refresh(ContentServiceUploadEntity entity, ContentServiceRequestListener listener)
            throws ContentServiceException {
        try {
            listener.onRefreshSession(entity);
        } catch (ResourceException e) {
            throw new ContentServiceException("session can't be renewed: " + e.getMessage());
        }
    }
}
