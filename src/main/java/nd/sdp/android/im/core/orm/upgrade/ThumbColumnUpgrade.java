/*
 * Adds thumb and thumbpath TEXT columns to pictures when that table exists, the columns
 * UrlNameUpgrade backfills.
 */
package nd.sdp.android.im.core.orm.upgrade;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * pictures 表数据更新代码
 */
public class ThumbColumnUpgrade {

    /**
     * 升级 pictures 表添加 thumb、thumbpath 列
     */
    public static void upgrade(DbUtils modelDb) {

        if (ImDbUtils.tableExists(modelDb.getDatabase(), "pictures")) {
            ImDbUtils.addColumn(modelDb.getDatabase(), "pictures", "thumb", "TEXT");
            ImDbUtils.addColumn(modelDb.getDatabase(), "pictures", "thumbpath", "TEXT");
        }
    }

}
