// Stand-in for the app-factory host's PageUri: a page address cmp://<component id>/<page name>?k=v&k2=v2.
// Parameter values are kept as written (not URL-decoded); the callers decode what they encoded.
package com.nd.smartcan.appfactory.vm;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageUri {

    private final String mPageUrl;
    private String mComponentId;
    private String mPageName;
    private final Map<String, String> mParam = new LinkedHashMap<>();

    public PageUri(String pageUrl) {
        mPageUrl = pageUrl;
        if (pageUrl == null) {
            return;
        }
        String rest = pageUrl;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        int query = rest.indexOf('?');
        if (query >= 0) {
            for (String pair : rest.substring(query + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    mParam.put(pair, "");
                } else {
                    mParam.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            rest = rest.substring(0, query);
        }
        int slash = rest.indexOf('/');
        mComponentId = slash < 0 ? rest : rest.substring(0, slash);
        mPageName = slash < 0 ? "" : rest.substring(slash + 1);
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    /** The component that serves the page (the host part of cmp://). */
    public String getComponentId() {
        return mComponentId;
    }

    public String getPageName() {
        return mPageName;
    }

    /** The query parameters (empty when the address has none). */
    public Map<String, String> getParam() {
        return mParam;
    }

    @Override
    public String toString() {
        return mPageUrl;
    }
}
