/*
 * Maps each conversation-extension interface to the class that implements it, and creates fresh
 * instances on demand. The constructor registers six pairs, then instantiates each implementation
 * once to read its getName2() key. From those keys it builds a second map, from the string key
 * back to the implementation class. createConversationExt works from the interface,
 * createConversationExtByKey works from the string key, and addMap extends both maps at runtime.
 * Both maps are ConcurrentHashMaps, so lookups and additions may come from different threads.
 */
package nd.sdp.android.im.core.im.conversation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.sdk.im.conversation.AtMeConversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationItem;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.conversation.ConversationMarker;
import nd.sdp.android.im.sdk.im.conversation.ConversationNotifiable;
import nd.sdp.android.im.sdk.im.conversation.ConversationSequence;
import nd.sdp.android.im.sdk.im.conversation.ConversationTimestamps;

/**
 * 会话扩展信息工厂类
 */
public enum ConversationExtFactory {
    INSTANCE;

    /**
     * The key is the interface callers ask for and the value is the concrete class created by
     * reflection, so each implementation needs an accessible no-argument constructor.
     */
    private ConcurrentHashMap<Class<? extends ConversationItem>, Class<? extends BaseConversation>> mInterfaceMap = new ConcurrentHashMap<>();
    /**
     * The keys come from getName2() of a throwaway instance, so if two implementations report the
     * same name, only the later one stays under that key.
     */
    private ConcurrentHashMap<String, Class<? extends ConversationItem>> mString2InterfaceMap;

    ConversationExtFactory() {
        mInterfaceMap.put(AtMeConversation.class, ConversationExt_At.class);
        mInterfaceMap.put(ConversationSequence.class, ConversationExt_Up.class);
        mInterfaceMap.put(ConversationLastMessage.class, ConversationExt_Draft.class);
        mInterfaceMap.put(ConversationNotifiable.class, ConversationExt_NoDisturb.class);
        mInterfaceMap.put(ConversationMarker.class, ConversationExt_Listener.class);
        mInterfaceMap.put(ConversationTimestamps.class, ConversationExt_Receipt.class);
        mString2InterfaceMap = new ConcurrentHashMap<>();
        for (Map.Entry<Class<? extends ConversationItem>, Class<? extends BaseConversation>> entry :
                mInterfaceMap.entrySet()) {
            try {
                // A class that cannot be instantiated is logged and skipped here, so it stays in
                // mInterfaceMap but gets no string key.
                BaseConversation ext = entry.getValue().newInstance();
                mString2InterfaceMap.put(ext.getName2(), entry.getValue());

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建会话扩展信息
     *
     * @param clz clz
     * @return ConversationItem
     */
    public ConversationItem createConversationExt(Class<? extends ConversationItem> clz) {
        if (clz == null) {
            return null;
        }
        Class<?> result = mInterfaceMap.get(clz);
        if (result != null) {
            try {
                // Each call returns a new instance. A failure to instantiate is logged and ends in
                // null, the same result as a null or unregistered class.
                return (ConversationItem) result.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 创建会话扩展信息
     *
     * @param key key
     * @return Class
     */
    public Class<? extends ConversationItem> createConversationExtByKey(String key) {
        return (key == null) ? null : mString2InterfaceMap.get(key);

    }

    /**
     * 添加map
     *
     * @param key key
     * @param impl impl
     * @return isadd
     */
    public boolean addMap(Class<? extends ConversationItem> key, Class<? extends BaseConversation> impl) {
        // An interface that is already registered is never replaced; the call returns false and
        // leaves both maps as they were.
        if (key == null || impl == null || mInterfaceMap.containsKey(key)) {
            return false;

        }
        // The interface entry is stored before the test instantiation below. If that instantiation
        // fails, the mapping stays in mInterfaceMap, but no string key is added and the method
        // returns false.
        mInterfaceMap.put(key, impl);
        try {
            BaseConversation ext = impl.newInstance();
            mString2InterfaceMap.put(ext.getName2(), impl);

            return true;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

}
