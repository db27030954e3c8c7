/*
 * Parses the Language-Resource header into an ordered list of resource ids and a map of template
 * parameters. Every setValue call first stores the raw value through the base class, then rebuilds
 * both collections from scratch. The getters hand out the live collections, so a later setValue
 * changes what earlier callers hold.
 */
package nd.sdp.android.im.sdk.im.message.messageHeader;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.core.im.messageImpl.messageHeader.BaseMessageHeader;

/**
 * 消息头：多语言资源, a JSON object such as {"ids":["12","5"],"params":{"user":"Tom"}}. ids are
 * the language resource ids whose translations fill the #id# placeholders; params fill the
 * $name$ placeholders of the template.
 */
public class MessageHeader_LanguageResource extends BaseMessageHeader {

    private static final String KEY = "Language-Resource";

    /**
     * Keeps the order of the JSON array. In the example, index 0 is "12" and index 1 is "5".
     */
    private final List<String> mResIds = new ArrayList<>();

    /**
     * A HashMap, so iteration order is not the order the params had in the JSON.
     */
    private final Map<String, String> mResourceMap = new HashMap<>();

    /**
     * Sets the inherited key to the header name this class stands for. Code that asks for a header
     * by class relies on this being set on construction.
     */
    public MessageHeader_LanguageResource() {
        mKey = KEY;
    }

    /**
     * A value that is not such a JSON object leaves no ids and no params.
     */
    @Override
    public void setValue(String value) {
        // Called first so the raw string is kept even when the parse below fails.
        super.setValue(value);
        // Cleared before parsing, so a second setValue replaces the ids and params instead of
        // appending to them.
        mResIds.clear();
        mResourceMap.clear();
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Both parts are optional. A value of {"ids":["3"]} gives one id and an empty map, and {}
        // gives neither.
        try {
            JSONObject json = new JSONObject(value);
            JSONArray ids = json.optJSONArray("ids");
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    mResIds.add(ids.getString(i));
                }
            }
            JSONObject params = json.optJSONObject("params");
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    mResourceMap.put(key, params.getString(key));
                }
            }
        } catch (JSONException e) {
            // A failure partway through, such as an ids array read before bad params, would leave
            // half a result. Clearing both collections again keeps them all-or-nothing.
            e.printStackTrace();
            mResIds.clear();
            mResourceMap.clear();
        }
    }

    /**
     * 需要翻译的资源ID
     */
    public List<String> getResIds() {
        // This is the internal list itself, not a copy, and the next setValue empties and refills
        // it.
        return mResIds;
    }

    /**
     * 模板参数：key为$key$占位符的名字
     */
    public Map<String, String> getResourceMap() {
        return mResourceMap;
    }
}
