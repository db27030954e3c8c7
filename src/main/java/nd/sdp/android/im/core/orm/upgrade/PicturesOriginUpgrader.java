/*
 * Adds a hasorigin column to an existing pictures table and sets it to '1' on rows whose name ends
 * in .jpg.
 */
package nd.sdp.android.im.core.orm.upgrade;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * 描述：图片查看原图升级
 * 升级的过程
 */
public class PicturesOriginUpgrader {

    /**
     * 升级pictures表，添加hasorigin字段并设置默认值
     * @param db 数据库操作句柄
     */
    public static void upgradePicturesOrigin(DbUtils db) {
        if (ImDbUtils.tableExists(db.getDatabase(), "pictures")) {
            // A failure in either statement is printed, not rethrown.
            try {
                ImDbUtils.addColumn(db.getDatabase(), "pictures", "hasorigin", "INT");
                db.execNonQuery("update pictures set hasorigin='1' where name like '%.jpg'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
