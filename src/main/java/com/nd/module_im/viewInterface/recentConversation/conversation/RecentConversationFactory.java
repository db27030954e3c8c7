/*
 * Turns SDK conversations into cached RecentConversation view objects. The static block registers
 * a creator for each message entity type. createRecentConversation classifies a conversation, asks
 * the matching creator for a new object, initializes it and caches it under getDraft. Later calls
 * for the same key return that same instance until clear() empties the cache.
 */
package com.nd.module_im.viewInterface.recentConversation.conversation;

import android.text.TextUtils;

import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.psp.IMRelevant.RecentConversationCreator_Psp;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 会话对象
 */
public enum RecentConversationFactory {
    instance;

    /**
     * Holds one creator per entity type; registerCreator is its only writer, and each create call
     * reads it.
     */
    private HashMap<MessageEntity, IRecentConversationCreator> mCreatorHashMap = new HashMap<>();

    /**
     * Cache of built items keyed by each conversation's getDraft value; it is a ConcurrentHashMap,
     * so concurrent gets and puts do not corrupt it.
     */
    private ConcurrentHashMap<String, RecentConversation> mConversationMap = new ConcurrentHashMap<>();

    static {
        RecentConversationFactory.instance.registerCreator(MessageEntity.PERSON, new RecentConversationCreator_Person());
        // The file assistant creator is registered only when the config allows it; without it,
        // file-assistant conversations find no creator, so they are logged and get null.
        if (IMComConfig.isFileAideVisible()) {//文件助手置顶项是否可见
            RecentConversationFactory.instance.registerCreator(MessageEntity.FILE_ASSISTANT, new RecentConversationCreator_FileAssistant());
        }
        RecentConversationFactory.instance.registerCreator(MessageEntity.GROUP, new RecentConversationCreator_Group());
        RecentConversationFactory.instance.registerCreator(MessageEntity.FRIEND_AGENT, new RecentConversationCreator_FriendAgent());
        RecentConversationFactory.instance.registerCreator(MessageEntity.GROUP_AGENT, new RecentConversationCreator_GroupAgent());
        RecentConversationFactory.instance.registerCreator(MessageEntity.PUBLIC_NUMBER, new RecentConversationCreator_Psp());
        RecentConversationFactory.instance.registerCreator(MessageEntity.APP_AGENT, new RecentConversationCreator_App());
    }

    public void registerCreator(MessageEntity pEntity, IRecentConversationCreator pCreator) {
        // First registration wins: a second call for the same type is ignored rather than
        // replacing the creator.
        if (!this.mCreatorHashMap.containsKey(pEntity)) this.mCreatorHashMap.put(pEntity, pCreator);
    }

    public RecentConversation createRecentConversation(Conversation pConversation) {
        if(pConversation == null){
            Logger.e("chat","createRecentConversation null conversation");
            return null;
        }
        RecentConversation recentConversation = null;
        // A conversation with neither a last message nor a non-empty draft yields null, even if it
        // is already in the cache.
        if (pConversation.getLastMessage() == null && TextUtils.isEmpty(ConversationUtils.getDraft(pConversation))) {
            Logger.e("chat", "createRecentConversation null latest message:" + pConversation.toString());
        } else if (this.mConversationMap.containsKey(pConversation.getDraft())) {
            recentConversation = this.mConversationMap.get(pConversation.getDraft());
        } else {
            boolean isGroup = ConversationUtils.isGroupConversation(pConversation);
            // Any of three failures (no entity type, no creator, or a creator returning null)
            // returns null and caches nothing, so the next call tries again.
            MessageEntity pEntity = MessageEntity.getType(pConversation.getConversationId(), isGroup);
            if (pEntity == null) {
                Logger.e("chat", "createRecentConversation null MessageEntity:" + pConversation.toString());
            } else {
                IRecentConversationCreator creator = this.mCreatorHashMap.get(pEntity);
                if (creator == null) {
                    Logger.e("chat", "createRecentConversation null IRecentConversationCreator:" + pConversation.toString());
                } else {
                    //opt 如果不存在就添加到map，存在就不用重新添加
                    recentConversation = creator.createConversation();
                    if (recentConversation != null) {
                        recentConversation.initFromConversation(pConversation);
                        // Initialization runs once, before caching; a cache hit is returned as is,
                        // without calling initFromConversation again.
                        this.mConversationMap.put(pConversation.getDraft(), recentConversation);
                    }
                }
            }
        }
        return recentConversation;
    }

    /**
     * 清除内存会话列表数据
     */
    public void clear() {
        // After this, each conversation is rebuilt by its creator on its next create call.
        mConversationMap.clear();
    }
}
