package com.velvedex.wave.applets.utils;

/**
 * Shows the help page of a topic to the applet's user.
 */
public interface IHelpBroker {

    void showHelp(String topic) throws Exception;
}
