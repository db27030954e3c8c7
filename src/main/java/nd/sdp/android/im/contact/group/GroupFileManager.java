/*
 * Each public method wraps one group-server endpoint: it gets a ClientResource from resource(),
 * sends one GET, POST, PATCH or DELETE, and maps the JSON reply onto a result type. resource() is
 * the one path every call takes, so the base URL, tenant headers and user header are set in a
 * single place and read fresh on each call. Paged endpoints splice the query built by page() into
 * the path, and endpoints that take a list of users send the body built by uris(). The revision
 * endpoints return a revision number, and the sync endpoints take a revision plus a limit. Apart
 * from the single INSTANCE, the class keeps no state; it reads GroupConfig and SdkContext.
 */
package nd.sdp.android.im.contact.group;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.contact.group.groupFile.GroupFileSession;
import nd.sdp.android.im.contact.group.http_post_param.ApplyGroupMemberCont;
import nd.sdp.android.im.contact.group.http_post_param.CreateGroupCont;
import nd.sdp.android.im.contact.group.http_post_param.UriDefCont;
import nd.sdp.android.im.contact.group.http_post_param.UriListCont;
import nd.sdp.android.im.contact.group.server_model.SRelatedGroupList;
import nd.sdp.android.im.contact.tool.ResourceConfigurer;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;

/**
 * The group server's REST client, under GroupConfig.groupBaseUrl. Every request names the signed-in
 * user in the header {@link #HEADER_UID}. A failed request throws ResourceException; the methods
 * that declare none log the failure and return null (false for setConfig).
 */
public final class GroupFileManager {

    /** The header that names the user a request is made for. */
    public static final String HEADER_UID = "X-Uid";

    /**
     * Created eagerly when the class loads; the class has no mutable fields, so one instance
     * serves every caller.
     */
    private static final GroupFileManager INSTANCE = new GroupFileManager();

    /**
     * Private, so getInstance is the only way to reach the client.
     */
    private GroupFileManager() {
    }

    public static GroupFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new resource for every request. The path goes through String.format with args, so a
     * gid fills %d and a uid fills %s: ("/groups/%d", 42L) gives the base URL plus "/groups/42".
     * The tenant headers and the uid are read at call time, so a change of the signed-in user
     * takes effect on the next request.
     */
    private static ClientResource resource(String path, Object... args) {
        ClientResource cr = new ClientResource(GroupConfig.groupBaseUrl + String.format(path, args));
        ResourceConfigurer.applyTenantHeaders(cr);
        cr.addHeader(HEADER_UID, SdkContext.getUidString());
        return cr;
    }

    /**
     * Builds the paging query with no leading ? or &, which callers add in their path; page(20,
     * 10) gives "$offset=20&$limit=10".
     */
    private static String page(long offset, long limit) {
        return "$offset=" + offset + "&$limit=" + limit;
    }

    /**
     * Copies each id into a new UriListCont in argument order; with no arguments, addUri is never
     * called.
     */
    private static UriListCont uris(String... uris) {
        UriListCont cont = new UriListCont();
        for (String uri : uris) {
            cont.addUri(uri);
        }
        return cont;
    }

    // ---- groups

    public GroupDetail createGroup(String name, String introduction, GroupJoinRequestPolicy policy,
                                   List<String> uris, int tag) throws ResourceException {
        CreateGroupCont cont = new CreateGroupCont();
        cont.setGroupName(name);
        cont.setIntroduction(introduction);
        // A null policy falls back to AUTOMATIC_GRANT, so the body always carries a policy value.
        cont.setRequestPolicy(policy == null ? GroupJoinRequestPolicy.AUTOMATIC_GRANT.getValue() : policy.getValue());
        cont.setTag(tag);
        cont.setUris(uris);
        return resource("/groups").post(cont, GroupDetail.class);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getGroupInfo(long gid) throws ResourceException {
        // The reply is read into a raw HashMap, hence the unchecked suppression; its keys are
        // whatever the server sends.
        return resource("/groups/%d", gid).get(HashMap.class);
    }

    /** The group as the user sees it (role and message setting filled in); null on failure. */
    public Group getGroupById(String uid, long gid) {
        try {
            // Fetches the group through the user's own path, so the node also carries that user's
            // grade and message setting.
            GroupNode node = resource("/users/%s/groups/%d", uid, gid).get(GroupNode.class);
            // A null reply and a node with no group info both give null, without an exception.
            Group group = node == null ? null : node.getGroupInfo();
            if (group != null) {
                // Copying the grade and message config onto the Group is what sets this apart from
                // getGroupInfo; it is skipped when there is no group.
                group.grade = node.getMemberGrade();
                group.setGroupMessageConfig(node.getGroupMessageConfig());
            }
            return group;
        } catch (ResourceException e) {
            Logger.w("GroupFileManager", "getGroupById " + gid + ": " + e.getMessage());
            return null;
        }
    }

    /** Looks a group up by its group number. */
    public ResultSearchGroupList findGroupsByNumber(long groupNumber) throws ResourceException {
        // The number goes into the query through %d, so 1234L gives gno=1234.
        return resource("/groups?gno=%d", groupNumber).get(ResultSearchGroupList.class);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> patchGroupInfo(long gid, Map<String, Object> values) throws ResourceException {
        // values becomes the PATCH body as given, and the reply is read back as a raw map.
        return resource("/groups/%d", gid).patch(values, HashMap.class);
    }

    /** Dismisses the group. */
    public void dismissGroup(long gid) throws ResourceException {
        resource("/groups/%d", gid).delete(Void.class);
    }

    public ResultGetGroupList getGroupList(String uri, int offset, int limit) throws ResourceException {
        // The int offset and limit widen to long for page(); the third page of 20 is offset 40,
        // limit 20.
        return resource("/users/%s/groups?%s", uri, page(offset, limit)).get(ResultGetGroupList.class);
    }

    public ResultSearchGroupList searchGroups(String keyword, int offset, int limit) throws ResourceException {
        // ${keyword} passes through String.format untouched and is filled by bindArgument, so a
        // keyword that holds % never reaches format. Only the paging query goes through %s.
        ClientResource cr = resource("/groups/actions/search?keyword=${keyword}&%s", page(offset, limit));
        cr.bindArgument("keyword", keyword);
        return cr.get(ResultSearchGroupList.class);
    }

    public ResultGetRecomGroupList getRecomGroupList(long offset, long limit) throws ResourceException {
        return resource("/groups/recommended?%s", page(offset, limit)).get(ResultGetRecomGroupList.class);
    }

    /** The content-service session (folder path and session id) of the group's files. */
    public GroupFileSession getSession(long gid) throws ResourceException {
        return resource("/groups/%d/file_session", gid).get(GroupFileSession.class);
    }

    public GroupFileSession getFileSession(long gid) {
        try {
            // Sends the same request as getSession but turns the exception into a log line and
            // null.
            return getSession(gid);
        } catch (ResourceException e) {
            Logger.w("GroupFileManager", "getFileSession " + gid + ": " + e.getMessage());
            return null;
        }
    }

    // ---- members and roles

    public ResultGetGroupMemberList getGroupMemberList(long gid, int offset, int limit) throws ResourceException {
        return resource("/groups/%d/members?%s", gid, page(offset, limit)).get(ResultGetGroupMemberList.class);
    }

    /** One member's details (uri, grade, note, add_type); null on failure. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getMember(long gid, String uri) {
        try {
            // Every ResourceException, whatever its cause, ends here as null.
            return resource("/groups/%d/members/%s", gid, uri).get(HashMap.class);
        } catch (ResourceException e) {
            Logger.w("GroupFileManager", "getMember " + gid + "/" + uri + ": " + e.getMessage());
            return null;
        }
    }

    /** Modifies one member (note...). */
    public boolean patchMember(long gid, String uri, Map<String, Object> values) throws ResourceException {
        // Never returns false: success gives true and a failure throws.
        resource("/groups/%d/members/%s", gid, uri).patch(values, Void.class);
        return true;
    }

    public ResultGroupInvite inviteMembers(long gid, String... uris) throws ResourceException {
        // The varargs become a UriListCont body; a call with no ids still posts.
        return resource("/groups/%d/invitations", gid).post(uris(uris), ResultGroupInvite.class);
    }

    /** The signed-in user accepts (agree 1) or refuses (agree 0) the group's invitation. */
    public void confirmInvitees(long gid, UserConfirmGroupInviteesCont cont) throws ResourceException {
        // The path takes the signed-in uid from SdkContext, not from a parameter, so the answer is
        // always given for the current user.
        resource("/groups/%d/invitations/%s", gid, SdkContext.getUidString()).patch(cont, Void.class);
    }

    /** Asks to join the group; the answer's result is a GroupJoinResult value. */
    public ResultUserReq requestJoin(long gid, String message) throws ResourceException {
        ApplyGroupMemberCont cont = new ApplyGroupMemberCont();
        cont.setNote(message);
        return resource("/groups/%d/requests", gid).post(cont, ResultUserReq.class);
    }

    public ResultGroupRequestList getGroupRequests(long gid, int offset, int limit) {
        try {
            return resource("/groups/%d/requests?%s", gid, page(offset, limit)).get(ResultGroupRequestList.class);
        } catch (ResourceException e) {
            Logger.w("GroupFileManager", "getGroupRequests " + gid + ": " + e.getMessage());
            return null;
        }
    }

    /** Approves (agree 1) or refuses (agree 0) a join request. */
    public void approveJoinRequest(String requestId, long gid, PatchGroupApproveCont cont) throws ResourceException {
        // The path order (gid, then requestId) differs from the argument order, so the format
        // arguments are swapped to match.
        resource("/groups/%d/requests/%s", gid, requestId).patch(cont, Void.class);
    }

    /** Removes a member from the group. */
    public void removeMember(long gid, String uri) throws ResourceException {
        resource("/groups/%d/members/%s", gid, uri).delete(Void.class);
    }

    /** The signed-in user (self) quits the group. */
    public void quitGroup(long gid, String self) throws ResourceException {
        // Sends the same DELETE as removeMember; only the uri the caller passes differs.
        resource("/groups/%d/members/%s", gid, self).delete(Void.class);
    }

    /** Makes the members admins. */
    public void addAdmins(long gid, String... uris) throws ResourceException {
        resource("/groups/%d/admins", gid).post(uris(uris), Void.class);
    }

    /** Takes the admin role from the member. */
    public void removeAdmin(long gid, String uri) throws ResourceException {
        resource("/groups/%d/admins/%s", gid, uri).delete(Void.class);
    }

    /** Hands the group over to the member. */
    public void transferOwner(long gid, String uri) throws ResourceException {
        UriDefCont cont = new UriDefCont();
        cont.setUri(uri);
        // The new owner goes in the body as a single uri, not in the path.
        resource("/groups/%d/owner", gid).patch(cont, Void.class);
    }

    /** The user's message setting for the group (cfg_mobile); false when the server refuses. */
    public boolean setConfig(long gid, String uri, nd.sdp.android.im.sdk.group.enumConst.GroupMessageConfig config) {
        // The parameter is the sdk enum, while the body is the local GroupMessageConfig class.
        // config must not be null, because getIntValue runs before the try.
        GroupMessageConfig cont = new GroupMessageConfig();
        // The int value is sent as a string, so 2 becomes "2".
        cont.setCfgMobile(String.valueOf(config.getIntValue()));
        try {
            resource("/groups/%d/members/%s/config", gid, uri).patch(cont, Void.class);
            return true;
        } catch (ResourceException e) {
            Logger.w("GroupFileManager", "setConfig " + gid + ": " + e.getMessage());
            return false;
        }
    }

    // ---- notices

    public GroupNotice postGroupNotice(long gid, PostGroupNotice notice) throws ResourceException {
        return resource("/groups/%d/notices", gid).post(notice, GroupNotice.class);
    }

    public void updateGroupNotice(long gid, long noticeId, PostGroupNotice notice) throws ResourceException {
        // The reply is parsed as a GroupNotice and then dropped.
        resource("/groups/%d/notices/%d", gid, noticeId).patch(notice, GroupNotice.class);
    }

    /** Deletes the notice. */
    public GroupNotice deleteNotice(long gid, long noticeId, PostGroupNotice notice) throws ResourceException {
        // The DELETE reply is read and returned as a GroupNotice.
        return resource("/groups/%d/notices/%d", gid, noticeId).delete(GroupNotice.class);
    }

    /** A page of the group's notices. */
    public GroupSearchResult getNotices(long gid, int offset, int limit) {
        try {
            // A failed page gives null, not an empty result.
            return resource("/groups/%d/notices?%s", gid, page(offset, limit)).get(GroupSearchResult.class);
        } catch (ResourceException e) {
            Logger.w("GroupFileManager", "getNotices " + gid + ": " + e.getMessage());
            return null;
        }
    }

    // ---- the user's settings and related groups

    public GroupUserConf getUserConf(String uri) {
        try {
            // Any failure is logged and turned into null, so a caller cannot tell an error from a
            // null reply body.
            return resource("/users/%s/group_config", uri).get(GroupUserConf.class);
        } catch (ResourceException e) {
            Logger.w("GroupFileManager", "getUserConf " + uri + ": " + e.getMessage());
            return null;
        }
    }

    public void setUserConf(String uri, GroupUserConf conf) throws ResourceException {
        resource("/users/%s/group_config", uri).patch(conf, Void.class);
    }

    public SRelatedGroupList getServerRelatedGroups(String uid, int offset, int limit) throws ResourceException {
        // Paged like the other lists, through page() spliced in by %s.
        return resource("/users/%s/related_groups?%s", uid, page(offset, limit)).get(SRelatedGroupList.class);
    }

    public void deleteRelatedGroup(String uid, long gid) throws ResourceException {
        resource("/users/%s/related_groups/%d", uid, gid).delete(Void.class);
    }

    // ---- sync: revisions and the changes after a revision (action 1 added, 2 changed, 3 removed)

    public ResultGroupSynRev getGroupSyncRev(String uri) throws ResourceException {
        // Reads the user's current group-list revision; syncGroups takes a revision as its rev.
        return resource("/users/%s/groups/sync/rev", uri).get(ResultGroupSynRev.class);
    }

    public ResultGroupSyn syncGroups(String uri, long rev, long limit) throws ResourceException {
        // rev and limit go straight into the query, so ("u1", 120, 50) gives
        // /users/u1/groups/sync?rev=120&$limit=50. The $ is literal text, not a format specifier.
        return resource("/users/%s/groups/sync?rev=%d&$limit=%d", uri, rev, limit).get(ResultGroupSyn.class);
    }

    public ResultGroupSynInfoRev getGroupInfoRev(String gid) throws ResourceException {
        // Here gid is a String and fills %s, unlike the long gid that syncGroupMembers takes.
        return resource("/groups/%s/members/sync/rev", gid).get(ResultGroupSynInfoRev.class);
    }

    public ResultGroupMemberSyn syncGroupMembers(long gid, long rev, long limit) throws ResourceException {
        // Same query shape as syncGroups, but keyed by the group, so it returns member changes
        // after rev.
        return resource("/groups/%d/members/sync?rev=%d&$limit=%d", gid, rev, limit).get(ResultGroupMemberSyn.class);
    }
}
