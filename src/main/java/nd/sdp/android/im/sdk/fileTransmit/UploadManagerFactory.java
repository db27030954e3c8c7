/*
 * Single-instance registry that keeps one UploadManager per batch id, created on the first request
 * and reused afterwards, and stores a thumbnail callback set by init.
 */
package nd.sdp.android.im.sdk.fileTransmit;

import android.support.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Description
 * 上传管理类工厂
 */
public enum UploadManagerFactory {
    INSTANCE;
    public CreateThumbCallback mCreateThumbCallback;

    private ConcurrentHashMap<String,UploadManager> mManagerMap = new ConcurrentHashMap<>();
    /**
     * 根据上传标识uploadId获取上传管理类
     * @param uploadId 批量上传标识
     * @return 上传管理类
     */
    @NonNull
    public UploadManager getUploadManager(@NonNull String uploadId){
        // Repeated calls with the same id return the same manager, so its cache and listeners are
        // shared.
        UploadManager uploadManager = mManagerMap.get(uploadId);
        if (uploadManager == null){
            uploadManager = new UploadManager(uploadId);
            mManagerMap.put(uploadId,uploadManager);
        }
        return uploadManager;
    }

    public void init(CreateThumbCallback createCallback) {
        mCreateThumbCallback = createCallback;
    }
}
