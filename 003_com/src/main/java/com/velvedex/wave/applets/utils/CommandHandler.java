/*
 * Contract for handlers that register with the dispatcher and run their command.
 */
package com.velvedex.wave.applets.utils;

public interface CommandHandler {
    public abstract void registerWithDispatcher();
    public abstract void doCommand();
}
