/*
 * Adds a TEXT replaceId column to the message tables through addColumnsToMessageTables, with the
 * name and type paired by list index.
 */
package nd.sdp.android.im.core.orm.upgrade;

import java.util.ArrayList;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

/**
 * 描述：增加替代ID  replaceId
 * 升级的过程
 */
public class ReplaceIdColumnUpgrader {

    /**
     * 升级messages表，增加replaceId字段
     * @param db 数据库操作句柄
     */
    public static void addReplaceIdColumn(DbUtils db) {
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        columns.add("replaceId");
        types.add("TEXT");
        ImDbUtils.addColumnsToMessageTables(db, columns, types);
    }
}
