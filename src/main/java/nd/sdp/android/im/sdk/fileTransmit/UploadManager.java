/*
 * Runs and tracks file uploads for one batch id, keeping UploadInfo records in memory and in the
 * database and passing content service callbacks on to registered listeners on the main thread.
 * startUpload works on an io scheduler: it checks the entity, records the IUploadSupport by
 * absolute path, reconciles any existing record, saves one, then hands the file to ContentService
 * with the shared requestListener. That listener updates the record, persists it where needed, and
 * posts a message to UploadHandler with what 0 for success, 1 for progress or 2 for failure. The
 * handler copies the listener list, notifies each listener and drops the path's support after
 * success or failure.
 */
package nd.sdp.android.im.sdk.fileTransmit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.contentService.ContentService;
import com.nd.contentService.ContentServiceException;
import com.nd.contentService.ContentServiceUploadEntity;
import com.nd.contentService.interfaces.ContentServiceRequestListener;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.imCore.codec.ServerTimeManager;
import nd.sdp.android.im.core.utils.CollectionUtils;
import nd.sdp.android.im.core.utils.ExceptionReporter;
import nd.sdp.android.im.core.utils.SyncArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Description
 * 上传管理类
 */
public class UploadManager {


    /**
     * Keyed by absolute local path; the first support registered for a path is kept until the
     * handler processes that path's success or failure, and it is used to refresh sessions during
     * an upload.
     */
    private final ConcurrentHashMap<String, IUploadSupport> supportMap = new ConcurrentHashMap<>();//支持map
    /**
     * addUploadListener rejects duplicates; notification runs over a copy, so listeners may add or
     * remove themselves inside a callback.
     */
    private final SyncArrayList<UploadListener> listeners = new SyncArrayList<>();
    private String uploadId ;
    /**
     * In-memory cache of this batch's records, seeded with unfinished rows and extended on demand
     * by findUploadInfo; callbacks change the record objects held here.
     */
    private List<UploadInfo> uploadInfos;
    private UploadHandler handler;

    /**
     * Package-private and called from UploadManagerFactory; it reads the database on the calling
     * thread and falls back to an empty list when the DAO returns null.
     */
    UploadManager(@NonNull String uploadId){
        this.uploadId = uploadId;
        uploadInfos = UploadInfoDao.queryByUploadId(uploadId);
        if (uploadInfos == null) {
            uploadInfos = new ArrayList<>();
        }
        // Bound to the main looper, so listener callbacks run on the main thread whichever thread
        // the service reports from.
        handler = new UploadHandler(Looper.getMainLooper());
    }

    /**
     * 开始上传
     * @param support 传输的协议内容
     */
    public void startUpload(@NonNull final IUploadSupport support){

        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                ContentServiceUploadEntity entity = support.getUploadEntity();
                // An invalid entity is only logged and reported; no listener hears of it and
                // nothing is saved.
                if (entity == null || entity.file == null || TextUtils.isEmpty(entity.fileMd5)){
                    Logger.e("CSFileUploadManager","do upload but no local path or file or md5");
                    ExceptionReporter.report(new FileTransmitException("do upload but no local path or file or md5"));
                    return;
                }
                String localPath = entity.file.getAbsolutePath();
                putSupport(localPath,support);
                UploadInfo uploadInfo = findUploadInfo(localPath);
                if (uploadInfo != null){
                    // A second start for a path whose record is marked uploading is ignored and
                    // only logged.
                    if (uploadInfo.isUploading()){
                        Logger.d("CSFileUploadManager","the file is uploading:" + localPath);
                        return;
                    }
                    // A finished record with a different md5 means new content at the same path,
                    // and removing it lets saveUploadInfo create a fresh record. A finished record
                    // with the same md5 is kept and uploaded again.
                    if (!TextUtils.isEmpty(uploadInfo.getDentryId())){   //已上传过的记录若md5变了，说明不是同一文件，删除旧记录
                        if (!entity.fileMd5.equals(uploadInfo.getMd5())){
                            Logger.d("CSFileUploadManager","same file path but different md5:" + localPath
                                    + ",old md5:" + uploadInfo.getMd5() + ",new md5:" + entity.fileMd5);
                            UploadInfoDao.delete(uploadInfo);
                            uploadInfos.remove(uploadInfo);
                        }
                    }
                }
                //文件存在且未上传过则需要存下uploadinfo
                saveUploadInfo(localPath, entity);
                try {
                    // Success, progress and failure all come back through requestListener, keyed
                    // by the local path.
                    ContentService.instance.doUploadFile(SdkContext.getAppContext(), entity,
                            10 * 1024, -1, -1 , requestListener, true);
                } catch (ContentServiceException e) {
                    e.printStackTrace();
                    // A synchronous failure goes through the same onException path, so listeners
                    // get a normal failure message and the record is reset.
                    requestListener.onException(localPath,localPath,false,e);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void removeSupport(String path){
        supportMap.remove(path);
    }

    /**
     * Iterates by index over a private copy of the snapshot, so list changes made during a
     * callback do not affect this round.
     */
    private void notifySuccess(Dentry dentry, String uploadPath, SyncArrayList<UploadListener> tempList) {
        if (!CollectionUtils.isEmpty(tempList)) {
            SyncArrayList<UploadListener> tempListeners = new SyncArrayList<>();
            tempListeners.addAll(tempList);
            int size = tempListeners.size();
            for (int i = 0;i<size;i++) {
                UploadListener temp = tempListeners.get(i);
                temp.onSuccess(dentry,uploadPath);
            }
        }
    }

    private void notifyProgress(long now, long total, String uploadPath, SyncArrayList<UploadListener> tempList) {
        if (!CollectionUtils.isEmpty(tempList)) {
            SyncArrayList<UploadListener> tempListeners = new SyncArrayList<>();
            tempListeners.addAll(tempList);
            int size = tempListeners.size();
            for (int i = 0;i<size;i++) {
                UploadListener temp = tempListeners.get(i);
                temp.onProgress(uploadPath,now,total);
            }
        }
    }

    private void notifyFail(String uploadPath, Exception errorMsg,
                            SyncArrayList<UploadListener> tempList) {
        if (!CollectionUtils.isEmpty(tempList)) {
            SyncArrayList<UploadListener> tempListeners = new SyncArrayList<>();
            tempListeners.addAll(tempList);
            // Unlike the success and progress paths, null entries are skipped here.
            for(UploadListener temp : tempListeners) {
                if (temp != null){
                    temp.onFail(uploadPath,errorMsg);
                }
            }
        }
    }

    private void putSupport(String path, IUploadSupport support) {
        // The first support for a path wins; a later start for the same path does not replace it
        // until the handler removes it.
        if (!supportMap.containsKey(path)) {
            supportMap.put(path, support);
        }
    }

    private void saveUploadInfo(@NonNull String localPath, @NonNull ContentServiceUploadEntity entity) {
        UploadInfo uploadInfo = findUploadInfo(localPath);
        // A new record gets the batch id, md5, path, zero progress and the current server time,
        // and it enters the cache only if the database insert succeeded.
        if (uploadInfo == null) {
            uploadInfo = new UploadInfo();
            uploadInfo.setUploadId(uploadId);
            uploadInfo.setMd5(entity.fileMd5);
            uploadInfo.setPath(localPath);
            uploadInfo.setNow(0);
            uploadInfo.setTime(ServerTimeManager.getInstance().getServerTime());
            if (UploadInfoDao.insert(uploadInfo)) {
                uploadInfos.add(uploadInfo);
            }
        }
        // Set in memory only, since the field is not stored; this is what makes a repeated
        // startUpload for the path return early.
        uploadInfo.setUploading(true);
    }

    private ContentServiceRequestListener requestListener = new ContentServiceRequestListener() {

        @Override
        public void onUploadSuccess(String uploadPath, Dentry dentry, String key) {
            // An empty path cannot be matched to a record or listener, so it is only logged and no
            // listener is told.
            if(TextUtils.isEmpty(uploadPath)){
                Logger.e("CSFileUploadManager", "onSuccess but path is null：md5=" + key);
                return;
            }
            // A success without an inode or dentry id is turned into a failure carrying the path.
            if(dentry.getINode() == null||dentry.getDentryId()==null||TextUtils.isEmpty(dentry.getDentryId().toString())){
                onException(null, uploadPath, false,new Exception("upload success but dentry id is null"));
                return;
            }
            Logger.d("CSFileUploadManager", "onSuccess:" + uploadPath + ","+key+",dentryMd5:" +dentry.getINode().getMd5());
            UploadInfo uploadInfo = findUploadInfo(uploadPath);
            // With no record, one is built from the path and the key, or from the inode md5 when
            // the key is empty; it is cached now and persisted below.
            if (uploadInfo == null){
                uploadInfo = new UploadInfo();
                uploadInfo.setUploadId(uploadId);
                uploadInfo.setPath(uploadPath);
                if(TextUtils.isEmpty(key)){
                    uploadInfo.setMd5(dentry.getINode().getMd5());
                }else {
                    uploadInfo.setMd5(key);
                }
                uploadInfos.add(uploadInfo);
            }
            // An empty server md5 is filled from the key, then from the record's md5; if both are
            // empty the upload is reported as failed.
            if(TextUtils.isEmpty(dentry.getINode().getMd5())){
                if(TextUtils.isEmpty(key)){
                    key = uploadInfo.getMd5();
                    if(TextUtils.isEmpty(key)){
                        onException(null,uploadPath, false,new Exception("upload success but no md5 error"));
                        return;
                    }
                }
                Logger.d("CSFileUploadManager","onSuccess and reset md5");
                dentry.getINode().setMd5(key);//dentry的md5为空时用本地的md5补上
            }
            uploadInfo.setUploading(false);
            uploadInfo.setDentryId(dentry.getDentryId().toString());
            // A total of 0 means no progress callback filled it, so the inode size is used for
            // both fields: a size of 2048 gives now=total=2048. Otherwise now jumps to the known
            // total.
            if (uploadInfo.getTotal() == 0){
                uploadInfo.setTotal(dentry.getINode().getSize());
                uploadInfo.setNow(dentry.getINode().getSize());
            }else {
                uploadInfo.setNow(uploadInfo.getTotal());
            }

            // Persisting the dentry id marks the record finished, so the constructor's load skips
            // it later.
            UploadInfoDao.insert(uploadInfo);
            // 通知上传成功
            Message msg = handler.obtainMessage(0);
            Bundle bundle = new Bundle();
            bundle.putString("PATH",uploadPath);
            msg.obj = dentry;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        public void onDownloadSuccess(String dentry, String key, String fileName) {
        }

        @Override
        public void onProgressed(String path, long now, long total) {
            if(TextUtils.isEmpty(path)){
                Logger.e("CSFileUploadManager","onProgressed but path is null");
                return;
            }
            Logger.d("CSFileUploadManager", "onProgressed:" + path + "," + now+","+ total);
            UploadInfo uploadInfo = findUploadInfo(path);
            // Progress is kept in memory only and is not written to the database here; a missing
            // record still gets its progress posted.
            if (uploadInfo != null){
                uploadInfo.setNow(now);
                uploadInfo.setTotal(total);
                uploadInfo.setUploading(true);
            }
            Message msg = handler.obtainMessage(1);
            Bundle bundle = new Bundle();
            bundle.putString("PATH",path);
            bundle.putLong("NOW",now);
            bundle.putLong("TOTAL",total);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        public void onException(String code, String path, boolean isDownload, Exception arg0) {
            // Without a path the failure cannot be matched to a record or listener, so it is only
            // reported.
            if(TextUtils.isEmpty(path)){
                ExceptionReporter.report(new FileTransmitException("but path is null"));
                return;
            }
            Logger.d("CSFileUploadManager", "onException:" + path+","+(arg0 == null ? null : arg0.getMessage()));
            UploadInfo uploadInfo = findUploadInfo(path);
            // Progress goes back to 0 and the flag is cleared so that a later startUpload for the
            // path is allowed; the reset is persisted.
            if (uploadInfo != null){
                uploadInfo.setNow(0);
                uploadInfo.setUploading(false);
                UploadInfoDao.insert(uploadInfo);
            }
            Message msg = handler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putString("PATH",path);
            msg.setData(bundle);
            // The exception may be null; the handler passes obj to the listeners as it is.
            msg.obj = arg0;
            if(arg0 == null){
                bundle.putString("ERROR","upload fail");
                ExceptionReporter.report(new FileTransmitException("upload fail:" + uploadId + "," + path));
            }else{
                bundle.putString("ERROR",arg0.getMessage());
                ExceptionReporter.report(new FileTransmitException("upload fail:" + uploadId + "," + path + ",reason:" +arg0.getMessage()));
            }
            // 作为去除缓存的依据~
            handler.sendMessage(msg);
        }

        @Override
        public void onRefreshSession(ContentServiceUploadEntity arg0) throws ResourceException {
            // Looks up the support recorded for this file's absolute path and lets it reset the
            // session on the entity; with no support, nothing happens.
            if (arg0 != null && arg0.file != null){
                IUploadSupport support = getSupport(arg0.file.getAbsolutePath());
                if (support != null){
                    support.resetSession(arg0);
                }
            }
        }
    };

    private IUploadSupport getSupport(String path){
        return supportMap.get(path);
    }

    /**
     * May query the database through findUploadInfo; a record loaded from there reports false
     * because the flag is not stored.
     */
    public boolean isUploading(String path) {
        if(!TextUtils.isEmpty(path)) {
            UploadInfo uploadInfo = findUploadInfo(path);
            if (uploadInfo != null) {
                return uploadInfo.isUploading();
            }
        }
        return false;
    }

    /**
     * 获取当前uploadid的上传列表
     * @return 上传列表
     */
    @NonNull
    public List<UploadEntity> getUploadInfos() {
        // Returns a snapshot copy typed as the read-only interface, though its elements are the
        // live records.
        List<UploadEntity> uploadingList = new ArrayList<>();
        uploadingList.addAll(uploadInfos);
        return uploadingList;
    }

    /**
     * Searches a copy of the cache by exact path, then falls back to the earliest database row for
     * this batch and path and caches it. Unlike the constructor's load, this fallback can bring in
     * finished records that carry a dentry id.
     */
    public UploadInfo findUploadInfo(String path) {
        UploadInfo uploadInfo = null;
        if (TextUtils.isEmpty(path)){
            return null;
        }
        if (!CollectionUtils.isEmpty(uploadInfos)){
            List<UploadInfo> tempList = new ArrayList<>();
            tempList.addAll(uploadInfos);
            for (UploadInfo temp : tempList){
                if (path.equals(temp.getPath())){
                    return temp;
                }
            }
        }
        uploadInfo = queryUploadInfo(path);
        if (uploadInfo != null){
            uploadInfos.add(uploadInfo);
        }
        return uploadInfo;
    }

    private UploadInfo queryUploadInfo(String path) {
        return UploadInfoDao.queryByPath(uploadId,path);
    }

    public void cancel(String path){

    }
    public void removeUploadListener(@NonNull UploadListener listener){
        Logger.d("CSFileUploadManager", "removeUploadListener:" + listener);
        listeners.remove(listener);
    }

    public void removeUploadInfo(String path) {
        // If no record exists, both calls below receive null, and the DAO returns false for null.
        UploadInfo uploadInfo = findUploadInfo(path);
        uploadInfos.remove(uploadInfo);
        UploadInfoDao.delete(uploadInfo);
    }

    public void addUploadListener(@NonNull UploadListener listener){
        Logger.d("CSFileUploadManager", "addUploadListener:" + listener);
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public UploadInfo findUploadInfoByMd5(String md5){
        return UploadInfoDao.queryByMd5(uploadId,md5);
    }


    private class UploadHandler extends Handler{
        public UploadHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (CollectionUtils.isEmpty(listeners)){
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle == null){
                return;
            }
            String uploadPath = bundle.getString("PATH");
            if(TextUtils.isEmpty(uploadPath)){
                return;
            }
            SyncArrayList<UploadListener> tempListeners = new SyncArrayList<>();
            tempListeners.addAll(listeners);
            // The codes match the posts in requestListener: 0 is success with a Dentry obj, 1 is
            // progress with NOW and TOTAL, and 2 is failure with an Exception obj; success and
            // failure also end the path's support entry.
            switch (msg.what){
                case 0:
                    Dentry dentry = (Dentry) msg.obj;
                    notifySuccess(dentry,uploadPath,tempListeners);
                    removeSupport(uploadPath);
                    break;
                case 1:
                    long now = bundle.getLong("NOW");
                    long total = bundle.getLong("TOTAL");
                    notifyProgress(now,total,uploadPath,tempListeners);
                    break;
                case 2:
                    Exception errorMsg = (Exception) msg.obj;
                    notifyFail(uploadPath,errorMsg,tempListeners);
                    removeSupport(uploadPath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 清除uploadinfo
     */
    public void clear() {
        // Drops the cache and every database row of the batch; supports and listeners are left as
        // they are.
        uploadInfos.clear();
        UploadInfoDao.deleteByUploadId(uploadId);
    }
}
