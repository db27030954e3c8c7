// Stands in for the maker's data-access library (com.nd.smartcan.frame.exception.DaoException): a failed RestDao
// request, with the HTTP status (getStatus().getCode()).
package com.nd.smartcan.frame.exception;

import com.nd.smartcan.core.restful.Status;

public class DaoException extends Exception {

    private final Status status;

    public DaoException(Status status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public DaoException(int code, String message) {
        this(new Status(code, message), message, null);
    }

    public Status getStatus() {
        return status;
    }
}
