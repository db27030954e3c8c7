/*
 * Deletes every message row whose contentType is exactly remote/xml. A DbException from the delete
 * is printed and not rethrown.
 */
package nd.sdp.android.im.core.orm.upgrade;

import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;

/**
 * 描述：清除contenttype为remote/xml的消息体
 * 升级的过程
 */
public class RemoteXmlMessageCleaner {

    /**
     * 删除contenttype为remote/xml的消息体
     * @param db 数据库操作句柄
     */
    public static void deleteRemoteXmlMessages(DbUtils db) {
        try {
            db.execNonQuery("delete from " + "messages" + " where "
                    + "contentType" + " = 'remote/xml'");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
