/*
 * Rebuilds the conversation table so that its primary key is a local id made from the group type
 * and the contact id. rebuildConversationKey first adds and fills local_conversationId, then
 * renames the table to temp. It then creates a new keyed conversation table, copies the rows
 * across with copyConversationRows and drops temp, all inside one transaction.
 * fillLocalConversationId must run before the rename, because it updates the table by its old
 * name.
 */
package nd.sdp.android.im.core.orm.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * 描述：重建conversation表的会话键
 * 升级的过程
 */
public class ConversationKeyUpgrader {

    /**
     * 修改conversation表的会话键local_conversationId,
     *  用contactId和entityGroupType的组合进行存储
     * @param dbUtils 数据库操作句柄
     * @return 迁移成功true，否则false
     */
    public static boolean rebuildConversationKey(DbUtils dbUtils) {
        if (dbUtils == null) {
            return false;
        }
        boolean result = false;
        String conversationTableName = "conversation";
        if (!ImDbUtils.tableExists(dbUtils.getDatabase(),
                conversationTableName)) {
            return false;
        }
        SQLiteDatabase db = dbUtils.getDatabase();
        db.beginTransaction();
        // The column is added after beginTransaction, so a later rollback also undoes it.
        ImDbUtils.addColumn(db,
                conversationTableName, "local_conversationId", "TEXT");
        try {
            fillLocalConversationId(db);
            String tempConversationTable = "temp";
            // Renaming frees the name for the new keyed table. The old rows are read back from
            // temp.
            String alterSql =
                    "alter table " + conversationTableName + " rename to "
                            + tempConversationTable;
            db.execSQL(alterSql);
            // Only the eight columns listed here survive. Any other conversation column, such as
            // draft or upTime, is not copied to the new table.
            String createTableSql = "CREATE TABLE IF NOT EXISTS "
                    + conversationTableName + " ( "
                    + "\"local_conversationId\"  TEXT PRIMARY KEY," //会话本地ID，类型+contactId
                    + "\"time\"  INTEGER," //时间
                    + "\"contactId\"  TEXT NOT NULL," //contactId
                    + "\"entityGroupId\"  TEXT," //entityGroupId
                    + "\"conversationId\"  TEXT," //会话ID
                    + "\"entityGroupType\"  INTEGER," //组类型
                    + "\"unReadCount\"  INTEGER," //对未读数进行缓存
                    + "\"lastMsgId\"  TEXT " //最后一条消息ID
                    + ")";
            db.execSQL(createTableSql);
            copyConversationRows(db, tempConversationTable);
            db.execSQL("drop table " + tempConversationTable);
            // Any exception skips this line, so endTransaction rolls back every step and the
            // method returns false.
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    private static void fillLocalConversationId(@NonNull SQLiteDatabase db) {
        String setValueString = "update "
                .concat("conversation").concat(" set ");
        String setValue = setValueString
                .concat("local_conversationId").concat(" = ");
        // Builds local_conversationId as entityGroupType, an underscore and contactId. For
        // example, type 1 and contact 100 give '1_100'.
        db.execSQL(setValue.concat("entityGroupType")
                .concat(" || '_' || ").concat("contactId"));
    }

    private static void copyConversationRows(@NonNull SQLiteDatabase db,
                                             String tempConversationTable) {

        // replace into keeps one row per local id. If two old rows share a group type and contact
        // id, the row copied later replaces the earlier one.
        String copySqlString = "replace into "
                .concat("conversation").concat(" ( ");
        copySqlString += "local_conversationId"
                    + "," + "contactId"
                    + "," + "time"
                    + "," + "entityGroupId"
                    + "," + "entityGroupType"
                    + "," + "conversationId"
                    + "," + "unReadCount"
                    + "," + "lastMsgId";
        copySqlString += " ) ";
        copySqlString += " select ";
        copySqlString += "local_conversationId"
                + "," + "contactId"
                + "," + "time"
                + "," + "entityGroupId"
                + "," + "entityGroupType"
                + "," + "conversationId"
                + "," + "unReadCount"
                + "," + "lastMsgId";
        copySqlString += " from " + tempConversationTable;
        db.execSQL(copySqlString);
    }

}
