// Stands in for the maker's command library (com.nd.smartcan.frame.command.CommandCallback): the result of a
// RequestCommand, called on the main thread.
package com.nd.smartcan.frame.command;

public interface CommandCallback<T> {

    void onSuccess(T result);

    void onFail(Exception e);
}
