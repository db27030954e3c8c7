/*
 * Sends a request for one URL with conditional caching. The last stored ETag for that URL goes out
 * as If-None-Match. A fresh reply that carries an ETag is stored together with its body, and a 304
 * reply is answered from the stored body. Cache rows live in the etag_cache_data table of the
 * database opened by EtagDatabase, looked up by URL. The body is then returned either as the raw
 * String or parsed into the requested class.
 */
package nd.sdp.android.im.contact.psp.core.etag;

import android.text.TextUtils;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.frame.exception.DbException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class CachedEtagResource extends ClientResource {
    /**
     * Kept as passed in, because it is both the request target and the cache key.
     */
    private String url;

    public CachedEtagResource(String url){
        super(url);
        this.url = url;
    }

    // Sends the cached ETag as If-None-Match and falls back to the cached body on 304
    public <T> T fetchAs(Class<T> responseClass) throws ResourceException {
        EtagCacheData etagCache = loadEtagCache(this.url);
        if(etagCache != null && !TextUtils.isEmpty(etagCache.geteTag())){
            addHeader("If-None-Match", etagCache.geteTag());
        }

        String  responseString;
        try{
            HttpResponse response = handleRequest(0);
            responseString = ClientResourceUtils.readFromInputStream(response);
            // Only a request that succeeded and was read reaches this line, so a failed request
            // never replaces the stored row.
            saveEtag(response, responseString);
        }catch(ResourceException e){
            // A 304 is served from cache only when a row was loaded; without one the 304 is
            // rethrown like any other status.
            if((e.getStatus().getCode() == 304) && (etagCache != null)){
                responseString = etagCache.getResponse();
            }else{
                throw e;
            }
        }

        Object obj = responseString;
        // An empty body, whether fresh or cached, gives null rather than an empty String or a
        // parsed object.
        if(ClientResourceUtils.isEmptyString(responseString)){
            obj = null;
        }else if (!responseClass.getName().equals("java.lang.String")) {
            obj = ClientResourceUtils.stringToObj(responseString, responseClass);
        }

        return (T) obj;
    }


    /**
     * Returns null for an empty URL, a missing row or a database error.
     */
    private EtagCacheData loadEtagCache(String url){
        if(TextUtils.isEmpty(url)){
            return null;
        }

        EtagCacheData etagCache = null;
        try {
            etagCache = EtagDatabase.openEtagDb(SdkContext.getAppContext()).findById(EtagCacheData.class, "etag_cache_data", url);
            // An expiry of zero or less never expires. A positive expiry earlier than the clock
            // deletes the row and treats it as missing; for example, an expiry of 1000 checked at
            // time 2000 is dropped.
            if(etagCache != null && etagCache.getExpiredDate() > 0 && etagCache.getExpiredDate() < System.currentTimeMillis()){
                EtagDatabase.openEtagDb(SdkContext.getAppContext()).deleteById(EtagCacheData.class, url, "etag_cache_data");
                etagCache = null;
            }
        }catch(DbException e){
            e.printStackTrace();
        }
        return etagCache;
    }

    private void saveEtag(HttpResponse response, String responseStr){
        if(response == null){
            return;
        }
        Header header = response.getFirstHeader("ETag");
        // A reply without a non-empty ETag leaves any existing row alone, so the older tag and
        // body stay usable.
        if(header == null || TextUtils.isEmpty(header.getValue())){
            return;
        }
        EtagCacheData etagCache = new EtagCacheData();
        etagCache.seteTag(header.getValue());
        etagCache.setUrl(url);
        etagCache.setResponse(responseStr);
        try {
            // The row carries the URL that loadEtagCache later passes to findById.
            EtagDatabase.openEtagDb(SdkContext.getAppContext()).save(etagCache, "etag_cache_data");
        }catch(DbException e){
            e.printStackTrace();
        }
    }
}
