/*
 * Turns friend-related system notifications into calls on a FriendChangeListener. onSystemMessage
 * parses the raw message text as JSON and picks a handler from the notify type. Each handler reads
 * its own keys from that object and uses Jackson to decode nested friend, group or concern JSON
 * before passing the result on. Messages that are null, have no notify type or are not valid JSON
 * are dropped, and only a stack trace is printed. Decoding errors inside a handler are caught the
 * same way. handleSystemNotify answers from the notify type's own value alone.
 */
package nd.sdp.android.im.contact.friend.sysmsg;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.contact.friend.FriendChangeListener;
import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessor;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.sdk.friend.Friend;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageProcessor implements BusinessProcessor {
	/**
	 * Every handler calls this listener without a null check, so it must be set at construction.
	 */
	private FriendChangeListener friendAction;

	public SystemMessageProcessor(FriendChangeListener friendAction){
		this.friendAction = friendAction;
	}


	@Override
	public void onSystemMessage(SystemMessageImpl pMessage) {
		
		if(pMessage == null){
			return;
		}
		
		SystemNotify pNotify = pMessage.getSystemNotify();
		if(pNotify == null){
			return;
		}

		JSONObject pObject = null;
		try {
			// If parsing fails, processing ends here and no listener call is made for the
			// malformed text.
			pObject = new JSONObject(pMessage.getRawMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		Logger.d(getClass().getSimpleName(), "processBusiness: " + pNotify.name());
		switch (pNotify){
			case FRIEND_REMOVED:
				removeFriendByUri(pObject);
				break;
			// An accepted request and a friend added without approval take the same path: the
			// friend is decoded from the friend key and added.
			case FRIEND_ACCEPTED:
			case FRIEND_WITHOUT_APPROVAL:
				addFriend(pObject);
				break;
			case FRIEND_APPROVAL_CONVERSATION:
				handleApprovalConversation(pObject);
				break;
			case FRIEND_EDIT:
				updateFriend(pObject);
				break;
			case BLACK_ADD:
				addToBlackList(pObject);
				break;
			case BLACK_REMOVE:
				removeFromBlackList(pObject);
				break;
			case FRIEND_GROUP_ADD:
				addFriendGroup(pObject);
				break;
			case FRIEND_GROUP_DEL:
				deleteFriendGroup(pObject);
				break;
			case FRIEND_GROUP_MODIFY:
				updateFriendGroup(pObject);
				break;
			case CONCERN_ADD:
				addConcern(pObject);
				break;
			case CONCERN_DELETE:
				removeConcern(pObject);
				break;
			// Notify types that are not listed are ignored.
			default:
				break;
		}
	}

	@Override
	public boolean handleSystemNotify(SystemNotify pNotify, JSONObject pObject) {
		if(pNotify == null){
			return false;
		}
		// The result depends only on the type's value; pObject is never read.
		return pNotify.getValue();
	}

	private void addFriend(JSONObject object) {
		// A missing friend key gives an empty string. Decoding it throws, the error is caught
		// below and no friend is added.
		String info = object.optString("friend");
		if (info != null){
			ObjectMapper mapper = new ObjectMapper();
			try {
				Friend friend = mapper.readValue(info, Friend.class);
				friendAction.addFriend(friend);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The approval message names both parties, and the one who is not the current user is added.
	 * For example, if friend_receiver's user id equals the uid from SdkContext, friend_sender is
	 * decoded and added instead.
	 */
	private void handleApprovalConversation(JSONObject object) {
		String info = object.optString("friend_receiver");
		if (info != null){
			ObjectMapper mapper = new ObjectMapper();
			try {
				Friend friend = mapper.readValue(info, Friend.class);
				if (friend.getUserId().equals(SdkContext.getUidString())) {
					info = object.optString("friend_sender");
					if (info == null) {
						return;
					}
					friend = mapper.readValue(info, Friend.class);
				}
				friendAction.addFriend(friend);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void removeFriendByUri(JSONObject object){
		String uri = object.optString("uri");

		// An empty or missing uri is skipped, so the listener only receives a non-empty uri.
		if(!TextUtils.isEmpty(uri)){
			friendAction.onFriendRemoved(uri);
		}
	}

	private void updateFriend(JSONObject object) {
		String info = object.optString("friend");
		if (info != null){
			ObjectMapper mapper = new ObjectMapper();
			try {
				Friend friend = mapper.readValue(info, Friend.class);
				friendAction.onFriendUpdated(friend);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void updateFriendGroup(JSONObject object){
		String tag = object.optString("tag");

		// The tag key holds the group as nested JSON. If decoding fails, the error is caught and
		// no change is reported.
		ObjectMapper mapper = new ObjectMapper();
		try {
			FriendGroup group = mapper.readValue(tag, FriendGroup.class);
			friendAction.onFriendGroupChanged(group);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteFriendGroup(JSONObject object){
		// A missing tag_id yields 0, and that value is still passed to the listener.
		long tagId = object.optLong("tag_id");
		friendAction.onFriendGroupDeleted(tagId);
	}

	private void addFriendGroup(JSONObject object){
		String tag = object.optString("tag");

		ObjectMapper mapper = new ObjectMapper();
		try {
			FriendGroup group = mapper.readValue(tag, FriendGroup.class);
			friendAction.onFriendGroupAdded(group);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void removeFromBlackList(JSONObject object){
		String uri = object.optString("uri");
		// The uri goes to the listener without an emptiness check, so a missing key arrives as an
		// empty string.
		friendAction.onBlackListRemoved(uri);
	}

	private void addToBlackList(JSONObject object){
		String uri = object.optString("uri");
		// As with removal, the uri is passed on without a check.
		friendAction.onBlackListAdded(uri);
	}


	private void addConcern(JSONObject object){
		String info = object.optString("concern");

		if (info != null){
			ObjectMapper mapper = new ObjectMapper();
			try {
				Concern concern = mapper.readValue(info, Concern.class);
				// Every concern added by notification gets shake set to 1, which replaces any
				// decoded value.
				concern.setShake(1);
				friendAction.addConcern(concern);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void removeConcern(JSONObject object){
		String uri = object.optString("uri");

		// An empty or missing uri is skipped here, in the same way as friend removal.
		if(!TextUtils.isEmpty(uri)){
			friendAction.onConcernRemoved(uri);
		}
	}

}
