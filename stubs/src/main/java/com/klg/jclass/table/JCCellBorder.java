/*
 * Stand-in for the JClass table library (not served by any registry): the border drawn around
 * the table; the stand-in draws every type as a plain line of the frame border width.
 */
package com.klg.jclass.table;

public class JCCellBorder
{
    int borderType;

    public void setBorderType(int type)
    {
        borderType = type;
    }
}
