/*
 * Supplies the locale for multi-language text by returning the app's default accept-language value
 * from ClientResourceUtils.
 */
package nd.sdp.android.im.sdk.multiLanguage.impl;

import com.nd.smartcan.core.restful.ClientResourceUtils;
import nd.sdp.android.im.sdk.multiLanguage.LocaleProvider;

/**
 * 使用默认accept-language
 */

public class AcceptLanguageProvider implements LocaleProvider {

    @Override
    public String getLanguage() {
        return ClientResourceUtils.getAppMafAcceptLanguage();
    }
}
