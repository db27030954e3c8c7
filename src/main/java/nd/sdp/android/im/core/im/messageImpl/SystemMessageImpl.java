/*
 * System message whose kind is derived on demand. getSystemNotify parses rawMessage as JSON on
 * every call and maps its cmd string through SystemNotify.getType, without caching the result.
 */
package nd.sdp.android.im.core.im.messageImpl;

import org.json.JSONException;
import org.json.JSONObject;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;

/**
 * 系统消息: a JSON body whose "cmd" tells the kind of notification.
 */
public class SystemMessageImpl extends SDPMessageImpl {

    public SystemMessageImpl() {
        contentType = ContentType.SYSTEM.getStringValue();
    }

    /** The kind of the body's "cmd", null when the body is not JSON or the cmd is unknown. */
    public SystemNotify getSystemNotify() {
        if (rawMessage == null) {
            return null;
        }
        try {
            // A missing cmd is passed on as optString's fallback rather than failing, so only a
            // body that is not valid JSON reaches the catch.
            return SystemNotify.getType(new JSONObject(rawMessage).optString("cmd"));
        } catch (JSONException e) {
            return null;
        }
    }
}
