/*
 * Contract for loading language resources and templates from a server by arrays of ids, with a
 * settable base URL; request failures surface as ResourceException.
 */
package nd.sdp.android.im.core.multilanguage;

import com.nd.smartcan.core.restful.ResourceException;

import nd.sdp.android.im.sdk.multiLanguage.LanguageResourceResult;
import nd.sdp.android.im.sdk.multiLanguage.LanguageTemplateResult;

public interface LanguageRemoteApi {

    void setBaseUrl(String url);

    LanguageResourceResult fetchResources(String[] resIds) throws ResourceException;

    LanguageTemplateResult fetchTemplates(String[] templateIds) throws ResourceException;
}
