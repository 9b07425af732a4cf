package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncw.NCWException;

/**
 *  Thrown to indicate that a requested tool cannot be stored.
 */
public class CannotStoreToolException extends NCWException {
    /**
     *  Constructor with descriptive String argument.
     *
     *  @param  message String containing a descriptive message.
     */
    public CannotStoreToolException(String message) {
        // The message is passed to NCWException unchanged; checkNova in ClientToolStoreImpl raises
        // this for a wrong type or a non-"ok" result.
        super(message);
    }


    /**
     *  Default constructor.
     */
    public CannotStoreToolException() {
        //empty
    }

}
