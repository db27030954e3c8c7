/*
 * Marks messages sent by the current user as read, then recounts unread messages for conversations
 * that had a positive cached count. Returns true only when the messages table exists.
 */
package nd.sdp.android.im.core.orm.upgrade;

import android.database.sqlite.SQLiteDatabase;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * 描述：未读数迁移
 * 升级的过程
 */
public class UnreadCountUpgrader {

    /**
     * 将所有的当前用户发送的消息全部标记为已读
     * @param dbUtils 数据库操作句柄
     * @return 迁移成功true，否则false
     */
    public static boolean markMessagesRead(DbUtils dbUtils) {
        if (dbUtils == null) {
            return false;
        }

        boolean result = false;
        SQLiteDatabase db = dbUtils.getDatabase();
        if (ImDbUtils.tableExists(db, "messages")) {
            // Messages whose sender equals SdkContext.getUidString() and whose isread is 0 are set
            // to 1, so the user's own messages stop counting as unread.
            String updateSql = "update " + "messages"
                    + " set " + "isread"
                    + " = 1 where " + "messages" + "."
                    + "sender" + " ='"
                    + SdkContext.getUidString() + "' and "
                    + "isread" + " = 0";
            db.execSQL(updateSql);
            String conversationTableName = "conversation";
            if (ImDbUtils.tableExists(db,
                    conversationTableName)) {
                // Only rows with unReadCount above 0 are recomputed, so rows at 0 or at the -1
                // default keep their value. The count runs after the update above, so the user's
                // own messages are already excluded from it.
                String countUnreadSql = "update "
                        + conversationTableName
                        + " set "
                        + "unReadCount"
                        + " = (select count(1) from "
                        + "messages" + " where " + conversationTableName
                        + "." + "conversationid" + "=" + "conversationId"
                        + " and " + "messages" + "." + "isRead"
                        + "=0) where " + "unReadCount" + " > 0";
                db.execSQL(countUnreadSql);
            }

            result = true;
        }
        return  result;
    }

}
