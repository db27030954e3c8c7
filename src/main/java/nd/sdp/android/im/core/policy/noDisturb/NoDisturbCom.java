/*
 * Wraps three calls to the conversation do-not-disturb endpoints on the group service base URL:
 * setting one conversation's state, querying the states of a list of conversations, and paging
 * through changes since a timestamp. Each call attaches tenant headers and sends the request. On
 * ResourceException it prints and logs the error and returns null, so callers cannot tell a
 * failure from an empty response body.
 */
package nd.sdp.android.im.core.policy.noDisturb;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;

import nd.sdp.android.im.contact.group.GroupConfig;
import nd.sdp.android.im.contact.tool.ResourceConfigurer;

public class NoDisturbCom {
    /**
     * 设置会话的免打扰状态
     *
     * @param conversationId 会话的Id
     * @param isNoDisturb 是否要设置为免打扰
     * @return 成功，返回免打扰的详细信息；失败，返回为null
     */
    public static NoDisturbDetail setNoDisturb(String conversationId, boolean isNoDisturb) {
        String mainUrl = GroupConfig.mainGroupBaseUrl + "/conversations/%s/policies/nodisturb";
        // The conversation id fills the %s path segment and is also sent in the body; the boolean
        // maps to 1 for on and 0 for off.
        mainUrl = String.format(mainUrl, conversationId);
        NoDisturbSimple noDisturbSimple = new NoDisturbSimple();
        noDisturbSimple.convid = conversationId;
        noDisturbSimple.no_disturb = isNoDisturb ? 1 : 0;

        ClientResource cr = new ClientResource(mainUrl);
        ResourceConfigurer.applyTenantHeaders(cr);
        NoDisturbDetail mNoDisturbDetail = null;
        try {
            mNoDisturbDetail = cr.post(noDisturbSimple, NoDisturbDetail.class);
        } catch (ResourceException e) {
            e.printStackTrace();
            Logger.e("chatLog", "setNoDisturb error:" + conversationId + "," + "isNoDisturb:" + isNoDisturb + "," + e.getMessage());
        }
        return mNoDisturbDetail;
    }

    /**
     * 对数据服务的协议封装 conversationIds
     *
     */
    private static class QueryConversationList {

        /**
         * Serialized as a JSON object whose convid key holds the array of ids; this is the request
         * body of the query call.
         */
        @JsonProperty("convid")
        @JsonDeserialize(contentAs = String.class)
        public List<String> conversationIds;
    }

    /**
     * 根据会话Id的集合查询会话的免打扰状态
     *
     * @param conversationIds 会话Id的集合
     * @return 失败或集合为null时返回null
     */
    public static NoDisturbSimpleList queryNoDisturb(List<String> conversationIds) {
        if (conversationIds == null) {
            // A null list returns without any request, while an empty list is still posted.
            return null;
        }
        String mainUrl = GroupConfig.mainGroupBaseUrl + "/conversations/policies/nodisturb/actions/query";
        QueryConversationList list = new QueryConversationList();
        list.conversationIds = conversationIds;
        ClientResource cr = new ClientResource(mainUrl);
        ResourceConfigurer.applyTenantHeaders(cr);
        NoDisturbSimpleList result = null;
        try {
            result = cr.post(list, NoDisturbSimpleList.class);
        } catch (ResourceException e) {
            e.printStackTrace();
            // Ids are joined with trailing commas, so ids a and b log as ",query list:a,b,"
            // followed by the exception message.
            StringBuilder str = new StringBuilder(",query list:");
            for (String listString : conversationIds) {
                str.append(listString + ",");
            }
            Logger.e("chatLog", "queryNoDisturbInfo error:" + str.toString() + e.getMessage());

        }
        return result;
    }

    /**
     * 按更新时间分页获取免打扰设置的增量
     *
     * @param time 时间
     * @return 失败时返回null
     */
    public static NoDisturbSimpleList getIncrement(long time, int start, int count) {
        String mainUrl = GroupConfig.mainGroupBaseUrl + "/conversations/policies/nodisturb?update_time=%d&$offset=%d&$limit=%d";
        // For time 0, start 0 and count 20 the query becomes update_time=0&$offset=0&$limit=20;
        // start is an offset into the results and count is the page size.
        mainUrl = String.format(mainUrl, time, start, count);
        ClientResource cr = new ClientResource(mainUrl);
        ResourceConfigurer.applyTenantHeaders(cr);
        NoDisturbSimpleList result = null;
        try {
            result = cr.get(NoDisturbSimpleList.class);
        } catch (ResourceException e) {
            e.printStackTrace();
            Logger.e("chatLog", "getIncrement error:" + e.getMessage() + "," + mainUrl);
        }
        return result;
    }

}
