/*
 * Builds a SQL select on the messages table that finds stored rows in the new message's
 * conversation which mark that message as one to abandon. It matches either a row with the same
 * msgId, when the new message is unread, or a row with the same non-empty replaceId and a later
 * time. It returns null when neither condition applies. Single quotes in string values are doubled
 * before they are embedded.
 */
package nd.sdp.android.im.core.im.imCore.messageReceiver;

import android.text.TextUtils;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

/**
 * 放弃消息查询条件构造器
 */
public class AbandonQueryBuilder {

    /**
     * 构造放弃消息的查询条件
     * @param newMsg 新消息
     * @return 查询的SQL
     */
    public static String buildQuery(SDPMessageImpl newMsg) {
        // A null message, or one with no applicable condition, yields null rather than a query.
        if (newMsg != null) {
            String condition = buildAbandonCondition(newMsg);
            if (condition != null) {
                StringBuilder sb = new StringBuilder();

                // Example: conversationId "a'b", an unread msgId 7 and no replaceId give "select
                // msgId,replaceId,time from messages where conversationId = 'a''b' and (msgId =
                // 7)".
                sb.append("select ").append(
                        "msgId").append(",").append(
                        "replaceId").append(",").append(
                        "time").append(" from ").append(
                        "messages").append(" where ").append(
                        "conversationId").append(" = '").append(
                        escapeQuote(newMsg.getConversationId())).append("' and (").append(
                        condition).append(")");

                return sb.toString();
            }
        }
        return null;
    }

    /**
     * 构造放弃消息查询条件
     * @param msg 新的消息
     * @return 用于查询的sql条件
     */
    private static String buildAbandonCondition(SDPMessageImpl msg) {
        String conditonDelivered = null;
        // Only unread messages are checked for an existing row with the same msgId; the number is
        // appended unquoted.
        if (!msg.isRead()) {
            conditonDelivered = "msgId".concat(" = ").concat(
                    msg.getMsgId() + "");
        }
        String conditionReplace = buildReplaceCondition(msg);
        if (conditonDelivered != null) {
            if (conditionReplace == null) {
                conditionReplace = conditonDelivered;
            } else {
                // When both conditions exist they are joined with "or", and the caller wraps the
                // result in parentheses.
                conditionReplace = conditonDelivered.concat(" or ").concat(
                        conditionReplace);
            }
        }
        return conditionReplace;
    }

    /**
     * 构造replaceId的查询条件
     * @param msg 新的消息
     * @return 用于查询的sql条件
     */
    private static String buildReplaceCondition(SDPMessageImpl msg) {
        String replaceId = msg.getReplaceId();
        String cond = null;
        if (!TextUtils.isEmpty(replaceId)) {
            StringBuilder sb = new StringBuilder();
            // Example: replaceId "r1" and time 1000 give "(replaceId = 'r1' and time > 1000)",
            // which matches a stored row carrying the same replaceId with a newer time.
            sb.append("(").append("replaceId").append(
                    " = ").append("'").append(escapeQuote(replaceId)).append("'").append(
                    " and ").append("time").append(
                    " > ").append(msg.getTime()).append(")");
            cond = sb.toString();
        }
        return cond;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     * @param value 原始字符串
     * @return 转义后的字符串
     */
    private static String escapeQuote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
