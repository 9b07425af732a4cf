/*
 * Stand-in for the JClass utilities (not served by any registry): told of a value component's
 * changes; the stand-in's components report each change once it is made, by valueChanged.
 */
package com.klg.jclass.util.value;

public interface JCValueListener
{
    void valueChanging(JCValueEvent e);

    void valueChanged(JCValueEvent e);
}
