package nd.sdp.android.im.contact.group;

/**
 * Declares no members; getGroupItems returns lists of this type.
 */
public class GroupItem {
}
