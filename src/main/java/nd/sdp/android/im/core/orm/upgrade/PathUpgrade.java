/*
 * Clears the stored path of pictures rows whose path ends in img.jpg, when that table exists.
 */
package nd.sdp.android.im.core.orm.upgrade;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * 文件路径升级
 *
 */
public class PathUpgrade {

    /**
     * 找到存储为真实路径的图片，把path更新为''
     */
    public static void upgrade(DbUtils modelDb) {
        if (ImDbUtils.tableExists(modelDb.getDatabase(), "pictures")) {
            // thumb=url picks out rows laid out as the picture builder writes them; if the thumb
            // column is absent the statement fails and the exception is only printed.
            try {
                //找到存储为真实路径的图片，把path更新为''
                modelDb.execNonQuery("update pictures set path='' where thumb=url and path like '%img.jpg'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
