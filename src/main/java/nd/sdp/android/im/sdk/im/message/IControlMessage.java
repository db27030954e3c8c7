/*
 * A control message whose behaviour is given by its ControlType.
 */
package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.sdk.im.enumConst.ControlType;

/**
 * 控制消息
 */
public interface IControlMessage extends ISDPMessage {

    ControlType getControlType();
}
