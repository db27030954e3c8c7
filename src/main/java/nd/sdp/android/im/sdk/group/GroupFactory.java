/*
 * Builds a Group from the given fields, ranking the local user as owner when they are the creator
 * and as a normal member otherwise.
 */
package nd.sdp.android.im.sdk.group;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;

public final class GroupFactory {
    public static Group newGroup(String convid,
                                 String creatorId,
                                 long cTime,
                                 long gid,
                                 String groupName,
                                 int tag,
                                 String groupNumber,
                                 String introduction,
                                 String fullSequencer,
                                 String simpleSequencer){
        Group group = new Group();
        // Exact string match against the local user id; a null creatorId throws
        // NullPointerException here.
        if(creatorId.equals(SdkContext.getUidString())){
            group.grade = GroupMemberRole.GroupMemberRoleOwner
                    .getIntValue();
        }else{
            group.grade = GroupMemberRole.GroupMemberRoleNormal
                    .getIntValue();
        }
        group.gid = gid;
        group.convid = convid;
        group.groupName = groupName;
        group.tag = tag;
        // ownerUri holds the local user's id whoever created the group, the same stamp
        // getGroupList puts on each loaded group.
        group.ownerUri = SdkContext.getUidString();
        group.fullSequencer = fullSequencer;
        group.sequencer = simpleSequencer;
        return group;
    }
}
