/*
 * Adds a TEXT header column to the message tables through addColumnsToMessageTables, with the one
 * name and the one type matched by list index.
 */
package nd.sdp.android.im.core.orm.upgrade;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;

import java.util.ArrayList;

/**
 * 描述：增加header字段
 * 升级的过程
 */
public class HeaderColumnUpgrader {

    /**
     * 升级messages表，增加header字段
     * @param db 数据库操作句柄
     */
    public static void addHeaderColumn(DbUtils db) {
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        columns.add("header");
        types.add("TEXT");
        ImDbUtils.addColumnsToMessageTables(db, columns, types);
    }
}
