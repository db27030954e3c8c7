package com.nd.ele.collection.service.protocol;

/** The collection service's REST interface (retrofit 1). */
public interface ClientApi {
}
