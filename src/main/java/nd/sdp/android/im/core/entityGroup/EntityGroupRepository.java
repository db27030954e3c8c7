/*
 * Wraps the group service's HTTP endpoints. Each method builds a URL on
 * GroupConfig.mainGroupBaseUrl, applies tenant headers through ResourceConfigurer and performs one
 * GET or POST that maps the response to a class. The methods are static and share no state;
 * network failures reach the caller as ResourceException, and several methods return null for
 * missing input without making a request. getGroupFileSession skips HTTP and reads from
 * GroupFileManager instead.
 */
package nd.sdp.android.im.core.entityGroup;

import android.text.TextUtils;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;

import nd.sdp.android.im.contact.group.GroupConfig;
import nd.sdp.android.im.contact.group.GroupFileManager;
import nd.sdp.android.im.contact.group.GroupSession;
import nd.sdp.android.im.contact.group.groupFile.GroupFileSession;
import nd.sdp.android.im.contact.tool.ResourceConfigurer;
import nd.sdp.android.im.core.utils.CollectionUtils;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk.im.conversation.GroupReceiptDetail;

/**
 * 实体群仓库类。
 * 通过HTTP请求获取实体群相关信息。
 *
 */
public final class EntityGroupRepository {


    /**
     * 根据会话id从Server获取实体群信息。
     *
     * @return 获取到的实体群，没有时为null
     * @throws ResourceException 请求网络异常
     */
    public static EntityGroup getEntityGroupByConversationId(String conversationId) throws ResourceException {
        // 拼接URL
        String url = GroupConfig.mainGroupBaseUrl + "/groups?convid=" + conversationId;
        ClientResource cr = new ClientResource(url);
        ResourceConfigurer.applyTenantHeaders(cr);
        // 请求网络
        EntityGroupInfo pGroupInfo = cr.get(EntityGroupInfo.class);

        EntityGroup entityGroup = null;

        // An absent body or an empty items list gives null; with several items only the first is
        // used.
        if (pGroupInfo != null) {
            List<EntityGroup> entityGroupList = pGroupInfo.getMembers();
            if (entityGroupList != null && !entityGroupList.isEmpty()) {
                entityGroup = entityGroupList.get(0);
            }
        }

        return entityGroup;
    }

    /**
     * 创建GroupSession会话请求
     *
     * @throws ResourceException 请求网络异常
     */
    public static GroupSession getGroupSession(String gid) throws ResourceException {
        String url = String.format(GroupConfig.mainGroupBaseUrl + "/groups/%s/content/session", gid);
        ClientResource cr = new ClientResource(url);
        ResourceConfigurer.applyTenantHeaders(cr);
        // Sends a bodyless POST and maps the reply to a GroupSession.
        GroupSession session = cr.post(GroupSession.class);
        return session;
    }

    public static GroupFileSession getGroupFileSession(String gid) {
        GroupFileSession ret = null;

        // A null or empty gid returns null without consulting GroupFileManager; otherwise the gid
        // is converted to a long for the lookup.
        if (TextUtils.isEmpty(gid)) {
            return ret;
        }

        long lGid = StringUtils2.parseLongOrZero(gid);

        ret = GroupFileManager.getInstance().getFileSession(lGid);

        return ret;
    }

    /**
     * <p>获取回执详情</p>
     *
     * @throws ResourceException 请求网络异常
     */
    public static GroupReceiptDetail getReceiptDetail(String conversationId, long msgClientId) throws ResourceException {

        GroupReceiptDetail ret = null;

        // The do-while(false) block serves as a breakable scope: each break skips the request and
        // leaves ret null.
        do {
            // An id below 1, e.g. 0, or a null conversation returns null with no request.
            if (conversationId == null || msgClientId < 1) {
                break;
            }

            // For conversation c1 and id 42 the path ends in
            // /conversations/c1/messages/42/receiptdetail.
            String url = String.format(GroupConfig.mainGroupBaseUrl + "/conversations/%s/messages/%d/receiptdetail", conversationId, msgClientId);
            ClientResource cr = new ClientResource(url);
            ResourceConfigurer.applyTenantHeaders(cr);

            ret = cr.get(GroupReceiptDetail.class);

        } while (false);

        return ret;
    }


    /**
     * 发送转发消息
     *
     * @throws ResourceException 请求网络异常
     */
    public static ForwardMessageResource sendForwardMessages(ForwardMessageBeanList fmbl) throws ResourceException {
        ForwardMessageResource ret = null;

        do {
            // Nothing is posted when the list is null or its messages are null or empty.
            if (fmbl == null || CollectionUtils.isEmpty(fmbl.messages)) {
                break;
            }
            String url = String.format(GroupConfig.mainGroupBaseUrl + "/conversations/multi_messages");
            ClientResource cr = new ClientResource(url);
            ResourceConfigurer.applyTenantHeaders(cr);

            // The whole list is sent as the JSON body, and the reply is mapped to
            // ForwardMessageResource.
            ret = cr.post(fmbl, ForwardMessageResource.class);

        } while (false);

        return ret;
    }

    /**
     * 获取转发的消息列表
     *
     * @throws ResourceException 请求网络异常
     */
    public static ForwardMessageBeanList getForwardMessages(String messageKey) throws ResourceException {
        ForwardMessageBeanList forwardMessageBeans = null;
        // A null key returns null; any other key is put into the path as given.
        if (messageKey == null) {
            return null;
        }
        String url = String.format(GroupConfig.mainGroupBaseUrl + "/conversations/multi_messages/%s", messageKey);
        ClientResource cr = new ClientResource(url);
        ResourceConfigurer.applyTenantHeaders(cr);
        forwardMessageBeans = cr.get(ForwardMessageBeanList.class);
        return forwardMessageBeans;
    }
}
