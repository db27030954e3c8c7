/*
 * Backfills pictures rows that were stored without a name or thumbnail, in two UPDATE statements
 * whose order matters.
 */
package nd.sdp.android.im.core.orm.upgrade;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * pictures 表数据更新代码
 *
 */
public class UrlNameUpgrade {

    /**
     * 升级 name 和 thumb、thumbpath 的数据
     */
    public static void upgrade(DbUtils modelDb) {

        if (ImDbUtils.tableExists(modelDb.getDatabase(), "pictures")) {
            try {
                // Rows with a thumb but no name get the video default name, e.g. pictureid abc
                // becomes abc.mp4; this must run before the next statement, which fills empty
                // thumbs and would otherwise make picture rows match here too.
                modelDb.execNonQuery("update pictures set name=pictureid||'.mp4' where ifnull(thumb,'')!='' and ifnull(name,'')=''");
                // Rows without a thumb reuse url and path as thumb and thumbpath, the layout
                // buildPictureKeyMessage writes.
                modelDb.execNonQuery("update pictures set thumb=url, thumbpath=path where ifnull(thumb,'')=''");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
