package nd.sdp.android.im.contact.group;

/**
 * Declares no members; getJoinRequests returns lists of this type.
 */
public class GroupItem {
}
