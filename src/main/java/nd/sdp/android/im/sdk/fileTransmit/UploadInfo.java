/*
 * Persisted record of one file's upload within an upload batch, mapped to the UploadInfo table,
 * with an index on uploadId created right after the table. It carries the batch id, the md5 marked
 * as the non-auto-increment id column, the local path, byte progress, the resulting dentry id and
 * a server-time start stamp, plus an in-progress flag that is not stored. The manager reads and
 * changes these objects in memory and writes them back through the DAO.
 */
package nd.sdp.android.im.sdk.fileTransmit;

import android.support.annotation.NonNull;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;

/**
 * Description
 * 上传的具体信息
 */
@Table(name = "UploadInfo", execAfterTableCreated = "create index index_%s on %s (uploadId)")
public class UploadInfo implements UploadEntity {
    /**
     * Defaults to the empty string rather than null; the DAO filters batches by this column.
     */
    @Column(column = "uploadId")
    @NonNull
    private String uploadId = "";//上传标志
    /**
     * Marked as the id column and never generated, so the caller must set it before the record is
     * saved.
     */
    @Column(column = "md5")
    @Id
    @NoAutoIncrement
    @NonNull
    private String md5 = "";//文件md5值
    @Column(column = "path")
    private String path;//文件路径
    @Column(column = "total")
    private long total;//文件总大小
    @Column(column = "now")
    private long now;//当前上传进度
    @Column(column = "dentryId")
    private String dentryId;
    @Column(column = "time")
    private long time;//上传开始时间 server time
    /**
     * Not stored, so any record freshly read from the database starts with this false, whatever
     * its state when it was written.
     */
    @Transient
    private boolean uploading;//是否正在执行上传任务，不做持久化存储

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getDentryId() {
        return dentryId;
    }

    @Override
    public long getNow() {
        return now;
    }

    @Override
    public long getTotal() {
        return total;
    }

    public void setUploadId(@NonNull String id) {
        this.uploadId = id;
    }

    public void setMd5(@NonNull String md5) {
        this.md5 = md5;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTotal(long total) {
        this.total = total;
    }

     public void setNow(long now) {
        this.now = now;
    }

    public void setDentryId(String id) {
        this.dentryId = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

     public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploadingNow) {
        this.uploading = uploadingNow;
    }

    /**
     * Example output:
     * [UploadInfo:path=/a.jpg,dentryId=null,md5=abc,now=0,time=5,total=0,uploadId=u1]; null fields
     * print as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[UploadInfo:");
        builder.append("path=");
        builder.append(path);
        builder.append(",");
        builder.append("dentryId=");
        builder.append(dentryId);
        builder.append(",");
        builder.append("md5=");
        builder.append(md5);
        builder.append(",");
        builder.append("now=");
        builder.append(now);
        builder.append(",");
        builder.append("time=");
        builder.append(time);
        builder.append(",");
        builder.append("total=");
        builder.append(total);
        builder.append(",");
        builder.append("uploadId=");
        builder.append(uploadId);
        builder.append("]");
        return builder.toString();
    }
}
