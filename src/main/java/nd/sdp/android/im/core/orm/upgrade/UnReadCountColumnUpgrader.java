/*
 * Adds an INT unReadCount column with default -1 to the conversation table, only when that table
 * exists, so existing rows start at -1.
 */
package nd.sdp.android.im.core.orm.upgrade;

import android.database.sqlite.SQLiteDatabase;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * 描述：升级conversation表，添加unReadCount字段
 * 升级的过程
 */
public class UnReadCountColumnUpgrader {

    /**
     * 升级conversation表，添加unReadCount字段
     * @param db 数据库操作句柄
     */
    public static void addUnReadCount(DbUtils db) {
        SQLiteDatabase database = db.getDatabase();
        String conversationTableName = "conversation";
        if (ImDbUtils.tableExists(database,
                conversationTableName)) {
            String defaultValue = "-1";
            ImDbUtils.addColumnWithDefault(database,
                    conversationTableName, "unReadCount", "INT",defaultValue);
        }
    }
}
