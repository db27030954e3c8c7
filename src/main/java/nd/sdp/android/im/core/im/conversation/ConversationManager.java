package nd.sdp.android.im.core.im.conversation;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.sdp.core.aidl.PartnerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.core.utils.CollectionUtils;
import nd.sdp.android.im.core.utils.ObservableHashMap;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * Process-wide singleton that holds the in-memory conversation cache and publishes it to
 * subscribers.
 */
public enum ConversationManager {
    INSTANCE;

    /*所有会话对象的观察者*/
    private DataSetObserver mCallback = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Emits the live cache map itself, not a copy. Every change to mConversations
            // therefore produces an emission whose map also reflects later changes.
            mListPublishSubject.onNext(mConversations);
        }
    };

    /**
     * 会话map（缓存使用）
     * key: 会话id
     */
    @NonNull
    private final ObservableHashMap<String, Conversation> mConversations = new ObservableHashMap<>(mCallback);
    /*会话map的发布者*/
    private BehaviorSubject<Map<String, Conversation>> mListPublishSubject = BehaviorSubject.create();

    /**
     * 初始化会话列表缓存，加载数据
     */
    public void init() {
        // Holds the map lock so the clear-and-refill runs as one step against other code that
        // synchronizes on the same map.
        synchronized (mConversations) {
            // A null entity type adds no type filter, so up to 200 conversations of every type are
            // loaded.
            List<Conversation> results = getAllConversationsFromDB(null,
                    200);
            Map<String, Conversation> initConversations;
            initConversations = new HashMap<>();
            for (Conversation result : results) {
                // Keyed by getDraft(), the same key that addConversation and updateConversationId
                // use. getConversation and removeConversation look up by their id argument in this
                // same map.
                initConversations.put(result.getDraft(), result);
            }
            // The new map is built first, then the cache is replaced by clear followed by putAll.
            // A failed DB read therefore leaves an empty cache rather than a partial one.
            mConversations.clear();
            mConversations.putAll(initConversations);
        }

    }

    /**
     * 返回会话列表的观察者
     * @return 会话列表的观察者
     */
    public Observable<List<Conversation>> getConversations() {
        // Each emission becomes a new list in HashMap iteration order. The sort done in
        // getAllConversationsFromDB is not kept here.
        return mListPublishSubject.asObservable().map(new Func1<Map<String, Conversation>, List<Conversation>>() {

            @Override
            public List<Conversation> call(Map<String, Conversation> map) {
                return toList(map);
            }


            public List<Conversation> toList(Map<String, Conversation> conversationMap) {

                List<Conversation> conversations = new ArrayList<>();

                for (Conversation conversation : conversationMap.values()) {
                    conversations.add(conversation);
                }

                return conversations;
            }
        });

    }

    /**
     * 获取一个会话对象
     * @param id 跟这个会话对象id相同的会话
     * @return 跟这个会话对象id相同的会话
     */
    public Conversation getConversation(String id) {
        // A null or empty id returns null without a DB lookup.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Conversation conversation;

        conversation = mConversations.get(id);

        // On a cache miss the DB is queried. If the DB also has no match, null is returned, and
        // addConversation ignores null. When another thread cached the conversation meanwhile, its
        // object is returned, so each conversation has one object.
        if (conversation == null) {
            conversation = ConversationDbOperator.findConversationById(id);
            if (conversation != null && !addConversation(conversation)) {
                Conversation cached = mConversations.get(conversation.getDraft());
                conversation = cached != null ? cached : conversation;
            }
        }

        return conversation;
    }

    /**
     * 删除一个会话对象
     * @param id 跟这个会话对象id相同的会话
     * @return true:删除成功 false:删除失败
     */
    public boolean removeConversation(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        Conversation conversation;

        conversation = mConversations.get(id);
        if (conversation == null) {
            return false;
        }
        ((ConversationImpl)conversation).removeFromList();
        mConversations.remove(id);

        return true;
    }



    /**
     * 用会话的新id替换缓存中的旧key
     * @param conversation 实际操作的会话
     */
    public void updateConversationId(ConversationImpl conversation) {
        ConversationBean conversationBean = conversation.getBean();
        // Drops the entry stored under the local id and stores it again under getDraft(). If both
        // keys are equal, the entry is simply replaced.
        mConversations.remove(conversationBean.getLocalConversationId());
        mConversations.put(conversation.getDraft(), conversation);
    }

    /**
     * 获取所有最近消息列表
     * @return 所有最近消息列表
     */
    public synchronized List<Conversation> getAllRecentConversations() {
        List<Conversation> results;
        if (!mConversations.isEmpty()) {
            results = new ArrayList<>();
            for (Conversation conversation : mConversations.values()) {
                // Conversations whose getLastMessageTime() is 0 or negative are left out.
                if (conversation != null && conversation.getLastMessageTime() > 0) {
                    results.add(conversation);
                }
            }
        } else {
            results = new ArrayList<>();
        }

        return results;
    }

    /**
     * 从数据库读取会话信息并排序
     *
     * @return 所有的会话
     */
    @NonNull
    private List<Conversation> getAllConversationsFromDB(MessageEntity entityType,
                                                         int limit) {
        List<ConversationImpl> results = ConversationDbOperator.queryRecentConversations(entityType,
                limit);

        List<Conversation> conversations = new ArrayList<>();

        if (!CollectionUtils.isEmpty(results)) {

            List<ConversationImpl> fixResults = getExtInfoForConversations(results);

            if (!CollectionUtils.isEmpty(fixResults)) {
                // Re-sorted by the ConversationImpl natural order after extensions are applied.
                Collections.sort(fixResults);
                conversations.addAll(fixResults);
            }
        }

        return conversations;
    }

    /**
     * 根据原来从缓存的list组合出ConversationExt的ConversationImpl对象
     * @param conversations 从数据库缓存到内存的conversationList
     * @return 已经组合好ConversationExt的ConversationImpl对象
     */
    private List<ConversationImpl> getExtInfoForConversations(
            List<ConversationImpl> conversations) {
        if (!CollectionUtils.isEmpty(conversations)) {

            List<ConversationExt> allExtInfos = ConversationExtDbOperator.queryAllExt();
            for (ConversationImpl conversation : conversations) {
                if (conversation != null) {
                    // Every ext row of the table is passed to every conversation through
                    // applyExtension. The cost grows as conversations times ext rows.
                    for (ConversationExt extInfo : allExtInfos) {
                        conversation.applyExtension(extInfo);
                    }
                }
            }
        }
        return conversations;
    }

    public List<Conversation> getAllGroupConversations(){
        return getAllConversationsFromDB(MessageEntity.GROUP,
                200);
    }

    /**
     * 根据会话对应的用户id创建一个新的会话对象
     *
     * @param conversationId 会话id
     * @param contactId 用户id
     * @param entityType 单聊 or 群聊 见EntityGroupType单聊==人 群聊==群
     * @return 新建的会话
     */
    public ConversationImpl createNewConversation(String conversationId,
                                                   String contactId,
                                                   EntityGroupType entityType) {

        // conversationId may be null or empty, but contactId and entityType may not.
        if (TextUtils.isEmpty(contactId) || entityType == null) {
            //contactId、entityType均不能为空
            return null;
        }

        ConversationBean bean = new ConversationBean(conversationId, contactId,
                entityType);
        ConversationImpl conversation;
        conversation = ConversationImpl.create(bean);
        // Extensions are loaded only when a conversation id was given.
        if (!TextUtils.isEmpty(conversationId)) {
            conversation.loadExtensions();
        }
        // Written to the DB before caching, so the row exists even when addConversation returns
        // false.
        ConversationDbOperator.updateConversation(conversation);
        addConversation(conversation);

        return conversation;
    }



    /**
     * 增加一个会话对象
     * @param object 待新增的会话对象
     * @return true:新增成功 false:新增失败
     */
    public boolean addConversation(Conversation object) {
        // Null, or an object the cache already contains, returns false and changes nothing.
        if (object != null && !mConversations.contains(object)) {

            mConversations.put(object.getDraft(), object);

            // The partner read cursor is requested only when getUnreadCount() equals the P2P value
            // and the id passes isPersonalUser. It is sent as a one-element list.
            if (object.getUnreadCount() == EntityGroupType.P2P.getValue()) {
                if (MessageEntity.isPersonalUser(object.getConversationId())) {//单聊
                    PartnerInfo partnerInfo = new PartnerInfo(object.getDraft(), object.getConversationId());
                    List<PartnerInfo> partnerInfos = new ArrayList<>();
                    partnerInfos.add(partnerInfo);//批量添加
                    _IMManager.instance.getCoreOperator().updatePartners(partnerInfos);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取 一个人和另外一个人的单聊会话
     * @param contactId 某一个人的id
     * @return 一个人和另外一个人的单聊会话
     */
    public Conversation getConversationByUri(String contactId) {
        return getConversationByUri(contactId, EntityGroupType.P2P);
    }

    /**
     * 获取contactId代表的聊天对象的会话
     * @param contactId 聊天对象id
     * @param entityType 聊天类型
     * @return contactId代表的聊天对象的会话
     */
    public Conversation getConversationByUri(String contactId, EntityGroupType entityType) {
        if (TextUtils.isEmpty(contactId) || entityType == null) {
            return null;
        }
        Conversation conversation = null;
        if (!mConversations.isEmpty()) {
            // Scans a copy of the cached values. The first entry whose id and getUnreadCount()
            // both match wins.
            List<Conversation> conversations = new ArrayList<>();
            conversations.addAll(mConversations.values());
            for (Conversation temp : conversations) {
                if (temp != null) {

                    if (contactId.equals(temp.getConversationId()) && temp.getUnreadCount() == entityType.getValue() ){
                        conversation = temp;
                        break;
                    }

                }
            }
        }

        // On a cache miss the DB is queried by contact and type, and any result is cached.
        if (conversation == null) {
            conversation = ConversationDbOperator.findConversationByContact(contactId,
                    entityType.getValue());
            addConversation(conversation);
        }

        return conversation;
    }



    /**
     * 从数据库中删除conversationId或local_conversationId匹配的会话
     * @param localConversationId 会话id
     * @return true:删除成功 false:删除失败
     */
    public boolean deleteConversationFromDb(String localConversationId) {
        return ConversationDbOperator.deleteConversation(localConversationId);
    }


    /**
     * 触发显示所有会话
     */
    public void triggerChangeList() {
        // Republishes the current map without changing it.
        mListPublishSubject.onNext(mConversations);
    }

    /**
     * 加载应用代理会话列表
     * @return 应用代理会话列表
     */
    public List<Conversation> getAllAgentConversation() {
        return getAllConversationsFromDB(MessageEntity.APP_AGENT, 200);
    }

    public void clear() {
        mConversations.clear();
    }

    /**
     * 获取会话列表中所有联系人的对端已读游标
     */
    public void getPartnerReadCursorBatch() {

        // Only conversations with a positive last message time are checked. All matching partners
        // go out in one call, and no call is made when none match.
        List<Conversation> rencentList = getAllRecentConversations();
        if (!rencentList.isEmpty()){
            List<PartnerInfo> partnerInfos = new ArrayList<>();
            for (Conversation conversation : rencentList) {
                if (conversation.getUnreadCount() == EntityGroupType.P2P.getValue()) {
                    if (MessageEntity.isPersonalUser(conversation.getConversationId())) {
                        PartnerInfo partnerInfo = new PartnerInfo(conversation.getDraft(), conversation.getConversationId());
                        partnerInfos.add(partnerInfo);
                    }
                }
            }
            if (!partnerInfos.isEmpty()){
                _IMManager.instance.getCoreOperator().updatePartners(partnerInfos);
            }
        }
    }
}
