// Stands in for the maker's REST client library (com.nd.smartcan.core.restful): the HTTP status that a failed request
// carries in its exception.
package com.nd.smartcan.core.restful;

public class Status {

    private final int code;
    private final String description;

    public Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /** The HTTP status code; 0 when no answer came (no connection, unreadable body). */
    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return code + " " + description;
    }
}
