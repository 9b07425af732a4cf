package com.velvedex.wave.editor;

/**
 * LoginOwner.java
 *
 * Notified once a login has finished.
 */

interface
LoginOwner {

    /**
     * Called once a login has finished.
     */
    void
    loginCallback();

} // LoginOwner
