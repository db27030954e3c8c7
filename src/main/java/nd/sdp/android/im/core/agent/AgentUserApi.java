/*
 * Fetches agent users over REST and builds avatar paths from two static base URLs that every
 * caller shares, so the setters must run before the first request.
 */
package nd.sdp.android.im.core.agent;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import nd.sdp.android.im.contact.tool.ResourceConfigurer;

public class AgentUserApi {
    private static String baseUrl = "";
    private static String avatarServiceUrl = "";

    public static void setBaseUrl(String url){
        baseUrl = url;
    }

    public static AgentUser fetchAgentUser(String uri) throws ResourceException {
        String url = baseUrl + "/agents/users/"+uri;
        ClientResource cr = new ClientResource(url);
        ResourceConfigurer.applyTenantHeaders(cr);
        // Sends a GET with tenant headers and maps the JSON body onto AgentUser; a
        // ResourceException propagates to the caller.
        AgentUser info = cr.get(AgentUser.class);

        return info;
    }

    public static String getAvatarUrl(String uri) {
        // For avatarServiceUrl "svc" and uri "42" this yields "/svc/agent_user_avatar/42.jpg".
        return String.format("/%s/agent_user_avatar/%s.jpg", avatarServiceUrl, uri);
    }

    public static void setAvatarServiceUrl(String avatarService) {
        AgentUserApi.avatarServiceUrl = avatarService;
    }

}
