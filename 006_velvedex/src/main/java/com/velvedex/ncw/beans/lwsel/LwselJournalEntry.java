/*
 * Holds one journal line's text, taken from a row's journal attribute.
 */
package com.velvedex.ncw.beans.lwsel;

public class LwselJournalEntry {

    protected String _value = null;

    void setValue(String value)
    {
        _value = value;
    }

    public String getValue()
    {
        return _value;
    }
}
