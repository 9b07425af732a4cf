/*
 * Signals a platform name that tools cannot run on, with the name leading the message.
 */
package com.velvedex.wave.applets.ael.tools;

public class UnsupportedPlatformException extends Exception {
    private static final String MSG = " is not a supported platform!";

    public UnsupportedPlatformException(String errorPlatform) {
        super(errorPlatform + MSG);
    }
}
