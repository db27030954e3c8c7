/*
 * Static database access for UploadInfo records through the shared IM database, keyed by batch id
 * plus path or md5. Each method returns null, false or nothing when an argument is empty, the
 * database handle is missing or the ORM throws, and it prints the stack trace instead of
 * propagating. Queries order by the time column, so findFirst yields the earliest-started match.
 */
package nd.sdp.android.im.sdk.fileTransmit;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;

/**
 * Description
 * 上传信息内容存取类
 */
public class UploadInfoDao {

    /**
     * 获取uploadinfo 信息列表，只保留还没有dentryId的记录
     * @param uploadId 上传id标识
     * @return  上传相关信息列表
     */
    public static List<UploadInfo> queryByUploadId(String uploadId) {
        // Null here signals invalid input, no database or a query error, which differs from an
        // empty list, so callers must handle both.
        if (TextUtils.isEmpty(uploadId)){
            return null;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null){
            return null;
        }
        Selector selector = Selector.from(UploadInfo.class).where("uploadId", "=", uploadId).orderBy("time");
        List<UploadInfo> uploadInfos;
        try {
            uploadInfos = dbUtils.findAll(selector, "UploadInfo");
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
        // Keeps only unfinished records: any row with a dentry id is skipped, and kept rows have
        // now reset to 0 in memory only, not in the database. Example: rows with dentryId d1 and
        // with no dentryId yield a one-element list whose now is 0.
        List<UploadInfo> tempList = new ArrayList<>();
        if (uploadInfos != null){
            for (UploadInfo info : uploadInfos){
                if (!TextUtils.isEmpty(info.getDentryId())){
                    continue;
                }
                info.setNow(0);
                tempList.add(info);
            }
        }
        return tempList;
    }

    /**
     * 存储或者更新一条上传信息
     * @param UploadInfo 上传信息
     * @return true 存储(更新)上传信息成功
     * @return false 存储(更新)上传信息失败
     */
    public static boolean insert(UploadInfo UploadInfo) {
        if (UploadInfo == null){
            return false;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null){
            return false;
        }
        try {
            // Inserts a new row or updates the existing one, so the same call serves both the
            // first save and later writes of progress or dentry id.
            dbUtils.saveOrUpdate(UploadInfo, "UploadInfo");
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 删除上传信息
     * @param UploadInfo 要删除的上传信息
     * @return 执行成功与否
     */
    public static boolean delete(UploadInfo UploadInfo) {
        if (UploadInfo == null){
            return false;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null){
            return false;
        }
        try {
            dbUtils.delete(UploadInfo,"UploadInfo");
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * 获取path路径的上传信息内容
     * @param uploadId 上传批量标识
     * @param path 上传路径
     * @return 上传信息
     */
    public static UploadInfo queryByPath(String uploadId, String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(uploadId)){
            return null;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null){
            return null;
        }
        Selector selector = Selector.from(UploadInfo.class).where("uploadId", "=", uploadId).and("path", "=", path)
                .orderBy("time");
        try {
            // Returns null when nothing matches; among several rows for the same batch and path,
            // the one with the smallest time wins.
            return (UploadInfo) dbUtils.findFirst(selector, "UploadInfo");
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取md5对应的上传信息内容
     * @param uploadId 上传批量标识
     * @param md5 文件md5
     * @return 上传信息
     */
    public static UploadInfo queryByMd5(String uploadId, String md5) {
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(uploadId)){
            return null;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null){
            return null;
        }
        Selector selector = Selector.from(UploadInfo.class).where("uploadId", "=", uploadId).and("md5", "=", md5)
                .orderBy("time");
        try {
            // Same lookup rule as queryByPath, but matching on md5 instead of path.
            return (UploadInfo) dbUtils.findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 清除uploadinfo
     */
    public static void deleteByUploadId(String uploadId) {
        if (TextUtils.isEmpty(uploadId)){
            return;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null){
            return;
        }
        try {
            // Removes every row of the batch, finished or not; failures are only printed, so the
            // caller cannot tell whether rows remain.
            dbUtils.deleteAll(UploadInfo.class, WhereBuilder.create("uploadId","=",uploadId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
