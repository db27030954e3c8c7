// Stands in for the maker's REST client library (com.nd.smartcan.core.restful.ResourceException): a failed request,
// with the HTTP status (getStatus().getCode()) and the body the server answered with.
package com.nd.smartcan.core.restful;

public class ResourceException extends Exception {

    private final Status status;
    private final String responseBody;

    public ResourceException(Status status, String responseBody, Throwable cause) {
        super(status + (responseBody == null || responseBody.isEmpty() ? "" : ": " + responseBody), cause);
        this.status = status;
        this.responseBody = responseBody;
    }

    public ResourceException(Status status) {
        this(status, null, null);
    }

    public Status getStatus() {
        return status;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
