/*
 * Handles system notifications by type after parsing the message's raw text as JSON. A no-disturb
 * change queries the setting for one conversation, stores or deletes it locally, and refreshes the
 * UI. Group dismissal, leaving the group and being kicked remove the conversation named in "info".
 * A PSP subscribe or collect creates a P2P conversation from "psp". A PSP unsubscribe removes the
 * message's own conversation. Removal takes the conversation out of the conversation manager and
 * then deletes it from the database.
 */
package nd.sdp.android.im.core.im.systemmsg;

import android.text.TextUtils;

import java.util.ArrayList;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessor;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.core.policy.noDisturb.NoDisturbCom;
import nd.sdp.android.im.core.policy.noDisturb.NoDisturbSimple;
import nd.sdp.android.im.core.policy.noDisturb.NoDisturbSimpleList;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息处理器
 * 
 *
 */
public class SystemMessageProcessor implements BusinessProcessor {

	@Override
	public void onSystemMessage(SystemMessageImpl pMessage) {
		// A null message or notify type ends handling with no effect.
		if (pMessage == null) return;

		SystemNotify pNotify = pMessage.getSystemNotify();
		if (pNotify == null) return;

		JSONObject pObject;
		try
		{
			// If parsing fails, every case is skipped, including PSP unsubscribe, which does not
			// read the JSON.
			pObject = new JSONObject(pMessage.getRawMessage());
		}
		catch (JSONException pE)
		{
			pE.printStackTrace();
			return;
		}

		switch (pNotify)
		{
			case POL_ND_CHANGE:
				handleNoDisturbChange(pObject);
				break;
			case GROUP_DISMISSED:
			case GROUP_SELF_EXIT:
			case GROUP_KICKED:
				handleGroupRemoval(pObject);
				break;
			case PSP_SUBSCRIBE_VALUE:
			case PSP_COLLECT_VALUE:
				handlePspSubscribe(pObject);
				break;
			case PSP_UNSUBSCRIBE_VALUE:
				// Unlike the other cases, the conversation id comes from the message itself, not
				// from the JSON.
				handlePspUnsubscribe((SDPMessageImpl) pMessage);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean handleSystemNotify(SystemNotify pNotify, JSONObject pObject) {
		// Returns false for a null notify type, otherwise the type's own getValue().
		return pNotify == null ? false : pNotify.getValue();
	}

	private static void handleNoDisturbChange(JSONObject pObject) {
		// optString gives an empty string when "convid" is missing, and the isEmpty check catches
		// that.
		String conversationId = pObject.optString("convid");
		if (TextUtils.isEmpty(conversationId)) return;

		ArrayList<String> pList = new ArrayList<String>();
		pList.add(conversationId);

		NoDisturbSimpleList pNoDisturbList = NoDisturbCom.queryNoDisturb(pList);
		if (pNoDisturbList == null) return;
		if (pNoDisturbList.entities == null) return;
		if (pNoDisturbList.entities.isEmpty()) return;

		// Only one id is queried, so only the first returned entity is used.
		NoDisturbSimple pNoDisturbSimple = pNoDisturbList.entities.get(0);

		// The list's updateTime goes to saveOrDelete along with the entity.
		NoDisturbManager.INSTANCE.saveOrDelete(pNoDisturbSimple, pNoDisturbList.updateTime, null);
		// UI刷新
		MessageDispatcher.instance.dispatchRefreshUIMessage();
	}

	/**
	 * 处理psp订阅消息
	 * 
	 * @param pObject
	 */
	private static void handlePspSubscribe(JSONObject pObject) {
		JSONObject pspObject = pObject.optJSONObject("psp");
		if (pspObject != null)
		{
			// A missing "conv_id" or "uri" becomes an empty string and is passed to
			// createNewConversation unchecked.
			String conversationId = pspObject.optString("conv_id");
			String pspUri = pspObject.optString("uri");

			// 产生会话
			IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(conversationId, pspUri, EntityGroupType.P2P);
		}
	}

	private static void handlePspUnsubscribe(SDPMessageImpl pMessage) {
		String conversationId = pMessage.getConversationId();
		// 删除会话
		removeConversationById(conversationId);
	}

	/**
	 * 处理群聊相关会话删除和消息的删除
	 * 
	 * @param pObject
	 */
	private static void handleGroupRemoval(JSONObject pObject) {

		JSONObject infoObject = pObject.optJSONObject("info");
		if (infoObject != null)
		{
			// A missing "convid" becomes an empty string, which still passes the null check in
			// removeConversationById.
			String conversationId = infoObject.optString("convid");
			// 删除会话
			removeConversationById(conversationId);

		}
	}

	/**
	 * 删除会话和消息
	 * 
	 * @param conversationId
	 */
	private static void removeConversationById(String conversationId) {
		if (conversationId != null)
		{
            // The conversation is taken out of the manager before it is deleted from the database.
            IMSDKInstanceHolder.INSTANCE.getConversationManager().removeConversation(conversationId);
			IMSDKInstanceHolder.INSTANCE.getConversationManager().deleteConversationFromDb(conversationId);

		}
	}
}
