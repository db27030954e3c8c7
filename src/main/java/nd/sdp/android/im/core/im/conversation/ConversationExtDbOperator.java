package nd.sdp.android.im.core.im.conversation;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;

/**
 * 会话扩展表操作
 */
public class ConversationExtDbOperator {
    /**
     * 获取所有会话扩展
     *
     * @return 所有会话扩展信息
     */
    @NonNull
    public static List<ConversationExt> queryAllExt() {
        // Never null: an unavailable DB or a DbException yields an empty list.
        DbUtils db = ImDbUtils.getImDb();
        List<ConversationExt> data = new ArrayList<ConversationExt>();
        if (db != null) {
            try {
                List<ConversationExt> list = db.findAllOf(ConversationExt.class, "conversationExt");
                if (list != null) {
                    data = list;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 保存扩展信息
     *
     * @param info 待保存的扩展信息
     * @return true:成功 false:失败
     */
    public static boolean saveExt(ConversationExt info) {
        // A null ext id means init was never called, so the entry is rejected.
        if (info == null || info.getExtId() == null) {
            return false;
        }
        boolean success = false;
        DbUtils db = ImDbUtils.getImDb();
        if (null == db) {
            return false;
        }
        try {
            db.saveOrUpdate(info, "conversationExt");
            success = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 删除一条扩展信息
     *
     * @param info 待删除的扩展信息
     * @return true:成功 false:失败
     */
    public static boolean deleteExt(ConversationExt info) {
        if (info == null || info.getExtId() == null) {
            return false;
        }
        boolean success = false;
        DbUtils db = ImDbUtils.getImDb();
        if (null == db) {
            return false;
        }
        try {
            db.delete(info, "conversationExt");
            success = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 保存多条扩展信息
     *
     * @param infoList 待保存的扩展信息
     * @return true:成功 false:失败
     */
    public static boolean saveExtList(List<ConversationExt> infoList) {
        // A null or empty list returns false without a DB call.
        if (infoList == null || infoList.isEmpty()) {
            return false;
        }
        boolean success = false;
        DbUtils db = ImDbUtils.getImDb();
        if (null == db) {
            return false;
        }
        try {
            db.deleteAll(infoList, "conversationExt");
            success = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 根据会话ID获取扩展数据
     *
     * @param conversationId 会话ID
     * @return 该会话对应的扩展信息
     */
    public static List<ConversationExt> queryExtByConversation(String conversationId) {
        DbUtils db = ImDbUtils.getImDb();
        // Returns null, not an empty list, when the DB is unavailable, the id is empty, or the
        // query throws.
        List<ConversationExt> result = null;
        if (db != null && !TextUtils.isEmpty(conversationId)) {
            try {
                Selector selector = Selector.from(ConversationExt.class)
                        .where("conversation_id", "=", conversationId);
                List<ConversationExt> data = db.findAll(selector,
                        "conversationExt");
                result = data;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Moves every ext row of oriConversationId to targetConversationId and rebuilds id as target +
     * "_" + key. For example, target "c2" with key "k" gives "c2_k". A null DB makes this a no-op,
     * and failures are only printed.
     */
    public static void renameConversationExt(String oriConversationId, String targetConversationId) {
        DbUtils db = ImDbUtils.getImDb();
        try {
            if (null != db) {
                db.execNonQuery("update conversationExt"
                        + " set conversation_id = '" + escapeSql(targetConversationId) + "',id = '"
                        + escapeSql(targetConversationId) + "_' || key"
                        + " where conversation_id = '" + escapeSql(oriConversationId) + "'");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside its quoted literal; "a'b" becomes
        // "a''b". Null is returned as is, and string concatenation then writes it as the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }
}
