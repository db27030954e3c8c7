/*
 * Thrown by contact providers when a key has no contact, either with a message or wrapping a
 * cause.
 */
package com.nd.module_im.contactCache.exception;

public class ContactProviderException extends Exception {
    public ContactProviderException(String message) {
        super(message);
    }

    public ContactProviderException(Throwable cause) {
        super(cause);
    }
}
