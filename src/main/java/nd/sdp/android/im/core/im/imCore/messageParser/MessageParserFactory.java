/*
 * Keeps a single registry of message parsers keyed by content type string, filled when the enum
 * class initialises. registerMessageParser accepts a type only if it is non-null and not yet in
 * mUsingTypes, then stores the parser in mMessageParsers, where getParser looks it up. Some types,
 * such as the burn-after-reading variants, get their own instance of the same parser class.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;

public enum MessageParserFactory {
    instance;

    /**
     * Records each registered type so that a second registration of the same type is refused; the
     * parsers themselves live in the map.
     */
    private ArrayList<String> mUsingTypes = new ArrayList<String>();
    /**
     * Package-visible map from content type to parser. ConcurrentHashMap rejects null keys, which
     * is why getParser checks for null first.
     */
    ConcurrentHashMap<String, MessageParser> mMessageParsers = new ConcurrentHashMap<>();

    static {
        instance.registerMessageParser(ContentType.TEXT.getStringValue(), new TextMessageParser());
        instance.registerMessageParser("text-burn/plain", new TextMessageParser());
        instance.registerMessageParser(ContentType.AUDIO.getStringValue(), new AudioMessageParser());
        instance.registerMessageParser("audio-burn/xml", new AudioMessageParser());
        instance.registerMessageParser(ContentType.PICTURE.getStringValue(), new PictureMessageParser());
        instance.registerMessageParser("img-burnAfterRead/xml", new PictureMessageParser());
        instance.registerMessageParser(ContentType.FILE.getStringValue(), new FileMessageParser());
        instance.registerMessageParser(ContentType.SYSTEM.getStringValue(), new SystemMessageParser());
        instance.registerMessageParser(ContentType.CONTROL.getStringValue(), new ControlMessageParser());
        instance.registerMessageParser(ContentType.ARTICLE.getStringValue(), new ArticleMessageParser());
        instance.registerMessageParser(ContentType.MODULE_EVENT.getStringValue(), new ModuleEventMessageParser());
        instance.registerMessageParser(ContentType.BOX.getStringValue(), new BoxMessageParser());
        instance.registerMessageParser("folder/xml", new FolderMessageParser());
        instance.registerMessageParser(ContentType.SYNC.getStringValue(), new SyncMessageParser());
        instance.registerMessageParser(ContentType.STREAM.getStringValue(), new StreamMessageParser());

        instance.registerMessageParser(ContentType.RICH.getStringValue(), new RichMessageParser());

        instance.registerMessageParser(ContentType.TEL.getStringValue(), new TelMessageParser());

        instance.registerMessageParser(ContentType.LINK.getStringValue(), new LinkMessageParser());

        instance.registerMessageParser(ContentType.VIDEO.getStringValue(), new VideoMessageParser());
        instance.registerMessageParser("video-burnAfterRead/xml", new VideoMessageParser());

        instance.registerMessageParser(ContentType.PSP_EVENT.getStringValue(), new PspEventMessageParser());
        instance.registerMessageParser(ContentType.DISPATCH_EVENT.getStringValue(), new DispatchMessageParser());
        instance.registerMessageParser(ContentType.UNKNOWN.getStringValue(), new UnknownMessageParser());
        instance.registerMessageParser(ContentType.SMILEY.getStringValue(), new SmileyMessageParser());
        instance.registerMessageParser(ContentType.ASSOCIATE.getStringValue(), new AssociateMessageParser());
    }

    /**
     * 注册消息解析类
     *
     * @param pContent_type
     * @return 是否注册成功
     */
    public boolean registerMessageParser(String pContent_type, MessageParser pMessageParser) {
        // The first registration of a type wins: a repeat returns false and leaves the earlier
        // parser in place. A null parser is refused without recording the type.
        if (isValidType(pContent_type) && pMessageParser != null) {
            mUsingTypes.add(pContent_type);
            mMessageParsers.put(pContent_type, pMessageParser);
            return true;
        }
        return false;
    }

    /***
     * 类型是否合法
     *
     * @param pContent_Type
     * @return 合法 返回true 否则返回false
     */
    private boolean isValidType(String pContent_Type) {
        // contains scans the list, so each check is linear in the number of registered types.
        return pContent_Type != null && !mUsingTypes.contains(pContent_Type);
    }

    /**
     * 获取消息解析类
     *
     * @param pContent_Type
     * @return 解析类
     */
    public MessageParser getParser(String pContent_Type) {
        // Returns null for a null type and for any type never registered.
        return pContent_Type == null ? null : mMessageParsers.get(pContent_Type);
    }
}
