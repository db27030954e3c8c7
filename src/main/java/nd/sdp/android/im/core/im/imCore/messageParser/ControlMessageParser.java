/*
 * Handles control messages such as typing and window-shake notices. Parsing only wraps the raw
 * content, while serializing builds a JSON object whose cmd comes from the control type.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;

import nd.sdp.android.im.core.im.messageImpl.ControlMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlMessageParser implements MessageParser {
    @Override
    public String serialize(SDPMessageImpl pMessage) {
        return serialize((ControlMessageImpl) pMessage);
    }

    @Override
    public SDPMessageImpl parse(String pContent) {
        return parseControlMessage(pContent);
    }

    public ControlMessageImpl parseControlMessage(String pContent) {
        if (TextUtils.isEmpty(pContent)) {
            return null;
        }

        // No fields are read from the content; only the raw text is kept.
        ControlMessageImpl message = new ControlMessageImpl();
        message.setRawMessage(pContent);

        return message;

    }

    /**
     * 序列化
     *
     * @param pMessage
     * @return
     */
    public String serialize(ControlMessageImpl pMessage) {
        if (pMessage == null) {
            return "";
        }
        ControlType type = pMessage.getControlType();
        JSONObject obj = new JSONObject();
        try {
            // TYPING gives {"cmd":"TYPING"} and SHAKING gives {"cmd":"SHAKE_WINDOW"}; any other
            // type, including null, serializes as an empty object {}.
            if (type == ControlType.TYPING) {
                obj.put("cmd", "TYPING");
            } else if (type == ControlType.SHAKING) {
                obj.put("cmd", "SHAKE_WINDOW");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }
}
