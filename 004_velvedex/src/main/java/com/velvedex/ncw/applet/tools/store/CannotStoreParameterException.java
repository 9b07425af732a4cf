package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncw.NCWException;

/**
 *  Thrown to indicate that a parameter conversion cannot be stored.
 */
public class CannotStoreParameterException extends NCWException {
    /**
     *  Constructor with descriptive String argument.
     *
     *  @param  message String containing a descriptive message.
     */
    public CannotStoreParameterException(String message) {
        // The message is passed to NCWException unchanged; storeAllConversions and storeConversion
        // raise this for a wrong Nova type or a non-"ok" result.
        super(message);
    }


    /**
     *  Default constructor.
     */
    public CannotStoreParameterException() {
        //empty
    }

}
