/*
 * Prepares message storage: adds a BIGINT msgSeq column to existing message tables through
 * ImDbUtils.addColumnsToMessageTables, then creates the messages table if it is missing.
 */
package nd.sdp.android.im.core.orm.upgrade;

import java.util.ArrayList;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;

/**
 * messages 表创表语句
 *
 */
public class MessagesTableCreator {

    /**
     * 第一次启动，创建消息表；第二次启动，需要在已有的消息表中插入新的一列msgSeq
     */
    public static void createMessagesTable(DbUtils modelDb) {

        // Names and types go in separate lists with matching entries, msgSeq paired with BIGINT.
        ArrayList<String> msgSeqAdd = new ArrayList<String>();
        ArrayList<String> msgSeqType = new ArrayList<String>();
        msgSeqAdd.add("msgSeq");
        msgSeqType.add("BIGINT");
        ImDbUtils.addColumnsToMessageTables(modelDb, msgSeqAdd, msgSeqType);

        try {
            // IF NOT EXISTS leaves an existing messages table with its current columns, so this
            // definition applies only on first creation; localMsgId is the primary key and msgId
            // and contentType must be non-null.
            modelDb.execNonQuery("CREATE TABLE IF NOT EXISTS messages ( " +
                    "\"localMsgId\"  varchar(60) PRIMARY KEY not null," +
                    "\"recall_flag\"  INTEGER," +
                    "\"ext2\"  TEXT," +
                    "\"time\"  INTEGER," +
                    "\"msgId\"  INTEGER NOT NULL," +
                    "\"rawMessage\"  TEXT," +
                    "\"inBoxMsgId\"  INTEGER," +
                    "\"entityGroupType\"  INTEGER," +
                    "\"contentType\"  varchar(20) not null," +
                    "\"contentEncoding\"  varchar(20)," +
                    "\"ext_values\"  TEXT," +
                    "\"isResend\"  INTEGER," +
                    "\"conversationId\"  varchar(20)," +
                    "\"status\"  INTEGER," +
                    "\"searchText\"  TEXT," +
                    "\"wseq\"  INTEGER," +
                    "\"ext1\"  TEXT," +
                    "\"replaceId\"  TEXT," +
                    "\"header\"  TEXT," +
                    "\"qosflag\"  INTEGER," +
                    "\"localPath\"  varchar(200)," +
                    "\"isRead\"  INTEGER," +
                    "\"sender\"  varchar(20)," +
                    "\"isAck\"  INTEGER," +
                    "\"msgSeq\"  BIGINT" +
                    " )");
        } catch (DbException e) {
            // The failure is printed and dropped; callers get no signal.
            e.printStackTrace();
        }
    }
}
