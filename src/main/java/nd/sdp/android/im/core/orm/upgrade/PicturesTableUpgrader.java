/*
 * Creates the pictures table from the PictureRecord mapping and merges every table whose name
 * contains picture_key into it. Six columns are copied, and each source table is dropped after its
 * copy. The merge runs only when pictures does not yet exist, so a second call does nothing.
 */
package nd.sdp.android.im.core.orm.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.im.messageImpl.PictureRecord;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;

/**
 * 描述：将以picture_key开头的图片表合并到pictures表中
 * 升级的过程
 */
public class PicturesTableUpgrader {

    /**
     * 创建pictures，并将原来的表的数据迁移到pictures表中，
     *      会话id，名称，时间，url以及路径等信息，原始的其它信息在这个步骤已经被抛弃
     * @param db 数据库操作句柄
     */
    public static void createPicturesTable(DbUtils db) {
        if (!ImDbUtils.tableExists(
                db.getDatabase(), "pictures")) {
            try {
                db.createTableIfNotExist(PictureRecord.class, "pictures");
                copyPictureKeyTables(db, "picture_key", "pictures");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将多个图片表中的数据全部copy到一张新的图片表中
     * @param db db 数据库句柄
     * @param srcTableName 源表名
     * @param targetTableName 目标表名
     */
    private static void copyPictureKeyTables(DbUtils db, String srcTableName, String targetTableName) {
        if (db == null) {
            return ;
        }
        SQLiteDatabase database = db.getDatabase();
        if (database == null) {
            return ;
        }
        // In SQL LIKE the underscore matches any single character, so this query can return names
        // without the literal prefix. The contains check below keeps only names that hold
        // picture_key itself.
        String selectSql = "select name from sqlite_master where type='table' and name like 'picture_key%' order by name";
        Cursor cursor = database.rawQuery(selectSql, null);
        if (cursor == null) {
            return;
        }
        int total = 0;
        String copyKeys = "pictureId,name,conversationId,time,path,url";
        // Each matching table becomes an insert into the target that selects pictureId, name,
        // conversationId, time, path and url. Other source columns are discarded.
        String copySqlFormat = "insert into %s (" + copyKeys + " ) select " + copyKeys + " from %s";
        while (cursor.moveToNext()) {
            String tableName = cursor.getString(0);
            if (tableName.contains(srcTableName)) {
                total++;
                String sql = String.format(copySqlFormat, targetTableName, tableName);
                database.execSQL(sql);
                database.execSQL("drop table " + tableName);
            }
        }
        // Logs how many tables were merged against how many rows the name query returned.
        Logger.d("DbUtils", "total copied:" + total + ",total tables:" + cursor.getCount());
        if(!cursor.isClosed()) {
            cursor.close();
        }
    }
}
