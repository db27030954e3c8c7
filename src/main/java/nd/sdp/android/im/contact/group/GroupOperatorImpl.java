/*
 * Implements the group data source by splitting work between the server and the local contact
 * database. Network calls go to the GroupFileManager held in remote, and most of them pass their
 * arguments straight through; fetchGroupByConvId, fetchGroups, fetchGroupByNumber, searchGroups
 * and fetchRecommendedGroups turn server results into Group objects built by GroupFactory. Local
 * reads and writes open the contact database through ContactDbHelper on each call. Most of them
 * catch DbException, log it, and return null or do nothing, while queryGroupsByTag, the
 * related-group methods and saveLocalGroup let it reach the caller. Sync revisions are read and
 * written through GroupSyncConfig, and the current user is taken from SdkContext.getUidString().
 */
package nd.sdp.android.im.contact.group;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.contact.group.local_model.AidGroupDb;
import nd.sdp.android.im.contact.group.local_model.GroupSyncConfig;
import nd.sdp.android.im.contact.group.local_model.RelatedGroup;
import nd.sdp.android.im.contact.group.local_model.RelatedGroupDb;
import nd.sdp.android.im.contact.group.server_model.SRelatedGroup;
import nd.sdp.android.im.contact.group.server_model.SRelatedGroupList;
import nd.sdp.android.im.contact.tool.ContactDbHelper;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk.exception.ContactBizException;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupFactory;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.group.enumConst.GroupMessageConfig;
import nd.sdp.android.im.sdk.group.enumConst.GroupTag;
import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * Keeps no state apart from remote. The database and sync-config helpers are looked up on each
 * call, so instances share whatever those helpers store.
 */
public class GroupOperatorImpl implements GroupDataSource {

    /**
     * Set once by the constructor to GroupFileManager.getInstance(). The sync methods near the end
     * of the class call getInstance() directly instead of using this field.
     */
    private GroupFileManager remote = null;

    /**
     * The context argument is not used. Database calls take their context from SdkContext or
     * AppFactory each time they run.
     */
    public GroupOperatorImpl(Context context) {
        this.remote = GroupFileManager.getInstance();
    }

    @Override
    public GroupDetail createGroup(String name, String introduction,
                                   GroupJoinRequestPolicy grouprivacy, List<String> uris, int tag) throws ResourceException {
        return remote.createGroup(name, introduction, grouprivacy, uris, tag);
    }

    @Override
    public GroupUserConf getUserConf(String userUri) {
        return remote.getUserConf(userUri);
    }

    @Override
    public Map<String, Object> fetchGroupProperties(long gid) throws ResourceException {
        return remote.getGroupInfo(gid);
    }

    @Override
    public Group getGroup(long gId) {
        // Asks the server for the group as seen by the current user id from getCurrentUserId.
        // Nothing is read from or written to the local database here.
        return remote.getGroupById(getCurrentUserId(), gId);
    }

    @Override
    public Group fetchGroupByConvId(String convid) throws ResourceException {
        // The conversation id string is converted with parseLongOrZero and sent as the group id of
        // the info request.
        Map<String, Object> map = remote.getGroupInfo(StringUtils2.parseLongOrZero(convid));
        String convidd = (String) map.get("convid");
        String creatorId = (String) map.get("creatorid");
        Object o = map.get("ctime");
        // ctime and gid may arrive as numbers or as strings, so each is turned into text with
        // String.valueOf and parsed again. A missing key leaves 0; for example a Long 1500 under
        // ctime becomes "1500" and then 1500.
        long cTime = 0;
        if (o != null) {
            cTime = StringUtils2.parseLongOrZero(String.valueOf(o));
        }
        long lGid = 0;
        o = map.get("gid");
        if (o != null) {
            lGid = StringUtils2.parseLongOrZero(String.valueOf(o));
        }
        String groupName = (String) map.get("gname");
        String groupNumber = (String) map.get("gno");
        String introduction = (String) map.get("introduction");
        // tag is cast directly to int, so the map must hold a boxed Integer under that key.
        int tag = (int) map.get("tag");
        String fullSequencer = (String) map.get("full_sequencer");
        String simpleSequencer = (String) map.get("simple_sequencer");

        Group group = GroupFactory.newGroup(convidd, creatorId,
                cTime, lGid, groupName,
                tag, groupNumber,
                introduction, fullSequencer, simpleSequencer);
        // The new group is stored through saveGroup before it is returned, so later
        // getGroupByConvId or getLocalGroup calls can find it. A database error there is only
        // logged, and the group is still returned.
        saveGroup(group);
        return group;
    }

    @Override
    public void setUserConf(String groupConvId, GroupUserConf conf) throws
            ResourceException {
        remote.setUserConf( groupConvId, conf);
    }

    @Override
    public GroupSearchResult getNotices(long gid, int offset, int limit) {
        return remote.getNotices(gid, offset, limit);
    }

    @Override
    public ResultGetGroupMemberList fetchGroupMemberList(long gid, int offset, int limit)
            throws ResourceException {
        return remote.getGroupMemberList( gid, offset, limit);
    }

    @Override
    public Map<String, Object> fetchMember(long gid, String uri) {
        return remote.getMember(gid, uri);
    }

    @Override
    public Map<String, Object> setGroupProperty(long gid, Map<String,
            Object> key) throws ResourceException {
        Map<String, Object> ret = remote.patchGroupInfo(gid, key);
        return ret;
    }

    @Override
    public GroupNotice postGroupNotice(long gid, PostGroupNotice notice) throws ResourceException {
        return remote.postGroupNotice(gid, notice);
    }

    @Override
    public void updateGroupNotice(long groupId, long noticeId, PostGroupNotice notice) throws ResourceException {
        remote.updateGroupNotice(groupId, noticeId, notice);
    }

    @Override
    public GroupNotice deleteNotice(long groupId, long noticeId, PostGroupNotice notice) throws ResourceException {
        return remote.deleteNotice(groupId, noticeId, notice);
    }


    @Override
    public void dismissGroup(long gid) throws ResourceException {
        remote.dismissGroup(gid);
    }

    @Override
    public void approveJoinRequest(String reqId, long oId, PatchGroupApproveCont appStatus) throws ResourceException {
        remote.approveJoinRequest(reqId, oId, appStatus);
    }

    @Override
    public ResultGroupInvite inviteMembers(long gId, String... uris) throws ResourceException {
        return remote.inviteMembers(gId, uris);
    }

    @Override
    public boolean patchMember(long gid, String uri, Map<String, Object> patch) throws ResourceException {
        return remote.patchMember(gid, uri, patch);
    }

    @Override
    public boolean removeMember(long gid, String uri) throws ResourceException {
        // A failure surfaces only as a ResourceException from the remote call. Whenever the
        // call returns, the result is true. removeAdmin, addAdmins and transferOwner follow
        // the same pattern.
        remote.removeMember(gid, uri);
        return true;
    }

    @Override
    public boolean addAdmins(long gid, String... uris) throws ResourceException {
        remote.addAdmins(gid, uris);
        return true;
    }

    @Override
    public boolean removeAdmin(long gid, String uri) throws ResourceException {
        remote.removeAdmin( gid, uri);
        return true;
    }

    @Override
    public void quitGroup(long gid, String self) throws ResourceException {
        remote.quitGroup( gid, self);
    }

    @Override
    public ResultUserReq requestJoin(long gid, String message) throws ClassCastException, ResourceException {
        return remote.requestJoin( gid, message);
    }


    @Override
    public void confirmInvitees(long gId, UserConfirmGroupInviteesCont cont) throws ResourceException {
        remote.confirmInvitees(gId, cont);
    }

    @Override
    public boolean transferOwner(long gid, String id) throws ResourceException {
        remote.transferOwner(gid, id);
        return  true;
    }

    /**
     * Inserts the group row or replaces the existing one. Errors are logged and swallowed, so a
     * caller cannot tell whether the write took place.
     */
    @Override
    public void saveGroup(Group group) {
        try {
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            dbUtil.saveOrUpdate(group);
        } catch (DbException e) {
            e.printStackTrace();
            Logger.e(getClass(), e.getMessage());
        }
    }

    /**
     * createId runs before the write so that the member carries its id. updateGroupMember does not
     * call it and writes whatever id the member already has.
     */
    @Override
    public void saveGroupMember(GroupMember member) {
        try {
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            // Members are always written to the explicitly named table. saveGroupMember,
            // updateGroupMember and saveGroupMembers must keep using the same name.
            member.createId();
            dbUtil.saveOrUpdate(member, "contack_group_member");
        } catch (DbException e) {
            e.printStackTrace();
            Logger.e(getClass(), e.getMessage());
        }

    }

    @Override
    public void updateGroupMember(GroupMember member) {
        try {
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            dbUtil.saveOrUpdate(member, "contack_group_member");
        } catch (DbException e) {
            Logger.d("GroupOperatorImpl", "modify group member to database failed!");
            e.printStackTrace();
        }
    }

    /**
     * Matches on both gid and uri and returns the first row found. Returns null when no row
     * matches or when the query fails.
     */
    @Override
    public GroupMember getGroupMember(long gid, String uri) {
        GroupMember groupMember = null;
        try {
            Selector sel = Selector.from(GroupMember.class);
            sel.where("_gid", "=", gid).and("_uri", "=", uri);
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            groupMember = (GroupMember) dbUtil.findFirst(sel);
        } catch (DbException e) {
            Logger.d("GroupOperatorImpl", "get group member from database by uri failed!");
            e.printStackTrace();
        }
        return groupMember;
    }

    @Override
    public void saveGroupMembers(long gid, List<GroupMember> list) {
        try {
            // A null or empty list returns before the delete, so the group's stored members are
            // kept rather than cleared.
            if (list == null || list.size() == 0) {
                return;
            }
            // Replaces the group's whole member set. Every row with this gid is deleted first and
            // the list is then inserted, so a member missing from the list disappears from the
            // local copy.
            WhereBuilder where = WhereBuilder.create("_gid", "=", gid);
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            dbUtil.delete(GroupMember.class, where);
            // Each member gets its id set before the batch write, just as saveGroupMember does for
            // a single member.
            for (GroupMember member : list) {
                member.createId();
            }
            dbUtil.saveAllTo(list, "contack_group_member");
        } catch (DbException e) {
            Logger.d("GroupOperatorImpl", "save group member list to database failed!");
            e.printStackTrace();
        }
    }

    @Override
    public void deleteLocalMembers(long gid, String uri) {
        try {
            // A null uri widens the delete to every member of the group. Otherwise only the row
            // matching both gid and uri is removed.
            if (uri == null) {
                ContactDbHelper.openContactDb(SdkContext.getAppContext()).delete(GroupMember.class,
                        WhereBuilder.create("_gid", "=", gid));
            } else {
                ContactDbHelper.openContactDb(SdkContext.getAppContext()).delete(GroupMember.class,
                        WhereBuilder.create("_gid", "=", gid).and("_uri", "=", uri));
            }
        } catch (DbException e) {
            Logger.d("GroupOperatorImpl", "delete group member within database failed!");
            e.printStackTrace();
        }
    }

    @Override
    public void clearGroup(long gid) {
        // Deletes the group row first and then its member rows, both matched by gid. If the first
        // delete throws, the member rows are left in place.
        try {
            ContactDbHelper.openContactDb(SdkContext.getAppContext()).delete(Group.class,
                    WhereBuilder.create("_gid", "=", gid));
            ContactDbHelper.openContactDb(SdkContext.getAppContext()).delete(GroupMember.class,
                    WhereBuilder.create("_gid", "=", gid));
        } catch (DbException e) {
            Logger.w("GroupOperatorImpl", "delete group within database failed!");
            e.printStackTrace();
        }
    }

    @Override
    public void setMessageConfig(long gid, GroupMessageConfig conf) {
        // Reads the stored group by primary key, changes only its message config to the enum's int
        // value, and writes the whole row back.
        try {
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            Group ret = dbUtil.findById(Group.class, gid);
            ret.setGroupMessageConfig(conf.getIntValue());
            dbUtil.saveOrUpdate(ret);
        } catch (DbException e) {
            Logger.w("GroupOperatorImpl", "modify group message configuration to database failed!");
            e.printStackTrace();
        }
    }

    @Override
    public void setMemberRole(long gid, GroupMemberRole role) {
        // Uses the same read, change and write steps as setMessageConfig, but stores the role's
        // int value in grade. fetchGroups fills that same field from the server's member grade.
        try {
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            Group ret = dbUtil.findById(Group.class, gid);
            ret.grade = role.getIntValue();
            dbUtil.saveOrUpdate(ret);
        } catch (DbException e) {
            Logger.w("GroupOperatorImpl", "modify group role to database failed!");
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public List<Group> getAllGroups() {
        // Adds one entry for each group conversation, looked up locally by the string
        // conversation.getDraft() returns. When a lookup finds nothing, null is added, so the list
        // always has as many entries as there are conversations.
        List<Conversation> allGroupConversation = IMSDKInstanceHolder.INSTANCE.getConversationManager().getAllGroupConversations();
        List<Group> groups = new ArrayList<Group>();
        for (Conversation conversation : allGroupConversation) {
            Group group = getGroupByConvId(conversation.getDraft());
            groups.add(group);
        }
        return groups;
    }

    /**
     * Returns the first local group whose _convid equals the argument. Returns null when none
     * matches or when the query fails.
     */
    @Override
    public Group getGroupByConvId(String convid) {
        Group group = null;
        try {
            Selector sel = Selector.from(Group.class);
            sel.where("_convid", "=", convid);
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            group = (Group) dbUtil.findFirst(sel);
        } catch (DbException e) {
            Logger.w("GroupOperatorImpl", "get group from database by conversation id failed!");
            e.printStackTrace();
        }
        return group;
    }

    @Override
    public Group getLocalGroup(long gid) {
        // Looks up the group row by gid. Returns null when no row matches or on a database
        // error.
        Group group = null;
        try {
            Selector sel = Selector.from(Group.class);
            sel.where("_gid", "=", gid);
            // Unlike the other database methods, this one opens the database with the application
            // context from AppFactory instead of SdkContext.
            DbUtils dbUtil = ContactDbHelper.openContactDb(AppFactory.instance().getApplicationContext());
            group = (Group) dbUtil.findFirst(sel);
        } catch (DbException e) {
            Logger.w("GroupOperatorImpl", "get group from database failed!");
            e.printStackTrace();
        }
        return group;
    }

    @Override
    public List<Group> queryGroupsByTag(GroupTag pTag, String pKeyword, int offset, int limit) throws DbException {
        Selector selector = Selector.from(Group.class);
        // double single quotes so the keyword stays inside the SQL literal
        String keyword = pKeyword == null ? null : pKeyword.replace("'", "''");
        // The keyword is wrapped in % on both sides, so it matches anywhere in the group name,
        // gid, full sequencer or sequencer. For example "ab" becomes '%ab%'.
        String condition = "'%" + keyword + "%'";
        // The whole condition, including LIMIT and OFFSET, is built as raw SQL text, so the tag
        // value and both numbers are written into the query as given. Only rows with the given tag
        // can match, and a DbException goes to the caller.
        selector.where("_tag = '" + pTag.getValue() + "' AND (_groupName LIKE " +
                condition + " OR " + "_gid LIKE " + condition +
                " OR " + "_fullSequencer LIKE " + condition + " OR " + "_sequencer LIKE " + condition + " ESCAPE '\\' ) LIMIT " + limit + " OFFSET " + offset);
        return ContactDbHelper.openContactDb(SdkContext.getAppContext()).findAll(selector);
    }

    @Override
    public List<GroupMember> getMembersPage(long gid, int offset, int limit) {
        // limit must lie between 0 and 100. A negative or larger value throws ContactBizException
        // before any query runs, and 0 means a full page; limit 0 reads up to 100 members, while
        // limit 150 throws.
        int size = limit;
        if (size < 0 || size > 100) {
            throw new ContactBizException(-1, "getGroupMemberListDb param error! size=" + size);
        } else if (size == 0) {
            size = 100;
        }
        List<GroupMember> list = null;
        try {
            Selector sel = Selector.from(GroupMember.class);
            sel.where("_gid", "=", gid);
            sel.offset(offset);
            sel.limit(size);
            // Ordering by _uri keeps the row order the same from call to call, so successive
            // offsets walk through the members in one fixed order.
            sel.orderBy("_uri");
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            list = dbUtil.findAll(sel);
        } catch (DbException e) {
            Logger.w("GroupOperatorImpl", "get group member list within database failed!");
            e.printStackTrace();
        }
        // Returns null when the query fails.
        return list;
    }

    @Override
    public List<Group> fetchGroups(int offset, int limit) throws ResourceException {
        String uri = SdkContext.getUidString();
        // Requests the current user's page of groups from the server. Two values from each node,
        // the member grade and the message config, are copied onto the node's Group, and the
        // groups are not saved locally here.
        ResultGetGroupList ret = remote.getGroupList( uri, offset, limit);
        List<Group> groupList = new ArrayList<>();
        List<GroupNode> groupNodeList =  ret.getList();
        for (GroupNode node :
                groupNodeList) {
            Group group = node.getGroupInfo();

            //设置用户的群角色等级
            group.grade = node.getMemberGrade();

            //设置群消息配置
            int mobileConfig = node.getGroupMessageConfig();
            group.setGroupMessageConfig(mobileConfig);
            groupList.add(group);
        }

        return groupList;
    }

    @Override
    public List<Group> getLocalGroups(int offset, int limit) {
        List<Group> list = null;
        try {
            Selector sel = Selector.from(Group.class);
            // Returns only rows with a positive gid, sorted by _sequencer without regard to case
            // and then by gid. limit and offset are written into the SQL text, and on failure an
            // empty list is returned instead of null.
            sel.where("_gid > 0 ORDER BY _sequencer COLLATE  NOCASE  , _gid ASC  LIMIT " + limit + " OFFSET " + offset);
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            list = dbUtil.findAll(sel);
        } catch (DbException e) {
            Logger.w("GroupOperatorImpl", "get group list from database failed!");
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public Group getCachedGroup(long gId) {
        Group group = null;
        try {
            DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
            // Looks the group up by primary key, whereas getLocalGroup matches on the _gid column.
            // Returns null when the lookup throws.
            group = dbUtil.findById(Group.class, gId);
        } catch (DbException e) {
            Logger.w("GroupOperatorImpl", "get group list via network failed!");
            e.printStackTrace();
        }
        return group;
    }

    @Override
    public List<GroupItem> getJoinRequests(long gid, int offset, int limit) {
        ResultGroupRequestList resultGroupRequestList = remote.getGroupRequests(gid, offset, limit);
        // A null result from the server yields null rather than an empty list.
        return resultGroupRequestList != null ? resultGroupRequestList.getGroupRequests() : null;
    }

    @Override
    public Group fetchGroupByNumber(long groupNumber) throws ResourceException {
        // Only the first match is used, and its owner uri and group number are turned into strings
        // with String.valueOf. The creation time is set to 0, and an empty or null match list
        // returns null.
        List<GroupDetail> details = remote.findGroupsByNumber( groupNumber).getList();
        if (details != null && !details.isEmpty()) {
            GroupDetail detail = details.get(0);
            return GroupFactory.newGroup(detail.getConversationId(),
                    String.valueOf(detail.getOwnerUri()),
                    0,
                    detail.getGroupId(),
                    detail.getGroupName(),
                    detail.getTag(),
                    String.valueOf(detail.getGroupNumber()),
                    detail.getIntroduction(),
                    detail.getFullSequencer(),
                    detail.getSequencer());
        } else return null;
    }

    @Override
    public boolean setConversationMessageConfig(long groupId, String userUri, GroupMessageConfig config) {
        // Returns whatever the server's config call reports. Nothing is written to the local
        // database.
        return remote.setConfig(groupId, userUri, config);
    }

    @Override
    public List<Group> searchGroups(String keyword, int offset, int limit) throws ResourceException {
        ResultSearchGroupList list = remote.searchGroups( keyword, offset, limit);
        List<GroupDetail> details = list.getList();
        List<Group> groups = new ArrayList<Group>();
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                Group group = GroupFactory.newGroup(details.get(i).getConversationId(), String.valueOf(details.get(i).getOwnerUri()),
                        0, details.get(i).getGroupId(), details
                                .get(i).getGroupName(), details.get(i).getTag(), String.valueOf(details.get(i).getGroupNumber()), details
                                .get(i).getIntroduction(), details.get(i).getFullSequencer(), details.get(i).getSequencer());
                // Each hit becomes a Group with creation time 0, and member_num and introduction
                // are added to its detail map. A new HashMap is used when the group has no map
                // yet, and a null hit list gives an empty result.
                Map<String, Object> groupDetal = group.getGroupDetail();
                if (groupDetal == null) {
                    groupDetal = new HashMap<>();
                }
                groupDetal.put("member_num", details.get(i).getMemberCount());
                groupDetal.put("introduction", details.get(i).getIntroduction());
                group.setGroupDetail(groupDetal);
                groups.add(group);
            }
        }
        return groups;
    }

    public String getCurrentUserId() {
        return SdkContext.getUidString();
    }

    @Override
    public List<RelatedGroupDb> fetchRelatedGroups(int offset, int limit) throws ResourceException {
        // Converts each server entry with RelatedGroupDb.fromServerModel and keeps the server's
        // order. Nothing is stored here; writing the rows is left to saveRelatedGroups.
        SRelatedGroupList sRelatedGroupList = remote.getServerRelatedGroups(SdkContext.getUidString(), offset, limit);
        List<SRelatedGroup> sRelatedGroups = sRelatedGroupList.getSRelatedGroupList();
        List<RelatedGroupDb> relatedGroupDBs = new ArrayList<>();
        for (SRelatedGroup sRelatedGroup : sRelatedGroups) {
            relatedGroupDBs.add(RelatedGroupDb.fromServerModel(sRelatedGroup));
        }
        return relatedGroupDBs;
    }

    @Override
    public List<RelatedGroup> getRelatedGroups(int offset, int limit) throws DbException {
        Selector sel = Selector.from(RelatedGroupDb.class);
        sel.offset(offset);
        sel.limit(limit);
        // Sorts on _update_time with the orderBy flag set to true. saveRelatedGroups assigns those
        // times, so the order follows how and when the rows were saved.
        sel.orderBy("_update_time", true);
        DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
        List<RelatedGroupDb> relatedGroupDbs = dbUtil.findAll(sel);

        List<RelatedGroup> relatedGroups = new ArrayList<RelatedGroup>();
        if (relatedGroupDbs != null && relatedGroupDbs.size() > 0) {
            for (RelatedGroupDb relatedGroupDb : relatedGroupDbs) {
                relatedGroups.add(RelatedGroup.getRelatedGroup(relatedGroupDb));
            }
        }
        return relatedGroups;
    }

    @Override
    public void deleteRelatedGroup(long groupId) throws ResourceException {
        String selfUriString = SdkContext.getUidString();
        // Deletes only the server-side related-group link for the current user. Local rows are
        // removed separately by deleteLocalRelatedGroup.
        remote.deleteRelatedGroup(selfUriString, groupId);
    }

    @Override
    public void deleteLocalRelatedGroup(long groupId) throws DbException {
        // Removes every local related-group row for this group id. The server-side link is handled
        // by deleteRelatedGroup.
        ContactDbHelper.openContactDb(SdkContext.getAppContext()).delete(
                RelatedGroupDb.class, WhereBuilder.create("_group_id", " = ", groupId));
    }

    @Override
    public synchronized void saveRelatedGroups(List<RelatedGroupDb> relatedGroupDbs, boolean isServerModel) throws DbException {
        Logger.d("GroupOperatorImpl", "dbDeleteAndInsertRelatedGroup ");
        Logger.d("GroupOperatorImpl", "dbDeleteAndInsertRelatedGroup " + isServerModel + " " + Arrays.toString(relatedGroupDbs.toArray()));
        // A server list is reversed in place before stamping, so its first entry receives the
        // largest update time.
        if (isServerModel) {
            Collections.reverse(relatedGroupDbs);
        }
        {
            // Times are whole seconds, increased by one for each row, so every row in a call gets
            // a distinct value. For server list [A, B, C] saved at second 1000, the reversed order
            // stamps C 1000, B 1001 and A 1002.
            int updateTime = (int) (System.currentTimeMillis() / 1000);
            for (RelatedGroupDb r : relatedGroupDbs) {
                r.setUpdateTime(updateTime++);
            }
        }
        Logger.d("GroupOperatorImpl", "dbDeleteAndInsertRelatedGroup " + isServerModel + " " + Arrays.toString(relatedGroupDbs.toArray()));
        // Writes the stamped rows with saveAll; this method deletes no rows first.
        ContactDbHelper.openContactDb(SdkContext.getAppContext()).saveAll(RelatedGroupDb.class, relatedGroupDbs);
    }

    @Override
    public List<RelatedGroup> getRelatedGroupList(int start, int size) throws DbException {
        // Reads the AidGroupDb table, whereas getRelatedGroups reads RelatedGroupDb. Rows are
        // ordered by _update_time, the value saveLocalGroup stamps.
        Selector sel = Selector.from(AidGroupDb.class);
        sel.offset(start);
        sel.limit(size);
        sel.orderBy("_update_time", true);
        DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
        List<AidGroupDb> all = dbUtil.findAll(sel);
        List<RelatedGroup> relatedGroups = new ArrayList<RelatedGroup>();
        if (all != null && all.size() > 0) {
            for (AidGroupDb aidGroupDB : all) {
                relatedGroups.add(RelatedGroup.getRelatedGroup(aidGroupDB));
            }
        }
        return relatedGroups;
    }

    @Override
    public RelatedGroup getRelatedGroup(long pMessageId) throws DbException {
        Selector selector = Selector.from(AidGroupDb.class);
        selector.where("_message_id", " = ", pMessageId);

        List<AidGroupDb> all = ContactDbHelper.openContactDb(SdkContext.getAppContext()).findAll(
                selector);
        // When no row matches, the method throws DbException rather than returning null, so
        // callers must catch it. When several rows match, the first one is returned.
        if (all != null && all.size() > 0) {
            return RelatedGroup.getRelatedGroup(all.get(0));
        } else {
            throw new DbException();
        }

    }

    @Override
    public synchronized void saveLocalGroup(AidGroupDb aidGroupDB) throws DbException {
        DbUtils dbUtil = ContactDbHelper.openContactDb(SdkContext.getAppContext());
        // Stamps the current time in seconds before the upsert, which sets the row's place in the
        // order getRelatedGroupList uses.
        aidGroupDB.setUpdateTime((int) (System.currentTimeMillis() / 1000));
        dbUtil.saveOrUpdate(aidGroupDB);
    }

    @Override
    public ResultGroupSynRev syncGroupRev(String userUri) throws ResourceException {
        // The sync calls go through GroupFileManager.getInstance() directly rather than through
        // remote.
        return GroupFileManager.getInstance().getGroupSyncRev(userUri);
    }

    @Override
    public ResultGroupSyn syncGroups(String userUri, long revision, long size) throws ResourceException {
        return GroupFileManager.getInstance().syncGroups(userUri, revision, size);
    }

    @Override
    public ResultGroupSynInfoRev syncGroupInfoRev(String groupId) throws ResourceException {
        return GroupFileManager.getInstance().getGroupInfoRev(groupId);
    }

    @Override
    public ResultGroupMemberSyn syncGroupMembers(long groupId, long revision, long size) throws ResourceException {
        return GroupFileManager.getInstance().syncGroupMembers(groupId, revision, size);
    }

    @Override
    public long getLastGroupSeq() {
        // A new GroupSyncConfig is made on each call and no reference to it is kept, so values
        // shared between the setters and getters live in whatever storage that class uses, not in
        // this object.
        GroupSyncConfig config = new GroupSyncConfig();
        return config.getSynGroupRev();
    }

    @Override
    public long getGroupSeq(long gid) {
        GroupSyncConfig config = new GroupSyncConfig();
        // Per-group member revisions are keyed by the group id as a decimal string, so gid 42 uses
        // key "42". updateGroupSequence writes with the same key form.
        return config.getGroupMemberRev(gid + "");
    }

    @Override
    public void setLastGroupSeq(long seq) {
        GroupSyncConfig config = new GroupSyncConfig();
        config.setSynGroupRev(seq);
    }

    @Override
    public void updateGroupSequence(long groupId, long seq) {
        GroupSyncConfig config = new GroupSyncConfig();
        config.setGroupMemberRev(groupId+"", seq);
    }

    @Override
    public void setLastGroupInfoSeq(long time) {
        GroupSyncConfig config = new GroupSyncConfig();
        // Stores the argument as the sync time that getLastGroupInfoSeq reads back.
        config.setSynGroupTime(time);
    }

    @Override
    public long getLastGroupInfoSeq() {
        GroupSyncConfig config = new GroupSyncConfig();
        return config.getSynGroupTime();
    }

    @Override
    public List<Group> fetchRecommendedGroups(long from, long size) throws ResourceException {
        // Groups are built only when the reported total is above 0, so a zero total gives an empty
        // list even if the list has items. Each group is converted the same way as in
        // searchGroups.
        ResultGetRecomGroupList result = GroupFileManager.getInstance().getRecomGroupList(from, size);
        List<Group> groups = new ArrayList<Group>();
        if (result != null && result.getTotal() > 0) {
            List<GroupDetail> groupDetails = result.getList();
            if (groupDetails != null && groupDetails.size() > 0) {
                for (GroupDetail groupDetal : groupDetails) {
                    Group group = GroupFactory.newGroup(groupDetal.getConversationId(), String.valueOf(groupDetal.getOwnerUri()),
                            0, groupDetal.getGroupId(), groupDetal.getGroupName(), groupDetal.getTag(), String.valueOf(groupDetal
                                    .getGroupNumber()), groupDetal.getIntroduction(), groupDetal.getFullSequencer(), groupDetal
                                    .getSequencer());
                    Map<String, Object> mapGroupDetail = group.getGroupDetail();
                    if (mapGroupDetail == null) {
                        mapGroupDetail = new HashMap<String, Object>();
                    }
                    mapGroupDetail.put("member_num", groupDetal.getMemberCount());
                    mapGroupDetail.put("introduction", groupDetal.getIntroduction());
                    group.setGroupDetail(mapGroupDetail);
                    groups.add(group);
                }
            }
        }
        return groups;
    }

}
