/*
 * Provides static read and write operations on stored chat messages, each using the shared handle
 * from ImDbUtils.getImDb unless a handle is passed in. Most methods find their table through
 * getTableName: the single messages table while the DB_UPGRADE flag reads 1, otherwise a
 * per-conversation table. updateConversationId and getMessageByMsgSeq always use the messages
 * table. Single-row reads go through queryMessage or findFirst, and every row read is passed
 * through MessageRouter.decodeMessage before it is returned. Most failures are caught, logged and
 * turned into false, null, 0 or an empty list; saveMessageWithDb instead lets DbException
 * propagate.
 */
package nd.sdp.android.im.core.orm.message;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.im.messageImpl.BoxMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;
import nd.sdp.android.im.core.utils.ExceptionReporter;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

public class MessageDbUtils {

    /**
     * Returns true without writing when the message is marked not to be saved. It returns false
     * only for a missing message or conversation id, a missing database, or a failed saveOrUpdate.
     */
    public static boolean saveMessage(SDPMessageImpl smsMessage) {
        DbUtils dbUtils = null;

        // 拆分存储消息需要表名
        if (smsMessage == null || TextUtils.isEmpty(smsMessage.getConversationId())) {
            return false;
        }
        if(smsMessage.isSaveDb()) {
            dbUtils = ImDbUtils.getImDb();
            if (dbUtils == null) {
                return false;
            }
            try {
                dbUtils.saveOrUpdate(smsMessage, getTableName(smsMessage.getConversationId()));

            } catch (DbException e) {
                logException(e);
                Logger.e("chatLog", "saveOrUpdate error:" + smsMessage.getDebugString() + "," + e.getMessage());

                return false;
            }
        }

        return true;
    }

    /**
     * 保存消息
     */
    public static boolean saveMessageWithDb(SDPMessageImpl smsMessage, DbUtils dbUtils)
        throws DbException {
        // Messages marked not to be saved, or without a conversation id, are skipped but still
        // return true. When a row with the same replaceId exists in the conversation, the new
        // message takes over that row's localMsgId before the replace.
        if (smsMessage == null || dbUtils == null) {
            return false;
        }
        if(smsMessage.isSaveDb() && !TextUtils.isEmpty(smsMessage.getConversationId())) {
            String replaceId = smsMessage.getReplaceId();
            // A blank replaceId makes this lookup return null, so such messages go straight to the
            // plain replace.
            SDPMessageImpl existsMessage = getReplacedMessage(smsMessage.getConversationId(), replaceId, dbUtils);

            if (existsMessage == null) {
                dbUtils.replace(smsMessage,getTableName(smsMessage.getConversationId()));
            } else { // update
                boolean timeChanged = true;

                // Only BoxMessageImpl can opt out of the time change. Every other type counts as
                // changed and keeps its own time and read state.
                if (smsMessage instanceof BoxMessageImpl) {
                    timeChanged = ((BoxMessageImpl) smsMessage).isIsNeedReplaceTime();
                }

                smsMessage.setLocalMessageId(existsMessage.getLocalMsgID());

                // 不更新时间，沿用原消息的时间和已读状态
                if (!timeChanged) {
                    smsMessage.setTime(existsMessage.getTime());
                    smsMessage.setRead(existsMessage.isRead());
                }

                dbUtils.replace(smsMessage,getTableName(smsMessage.getConversationId()));
            }
        }

        return true;
    }

    public static boolean logAbandonedMessages(String whereCause) {
        // whereCause is run as a complete query, not as a where clause. Columns 0, 1 and 2 of each
        // row are logged as msgId, replaceId and time.
        if (TextUtils.isEmpty(whereCause)) {
            return false;
        }

        DbUtils dbUtils = ImDbUtils.getImDb();

        if (dbUtils == null) {
            Log.w("abandon message", "dbUtils null");
            // A missing database still returns true. False means empty input, no rows, or a query
            // error.
            return true;
        }

        try {
            Cursor cursor = dbUtils.execQuery(whereCause);

            if (cursor != null) {
                StringBuilder sb = new StringBuilder();

                while (cursor.moveToNext()) {
                    sb.append("[msgId:").append(cursor.getLong(0)).append(",")
                        .append("replaceId").append(":").append(cursor.getString(1)).append(",")
                        .append("time").append(":").append(cursor.getLong(2)).append("]");
                }

                cursor.close();

                if (sb.length() > 0) {
                    Log.w("abandon message", sb.toString());

                    return true;
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
            Log.w("abandon message", e.getMessage());
        }

        return false;
    }

    /**
     * 标记已读
     */
    public static boolean markConversationRead(String contactId) {

        if (TextUtils.isEmpty(contactId)) {
            return false;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null) {
            return false;
        }

        try {
            String tableName = getTableName(contactId);
            // Loads every unread row of the conversation. No orderBy is set, so the message
            // acknowledged below is whichever row findAll returns last.
            List<SDPMessageImpl> messageList = dbUtils
                .findAll(Selector.from(SDPMessageImpl.class,tableName)
                        .where("isRead", "=", "0")
                        .and("conversationId", "=", contactId),tableName);
            // No unread rows counts as success, and nothing is acknowledged.
            if (messageList == null || messageList.isEmpty()) {
                return true;
            }
            SDPMessageImpl lastMessage = messageList.get(messageList.size() - 1);
            for (SDPMessageImpl message : messageList) {
                message.setRead(true);
            }

            // 调用最后一条消息已读回调
            _IMManager.instance.getCoreOperator().ackMessage(lastMessage);

            // The acknowledgement is sent before this write, so if updateAll throws, the
            // acknowledgement has already gone out and the method returns false.
            dbUtils.updateAll(getTableName(contactId), messageList, "isRead");
        } catch (DbException e) {
            logException(e);

            return false;
        }

        return true;
    }

    public static boolean markReadBeforeMsgId(String conversationId, long msgId, DbUtils dbUtils) {
        // Marks unread rows up to and including msgId as read: msgId 40 becomes the condition
        // msgId < 41. A null dbUtils falls back to the shared handle. Single quotes in the
        // conversation id are doubled so the SQL literal stays well formed.
        if (conversationId == null) {
            return false;
        }

        if (dbUtils == null) {
            dbUtils = ImDbUtils.getImDb();
            if (dbUtils == null) {
                return false;
            }
        }

        try {
            String tableName = getTableName(conversationId);
            StringBuilder updateRead = new StringBuilder();
            updateRead.append("update ").append(tableName).append(" set isRead = 1")
                      .append(" where isRead = 0 and msgId < ").append(1 + msgId)
                      .append(" and conversationId = '").append(conversationId.replace("'", "''")).append("'");
            dbUtils.execNonQuery(updateRead.toString());
        } catch (DbException e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * 更新消息
     */
    public static boolean updateMessage(SDPMessageImpl message) {
        if (message == null) {
            return false;
        }

        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null) {
            return false;
        }

        try {
            // The target table is derived from the message's own conversation id, so a message
            // with the wrong id updates a different table.
            dbUtils.update(message, getTableName(message.getConversationId()));
        } catch (DbException e) {
            logException(e);

            return false;
        }

        return true;
    }

    /**
     * 删除消息
     */
    public static boolean deleteConversationMessages(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null) {
            return false;
        }
        try {

            // Removes the matching rows from the conversation's table; the table itself remains.
            dbUtils.delete(SDPMessageImpl.class,
                    WhereBuilder.create("conversationId", "=", conversationId), getTableName(conversationId));

        } catch (DbException e) {
            logException(e);

            return false;
        }

        return true;
    }

    /**
     * 删除一条消息 (the row of its local id in its conversation)
     */
    public static boolean deleteMessage(SDPMessageImpl message) {
        // A local id is required. The row is matched on localMsgId alone, inside the table derived
        // from the message's conversation id.
        if (message == null || TextUtils.isEmpty(message.getLocalMsgID())) {
            return false;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null) {
            return false;
        }
        try {
            dbUtils.delete(SDPMessageImpl.class, WhereBuilder.create("localMsgId", "=", message.getLocalMsgID()),
                    getTableName(message.getConversationId()));
        } catch (DbException e) {
            logException(e);
            return false;
        }
        return true;
    }

    /**
     * 取指定消息之前的消息
     */
    public static List<ISDPMessage> listMessagesBefore(String conversationId, SDPMessageImpl anchor,
                                                 int limit) {
        // The returned list is never null. A limit below 1, a missing database or a query error
        // all leave it empty.
        List<ISDPMessage> messages = new ArrayList<ISDPMessage>();

        // 小于1返回空列表
        if (limit < 1) {
            return messages;
        }

        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null) {
            return messages;
        }

        try {
            // With no anchor, Long.MAX_VALUE lets the time filter admit every row; getLastMessage
            // relies on this.
            long anchorTime = Long.MAX_VALUE;

            if (anchor != null) {
                anchorTime = anchor.getTime();
            }
            String tableName = getTableName(conversationId);
            // Rows with an empty rawMessage are left out, so content-less entries are never
            // listed.
            Selector selector = Selector.from(SDPMessageImpl.class,tableName).where("time",
                    "<", anchorTime).and("rawMessage", "<>", "")
                    .and("conversationId", "=", conversationId);
            selector.orderBy("time", true).limit(limit);

            List<SDPMessageImpl> rawMessages = dbUtils.findAll(selector,tableName);

            if (rawMessages != null) {
                for (int i = 0, len = rawMessages.size(); i < len; i++) {
                    // Rows that decodeMessage turns into null are dropped, so fewer than limit
                    // messages may come back.
                    SDPMessageImpl sdpMessageImpl = convertMessage(rawMessages.get(i));
                    if(sdpMessageImpl != null){
                        messages.add(sdpMessageImpl);
                    }
                }
            }
        } catch (DbException e) {
            logException(e);
        }

        return messages;
    }

    private static SDPMessageImpl convertMessage(SDPMessageImpl rawMessage) {
        return MessageRouter.decodeMessage(rawMessage);
    }

    /**
     * 获取会话最后一条消息
     */
    public static ISDPMessage getLastMessage(String conversationId) {
        // Uses no anchor and a limit of 1, so the result is null when the conversation has no
        // stored row with content.
        List<ISDPMessage> list = listMessagesBefore(conversationId, null, 1);

        return list == null || list.size() == 0 ? null : list.get(0);
    }

    /**
     * 获取会话未读消息数
     */
    public static int getUnreadCount(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return 0;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null) {
            return 0;
        }
        try {
            String tableName = getTableName(conversationId);
            // Uses the same non-empty rawMessage filter as listMessagesBefore, so entries that are
            // never listed are never counted. A missing database or a query error gives 0.
            return (int) dbUtils
                    .count(Selector.from(
                            SDPMessageImpl.class,tableName).where("isRead", "=", 0).and("rawMessage", "<>", "")
                            .and("conversationId", "=", conversationId),tableName);
        } catch (DbException e) {
            logException(e);
        }
        return 0;
    }

    /**
     * 根据消息localId，获取消息
     */
    public static SDPMessageImpl getMessageByLocalId(String conversationId, String localId) {
        if (TextUtils.isEmpty(localId)) {
            // The conversation id is optional here. When it is empty, the match is on localMsgId
            // alone, in the table getTableName builds for an empty id, which is message while not
            // upgrading.
            return null;
        }
        String tableName = getTableName(conversationId);
        Selector selector = Selector.from(SDPMessageImpl.class, tableName).where("localMsgId", "=", localId);
        if (!TextUtils.isEmpty(conversationId)) {
            selector.and("conversationId", "=", conversationId);
        }

        return convertMessage(queryMessage(selector, tableName));
    }

    public static SDPMessageImpl getMessageByTime(String conversationId, long time) {

        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        String tableName = getTableName(conversationId);
        Selector selector = Selector.from(SDPMessageImpl.class, tableName).where("time", "=", time)
                .and("conversationId", "=", conversationId);

        return convertMessage(queryMessage(selector, tableName));
    }

    /**
     * 根据msgId，获取消息
     */
    public static SDPMessageImpl getMessageByMsgId(String conversationId, long msgId) {
        // A msgId below 1 is treated as absent, and the method returns null without querying.
        if (TextUtils.isEmpty(conversationId) || msgId < 1) {
            return null;
        }
        String tableName = getTableName(conversationId);
        Selector selector = Selector.from(SDPMessageImpl.class, tableName).where("msgId", "=", msgId)
                .and("conversationId", "=", conversationId);

        return convertMessage(queryMessage(selector, tableName));
    }

    /**
     * 获取分表名
     */
    private static String getTableName(String conId) {
        // For example, conversation id 123 gives message123 normally, and messages while
        // DB_UPGRADE reads 1. The id is appended unquoted.
        return ImDbUtils.isDbUpgrading() ? "messages" : "message" + conId;
    }

    private static SDPMessageImpl getReplacedMessage(String conversationId, String replaceId, DbUtils dbUtils) throws DbException {
        // Only a non-empty replaceId triggers the lookup. The first matching row in the
        // conversation's table is decoded and returned.
        if (dbUtils == null || TextUtils.isEmpty(replaceId)) {
            return null;
        }

        String tableName = getTableName(conversationId);
        SDPMessageImpl sms = (SDPMessageImpl) dbUtils.findFirst(
                Selector.from(SDPMessageImpl.class,tableName).where("replaceId", "=", replaceId)
                        .and("conversationId", "=", conversationId),tableName);

        return convertMessage(sms);
    }

    /**
     * 更新聊天消息中的conversationId数据
     */
    public static boolean updateConversationId(String oriConversationId, String targetConversationId) {
        if (TextUtils.isEmpty(oriConversationId) || TextUtils.isEmpty(targetConversationId)) {
            return false;
        }
        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils == null) {
            return false;
        }
        try {
            // Rewrites conversationId on the matching rows of the messages table only, whatever
            // getTableName would choose. Single quotes in both ids are doubled.
            String sql = "update messages set conversationId = '" + targetConversationId.replace("'", "''") +
                    "' where conversationId = '" + oriConversationId.replace("'", "''") + "'";
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            logException(e);
            return false;
        }
        return true;
    }

    private static void logException(Exception e) {
        // Prints the stack trace and passes the exception to ExceptionReporter; a null exception
        // is ignored.
        if (e != null) {
            e.printStackTrace();

            ExceptionReporter.report(e);
        }
    }

    public static SDPMessageImpl getMessageByMsgSeq(String conversationId, long msgSeq) {
        // Always queries the messages table. A msgSeq below 1 returns null, and an empty
        // conversation id drops that filter, so the first row with the sequence number in any
        // conversation matches.
        if (msgSeq < 1) {
            return null;
        }
        Selector selector = Selector
                .from(SDPMessageImpl.class, "messages").where("msgSeq", "=", msgSeq);
        if (!TextUtils.isEmpty(conversationId)) {
            selector.and("conversationId", "=", conversationId);
        }

        SDPMessageImpl msgModel = queryMessage(selector);

        return convertMessage(msgModel);
    }

    private static SDPMessageImpl queryMessage(Selector selector) {
        // The one-argument form always reads from the messages table.
        return queryMessage(selector, "messages");
    }

    private static SDPMessageImpl queryMessage(Selector selector, String tableName) {
        // A null selector, a missing database or a DbException yields null. The read targets
        // the given table.
        if (selector == null) {
            return null;
        }

        DbUtils dbUtils = ImDbUtils.getImDb();
        if (dbUtils != null) {
            try {
                return (SDPMessageImpl) dbUtils.findFirst(selector, tableName);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
