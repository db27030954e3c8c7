/*
 * Box-type messages. The constructor stamps the BOX content type, and newInstance hands raw text
 * to the parser registered under that same type string. A box message carries a replace id, a
 * display style for the chat bubble, and a transient flag for whether the time should be replaced,
 * which starts as true. Equality and hashing are left entirely to SDPMessageImpl.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.core.im.imCore.messageParser.MessageParserFactory;
import nd.sdp.android.im.core.im.imCore.messageParser.MessageParser;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.IBoxMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 盒子消息
 */
public class BoxMessageImpl extends SDPMessageImpl implements IBoxMessage{
	/**
	 * 是否需要替换时间
	 */
	@Transient
	private boolean mIsNeedReplaceTime = true;

	/**
	 * 气泡中的显示方式
	 */
	private IBoxMessage.BoxDisplay  mDisplayInBubble;

    public BoxMessageImpl(){
    	contentType = nd.sdp.android.im.sdk.im.enumConst.ContentType.BOX.getStringValue();
	}

	/**
	 * 解析原始消息生成盒子消息
	 * 
	 * @param rawMessage 原始消息
	 */
	public static ISDPMessage newInstance(String rawMessage) {
		// The parser is looked up by the same BOX string the constructor stores. The result is
		// whatever message that parser builds, typed only as ISDPMessage.
		MessageParser parser = MessageParserFactory.instance.getParser(nd.sdp.android.im.sdk.im.enumConst.ContentType.BOX.getStringValue());
		return parser.parse(rawMessage);
	}
	
	public void setReplaceId(String replaceId) {
		this.replaceId = replaceId;
	}	
				
	public void setDisplayStyle(BoxDisplay displayStyle){
	    mDisplayInBubble = displayStyle;			
	}
	
	@Override
	public BoxDisplay getDisplayStyle(){
	    return mDisplayInBubble;
	}

	public boolean isIsNeedReplaceTime() {
		return mIsNeedReplaceTime;
	}

	public void setIsNeedReplaceTime(boolean isNeedReplaceTime) {
		this.mIsNeedReplaceTime = isNeedReplaceTime;
	}
	
	@Override
	public boolean equals(Object o) 
	{
		return super.equals(o);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
	
}
