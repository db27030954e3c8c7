// Stands in for the maker's REST client library (com.nd.smartcan.core.restful.IJsonConverter): a request body that
// writes its own JSON (ClientResource sends toJson(body) instead of Jackson's form).
package com.nd.smartcan.core.restful;

public interface IJsonConverter {

    String toJson(Object obj);

    Object toObject(String json);
}
