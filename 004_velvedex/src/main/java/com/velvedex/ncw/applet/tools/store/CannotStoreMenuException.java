package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncw.NCWException;

/**
 *  Thrown to indicate that a requested menu cannot be stored.
 */
public class CannotStoreMenuException extends NCWException {
    /**
     *  Constructor with descriptive String argument.
     *
     *  @param  message String containing a descriptive message.
     */
    public CannotStoreMenuException(String message) {
        // The message is passed to NCWException unchanged, so callers catching the base type see
        // the same text.
        super(message);
    }


    /**
     *  Default constructor.
     */
    public CannotStoreMenuException() {
        //empty
    }

}
