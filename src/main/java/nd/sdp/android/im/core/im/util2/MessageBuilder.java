/*
 * Turns a raw IM payload into a message object. buildMessage splits an optional header block from
 * the body and reads the content type, encoding, receivers and dispatch event from the headers. It
 * then either wraps the body as a dispatch message or hands it to a parser chosen by content type.
 * It returns null for messages not addressed to the current user, messages of type remote/xml and
 * messages with no usable parser. Every message it builds gets its transport fields set through
 * fillMessage, and the class keeps no state between calls.
 */
package nd.sdp.android.im.core.im.util2;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.im.imCore.messageParser.MessageParserFactory;
import nd.sdp.android.im.core.im.imCore.messageParser.MessageParser;
import nd.sdp.android.im.core.im.messageImpl.DispatchMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.ContentEncoding;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

import org.json.JSONObject;

/**
 * 实现Message实体类的构建工作
 *
 */
public final class MessageBuilder {

    /**
     * 把从IM收到的消息串构建成消息对象
     * @param xmlStr 消息内容
     * @param senderId 发送者
     * @param msgid 消息ID
     * @param servertimestamp 时间戳
     * @param conv_type 会话类型
     * @param convId 会话ID
     * @return message对象，或null
     */
    public static SDPMessageImpl buildMessage(final String xmlStr, final String senderId,
                                          final long msgid,
                                          final long servertimestamp,
                                          final long inbox_msgId,
                                          final String convId,
                                          final boolean isRead,
                                          final int conv_type){
        // Null is the result for every rejected input; an empty payload or an empty conversation
        // id is rejected at once.
        SDPMessageImpl message = null;
        if(TextUtils.isEmpty(xmlStr)||TextUtils.isEmpty(convId)){
            return message;
        }
        // Defaults for payloads without a header block: plain text with identity encoding.
        String content_type = ContentType.TEXT.getStringValue();
        String content_encoding = ContentEncoding.IDENTITY.getValue();
        String content = null;
        String content_atuser = null;
        String content_receiver = null;

        Map<String, String> headers = null;
        String header = null;

        String eventName = null;          //事件名称

        // 剥离from header 部分
        int headEnd = xmlStr.indexOf("\r\n\r\n");
        // A blank line (CRLF CRLF) separates the headers from the body; without one, the whole
        // payload is the body and header stays null.
        if(headEnd < 0){
            // If not message head is found
            // generate a default TextMessage
            content = xmlStr;
        }else {
            // For example, a payload "Content-Type: X", CRLF CRLF, "hi" gives header
            // "Content-Type: X" and content "hi", because the four separator characters are
            // skipped.
            header = xmlStr.substring(0, headEnd);
            // 除开头部分以外的其余部分
            content = xmlStr.substring(headEnd + "\r\n\r\n".length(), xmlStr.length());
            headers = MessageRouter.parseHeaders(header);

            // 首先获取消息类型
            content_type = headers.get("Content-Type");
            if(TextUtils.isEmpty(content_type)){
                content_type = ContentType.TEXT.getStringValue(); // 如果contenttype为null时
            }

            content_encoding = headers.get("Content-Encoding");
            if(TextUtils.isEmpty(content_encoding)){
                content_encoding = ContentEncoding.IDENTITY.getValue(); // 不压缩
            }
            content_receiver = headers.get("Content-Receivers");
            content_atuser = headers.get("Content-At");
            eventName = headers.get("Event-Dispatch");
        }
        // A remote/xml type, compared ignoring case, skips all handling, and null is returned.
        if(isSupportedContentType(content_type)){
            String sReceivers = content_receiver;
            //首先排除不是给自己的消息
            if (!TextUtils.isEmpty(sReceivers)){
                // Both sides are wrapped in commas so only whole ids match: receivers "1,12"
                // become ",1,12,", which contains ",12," but not ",2,", so user 2 is rejected.
                sReceivers = ","+sReceivers+",";
                String sRecChecker = ","+SdkContext.getUidString()+",";
                //recheck
                if(!sReceivers.contains(sRecChecker)){
                    Logger.d("chatLog", "received a message but current user is not in the receivers"+xmlStr);
                    return null;
                }
            }

            // A dispatch event name takes priority over the content type, and the whole header map
            // is passed along as a JSON string.
            if(!TextUtils.isEmpty(eventName)){
                //如果是通知消息，走分发管理逻辑
                message = new DispatchMessageImpl(eventName, headerMapToJson(headers), content);
            }else {
                //走解析器分发逻辑
                // 解析消息
                MessageParser decoder = MessageParserFactory.instance.getParser(content_type);
                if(decoder != null){
                    message = decoder.parse(content);
                }else{
                    // When no parser exists for this type, a Support-Platform header that does not
                    // mention android (ignoring case) drops the message; a missing header lets the
                    // message reach the fallback parser.
                    String supportPlat = headers.get("Support-Platform");
                    if(!TextUtils.isEmpty(supportPlat)){
                        if(!supportPlat.toLowerCase().contains("android")){
                            // 此消息非安卓平台消息
                            Logger.d("chatLog", "received a unknown message:"+xmlStr);
                            return null;
                        }
                    }
                    // Fallback parser registered for unknown content; if none is registered, the
                    // message is dropped.
                    decoder = MessageParserFactory.instance.getParser(ContentType.UNKNOWN.getStringValue());
                    if (decoder != null) {
                        message = decoder.parse(content);
                    }else{
                        Logger.d("chatLog", "received a unknown message:"+xmlStr);
                        return null;
                    }
                }
            }

            // 最后，给消息对象赋值
            if(message != null){
                // Parsers receive only the body, so the type, raw header and encoding are attached
                // here; header is null for payloads without a header block.
                message.setContentType(content_type);
                message.setHeader(header);
                message.setMessageEncoding(content_encoding);

                // conv_type is converted to an EntityGroupType here, and msgid becomes the message
                // id inside fillMessage.
                fillMessage(message, content, senderId,
                            msgid,
                            servertimestamp, // 时间戳
                            EntityGroupType.getType(conv_type), // 会话类型
                            convId,
                            inbox_msgId,
                            isRead // 是否已读
                        );
            }
        }

        return message;
    }

    /**
     * 把头部Map转换成JSON字符串
     */
    private static String headerMapToJson(Map<String, String> headers){
        // Copies every header entry into a JSON object; if building it throws, the stack trace is
        // printed and null is returned.
        String json = null;
        try {
            JSONObject jsonObj = new JSONObject("{}");
            for(Map.Entry<String, String> entry : headers.entrySet()){
                jsonObj.put(entry.getKey(), entry.getValue());
            }
            json =  jsonObj.toString();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * 填充消息实体相关信息
     */
    private static void fillMessage(final SDPMessageImpl message, String data, String senderId,
                                      long msgVersion,
                                      long timestamp,
                                      EntityGroupType type,
                                      String convId,
                                      long inbox_msgId,
                                      boolean isRead // 是否已读
                                      ){
        if(message != null){
            // data is the body left after the header block, not the full payload, and msgVersion
            // carries the caller's msgid.
            message.setRawMessage(data);
            message.setEntityGroupType(type);
            message.setConversationId(convId);
            message.setSender(senderId);
            message.setTime(timestamp);
            message.setInBoxMsgId(inbox_msgId);
            message.setRead(isRead);
            message.setMsgId(msgVersion);
        }
    }

    /**
     * 判断 canRead
     */
    private static boolean isSupportedContentType(String contentType){
        // Null counts as unsupported; any other type except remote/xml (ignoring case) is
        // supported.
        boolean supported = false;

        if(contentType == null){
            return supported;
        }

        supported = !contentType.equalsIgnoreCase("remote/xml");

        return supported;
    }
}
