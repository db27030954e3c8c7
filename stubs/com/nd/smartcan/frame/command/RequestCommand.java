// Stands in for the maker's command library (com.nd.smartcan.frame.command.RequestCommand): work run off the main thread
// whose result goes to a CommandCallback on the main thread; a command may also offer the data of an earlier run.
package com.nd.smartcan.frame.command;

public abstract class RequestCommand<T> {

    public abstract T execute() throws Exception;

    /** The data kept from an earlier run, which PageDelegate hands over before running; null: none. */
    public T getCacheData() {
        return null;
    }

    public void post(CommandCallback<T> callback) {
        CommandHandler.postCommand(this, callback);
    }
}
