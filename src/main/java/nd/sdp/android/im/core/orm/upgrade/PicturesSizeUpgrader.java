/*
 * Adds a BIGINT size column with default 0 to the pictures table, only when that table already
 * exists, so existing rows read 0.
 */
package nd.sdp.android.im.core.orm.upgrade;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * 描述：添加pictures表size字段
 * 升级的过程
 */
public class PicturesSizeUpgrader {

    /**
     * 升级pictures表，增size字段并设置默认值
     * @param db 数据库操作句柄
     */
    public static void addPicturesSize(DbUtils db) {
        if (ImDbUtils.tableExists(db.getDatabase(),
                "pictures")) {
            ImDbUtils.addColumnWithDefault(db.getDatabase(),
                    "pictures", "size", "BIGINT", "0");

        }
    }

}
