/*
 * Classifies a message sender id into a conversation kind, and pairs each kind with a numeric
 * value and a resolver that finds its conversation. getType checks the group flag first, then the
 * id length, then a shared id-to-kind map seeded with four fixed assistant URIs. Ids of 15 or 16
 * characters that are not yet mapped are looked up in the agent cache and then among official
 * accounts. Each resolved kind is written back to the map, so later lookups for that id skip those
 * queries, and getAssistant reads the same map.
 */
package nd.sdp.android.im.sdk.im.enumConst;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.contact.psp.OfficialAccountUtil;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.core.agent.AgentUser;
import nd.sdp.android.im.core.agent.AgentUserCache;
import nd.sdp.android.im.core.agent.AgentUserDao;
import nd.sdp.android.im.core.im.conversation.callback.ConversationProvider;
import nd.sdp.android.im.core.im.conversation.handler.FriendConversationResolver;
import nd.sdp.android.im.core.im.conversation.handler.GroupConversationResolver;
import nd.sdp.android.im.core.im.conversation.handler.PspConversationResolver;
import nd.sdp.android.im.core.im.conversation.handler.UriConversationResolver;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk.im.conversation.Conversation;

public enum MessageEntity {
    PERSON(1, new FriendConversationResolver()),
    GROUP(2, new GroupConversationResolver()),
    PUBLIC_NUMBER(3, new PspConversationResolver()),

    APP_AGENT(4, new UriConversationResolver(null)),

    FRIEND_AGENT(5, new UriConversationResolver(MessageEntity.FRIEND_AGENT_URI)),

    GROUP_AGENT(6, new UriConversationResolver(MessageEntity.GROUP_AGENT_URI)),

    PSP_AGENT(7, new UriConversationResolver(MessageEntity.PSP_AGENT_URI)),

    FILE_ASSISTANT(8, new FriendConversationResolver()),
    ;
    private static final String PSP = "PSP";

    private int mValue;
    private ConversationProvider mConversationGetter;

    /**
     * Inclusive bounds that isAgentUser applies to the numeric form of an id.
     */
    public static final long MAX_AGENT_ID = 4222124650659840L;
    public static final long MIN_AGENT_ID = 281474976710656L;

    public static final String FRIEND_AGENT_URI = "281474976720002";
    public static final String GROUP_AGENT_URI = "281474976720001";
    public static final String PSP_AGENT_URI = "281474976720009";
    public static final String FILE_ASSISTANT_URI = "281474976720003";

    /**
     * Shared across threads. It starts with the four fixed URIs and grows as getType and checkPsp
     * cache agent ids as PUBLIC_NUMBER or APP_AGENT.
     */
    private static ConcurrentHashMap<String, MessageEntity> mEntityMap;
    static {
        mEntityMap = new ConcurrentHashMap<>();
        mEntityMap.put(FRIEND_AGENT_URI, FRIEND_AGENT);
        mEntityMap.put(GROUP_AGENT_URI, GROUP_AGENT);
        mEntityMap.put(PSP_AGENT_URI, PSP_AGENT);
        mEntityMap.put(FILE_ASSISTANT_URI, FILE_ASSISTANT);
    }

    MessageEntity(int value, ConversationProvider conversationGetter) {
        mValue = value;
        mConversationGetter = conversationGetter;
    }

    public static MessageEntity getType(String fromId, boolean isGroup) {
        MessageEntity result;
        if (isGroup) {
            result = GROUP;
        } else if (TextUtils.isEmpty(fromId)) {
            result = null;
        } else if (isPersonalUser(fromId)) {
            result = PERSON;
        } else {
            int len = fromId.length();
            //大于14小于17的是应用或订阅号
            result = mEntityMap.get(fromId);
            if (result != null) {
                return result;
            }

            // Unmapped ids of 13 or 14 characters, or of 17 and more, skip this block and return
            // null.
            if (len > 14 && len < 17) {
                AgentUser user = AgentUserCache.getAgentUser(fromId);
                if (user == null) {
                    // The id is unknown to the agent cache. checkPsp either records it as an
                    // official account or returns null without caching, so the next call for that
                    // id queries again.
                    result = checkPsp(fromId);
                } else if (PSP.equals(user.getAgent())) {
                    mEntityMap.put(fromId, PUBLIC_NUMBER);
                    result = PUBLIC_NUMBER;
                } else {
                    mEntityMap.put(fromId, APP_AGENT); //缓存结果，加快下次查询
                    result = APP_AGENT;
                }
            }
        }
        return result;
    }

    /**
     * On a hit it saves an AgentUser with agent PSP and the account name, so the agent cache path
     * can answer later, and it caches PUBLIC_NUMBER.
     */
    private static MessageEntity checkPsp(String fromId) {
        OfficialAccountDetail detail = OfficialAccountUtil.getAccountByUri(fromId);
        MessageEntity result = null;
        if (detail != null) {
            AgentUser user = new AgentUser();
            user.setAgent(PSP);
            user.setCacheName(detail.getPsp_name());
            user.setUri(fromId);
            AgentUserDao.saveAgentUser(user);
            mEntityMap.put(fromId, PUBLIC_NUMBER);
            result =  PUBLIC_NUMBER;
        }
        return result;
    }

    public int getValue() {
        return mValue;
    }

    public static boolean isPersonalUser(String sUri) {
        // Any id shorter than 13 characters counts as a person, for example a 10-character id;
        // null gives false.
        return sUri != null && sUri.length() < 13;
    }

    public static boolean isAgentUser(String sUri) {
        // An id that parses to zero is below MIN_AGENT_ID, so the check returns false.
        long lId = StringUtils2.parseLongOrZero(sUri);
        return lId >= MIN_AGENT_ID && lId <= MAX_AGENT_ID;
    }

    public Conversation getConversation(String sAgentId) {
        // Returns null when the constant has no provider; otherwise the resolver chosen at
        // construction does the lookup. PERSON and FILE_ASSISTANT both use a
        // FriendConversationResolver.
        if (mConversationGetter == null) {
            return null;
        }
        return mConversationGetter.findConversation(sAgentId);
    }

    public static MessageEntity getAssistant(String agentUri) {
        if (agentUri == null) {
            return null;
        }
        MessageEntity result = mEntityMap.get(agentUri);
        // Only the three agent assistants qualify. FILE_ASSISTANT and ids cached as PUBLIC_NUMBER
        // or APP_AGENT are in the map but give null.
        if (result == GROUP_AGENT || result == PSP_AGENT || result == FRIEND_AGENT) {
            return result;
        }
        return null;
    }
}
