package nd.sdp.android.im.contact.friend;

import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.sdk.friend.Friend;

/**
 * Some callbacks identify a friend only by uid and others pass the full object, so implementations
 * must handle both.
 */
public interface FriendChangeListener {
	void updateOrgId(long orgId);

	void addFriendById(String uid);

	void addConcern(Concern concern);

	void addGroup(FriendGroup group);

	void addFriend(Friend friend);

	void removeFriendById(String uid);

	void removeGroup(FriendGroup group);

	void removeFriend(Friend friend);

	void onFriendRemarkChanged(String uid);

	void onFriendDeleted(String uid);
}
