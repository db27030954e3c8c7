/*
 * Adds draft and orderTime columns to the conversation table and a recall_flag column to the
 * message tables, as one upgrade step.
 */
package nd.sdp.android.im.core.orm.upgrade;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * 描述：升级会话表增加草稿字段
 *     messages 增加召回字段
 * 升级的过程
 */
public class DraftColumnUpgrader {

    /**
     * 升级conversation表，添加orderTime和草稿draft字段
     * 升级messages表，添加recall_flag字段
     * @param db 数据库操作句柄
     */
    public static void addDraftColumns(DbUtils db) {
        SQLiteDatabase database = db.getDatabase();
        String conversationTableName = "conversation";
        if (ImDbUtils.tableExists(database,
                conversationTableName)) {
            ImDbUtils.addColumn(database,
                    conversationTableName, "draft", "TEXT");
            // orderTime must exist before the copy below seeds it from each row's time value.
            ImDbUtils.addColumn(database,
                    conversationTableName, "orderTime", "BIGINT");
            //复制time的值到orderTime
            ImDbUtils.copyColumn(database,
                    conversationTableName, "time", "orderTime");
        }

        // The message-table column is added even when no conversation table exists.
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        columns.add("recall_flag");
        types.add("INT");
        ImDbUtils.addColumnsToMessageTables(db, columns, types);
    }
}
