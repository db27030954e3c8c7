/*
 * Maps each MessageEntity to a receiver. Built-in entities go to four fixed receiver instances,
 * and any other entity is looked up in a registration map.
 */
package nd.sdp.android.im.core.im.imCore.messageReceiver;

import java.util.HashMap;

import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 消息接收器工厂类
 * 每种类型的MessageEntity对应一种消息接收器
 */
public enum MessageReceiverFactory {
    INSTANCE;
    /**
     * Consulted only in the default branch, so registering a built-in entity such as PERSON never
     * changes what getMessageReceiver returns.
     */
    private HashMap<MessageEntity, MessageReceiver> mReceiverHashMap = new HashMap<>();
    private MessageReceiver mPersonMessageReceiver = new PersonMessageReceiver();
    private MessageReceiver mGroupMessageReceiver = new GroupMessageReceiver();
    private MessageReceiver mPspMessageReceiver = new PspMessageReceiver();
    private MessageReceiver mSystemMessageReceiver = new SystemMessageReceiver();

    public void addMessageReceiver(MessageEntity entity, MessageReceiver receiver){
        if(entity != null && receiver != null) {
            // The first registration for an entity wins, and later ones are silently ignored.
            if(!mReceiverHashMap.containsKey(entity)) {
                mReceiverHashMap.put(entity, receiver);
            }
        }
    }

    public MessageReceiver getMessageReceiver(MessageEntity entity){
        MessageReceiver receiver = null;
        if(entity != null) {
            // A null entity or an unregistered non-built-in entity yields null. For example,
            // FILE_ASSISTANT and APP_AGENT both map to the person receiver.
            switch(entity){
                case FILE_ASSISTANT:
                case PERSON:
                    receiver = mPersonMessageReceiver;
                    break;
                case GROUP:
                    receiver = mGroupMessageReceiver;
                    break;
                case PUBLIC_NUMBER:
                    receiver = mPspMessageReceiver;
                    break;
                case GROUP_AGENT:
                case FRIEND_AGENT:
                case PSP_AGENT:
                    receiver = mSystemMessageReceiver;
                    break;
                case APP_AGENT:
                    receiver = mPersonMessageReceiver;
                    break;
                default:
                    receiver = mReceiverHashMap.get(entity);
                    break;
            }
        }
        return receiver;
    }

}
