package nd.sdp.android.im.contact.group;

import android.support.annotation.Nullable;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;
import java.util.Map;

import nd.sdp.android.im.contact.group.local_model.AidGroupDb;
import nd.sdp.android.im.contact.group.local_model.RelatedGroup;
import nd.sdp.android.im.contact.group.local_model.RelatedGroupDb;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.group.enumConst.GroupTag;

/**
 * Callers handle ResourceException from the fetch, sync, patch and other methods that declare it,
 * and DbException from the local-storage methods that declare it. The plain get methods declare
 * neither exception.
 */
public interface GroupDataSource {
    /**
     * 查找信息修订版
     * @param sequence
     * @return
     */
    ResultGroupSynInfoRev syncGroupInfoRev(String sequence) throws ResourceException;

    @Nullable
    List<Group> getAllGroups();

    /**
     * 分页获取群组
     * @param offset 起始位置
     * @param limit 每页数量
     * @return 群组列表
     * @throws ResourceException
     */
    List<Group> fetchGroups(int offset, int limit) throws ResourceException;

    /**
     * Declares no checked exception, unlike searchGroups, which takes the same limit and times
     * paging pair.
     */
    GroupSearchResult getNotices(long id ,int limit, int times);
    /**
     * 获取当前用户所有群组的修改版本
     */
    ResultGroupSynRev syncGroupRev(String groupInfoSeq) throws ResourceException;

    /**
     * 同步群组
     * @param sequence
     * @param start
     * @param end
     */
    ResultGroupSyn syncGroups(String sequence, long start, long end) throws ResourceException;

    /**
     * 同步群成员
     * @param gid 群ID
     * @param start
     * @param end
     */
    ResultGroupMemberSyn syncGroupMembers(long gid, long start, long end) throws ResourceException;

    /**
     * 通过ID获取群组
     * @param groupId
     * @return 群组
     */
    Group getGroup(long groupId);
    /**
     * Looks the group up on the server by its group number, not by its id.
     */
    Group fetchGroupByNumber(long groupNumber) throws ResourceException;
    /**
     * Returns nothing and may throw ResourceException, so a failure has to be caught here.
     */
    void deleteRelatedGroup(long groupId) throws ResourceException;

    /**
     * 通过ConversationId获取群组
     * @param conversionId
     * @return  群组
     * @throws ResourceException
     */
    Group fetchGroupByConvId(String conversionId) throws ResourceException;

    /**
     * Counterpart of fetchGroupByConvId that declares no checked exception.
     */
    Group getGroupByConvId(String conversionId);

    /**
     * All three sequence getters return a plain long. This one is per group; the two below are the
     * last group and group-info sequences.
     */
    long getGroupSeq(long gid);

    long getLastGroupSeq();

    long getLastGroupInfoSeq();
    /**
     *
     * @param offset
     * @param limit
     * @return  返回推荐群组
     * @throws ResourceException
     */
    List<Group> fetchRecommendedGroups(long offset, long limit) throws ResourceException;


    /**
     * 根据关键字搜索群组
     * @param keyword  关键字
     * @param limit，times  取出第几页，每页多少个
     * @return 群组列表
     * @throws ResourceException
     */
    List<Group> searchGroups(String keyword,int limit,int times)throws ResourceException;

   /**
    * Declares DbException rather than ResourceException, unlike searchGroups, which takes the same
    * keyword, limit and times.
    */
   List<Group> queryGroupsByTag(GroupTag tag, String keyword, int limit, int times) throws  DbException;
   /**
    * 获取单个群成员的信息
    * @param gid 群ID
    */
   Map<String,Object> fetchMember(long gid , String uri);
   /**
    * 修改单个群成员的信息（比如备注）
    * @param gid 群ID
    */
   boolean patchMember(long gid , String uri, Map<String,Object> content) throws ResourceException;
   /**
    * 设置群组的接受/拒绝属性
    * @param uid 用户ID
    * @param gid 群组ID
    * @param pCont 接受或者拒绝的内容
    */
   void approveJoinRequest(String uid,long gid , PatchGroupApproveCont pCont) throws ResourceException;

   /**
    * 获取群成员列表
    * @param gid 群组ID
    * @param offset 查询起始位置
    * @param length 查询步长
    */
   List<GroupMember>  getMembersPage(long gid , int offset , int length);
   /**
    * 获取群成员列表
    * @param gid 群组ID
    * @param offset 查询起始位置
    * @param length 查询步长
    */
   ResultGetGroupMemberList fetchGroupMemberList(long gid , int offset , int length) throws ResourceException;
   /**
    * 创建群组
    * @param gname 群名
    * @param introductionText 简介
    * @param policy 申请加群是否需要验证
    * @param members 群成员URI列表
    * @param tag 群标签
    * @return 创建的群组详情
    */
   GroupDetail createGroup(String gname , String introductionText , GroupJoinRequestPolicy policy , List<String> members , int tag)throws ResourceException;
   /**
    * 发布新公告
    * @param gid 群组ID
    * @param notice
    */
   GroupNotice postGroupNotice(long gid, PostGroupNotice notice) throws ResourceException;


   /**
    * 获取入群申请列表
    * @param gid 群组id
    * @param offset 起始位置
    * @param length 查询步长
    */
   List<GroupItem> getJoinRequests(long gid  , int offset , int length);

   /**
    * 删除公告
    * @param gid 群组id
    * @param noticeId 通知ID
    */
   GroupNotice deleteNotice(long gid ,long noticeId  , PostGroupNotice notice) throws ResourceException;
   /**
    * 设置群-用户关系（比如消息免打扰）
    * @param uri 用户
    * @param userConf 用户关系
    */
   void setUserConf(String uri,GroupUserConf userConf) throws ResourceException;
   /**
    * 获取群用户配置
    * @param gid 群组id
    */
   GroupUserConf getUserConf(String gid);

   /**
    * 获取群组属性
    * @param gid 群组ID
    */
   Map<String, Object> fetchGroupProperties(long gid) throws ResourceException;
   /**
    * 设置群组属性
    * @param groupId 群组ID
    * @param properties 属性
    */
   Map<String, Object> setGroupProperty(long groupId, Map<String, Object> properties) throws ResourceException;
   /**
    * 删除本地保存的群成员，uri为null时删除该群全部成员
    * @param gid 群ID
    * @param uri 成员uri
    */
   void deleteLocalMembers(long gid, String uri) ;
   /**
    * 设置是否接收来自群聊的信息
    * @param gid 群ID
    * @param opinion 消息接收设置
    */
   void setMessageConfig(long gid, nd.sdp.android.im.sdk.group.enumConst.GroupMessageConfig opinion);
   /**
    * 设置群管理员
    * @param gid 群组ID
    * @param IDs 需要设为管理员的群成员ID列表
    * @return 设置成功返回true；否则返回false
    */
   boolean addAdmins(long gid, String ...IDs) throws ResourceException;
   /**
    * 设置用户群组角色
    * @param gid 群ID
    * @param newRole 需要设置成的群角色
    */
   void setMemberRole(long gid, GroupMemberRole newRole);

   /**
    * 解散群组
    * @param groupId 解散的群的ID
    */
   void dismissGroup(long groupId) throws ResourceException;
   /**
    * 主动退群
    * @param uid 当前用户uid
    */
   void quitGroup(long groupId, String uid)throws ResourceException;
   /**
    * 根据群组ID返回群
    * @param groupId 群ID
    */
   Group getCachedGroup(long groupId);

   Group getLocalGroup(long groupId);

   /**
    * Looks a member up by group id plus member uri, not by uid.
    */
   GroupMember getGroupMember(long gid, String uri);

   /**
    * 邀请成员(群管理)
    * @param gid 群ID
    * @param memcard 用户id
    */
   ResultGroupInvite inviteMembers(long gid, String ...memcard)throws ResourceException;
   /**
    * 邀请成员(用户是否确定接受)
    * @param gid 群ID
    * @param pCont 接收或者拒绝的内容
    */
   void confirmInvitees(long gid , UserConfirmGroupInviteesCont pCont) throws ResourceException;

   /**
    * 从指定群组中删除成员
    * @param gid 群id
    * @param uid 群成员id
    * @return
    * @throws ResourceException
    */
   boolean removeMember(long gid, String uid) throws ResourceException;
   /**
    * removeMember, removeAdmin and transferOwner take the same gid and uid, and each may throw
    * ResourceException.
    */
   boolean removeAdmin(long gid, String uid) throws ResourceException;
   ResultUserReq requestJoin(long gid, String message)throws ResourceException;
   boolean transferOwner(long gid, String uid)throws ResourceException;

   /**
    * These save and update methods declare no checked exception, while saveLocalGroup and
    * saveRelatedGroups declare DbException.
    */
   void saveGroupMember(GroupMember groupMember);
   void saveGroupMembers(long gid, List<GroupMember> groupMembers);
   void updateGroupMember(GroupMember groupMember);
   void saveGroup(Group group);
   void saveLocalGroup(AidGroupDb aidGroupDb) throws DbException;
   /**
    * GroupIdCache calls this with start 0 and limit -1 when it rebuilds its convId map.
    */
   List<Group> getLocalGroups(int start,int limit);
   void saveRelatedGroups(List<RelatedGroupDb> dbList, boolean identify) throws DbException;
   /**
    * Declares ResourceException, while the other related-group reads below declare DbException.
    */
   List<RelatedGroupDb> fetchRelatedGroups(int start, int limit) throws ResourceException;
   RelatedGroup getRelatedGroup(long gid) throws DbException;
   /**
    * Takes start before limit.
    */
   List<RelatedGroup> getRelatedGroups(int start, int limit) throws DbException;
   /**
    * Takes limit before offset, the reverse of getRelatedGroups. Swapping the arguments changes
    * the page without any error.
    */
   List<RelatedGroup> getRelatedGroupList(int limit, int offset) throws DbException;
   void setLastGroupInfoSeq(long time);
   void clearGroup(long groupId);
   void setLastGroupSeq(long seq);
   void updateGroupSequence(long gid, long sequence);
   void updateGroupNotice(long gid, long noticeId, PostGroupNotice notice) throws ResourceException;

   boolean setConversationMessageConfig(long gid , String pConvCard, nd.sdp.android.im.sdk.group.enumConst.GroupMessageConfig pOpinion);
   void deleteLocalRelatedGroup(long groupId) throws DbException;
}
