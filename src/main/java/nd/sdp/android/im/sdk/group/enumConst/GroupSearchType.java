/*
 * Selects the search source. The three FromDatabase constants each stand for one local group tag,
 * and the other two query the server.
 */
package nd.sdp.android.im.sdk.group.enumConst;

/**
 * Where MyGroups.searchGroup looks: the local groups of one tag, or the server by keyword or by
 * group number.
 */
public enum GroupSearchType {
    GroupSearchFromDatabase,
    DiscussionSearchFromDatabase,
    DepartmentGroupSearchFromDatabase,
    GroupSearchByKeyword,
    GroupSearchByGroupNumber
}
