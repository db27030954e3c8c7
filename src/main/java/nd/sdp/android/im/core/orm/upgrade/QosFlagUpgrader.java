/*
 * Adds a qosflag column to the messages table and sets qosflag to 2 on messages whose content type
 * contains burn. Returns true only when the messages table exists and the update ran.
 */
package nd.sdp.android.im.core.orm.upgrade;

import android.database.sqlite.SQLiteDatabase;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * 描述：messages表增加qosflag字段，阅后即焚消息的qosflag设为2
 * 升级的过程
 */
public class QosFlagUpgrader {
    /**
     * 升级messages表，增qosflag字段
     * @param dbUtils 数据库操作句柄
     * @param defaultValue qos默认值
     * @return 迁移成功true，否则false
     */
    public static boolean addQosFlag(DbUtils dbUtils, String defaultValue) {
        if (dbUtils == null || defaultValue == null) {
            return false;
        }

        boolean result = false;
        SQLiteDatabase db = dbUtils.getDatabase();
        if (ImDbUtils.tableExists(db,
                "messages")) {
            //针对有的消息表存在了qosflag字段,则不再添加
            if (!ImDbUtils.columnExists(db,
                    "messages", "qosflag")) {
                String alterSql = "alter table " + "messages"
                        + " add qosflag INT default " + defaultValue;
                db.execSQL(alterSql);
            }
            // The update runs whether or not the column was just added. Running the step again
            // sets 2 again on matching rows and leaves other rows alone.
            String updateSql = "update " + "messages"
                    + " set qosflag = 2 where contenttype like '%burn%'";
            db.execSQL(updateSql);

            result = true;
        }
        return result;
    }
}
