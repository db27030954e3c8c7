package nd.sdp.android.im.sdk.group;

import java.util.List;

import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;

/**
 * 群成员变化监听<br>
 * 如：群成员退出，群成员加入，群成员角色变化<br>
 */
public interface GroupMemberChangedObserver {

    /**
     * 添加群成员通知
     *
     * @param gid    群id
     * @param gBrief 添加的成员列表
     */
    public void onGroupMembersAdded(long gid, List<GroupMember> gBrief);

    /**
     * 成员从群组被删除通知
     *
     * @param gid            群id
     * @param memberUris 成员uri列表
     */
    public void onGroupMembersRemoved(long gid, List<String> memberUris);

    /**
     * 群成员角色变化
     *
     * @param gid    群id
     * @param gb 群成员
     */
    public void onGroupMemberRoleChanged(long gid, GroupMember gb);

    /**
     * 群成员退出
     *
     * @param uri uri
     */
    public void onGroupMemberExit(long gid, String uri);

    /**
     * 成员被添加通知
     *
     * @param membersUriAdded     添加的成员uri列表
     * @param role               添加的成员角色
     */
    public void onGroupMembersAddedByRole(long gid, List<String> membersUriAdded, GroupMemberRole role);

    /**
     * 群成员变化
     *
     * @param members 变化的成员列表
     */
    public void onGroupMembersChanged(long gid , List<GroupMember> members);
}
