/*
 * Control messages for typing, window shaking, message recall and burn-after-read. The
 * constructor's defaults keep a control message out of the database, without feedback, out of the
 * conversation list, and on QoS flag 1. A type then arrives through newInstance or by parsing the
 * cmd field in setRawMessage, and the flags are adjusted for that type. The sender type gains a
 * suffix only for SHAKING.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.message.IControlMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlMessageImpl extends SDPMessageImpl implements IControlMessage{
	private static final String TYPING = "TYPING";
	private static final String SHAKE_WINDOW = "SHAKE_WINDOW";
	private static final String RECALL_MESSAGE = "RECALL_MESSAGE";
	private static final String BURN = "BURN_AFTER_READ";
    
    @Transient
    private ControlType mType;
    
    public ControlMessageImpl(){
    	isSaveDb = false;
    	isNeedFeedback = false;
		isNeedShowInConversation = false;
		mQosFlag = 1;
    	contentType = ContentType.CONTROL.getStringValue();	
    }
    
    @Override
	public ControlType getControlType(){
    	return mType;
    }
    
    /**
     * A null type gives a message with no control type and only the constructor defaults. SHAKING
     * is saved to the database, needs feedback and uses QoS flag 0. TYPING turns off caching when
     * the conversation id is empty.
     */
    public static IControlMessage newInstance(ControlType type){
    	ControlMessageImpl resultImpl = new ControlMessageImpl();
    	if (type != null){
			resultImpl.mType = type;
			resultImpl.isNeedShowInConversation = type.isNeedShowInConversationList();
			if (type == ControlType.SHAKING) {
				resultImpl.isSaveDb = true;
				resultImpl.isNeedFeedback = true;
				resultImpl.mQosFlag = 0;
			}else if (type == ControlType.TYPING){
				resultImpl.isNeedCacheOnEmptyConversationId = false;
			}
		}
    	return resultImpl;
    }

    @Override
    public void setRawMessage(String rawMessage) {
    	super.setRawMessage(rawMessage);
		if (rawMessage != null){
			try {
				JSONObject jObject = new JSONObject(rawMessage);
				// optString yields an empty string when cmd is absent, which matches no name, so
				// mType keeps any earlier value. Matching ignores case, so "typing" still gives
				// TYPING.
				String string = jObject.optString("cmd");
				if (string.equalsIgnoreCase(TYPING)){
					mType = ControlType.TYPING;
				}
				else if (string.equalsIgnoreCase(SHAKE_WINDOW)){
					mType = ControlType.SHAKING;
				}
				else if (string.equalsIgnoreCase(RECALL_MESSAGE)){
					mType = ControlType.RECALL_MESSAGE;
				}
				else if (string.equalsIgnoreCase(BURN)){
					mType = ControlType.BURN;
				}

				if (mType != null){
					this.isNeedShowInConversation = mType.isNeedShowInConversationList();
					// Unlike newInstance, parsing sets only isSaveDb for SHAKING and leaves
					// feedback and the QoS flag unchanged.
					if(mType == ControlType.SHAKING){
						this.isSaveDb = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	
	@Override
	public boolean equals(Object o) 
	{
		return (o == null) ? false :((o instanceof ControlMessageImpl) ? super.equals(o) :  false);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
	@Override
	public String getSenderType() {
		// For example, a shaking message returns its content type, an underscore and the enum's
		// toString.
		if(this.mType == ControlType.SHAKING){
			return this.contentType + "_" + this.mType.toString();
		}
		return super.getSenderType();
	}

}
