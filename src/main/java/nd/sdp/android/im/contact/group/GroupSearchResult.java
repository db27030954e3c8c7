package nd.sdp.android.im.contact.group;

/**
 * Declares no members; getGroupSlice returns this type.
 */
public class GroupSearchResult {
}
