package nd.sdp.android.im.sdk.group;

import java.util.List;

import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;

/**
 * 群成员变化监听
 */
public class GroupMemberChangedAdapter implements GroupMemberChangedObserver {
    /**
     * 添加群成员通知
     * @param gId
     * @param groupBriefs
     */
    @Override
    public void onGroupMembersAdded(long gId, List<GroupMember> groupBriefs) {
    }

    /**
     * 群成员被删除通知
     * @param gId
     * @param memberUris
     */
    @Override
    public void onGroupMembersRemoved(long gId, List<String> memberUris) {
    }

    /**
     * 群成员角色变化
     * @param gId
     * @param gb
     */
    @Override
    public void onGroupMemberRoleChanged(long gId, GroupMember gb) {
    }

    /**
     * 群成员退出
     * @param gId
     * @param uri
     */
    @Override
    public void onGroupMemberExit(long gId, String uri) {
    }

    /**
     * 成员被添加通知（含角色）
     * @param gId
     * @param membersUriAdded
     * @param role
     */
    @Override
    public void onGroupMembersAddedByRole(long gId, List<String> membersUriAdded, GroupMemberRole role) {
    }


    /**
     * 群成员变化
     * @param memberUrisUpdated 变化的成员列表
     */
    @Override
    public void onGroupMembersChanged(long gid ,List<GroupMember> memberUrisUpdated) {

    }
}
