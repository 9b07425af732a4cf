package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncw.NCWException;

/**
 *  Thrown to indicate that a requested menu cannot be found.
 */
public class MenuNotFoundException extends NCWException {
    /**
     *  Constructor with descriptive String argument.
     *
     *  @param  message String containing a descriptive message.
     */
    public MenuNotFoundException(String message) {
        // The message is passed to NCWException unchanged for callers of getMenu to report.
        super(message);
    }


    /**
     *  Default constructor.
     */
    public MenuNotFoundException() {
        //empty
    }

}
