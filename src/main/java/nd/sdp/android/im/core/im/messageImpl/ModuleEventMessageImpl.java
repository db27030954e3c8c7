/*
 * Reads the event name and parameters from the JSON body on every call; nothing is cached, so a
 * changed rawMessage shows at once. DispatchMessageImpl.toParams builds the parameter map. The
 * constructor flags the message as not saved, not fed back and not shown.
 */
package nd.sdp.android.im.core.im.messageImpl;

import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.json.JSONObject;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;

/**
 * 模块事件消息: a JSON body {"event": name, "param": {key: value...}} that the app receives as
 * that event with those parameters.
 */
public class ModuleEventMessageImpl extends SDPMessageImpl {

    public ModuleEventMessageImpl() {
        contentType = ContentType.MODULE_EVENT.getStringValue();
        isSaveDb = false;
        isNeedFeedback = false;
        isNeedShowInConversation = false;
    }

    public String getEventName() {
        JSONObject json = body();
        // The null fallback gives null when "event" is missing; a non-string value comes back as
        // its text.
        return json == null ? null : json.optString("event", null);
    }

    public MapScriptable<String, String> getParam() {
        JSONObject json = body();
        JSONObject param = json == null ? null : json.optJSONObject("param");
        // A body without a "param" object gives an empty map, because toParams treats null as
        // empty.
        return DispatchMessageImpl.toParams(param == null ? null : param.toString());
    }

    private JSONObject body() {
        try {
            return new JSONObject(rawMessage);
        } catch (Exception e) {
            // Any failure, including a null rawMessage, counts as no body.
            return null;
        }
    }
}
