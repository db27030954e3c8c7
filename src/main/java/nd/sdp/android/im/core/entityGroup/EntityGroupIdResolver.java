/*
 * Turns a conversation id into the real entity group id, returned as a string that is empty when
 * nothing is found. For GROUP conversations both lookups use the gid of the matching group in the
 * current user's group list. For P2P conversations getEntityGroupId asks the server and caches the
 * answer in the entity_group table, while getEntityGroupIdLocal only reads that table. Any other
 * type, a null type or a null conversation id yields the empty string.
 */
package nd.sdp.android.im.core.entityGroup;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/**
 * 实体群组Id解析类。
 * 用于获取真实的groupId
 */
public class EntityGroupIdResolver {

    public static String getEntityGroupId(EntityGroupType entityGroupType, String conversationId) {
        String entityGroupId = "";
        if (entityGroupType == null || conversationId == null) {
            return entityGroupId;
        }
        switch (entityGroupType) {
            case GROUP:
                // 实体群-GROUP时，groupId为gid
                Group group = _IMManager.instance.getMyGroups().getGroupByConversationId(conversationId);
                if(group == null) {
                    return entityGroupId;
                }
                // Appending the empty string yields the gid as text, e.g. gid 123 becomes "123".
                entityGroupId = group.getGid() + entityGroupId;
                break;

            case P2P:
                try {
                    EntityGroup entityGroup = EntityGroupRepository.getEntityGroupByConversationId(conversationId);
                    if (entityGroup != null) {
                        // Each successful server lookup is written to the local table, so the
                        // local variant can later answer without a request.
                        saveEntityGroup(entityGroup);
                        entityGroupId = entityGroup.getGroupId();
                    }

                } catch (ResourceException pE) {
                    pE.printStackTrace();
                    Logger.e("chatLog", "getEntityGroupIdFromServer error:" + pE.getMessage() + ",conversationId:" + conversationId);
                }

                break;

            default:
                break;
        }
        return entityGroupId;
    }


    public static String getEntityGroupIdLocal(EntityGroupType entityGroupType, String conversationId) {
        String entityGroupId = "";
        if (entityGroupType == null || conversationId == null) {
            return entityGroupId;
        }

        switch (entityGroupType) {
            case GROUP:
                // 实体群-GROUP时，groupId为gid
                Group group = _IMManager.instance.getMyGroups().getGroupByConversationId(conversationId);
                if(group == null) {
                    return entityGroupId;
                }
                entityGroupId = group.getGid() + entityGroupId;
                break;
            case P2P:
                // No network here: a conversation never fetched through getEntityGroupId has no
                // row and gives an empty string.
                EntityGroup entityGroup = loadEntityGroup(conversationId);
                if (entityGroup != null) {
                    entityGroupId = entityGroup.getGroupId();
                }
                break;

            default:
                break;
        }
        return entityGroupId;

    }

    private static void saveEntityGroup(EntityGroup entityGroup) {
        if (entityGroup == null) {
            return;
        }
        DbUtils db = ImDbUtils.getCommonDb();
        try {
            // Database errors are only printed, so a failed save leaves the returned id
            // unaffected.
            db.save(entityGroup, "entity_group");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static EntityGroup loadEntityGroup(String conversationId) {
        // An empty id returns null before the database is opened; a missing row or a DbException
        // also ends in null.
        if(TextUtils.isEmpty(conversationId)) {
            return null;
        }
        DbUtils db = ImDbUtils.getCommonDb();
        EntityGroup entityGroup = null;
        try {
            Selector selector = Selector.from(EntityGroup.class).where("conversationId", "=", conversationId);
            entityGroup = db.findFirst(selector, "entity_group");
            if (entityGroup != null) {
                return entityGroup;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

}
