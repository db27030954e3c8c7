/*
 * A single method that gives the endpoint string the REST adapter is built on.
 */
package com.nd.ele.collection.service.protocol;

/** Where the collection service's REST client connects. */
public interface IClientConfig {

    String getBaseUrl();
}
