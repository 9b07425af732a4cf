/*
 * Event carrying the index of the table row that changed, stored exactly as given.
 */
package com.velvedex.ncoweb.nova;

import java.util.EventObject;

public class NovaChangeEvent extends EventObject
{
    protected int _row;

    public NovaChangeEvent(Object source, int row)
    {
        super(source);
        _row = row;
    }

    public int getRow()
    {
        return _row;
    }
}
