package nd.sdp.android.im.core.im.conversation;

import android.database.Cursor;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * Static helpers over the "conversation" table. When the DB is unavailable, each returns an empty,
 * null or false result. DbException is printed and swallowed everywhere except
 * saveConversationWith.
 */
public class ConversationDbOperator {
    /**
     * 从数据库读取最近消息列表(按时间排序)
     *
     * @param type 消息类型
     * @param num 读取消息数目
     * @return 最近消息列表
     */
    public static List<ConversationImpl> queryRecentConversations(MessageEntity type,
                                                                  int num) {
        List<ConversationImpl> resultList = new ArrayList<>();
        Selector selector;
        // A num below 1 returns an empty list without touching the DB.
        if (1 > num) {
            return resultList;
        }
        DbUtils db = ImDbUtils.getImDb();
        if (null == db) {
            return resultList;
        }
        try {
            selector = Selector.from(ConversationBean.class).where("time", "<>", 0);
            // Only GROUP and APP_AGENT add type conditions. Any other type, including null, adds
            // none.
            if (type == MessageEntity.GROUP) {
                selector = selector.and("entityGroupType", "=", EntityGroupType.GROUP.getValue());
            } else if (type == MessageEntity.APP_AGENT) {
                selector = selector.and("entityGroupType", "=", EntityGroupType.P2P.getValue())
                        .and("contactId", ">=", Long.valueOf(MessageEntity.MIN_AGENT_ID))
                        .and("contactId", "<=", Long.valueOf(MessageEntity.MAX_AGENT_ID));
            }
            selector = selector.orderBy("time", true).limit(num);
            List<ConversationBean> list = db.findAll(selector,
                    "conversation");
            // A null result leaves the returned list empty.
            if (null != list) {
                List<ConversationImpl> searchList = new ArrayList<>();
                for (ConversationBean bean : list) {
                    // Returned without extensions; ConversationManager applies them afterwards.
                    searchList.add(ConversationImpl.create(bean));
                }
                resultList.addAll(searchList);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * 从数据库中删除conversationId或local_conversationId匹配的会话
     *
     * @param localConversationId 会话id
     * @return 是否成功
     */
    public static boolean deleteConversation(String localConversationId) {
        // A null or empty id returns false without a DB call.
        if (TextUtils.isEmpty(localConversationId)) {
            return false;
        }
        boolean success = false;
        DbUtils db = ImDbUtils.getImDb();
        if (null == db) {
            return success;
        }
        try {
            // The same value is compared with both id columns, so either the conversation id or
            // the local id can be passed.
            db.delete(ConversationBean.class, WhereBuilder.create("conversationId", "=", localConversationId)
                    .or("local_conversationId", "=", localConversationId)
                    , "conversation");
            // true means only that no DbException was thrown, not that a row was removed.
            success = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }


    /**
     * 根据用户在数据库中查询会话
     * @param contactId 聊天对象id
     * @param entityType 聊天类型
     * @return 聊天的会话
     */
    public static Conversation findConversationByContact(String contactId, int entityType) {
        // Only null is rejected; an empty contactId still reaches the query.
        if (null == contactId) {
            return null;
        }
        DbUtils db = ImDbUtils.getImDb();
        if (null == db) {
            return null;
        }
        Conversation ret = null;
        try {
            WhereBuilder whereBuilder = WhereBuilder.create("contactId", "=", contactId)
                    .and("entityGroupType", "=", entityType);
            Selector selector = Selector.from(ConversationBean.class, "conversation").where(whereBuilder);
            Object result = db.findFirst(selector, "conversation");
            if (null != result) {
                // Extensions are loaded here before returning, unlike the rows from
                // queryRecentConversations.
                ConversationImpl converResult = ConversationImpl.create((ConversationBean) result);
                converResult.loadExtensions();
                ret = converResult;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 根据会话id从数据库中查询会话
     * @param conversationId 会话id
     * @return 该id对应的会话
     */
    public static Conversation findConversationById(String conversationId) {
        // Only null is rejected; an empty id still reaches the query.
        if (null == conversationId) {
            return null;
        }
        DbUtils db = ImDbUtils.getImDb();
        if (null == db) {
            return null;
        }
        Conversation ret = null;
        try {
            // Matches either id form, as in deleteConversation.
            WhereBuilder whereBuilder = WhereBuilder.create("conversationId", "=", conversationId).or("local_conversationId", "=", conversationId);
            Object result = db.findFirst(Selector.from(ConversationBean.class, "conversation").where(whereBuilder), "conversation");
            if (null != result) {
                ConversationImpl converResult = ConversationImpl.create((ConversationBean) result);
                converResult.loadExtensions();
                ret = converResult;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 更新数据库中的会话
     *
     * @param conversation 需要更新的会话
     * @return true:成功 false:失败
     */
    public static boolean updateConversation(ConversationImpl conversation) {
        boolean result = false;
        // A null conversation or bean returns false without touching the DB.
        if (conversation != null && conversation.getBean() != null) {
            Logger.d("ConversationDbOperator", "updateConversation:"+ conversation.toString());
            DbUtils db = ImDbUtils.getImDb();
            if (null == db) {
                return false;
            }
            try {
                db.saveOrUpdate(conversation.getBean(), "conversation");
                // true means only that no DbException was thrown.
                result = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 获取含有未读消息的会话id
     *
     * @return 含有未读消息的会话id
     */
    public static List<String> getUnreadConversationIds() {
        List<String> result = new ArrayList<String>();
        DbUtils db = ImDbUtils.getImDb();
        if (null == db) {
            return result;
        }
        try {
            // Collects the ids of all rows with a positive unread count. A null conversationId
            // column comes back as a null entry.
            String sql = "select conversationId from conversation where unReadCount>0";
            Cursor cursor = null;
            cursor = db.execQuery(sql);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    result.add(id);
                }
                cursor.close();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 在一个已建立的DbUtils中插入数据
     *
     * @param db DbUtils
     * @param conversation 需要保存的会话
     * @return true:成功 false:失败
     * @throws DbException 数据库异常时抛出
     */
    public static boolean saveConversationWith(DbUtils db,
                                               ConversationImpl conversation) throws
            DbException {
        // Unlike the other methods here, DbException propagates to the caller.
        if (null == db || conversation == null || conversation.getBean() == null) {
            return false;
        }
        db.replace(conversation.getBean(), "conversation");
        return true;
    }

}
