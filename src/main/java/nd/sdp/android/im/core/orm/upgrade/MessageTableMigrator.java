/*
 * Moves every old message table into the single messages table inside one SQLite transaction, then
 * points each conversation's lastMsgId at its newest message. upgrade adds the lastMsgId column,
 * creates messages, runs migrateMessageTables, records DB_UPGRADE as 1 in ImConfigPrefs and
 * reports SUCCESS or FAIL to ImDbUtils.upgradeListener. migrateMessageTables copies each source
 * table with an INSERT ... SELECT built from the column list in appendMessageColumns, drops it
 * right after, and reports PROGRESS per table.
 */
package nd.sdp.android.im.core.orm.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.util.ImConfigPrefs;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.sdk.im.observer.IIMDbUpgradeListener;

/**
 * 在线升级，数据库内消息表迁移，合并多张消息表
 */
public class MessageTableMigrator {

    /**
     * 主入口
     * <p/>
     * 合并消息表, 将以message开头的各消息表全部合并到messages表中, 并更新会话表的lastMsgId字段
     */
    public static void upgrade(DbUtils modelDb) {
        //add lastMsgId 字段
        SQLiteDatabase database = modelDb.getDatabase();
        // Done before the transaction begins, so the column stays even if the merge rolls back;
        // the REPLACE into conversation needs it.
        if (ImDbUtils.tableExists(database, "conversation")) {
            ImDbUtils.addColumn(database, "conversation", "lastMsgId", "varChar(60)");
        }

        // 1.建messages表
        // 2.循环老消息表, 合并消息, 并1对1传输消息表字段信息
        // 3.删除老消息表
        // 4.修改会话表, 添加lastMsgId字段信息
        database.beginTransaction();
        try {
            // messages must exist before the loop, since every source table is inserted into it.
            modelDb.createTableIfNotExist(SDPMessageImpl.class, "messages", false);
            migrateMessageTables(database);
            // Saved in preferences, outside the database transaction.
            ImConfigPrefs.saveLong("DB_UPGRADE", 1L);

            // Marked successful only when all steps ran; endTransaction below then commits, and
            // otherwise rolls back every insert and drop.
            database.setTransactionSuccessful();
            IIMDbUpgradeListener listener = ImDbUtils.upgradeListener;
            // Logs whether the listener is missing, not the result.
            Logger.w("dbMerge", "upgrade success:" + (listener == null));
            if (listener != null) {
                listener.onUpgrade(IIMDbUpgradeListener.UPGRADE_STATUS.SUCCESS, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("dbMerge", e.getMessage());
            IIMDbUpgradeListener listener = ImDbUtils.upgradeListener;
            if (listener != null) {
                listener.onUpgrade(IIMDbUpgradeListener.UPGRADE_STATUS.FAIL, e.getMessage());
            }
        }
        // Runs on both paths, so the transaction begun above is always closed.
        database.endTransaction();
    }

    /**
     * 合并所有message表, 到新表中
     */
    private static void migrateMessageTables(SQLiteDatabase database) {
        // SQLite LIKE ignores ASCII case, so a name such as Message_1 also comes back and is
        // filtered in the loop; the list includes messages itself.
        String selectSql = "select name from sqlite_master where type='table' and name like 'message%' order by name";
        String dropSql = "drop table ";

        Cursor c = database.rawQuery(selectSql, null);
        if (c != null) {
            long startMs = System.currentTimeMillis();
            // count is every row the query returned, including messages and skipped names, so
            // progress can end below it: with message_a, message_b and messages it reports 1/3
            // then 2/3.
            int count = c.getCount();
            int i = 0;
            StringBuilder builder = new StringBuilder("insert into ").append("messages").append(" (");
            appendMessageColumns(builder);

            builder.append(" ) select ");
            appendMessageColumns(builder);
            // Both %s become the same source table. The subquery keeps one localMsgId per msgId
            // among rows with non-empty conversationId and msgId, so duplicate msgIds collapse to
            // one copy and rows lacking either id are not carried over.
            builder.append(" from %s as m where localMsgId in (select localMsgId from %s where ifnull(conversationId,'')!='' and ifnull(msgId,'')!='' group by msgId) ");

            String insertSql = builder.toString();
            String tableName;
            String temse;
            while (c.moveToNext()) {
                tableName = c.getString(0);
                // contains is case-sensitive, so names that matched LIKE only by ignoring case are
                // skipped.
                if (!tableName.contains("message")) {
                    continue;
                }
                if (tableName.equalsIgnoreCase("messages")) {//待合并的表，不能是合并数据的目标表。
                    continue;
                }
                temse = String.format(insertSql, tableName, tableName);
                database.execSQL(temse);
                // Each source table is dropped right after its copy; both steps are undone unless
                // the whole transaction commits.
                database.execSQL(dropSql + tableName);
                i++;
                IIMDbUpgradeListener listener = ImDbUtils.upgradeListener;
                if (listener != null) {
                    listener.onUpgrade(IIMDbUpgradeListener.UPGRADE_STATUS.PROGRESS, i + "/" + count);
                }
            }
            // For each conversation with at least one merged message, REPLACE rewrites its row
            // with the localmsgid SQLite takes from the row holding max(time), the newest message;
            // conversations without messages are untouched because of the inner join.
            String updateLastMsgId = "replace into conversation(contactid,draft,time,uptime,entitygroupid,listener,entitygrouptype,conversationid,unreadcount,ordertime,extra_info,lastmsgid)" +

                    "\n select \n conversation.contactid,\n " +
                    "conversation.draft,\n " +
                    "conversation.time,\n " +
                    "conversation.uptime,\n " +
                    "conversation.entitygroupid,\n " +
                    "conversation.listener,\n " +
                    "conversation.entitygrouptype,\n " +
                    "conversation.conversationid,\n " +
                    "conversation.unreadcount,\n " +
                    "conversation.ordertime,\n " +
                    "conversation.extra_info,\n " +
                    "test.localmsgid" +
                    " from conversation join " +
                    " (select conversationid,localmsgid,max(time) from messages" +
                    " group by conversationid order by time ) as test " +
                    " on (test.conversationid = conversation.conversationid);";
            database.execSQL(updateLastMsgId);
            Logger.d("dbMerge", "move data used:" + (System.currentTimeMillis() - startMs) + ",total tables:" + count);
            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * The same list fills both the INSERT column list and the SELECT list, so positions line up;
     * each source table must have all 22 columns or the insert fails and the whole upgrade rolls
     * back.
     */
    private static void appendMessageColumns(StringBuilder builder) {
        builder.append("wseq").append(",")
                .append("msgId").append(",")
                .append("localMsgId").append(",")
                .append("conversationId").append(",")
                .append("time").append(",")
                .append("sender").append(",")
                .append("status").append(",")
                .append("rawMessage").append(",")
                .append("isRead").append(",")
                .append("contentType").append(",")
                .append("ext_values").append(",")
                .append("localPath").append(",")
                .append("searchText").append(",")
                .append("ext1").append(",")
                .append("ext2").append(",")
                .append("contentEncoding").append(",")
                .append("entityGroupType").append(",")
                .append("inBoxMsgId").append(",")
                .append("isAck").append(",")
                .append("replaceId").append(",")
                .append("recall_flag").append(",")
                .append("isResend");
    }

}
