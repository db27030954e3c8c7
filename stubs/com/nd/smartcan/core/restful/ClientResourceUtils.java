// Stands in for the maker's REST client library (com.nd.smartcan.core.restful.ClientResourceUtils): JSON with Jackson,
// response bodies, the Accept-Language the requests carry.
package com.nd.smartcan.core.restful;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.Locale;

public final class ClientResourceUtils {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ClientResourceUtils() {
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String readFromInputStream(HttpResponse response) throws ResourceException {
        HttpEntity entity = response == null ? null : response.getEntity();
        if (entity == null) {
            return null;
        }
        try {
            return EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            throw new ResourceException(new Status(response.getStatusLine().getStatusCode(), "unreadable body"), null, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T stringToObj(String json, Class<T> type) throws ResourceException {
        if (type == String.class) {
            return (T) json;
        }
        if (isEmptyString(json) || type == Void.class) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new ResourceException(new Status(0, "bad JSON for " + type.getSimpleName()), json, e);
        }
    }

    public static String turnObjectToJsonParams(Object obj) throws ResourceException {
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof IJsonConverter) {
            return ((IJsonConverter) obj).toJson(obj);
        }
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (IOException e) {
            throw new ResourceException(new Status(0, "can't write JSON of " + obj.getClass().getSimpleName()), null, e);
        }
    }

    /** The app's language as an Accept-Language value, e.g. zh-CN. */
    public static String getAppMafAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
