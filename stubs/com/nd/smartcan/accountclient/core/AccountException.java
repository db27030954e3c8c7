// Stand-in for the sign-in library's AccountException (com.nd.smartcan.accountclient): a sign-in call that failed.
package com.nd.smartcan.accountclient.core;

public class AccountException extends Exception {

    public AccountException(String message) {
        super(message);
    }
}
