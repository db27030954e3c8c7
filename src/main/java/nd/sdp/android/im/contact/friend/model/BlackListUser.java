/*
 * Holds a single user id and serves as the element type when blacklist JSON items are decoded.
 */
package nd.sdp.android.im.contact.friend.model;

public class BlackListUser{
	public String userId;
}
