/*
 * Stand-in for the JClass utilities (not served by any registry): a change of a value component's
 * value.
 */
package com.klg.jclass.util.value;

import java.util.EventObject;

public class JCValueEvent extends EventObject
{
    public JCValueEvent(Object source)
    {
        super(source);
    }
}
