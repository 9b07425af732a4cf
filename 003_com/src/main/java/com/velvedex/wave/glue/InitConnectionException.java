/*
 * Carries no message text; the info given is only passed to Utility.debug.
 */
package com.velvedex.wave.glue;

import com.velvedex.wave.utility.Utility;

public class InitConnectionException extends Exception
{
    public InitConnectionException (String info)
    {
        super ();
        
        Utility.debug (8, info);
    }
}
