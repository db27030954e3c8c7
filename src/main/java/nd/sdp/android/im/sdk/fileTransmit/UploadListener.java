package nd.sdp.android.im.sdk.fileTransmit;

import com.nd.smartcan.content.model.Dentry;

/**
 * Description
 * 上传监听
 */
public interface UploadListener {
    /**
     * 上传进度回调
     * @param uploadPath 上传的路径
     * @param now 当前上传进度
     * @param total 总大小
     */
    void onProgress(String uploadPath, long now, long total);

    /**
     * 上传失败回调
     * @param uploadPath 上传路劲
     * @param error 失败原因
     */
    void onFail(String uploadPath, Exception error);

    /**
     * 上传成功回调
     * @param dentry 上传成功后信息 dentryId
     * @param uploadPath 上传的路径
     */
    void onSuccess(Dentry dentry, String uploadPath);
}
