// Stands in for the maker's command library (com.nd.smartcan.frame.command.RequestCommand): work run off the main thread
// whose result goes to a CommandCallback on the main thread.
package com.nd.smartcan.frame.command;

public abstract class RequestCommand<T> {

    public abstract T execute() throws Exception;

    public void post(CommandCallback<T> callback) {
        CommandHandler.postCommand(this, callback);
    }
}
