/*
 * Carries an app event in the message headers rather than in a typed body. newInstance builds an
 * outgoing message whose header text begins with the Event-Dispatch line. The three-argument
 * constructor takes an event name, a JSON object of headers and a body. getParam turns that JSON
 * into a string map and adds the body under "content"; toParams is also used by
 * ModuleEventMessageImpl. The constructor flags every such message as not saved, not fed back and
 * not shown in a conversation.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.text.TextUtils;

import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;

/**
 * 第三方分发消息: a message with an "Event-Dispatch" header, handed to the app as that event.
 * The event's parameters are the message's headers plus its body under "content".
 */
public class DispatchMessageImpl extends SDPMessageImpl {

    /**
     * The header key before the colon; newInstance writes it as "Event-Dispatch: name".
     */
    static final String HEADER_EVENT = "Event-Dispatch";

    @Transient
    private String mEventName;

    /** The headers as a JSON object of strings. */
    @Transient
    private String mHeadersJson;

    public DispatchMessageImpl() {
        contentType = ContentType.DISPATCH_EVENT.getStringValue();
        isSaveDb = false;
        isNeedFeedback = false;
        isNeedShowInConversation = false;
    }

    /**
     * mHeadersJson is read only by getParam; this constructor leaves mHeader null, so no header
     * text goes out unless setHeader is called.
     */
    public DispatchMessageImpl(String eventName, String headersJson, String body) {
        this();
        mEventName = eventName;
        mHeadersJson = headersJson;
        rawMessage = body;
    }

    /**
     * A message to send: the event goes out in the Event-Dispatch header, followed by the given
     * header lines ("Key: value", CRLF-separated).
     */
    public static DispatchMessageImpl newInstance(String eventName, String content, String header) {
        // The null headers JSON means getParam on an outgoing message holds only "content".
        DispatchMessageImpl message = new DispatchMessageImpl(eventName, null, content);
        // Example: eventName "e1" with header "A: b" gives "Event-Dispatch: e1\r\nA: b". An empty
        // or null header gives just "Event-Dispatch: e1".
        message.setHeader(HEADER_EVENT + ": " + eventName
                + (TextUtils.isEmpty(header) ? "" : "\r\n" + header));
        return message;
    }

    public String getEventName() {
        return mEventName;
    }

    public MapScriptable<String, String> getParam() {
        MapScriptable<String, String> params = toParams(mHeadersJson);
        // Put after the JSON values, so the body replaces any header that is itself named
        // "content".
        params.put("content", getRawMessage());
        return params;
    }

    /** The string values of a JSON object (none when it is empty or not JSON). */
    static MapScriptable<String, String> toParams(String json) {
        MapScriptable<String, String> params = new MapScriptable<String, String>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString gives non-string values, such as numbers or nested objects, as
                    // their text form.
                    params.put(key, object.optString(key));
                }
            } catch (JSONException e) {
                // Malformed JSON gives an empty map rather than an error; the constructor fails
                // before any put, so no partial map is returned.
                e.printStackTrace();
            }
        }
        return params;
    }
}
