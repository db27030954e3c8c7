/*
 * Drops the trigger_message_insert trigger as one upgrade step. A DbException, such as when no
 * such trigger exists, is printed and not rethrown.
 */
package nd.sdp.android.im.core.orm.upgrade;

import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;

/**
 * 描述：删除trigger_message_insert触发器
 * 升级的过程
 */
public class MessageInsertTriggerUpgrader {

    /**
     * 去掉database的trigger_message_insert
     * @param db 数据库操作句柄
     */
    public static void dropMessageInsertTrigger(DbUtils db) {
        try {
            db.execNonQuery("drop trigger " + "trigger_message_insert");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
