/*
 * Contract for processors that receive system messages and system notify actions with JSON data,
 * reporting a boolean result.
 */
package nd.sdp.android.im.core.im.imCore.businessProcessor;

import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;

import org.json.JSONObject;

public interface BusinessProcessor {

	void onSystemMessage(SystemMessageImpl pMessage);

	boolean handleSystemNotify(SystemNotify action, JSONObject data);
}
