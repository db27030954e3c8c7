/*
 * Adds a TEXT md5 column to pictures when that table exists, the column the record builders fill
 * through setMd5.
 */
package nd.sdp.android.im.core.orm.upgrade;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * pictures 表添加md5列
 *
 */
public class Md5ColumnUpgrade {

    /**
     * 升级 增加md5列
     */
    public static void upgrade(DbUtils modelDb) {

        if (ImDbUtils.tableExists(modelDb.getDatabase(), "pictures")) {
            ImDbUtils.addColumn(modelDb.getDatabase(), "pictures", "md5", "TEXT");
        }
    }

}
