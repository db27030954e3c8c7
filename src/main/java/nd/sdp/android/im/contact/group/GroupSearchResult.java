package nd.sdp.android.im.contact.group;

/**
 * Declares no members; getNotices returns this type.
 */
public class GroupSearchResult {
}
