package nd.sdp.android.im.sdk.fileTransmit;

/**
 * <strong>说明:</strong>上传信息的只读接口
 */
public interface UploadEntity {
    /**
     * 获取文件的md5(key for csfs)
     * @return md5
     */
    String getMd5();

    /**
     * 文件的本地路径
     * @return  path
     */
    String getPath();

    /**
     * 获取文件上传后的dentry id
     * @return dentry id
     */
    String getDentryId();

    /**
     * 当前的进度信息, 已传输的大小
     * @return size
     */
    long getNow();

    /**
     * 当前的进度信息, 总共的大小
     * @return size
     */
    long getTotal();
}
