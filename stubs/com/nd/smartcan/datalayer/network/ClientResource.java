// Stands in for the maker's data-layer REST client (com.nd.smartcan.datalayer.network.ClientResource): the same request
// as com.nd.smartcan.core.restful.ClientResource.
package com.nd.smartcan.datalayer.network;

public class ClientResource extends com.nd.smartcan.core.restful.ClientResource {

    public ClientResource(String url) {
        super(url);
    }
}
