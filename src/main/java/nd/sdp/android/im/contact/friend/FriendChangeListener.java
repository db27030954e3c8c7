/*
 * Callbacks for changes to friends, friend groups, concerns and the blacklist, keyed by group id,
 * uid or the changed model object; the shown code declares them but never calls them.
 */
package nd.sdp.android.im.contact.friend;

import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.sdk.friend.Friend;

public interface FriendChangeListener {
	void onFriendGroupDeleted(long groupId);

	void onFriendRemoved(String uid);

	void addConcern(Concern concern);

	void onFriendGroupChanged(FriendGroup group);

	void addFriend(Friend friend);

	void onBlackListAdded(String uid);

	void onFriendGroupAdded(FriendGroup group);

	void onFriendUpdated(Friend friend);

	void onBlackListRemoved(String uid);

	void onConcernRemoved(String uid);
}
