/*
 * Turns group system notifications into calls on the shared SdkContactGroupChangedListener.
 * onSystemMessage parses the message's raw text as JSON and, by SystemNotify kind, hands it to a
 * private handler. Each handler reads fields such as gid, info, members and operator and forwards
 * them to the listener. handleSystemNotify is a separate yes/no check on a notification. It
 * returns false for normal or admin role changes and for member additions, removals or group
 * creation done by the group agent URI. Otherwise it returns the kind's own boolean value.
 */
package nd.sdp.android.im.contact.group.handler;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.group.SdkContactGroupChangedListener;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessor;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSystemMessageHandler implements BusinessProcessor {
    @Override
    public void onSystemMessage(SystemMessageImpl pMessage) {
        // A null message, or one without a SystemNotify, is ignored.
        if (pMessage != null) {

            SystemNotify pNotify = pMessage.getSystemNotify();
            if (pNotify != null) {
                JSONObject object = null;

                // If the raw text is not valid JSON, the method returns before any dispatch. Kinds
                // not listed in the switch also reach no handler.
                try {
                    object = new JSONObject(pMessage.getRawMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                switch (pNotify){
                    case GROUP_CREATED:
                        handleGroupCreated(object);
                        break;
                    case GROUP_INFO_CHANGED:
                        handleInfoChanged(object);
                        break;
                    case GROUP_ICON_CHANGED:
                        handleIconChanged(object);
                        break;
                    case GROUP_JOIN_ACCEPTED:
                        handleJoinAccepted(object);
                        break;
                    // Leaving the group yourself, being kicked and dismissal all take the same
                    // path, which closes the conversation and reports the group as removed.
                    case GROUP_SELF_EXIT:
                        handleGroupRemoved(object);
                        break;
                    case GROUP_KICKED:
                    case GROUP_DISMISSED:
                        handleGroupRemoved(object);
                        break;
                    case GROUP_MEMBER_ADDED:
                        handleMemberAdded(object);
                        break;
                    case GROUP_MEMBER_REMOVED:
                        handleMemberRemoved(object);
                        break;
                    case GROUP_MEMBER_EXIT:
                        handleMemberExit(object);
                        break;
                    case GROUP_MEMBER_ROLE_CHANGED:
                        handleMemberRoleChanged(object);
                        break;
                    case GROUP_INVITATION_ACCEPTED:
                        handleInvitationAccepted(object);
                        break;

                }

            }
        }

    }

    @Override
    public boolean handleSystemNotify(SystemNotify pNotify, JSONObject pObject) {
        // Stays false when pNotify is null; otherwise every path that does not return early takes
        // the kind's own value.
        boolean result = false;

        if (pNotify != null) {

            if (SystemNotify.GROUP_MEMBER_ROLE_CHANGED == pNotify){
                // optInt gives 0 when member_grade is absent. Only the normal and admin roles are
                // rejected here; any other lookup result falls through to the kind's value.
                int role = pObject.optInt("member_grade");
                GroupMemberRole memberRole = GroupMemberRole.getGroupMemberRoleByValue(role);
                if (memberRole == GroupMemberRole.GroupMemberRoleNormal
                        || memberRole == GroupMemberRole.GroupMemberRoleAdmin){
                    return false;
                }
            }else if (pNotify == SystemNotify.GROUP_MEMBER_ADDED || pNotify == SystemNotify.GROUP_MEMBER_REMOVED) {
                // The actor comes from the top-level operator field. When that is empty and an
                // info object exists, it falls back to info.owner_uri. A change made by the group
                // agent URI returns false.
                String operatorId = pObject.optString("operator");
                if (TextUtils.isEmpty(operatorId) && pObject.has("info")){
                    operatorId = pObject.optJSONObject("info").optString("owner_uri");
                }
                if (!TextUtils.isEmpty(operatorId) && MessageEntity.GROUP_AGENT_URI.equals(operatorId)){
                    return false;
                }
            }else if(SystemNotify.GROUP_CREATED == pNotify){
                // Same actor rule as for member changes: a group created by the group agent URI
                // returns false.
                String operatorId = pObject.optString("operator");
                if (TextUtils.isEmpty(operatorId) && pObject.has("info")){
                    operatorId = pObject.optJSONObject("info").optString("owner_uri");
                }
                if (!TextUtils.isEmpty(operatorId) && MessageEntity.GROUP_AGENT_URI.equals(operatorId)){
                    return false;
                }
            }

            result = pNotify.getValue();

        }

        return result;
    }

    /**
     * 申请加入群处理
     *
     * @param object
     */
    private void handleJoinAccepted(JSONObject object) {
        // optLong gives 0 for a missing gid, and the listener is still called with that 0.
        long gid = object.optLong("gid");
            SdkContactGroupChangedListener.INSTANCE.onJoinGroupAccept(gid);
    }

    /**
     * 同意群组邀请
     *
     * @param object 需要处理的消息内容
     */
    private void handleInvitationAccepted(JSONObject object){
        String uri = object.optString("uri");
        String gid = object.optString("gid");
        // optString returns an empty string, not null, for a missing key, so this branch runs even
        // when gid is absent.
        if (gid != null){
            SdkContactGroupChangedListener.INSTANCE.onInviteGroupMemberAccept(StringUtils2.parseLongOrZero(gid), uri);
        }

    }

    /**
     * 处理群解散、被踢出或退群事件
     *
     * @param object
     */
    private void handleGroupRemoved(JSONObject object) {
        // Without an info object nothing is closed and the listener is not told.
        JSONObject info = object.optJSONObject("info");
        if (info != null) {
            String gid = info.optString("gid");
            if (gid != null) {
                String conversationId = info.optString("convid");
                Logger.d("chatLog", "remove group:" + conversationId + ",gid:" + gid);
                if (conversationId != null) {
                    // The local conversation for convid is taken off the list, if one exists,
                    // before the listener hears about the removal.
                    Conversation conversation = _IMManager.instance.getConversation(conversationId);
                    if (conversation != null) {
                        ((ConversationImpl)conversation).removeFromList();
                    }

                }
                // The gid arrives as text in info and is converted with
                // StringUtils2.parseLongOrZero before being passed on.
                long lGid = StringUtils2.parseLongOrZero(gid);
                SdkContactGroupChangedListener.INSTANCE.onRemoveGroup(lGid);
            }
        }

    }

    /**
     * 成员入群通知
     * @param object
     */
    private void handleMemberAdded(JSONObject object) {
        // Empty entries in members are skipped and the rest are collected. When an entry equals
        // the current user's uid, the group itself is added first from the info fields, since the
        // user has just joined it.
        long gid = object.optLong("gid");
        JSONArray jsonArray = object.optJSONArray("members");
        List<String> members = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (TextUtils.isEmpty(jsonArray.optString(i))) {
                continue;
            }
            members.add(jsonArray.optString(i));
            if (jsonArray.optString(i).equals(SdkContext.getUidString())) {
                JSONObject info = object.optJSONObject("info");
                //当前用户被加入时，添加该群组
                String convid = info.optString("convid");
                // The creation time is not read from the payload; 0 is passed instead.
                long cTime = 0L;
                String creatorId = info.optString("owner_uri");
                String groupName = info.optString("gname");
                String introduction = info.optString("introduction");
                String groupNumber = info.optString("gno");
                int tag = info.optInt("tag");
                String fullSequencer = info.optString("full_sequencer");
                String sequencer = info.optString("simple_sequencer");
                SdkContactGroupChangedListener.INSTANCE.onAddGroup(convid, creatorId, cTime, gid, groupName, tag,
                        groupNumber, introduction, fullSequencer, sequencer);
            }
        }
        // Called once after the loop with every non-empty member id, even if the list is empty.
        SdkContactGroupChangedListener.INSTANCE.onAddGroupMember(gid, members);
    }

    /**
     * 创建群
     * @param object
     */
    private void handleGroupCreated(JSONObject object){
        // The group is added only when info.gid is positive. optLong gives 0 for a missing gid, so
        // such a notification is dropped.
        JSONObject info = object.optJSONObject("info");
        long gid = info.optLong("gid");
        if(gid > 0){
            String convid = info.optString("convid");
            long cTime = 0L;
            String creatorId = info.optString("owner_uri");
            String groupName = info.optString("gname");
            String introduction = info.optString("introduction");
            String groupNumber = info.optString("gno");
            int tag = info.optInt("tag");
            String fullSequencer = info.optString("full_sequencer");
            String sequencer = info.optString("simple_sequencer");
            SdkContactGroupChangedListener.INSTANCE.onAddGroup(convid, creatorId, cTime, gid, groupName, tag,
                    groupNumber, introduction, fullSequencer, sequencer);
            // Runs only after onAddGroup has received the group's name, owner, number, tag and
            // sequencers.
            SdkContactGroupChangedListener.INSTANCE.onCreateGroup(gid);
        }
    }

    /**
     * 群成员角色改变
     * @param object
     */
    private void handleMemberRoleChanged(JSONObject object){
        String gid = object.optString("gid");
        if (gid != null){
            // Member ids come from parseMemberUids, so a missing members array gives an empty list
            // rather than an error.
            List<String> uids = parseMemberUids(object);
            int role = object.optInt("member_grade");
            // The numeric member_grade, 0 when absent, is mapped to a GroupMemberRole that applies
            // to all listed uids.
            GroupMemberRole memberRole = GroupMemberRole.getGroupMemberRoleByValue(role);
            SdkContactGroupChangedListener.INSTANCE.onGroupMemberRoleChange(Long.parseLong(gid),uids,memberRole);

        }

    }

    /**
     * 成员被踢处理
     *
     * @param object
     */
    private void handleMemberRemoved(JSONObject object) {
        String gid = object.optString("gid");
        if (gid != null) {
            List<String> ids = parseMemberUids(object);
            SdkContactGroupChangedListener.INSTANCE.onRemoveGroupMember(StringUtils2.parseLongOrZero(gid), ids);
        }

    }

    /**
     * getJSONArray throws when members is missing or is not an array; that is caught and an empty
     * list is returned. Each element goes through String.valueOf, so a numeric id 12345 becomes
     * "12345".
     */
    private ArrayList<String> parseMemberUids(JSONObject object) {
        ArrayList<String> ids = new ArrayList<>();
        try {
            JSONArray jsonArray = object.getJSONArray("members");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String uidData = String.valueOf(jsonArray.get(i));
                    ids.add(uidData);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * 成员退群处理
     *
     * @param object
     */
    private void handleMemberExit(JSONObject object) {
        String gid = object.optString("gid");
        if (gid != null) {
            // operator holds the id of the member who left, and it is forwarded with the parsed
            // gid.
            String operator = object.optString("operator");
            SdkContactGroupChangedListener.INSTANCE.onGroupMemberQuit(StringUtils2.parseLongOrZero(gid), operator);
        }
    }

    /**
     * 群组信息改变消息处理
     *
     * @param object
     */
    private void handleInfoChanged(JSONObject object) {
        // The whole info object is passed on as JSON text together with its gid.
        JSONObject info = object.optJSONObject("info");
        long gid = info.optLong("gid");
        SdkContactGroupChangedListener.INSTANCE.onGroupInfoChange(gid, info.toString());
    }

    /**
     * 群组icon改变消息
     * @param object
     */
    private void handleIconChanged(JSONObject object){
        String gid = object.optString("gid");
        // The gid stays text and is forwarded only when non-empty; a missing key gives an empty
        // string and is skipped.
        if (!TextUtils.isEmpty(gid)){
            SdkContactGroupChangedListener.INSTANCE.onGroupIconChange(gid);
        }
    }


}
