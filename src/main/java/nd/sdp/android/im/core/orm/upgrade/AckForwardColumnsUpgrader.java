/*
 * Adds up-time and time columns to the conversation table and acknowledgement and forward flag
 * columns to the message tables, as one schema upgrade step.
 */
package nd.sdp.android.im.core.orm.upgrade;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * 描述：升级conversation表，upTime和time字段
 *       升级messages表，添加isAck,isForwardMsg字段
 * 升级的过程
 */
public class AckForwardColumnsUpgrader {

    /**
     * 升级conversation表，添加了upTime和time列
     * 升级messages表，添加isAck,isForwardMsg字段
     * @param db 数据库操作句柄
     */
    public static void addAckAndForwardColumns(DbUtils db) {
        SQLiteDatabase database = db.getDatabase();
        String conversationTableName = "conversation";
        if (ImDbUtils.tableExists(database,
                conversationTableName)) {
            // Both new conversation columns use -1 as their default, so existing rows hold -1
            // rather than null until a value is written.
            String defaultValue = "-1";
            ImDbUtils.addColumnWithDefault(database,
                    conversationTableName, "upTime", "BIGINT",defaultValue);
            ImDbUtils.addColumnWithDefault(database,
                    conversationTableName, "time", "BIGINT",defaultValue);
        }

        // The column and type lists are matched by index, so isAck pairs with the first INT and
        // isForwardMsg with the second. This part runs whether or not the conversation table
        // exists.
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        columns.add("isAck");
        columns.add("isForwardMsg");
        types.add("INT");
        types.add("INT");
        ImDbUtils.addColumnsToMessageTables(db, columns, types);
    }
}
