/*
 * Static factory for the friend-module DAOs plus a global service URL setting. Each create method
 * builds a fresh DAO from the given Context on every call, with no caching, so callers that need a
 * shared instance must keep the one they get.
 */
package nd.sdp.android.im.contact.friend;

import android.content.Context;

import nd.sdp.android.im.contact.friend.dao2.BlackListDao;
import nd.sdp.android.im.contact.friend.dao2.FriendDao;
import nd.sdp.android.im.contact.friend.dao2.FriendGroupDao;
import nd.sdp.android.im.contact.friend.dao2.FriendRequestDao;

public final class FriendModules {

	/**
	 * Mutable static shared by the whole process; setServiceUrl overwrites it with no check, so
	 * null is accepted.
	 */
	public static String serviceUrl = null;

	public static void setServiceUrl(String serviceUrl) {
		FriendModules.serviceUrl = serviceUrl;
	}

	public static FriendGroupDao createFriendGroupDao(Context context) {
		FriendGroupDao friendGroupDao = new FriendGroupDao(context);
		return friendGroupDao;
	}

	public static BlackListDao createBlackListDao(Context context) {
		BlackListDao blackListDao = new BlackListDao(context);

		return blackListDao;
	}

	public static FriendDao createFriendDao(Context context) {
		FriendDao friendDao = new FriendDao(context);
		return friendDao;
	}

	public static FriendRequestDao createFriendRequestDao(Context context) {
		FriendRequestDao friendRequestDao = new FriendRequestDao(context);
		return friendRequestDao;
	}
}
