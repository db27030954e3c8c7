/*
 * Fetches language resources and templates over REST and maps the JSON reply onto result objects.
 * The requested ids are appended, comma-separated, to a per-instance base URL. Both fetch methods
 * build their URLs the same way.
 */
package nd.sdp.android.im.core.multilanguage;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import nd.sdp.android.im.sdk.multiLanguage.LanguageResourceResult;
import nd.sdp.android.im.sdk.multiLanguage.LanguageTemplateResult;

public class LanguageRemoteClient implements LanguageRemoteApi {
    private String baseUrl = "";

    public LanguageRemoteClient() {

    }

    @Override
    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public String getResourcesUrl() {
        return baseUrl + "/agents/langs/resources?ids=";
    }

    public String getTemplatesUrl() {
        return baseUrl + "/agents/langs/templates?ids=";
    }

    @Override
    public LanguageResourceResult fetchResources(String[] resIds) throws ResourceException {
        LanguageResourceResult info = null;
        // A null or empty array returns null without a request.
        if (resIds == null || resIds.length <= 0) {
            return info;
        }
        StringBuilder stringBuilder = new StringBuilder(getResourcesUrl());
        for (String resId : resIds) {
            stringBuilder.append(resId).append(",");
        }
        // Drops the trailing comma: with baseUrl "B" and ids {"a","b"} the builder holds
        // "B/agents/langs/resources?ids=a,b," and the URL ends in "ids=a,b".
        String url = stringBuilder.substring(0, stringBuilder.length() - 1);
        ClientResource cr = new ClientResource(url);
        info = cr.get(LanguageResourceResult.class);
        return info;
    }

    @Override
    public LanguageTemplateResult fetchTemplates(String[] templateIds) throws ResourceException {

        LanguageTemplateResult info = null;
        // Same guard and comma handling as fetchResources, but against the templates path; a
        // ResourceException from the GET propagates.
        if (templateIds == null || templateIds.length <= 0) {
            return info;
        }

        StringBuilder stringBuilder = new StringBuilder(getTemplatesUrl());
        for (String resId : templateIds) {
            stringBuilder.append(resId).append(",");
        }

        String url = stringBuilder.substring(0, stringBuilder.length() - 1);
        ClientResource cr = new ClientResource(url);
        info = cr.get(LanguageTemplateResult.class);

        return info;
    }

}
